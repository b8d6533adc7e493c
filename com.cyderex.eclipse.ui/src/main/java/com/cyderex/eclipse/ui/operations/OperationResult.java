package com.cyderex.eclipse.ui.operations;

/**
 * The operation result.
 */
public final class OperationResult<T> {
  private final T value;
  private final boolean canceled;
  private final boolean failed;
  private final Throwable exception;

  /**
   * A result is in exactly one state: a value, canceled, or failed. The value is null unless the
   * operation succeeded, and the exception is non-null only when it failed.
   */
  private OperationResult(T value, boolean canceled, boolean failed, Throwable exception) {
    this.value = value;
    this.canceled = canceled;
    this.failed = failed;
    this.exception = exception;
  }

  /**
   * The factories are package-private, so only code in this package, such as the runner, can
   * create results.
   */
  static <T> OperationResult<T> newValue(T value) {
    return new OperationResult<T>(value, false, false, null);
  }

  static <T> OperationResult<T> newCanceled() {
    return new OperationResult<T>(null, true, false, null);
  }

  static <T> OperationResult<T> newFailed(Throwable exception) {
    return new OperationResult<T>(null, false, true, exception);
  }

  /**
   * Returns the result. This method should be called when {@link #isOk()} is
   * true.
   *
   * @return the result.
   */
  public T get() {
    return value;
  }

  /**
   * Returns {@code true} if the operation was canceled.
   */
  public boolean isCanceled() {
    return canceled;
  }

  /**
   * Returns {@code true} if the operation fails.
   */
  public boolean isFailed() {
    return failed;
  }

  /**
   * Returns {@code true} if the operation is successfully completed.
   */
  public boolean isOk() {
    // A successful operation whose value is null is still OK.
    return !isCanceled() && !isFailed();
  }

  /**
   * Returns the exception thrown by a failed operation, or {@code null}.
   */
  public Throwable getException() {
    return exception;
  }

}
