package com.cyderex.base;

/**
 * Something that can be enabled and disabled.
 */
public interface Enablable {

	boolean isEnabled();

	void setEnabled(boolean enabled);
}
