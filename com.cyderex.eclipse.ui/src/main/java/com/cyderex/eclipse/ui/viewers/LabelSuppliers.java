package com.cyderex.eclipse.ui.viewers;

import com.google.common.base.Strings;

import javax.annotation.Nullable;

import org.eclipse.swt.graphics.Image;

/**
 * Utility methods to work with {@link ILabelSupplier}.
 */
public final class LabelSuppliers {
  /**
   * Returns a supplier which always returns the given {@code text} and
   * {@code image}.
   */
  public final static <T> ILabelSupplier<T> constant(@Nullable String text, @Nullable Image image) {
    return new ConstantSupplier<T>(text, image);
  }

  private static final class ConstantSupplier<T> implements ILabelSupplier<T> {
    private final String text;
    private final Image image;

    public ConstantSupplier(String text, Image image) {
      // A null text becomes "", so getText never returns null. The image may still be null.
      this.text = Strings.nullToEmpty(text);
      this.image = image;
    }

    /**
     * Every element gets the same text and image.
     */
    @Override
    public String getText(T elem) {
      return text;
    }

    @Override
    public Image getImage(T elem) {
      return image;
    }
  }
}
