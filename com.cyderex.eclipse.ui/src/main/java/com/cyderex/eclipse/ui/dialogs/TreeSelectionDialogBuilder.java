/*
 * Collects the settings for an ElementTreeSelectionDialog through chained setters. build() then
 * checks them and creates and configures a new dialog. Shell, title, message, label and content
 * providers, root input, selection mode and comparator are required; settings key and validator
 * may be left unset. Each build() call makes a fresh dialog from the current field values, so one
 * builder can produce several dialogs.
 */
package com.cyderex.eclipse.ui.dialogs;

import com.google.common.base.Preconditions;
import com.cyderex.eclipse.ui.CommonUIPlugin;

import javax.annotation.Nullable;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.ElementTreeSelectionDialog;
import org.eclipse.ui.dialogs.ISelectionStatusValidator;

/**
 * See {@link ElementTreeSelectionDialog}.
 */
public final class TreeSelectionDialogBuilder {
	private Shell shell;
	/**
	 * Boxed so that null means neither multiSelection() nor singleSelection() has been called;
	 * build() rejects that case.
	 */
	private Boolean multiSelection;
	private String settingsKey;
	private String title;
	/**
	 * Default prompt used unless message() replaces it. The ampersand marks the mnemonic character
	 * in SWT label text. Passing null to message() makes build() fail.
	 */
	private String message = "&Select one or more items:";
	private Object root;
	private ILabelProvider labelProvider;
	private ITreeContentProvider contentProvider;
	private ViewerComparator comparator;
	private ISelectionStatusValidator validator;

	public TreeSelectionDialogBuilder() {
		super();
	}

	public TreeSelectionDialogBuilder shell(Shell shell) {
		this.shell = shell;
		return this;
	}

	public TreeSelectionDialogBuilder title(String title) {
		this.title = title;
		return this;
	}

	public TreeSelectionDialogBuilder message(String message) {
		this.message = message;
		return this;
	}

	public TreeSelectionDialogBuilder settingsKey(@Nullable String settingsKey) {
		this.settingsKey = settingsKey;
		return this;
	}

	public TreeSelectionDialogBuilder labelProvider(ILabelProvider labelProvider) {
		this.labelProvider = labelProvider;
		return this;
	}

	public TreeSelectionDialogBuilder contentProvider(
			ITreeContentProvider contentProvider) {
		this.contentProvider = contentProvider;
		return this;
	}

	public TreeSelectionDialogBuilder root(Object root) {
		this.root = root;
		return this;
	}

	public TreeSelectionDialogBuilder multiSelection() {
		this.multiSelection = true;
		return this;
	}

	public TreeSelectionDialogBuilder singleSelection() {
		this.multiSelection = false;
		return this;
	}

	public TreeSelectionDialogBuilder comparator(ViewerComparator comparator) {
		this.comparator = comparator;
		return this;
	}

	public TreeSelectionDialogBuilder validator(ISelectionStatusValidator validator) {
		this.validator = validator;
		return this;
	}

	/**
	 * Throws NullPointerException at the first unset required field, in the order checked below;
	 * settingsKey and validator are not checked.
	 */
	public ElementTreeSelectionDialog build() {
		Preconditions.checkNotNull(shell);
		Preconditions.checkNotNull(title);
		Preconditions.checkNotNull(message);
		Preconditions.checkNotNull(labelProvider);
		Preconditions.checkNotNull(contentProvider);
		Preconditions.checkNotNull(root);
		Preconditions.checkNotNull(multiSelection);
		Preconditions.checkNotNull(comparator);
		ElementTreeSelectionDialog dialog = new ElementTreeSelectionDialog(shell,
				labelProvider, contentProvider);
		dialog.setAllowMultiple(multiSelection);
		dialog.setTitle(title);
		dialog.setComparator(comparator);
		// Bounds persistence is configured only when a settings key was given. It then stores both
		// location and size, in settings that Dialogs looks up for the CommonUIPlugin under that
		// key.
		if (settingsKey != null) {
			dialog.setDialogBoundsSettings(
					Dialogs.getDialogSettings(CommonUIPlugin.getDefault(), settingsKey),
					Dialog.DIALOG_PERSISTLOCATION | Dialog.DIALOG_PERSISTSIZE);
		}
		dialog.setMessage(message);
		dialog.setInput(root);
		// The validator may still be null here, because build() does not require one.
		dialog.setValidator(validator);
		return dialog;
	}
}
