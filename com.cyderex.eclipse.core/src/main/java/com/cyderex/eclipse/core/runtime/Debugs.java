package com.cyderex.eclipse.core.runtime;

import com.cyderex.base.Strings2;
import com.cyderex.eclipse.osgi.Bundles;

import javax.annotation.Nullable;

import org.eclipse.core.runtime.Platform;

/**
 * Debug tracing switched by the platform debug options (an .options file given with -debug) of
 * the bundle that declares an IDebug: "&lt;bundle&gt;/debug" turns the bundle's tracing on, and
 * "&lt;bundle&gt;/debug/&lt;name&gt;" each IDebug, named in lower case.
 */
public final class Debugs {

	private Debugs() {
		// Avoid instantiation
	}

	public static boolean isDebugEnabled(IDebug debug) {
		if (!Platform.isRunning() || !Platform.inDebugMode()) {
			return false;
		}
		String prefix = getOptionPrefix(debug);
		return "true".equalsIgnoreCase(Platform.getDebugOption(prefix)) //$NON-NLS-1$
				&& "true".equalsIgnoreCase(Platform.getDebugOption(prefix + '/' + debug.toString().toLowerCase())); //$NON-NLS-1$
	}

	/**
	 * Prints the message, its "%s" replaced by the arguments, when the debug is enabled.
	 */
	public static void debug(IDebug debug, @Nullable String template, @Nullable Object... args) {
		if (debug.isEnabled()) {
			System.out.println(String.format("[%s/%s] %s", getOptionPrefix(debug), debug, //$NON-NLS-1$
					Strings2.simpleFormat(template, args)));
		}
	}

	private static String getOptionPrefix(IDebug debug) {
		return Bundles.getDeclaringBundle(debug.getClass()).getSymbolicName() + "/debug"; //$NON-NLS-1$
	}
}
