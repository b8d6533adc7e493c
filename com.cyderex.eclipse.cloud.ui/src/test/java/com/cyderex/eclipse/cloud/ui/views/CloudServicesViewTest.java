package com.cyderex.eclipse.cloud.ui.views;

import static com.cyderex.eclipse.cloud.ui.CloudTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import com.cyderex.cloud.model.IAmazonElasticBeanstalkService;
import com.cyderex.cloud.model.ICloudService;
import com.cyderex.cloud.model.ICydeRexCloudService;
import com.cyderex.cloud.model.IOpenShiftService;
import com.cyderex.eclipse.cloud.core.CloudCore;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.commands.NotEnabledException;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchCommandConstants;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The Cloud Accounts view, edit, delete and the context menu, through the view in
 * the workbench.
 */
class CloudServicesViewTest {

	static final String ID = "com.cyderex.eclipse.cloud.ui.views.CloudServicesView";

	private final IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();

	private CloudServicesView view;

	@BeforeEach
	void showView() throws Exception {
		deleteAll();
		view = (CloudServicesView) page.showView(ID);
	}

	@AfterEach
	void reset() {
		deleteAll();
	}

	private TreeViewer viewer() {
		return (TreeViewer) view.getSite().getSelectionProvider();
	}

	/** Selects the accounts once the tree shows all accounts. */
	private void select(Object... accounts) {
		spin(() -> viewer().getTree().getItemCount() == accounts().size()
				&& accounts().stream().allMatch(a -> viewer().testFindItem(a) != null));
		viewer().getTree().setFocus();
		viewer().setSelection(new StructuredSelection(accounts));
	}

	/** Runs a command as its key or menu entry does (Edit > Delete, Alt+Enter). */
	private void execute(String commandId) {
		try {
			view.getSite().getService(IHandlerService.class).executeCommand(commandId, null);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	@Test
	void viewOpensWithTheLinkToTheNewAccountWizardThenShowsTheAccounts() {
		assertEquals("Cloud Accounts", PlatformUI.getWorkbench().getViewRegistry().find(ID).getLabel());
		page.hideView(view);
		CloudServicesView.OPEN_CLOUD_SERVICES_VIEW_ACTION.run();
		spin(() -> page.findView(ID) != null);
		view = (CloudServicesView) page.findView(ID);
		boolean added = false;
		for (IContributionItem item : view.getViewSite().getActionBars().getToolBarManager().getItems()) {
			added |= ((ActionContributionItem) item).getAction() == CloudServicesView.ADD_CLOUD_SERVICE_ACTION;
		}
		assertTrue(added, "the toolbar's add button");

		Link link = findAll(page.getWorkbenchWindow().getShell(), Link.class, l -> l.getText().startsWith("No cloud")).get(0);
		assertEquals("No cloud account defined. Click <a>here</a> to configure a cloud account.", link.getText());
		Event event = new Event();
		event.text = "here";
		modal("New Cloud Account", () -> link.notifyListeners(SWT.Selection, event), shell -> {
			Table types = findAll(shell, Table.class, Table::isVisible).get(0);
			assertEquals("Amazon Elastic Beanstalk", types.getItem(0).getText());
			assertEquals(3, types.getItemCount());
		});

		add(ICydeRexCloudService.class, "Shop");
		add(IOpenShiftService.class, "Blog");
		spin(() -> viewer().getTree().isVisible() && viewer().getTree().getItemCount() == 2);
		assertEquals("Blog", viewer().getTree().getItem(0).getText(), "sorted by name");
		assertEquals("Shop", viewer().getTree().getItem(1).getText());
		assertFalse(link.isVisible());
	}

	@Test
	void propertiesEditsACopyAndFinishStoresIt() throws Exception {
		ICloudService account = add(IOpenShiftService.class, "Dev", IOpenShiftService.ServerURL.class, "localhost",
				IOpenShiftService.Username.class, "dev", IOpenShiftService.Password.class, "pw");
		add(IOpenShiftService.class, "Ops", IOpenShiftService.Username.class, "ops", IOpenShiftService.Password.class, "pw2");
		select();
		IllegalStateException none = assertThrows(IllegalStateException.class,
				() -> execute(IWorkbenchCommandConstants.FILE_PROPERTIES));
		assertInstanceOf(NotEnabledException.class, none.getCause(), "Alt+Enter without one account");

		select(account);
		modal("Edit Cloud Account", () -> execute(IWorkbenchCommandConstants.FILE_PROPERTIES), shell -> {
			List<Text> texts = texts(shell);
			assertEquals(List.of("Dev", "localhost", "dev", "pw"), texts.stream().map(Text::getText).toList());
			Button finish = button(shell, IDialogConstants.FINISH_ID);
			assertTrue(finish.isEnabled(), "its own values are no duplicates");
			texts.get(2).setText("ops");
			assertFalse(finish.isEnabled());
			assertEquals("A cloud account with that username already exists", error(texts.get(2)));
			texts.get(2).setText("developer");
			texts.get(0).setText("Dev 2");
			assertEquals("Dev", account.getName(), "the wizard edits a copy");
			click(finish);
		});
		assertEquals("Dev 2", account.getName());
		assertEquals("developer", account.getStringValue(IOpenShiftService.Username.class));
		assertTrue(Files.readString(core().getStateLocation().append("CloudServices.xml").toFile().toPath())
				.contains("Dev 2"));
		spin(() -> "Dev 2".equals(viewer().getTree().getItem(0).getText()));
	}

	@Test
	void deleteAsksThenRemovesButNotWithTheFreeAccount() {
		ICloudService a = add(IOpenShiftService.class, "A");
		ICloudService b = add(IAmazonElasticBeanstalkService.class, "B");
		ICloudService free = add(ICydeRexCloudService.class, CloudCore.FREE_CYDEREX_CLOUD_ACCOUNT_NAME);
		select(a, free);
		assertThrows(AssertionError.class,
				() -> modal("Confirm Delete", () -> execute(IWorkbenchCommandConstants.EDIT_DELETE), shell -> { }));
		assertEquals(3, accounts().size(), "nothing deleted, nothing asked");

		select(a, b);
		modal("Confirm Delete", () -> execute(IWorkbenchCommandConstants.EDIT_DELETE), shell -> {
			assertEquals("Are you sure you want to remove these 2 cloud accounts?",
					findAll(shell, Label.class, l -> l.getText().startsWith("Are")).get(0).getText());
			click(button(shell, IDialogConstants.CANCEL_LABEL));
		});
		assertEquals(3, accounts().size());
		modal("Confirm Delete", () -> execute(IWorkbenchCommandConstants.EDIT_DELETE), shell -> click(button(shell, 0)));
		assertEquals(List.of(free), accounts());
		spin(() -> viewer().getTree().getItemCount() == 1);
	}

	@Test
	void contextMenuFollowsTheSelection() {
		ICloudService account = add(IAmazonElasticBeanstalkService.class, "A");
		ICloudService free = add(ICydeRexCloudService.class, CloudCore.FREE_CYDEREX_CLOUD_ACCOUNT_NAME);
		select(account);
		assertEquals("[New [Cloud Account], Delete, Refresh, Properties, Import Cloud Accounts..., Export Cloud Accounts...]",
				menu(viewer().getTree().getMenu()).toString());
		select(free);
		assertEquals("[New [Cloud Account], Refresh, Import Cloud Accounts...]", menu(viewer().getTree().getMenu()).toString());
		select();
		assertEquals("[New [Cloud Account], Delete (off), Refresh (off), Import Cloud Accounts..., Export Cloud Accounts...]",
				menu(viewer().getTree().getMenu()).toString());
	}

	/** The entries of the menu as it is shown, separators left out. */
	private static List<String> menu(Menu menu) {
		menu.notifyListeners(SWT.Show, new Event());
		List<String> entries = new ArrayList<>();
		for (MenuItem item : menu.getItems()) {
			if ((item.getStyle() & SWT.SEPARATOR) == 0) {
				entries.add(item.getText() + (item.getMenu() != null ? " " + menu(item.getMenu()) : "")
						+ (item.isEnabled() ? "" : " (off)"));
			}
		}
		return entries;
	}
}
