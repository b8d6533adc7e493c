/*
 * Turns tracing of the plug-in on and off through the DebugOptions service. It then checks what
 * IDebug constants that delegate to Debugs report and print.
 */
package com.cyderex.eclipse.core.runtime;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cyderex.eclipse.core.CommonCore;
import com.cyderex.eclipse.osgi.ServiceTrackers;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.eclipse.osgi.service.debug.DebugOptions;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class DebugsTest {

	/**
	 * Each constant asks Debugs about itself.
	 */
	enum TestDebug implements IDebug {
		ALPHA, BETA;

		@Override
		public boolean isEnabled() {
			return Debugs.isDebugEnabled(this);
		}

		@Override
		public void debug(String template, Object... args) {
			Debugs.debug(this, template, args);
		}
	}

	private final DebugOptions options = ServiceTrackers.getService(CommonCore.getDefault().getBundle().getBundleContext(), DebugOptions.class);

	@AfterEach
	void debugOff() {
		// Resets the global switch; the options set by the test remain.
		options.setDebugEnabled(false);
	}

	/** The bundle's "debug" option and the IDebug's own option switch its tracing on. */
	@Test
	void tracesWhenOptionsSaySo() {
		assertFalse(TestDebug.ALPHA.isEnabled());
		options.setDebugEnabled(true);
		options.setOption(CommonCore.PLUGIN_ID + "/debug", "true");
		// The constant's option is its name lower-cased, so ALPHA reads .../debug/alpha.
		options.setOption(CommonCore.PLUGIN_ID + "/debug/alpha", "true");
		assertTrue(TestDebug.ALPHA.isEnabled());
		assertFalse(TestDebug.BETA.isEnabled());
		// Output starts with the plug-in id, "/debug/" and the constant's name as it stands; after
		// the formatted template, the expected text shows the argument 2 in brackets.
		assertEquals("[com.cyderex.eclipse.core/debug/ALPHA] color red [2]", print(TestDebug.ALPHA, "color %s", "red", 2));
		assertEquals("", print(TestDebug.BETA, "font %s", "x"));
		options.setOption(CommonCore.PLUGIN_ID + "/debug", "false");
		// With the bundle's option off, ALPHA's own option no longer enables it.
		assertFalse(TestDebug.ALPHA.isEnabled());
	}

	private static String print(IDebug debug, String template, Object... args) {
		PrintStream out = System.out;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// System.out is swapped for a buffer and restored in finally; trim drops the line end.
		System.setOut(new PrintStream(bytes, true));
		try {
			debug.debug(template, args);
		} finally {
			System.setOut(out);
		}
		return bytes.toString().trim();
	}
}
