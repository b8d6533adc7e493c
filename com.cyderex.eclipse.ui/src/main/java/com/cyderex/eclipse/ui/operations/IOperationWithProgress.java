package com.cyderex.eclipse.ui.operations;

import com.google.common.base.Supplier;

import org.eclipse.jface.operation.IRunnableWithProgress;

/**
 * A feature implementation which provides cancelation and error message.
 */
public interface IOperationWithProgress<T> extends IRunnableWithProgress, Supplier<T> {
  /**
   * Returns the task name.
   *
   * @return the task name.
   */
  String getTaskName();

  /**
   * Returns if this operation can be canceled.
   *
   * @return {@code true} if this operation can be canceled, otherwise
   *         {@code false}.
   */
  boolean isCancelable();

  /**
   * Returns the error message used to provide an error dialog in case of
   * failure.
   *
   * @return the error message.
   */
  String getErrorMessage();
}
