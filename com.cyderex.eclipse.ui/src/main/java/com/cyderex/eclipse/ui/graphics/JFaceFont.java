/*
 * Names the standard JFace symbolic fonts. get resolves each one, unchanged, through a new
 * FontProvider, so the font comes from the shared font registry.
 */
package com.cyderex.eclipse.ui.graphics;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.graphics.Font;

public enum JFaceFont {

	BANNER_FONT(JFaceResources.BANNER_FONT), 
	DEFAULT_FONT(JFaceResources.DEFAULT_FONT), 
	DIALOG_FONT(JFaceResources.DIALOG_FONT), 
	HEADER_FONT(JFaceResources.HEADER_FONT), 
	TEXT_FONT(JFaceResources.TEXT_FONT);

	private String symbolicName;
	
	private JFaceFont(String symbolicName) {
		this.symbolicName = symbolicName;
	}
	
	String getSymbolicName() {
		return symbolicName;
	}
	
	public Font get() {
		return FontProvider.fromJFace(this).get();
	}

	
}
