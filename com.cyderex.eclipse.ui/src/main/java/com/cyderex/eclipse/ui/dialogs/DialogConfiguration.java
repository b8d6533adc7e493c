/*
 * Immutable set of dialog settings, made only through the nested Builder and read by the common
 * dialogs through its public final fields. The constructor turns null strings into empty ones,
 * copies the button ids into an immutable list, and keeps the image, default button and size as
 * given, possibly null.
 */
package com.cyderex.eclipse.ui.dialogs;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;

public final class DialogConfiguration {

	public final String dialogTitle;
	public final String areaTitle;
	public final String areaMessage;
	public final Image areaImage;
	public final List<Integer> buttonIds;
	public final Integer defaultButtonId;
	public final Point size;

	public static class Builder {
		
		private String dialogTitle;
		private String areaTitle;
		private String areaMessage;
		private Image areaImage;
		/**
		 * Without a call to buttons or its shortcuts, dialogs show OK and Cancel.
		 */
		private List<Integer> buttonIds = Lists.newArrayList(IDialogConstants.OK_ID, IDialogConstants.CANCEL_ID);
		private Integer defaultButtonId;
		private boolean noDefaultButton = false;
		private Point size;
		
		public Builder() {
		}
		
		public Builder dialogTitle(String dialogTitle) {
			this.dialogTitle = dialogTitle;
			return this;
		}

		public Builder areaTitle(String areaTitle) {
			this.areaTitle = areaTitle;
			return this;
		}
		public Builder areaMessage(String areaMessage) {
			this.areaMessage = areaMessage;
			return this;
		}
		public Builder areaImage(Image areaImage) {
			this.areaImage = areaImage;
			return this;
		}
		public Builder buttons(Integer...buttonIds) {
			// Replaces the whole list; calling buttons() with no arguments gives an empty list and
			// so a dialog with no buttons.
			this.buttonIds = Lists.newArrayList(buttonIds);
			return this;
		}
		public Builder okCancelButtons() {
			return buttons(IDialogConstants.OK_ID, IDialogConstants.CANCEL_ID);
		}
		public Builder yesNoButtons() {
			return buttons(IDialogConstants.YES_ID, IDialogConstants.NO_ID);
		}
		public Builder yesNoCancelButtons() {
			return buttons(IDialogConstants.YES_ID, IDialogConstants.NO_ID, IDialogConstants.CANCEL_ID);
		}
		public Builder defaultButton(Integer defaultButtonId) {
			this.defaultButtonId = defaultButtonId;
			// Records whether the last call cleared the default, for example defaultButton(OK_ID)
			// then defaultButton(null) leaves no default.
			this.noDefaultButton = defaultButtonId == null;
			return this;
		}
		public Builder size(Point size) {
			this.size = size;
			return this;
		}
		public DialogConfiguration build() {
			return new DialogConfiguration(this);
		}
	}

	private DialogConfiguration(Builder builder) {
		// Empty rather than null, so dialogs can pass these straight to setText and setMessage.
		dialogTitle = Strings.nullToEmpty(builder.dialogTitle);
		areaTitle = Strings.nullToEmpty(builder.areaTitle);
		areaMessage = Strings.nullToEmpty(builder.areaMessage);
		areaImage = builder.areaImage;
		// Guava's ImmutableList rejects null elements, so a null id passed to buttons makes build
		// throw.
		buttonIds = ImmutableList.copyOf(builder.buttonIds);
		// Gives the id from the last defaultButton call, or null if it was never called or was
		// last called with null.
		defaultButtonId = (!builder.noDefaultButton ? builder.defaultButtonId : null);
		size = builder.size;
	}
}
