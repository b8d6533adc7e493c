package com.cyderex.mf.ui.widgets;

import com.google.common.base.Preconditions;
import com.google.common.base.Supplier;
import com.google.common.collect.Lists;
import com.cyderex.mf.core.IModelDocument;
import com.cyderex.mf.core.IModelElement;
import com.cyderex.mf.core.IModelProperty;

import java.util.List;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Text;

/**
 * Binds texts to string properties of model elements: {@link #refreshAll()} shows the elements'
 * values in the texts, and each edit of a text is set into its element, in an update session of the
 * element's document. A binding listens to its text's edits from the first refreshAll after its bind
 * on, so the modify listeners that the text got before (e.g. a ControlValidator's) run first. Example:
 * <pre>
 * binder.on(nameText).property(ICloudService.Name.class).bind(service);
 * binder.refreshAll();
 * </pre>
 */
public final class WidgetModelBinder {

	private final List<Binding> bindings = Lists.newArrayList();

	/**
	 * @param followModel
	 *            whether the texts follow the changes that others make to the elements; the
	 *            callers pass false, the only mode served
	 */
	public WidgetModelBinder(boolean followModel) {
	}

	/**
	 * Starts the binding of a text.
	 */
	public Binding on(Text text) {
		return new Binding(Preconditions.checkNotNull(text));
	}

	/**
	 * Shows each element's value in its text; where the element has none and the binding has a
	 * value supplier, the supplier's value, which is also set into the element. The first call
	 * after a bind starts setting the text's edits into its element.
	 */
	public void refreshAll() {
		for (Binding binding : bindings) {
			if (!binding.listening) {
				binding.text.addModifyListener(binding);
				binding.listening = true;
			}
			binding.refresh();
		}
	}

	/**
	 * The binding of one text to a property of an element.
	 */
	public final class Binding implements ModifyListener {

		private final Text text;

		private Class<? extends IModelProperty> property;

		private Supplier<String> valueSupplier;

		private IModelElement element;

		private boolean listening;

		private Binding(Text text) {
			this.text = text;
		}

		public Binding property(Class<? extends IModelProperty> property) {
			this.property = property;
			return this;
		}

		/**
		 * The default value of the text, or null for none.
		 */
		public Binding valueSupplier(Supplier<String> valueSupplier) {
			this.valueSupplier = valueSupplier;
			return this;
		}

		/**
		 * Binds the text to the property of the element.
		 */
		public void bind(IModelElement element) {
			Preconditions.checkState(property != null, "No property"); //$NON-NLS-1$
			this.element = Preconditions.checkNotNull(element);
			bindings.add(this);
		}

		private void refresh() {
			String value = element.getStringValue(property);
			if (value.isEmpty() && valueSupplier != null) {
				String suppliedValue = valueSupplier.get();
				if (suppliedValue != null) {
					value = suppliedValue;
					setValue(value);
				}
			}
			if (!text.isDisposed() && !text.getText().equals(value)) {
				// the edit that this gives sets the element's own value again, which is no change
				text.setText(value);
			}
		}

		private void setValue(String value) {
			IModelDocument document = element.getDocument();
			try {
				document.startUpdate().setProperty(element, property, value);
			} finally {
				document.endUpdate();
			}
		}

		@Override
		public void modifyText(ModifyEvent e) {
			setValue(text.getText());
		}
	}
}
