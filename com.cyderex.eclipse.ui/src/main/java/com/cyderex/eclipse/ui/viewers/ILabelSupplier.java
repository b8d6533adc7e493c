package com.cyderex.eclipse.ui.viewers;

import org.eclipse.swt.graphics.Image;

/**
 * A label supplier is a subset of a full label provider, having the ability to only return
 * label and image for an object. This interface should be used if you already have a label
 * provider that returns an expected string or image for the object, but do not want to
 * implement a full label provider.
 *
 * @param <T> the type of the concrete element.
 * @see LabelSuppliers
 */
public interface ILabelSupplier<T> {
  /**
   * Returns a label string.
   */
  String getText(T elem);

  /**
   * Returns a label image.
   *
   * @return the image or {@code null} if there is no image
   */
  Image getImage(T elem);
}
