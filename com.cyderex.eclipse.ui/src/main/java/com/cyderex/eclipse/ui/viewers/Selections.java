package com.cyderex.eclipse.ui.viewers;

import javax.annotation.Nullable;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;

/**
 * Selection utility methods.
 */
public final class Selections {

	private Selections() {
		// Avoid instantiation
	}

	/**
	 * Returns the element of a structured selection of exactly one element, else null.
	 */
	public static Object getSingleElement(@Nullable ISelection selection) {
		IStructuredSelection structured = toStructuredSelection(selection);
		return structured.size() == 1 ? structured.getFirstElement() : null;
	}

	/**
	 * Returns the single element selected in the provider (a viewer), else null.
	 */
	public static Object getSingleElement(ISelectionProvider provider) {
		return getSingleElement(provider.getSelection());
	}

	/**
	 * Returns the selection when it is structured, else an empty one.
	 */
	public static IStructuredSelection toStructuredSelection(@Nullable ISelection selection) {
		return selection instanceof IStructuredSelection ? (IStructuredSelection) selection : StructuredSelection.EMPTY;
	}
}
