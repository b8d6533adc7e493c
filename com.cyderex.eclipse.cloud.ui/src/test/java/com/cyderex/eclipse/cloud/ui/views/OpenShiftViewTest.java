package com.cyderex.eclipse.cloud.ui.views;

import static com.cyderex.eclipse.cloud.ui.CloudTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import com.cyderex.cloud.model.IOpenShiftService;
import com.cyderex.cloud.model.OpenShiftApplication;
import com.jcraft.jsch.JSch;
import com.openshift.client.IApplication;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.views.properties.IPropertySheetPage;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * An OpenShift account's applications, their properties, restart and port
 * forwarding, through the Cloud Accounts view against the OpenShift stand-in (stubs/openshift).
 */
class OpenShiftViewTest {

	private final IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();

	private CloudServicesView view;

	@BeforeEach
	void showView() throws Exception {
		assertNotNull(System.getProperty("com.cyderex.cloud.openshift.ssh_key"),
				"the OpenShift stand-in runs (stubs/start.sh)");
		deleteAll();
		view = (CloudServicesView) page.showView(CloudServicesViewTest.ID);
	}

	@AfterEach
	void reset() {
		deleteAll();
	}

	@Test
	void accountShowsTheApplicationsOfTheServerOrAnErrorNode() {
		assertEquals(List.of("blog", "shop"), Arrays.stream(applications("openshift")).map(TreeItem::getText).toList());
		deleteAll();
		TreeItem[] error = applications("wrong");
		assertEquals(1, error.length);
		assertInstanceOf(IStatus.class, error[0].getData());
		assertEquals("Your credentials are not authorized to access \"https://localhost/broker/rest/api\"",
				error[0].getText());
	}

	@Test
	void propertySheetPageShowsTheApplicationAndItsDatabase() {
		applications("openshift");
		select("shop");
		// as a Properties view shows the view's page (when it is not hidden behind the view), after
		// an earlier one disposed its page on closing
		((IPropertySheetPage) view.getAdapter(IPropertySheetPage.class)).dispose();
		IPropertySheetPage sheet = (IPropertySheetPage) view.getAdapter(IPropertySheetPage.class);
		Shell shell = new Shell();
		try {
			sheet.createControl(shell);
			assertEquals("Application Domain=shopdev\nApplication Name=shop\nApplication URL=https://localhost\n"
					+ "Database Host=127.0.0.1\nDatabase JDBC URL=jdbc:mysql://127.0.0.1:3307/shop\n"
					+ "Database Name=shop\nDatabase Password=shopPass1\nDatabase Port=3307\nDatabase Type=MySQL\n"
					+ "Database Username=shop\nRemote Database Host=127.0.0.1\nRemote Database Port=3306\n",
					properties(sheet));
			select("blog");
			assertEquals("Application Domain=shopdev\nApplication Name=blog\nApplication URL=https://localhost\n"
					+ "Database Name=blog\nDatabase Password=\nDatabase Type=MySQL\nDatabase Username=\n",
					properties(sheet), "no MySQL cartridge, no database values");
		} finally {
			sheet.dispose();
			shell.dispose();
		}
	}

	@Test
	void restartApplicationRestartsItOnTheServer() throws Exception {
		applications("openshift");
		select("blog", "shop");
		assertFalse(menu().contains("Restart Application"), "only for one application");
		select("shop");
		int restarts = restarts();
		menu("Restart Application");
		spin(() -> restarts() == restarts + 1);
	}

	@Test
	void portForwardingStartsAtRemotePortPlusOneThenStops() throws Exception {
		applications("openshift");
		IApplication shop = select("shop").getWrappedApplication();
		try {
			assertFalse(menu().contains("Stop Port Forwarding"));
			menu("Start Port Forwarding");
			spin(shop::isPortFowardingStarted);
			assertEquals("ask", JSch.getConfig("StrictHostKeyChecking"), "the job's own session skips the host key check, no other");
			try (Socket socket = new Socket("127.0.0.1", 3307)) {
				socket.setSoTimeout(5000);
				byte[] handshake = socket.getInputStream().readNBytes(40);
				assertEquals(10, handshake[4], "MariaDB's handshake: protocol 10");
				assertTrue(new String(handshake, StandardCharsets.ISO_8859_1).contains("MariaDB"));
			}
			assertFalse(menu().contains("Start Port Forwarding"), "only while forwarding is off");

			menu("Stop Port Forwarding");
			spin(() -> !shop.isPortFowardingStarted() && !answers(3307));
			assertTrue(menu().contains("Start Port Forwarding"));
			assertFalse(menu().contains("Stop Port Forwarding"));
		} finally {
			if (shop.isPortFowardingStarted()) {
				shop.stopPortForwarding();
			}
		}
	}

	private TreeViewer viewer() {
		return (TreeViewer) view.getSite().getSelectionProvider();
	}

	/** Adds the account of the stand-in's user, expands its Applications; returns their items once loaded. */
	private TreeItem[] applications(String password) {
		Object account = add(IOpenShiftService.class, "Dev", IOpenShiftService.ServerURL.class, "localhost",
				IOpenShiftService.Username.class, "developer@example.com", IOpenShiftService.Password.class, password);
		spin(() -> viewer().testFindItem(account) != null);
		viewer().expandToLevel(account, 2);
		TreeItem node = viewer().getTree().getItem(0).getItem(0);
		assertEquals("Applications", node.getText());
		spin(() -> node.getItemCount() > 0 && !"Loading...".equals(node.getItem(0).getText()));
		return node.getItems();
	}

	/** Selects the applications of the names; returns the first. */
	private OpenShiftApplication select(String... names) {
		List<Object> apps = Arrays.stream(viewer().getTree().getItem(0).getItem(0).getItems())
				.filter(i -> Arrays.asList(names).contains(i.getText())).map(TreeItem::getData).toList();
		viewer().getTree().setFocus();
		viewer().setSelection(new StructuredSelection(apps));
		return (OpenShiftApplication) apps.get(0);
	}

	/** The entries of the context menu as it is shown; with an entry, runs it. */
	private List<String> menu(String... run) {
		Menu menu = viewer().getTree().getMenu();
		menu.notifyListeners(SWT.Show, new Event());
		for (MenuItem item : menu.getItems()) {
			if (run.length > 0 && item.getText().equals(run[0])) {
				item.notifyListeners(SWT.Selection, new Event());
				return null;
			}
		}
		assertEquals(0, run.length, "no entry " + Arrays.toString(run));
		return Arrays.stream(menu.getItems()).map(MenuItem::getText).toList();
	}

	/** The properties that the page shows for the view's selection, as the Properties view passes it on. */
	private String properties(IPropertySheetPage sheet) {
		sheet.selectionChanged(view, viewer().getSelection());
		StringBuilder properties = new StringBuilder();
		for (TreeItem item : ((Tree) sheet.getControl()).getItems()) {
			properties.append(item.getText(0)).append('=').append(item.getText(1)).append('\n');
		}
		return properties.toString();
	}

	/** The restart count of shop on the stand-in (GET of the application). */
	private static int restarts() {
		try {
			HttpURLConnection get = (HttpURLConnection) new URL(
					"https://localhost/broker/rest/domain/shopdev/application/shop").openConnection();
			get.setRequestProperty("Accept", "application/json; version=1.2");
			get.setRequestProperty("Authorization", "Basic " + Base64.getEncoder()
					.encodeToString("developer@example.com:openshift".getBytes(StandardCharsets.UTF_8)));
			try (InputStream in = get.getInputStream()) {
				Matcher m = Pattern.compile("\"restarts\"\\s*:\\s*(\\d+)")
						.matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
				assertTrue(m.find());
				return Integer.parseInt(m.group(1));
			}
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	private static boolean answers(int port) {
		try (Socket socket = new Socket("127.0.0.1", port)) {
			return true;
		} catch (IOException e) {
			return false;
		}
	}
}
