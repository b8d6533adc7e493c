package com.cyderex.mf.core;

/**
 * Told when an update of a document has ended with changes.
 */
public interface IModelChangedListener {

	void modelChanged(ModelChangedEvent event);

}
