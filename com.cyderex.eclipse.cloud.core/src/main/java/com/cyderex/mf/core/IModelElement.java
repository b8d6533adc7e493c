package com.cyderex.mf.core;

/**
 * An element of a model document: an id, string values of its properties and child elements.
 * Changes go through the update session of its document.
 */
public interface IModelElement {

	/**
	 * Returns the id, kept by copies and by the XML file.
	 */
	String getId();

	/**
	 * Returns the parent, or <code>null</code> for the root element and for a deleted element.
	 */
	IModelElement getParentElement();

	IModelDocument getDocument();

	/**
	 * Returns the value of the property, or "" when the element has no value for it (also when the
	 * property belongs to another type of element).
	 */
	String getStringValue(Class<? extends IModelProperty> property);

	/**
	 * Returns a copy of this element and its children, the root of a new document. The copies keep
	 * the ids.
	 */
	IModelElement createDetachedCopy();

	/**
	 * Removes this element from its parent, in the current update session or in one of its own.
	 */
	void delete();

}
