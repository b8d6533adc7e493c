package com.cyderex.eclipse.ui.viewers;

import com.google.common.base.Preconditions;
import com.google.common.collect.Iterables;
import com.cyderex.eclipse.ui.CommonUIPlugin;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import javax.annotation.Nullable;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.viewers.AbstractTreeViewer;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

/**
 * A labelled tree node whose children are loaded in the background by a callable. Until they
 * arrive its only child is the {@link FutureTask} loading them (a label provider shows it, e.g.,
 * as "Loading..."); then the viewer refreshes the node. A failure gives one child, an error
 * {@link IStatus} with the exception's message. {@link #reset()} makes the next request load again.
 * Example:
 * <pre>
 * TreeNode node = new TreeNode.Builder(account, viewer)
 *      .label("Applications")
 *      .image(image)
 *      .childrenCallable(applicationsCallable)
 *      .build();
 * </pre>
 */
public final class TreeNode {

	private final Object parent;
	private final AbstractTreeViewer viewer;
	/**
	 * The viewer's display, taken when the node is built, so that the background load touches no
	 * widget.
	 */
	private final Display display;
	private final String label;
	private final Image image;
	private final Callable<? extends Iterable<?>> childrenCallable;
	/**
	 * Null until loaded, and again after reset.
	 */
	private Object[] children;
	/**
	 * The load under way, if any.
	 */
	private FutureTask<Object[]> loading;

	public static final class Builder {

		private final Object parent;
		private final AbstractTreeViewer viewer;
		private String label;
		private Image image;
		private Callable<? extends Iterable<?>> childrenCallable;

		/**
		 * @param parent
		 *            the element the node is shown under
		 * @param viewer
		 *            the viewer that shows the node, refreshed when its children arrive
		 */
		public Builder(Object parent, AbstractTreeViewer viewer) {
			this.parent = parent;
			this.viewer = viewer;
		}

		public Builder label(String label) {
			this.label = label;
			return this;
		}

		public Builder image(@Nullable Image image) {
			this.image = image;
			return this;
		}

		/**
		 * Sets what loads the children; it runs outside the UI thread.
		 */
		public Builder childrenCallable(Callable<? extends Iterable<?>> childrenCallable) {
			this.childrenCallable = childrenCallable;
			return this;
		}

		/**
		 * Builds the node. Viewer, label and children callable must be set.
		 */
		public TreeNode build() {
			Preconditions.checkNotNull(viewer);
			Preconditions.checkNotNull(label);
			Preconditions.checkNotNull(childrenCallable);
			return new TreeNode(this);
		}
	}

	private TreeNode(Builder builder) {
		parent = builder.parent;
		viewer = builder.viewer;
		display = viewer.getControl().getDisplay();
		label = builder.label;
		image = builder.image;
		childrenCallable = builder.childrenCallable;
	}

	public Object getParent() {
		return parent;
	}

	public Image getImage() {
		return image;
	}

	/**
	 * Returns the loaded children, else the task loading them (started on the first call).
	 */
	public synchronized Object[] getChildren() {
		if (children != null) {
			return children.clone();
		}
		if (loading == null) {
			loading = load();
		}
		return new Object[] { loading };
	}

	/**
	 * Drops the loaded children (or the load under way), so that they are loaded again.
	 */
	public synchronized void reset() {
		if (loading != null) {
			loading.cancel(true);
		}
		loading = null;
		children = null;
	}

	/**
	 * True until the children are loaded, then whether there are any.
	 */
	synchronized boolean hasChildren() {
		return children == null || children.length > 0;
	}

	private FutureTask<Object[]> load() {
		final FutureTask<Object[]> task = new FutureTask<Object[]>(new Callable<Object[]>() {
			@Override
			public Object[] call() throws Exception {
				return Iterables.toArray(childrenCallable.call(), Object.class);
			}
		});
		Job job = new Job("Loading " + label) { //$NON-NLS-1$
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				task.run();
				loaded(task);
				return Status.OK_STATUS;
			}
		};
		job.schedule();
		return task;
	}

	private void loaded(FutureTask<Object[]> task) {
		Object[] result;
		try {
			result = task.get();
		} catch (ExecutionException e) {
			Throwable cause = e.getCause();
			String message = cause.getLocalizedMessage() != null ? cause.getLocalizedMessage() : cause.toString();
			result = new Object[] { new Status(IStatus.ERROR, CommonUIPlugin.PLUGIN_ID, message, cause) };
		} catch (CancellationException | InterruptedException e) {
			return;
		}
		synchronized (this) {
			if (loading != task) {
				// reset meanwhile
				return;
			}
			children = result;
			loading = null;
		}
		if (!display.isDisposed()) {
			display.asyncExec(new Runnable() {
				@Override
				public void run() {
					if (!viewer.getControl().isDisposed()) {
						viewer.refresh(TreeNode.this);
					}
				}
			});
		}
	}

	/**
	 * The label, shown as the node's text.
	 */
	@Override
	public String toString() {
		return label;
	}
}
