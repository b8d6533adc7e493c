package com.cyderex.mf.core;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Base class of the classes that implement the element types of a meta model. The meta model
 * creates the elements; their values change only through the document's update session.
 */
public abstract class ModelElement implements IModelElement {

	private MetaModel.ElementKind kind;

	private ModelDocument document;

	private ModelElement parent;

	private String id;

	final Map<Class<? extends IModelProperty>, String> values = Maps.newConcurrentMap();

	final List<ModelElement> children = new CopyOnWriteArrayList<ModelElement>();

	protected ModelElement() {
	}

	final void init(MetaModel.ElementKind kind, ModelDocument document, ModelElement parent, String id) {
		this.kind = kind;
		this.document = document;
		this.parent = parent;
		this.id = id;
	}

	final MetaModel.ElementKind getKind() {
		return kind;
	}

	final void setParent(ModelElement parent) {
		this.parent = parent;
	}

	@Override
	public final String getId() {
		return id;
	}

	@Override
	public final IModelElement getParentElement() {
		return parent;
	}

	@Override
	public final IModelDocument getDocument() {
		return document;
	}

	@Override
	public final String getStringValue(Class<? extends IModelProperty> property) {
		String value = values.get(property);
		return value == null ? "" : value;
	}

	@Override
	public final IModelElement createDetachedCopy() {
		ModelDocument copy = new ModelDocument(document.getMetaModel());
		copy.setRoot(copyTo(copy, null));
		return copy.getRootElement();
	}

	@Override
	public final void delete() {
		IModelUpdateSession session = document.startUpdate();
		try {
			session.remove(this);
		} finally {
			document.endUpdate();
		}
	}

	/**
	 * Returns the children of the type, a snapshot that later changes leave as it is.
	 */
	protected final <T> List<T> getChildElements(Class<T> type) {
		return ImmutableList.copyOf(Iterables.filter(children, type));
	}

	/**
	 * Copies this element and its children into the document, with the same ids.
	 */
	final ModelElement copyTo(ModelDocument target, ModelElement targetParent) {
		ModelElement copy = kind.newElement(target, targetParent, id);
		copy.values.putAll(values);
		for (ModelElement child : children) {
			copy.children.add(child.copyTo(target, copy));
		}
		return copy;
	}

	@Override
	public String toString() {
		return kind.name + '[' + id + ']';
	}

}
