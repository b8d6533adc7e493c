package com.cyderex.eclipse.core.runtime;

import com.cyderex.eclipse.core.CommonCore;

import javax.annotation.Nullable;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * IStatus utility methods.
 */
public final class Statuses {

	private Statuses() {
		// Avoid instantiation
	}

	/**
	 * Returns an error status of the exception. A null message is replaced by the exception's, a
	 * null plug-in id by this library's.
	 */
	public static IStatus getErrorStatus(@Nullable Throwable exception, @Nullable String message, @Nullable String pluginId) {
		if (message == null) {
			message = exception == null ? "" : String.valueOf(exception.getLocalizedMessage()); //$NON-NLS-1$
		}
		return new Status(IStatus.ERROR, pluginId == null ? CommonCore.PLUGIN_ID : pluginId, message, exception);
	}

	/**
	 * Returns an OK status when ok is true, otherwise an error status with an empty message.
	 */
	public static IStatus toOkErrorStatus(boolean ok) {
		return ok ? Status.OK_STATUS : new Status(IStatus.ERROR, CommonCore.PLUGIN_ID, ""); //$NON-NLS-1$
	}
}
