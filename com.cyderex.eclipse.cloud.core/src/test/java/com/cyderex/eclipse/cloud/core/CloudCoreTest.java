/*
 * Tests the account list that the running plug-in keeps and saves. `restart` replaces the accounts
 * file in the plug-in's state location and clears the cached model field by reflection, so that
 * the next use of the plug-in reloads from the file. `saved` reads the file back on its own with
 * ModelReader, and `find` picks an account by id. The tests check that the file is read once per
 * cached model, that it is rewritten after each add, update and delete, and how free-account
 * creation behaves with the service reachable and unreachable.
 */
package com.cyderex.eclipse.cloud.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.common.base.Charsets;
import com.google.common.collect.Iterables;
import com.google.common.io.Files;
import com.cyderex.cloud.CloudServiceType;
import com.cyderex.cloud.model.CloudMetaModel;
import com.cyderex.cloud.model.ICloudService;
import com.cyderex.cloud.model.ICloudServices;
import com.cyderex.cloud.model.ICydeRexCloudService;
import com.cyderex.cloud.model.IOpenShiftService;
import com.cyderex.mf.core.IModelDocument;
import com.cyderex.mf.core.IModelUpdateSession;
import com.cyderex.mf.core.ModelReader;

import java.io.File;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

/**
 * Accounts persist in CloudServices.xml, and the free CydeRex Cloud account, through the
 * started plug-in.
 */
class CloudCoreTest {

	/**
	 * The system property with the free-domain service address; one test requires it, and another
	 * points it at a closed port for a while.
	 */
	private static final String ADDRESS = "com.cyderex.eclipse.cloud.core.free_domain_address";

	@Test
	void accountsAreReadOnceAndEveryChangeIsWritten() throws Exception {
		// The run starts from a file with one account, whose ids r and a1 are fixed.
		restart("<cloudServices id=\"r\">\n  <cydeRexCloudService id=\"a1\">\n    <name>Kept</name>\n"
				+ "    <apiKey>k</apiKey>\n  </cydeRexCloudService>\n</cloudServices>");
		ICloudService kept = Iterables.getOnlyElement(core().getCloudServices().getCloudServiceList());
		assertEquals("a1", kept.getId());
		assertEquals("Kept", kept.getName());
		assertEquals(CloudServiceType.CYDEREX_CLOUD, kept.getType());
		// With the file gone, the count still being one shows that later calls use the cached
		// model.
		assertTrue(file().delete());
		assertEquals(1, core().getCloudServices().getCloudServiceList().size(), "read once");

		IModelDocument doc = new ModelReader().newDocument(IOpenShiftService.class, CloudMetaModel.INSTANCE);
		IModelUpdateSession session = doc.startUpdate();
		session.setProperty(doc.getRootElement(), ICloudService.Name.class, "Mine");
		session.setProperty(doc.getRootElement(), IOpenShiftService.Username.class, "bob");
		session.setProperty(doc.getRootElement(), IOpenShiftService.Password.class, "secret");
		doc.endUpdate();
		core().addCloudService((ICloudService) doc.getRootElement());
		// The add is already on disk: saved() reads it back, and the file now holds both accounts.
		ICloudService saved = find(saved(), doc.getRootElement().getId());
		assertEquals("bob", saved.getStringValue(IOpenShiftService.Username.class));
		assertEquals(2, saved().getCloudServiceList().size());

		// edited as the Edit wizard does: a detached copy, then updateCloudService
		ICloudService stored = find(core().getCloudServices(), saved.getId());
		ICloudService copy = (ICloudService) stored.createDetachedCopy();
		session = copy.getDocument().startUpdate();
		session.setProperty(copy, ICloudService.Name.class, "Renamed");
		// An empty password is expected to be saved as an empty value, which reads back as "".
		session.setProperty(copy, IOpenShiftService.Password.class, "");
		copy.getDocument().endUpdate();
		core().updateCloudService(copy, stored);
		saved = find(saved(), saved.getId());
		assertEquals("Renamed", saved.getName());
		assertEquals("", saved.getStringValue(IOpenShiftService.Password.class));

		// Removing the edited account leaves only a1 in the file.
		core().deleteCloudService(stored);
		assertEquals("a1", Iterables.getOnlyElement(saved().getCloudServiceList()).getId());
	}

	@Test
	void missingOrBrokenFileGivesAnEmptyListWrittenAtOnce() throws Exception {
		// the started plug-in offers every type to the New Cloud Account wizard
		assertEquals(Arrays.asList(CloudServiceType.values()), core().getEnabledTypes());
		// No file, truncated XML, and a root element the meta model does not know each give an
		// empty list; saved() would throw on an unreadable file, so the file must have been
		// rewritten.
		for (String content : new String[] { null, "<cloudServices><openShiftService", "<accounts/>" }) {
			restart(content);
			assertTrue(core().getCloudServices().getCloudServiceList().isEmpty(), content);
			assertTrue(saved().getCloudServiceList().isEmpty(), content);
		}
	}

	@Test
	void freeAccountHasTheKeysThatTheCrmComputes() throws Exception {
		// Fails with a message when the service address is not set.
		assertNotNull(System.getProperty(ADDRESS), "the CRM stand-in runs (stubs/start.sh)");
		restart(null);
		ICydeRexCloudService account = core().createCydeRexCloudFreeAccount("jane@example.org", "S-42 & <7>");
		assertNotNull(account);
		ICloudService saved = Iterables.getOnlyElement(saved().getCloudServiceList());
		assertEquals("Free CydeRex Cloud Account", saved.getName());
		// the keys that the CRM stand-in (stubs/crm) computes for this username and serial
		assertEquals("AKKW661A70S088J8W1JR", saved.getStringValue(ICydeRexCloudService.ApiKey.class));
		assertEquals("EkUTI5KJhXafZPL6g83BSo51lW5WRsS9a86W5iOd", saved.getStringValue(ICydeRexCloudService.SecretKey.class));
		// The returned account is the one stored, with the same id.
		assertEquals(account.getId(), saved.getId());

		// the CRM refuses a blank serial
		assertNull(core().createCydeRexCloudFreeAccount("jane@example.org", " "));
		// A refused request writes nothing new to the file.
		assertEquals(1, saved().getCloudServiceList().size());
	}

	@Test
	void freeAccountWithTheCrmDownIsNull() throws Exception {
		restart(null);
		String address = System.getProperty(ADDRESS);
		int port;
		// Port 0 asks the system for a free port; the socket closes at once, so nothing listens
		// there and the request fails.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		// The finally block restores the previous address, or clears the property if it was unset,
		// so that other tests see the original value.
		System.setProperty(ADDRESS, "http://localhost:" + port + "/crm/services/GetFreeDomain.do");
		try {
			assertNull(core().createCydeRexCloudFreeAccount("jane@example.org", "42"));
		} finally {
			if (address == null) {
				System.clearProperty(ADDRESS);
			} else {
				System.setProperty(ADDRESS, address);
			}
		}
		// The failed creation added nothing, in memory or on disk.
		assertTrue(core().getCloudServices().getCloudServiceList().isEmpty());
		assertTrue(saved().getCloudServiceList().isEmpty());
	}

	private static CloudCore core() {
		return CloudCore.getDefault();
	}

	private static File file() {
		return new File(core().getStateLocation().toFile(), "CloudServices.xml");
	}

	/**
	 * Puts the content (null: no file) in place of the file and drops the plug-in's cached model,
	 * as a new session of the plug-in would start.
	 */
	private static void restart(String content) throws Exception {
		// The plug-in must be started before its state location and field can be used.
		assertNotNull(core());
		file().delete();
		if (content != null) {
			Files.asCharSink(file(), Charsets.UTF_8).write(content);
		}
		// The reflective lookup depends on CloudCore's private field name; a rename makes it throw
		// NoSuchFieldException.
		Field model = CloudCore.class.getDeclaredField("fCloudModel");
		model.setAccessible(true);
		model.set(core(), null);
	}

	private static ICloudServices saved() throws Exception {
		// This reads the file apart from the plug-in's cached model, so the asserts see only what
		// was written.
		return (ICloudServices) new ModelReader().loadDocumentFromReader(
				Files.asCharSource(file(), Charsets.UTF_8), CloudMetaModel.INSTANCE).getRootElement();
	}

	private static ICloudService find(ICloudServices services, String id) {
		for (ICloudService service : services.getCloudServiceList()) {
			if (service.getId().equals(id)) {
				return service;
			}
		}
		// Fails the test and names the id that was not found.
		throw new AssertionError("No account " + id);
	}

}
