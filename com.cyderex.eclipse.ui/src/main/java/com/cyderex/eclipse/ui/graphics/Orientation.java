/*
 * Two-value direction choice, horizontal or vertical, carrying no data.
 */
package com.cyderex.eclipse.ui.graphics;

public enum Orientation {

	HORIZONTAL, VERTICAL
	
}
