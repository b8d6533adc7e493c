package com.cyderex.eclipse.ui.fieldassist;

import com.cyderex.eclipse.ui.graphics.CommonImage;

import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Text;

/**
 * Utility methods for control decorations.
 */
public final class ControlDecorations {
	private ControlDecorations() {
	}

	/**
	 * Adds an error decoration to a text control that is shown while the
	 * validator rejects its content; meanwhile the button is disabled.
	 * 
	 * @param text
	 *            the control
	 * @param button
	 *            the button
	 * @param validator
	 *            the validator
	 */
	public static void addErrorDecoration(final Text text, final Button button,
			final IInputValidator validator) {
		final ControlDecoration dec = new ControlDecoration(text,
				SWT.TOP | SWT.LEFT);
		// Validation runs only on modification. The initial text is not checked, so the button
		// keeps its current state until the first edit.
		text.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				validate();
			}

			private void validate() {
				String errorMsg = validator.isValid(text.getText());
				// Only null counts as valid. Any other string, even an empty one, shows the error
				// and disables the button.
				if (errorMsg != null) {
					dec.setDescriptionText(errorMsg);
					dec.setImage(CommonImage.ERROR_OVR.get());
					button.setEnabled(false);
				} else {
					dec.setDescriptionText(null);
					dec.setImage(null);
					button.setEnabled(true);
				}
			}
		});
	}
}
