/*
 * Tests the cloud account model that sits on the generic model document. Each test starts from
 * `model`, a CloudModel over a new, empty services document, and adds accounts that `service`
 * builds, each in its own document. XML round trips go through `write` and ModelReader, and edits
 * go through detached copies and update sessions. `counter` counts change events in the `events`
 * field it shares with the tests, so it counts only from the moment a test registers it on a
 * document.
 */
package com.cyderex.cloud.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.common.io.CharSink;
import com.google.common.io.CharSource;
import com.cyderex.cloud.CloudServiceType;
import com.cyderex.mf.core.IModelChangedListener;
import com.cyderex.mf.core.IModelDocument;
import com.cyderex.mf.core.IModelElement;
import com.cyderex.mf.core.IModelProperty;
import com.cyderex.mf.core.IModelUpdateSession;
import com.cyderex.mf.core.ModelChangedEvent;
import com.cyderex.mf.core.ModelReader;
import com.cyderex.mf.core.ModelWriter;

import java.io.StringWriter;
import java.io.Writer;
import java.util.List;

import org.dom4j.DocumentException;
import org.junit.jupiter.api.Test;

/**
 * The model's rules that the wizards and the view rest on: XML, detached copies, import-style adds
 * and change events.
 */
class CloudModelTest {

	/**
	 * JUnit makes a new instance for each test method, so each test gets its own document and
	 * never sees another test's accounts or listeners.
	 */
	private final CloudModel model = new CloudModel((ICloudServices) new ModelReader().newDocument(
			ICloudServices.class, CloudMetaModel.INSTANCE).getRootElement());

	/**
	 * Change events that `counter` has received; it is zero at the start of each test.
	 */
	private int events;

	/**
	 * Besides counting, the listener asserts that the event comes from the model's own document
	 * and that no update session is open, so an event sent in the middle of a session fails the
	 * test.
	 */
	private final IModelChangedListener counter = new IModelChangedListener() {

		@Override
		public void modelChanged(ModelChangedEvent event) {
			assertSame(model.getCloudServices().getDocument(), event.getDocument());
			assertNull(event.getDocument().getUpdateSession());
			events++;
		}

	};

	@Test
	void xmlRoundTripKeepsTypesIdsAndValues() throws Exception {
		// The first account's values hold XML special characters and leading and trailing spaces,
		// which the writer must escape and must not trim.
		model.addCloudService(service(IAmazonElasticBeanstalkService.class, ICloudService.Name.class,
				"a & <b> \"c\"", IAmazonElasticBeanstalkService.SecretAccessKey.class, "  spaced  "));
		// Non-ASCII characters check that the text survives the UTF-8 output.
		model.addCloudService(service(ICydeRexCloudService.class, ICloudService.Name.class, "\u00fc\u20ac"));
		model.addCloudService(service(IOpenShiftService.class, IOpenShiftService.ServerURL.class, "x.org"));
		String xml = write(model.getCloudServices().getDocument());
		// The writer names each XML element after its element kind, writes the id attribute first
		// and indents children by two spaces, so the account element starts on its own indented
		// line.
		assertTrue(xml.contains("\n  <cydeRexCloudService id=\""), xml);

		List<ICloudService> read = ((ICloudServices) new ModelReader().loadDocumentFromReader(
				CharSource.wrap(xml), CloudMetaModel.INSTANCE).getRootElement()).getCloudServiceList();
		List<ICloudService> written = model.getCloudServices().getCloudServiceList();
		assertEquals(3, read.size());
		// The writer and the reader both walk the children in list order, so index i is the same
		// account in both lists.
		for (int i = 0; i < 3; i++) {
			assertEquals(written.get(i).getId(), read.get(i).getId());
			assertEquals(written.get(i).getType(), read.get(i).getType());
			// Every property the meta model lists for the account's kind is compared; a value
			// missing on both sides reads as "" through getStringValue.
			for (Class<? extends IModelProperty> property : CloudMetaModel.INSTANCE.getProperties(read.get(i))) {
				assertEquals(written.get(i).getStringValue(property), read.get(i).getStringValue(property));
			}
		}
		// The writer keeps text untrimmed and the reader stores child text as it is, so the spaces
		// survive.
		assertEquals("  spaced  ", read.get(0).getStringValue(IAmazonElasticBeanstalkService.SecretAccessKey.class));
		assertEquals(CloudServiceType.OPENSHIFT, read.get(2).getType());

		// x is neither a known property nor a known element kind, so readElement throws instead of
		// skipping it.
		assertThrows(DocumentException.class, () -> new ModelReader().loadDocumentFromReader(
				CharSource.wrap("<cloudServices><x/></cloudServices>"), CloudMetaModel.INSTANCE));
	}

	@Test
	void detachedCopyChangesNothingUntilUpdated() {
		model.addCloudService(service(ICydeRexCloudService.class, ICloudService.Name.class, "Old",
				ICydeRexCloudService.ApiKey.class, "key"));
		// The listener is registered after the add above, so that add's event is not counted.
		model.getCloudServices().getDocument().addModelChangedListener(counter);
		ICloudService stored = model.getCloudServices().getCloudServiceList().get(0);
		// The copy is the root of a new document and keeps the stored account's id.
		ICloudService copy = (ICloudService) stored.createDetachedCopy();
		assertEquals(stored.getId(), copy.getId());
		assertNotSame(stored.getDocument(), copy.getDocument());
		assertNull(copy.getParentElement());
		assertSame(copy, copy.getDocument().getRootElement());

		IModelUpdateSession session = copy.getDocument().startUpdate();
		session.setProperty(copy, ICloudService.Name.class, "New");
		// Setting null in the copy is expected to clear the key in the stored account, which then
		// reads back as "".
		session.setProperty(copy, ICydeRexCloudService.ApiKey.class, null);
		copy.getDocument().endUpdate();
		assertEquals("Old", stored.getName());
		// The copy's document has its own listeners and `counter` is not one of them, so editing
		// the copy sends it no event.
		assertEquals(0, events);

		// The asserts expect updateCloudService to carry all of the copy's values into the stored
		// account in a single update, which gives exactly one event.
		model.updateCloudService(copy, stored);
		assertEquals("New", stored.getName());
		assertEquals("", stored.getStringValue(ICydeRexCloudService.ApiKey.class));
		// a property of another type of account has no value
		assertEquals("", stored.getStringValue(IOpenShiftService.Username.class));
		assertEquals(1, events);
		// An account of a different type from the stored one is refused.
		assertThrows(IllegalArgumentException.class,
				() -> model.updateCloudService(service(IOpenShiftService.class), stored));
	}

	@Test
	void exportAndImportKeepIds() throws Exception {
		for (int i = 0; i < 3; i++) {
			model.addCloudService(service(ICydeRexCloudService.class, ICloudService.Name.class, "n" + i));
		}
		List<ICloudService> all = model.getCloudServices().getCloudServiceList();
		// export: a detached copy without the unchecked account
		ICloudServices export = (ICloudServices) model.getCloudServices().createDetachedCopy();
		// The removal runs in an update on the copy's document only, which leaves the model's
		// three accounts in place.
		export.getDocument().startUpdate().remove(export.getCloudServiceList().get(1));
		export.getDocument().endUpdate();
		assertEquals(3, model.getCloudServices().getCloudServiceList().size());
		// Writing the export and reading it back gives a third document, with the two remaining
		// accounts under their original ids.
		ICloudServices file = (ICloudServices) new ModelReader().loadDocumentFromReader(
				CharSource.wrap(write(export.getDocument())), CloudMetaModel.INSTANCE).getRootElement();

		// import: deleted from the file's document while its list is walked, then added
		CloudModel target = new CloudModel((ICloudServices) new ModelReader().newDocument(
				ICloudServices.class, CloudMetaModel.INSTANCE).getRootElement());
		// Each account is removed from the file's document before it is added; the asserts below
		// expect it then to belong to target, with target's root as its parent.
		for (ICloudService service : file.getCloudServiceList()) {
			service.delete();
			target.addCloudService(service);
		}
		assertTrue(file.getCloudServiceList().isEmpty());
		List<ICloudService> imported = target.getCloudServices().getCloudServiceList();
		assertEquals(2, imported.size());
		// The imported accounts are the originals at index 0 and 2, because the one at index 1 was
		// removed from the export.
		assertEquals(all.get(0).getId(), imported.get(0).getId());
		assertEquals(all.get(2).getId(), imported.get(1).getId());
		assertEquals("n2", imported.get(1).getName());
		assertSame(target.getCloudServices(), imported.get(1).getParentElement());
		assertSame(target.getCloudServices().getDocument(), imported.get(1).getDocument());

		// all.get(0) belongs to `model`, not to target, yet the assert expects target's account
		// with the same id to be removed.
		target.deleteCloudService(all.get(0));
		assertEquals(1, target.getCloudServices().getCloudServiceList().size());
	}

	@Test
	void listenersAreToldOncePerUpdate() {
		model.addCloudService(service(IOpenShiftService.class));
		IModelDocument doc = model.getCloudServices().getDocument();
		ICloudService stored = model.getCloudServices().getCloudServiceList().get(0);
		doc.addModelChangedListener(counter);

		IModelUpdateSession session = doc.startUpdate();
		session.setProperty(stored, ICloudService.Name.class, "a");
		// A second startUpdate while a session is open returns that session and nests one more
		// level.
		assertSame(session, doc.startUpdate());
		session.setProperty(stored, IOpenShiftService.Username.class, "b");
		// delete starts and ends its own nested update inside the open session.
		stored.delete();
		doc.endUpdate();
		// This first endUpdate closes only one nesting level, so no event is sent yet.
		assertEquals(0, events);
		doc.endUpdate();
		// Closing the outermost level sends one event for all three changes.
		assertEquals(1, events);
		// Once closed, the session refuses further changes.
		assertThrows(IllegalStateException.class, () -> session.setProperty(stored, ICloudService.Name.class, "c"));

		// an update that changes nothing tells nobody
		doc.startUpdate();
		doc.endUpdate();
		// An update with no changes sends no event.
		assertEquals(1, events);

		doc.removeModelChangedListener(counter);
		model.addCloudService(service(IOpenShiftService.class));
		// Once the listener is removed, the add is not counted.
		assertEquals(1, events);
	}

	/**
	 * Builds an account of the type as the root of its own new document. The values alternate
	 * property class and string, so service(T, Name.class, "n0") sets just the name, and an odd
	 * count throws on the last pair.
	 */
	private static ICloudService service(Class<? extends ICloudService> type, Object... values) {
		IModelDocument doc = new ModelReader().newDocument(type, CloudMetaModel.INSTANCE);
		IModelUpdateSession session = doc.startUpdate();
		for (int i = 0; i < values.length; i += 2) {
			@SuppressWarnings("unchecked")
			Class<? extends IModelProperty> property = (Class<? extends IModelProperty>) values[i];
			session.setProperty(doc.getRootElement(), property, (String) values[i + 1]);
		}
		doc.endUpdate();
		return (ICloudService) doc.getRootElement();
	}

	private static String write(IModelDocument document) throws Exception {
		final StringWriter out = new StringWriter();
		// The sink hands out the StringWriter; closing a StringWriter has no effect, so toString
		// below still returns the whole XML.
		new ModelWriter.Builder().build().write(document, new CharSink() {

			@Override
			public Writer openStream() {
				return out;
			}

		});
		return out.toString();
	}

}
