package com.cyderex.eclipse.ui.viewers;

import org.eclipse.jface.viewers.LabelProvider;

/**
 * Base of label providers: an element's text is its string value (a {@link TreeNode}'s label) and
 * it has no image. Subclasses handle their own elements and defer to this class for the others.
 */
public class BasicLabelProvider extends LabelProvider {
}
