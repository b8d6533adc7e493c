package com.cyderex.eclipse.core.runtime;

import com.cyderex.eclipse.core.CommonCore;

import javax.annotation.Nullable;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.Bundle;

/**
 * Writes to the Eclipse log of a bundle.
 */
public final class Logs {

	private Logs() {
		// Avoid instantiation
	}

	/**
	 * Logs an error of the bundle. A null message is replaced by the exception's.
	 */
	public static void logError(@Nullable Throwable exception, @Nullable String message, Bundle bundle) {
		log(IStatus.ERROR, exception, message, bundle);
	}

	public static void logError(Throwable exception, Bundle bundle) {
		log(IStatus.ERROR, exception, null, bundle);
	}

	/**
	 * Logs an error of this library's bundle.
	 */
	public static void logError(String message) {
		log(IStatus.ERROR, null, message, CommonCore.getDefault().getBundle());
	}

	public static void logWarning(@Nullable Throwable exception, @Nullable String message, Bundle bundle) {
		log(IStatus.WARNING, exception, message, bundle);
	}

	private static void log(int severity, Throwable exception, String message, Bundle bundle) {
		if (message == null) {
			message = exception == null ? "" : String.valueOf(exception.getLocalizedMessage()); //$NON-NLS-1$
		}
		Platform.getLog(bundle).log(new Status(severity, bundle.getSymbolicName(), message, exception));
	}
}
