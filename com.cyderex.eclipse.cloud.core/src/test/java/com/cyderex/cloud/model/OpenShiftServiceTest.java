/*
 * Lists the applications of an OpenShift account and checks the data and the wrapped client
 * objects. The account is built in its own new document, with only the password varying between
 * calls. A wrong password must fail with the client's credentials exception. Each test first
 * requires the ssh key system property.
 */
package com.cyderex.cloud.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.cyderex.mf.core.IModelDocument;
import com.cyderex.mf.core.IModelUpdateSession;
import com.cyderex.mf.core.ModelReader;
import com.openshift.client.IApplication;
import com.openshift.client.InvalidCredentialsOpenShiftException;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * An OpenShift account lists the applications of the user's domains, through the
 * openshift client inside OSGi, against the OpenShift stand-in (stubs/openshift, data.json).
 */
class OpenShiftServiceTest {

	@BeforeEach
	void standInRuns() {
		// Fails at once with a message, not with a connection error deep inside the client.
		assertNotNull(System.getProperty("com.cyderex.cloud.openshift.ssh_key"),
				"the OpenShift stand-in runs (stubs/start.sh)");
	}

	@Test
	void accountListsTheApplicationsOfTheUsersDomains() throws Exception {
		// The call runs the listing on the test's own thread.
		List<OpenShiftApplication> applications = account("openshift").getCloudApplicationListCallable().call();
		// The names are compared as one list string, so the order counts: shop comes before blog.
		assertEquals("[shop, blog]", applications.stream().map(OpenShiftApplication::getName).toList().toString());
		OpenShiftApplication shop = applications.get(0);
		assertEquals("localhost", shop.getServerUrl());
		// The wrapped client application exposes its domain, the domain's user and its embedded
		// cartridges.
		IApplication application = shop.getWrappedApplication();
		assertEquals("shopdev", application.getDomain().getId());
		assertEquals("developer@example.com", application.getDomain().getUser().getRhlogin());
		assertNotNull(application.getEmbeddedCartridge("mysql-5.5"));

		assertThrows(InvalidCredentialsOpenShiftException.class,
				() -> account("wrong").getCloudApplicationListCallable().call());
	}

	/**
	 * All three connection properties are set in one update, which ends before the account is
	 * used.
	 */
	private static IOpenShiftService account(String password) {
		IModelDocument doc = new ModelReader().newDocument(IOpenShiftService.class, CloudMetaModel.INSTANCE);
		IModelUpdateSession session = doc.startUpdate();
		session.setProperty(doc.getRootElement(), IOpenShiftService.ServerURL.class, "localhost");
		session.setProperty(doc.getRootElement(), IOpenShiftService.Username.class, "developer@example.com");
		session.setProperty(doc.getRootElement(), IOpenShiftService.Password.class, password);
		doc.endUpdate();
		return (IOpenShiftService) doc.getRootElement();
	}

}
