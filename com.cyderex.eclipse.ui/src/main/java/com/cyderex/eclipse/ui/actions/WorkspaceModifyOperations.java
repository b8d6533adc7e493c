package com.cyderex.eclipse.ui.actions;

import com.cyderex.eclipse.core.runtime.ProgressMonitors;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ui.actions.WorkspaceModifyOperation;

/**
 * Provides methods for combining multiples {@link WorkspaceModifyOperation}.
 */
public final class WorkspaceModifyOperations {

	/**
	 * Stateless, so this one instance is returned to every caller of newEmptyOperation.
	 */
	private final static WorkspaceModifyOperation EMPTY_OP = new EmptyWorkspaceModifyOperation();

	/**
	 * Avoid instantiation
	 */
	private WorkspaceModifyOperations() {
		// Static utility.
	}

	/**
	 * Composes the given operations in a single one.
	 * 
	 * @param operations
	 *            A list of operations.
	 * @return A new operation.
	 */
	public static WorkspaceModifyOperation compose(List<WorkspaceModifyOperation> operations) {
		// An empty list yields the shared no-op instead of a composite with a zero-work task.
		if (operations.isEmpty()) {
			return newEmptyOperation();
		}
		return new CompositeWorkspaceModifyOperation(operations);
	}

	/**
	 * Provide an empty operation that does nothing.
	 * 
	 * @return The shared empty operation.
	 */
	public static WorkspaceModifyOperation newEmptyOperation() {
		return EMPTY_OP;
	}
	
	private final static class CompositeWorkspaceModifyOperation extends WorkspaceModifyOperation {

		private List<WorkspaceModifyOperation> operations;

		CompositeWorkspaceModifyOperation(List<WorkspaceModifyOperation> operations) {
			// The list is kept by reference, so changes made to it before execution change what
			// runs.
			this.operations = operations;
		}

		@Override
		protected void execute(IProgressMonitor monitor) throws CoreException, InvocationTargetException, InterruptedException {
			// One unit of work per operation: with three operations the monitor reports 1/3, 2/3,
			// 3/3. Each inner operation runs on a sub-monitor worth its one unit.
			monitor.beginTask("Executing", operations.size());
			try {
				for (WorkspaceModifyOperation operation : operations) {
					// An exception stops the loop and later operations do not run. The finally
					// block still closes the monitor.
					IProgressMonitor subMonitor = ProgressMonitors.subMonitorFor(monitor, 1);
					operation.run(subMonitor);
					subMonitor.done();
				}
			} finally {
				monitor.done();
			}
		}
	}

	private static final class EmptyWorkspaceModifyOperation extends WorkspaceModifyOperation {
		
		@Override
		protected void execute(IProgressMonitor monitor) throws CoreException, InvocationTargetException, InterruptedException {
			// Do nothing
		}
	}
}
