package com.cyderex.eclipse.ui.operations;

import com.google.common.base.Preconditions;
import com.cyderex.eclipse.ui.Workbenches;
import com.cyderex.eclipse.ui.dialogs.ErrorDialogBuilder;
import com.cyderex.eclipse.ui.widgets.Displays;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableContext;
import org.eclipse.swt.widgets.Shell;

/**
 * An utility class to run
 * {@link IOperationWithProgress}.
 */
public abstract class OperationRunner<T> {
  /**
   * By default an operation runs on a forked thread and a failure shows an error dialog. The flag
   * setters mutate this runner, so call them before run.
   */
  private boolean unforked = false;
  private boolean suppressErrorDialog = false;

  /**
   * The private constructor limits subclasses to the nested runners below.
   */
  private OperationRunner() {
  }

  /**
   * Creates and returns an operation runner which will provide a progress
   * dialog.
   *
   * @param shell
   *          a shell used to provide a progress dialog.
   */
  public static <T> OperationRunner<T> withDialog(Shell shell) {
    return new ProgressDialogRunner<T>(shell);
  }

  /**
   * Creates and returns an operation runner using the provided runnable
   * context.
   *
   * @param context
   *          the runnable context to use when running the operation.
   */
  public static <T> OperationRunner<T> withContext(IRunnableContext context) {
    return new ContextRunner<T>(context);
  }

  /**
   * Runs the provided operation using the provided runnable context.
   *
   * @param operation
   *          the operation to run.
   * @param context
   *          the runnable context.
   * @return the operation result.
   */
  public static <T> OperationResult<T> runWithContext(IOperationWithProgress<T> operation, IRunnableContext context) {
    return OperationRunner.<T>withContext(context).run(operation);
  }

  /**
   * Runs the given operation, providing a progress dialog.
   * <p>
   * If the operation fails, the error is displayed asynchronously to the user.
   * </p>
   *
   * @param operation
   *          the operation to run.
   * @param shell
   *          a shell used to provide a progress dialog.
   * @return the operation result.
   */
  public static <T> OperationResult<T> runWithDialog(final IOperationWithProgress<T> operation, Shell shell) {
    return OperationRunner.<T>withDialog(shell).run(operation);
  }

  /**
   * Makes the runner which will not be forked in a new thread. By default
   * operations are forked to prevent the user interface from locking up.
   */
  public OperationRunner<T> unforked() {
    this.unforked = true;
    return this;
  }

  boolean isUnforked() {
    return unforked;
  }

  /**
   * Makes this operation runner will not show error dialog.
   *
   * @return this operation runner.
   */
  public OperationRunner<T> suppressErrorDialog() {
    this.suppressErrorDialog = true;
    return this;
  }

  /**
   * The fork flag is the inverse of unforked, and cancelability comes from the operation. get() is
   * read only after the context returns, so it sees the finished operation's state.
   */
  final OperationResult<T> run(final IOperationWithProgress<T> operation, IRunnableContext context) {
    try {
      context.run(!isUnforked(), operation.isCancelable(), operation);
      return OperationResult.newValue(operation.get());
    } catch (InvocationTargetException e) {
      if (!suppressErrorDialog) {
        // The dialog is queued on the UI thread with asyncExec, so this method returns the failed
        // result without waiting for the dialog. The shell is the one active when the dialog
        // actually opens.
        Displays.getDisplay().asyncExec(new Runnable() {
          @Override
          public void run() {
            new ErrorDialogBuilder()
                .shell(Workbenches.getActiveShell())
                .title("Error")
                .message(operation.getErrorMessage())
                .exception(e.getCause())
                .build()
                .open();
          }
        });
      }
      return OperationResult.newFailed(e.getCause());
    } catch (InterruptedException e) {
      return OperationResult.newCanceled();
    }
  }

  /**
   * Runs the given operation.
   */
  public abstract OperationResult<T> run(IOperationWithProgress<T> operation);

  private static class ProgressDialogRunner<T> extends OperationRunner<T> {
    private Shell shell;

    ProgressDialogRunner(Shell shell) {
      Preconditions.checkNotNull(shell);
      this.shell = shell;
    }

    @Override
    public OperationResult<T> run(final IOperationWithProgress<T> operation) {
      // A new progress dialog is created for every run.
      return run(operation, new ProgressMonitorDialog(shell));
    }
  }

  private static class ContextRunner<T> extends OperationRunner<T> {
    private IRunnableContext context;

    ContextRunner(IRunnableContext context) {
      Preconditions.checkNotNull(context);
      this.context = context;
    }

    @Override
    public OperationResult<T> run(IOperationWithProgress<T> operation) {
      return run(operation, context);
    }
  }
}
