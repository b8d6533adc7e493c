/*
 * Checks the IStorage views Storages builds over a bundle entry and over an InputSupplier, and the
 * supplier view of a storage. It also checks how an IOException turns into a CoreException and
 * back.
 */
package com.cyderex.eclipse.core.resources;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cyderex.eclipse.core.CommonCore;
import com.google.common.io.InputSupplier;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.eclipse.core.resources.IStorage;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;
import org.junit.jupiter.api.Test;
import org.osgi.framework.Bundle;

class StoragesTest {

	/**
	 * Reads the whole stream as UTF-8 and closes it.
	 */
	private static String read(InputStream in) throws IOException {
		try (in) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** A read-only storage over a bundle entry and over an input supplier, read back through a supplier. */
	@Test
	void bundleEntryAndSupplierStorages() throws Exception {
		Bundle bundle = CommonCore.getDefault().getBundle();
		// Appending a path gives an entry equal to one built with the joined path.
		BundleEntry entry = new BundleEntry(bundle, new Path("META-INF")).append(new Path("MANIFEST.MF"));
		assertEquals(new BundleEntry(bundle, new Path("META-INF/MANIFEST.MF")), entry);
		IStorage storage = Storages.bundleEntryStorage(entry);
		// The storage's name is the last segment of the path.
		assertEquals("MANIFEST.MF", storage.getName());
		assertTrue(read(Storages.newInputStreamSupplier(storage).getInput()).contains("Bundle-SymbolicName: com.cyderex.eclipse.core"));

		// A one-element array lets the lambda count its calls.
		int[] calls = { 0 };
		IStorage generated = Storages.inputStreamStorage("gen.txt", () -> new ByteArrayInputStream(("call " + ++calls[0]).getBytes()));
		assertEquals("call 1", read(generated.getContents()));
		// Each getContents asks the supplier again, so the text goes from "call 1" to "call 2".
		assertEquals("call 2", read(generated.getContents()));
	}

	/** An IOException of the supplier becomes a CoreException of this plug-in, and back again. */
	@Test
	void errorsCrossBothWays() {
		IOException failure = new IOException("disk gone");
		// The cast gives the throwing lambda its target type.
		IStorage broken = Storages.inputStreamStorage("broken", (InputSupplier<InputStream>) () -> {
			throw failure;
		});
		CoreException core = assertThrows(CoreException.class, broken::getContents);
		// The status carries the plug-in id, code 0, the IOException's message and the exception
		// itself.
		assertEquals("Status ERROR: com.cyderex.eclipse.core code=0 disk gone java.io.IOException: disk gone", core.getStatus().toString());
		assertSame(failure, core.getStatus().getException());
		IOException io = assertThrows(IOException.class, () -> Storages.newInputStreamSupplier(broken).getInput());
		// Reading through the supplier view rethrows as an IOException whose cause matches the
		// CoreException.
		assertEquals(core.toString(), io.getCause().toString());
	}
}
