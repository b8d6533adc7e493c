package com.cyderex.eclipse.ui.operations;

/**
 * A {@link IOperationWithProgress} which return always null.
 */
public abstract class VoidOperationWithProgress extends AbstractOperationWithProgress<Void> {
  /**
   * The method is final and always returns null, so subclasses only implement run and the result
   * value is always null.
   */
  @Override
  public final Void get() {
    return null;
  }
}
