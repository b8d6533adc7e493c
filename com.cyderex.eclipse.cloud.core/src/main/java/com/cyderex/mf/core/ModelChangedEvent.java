package com.cyderex.mf.core;

import java.util.EventObject;

/**
 * Sent once an update session with changes has ended; the source is the document.
 */
public final class ModelChangedEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	public ModelChangedEvent(IModelDocument document) {
		super(document);
	}

	public IModelDocument getDocument() {
		return (IModelDocument) getSource();
	}

}
