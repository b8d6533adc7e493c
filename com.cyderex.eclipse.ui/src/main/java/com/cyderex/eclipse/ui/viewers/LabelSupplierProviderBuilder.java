package com.cyderex.eclipse.ui.viewers;

import com.google.common.base.Function;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Map;
import java.util.Set;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * Builder to create {@link ILabelProvider} / {@link ILabelSupplier} when the input
 * elements is a generic type common to some sub-classes, and you want to mix the provider using
 * {@link ILabelSupplier} for some of the sub-types, using the fall back
 * if otherwise.
 *
 * @param <T> base type common to all elements in your viewer
 */
public final class LabelSupplierProviderBuilder<T> {

  private Class<T> baseType;
  private Iterable<Class<? extends T>> types;
  private Function<T, Class<? extends T>> typeFunction;
  /**
   * Suppliers are keyed by exact class, matching what typeFunction returns, not by subtype.
   */
  private Map<Class<? extends T>, ILabelSupplier<? extends T>> supplierMap = Maps.newHashMap();

  /**
   * Create a new Builder typed with the given type.
   *
   * @param baseType the base type common to all elements.
   */
  public LabelSupplierProviderBuilder(Class<T> baseType) {
    this.baseType = baseType;
  }

  /**
   * Sets the types that will be contribuited to the label provider.
   * Essentially they compose the information that the above function is expected to return.
   *
   * @param types  an iterable of types.
   * @return this builder for method chaining.
   */
  public LabelSupplierProviderBuilder<T> types(Iterable<Class<? extends T>> types) {
    this.types = types;
    return this;
  }

  /**
   * Sets the function associating an element to its runtime type. This is essential to be able to invoke
   * the correct {@link ILabelSupplier}.
   *
   * @param typeFunction the type function
   * @return this builder for method chaining.
   */
  public LabelSupplierProviderBuilder<T> typeFunction(Function<T, Class<? extends T>> typeFunction) {
    this.typeFunction = typeFunction;
    return this;
  }

  /**
   * Register the given supplier to be used for instances of the given type. In case of not
   * suitable provided supplier, the default label provider is used.
   *
   * @param cl the runtime type of the elements in the tree
   * @param labelSupplier the label supplier
   * @param <E> the type of the elements supported by the {@link ILabelSupplier}
   * @return this builder for method chaining
   */
  public <E extends T> LabelSupplierProviderBuilder<T> register(Class<? extends E> cl,
      ILabelSupplier<E> labelSupplier) {
    // Registering the same class again replaces the earlier supplier.
    supplierMap.put(cl, labelSupplier);
    return this;
  }

  /**
   * Creates a new {@link LabelProvider} using the informations contributed to the
   * current builder.
   * Throws an exception if there is no supplier for one or more runtime types.
   *
   * @return the newly created {@link LabelProvider}
   * @see LabelProvider
   */
  public ILabelProvider build() {
    Preconditions.checkNotNull(typeFunction);
    Preconditions.checkNotNull(baseType);
    Preconditions.checkNotNull(types);
    // The registered classes must equal the declared types exactly. A missing or an extra supplier
    // both fail here with IllegalStateException. Duplicate entries in types are collapsed.
    Set<Class<? extends T>> unregisteredTypes = Sets.difference(Sets.newHashSet(types), Sets.newHashSet(supplierMap.keySet()));
    Preconditions.checkState(unregisteredTypes.isEmpty(), "Missing label supplier for the following type(s): %s",
        unregisteredTypes);
    Set<Class<? extends T>> unexpectedTypes = Sets.difference(Sets.newHashSet(supplierMap.keySet()), Sets.newHashSet(types));
    Preconditions.checkState(unexpectedTypes.isEmpty(), "Unexpected label supplier for the following type(s): %s",
        unexpectedTypes);
    return new LabelSupplierProvider<T>(this);
  }

  private final static class LabelSupplierProvider<T> extends LabelProvider {
    private Class<T> baseType;
    private Map<Class<? extends T>, ILabelSupplier<? extends T>> supplierMap;
    private Function<T, Class<? extends T>> typeFunction;

    /**
     * The provider is only reachable through build(), so its supplier map has passed the checks
     * above.
     */
    private LabelSupplierProvider(LabelSupplierProviderBuilder<T> builder) {
      this.baseType = builder.baseType;
      this.typeFunction = builder.typeFunction;
      // The map is copied, so later register calls on the builder don't affect this provider.
      // ImmutableMap rejects null keys or suppliers with a NullPointerException.
      this.supplierMap = ImmutableMap.copyOf(builder.supplierMap);
    }

    @Override
    public String getText(Object obj) {
      // Elements that are not of the base type, or whose class has no supplier, fall back to
      // LabelProvider's default text and image.
      if (baseType.isInstance(obj)) {
        T typedObj = baseType.cast(obj);
        Class<? extends T> cl = typeFunction.apply(typedObj);
        // The raw cast relies on register having paired each class with a supplier for that
        // element type.
        @SuppressWarnings({"unchecked", "rawtypes"})
        ILabelSupplier<T> supplier = (ILabelSupplier) supplierMap.get(cl);
        if (supplier != null) {
          return supplier.getText(typedObj);
        }
      }
      return super.getText(obj);
    }

    @Override
    public Image getImage(Object obj) {
      if (baseType.isInstance(obj)) {
        T typedObj = baseType.cast(obj);
        Class<? extends T> cl = typeFunction.apply(typedObj);
        @SuppressWarnings({"unchecked", "rawtypes"})
        ILabelSupplier<T> supplier = (ILabelSupplier) supplierMap.get(cl);
        if (supplier != null) {
          return supplier.getImage(typedObj);
        }
      }
      return super.getImage(obj);
    }
  }
}
