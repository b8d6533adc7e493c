package com.cyderex.mf.core;

/**
 * A tree of model elements under one root. Changes are made in an update session, between
 * {@link #startUpdate()} and {@link #endUpdate()}; when the outermost session with changes ends,
 * the listeners are told once.
 */
public interface IModelDocument {

	IModelElement getRootElement();

	MetaModel getMetaModel();

	/**
	 * Starts an update session, or joins the current one. Each call needs its
	 * {@link #endUpdate()}.
	 */
	IModelUpdateSession startUpdate();

	/**
	 * Returns the current update session, or <code>null</code> outside of one.
	 */
	IModelUpdateSession getUpdateSession();

	void endUpdate();

	void addModelChangedListener(IModelChangedListener listener);

	void removeModelChangedListener(IModelChangedListener listener);

}
