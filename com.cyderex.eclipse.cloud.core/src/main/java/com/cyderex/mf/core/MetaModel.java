package com.cyderex.mf.core;

import com.google.common.base.Preconditions;
import com.google.common.collect.HashBiMap;
import com.google.common.collect.ImmutableBiMap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

/**
 * Describes a model: the XML names of its element types and properties, the properties of each
 * element type and the class that implements each element type.
 */
public abstract class MetaModel {

	private final ImmutableMap<Class<?>, ElementKind> kindsByType;

	private final ImmutableMap<String, ElementKind> kindsByName;

	private final ImmutableBiMap<Class<? extends IModelProperty>, String> propertyNames;

	protected MetaModel(Builder builder) {
		ImmutableMap.Builder<Class<?>, ElementKind> byType = ImmutableMap.builder();
		ImmutableMap.Builder<String, ElementKind> byName = ImmutableMap.builder();
		for (ElementKind kind : builder.kinds.build()) {
			byType.put(kind.type, kind);
			byName.put(kind.name, kind);
		}
		kindsByType = byType.build();
		kindsByName = byName.build();
		propertyNames = ImmutableBiMap.copyOf(builder.propertyNames);
	}

	/**
	 * Returns the properties that an element of this model can hold.
	 */
	public final Set<Class<? extends IModelProperty>> getProperties(IModelElement element) {
		return ((ModelElement) element).getKind().properties;
	}

	final ElementKind getKind(Class<? extends IModelElement> type) {
		ElementKind kind = kindsByType.get(type);
		Preconditions.checkArgument(kind != null, "Unknown element type %s", type);
		return kind;
	}

	/**
	 * Returns <code>null</code> for an unknown name.
	 */
	final ElementKind getKind(String name) {
		return kindsByName.get(name);
	}

	final String getPropertyName(Class<? extends IModelProperty> property) {
		return propertyNames.get(property);
	}

	/**
	 * Returns <code>null</code> for an unknown name.
	 */
	final Class<? extends IModelProperty> getProperty(String name) {
		return propertyNames.inverse().get(name);
	}

	/**
	 * Collects the names and element types of a meta model.
	 */
	public static final class Builder {

		private final Map<Class<? extends IModelProperty>, String> propertyNames = HashBiMap.create();

		private final ImmutableSet.Builder<ElementKind> kinds = ImmutableSet.builder();

		/**
		 * Declares the XML name of a property.
		 */
		public Builder property(Class<? extends IModelProperty> property, String name) {
			propertyNames.put(property, name);
			return this;
		}

		/**
		 * Declares an element type: its XML name, its implementation and its properties.
		 */
		@SafeVarargs
		public final Builder element(Class<? extends IModelElement> type, String name,
				Supplier<? extends ModelElement> implementation,
				Class<? extends IModelProperty>... properties) {
			for (Class<? extends IModelProperty> property : properties) {
				Preconditions.checkArgument(propertyNames.containsKey(property),
						"Property %s has no name", property);
			}
			kinds.add(new ElementKind(type, name, implementation, ImmutableSet.copyOf(properties)));
			return this;
		}

	}

	static final class ElementKind {

		final Class<? extends IModelElement> type;

		final String name;

		final Supplier<? extends ModelElement> implementation;

		final ImmutableSet<Class<? extends IModelProperty>> properties;

		private ElementKind(Class<? extends IModelElement> type, String name,
				Supplier<? extends ModelElement> implementation,
				ImmutableSet<Class<? extends IModelProperty>> properties) {
			this.type = type;
			this.name = name;
			this.implementation = implementation;
			this.properties = properties;
		}

		ModelElement newElement(ModelDocument document, ModelElement parent, String id) {
			ModelElement element = implementation.get();
			Preconditions.checkState(type.isInstance(element), "%s is no %s", element, type);
			element.init(this, document, parent, id);
			return element;
		}

	}

}
