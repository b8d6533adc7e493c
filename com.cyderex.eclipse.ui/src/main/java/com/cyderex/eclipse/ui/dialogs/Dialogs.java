/*
 * Groups static helpers for JFace dialogs: getting or creating a named section of a plug-in's
 * dialog settings, turning character columns and lines into a pixel size with a control's font
 * metrics, and mapping a JFace button id to its standard label. The methods share no mutable
 * state; the label table is immutable and built once, when the class loads.
 */
package com.cyderex.eclipse.ui.dialogs;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;

import java.util.Map;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * Dialog utility methods.
 */
public final class Dialogs {

	/**
	 * The standard labels of the JFace button ids.
	 */
	private static final Map<Integer, String> BUTTON_LABELS = ImmutableMap.<Integer, String> builder()
			.put(IDialogConstants.OK_ID, IDialogConstants.OK_LABEL)
			.put(IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL)
			.put(IDialogConstants.YES_ID, IDialogConstants.YES_LABEL)
			.put(IDialogConstants.NO_ID, IDialogConstants.NO_LABEL)
			.put(IDialogConstants.YES_TO_ALL_ID, IDialogConstants.YES_TO_ALL_LABEL)
			.put(IDialogConstants.NO_TO_ALL_ID, IDialogConstants.NO_TO_ALL_LABEL)
			.put(IDialogConstants.SKIP_ID, IDialogConstants.SKIP_LABEL)
			.put(IDialogConstants.STOP_ID, IDialogConstants.STOP_LABEL)
			.put(IDialogConstants.ABORT_ID, IDialogConstants.ABORT_LABEL)
			.put(IDialogConstants.RETRY_ID, IDialogConstants.RETRY_LABEL)
			.put(IDialogConstants.IGNORE_ID, IDialogConstants.IGNORE_LABEL)
			.put(IDialogConstants.PROCEED_ID, IDialogConstants.PROCEED_LABEL)
			.put(IDialogConstants.OPEN_ID, IDialogConstants.OPEN_LABEL)
			.put(IDialogConstants.CLOSE_ID, IDialogConstants.CLOSE_LABEL)
			.put(IDialogConstants.DETAILS_ID, IDialogConstants.SHOW_DETAILS_LABEL)
			.put(IDialogConstants.BACK_ID, IDialogConstants.BACK_LABEL)
			.put(IDialogConstants.NEXT_ID, IDialogConstants.NEXT_LABEL)
			.put(IDialogConstants.FINISH_ID, IDialogConstants.FINISH_LABEL)
			.put(IDialogConstants.HELP_ID, IDialogConstants.HELP_LABEL)
			.build();

	private Dialogs() {
		// Avoid instantiation
	}

	/**
	 * Returns the section of the plug-in's dialog settings under the key, created when missing.
	 */
	public static IDialogSettings getDialogSettings(AbstractUIPlugin plugin, String sectionKey) {
		// The plug-in owns these settings; the section is looked up in them by key.
		IDialogSettings settings = plugin.getDialogSettings();
		IDialogSettings section = settings.getSection(sectionKey);
		// getSection gives null for an unknown key; addNewSection creates the section and stores
		// it in the settings, so a later call with the same key finds it through getSection.
		if (section == null) {
			section = settings.addNewSection(sectionKey);
		}
		return section;
	}

	/**
	 * Returns the size in pixels of a text of the given columns and lines in the control's font.
	 */
	public static Point charsToPixels(Control control, int chars, int lines) {
		// A GC holds a native graphics resource, so the finally block disposes it even when
		// reading the metrics throws.
		GC gc = new GC(control);
		try {
			// Sets the control's font explicitly so that the metrics are those of the text the
			// control shows.
			gc.setFont(control.getFont());
			FontMetrics fontMetrics = gc.getFontMetrics();
			// Width comes from the font's average character width times the columns, height from
			// the character height times the lines, so a request for 40 by 3 gives room for 40
			// average characters on three lines.
			return new Point(Dialog.convertWidthInCharsToPixels(fontMetrics, chars),
					Dialog.convertHeightInCharsToPixels(fontMetrics, lines));
		} finally {
			gc.dispose();
		}
	}

	/**
	 * Returns the standard label of a button id of {@link IDialogConstants}.
	 */
	public static String getButtonLabel(int buttonId) {
		// An id with no entry, such as a custom client id, gives null here, and the check turns
		// that into an IllegalArgumentException naming the id.
		String label = BUTTON_LABELS.get(buttonId);
		Preconditions.checkArgument(label != null, "No label for button id %s", buttonId); //$NON-NLS-1$
		return label;
	}
}
