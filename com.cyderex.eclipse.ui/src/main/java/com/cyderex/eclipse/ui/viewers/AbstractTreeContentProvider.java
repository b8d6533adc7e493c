package com.cyderex.eclipse.ui.viewers;

import org.eclipse.jface.viewers.ITreeContentProvider;

/**
 * Base of tree content providers: the input's children are the root elements, and an element has
 * children when getChildren returns some. A {@link TreeNode} counts as having children until it
 * has loaded them, so that showing it does not start loading them.
 */
public abstract class AbstractTreeContentProvider implements ITreeContentProvider {

	@Override
	public Object[] getElements(Object inputElement) {
		return getChildren(inputElement);
	}

	@Override
	public boolean hasChildren(Object element) {
		if (element instanceof TreeNode) {
			return ((TreeNode) element).hasChildren();
		}
		return getChildren(element).length > 0;
	}
}
