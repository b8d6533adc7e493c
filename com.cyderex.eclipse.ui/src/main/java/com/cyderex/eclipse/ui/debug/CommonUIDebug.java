/*
 * Enum of debug categories; each constant works out its enabled flag through Debugs and sends its
 * messages through Debugs with itself as the category.
 */
package com.cyderex.eclipse.ui.debug;

import com.cyderex.eclipse.core.runtime.Debugs;
import com.cyderex.eclipse.core.runtime.IDebug;

import javax.annotation.Nullable;

public enum CommonUIDebug implements IDebug {

	BASE,
	COLOR,
	FONT,
	IMAGE;
	
	private boolean enabled;
	
	CommonUIDebug() {
		// Runs once per constant when the enum class is initialised, so isEnabled returns this
		// cached value from then on.
		enabled = Debugs.isDebugEnabled(this);
	}
	@Override
	public boolean isEnabled() {
		return enabled;
	}

	@Override
	public void debug(@Nullable String template, @Nullable Object... args) {
		Debugs.debug(this, template, args);
	}
}
