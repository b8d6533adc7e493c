/*
 * Enumerates button kinds, each holding the SWT style bit that getSwtValue returns unchanged.
 */
package com.cyderex.eclipse.ui.graphics;

import org.eclipse.swt.SWT;

public enum ButtonStyle {

	ARROW(SWT.ARROW), CHECK(SWT.CHECK), PUSH(SWT.PUSH), RADIO(SWT.RADIO), TOGGLE(SWT.TOGGLE);
	
	private int value;

	private ButtonStyle(int value) {
		this.value = value;
	}
	
	public int getSwtValue() {
		return value;
	}
	
}
