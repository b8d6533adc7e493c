/*
 * Builds a wizard page that exports a chosen subset of the cloud accounts to an XML file. A
 * checkbox tree shows the core's accounts grouped under their service types. Check events flow
 * through checkStateChanged, which pushes a type's state down to its accounts, recomputes the gray
 * state of ancestors and then revalidates. The chosen file name and overwrite choice are kept in
 * dialog settings between runs. On finish the whole model is copied, unchecked accounts are
 * removed from the copy by id, and the copy is written as UTF-8.
 */
package com.cyderex.eclipse.cloud.ui.wizards;

import com.google.common.base.Charsets;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.google.common.io.Files;
import com.cyderex.cloud.CloudServiceType;
import com.cyderex.cloud.model.ICloudService;
import com.cyderex.cloud.model.ICloudServices;
import com.cyderex.base.Objects2;
import com.cyderex.eclipse.ui.dialogs.Dialogs;
import com.cyderex.eclipse.ui.dialogs.ErrorDialogBuilder;
import com.cyderex.eclipse.ui.viewers.AbstractTreeContentProvider;
import com.cyderex.eclipse.ui.widgets.Controls;
import com.cyderex.eclipse.ui.widgets.LabelBuilder;
import com.cyderex.eclipse.cloud.core.CloudCore;
import com.cyderex.eclipse.cloud.ui.CloudUI;
import com.cyderex.eclipse.cloud.ui.viewers.CloudViewers;
import com.cyderex.mf.core.IModelUpdateSession;
import com.cyderex.mf.core.ModelWriter;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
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
import org.eclipse.swt.widgets.Tree;

/**
 * Acts as its own check-state listener, so user clicks in the tree reach
 * checkStateChanged(CheckStateChangedEvent).
 */
final class ExportCloudServicesWizardPage extends
		AbstractCloudServicesWizardPage implements ICheckStateListener {

	/**
	 * Dialog settings section keyed by this class's name, so the export page's stored values stay
	 * apart from the import page's.
	 */
	private static final String SETTINGS_KEY = ExportCloudServicesWizardPage.class
			.getCanonicalName();

	private static final String TARGET_FILE_SETTING_KEY = "targetFile"; //$NON-NLS-1$
	
	private static final String OVERWRITE_FILE_SETTING_KEY = "overwriteFile"; //$NON-NLS-1$

	private CheckboxTreeViewer servicesViewer;
	private Text fileText;
	private Button overwriteButton;

	public ExportCloudServicesWizardPage() {
		setTitle("Export Cloud Accounts"); //$NON-NLS-1$
		setDescription("Select cloud account configurations to export."); //$NON-NLS-1$
	}

	@Override
	protected Control doCreateControl(Composite parent) {
		Composite mainArea = new Composite(parent, SWT.NONE);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(mainArea);
		GridLayoutFactory.swtDefaults().applyTo(mainArea);
		Label accountsLabel = new LabelBuilder().text("Cloud accounts:").build(mainArea); //$NON-NLS-1$
		GridDataFactory.swtDefaults().applyTo(accountsLabel);
		// The tree must exist before createFileArea, because restoring the saved file name fires
		// the modify listener, and validatePage reads the tree's checked elements.
		createServicesTree(mainArea);
		createSelectArea(mainArea);
		createFileArea(mainArea);
		// Clears whatever message the restored-name validation set and starts the page incomplete,
		// so Finish stays disabled until the user changes a check or the file text, even if the
		// restored values would pass.
		setErrorMessage(null);
		setPageComplete(false);
		return mainArea;
	}

	private void createSelectArea(Composite mainArea) {
		Composite buttonArea = new Composite(mainArea, SWT.NONE);
		GridDataFactory.fillDefaults().applyTo(buttonArea);
		GridLayoutFactory.fillDefaults().numColumns(2).applyTo(buttonArea);
		Button selectAllButton = new Button(buttonArea, SWT.PUSH);
		selectAllButton.setText("Select All"); //$NON-NLS-1$
		GridDataFactory.swtDefaults().applyTo(selectAllButton);
		Controls.setDefaultWidthHint(selectAllButton);
		selectAllButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Only enabled types are touched; setSubtreeChecked checks the type node and every
				// account under it, and the gray flag is cleared first so a type chosen this way
				// shows as plain checked.
				for (CloudServiceType type : CloudCore.getDefault()
						.getEnabledTypes()) {
					servicesViewer.setGrayed(type, false);
					servicesViewer.setSubtreeChecked(type, true);
				}
				// Programmatic check changes do not notify check-state listeners, so validation is
				// run here directly.
				setPageComplete(validatePage());
			}
		});
		Button deselectAllButton = new Button(buttonArea, SWT.PUSH);
		deselectAllButton.setText("Deselect All"); //$NON-NLS-1$
		GridDataFactory.swtDefaults().applyTo(deselectAllButton);
		Controls.setDefaultWidthHint(deselectAllButton);
		deselectAllButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				for (CloudServiceType type : CloudCore.getDefault()
						.getEnabledTypes()) {
					servicesViewer.setGrayed(type, false);
					servicesViewer.setSubtreeChecked(type, false);
				}
				setPageComplete(validatePage());
			}
		});
	}

	private void createServicesTree(Composite mainArea) {
		Tree servicesTree = new Tree(mainArea, SWT.BORDER | SWT.CHECK
				| SWT.MULTI);
		servicesViewer = new CheckboxTreeViewer(servicesTree);
		servicesViewer.setContentProvider(new TreeContentProvider());
		servicesViewer.setLabelProvider(CloudViewers.LABEL_PROVIDER);
		// Sorting by label gives the type nodes a stable order, since the content provider returns
		// them from a hash set.
		servicesViewer.setSorter(new ViewerSorter());
		// The input is the core's model root; TreeContentProvider caches it and derives both tree
		// levels from its account list.
		servicesViewer.setInput(CloudCore.getDefault().getCloudServices());
		GridDataFactory
				.fillDefaults()
				.grab(true, true)
				.hint(SWT.DEFAULT, Dialogs.charsToPixels(servicesTree, 0, 10).y)
				.applyTo(servicesTree);
		servicesViewer.addCheckStateListener(this);
		// Preselects elements from the wizard selection. setCheckedElements fires no check events,
		// so each element is passed to checkStateChanged by hand to check a type's accounts and
		// gray its ancestors; without that a preselected type would show checked over unchecked
		// accounts.
		if (getSelection() != null) {
			Object[] elements = getSelection().toArray();
			servicesViewer.setCheckedElements(elements);
			for (Object element : elements) {
				checkStateChanged(element, true);
			}
			// Selects and reveals the same elements so they are visible when the page opens.
			servicesViewer.setSelection(getSelection(), true);
		}
	}

	private void createFileArea(Composite mainArea) {
		Composite fileArea = new Composite(mainArea, SWT.NONE);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(fileArea);
		GridLayoutFactory.swtDefaults().numColumns(3).applyTo(fileArea);
		Label label = new LabelBuilder().text("To file:").build(fileArea); //$NON-NLS-1$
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
		// A null value means no export has stored a name yet; setText fires the modify listener,
		// so a restored name is validated at once.
		String filename = settings.get(TARGET_FILE_SETTING_KEY);
		if (filename != null) {
			fileText.setText(filename);
		}
		Button browseButton = new Button(fileArea, SWT.PUSH);
		browseButton.setText("Browse..."); //$NON-NLS-1$
		GridDataFactory.swtDefaults().applyTo(browseButton);
		Controls.setDefaultWidthHint(browseButton);
		browseButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				FileDialog dialog = new FileDialog(getContainer().getShell(),
						SWT.SAVE);
				dialog.setFilterExtensions(new String[] { "*.xml" }); //$NON-NLS-1$
				dialog.setText("Export Cloud Accounts"); //$NON-NLS-1$
				// The dialog starts at the name restored from settings, not at the text currently
				// typed in the field.
				dialog.setFileName(filename);
				String file = dialog.open();
				if (file != null) {
					IPath fPath = new Path(file);
					if (fPath != null) {
						// Any name not ending in lowercase xml gets .xml appended: "accounts"
						// becomes "accounts.xml", "a.txt" becomes "a.txt.xml", and "a.XML" becomes
						// "a.XML.xml" because the comparison is case-sensitive.
						if (fPath.getFileExtension() == null) {
							fPath = fPath.addFileExtension("xml"); //$NON-NLS-1$
						} else {
							if (!fPath.getFileExtension().equals("xml")) { //$NON-NLS-1$
								fPath = fPath.addFileExtension("xml"); //$NON-NLS-1$
							}
						}
						fileText.setText(fPath.toOSString());
					}
				}
			}
		});
		Composite overwriteArea = new Composite(mainArea, SWT.NONE);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(overwriteArea);
		GridLayoutFactory.swtDefaults().applyTo(overwriteArea);
		overwriteButton = new Button(overwriteArea, SWT.CHECK);
		overwriteButton.setText("Overwrite existing file without warning"); //$NON-NLS-1$
		String overwrite = settings.get(OVERWRITE_FILE_SETTING_KEY);
		// Only the stored string "true" turns the box on; a missing setting leaves it off, so the
		// overwrite prompt is the default.
		overwriteButton.setSelection("true".equals(overwrite)); //$NON-NLS-1$
		GridDataFactory.swtDefaults().applyTo(overwriteButton);
	}

	private boolean validatePage() {
		// Checks run in order and the first failure sets the message: at least one account, then a
		// non-blank path, then an existing parent directory.
		if (Iterables.isEmpty(getCheckedServices())) {
			setErrorMessage("Select one or more cloud accounts to export."); //$NON-NLS-1$
			return false;
		}
		String filepath = fileText.getText().trim();
		if (filepath.equals("")) { //$NON-NLS-1$
			setErrorMessage("Please specify a destination file"); //$NON-NLS-1$
			return false;
		}
		IPath path = new Path(filepath);
		// Only the parent must exist as a directory; the file itself may be absent. For
		// "/tmp/out.xml" the path checked is "/tmp".
		if (path.removeLastSegments(1).toFile().exists()
				&& path.removeLastSegments(1).toFile().isDirectory()) {
			setErrorMessage(null);
			return true;
		} else {
			setErrorMessage("The destination directory does not exist."); //$NON-NLS-1$
			return false;
		}
	}

	/**
	 * Type nodes can be checked too, so filtering by ICloudService leaves only the accounts; the
	 * result is a lazy view over the array of elements checked at call time.
	 */
	private Iterable<ICloudService> getCheckedServices() {
		return Iterables.filter(Arrays.asList(servicesViewer
				.getCheckedElements()), ICloudService.class);
	}

	boolean performFinish() {
		IDialogSettings settings = Dialogs.getDialogSettings(CloudUI
				.getDefault(), SETTINGS_KEY);
		// Settings are saved before the overwrite prompt and the write, so they persist even if
		// the user declines or the write fails.
		settings.put(TARGET_FILE_SETTING_KEY, fileText.getText().trim());
		settings.put(OVERWRITE_FILE_SETTING_KEY, Boolean.toString(overwriteButton
				.getSelection()));
		try {
			String filepath = fileText.getText().trim();
			IPath path = new Path(filepath);
			File file = new File(path.toOSString());
			// Returning false when the user answers No keeps the wizard open so another file can
			// be chosen.
			if (file.exists() && !overwriteButton.getSelection()) {
				if (!MessageDialog.openQuestion(getShell(), "Confirm Overwrite", //$NON-NLS-1$
						String.format("Do you want to overwrite '%s'?", //$NON-NLS-1$
								file.getAbsolutePath()))) {
					return false;
				}
			}
			// Accounts are matched by id, because the ones removed below belong to a separate copy
			// and are different objects from those in the tree.
			Set<String> ids = Sets.newHashSet();
			for (ICloudService service : getCheckedServices()) {
				ids.add(service.getId());
			}
			// The export works on a detached copy of the full model, and the removals below go
			// through the copy's document rather than the model the tree shows.
			ICloudServices selectedServices = (ICloudServices) CloudCore
					.getDefault().getCloudServices().createDetachedCopy();
			try {
				IModelUpdateSession session = selectedServices.getDocument()
						.startUpdate();
				for (ICloudService service : selectedServices
						.getCloudServiceList()) {
					if (!ids.contains(service.getId())) {
						session.remove(service);
					}
				}
			} finally {
				// endUpdate runs in finally so the update session is closed even if a removal
				// throws.
				selectedServices.getDocument().endUpdate();
			}
			// Writes the pruned document as UTF-8; an IOException here or in the steps above shows
			// an error dialog and keeps the wizard open.
			new ModelWriter.Builder().build().write(
					selectedServices.getDocument(), Files.asCharSink(file, Charsets.UTF_8));
			return true;
		} catch (IOException e) {
			new ErrorDialogBuilder().shell(getShell()).title("Error").exception(e) //$NON-NLS-1$
					.message(
							"An error occurred exporting the cloud account configurations") //$NON-NLS-1$
					.build().open();
			return false;
		}
	}

	public void checkStateChanged(final CheckStateChangedEvent event) {
		// Runs propagation and revalidation under a busy cursor on the tree's display; showWhile
		// runs the Runnable synchronously, so the tree is updated before this returns.
		BusyIndicator.showWhile(servicesViewer.getControl().getDisplay(),
				new Runnable() {
					public void run() {
						checkStateChanged(event.getElement(), event
								.getChecked());
						setPageComplete(validatePage());
					}
				});
	}

	/**
	 * Only a type node pushes its state down; an account change just updates its ancestors. Since
	 * the climb starts at the type's parent, a type the user checks directly stays plain checked
	 * rather than gray.
	 */
	private void checkStateChanged(Object element, boolean checked) {
		if (element instanceof CloudServiceType) {
			servicesViewer.setGrayed(element, false);
			for (Object child : ((ITreeContentProvider) servicesViewer
					.getContentProvider()).getChildren(element)) {
				updateChild(child, checked);
			}
		}
		setGrayedParent(element);
	}

	/**
	 * Climbs through getParent until it returns null, marking each ancestor gray-checked when any
	 * child is checked or grayed, otherwise unchecked. For example, checking one of two accounts
	 * under a type leaves the type gray-checked, and checking both one by one still leaves it
	 * gray-checked, since a checked child counts too.
	 */
	private void setGrayedParent(Object element) {
		ITreeContentProvider contentProvider = (ITreeContentProvider) servicesViewer
				.getContentProvider();
		do {
			element = contentProvider.getParent(element);
			if (element != null) {
				boolean grayRequired = false;
				for (Object child : contentProvider.getChildren(element)) {
					if (servicesViewer.getChecked(child)
							|| servicesViewer.getGrayed(child)) {
						grayRequired = true;
						break;
					}
				}
				servicesViewer.setGrayChecked(element, grayRequired);
			}
		} while (element != null);
	}

	/**
	 * When checking, setGrayChecked(element, false) first clears both the check and gray flags, so
	 * a checked child never keeps a gray mark. Recursion only goes into elements that are
	 * IContainer.
	 */
	private void updateChild(Object element, boolean checked) {
		if (checked) {
			servicesViewer.setGrayChecked(element, false);
		}
		servicesViewer.setChecked(element, checked);
		if (element instanceof IContainer) {
			for (Object child : ((ITreeContentProvider) servicesViewer
					.getContentProvider()).getChildren(element)) {
				updateChild(child, checked);
			}
		}
	}

	/**
	 * Builds a two-level tree from the cached root's account list: the root's children are the
	 * distinct types of its accounts, and a type's children are the accounts of that type.
	 */
	private static final class TreeContentProvider extends
			AbstractTreeContentProvider {

		private ICloudServices root;

		@Override
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			// The Objects2.as result is cached here; getChildren reads this field for every parent
			// rather than the element passed in.
			this.root = Objects2.as(newInput, ICloudServices.class);
		}

		@Override
		public Object[] getChildren(Object parentElement) {
			if (parentElement instanceof ICloudServices) {
				// The set drops repeated types, so a type with several accounts appears once;
				// display order comes from the viewer's sorter.
				Set<CloudServiceType> types = Sets.newHashSet();
				for (ICloudService service : root.getCloudServiceList()) {
					types.add(service.getType());
				}
				return types.toArray();
			} else if (parentElement instanceof CloudServiceType) {
				List<ICloudService> services = Lists.newArrayList();
				for (ICloudService service : root.getCloudServiceList()) {
					// Types are compared by identity.
					if (service.getType() == parentElement) {
						services.add(service);
					}
				}
				return services.toArray();
			}
			// Accounts are leaves, so any other element yields no children.
			return new Object[0];
		}

		@Override
		public Object getParent(Object element) {
			// Mirrors getChildren; setGrayedParent relies on this to climb from account to type to
			// root and stop at null.
			if (element instanceof CloudServiceType) {
				return root;
			} else if (element instanceof ICloudService) {
				return ((ICloudService) element).getType();
			}
			return null;
		}

	}

}
