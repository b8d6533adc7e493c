/*
 * Names colors that resolve either through a JFace registry key or, for constants built from an
 * int, through an SWT system color code.
 */
package com.cyderex.eclipse.ui.graphics;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;

public enum JFaceColor {

	BANNER_BACKGROUND(SWT.COLOR_LIST_BACKGROUND), 
	BANNER_FOREGROUND(SWT.COLOR_LIST_FOREGROUND), 
	ERROR_BACKGROUND(SWT.COLOR_WIDGET_BACKGROUND), 
	ERROR_BORDER(SWT.COLOR_WIDGET_DARK_SHADOW), 
	ERROR_TEXT("ERROR_COLOR"), 
	HYPERLINK_TEXT("HYPERLINK_COLOR"), 
	ACTIVE_HYPERLINK_TEXT("ACTIVE_HYPERLINK_COLOR");

	/**
	 * Stays 0 for string-keyed constants and is only read when jfaceColorCode is null.
	 */
	private int systemCode;
	private String jfaceColorCode;
	
	private JFaceColor(int systemCode) {
		this.systemCode = systemCode;
	}
	
	private JFaceColor(String jfaceColorCode) {
		this.jfaceColorCode = jfaceColorCode;
	}
	
	int getSystemCode() {
		return systemCode;
	}
	
	String getJFaceColorCode() {
		return jfaceColorCode;
	}
	
	public Color get() {
		return ColorProvider.fromJFace(this).get();
	}

}
