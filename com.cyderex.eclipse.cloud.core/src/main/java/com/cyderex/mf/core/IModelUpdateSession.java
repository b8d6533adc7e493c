package com.cyderex.mf.core;

/**
 * The changes allowed on the elements of a document while an update is in progress.
 */
public interface IModelUpdateSession {

	/**
	 * Sets the value of a property of the element's type; <code>null</code> or "" removes it.
	 */
	void setProperty(IModelElement element, Class<? extends IModelProperty> property, String value);

	/**
	 * Removes the element, with its children, from its parent.
	 */
	void remove(IModelElement element);

	/**
	 * Adds to the parent a copy of the element, which may come from another document of the same
	 * meta model. The copy keeps the ids and values; it is returned.
	 */
	<T extends IModelElement> T add(IModelElement parent, T element);

}
