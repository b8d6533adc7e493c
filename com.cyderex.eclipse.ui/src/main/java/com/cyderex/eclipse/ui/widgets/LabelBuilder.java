package com.cyderex.eclipse.ui.widgets;

import com.google.common.base.Preconditions;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Fluent builder of a label in its parent's font; text left unset gives an empty label.
 */
public class LabelBuilder {

	private String text = ""; //$NON-NLS-1$

	public LabelBuilder text(final String text) {
		this.text = text;
		return this;
	}

	public Label build(final Composite parent) {
		Preconditions.checkNotNull(parent);
		final Label label = new Label(parent, SWT.NONE);
		label.setFont(parent.getFont());
		label.setText(text);
		return label;
	}
}
