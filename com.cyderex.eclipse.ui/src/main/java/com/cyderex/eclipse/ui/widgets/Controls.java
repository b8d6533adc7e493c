package com.cyderex.eclipse.ui.widgets;

import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;

/**
 * Control utility methods.
 */
public final class Controls {

	private Controls() {
		// Avoid instantiation
	}

	/**
	 * Gives the control a context menu that the provider fills each time it is shown.
	 *
	 * @return the menu manager, disposed with the control
	 */
	public static MenuManager addContextMenu(Control control, final IContextMenuProvider provider) {
		final MenuManager menuMgr = new MenuManager();
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new IMenuListener() {
			@Override
			public void menuAboutToShow(IMenuManager manager) {
				provider.fillContextMenu(manager);
			}
		});
		control.setMenu(menuMgr.createContextMenu(control));
		control.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				menuMgr.dispose();
			}
		});
		return menuMgr;
	}

	/**
	 * Makes the button at least as wide as a dialog button, like the buttons of JFace dialogs. The
	 * button's layout data, if any, must be a GridData.
	 */
	public static void setDefaultWidthHint(Button button) {
		GridData data = (GridData) button.getLayoutData();
		if (data == null) {
			data = new GridData();
			button.setLayoutData(data);
		}
		GC gc = new GC(button);
		int widthHint;
		try {
			gc.setFont(button.getFont());
			widthHint = Dialog.convertHorizontalDLUsToPixels(gc.getFontMetrics(), IDialogConstants.BUTTON_WIDTH);
		} finally {
			gc.dispose();
		}
		data.widthHint = Math.max(widthHint, button.computeSize(SWT.DEFAULT, SWT.DEFAULT, true).x);
	}
}
