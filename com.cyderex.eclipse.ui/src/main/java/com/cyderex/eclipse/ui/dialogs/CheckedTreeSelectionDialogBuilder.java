/*
 * Fluent builder that gathers everything a CheckedTreeSelectionDialog needs and creates one in
 * build. The setters only store values, so they can be called in any order and any number of
 * times, the last value winning. build checks that the required values are set and creates a new
 * dialog on every call. The dialog sets up its Select All and Deselect All buttons itself, and
 * this builder then passes their Selection and DefaultSelection listeners to
 * Listeners.replaceWithBusyListeners. If a settings key is given, the dialog's size and location
 * are kept in the plugin's dialog settings.
 */
package com.cyderex.eclipse.ui.dialogs;

import com.google.common.base.Preconditions;
import com.cyderex.eclipse.ui.CommonUIPlugin;
import com.cyderex.eclipse.ui.widgets.Listeners;

import javax.annotation.Nullable;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.CheckedTreeSelectionDialog;
import org.eclipse.ui.dialogs.ISelectionStatusValidator;

/**
 * Builder to instantiate a {@link CheckedTreeSelectionDialog} with more detailed configuration options. Here
 * is an example on how to obtain an instance of a {@link CheckedTreeSelectionDialog}:
 * <pre>
 * ILabelProvider lp = ...;
 * ITreeContentProvider cp = ...;
 * ViewerComparator comparator = ...;
 * Object root = ...;
 * Shell parent = Display.getDefault().getActiveShell();
 * 
 * CheckedTreeSelectionDialog dialog = new CheckedTreeSelectionDialogBuilder()
 * 		.shell(parent)
 * 		.title("title")
 * 		.contentProvider(cp)
 * 		.labelProvider(lp)
 * 		.comparator(comparator)
 * 		.root(root)
 * 		.containerMode(false)
 * 		.build();
 * </pre>
 */
public final class CheckedTreeSelectionDialogBuilder {

	private Shell shell;
	/**
	 * Optional; when null, build leaves the dialog's bounds settings alone.
	 */
	private String settingsKey;
	private String title;
	/**
	 * The ampersand marks the following letter as the keyboard mnemonic of the message label.
	 */
	private String message = "&Select one or more items:";
	private Object root;
	private ILabelProvider labelProvider;
	private ITreeContentProvider contentProvider;
	private ViewerComparator comparator;
	/**
	 * Optional; build passes it to setValidator as it is, so it stays null unless set.
	 */
	private ISelectionStatusValidator validator;
	/**
	 * Boxed so that a missing call can be detected: it stays null until containerMode is called,
	 * and build then fails on it.
	 */
	private Boolean containerMode;

	public CheckedTreeSelectionDialogBuilder() {
	}

	public CheckedTreeSelectionDialogBuilder shell(Shell shell) {
		this.shell = shell;
		return this;
	}

	public CheckedTreeSelectionDialogBuilder title(String title) {
		this.title = title;
		return this;
	}

	public CheckedTreeSelectionDialogBuilder message(String message) {
		this.message = message;
		return this;
	}

	public CheckedTreeSelectionDialogBuilder settingsKey(@Nullable String settingsKey) {
		this.settingsKey = settingsKey;
		return this;
	}

	public CheckedTreeSelectionDialogBuilder labelProvider(ILabelProvider labelProvider) {
		this.labelProvider = labelProvider;
		return this;
	}

	public CheckedTreeSelectionDialogBuilder contentProvider(ITreeContentProvider contentProvider) {
		this.contentProvider = contentProvider;
		return this;
	}

	public CheckedTreeSelectionDialogBuilder root(Object root) {
		this.root = root;
		return this;
	}

	public CheckedTreeSelectionDialogBuilder comparator(ViewerComparator comparator) {
		this.comparator = comparator;
		return this;
	}
	
	public CheckedTreeSelectionDialogBuilder validator(ISelectionStatusValidator validator) {
		this.validator = validator;
		return this;
	}
	
	public CheckedTreeSelectionDialogBuilder containerMode(boolean containerMode) {
		this.containerMode = containerMode;
		return this;
	}

	/**
	 * Each check throws NullPointerException through Guava's Preconditions if its value was never
	 * set; validator and settingsKey are not checked.
	 */
	public CheckedTreeSelectionDialog build() {
		Preconditions.checkNotNull(shell);
		Preconditions.checkNotNull(title);
		Preconditions.checkNotNull(message);
		Preconditions.checkNotNull(labelProvider);
		Preconditions.checkNotNull(contentProvider);
		Preconditions.checkNotNull(labelProvider);
		Preconditions.checkNotNull(root);
		Preconditions.checkNotNull(comparator);
		Preconditions.checkNotNull(containerMode);
		CheckedTreeSelectionDialog dialog = new CheckedTreeSelectionDialog(shell, labelProvider, contentProvider) {
		
			@Override
			protected Composite createSelectionButtons(Composite composite) {
				// The superclass creates the buttons here, so getButton can only find them after
				// this call.
				final Composite comp = super.createSelectionButtons(composite);
				Button selectButton = getButton(IDialogConstants.SELECT_ALL_ID);
				// Both the Selection and the DefaultSelection event types are handed over for each
				// button.
				Listeners.replaceWithBusyListeners(selectButton, SWT.Selection);
				Listeners.replaceWithBusyListeners(selectButton, SWT.DefaultSelection);
				Button deselectButton = getButton(IDialogConstants.DESELECT_ALL_ID);
				Listeners.replaceWithBusyListeners(deselectButton, SWT.Selection);
				Listeners.replaceWithBusyListeners(deselectButton, SWT.DefaultSelection);
				return comp;
			}
		};
		dialog.setTitle(title);
		dialog.setComparator(comparator);
		if (settingsKey != null) {
			// The key selects a section of the plugin's dialog settings; the flags keep both size
			// and location across openings.
			dialog.setDialogBoundsSettings(Dialogs.getDialogSettings(CommonUIPlugin.getDefault(), settingsKey), Dialog.DIALOG_PERSISTSIZE | Dialog.DIALOG_PERSISTLOCATION);
		}
		dialog.setMessage(message);
		dialog.setInput(root);
		dialog.setValidator(validator);
		// Unboxing is safe here because containerMode was checked for null above.
		dialog.setContainerMode(containerMode);
		return dialog;
	}
}
