package com.cyderex.eclipse.cloud.ui.views;

import static com.cyderex.eclipse.cloud.ui.CloudTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import com.cyderex.cloud.CloudApplication;
import com.cyderex.cloud.model.IAmazonElasticBeanstalkService;
import com.cyderex.cloud.model.ICloudService;
import com.cyderex.cloud.model.ICydeRexCloudService;
import com.cyderex.eclipse.cloud.ui.jobs.ClearDatabaseJob;
import com.cyderex.eclipse.cloud.ui.jobs.RestartApplicationServerJob;
import com.cyderex.eclipse.ui.viewers.TreeNode;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.IJobChangeListener;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchCommandConstants;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.part.IPageBookViewPage;
import org.eclipse.ui.part.PageSite;
import org.eclipse.ui.views.properties.IPropertySheetPage;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The applications and databases of the AWS accounts in the Cloud Accounts view,
 * against the AWS stand-in (stubs/aws) and its MariaDB databases.
 */
class CloudApplicationsViewTest {

	private final IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();

	/** stubs/target: the stand-in's data, log and setup script. */
	private final File stubs = new File(System.getProperty("com.cyderex.stubs.aws.data")).getParentFile();

	private IWorkbenchPart view;

	private TreeViewer viewer;

	@BeforeEach
	void showView() throws Exception {
		deleteAll();
		view = page.showView(CloudServicesViewTest.ID);
		viewer = (TreeViewer) view.getSite().getSelectionProvider();
	}

	@AfterEach
	void reset() {
		deleteAll();
	}

	private static ICloudService shop() {
		return add(ICydeRexCloudService.class, "Shop", ICydeRexCloudService.ApiKey.class, "AKIASTANDINCYDEREX01",
				ICydeRexCloudService.SecretKey.class, "cyderexStandInSecret0123456789abcdefghij");
	}

	/** The free account, as stored. */
	private static ICloudService free() {
		core().createCydeRexCloudFreeAccount("free@example.com", "FREE-0001");
		return accounts().get(accounts().size() - 1);
	}

	/** Expands the account and its folder as a user does; returns the folder. */
	private TreeNode expand(ICloudService account, String folder) {
		spin(() -> viewer.testFindItem(account) != null);
		viewer.expandToLevel(account, 1);
		for (TreeItem item : ((TreeItem) viewer.testFindItem(account)).getItems()) {
			if (item.getText().equals(folder)) {
				viewer.expandToLevel(item.getData(), 1);
				return (TreeNode) item.getData();
			}
		}
		throw new AssertionError(folder);
	}

	/** The texts of the element's items as the tree shows them. */
	private String items(Object element) {
		return Arrays.stream(((TreeItem) viewer.testFindItem(element)).getItems()).map(TreeItem::getText).toList().toString();
	}

	/** The texts of the folder's items once loaded. */
	private String loaded(Object folder) {
		spin(() -> !items(folder).equals("[Loading...]"));
		return items(folder);
	}

	/** Selects the account's application of the name. */
	private void select(ICloudService account, String name) {
		TreeNode folder = expand(account, "Applications");
		loaded(folder);
		Object app = Arrays.stream(folder.getChildren()).filter(a -> ((CloudApplication) a).getName().equals(name)).findAny().get();
		viewer.getTree().setFocus();
		viewer.setSelection(new StructuredSelection(app));
	}

	/** The context menu as it is shown, by the entries' texts. */
	private Map<String, MenuItem> menu() {
		Menu menu = viewer.getTree().getMenu();
		menu.notifyListeners(SWT.Show, new Event());
		Map<String, MenuItem> items = new TreeMap<>();
		Arrays.stream(menu.getItems()).forEach(item -> items.put(item.getText(), item));
		return items;
	}

	/** Clicks the context menu's entry; returns the result of the job of the type it runs. */
	private IStatus run(String entry, Class<? extends Job> type) {
		AtomicReference<IStatus> result = new AtomicReference<>();
		IJobChangeListener listener = new JobChangeAdapter() {
			@Override
			public void done(IJobChangeEvent event) {
				if (type.isInstance(event.getJob())) {
					result.set(event.getResult());
				}
			}
		};
		Job.getJobManager().addJobChangeListener(listener);
		try {
			menu().get(entry).notifyListeners(SWT.Selection, new Event());
			spin(() -> result.get() != null);
		} finally {
			Job.getJobManager().removeJobChangeListener(listener);
		}
		return result.get();
	}

	@Test
	void beanstalkAccountLoadsItsApplicationsAndDatabasesOrShowsTheError() {
		ICloudService account = add(IAmazonElasticBeanstalkService.class, "AWS", IAmazonElasticBeanstalkService.AccessKeyId.class,
				"AKIASTANDINBEANSTALK", IAmazonElasticBeanstalkService.SecretAccessKey.class, "beanstalkStandInSecret0123456789abcdefgh");
		ICloudService wrong = add(IAmazonElasticBeanstalkService.class, "Wrong", IAmazonElasticBeanstalkService.AccessKeyId.class,
				"AKIAUNKNOWN000000000", IAmazonElasticBeanstalkService.SecretAccessKey.class, "x");
		TreeNode applications = expand(account, "Applications");
		assertEquals("[Applications, Databases]", items(account));
		assertEquals("[Loading...]", items(applications));
		assertEquals("[guestbook, petstore]", loaded(applications));
		assertEquals("[guestbook, petstore]", loaded(expand(account, "Databases")));
		assertTrue(loaded(expand(wrong, "Applications")).contains("Error Code: InvalidClientTokenId"));
		assertTrue(loaded(expand(wrong, "Databases")).contains("Error Code: InvalidClientTokenId"), "RDS refuses it too");
	}

	@Test
	void cydeRexAccountListsItsApplications() {
		TreeNode applications = expand(shop(), "Applications");
		assertEquals("[shop-prod, shop-test]", loaded(applications));
		CloudApplication test = (CloudApplication) applications.getChildren()[1];
		assertEquals("shop-test", test.getName());
		assertFalse(test.canClearDatabase(), "an environment without a DB instance has no database to clear");
	}

	@Test
	void refreshReloadsTheAccountAndReopensItsFolders() throws Exception {
		ICloudService account = shop();
		TreeNode applications = expand(account, "Applications");
		loaded(applications);
		Path data = new File(stubs, "aws-data.json").toPath();
		String saved = Files.readString(data);
		try {
			Files.writeString(data, saved.replace("\"shop-test\"", "\"shop-qa\""));
			viewer.setSelection(new StructuredSelection(account));
			view.getSite().getService(IHandlerService.class).executeCommand(IWorkbenchCommandConstants.FILE_REFRESH, null);
			assertEquals("[shop-prod, shop-qa]", loaded(applications));
			assertTrue(viewer.getExpandedState(applications));
		} finally {
			Files.writeString(data, saved);
		}
	}

	@Test
	void propertiesPageShowsTheSelectedApplication() throws Exception {
		select(shop(), "shop-prod");
		// the page that the Properties view shows for the view, in a shell of its own here; a second
		// time as after the Properties view was closed, which disposed the first
		for (int i = 0; i < 2; i++) {
			IPropertySheetPage sheet = view.getAdapter(IPropertySheetPage.class);
			Shell shell = new Shell();
			try {
				((IPageBookViewPage) sheet).init(new PageSite((IViewSite) view.getSite()));
				sheet.createControl(shell);
				sheet.selectionChanged(view, viewer.getSelection());
				Map<String, String> values = new TreeMap<>();
				Arrays.stream(((Tree) sheet.getControl()).getItems()).forEach(item -> values.put(item.getText(0), item.getText(1)));
				assertEquals("{Application Name=shop-prod, Application Status=Ready, Application URL=http://shop-prod.localhost, "
						+ "Database Host=localhost, Database JDBC URL=jdbc:mysql://localhost:3306/shop, Database Name=shop, "
						+ "Database Password=shopPass1, Database Port=3306, Database Type=mysql, Database Username=shop, "
						+ "Database Version=8.0.35}", values.toString());
			} finally {
				sheet.dispose();
				shell.dispose();
			}
		}
	}

	@Test
	void restartApplicationRunsAsAJobThatTheStandInSees() throws Exception {
		ICloudService account = free();
		select(account, "free-app-env");
		long restarts = restarts();
		assertTrue(run("Restart Application", RestartApplicationServerJob.class).isOK());
		assertEquals(restarts + 1, restarts());
		// restarting still: the stand-in refuses, and the job ends cancelled, not as an internal error
		assertEquals(IStatus.CANCEL, run("Restart Application", RestartApplicationServerJob.class).getSeverity());
		assertEquals(restarts + 1, restarts());
		// loaded again while it restarts, the application is Updating and offers no restart
		viewer.setSelection(new StructuredSelection(account));
		view.getSite().getService(IHandlerService.class).executeCommand(IWorkbenchCommandConstants.FILE_REFRESH, null);
		select(account, "free-app-env");
		assertFalse(menu().containsKey("Restart Application"));
	}

	private long restarts() throws Exception {
		return Files.readAllLines(new File(stubs, "aws.log").toPath()).stream().filter(l -> l.endsWith("RestartAppServer -> 200")).count();
	}

	@Test
	void clearDatabaseDropsTheFreeApplicationsTablesOnly() throws Exception {
		select(shop(), "shop-prod");
		assertFalse(menu().containsKey("Clear Database"), "not for another account's application");
		select(free(), "free-app-env");
		try {
			// a name with a backtick, which the DROP must quote; purchase has a foreign key to customer
			assertEquals(0, new ProcessBuilder("mariadb", "-e", "CREATE TABLE `odd``name` (id INT)", "freeapp").start().waitFor());
			assertEquals("customer\nodd`name\npurchase", tables("freeapp"));
			assertTrue(run("Clear Database", ClearDatabaseJob.class).isOK());
			assertEquals("", tables("freeapp"));
		} finally {
			new ProcessBuilder("mariadb").redirectInput(new File(stubs, "aws-setup.sql")).start().waitFor();
		}
	}

	private static String tables(String database) throws Exception {
		return new String(new ProcessBuilder("mariadb", "-N", "-e", "SHOW TABLES", database).start().getInputStream().readAllBytes()).trim();
	}
}
