package com.cyderex.eclipse.ui.widgets;

import org.eclipse.jface.action.IMenuManager;

/**
 * Fills a control's context menu each time it is shown.
 *
 * @see Controls#addContextMenu(org.eclipse.swt.widgets.Control, IContextMenuProvider)
 */
public interface IContextMenuProvider {

	/**
	 * Adds the items to the menu, emptied before each call.
	 */
	void fillContextMenu(IMenuManager menuMgr);
}
