package com.cyderex.eclipse.core.runtime;

import javax.annotation.Nullable;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;

/**
 * IProgressMonitor utility methods.
 */
public final class ProgressMonitors {

	private ProgressMonitors() {
		// Avoid instantiation
	}

	/**
	 * Returns the monitor, or a monitor that does nothing when it is null.
	 */
	public static IProgressMonitor monitorFor(@Nullable IProgressMonitor monitor) {
		return monitor == null ? emptyMonitor() : monitor;
	}

	/**
	 * Returns a monitor for a part of the parent's task, worth the given ticks of it.
	 */
	@SuppressWarnings("deprecation")
	public static IProgressMonitor subMonitorFor(IProgressMonitor monitor, int ticks) {
		return new SubProgressMonitor(monitorFor(monitor), ticks);
	}

	public static IProgressMonitor emptyMonitor() {
		return new NullProgressMonitor();
	}
}
