package com.cyderex.eclipse.ui.fieldassist;

import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.cyderex.base.Enablable;

import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Text;

/**
 * Validates texts as they change: a text whose validator returns a message gets an error
 * decoration with that message, and the enablable is enabled only while every text is valid. Lazy
 * validation shows no decoration on a text until it is first edited; the enablable follows all
 * texts from the start. Example:
 * <pre>
 * new ControlValidator.Builder()
 *      .text(nameText, nameValidator)
 *      .text(keyText, keyValidator)
 *      .lazy(true)
 *      .enablable(part)
 *      .build();
 * </pre>
 */
public final class ControlValidator {

	private final Map<Text, IInputValidator> validators;
	private final Map<Text, ControlDecoration> decorations = Maps.newHashMap();
	private final Set<Text> edited = Sets.newHashSet();
	private final boolean lazy;
	private final Enablable enablable;

	public static final class Builder {

		private final Map<Text, IInputValidator> validators = Maps.newLinkedHashMap();
		private boolean lazy;
		private Enablable enablable;

		/**
		 * Adds a text and its validator (null result: valid; else the error message).
		 */
		public Builder text(Text text, IInputValidator validator) {
			validators.put(Preconditions.checkNotNull(text), Preconditions.checkNotNull(validator));
			return this;
		}

		public Builder lazy(boolean lazy) {
			this.lazy = lazy;
			return this;
		}

		/**
		 * Optional: what is enabled while all texts are valid.
		 */
		public Builder enablable(@Nullable Enablable enablable) {
			this.enablable = enablable;
			return this;
		}

		/**
		 * Starts validating, at once.
		 */
		public ControlValidator build() {
			return new ControlValidator(this);
		}
	}

	private ControlValidator(Builder builder) {
		validators = Maps.newLinkedHashMap(builder.validators);
		lazy = builder.lazy;
		enablable = builder.enablable;
		for (final Text text : validators.keySet()) {
			ControlDecoration decoration = new ControlDecoration(text, SWT.TOP | SWT.LEFT);
			decoration.setImage(FieldDecorationRegistry.getDefault().getFieldDecoration(FieldDecorationRegistry.DEC_ERROR)
					.getImage());
			decoration.hide();
			decorations.put(text, decoration);
			text.addModifyListener(new ModifyListener() {
				@Override
				public void modifyText(ModifyEvent e) {
					edited.add(text);
					validate();
				}
			});
		}
		validate();
	}

	private void validate() {
		boolean valid = true;
		for (Map.Entry<Text, IInputValidator> entry : validators.entrySet()) {
			Text text = entry.getKey();
			String error = entry.getValue().isValid(text.getText());
			valid &= error == null;
			ControlDecoration decoration = decorations.get(text);
			if (error != null && (!lazy || edited.contains(text))) {
				decoration.setDescriptionText(error);
				decoration.show();
			} else {
				decoration.hide();
			}
		}
		if (enablable != null) {
			enablable.setEnabled(valid);
		}
	}
}
