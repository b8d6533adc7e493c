/*
 * Contract for debug output: an enabled check, plus a template with optional arguments.
 */
package com.cyderex.eclipse.core.runtime;

import javax.annotation.Nullable;

public interface IDebug {

	boolean isEnabled();

	void debug(String template, @Nullable Object ... args);
}
