/*
 * Drives the New Cloud Account wizard and the export and import wizards through their SWT widgets,
 * checking validation messages, whether Finish is enabled, and the accounts that result. Each test
 * starts and ends with deleteAll, so any test sees only the accounts it adds itself. The first
 * test seeds three accounts, then creates one account of each type, ending with six. The second
 * exports two accounts to a temporary file, clears them and imports them back, comparing
 * descriptions. It then checks that the path, the skipping of existing accounts and the overwrite
 * choice carry over from one wizard run to the next.
 */
package com.cyderex.eclipse.cloud.ui.wizards;

import static com.cyderex.eclipse.cloud.ui.CloudTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import com.cyderex.cloud.CloudServiceType;
import com.cyderex.cloud.model.CloudMetaModel;
import com.cyderex.cloud.model.IAmazonElasticBeanstalkService;
import com.cyderex.cloud.model.ICloudService;
import com.cyderex.cloud.model.ICydeRexCloudService;
import com.cyderex.cloud.model.IOpenShiftService;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWizard;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.wizards.IWizardRegistry;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The New Cloud Account wizard, export and import (as File > Export and File > Import
 * open them).
 */
class CloudServicesWizardsTest {

	/** The value of each type's first key in the accounts already present. */
	private static final String[] KEYS = { "aws-key", "cydrex-key", "os-user" };

	/**
	 * Running both before and after each test keeps accounts from one test out of the next.
	 */
	@BeforeEach
	@AfterEach
	void reset() {
		deleteAll();
	}

	@Test
	void newAccountOfEachTypeRejectsBlankAndDuplicateValuesThenIsAddedAndSaved() throws Exception {
		// The seeds follow KEYS order, and the loop reads KEYS at type.ordinal(), so KEYS must
		// list the first keys in CloudServiceType ordinal order.
		add(IAmazonElasticBeanstalkService.class, "Amazon Elastic Beanstalk", IAmazonElasticBeanstalkService.AccessKeyId.class,
				KEYS[0], IAmazonElasticBeanstalkService.SecretAccessKey.class, "s0");
		add(ICydeRexCloudService.class, "CydeRex Cloud", ICydeRexCloudService.ApiKey.class, KEYS[1],
				ICydeRexCloudService.SecretKey.class, "s1");
		add(IOpenShiftService.class, "OpenShift", IOpenShiftService.Username.class, KEYS[2],
				IOpenShiftService.Password.class, "s2");
		for (CloudServiceType type : CloudServiceType.values()) {
			Shell shell = open(new NewCloudServiceWizard());
			// The test takes the first visible table to be the type list, with row type.ordinal()
			// showing that type.
			Table types = findAll(shell, Table.class, Table::isVisible).get(0);
			assertEquals(3, types.getItemCount());
			types.setSelection(type.ordinal());
			// setSelection notifies no listeners, so the Selection event is sent by hand for the
			// wizard to register the choice before Next.
			types.notifyListeners(SWT.Selection, new Event());
			click(button(shell, IDialogConstants.NEXT_ID));
			List<Text> texts = texts(shell);
			// The name is taken as the first text field and the key and secret as the last two,
			// whatever fields lie between.
			Text name = texts.get(0), key = texts.get(texts.size() - 2), secret = texts.get(texts.size() - 1);
			assertEquals(type + " (1)", name.getText(), "a free name");
			Button finish = button(shell, IDialogConstants.FINISH_ID);
			assertFalse(finish.isEnabled());
			// An empty key shows no error until it has been edited.
			assertNull(error(key), "untouched");

			// This type's seeded key clashes with the existing account of the same type.
			key.setText(KEYS[type.ordinal()]);
			secret.setText("new secret");
			assertTrue(error(key).startsWith("A cloud account with that "), error(key));
			assertFalse(finish.isEnabled());
			// (ordinal + 1) % 3 takes the next type's key, e.g. ordinal 2 takes KEYS[0],
			// "aws-key"; a key is a duplicate only within its own type.
			key.setText(KEYS[(type.ordinal() + 1) % 3]);
			assertNull(error(key), "the same value in another type's property");
			assertTrue(finish.isEnabled());
			name.setText(CloudServiceType.values()[(type.ordinal() + 1) % 3].toString());
			assertEquals("A cloud account with that name already exists", error(name));
			assertFalse(finish.isEnabled());
			// A single space counts as blank even though the text is not empty.
			secret.setText(" ");
			assertTrue(error(secret).matches("The .* is blank"), error(secret));
			secret.setText("new secret");
			name.setText("New " + type);
			click(finish);

			// The test expects the new account to be last in the list.
			ICloudService added = accounts().get(accounts().size() - 1);
			assertEquals("New " + type, added.getName());
			assertEquals(type, added.getType());
			if (type == CloudServiceType.OPENSHIFT) {
				// The server URL was never typed, so this checks the default the wizard supplies.
				assertEquals("openshift.redhat.com", added.getStringValue(IOpenShiftService.ServerURL.class));
			}
			// Reads the state file from disk to show that Finish saved the account and did not
			// only add it.
			assertTrue(Files.readString(core().getStateLocation().append("CloudServices.xml").toFile().toPath())
					.contains("New " + type), "saved");
		}
		assertEquals(6, accounts().size());
	}

	@Test
	void exportedAccountsImportAsTheyWere() throws Exception {
		ICloudService aws = add(IAmazonElasticBeanstalkService.class, "A", IAmazonElasticBeanstalkService.AccessKeyId.class,
				"ak", IAmazonElasticBeanstalkService.SecretAccessKey.class, "sk");
		ICloudService os = add(IOpenShiftService.class, "O", IOpenShiftService.ServerURL.class, "localhost",
				IOpenShiftService.Username.class, "dev", IOpenShiftService.Password.class, "pw");
		// The snapshot comes before C is added, so C must not be in the exported or re-imported
		// set.
		Set<String> exported = describe(accounts());
		add(ICydeRexCloudService.class, "C", ICydeRexCloudService.ApiKey.class, "k");
		File dir = Files.createTempDirectory("accounts").toFile();
		File file = new File(dir, "accounts.xml");

		Shell shell = open(wizard(false, new StructuredSelection(List.of(aws, os))));
		// Only the two selected accounts start checked; checked() leaves out grayed items.
		assertEquals(List.of("A", "O"), checked(findAll(shell, Tree.class, t -> true).get(0).getItems()));
		Text path = texts(shell).get(0);
		// A destination in a directory that does not exist disables Finish.
		path.setText(new File(dir, "missing/accounts.xml").getPath());
		assertEquals("The destination directory does not exist.", message(shell));
		assertFalse(button(shell, IDialogConstants.FINISH_ID).isEnabled());
		path.setText(file.getPath());
		click(button(shell, IDialogConstants.FINISH_ID));
		assertTrue(shell.isDisposed());

		deleteAll();
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		// Another view is made active so the spin below can show that the import brought the cloud
		// services view to the front.
		page.showView("org.eclipse.ui.views.ProblemView");
		shell = open(wizard(true, StructuredSelection.EMPTY));
		path = texts(shell).get(0);
		path.setText(new File(dir, "none.xml").getPath());
		assertEquals("The source file does not exist.", message(shell));
		assertFalse(button(shell, IDialogConstants.FINISH_ID).isEnabled());
		path.setText(file.getPath());
		click(button(shell, IDialogConstants.FINISH_ID));
		assertEquals(exported, describe(accounts()));
		spin(() -> page.getActivePart().getSite().getId().equals("com.cyderex.eclipse.cloud.ui.views.CloudServicesView"));

		// With O deleted and C added, a second import adds O back, keeps C and skips A because it
		// already exists.
		core().deleteCloudService(os);
		add(ICydeRexCloudService.class, "C", ICydeRexCloudService.ApiKey.class, "k");
		shell = open(wizard(true, StructuredSelection.EMPTY));
		assertEquals(file.getPath(), texts(shell).get(0).getText(), "remembered");
		click(button(shell, IDialogConstants.FINISH_ID));
		assertEquals(List.of("A", "C", "O"), accounts().stream().map(ICloudService::getName).toList(), "A skipped");

		// the file exists: the overwrite question, unless the box is ticked; path and choice remembered
		Shell export = open(wizard(false, StructuredSelection.EMPTY));
		assertEquals(file.getPath(), texts(export).get(0).getText());
		click(button(export, "Select All"));
		// Answering No leaves the export wizard open.
		modal("Confirm Overwrite", () -> click(button(export, IDialogConstants.FINISH_ID)),
				question -> click(button(question, IDialogConstants.NO_LABEL)));
		assertFalse(export.isDisposed());
		Button overwrite = button(export, "Overwrite existing file without warning");
		overwrite.setSelection(true);
		// With the box ticked no question opens, so the test expects modal to fail, while Finish
		// completes and closes the wizard.
		assertThrows(AssertionError.class,
				() -> modal("Confirm Overwrite", () -> click(button(export, IDialogConstants.FINISH_ID)), q -> { }));
		assertTrue(export.isDisposed());
		// split gives one piece more than there are "<name>" tags, so 3 means Select All exported
		// all three accounts.
		assertEquals(3, Files.readString(file.toPath()).split("<name>").length - 1);
		shell = open(wizard(false, StructuredSelection.EMPTY));
		assertTrue(button(shell, "Overwrite existing file without warning").getSelection());
		shell.close();
	}

	/** The import or export wizard as File > Import or File > Export makes it. */
	private static IWorkbenchWizard wizard(boolean importing, IStructuredSelection selection) throws Exception {
		IWizardRegistry registry = importing ? PlatformUI.getWorkbench().getImportWizardRegistry()
				: PlatformUI.getWorkbench().getExportWizardRegistry();
		IWorkbenchWizard wizard = registry.findWizard("com.cyderex.eclipse.cloud.ui.wizards."
				+ (importing ? "ImportCloudServicesWizard" : "ExportCloudServicesWizard")).createWizard();
		// The wizard must be initialised with the workbench and selection before open() shows it.
		wizard.init(PlatformUI.getWorkbench(), selection);
		return wizard;
	}

	/**
	 * Walks the tree depth first, parents before children, naming items that are checked but not
	 * grayed.
	 */
	private static List<String> checked(TreeItem[] items) {
		List<String> names = new ArrayList<>();
		for (TreeItem item : items) {
			if (item.getChecked() && !item.getGrayed()) {
				names.add(item.getText());
			}
			names.addAll(checked(item.getItems()));
		}
		return names;
	}

	/** Id, type and values of each account. */
	private static Set<String> describe(List<ICloudService> accounts) {
		// A TreeSet makes the comparison independent of order; the id is included, so re-imported
		// accounts must keep their ids.
		Set<String> descriptions = new TreeSet<>();
		for (ICloudService account : accounts) {
			StringBuilder description = new StringBuilder(account.getId() + " " + account.getType());
			CloudMetaModel.INSTANCE.getProperties(account).forEach(p -> description.append(' ').append(account.getStringValue(p)));
			descriptions.add(description.toString());
		}
		return descriptions;
	}
}
