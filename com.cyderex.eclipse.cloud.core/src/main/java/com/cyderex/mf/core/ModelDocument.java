/*
 * Holds a model tree and coordinates its changes. startUpdate and endUpdate count the nesting
 * depth under the document's lock, and every nested call shares one session. The outermost
 * endUpdate closes that session and notifies the listeners when anything changed.
 */
package com.cyderex.mf.core;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The document of the model framework. Update sessions nest: the listeners are told when the
 * outermost one ends, if anything changed.
 */
final class ModelDocument implements IModelDocument {

	private final MetaModel metaModel;

	/**
	 * Copy-on-write, so a listener may add or remove listeners while being notified; addIfAbsent
	 * keeps each listener once.
	 */
	private final CopyOnWriteArrayList<IModelChangedListener> listeners = new CopyOnWriteArrayList<IModelChangedListener>();

	private ModelElement root;

	private UpdateSession session;

	/**
	 * Counts the startUpdate calls not yet matched by endUpdate; the session exists only while
	 * this is positive.
	 */
	private int depth;

	ModelDocument(MetaModel metaModel) {
		this.metaModel = Preconditions.checkNotNull(metaModel);
	}

	void setRoot(ModelElement root) {
		this.root = root;
	}

	@Override
	public IModelElement getRootElement() {
		return root;
	}

	@Override
	public MetaModel getMetaModel() {
		return metaModel;
	}

	@Override
	public synchronized IModelUpdateSession startUpdate() {
		// Only the first of nested calls creates a session. For example, two starts give depth 2,
		// and both callers get the same session.
		if (depth++ == 0) {
			session = new UpdateSession();
		}
		return session;
	}

	@Override
	public synchronized IModelUpdateSession getUpdateSession() {
		return session;
	}

	@Override
	public void endUpdate() {
		boolean changed;
		synchronized (this) {
			Preconditions.checkState(depth > 0, "No update in progress");
			if (--depth > 0) {
				return;
			}
			changed = session.changed;
			// Marks the session ended, so a caller still holding it fails in check instead of
			// changing the tree unseen.
			session.ended = true;
			session = null;
		}
		// Listeners run outside the lock, so another thread can start an update while they run.
		if (changed) {
			ModelChangedEvent event = new ModelChangedEvent(this);
			for (IModelChangedListener listener : listeners) {
				listener.modelChanged(event);
			}
		}
	}

	@Override
	public void addModelChangedListener(IModelChangedListener listener) {
		listeners.addIfAbsent(listener);
	}

	@Override
	public void removeModelChangedListener(IModelChangedListener listener) {
		listeners.remove(listener);
	}

	private final class UpdateSession implements IModelUpdateSession {

		private boolean changed;

		private boolean ended;

		@Override
		public void setProperty(IModelElement element, Class<? extends IModelProperty> property,
				String value) {
			ModelElement target = check(element);
			Preconditions.checkArgument(target.getKind().properties.contains(property),
					"%s has no property %s", target, property);
			String old = target.values.get(property);
			// Null or empty removes the value and counts as a change only if a value was stored;
			// setting the stored value again changes nothing.
			if (Strings.isNullOrEmpty(value)) {
				changed |= target.values.remove(property) != null;
			} else if (!value.equals(old)) {
				target.values.put(property, value);
				changed = true;
			}
		}

		@Override
		public void remove(IModelElement element) {
			ModelElement target = check(element);
			ModelElement parent = (ModelElement) target.getParentElement();
			Preconditions.checkArgument(parent != null, "%s is the root or already removed", target);
			parent.children.remove(target);
			target.setParent(null);
			changed = true;
		}

		@Override
		public <T extends IModelElement> T add(IModelElement parent, T element) {
			ModelElement target = check(parent);
			// Compares meta model instances, so documents of the same model accept each other's
			// elements.
			Preconditions.checkArgument(element.getDocument().getMetaModel() == metaModel,
					"%s belongs to another meta model", element);
			ModelElement copy = ((ModelElement) element).copyTo(ModelDocument.this, target);
			target.children.add(copy);
			changed = true;
			@SuppressWarnings("unchecked")
			T result = (T) copy;
			return result;
		}

		private ModelElement check(IModelElement element) {
			Preconditions.checkState(!ended, "The update session has ended");
			Preconditions.checkArgument(element.getDocument() == ModelDocument.this,
					"%s belongs to another document", element);
			return (ModelElement) element;
		}

	}

}
