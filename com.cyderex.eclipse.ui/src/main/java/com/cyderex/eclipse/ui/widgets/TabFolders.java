package com.cyderex.eclipse.ui.widgets;

import com.google.common.base.Preconditions;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

/**
 * Inner utility methods for the {@link TabFolder}.
 * 
 *
 */
public final class TabFolders {

	private TabFolders() {
		// Do not instantiate
	}

	/**
	 * Creates a new Tab item.
	 * 
	 * @param control
	 * @param text
	 * @return the new tab item
	 */
	public static TabItem createItem(Control control, String text) {
		// The control must already have a TabFolder as its parent. The new item is appended to
		// that folder and shows the control.
		Preconditions.checkArgument(control.getParent() instanceof TabFolder);
		TabFolder tabFolder = (TabFolder) control.getParent();
		Preconditions.checkNotNull(control);
		Preconditions.checkNotNull(text);
		TabItem tabItem = new TabItem(tabFolder, SWT.NULL);
		tabItem.setText(text);
		tabItem.setControl(control);
		return tabItem;
	}
}
