/*
 * Wraps a widget's listeners for one event type so that each runs under a busy cursor, with redraw
 * suspended when the widget is a Control. Listeners already wrapped are skipped, so repeated calls
 * do not nest wrappers.
 */
package com.cyderex.eclipse.ui.widgets;

import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Widget;

/**
 * Utility methods to manage Listeners.
 * 
 *
 */
public final class Listeners {

	private Listeners() {
		// Do not instantiate
	}

	/**
	 * Replaces listeners with its busy version.
	 * 
	 * @param widget
	 * @param eventType
	 */
	public static void replaceWithBusyListeners(Widget widget, int eventType) {
		// Works on the returned array while changing the widget's listeners; each wrapper is added
		// at the end, after any listener that was already wrapped.
		Listener[] listeners = widget.getListeners(eventType);
		for (Listener listener : listeners) {
			if (listener instanceof BusyListener) {
				continue;
			}
			widget.removeListener(eventType, listener);
			widget.addListener(eventType, new BusyListener(listener));
		}
	}

	static final class BusyListener implements Listener {

		final Listener delegate;

		BusyListener(Listener delegate) {
			this.delegate = delegate;
		}

		@Override
		public void handleEvent(final Event event) {
			BusyIndicator.showWhile(Displays.getDisplay(), new Runnable() {
				@Override
				public void run() {
					if (event.widget instanceof Control) {
						Control control = (Control) event.widget;
						try {
							// Redraw is off while the delegate runs, and the finally block turns
							// it back on even if the delegate throws.
							control.setRedraw(false);
							BusyListener.this.delegate.handleEvent(event);
						} finally {
							control.setRedraw(true);
						}
					} else {
						BusyListener.this.delegate.handleEvent(event);
					}
				}
			});
		}

	}
}
