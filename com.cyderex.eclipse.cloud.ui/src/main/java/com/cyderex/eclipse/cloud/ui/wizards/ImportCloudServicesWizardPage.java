/*
 * Provides a wizard page that reads cloud account configurations from an XML file and adds them to
 * the core model. The file path is restored from dialog settings and re-checked on every edit. It
 * must name an existing file before Finish is enabled. On finish the file is parsed with the cloud
 * meta-model, each account whose id is not already present is moved into the core, and the cloud
 * services view is opened.
 */
package com.cyderex.eclipse.cloud.ui.wizards;

import com.google.common.base.Charsets;
import com.google.common.collect.Sets;
import com.google.common.io.Files;
import com.cyderex.cloud.model.CloudMetaModel;
import com.cyderex.cloud.model.ICloudService;
import com.cyderex.cloud.model.ICloudServices;
import com.cyderex.base.Objects2;
import com.cyderex.eclipse.ui.dialogs.Dialogs;
import com.cyderex.eclipse.ui.dialogs.ErrorDialogBuilder;
import com.cyderex.eclipse.ui.widgets.Controls;
import com.cyderex.eclipse.ui.widgets.LabelBuilder;
import com.cyderex.eclipse.cloud.core.CloudCore;
import com.cyderex.eclipse.cloud.ui.CloudUI;
import com.cyderex.eclipse.cloud.ui.views.CloudServicesView;
import com.cyderex.mf.core.IModelDocument;
import com.cyderex.mf.core.ModelReader;

import java.io.File;
import java.io.IOException;
import java.util.Set;

import org.dom4j.DocumentException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

final class ImportCloudServicesWizardPage extends
		AbstractCloudServicesWizardPage {

	/**
	 * Dialog settings section keyed by this class's name, separate from the export page's stored
	 * path.
	 */
	private static final String SETTINGS_KEY = ImportCloudServicesWizardPage.class
			.getCanonicalName();

	private static final String TARGET_FILE_SETTING_KEY = "targetFile";

	private Text fileText;

	public ImportCloudServicesWizardPage() {
		setTitle("Import Cloud Accounts");
		setDescription("Import cloud account configurations from the local file system.");
	}

	@Override
	protected Control doCreateControl(Composite parent) {
		Composite mainArea = new Composite(parent, SWT.NONE);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(mainArea);
		GridLayoutFactory.swtDefaults().applyTo(mainArea);
		createFileArea(mainArea);
		// Validation runs at once, so a restored path that still exists leaves the page complete;
		// with an empty field the error is cleared so the page does not open on a message the user
		// has not caused.
		setPageComplete(validatePage());
		if (fileText.getText().trim().equals("")) {
			setErrorMessage(null);
		}
		return mainArea;
	}

	private void createFileArea(Composite mainArea) {
		Composite fileArea = new Composite(mainArea, SWT.NONE);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(fileArea);
		GridLayoutFactory.swtDefaults().numColumns(3).applyTo(fileArea);
		Label label = new LabelBuilder().text("From file:").build(fileArea);
		GridDataFactory.swtDefaults().applyTo(label);
		fileText = new Text(fileArea, SWT.SINGLE | SWT.BORDER);
		GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER)
				.grab(true, false).applyTo(fileText);
		fileText.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				setPageComplete(validatePage());
			}
		});
		IDialogSettings settings = Dialogs.getDialogSettings(CloudUI
				.getDefault(), SETTINGS_KEY);
		// A null value means nothing was stored; setText fires the modify listener, which
		// validates the restored path.
		String filename = settings.get(TARGET_FILE_SETTING_KEY);
		if (filename != null) {
			fileText.setText(filename);
		}
		Button browseButton = new Button(fileArea, SWT.PUSH);
		browseButton.setText("Browse...");
		GridDataFactory.swtDefaults().applyTo(browseButton);
		Controls.setDefaultWidthHint(browseButton);
		browseButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				FileDialog dialog = new FileDialog(getContainer().getShell(),
						SWT.OPEN);
				dialog.setFilterExtensions(new String[] { "*.xml" });
				dialog.setText("Import Cloud Accounts");
				// The dialog starts at the stored name, not at the text currently in the field.
				dialog.setFileName(filename);
				String file = dialog.open();
				if (file != null) {
					IPath fPath = new Path(file);
					if (fPath != null) {
						// A file that exists is taken as picked. Any other name is made to end
						// in .xml: "accounts" becomes "accounts.xml", and "a.txt" becomes "a.txt.xml".
						if (fPath.getFileExtension() == null) {
							fPath = fPath.addFileExtension("xml");
						} else {
							if (!fPath.getFileExtension().equals("xml")) {
								fPath = fPath.addFileExtension("xml");
							}
						}
						fileText.setText(new File(file).exists() ? file : fPath.toOSString());
					}
				}
			}
		});
	}

	/**
	 * Only existence is checked here; whether the file parses is found out in performFinish.
	 */
	private boolean validatePage() {
		String filepath = fileText.getText().trim();
		if (filepath.equals("")) {
			setErrorMessage("Please specify a destination file");
			return false;
		}
		IPath path = new Path(filepath);
		if (!path.toFile().exists()) {
			setErrorMessage("The source file does not exist.");
			return false;
		}
		setErrorMessage(null);
		return true;
	}

	boolean performFinish() {
		IDialogSettings settings = Dialogs.getDialogSettings(CloudUI
				.getDefault(), SETTINGS_KEY);
		// The path is stored before reading, so it persists even when parsing fails.
		settings.put(TARGET_FILE_SETTING_KEY, fileText.getText().trim());
		try {
			String filepath = fileText.getText().trim();
			IPath path = new Path(filepath);
			File file = new File(path.toOSString());
			// Parses the file as UTF-8 against CloudMetaModel; a parse failure surfaces as
			// DocumentException and a read failure as IOException, each shown in an error dialog
			// with the wizard kept open.
			IModelDocument doc = new ModelReader().loadDocumentFromReader(
					Files.asCharSource(file, Charsets.UTF_8), CloudMetaModel.INSTANCE);
			ICloudServices servicesToImport = Objects2.as(doc.getRootElement(),
					ICloudServices.class);
			// If the root is not an ICloudServices, nothing is imported, yet the view still opens
			// and the wizard finishes.
			if (servicesToImport != null) {
				// Ids present before the import; the set is not updated in the loop, so two
				// accounts in the file that share an id not yet in the core are both added.
				Set<String> ids = Sets.newHashSet();
				for (ICloudService service : CloudCore.getDefault()
						.getCloudServices().getCloudServiceList()) {
					ids.add(service.getId());
				}
				for (ICloudService serviceToImport : servicesToImport
						.getCloudServiceList()) {
					// only add the ones that don't already exist
					if (!ids.contains(serviceToImport.getId())) {
						// The account is deleted from the loaded document before being handed to
						// the core.
						serviceToImport.delete();
						CloudCore.getDefault().addCloudService(serviceToImport);
					}
				}
			}
			// Opens the cloud services view so the imported accounts are visible after finish.
			CloudServicesView.OPEN_CLOUD_SERVICES_VIEW_ACTION.run();
			return true;
		} catch (DocumentException e) {
			new ErrorDialogBuilder().shell(getShell()).title("Error").exception(e)
					.message(
							"An error occurred importing the cloud account configurations")
					.build().open();
			return false;
		} catch (IOException e) {
			new ErrorDialogBuilder().shell(getShell()).title("Error").exception(e) //$NON-NLS-1$
					.message(
							"An error occurred importing the cloud account configurations") //$NON-NLS-1$
					.build().open();
			return false;
		}
	}
}
