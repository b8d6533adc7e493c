/*
 * Copies a tree of files from one of four sources (a workspace container, a file-system directory,
 * a zip container entry or a bundle path) into a workspace project or folder. Each subclass only
 * supplies an iterator of sources, where each source is a byte supplier plus a path relative to
 * the source root that starts with "/" or is bare, and copyTo drives the rest. Options are set by
 * chained calls before copyTo, which first collects every source, then, for each one, filters,
 * adapts and optionally skips or decorates the target file before writing it. A listener hears
 * about each write and the end of the run.
 */
package com.cyderex.eclipse.core.resources;

import com.google.common.base.Function;
import com.google.common.base.Functions;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.collect.AbstractIterator;
import com.google.common.collect.ComputationException;
import com.google.common.collect.Iterators;
import com.google.common.collect.Lists;
import com.google.common.io.ByteStreams;
import com.google.common.io.Files;
import com.google.common.io.InputSupplier;
import com.google.common.io.Resources;
import com.cyderex.base.zip.ZipContainerEntry;
import com.cyderex.base.zip.ZipFileEntry;
import com.cyderex.base.zip.ZipFolderEntry;
import com.cyderex.base.zip.ZipResource;
import com.cyderex.base.zip.ZipResourceEntry;
import com.cyderex.eclipse.core.runtime.ProgressMonitors;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.osgi.framework.Bundle;

public abstract class WorkspaceCopier {

	/**
	 * Callback for copyTo: aboutToWrite fires once per file about to be written, even in
	 * simulation, and finished fires once at the end, even when copying throws.
	 */
	public static interface Listener {

		void aboutToWrite(IFile targetFile);

		void finished();
	}

	/**
	 * Lets content be rewritten per target file; returning null means that file is not written and
	 * never counts as having the same contents.
	 */
	public static interface ContentDecorator {

		InputSupplier<? extends InputStream> decorate(InputSupplier<? extends InputStream> input, IFile targetFile) throws IOException, CoreException;
	}

	/**
	 * Reads files under a workspace container; source paths are the files' project-relative paths
	 * minus the container's own, so container "src" (length 3) and file "src/a/B.java" give
	 * "/a/B.java".
	 */
	private static class FromWorkspace extends WorkspaceCopier {

		final IContainer container;

		public FromWorkspace(IContainer container) {
			this.container = container;
		}

		@Override
		public Iterator<Source> iterator() {
			// The recurse flag is read here, when iterator() runs, so recurse() must be called
			// before copyTo.
			if (isRecurse()) {
				return new AbstractIterator<Source>() {

					// Depth-first walk: members are pushed in order and popped last-first, so
					// siblings come out in reverse member order.
					private final Stack<IResource> resources = new Stack<IResource>();

					{
						resources.add(container);
					}

					@Override
					protected Source computeNext() {
						while (!resources.isEmpty()) {
							IResource res = resources.pop();
							// Folders and projects are both expanded the same way; anything else
							// that is not a file yields nothing.
							if (WorkspacePredicates.isFolder().apply(res)) {
								try {
									for (IResource member : ((IContainer) res).members())
										resources.push(member);
								} catch (CoreException ex) {
									// computeNext cannot throw checked exceptions, so
									// CoreException is wrapped and surfaces from the list building
									// in copyTo, before any file is written.
									throw new ComputationException(ex);
								}
							} else if (WorkspacePredicates.isProject().apply(res)) {
								try {
									for (IResource member : ((IContainer) res).members())
										resources.push(member);
								} catch (CoreException ex) {
									throw new ComputationException(ex);
								}
							} else if (WorkspacePredicates.isFile().apply(res)) {
								int pathPrefixLength = container.getProjectRelativePath().toString().length();
								String path = res.getProjectRelativePath().toString().substring(pathPrefixLength);
								return new Source(Workspaces.newInputStreamSupplier((IFile) res), path);
							}
						}
						return endOfData();
					}
				};
			} else {
				return new AbstractIterator<Source>() {

					private int index = 0;

					private IResource[] members;
					{
						try {
							members = container.members();
						} catch (CoreException ex) {
							throw new ComputationException(ex);
						}
					}

					@Override
					protected Source computeNext() {
						for (IResource res; index < members.length;) {
							res = members[index++];
							if (WorkspacePredicates.isFile().apply(res)) {
								int pathPrefixLength = container.getProjectRelativePath().toString().length();
								String path = res.getProjectRelativePath().toString().substring(pathPrefixLength);
								return new Source(Workspaces.newInputStreamSupplier((IFile) res), path);
							}
						}
						return endOfData();
					}
				};
			}
		}
	}

	/**
	 * Both sides use absolute paths, the files' as listed under dir, so a symlink keeps its own
	 * name and place even when it points outside dir. For dir "/data/in" (length 8),
	 * "/data/in/x/y.txt" gives "/x/y.txt".
	 */
	private static class FromFileSystem extends WorkspaceCopier {

		final File dir;

		/**
		 * Computed once from the absolute path of dir, so every listed file's absolute path shares
		 * this prefix.
		 */
		final int pathPrefixLength;

		public FromFileSystem(File dir) {
			this.dir = dir;
			this.pathPrefixLength = dir.getAbsolutePath().length();
		}

		@Override
		public Iterator<Source> iterator() {
			return new AbstractIterator<Source>() {

				private final Stack<File> files = new Stack<File>();

				{
					files.add(dir);
				}

				@Override
				protected Source computeNext() {
					while (!files.isEmpty()) {
						File res = files.pop();
						if (res.isDirectory()) {
							// listFiles returns null on an I/O error or for a non-directory, and
							// such a directory is then passed over without error.
							File[] childFiles = res.listFiles();
							if (childFiles != null)
								for (File childFile : childFiles)
									if (isRecurse() || childFile.isFile())
										files.push(childFile);
						} else if (res.isFile()) {
							String path = res.getAbsolutePath().substring(pathPrefixLength);
							return new Source(Files.newInputStreamSupplier(res), path);
						}
					}
					return endOfData();
				}
			};
		}
	}

	/**
	 * Walks zip container entries; paths are each file entry's path minus the container's path,
	 * and folder or zip-resource entries have their children pushed when recursing.
	 */
	private static class FromZip extends WorkspaceCopier {

		final ZipContainerEntry container;

		public FromZip(ZipContainerEntry container) {
			this.container = container;
		}

		@Override
		public Iterator<Source> iterator() {
			if (isRecurse()) {
				return new AbstractIterator<Source>() {

					private final Stack<ZipResourceEntry> resources = new Stack<ZipResourceEntry>();
					{
						resources.add(container);
					}

					@Override
					protected Source computeNext() {
						while (!resources.isEmpty()) {
							ZipResourceEntry res = resources.pop();
							if (res instanceof ZipFolderEntry) {
								for (ZipResourceEntry member : ((ZipContainerEntry) res).getChildren())
									resources.push(member);
							} else if (res instanceof ZipResource) {
								for (ZipResourceEntry member : ((ZipContainerEntry) res).getChildren())
									resources.push(member);
							} else if (res instanceof ZipFileEntry) {
								int pathPrefixLength = container.getPath().length();
								String path = res.getPath().substring(pathPrefixLength);
								return new Source(((ZipFileEntry) res).getSupplier(), path);
							}
						}
						return endOfData();
					}
				};
			} else {
				// Non-recursive mode looks only at the container's direct children and yields
				// those that are file entries.
				return new AbstractIterator<Source>() {

					private int index = 0;

					private List<ZipResourceEntry> members = container.getChildren();

					@Override
					protected Source computeNext() {
						for (ZipResourceEntry res; index < members.size();) {
							res = members.get(index++);
							if (res instanceof ZipFileEntry) {
								int pathPrefixLength = container.getPath().length();
								String path = res.getPath().substring(pathPrefixLength);
								return new Source(((ZipFileEntry) res).getSupplier(), path);
							}
						}
						return endOfData();
					}
				};
			}
		}
	}

	private static class FromBundle extends WorkspaceCopier {

		private final Bundle bundle;

		private final String startPath;

		public FromBundle(Bundle bundle, String startPath) {
			this.bundle = bundle;
			this.startPath = startPath;
		}

		@Override
		public Iterator<Source> iterator() {
			// The start entry's URL path length is the prefix cut from every found entry's URL
			// path.
			final URL startURL = bundle.getEntry(startPath);
			// The "*" pattern matches every entry name; the recurse flag decides whether
			// subdirectories are searched, and a null result means no entries.
			final Enumeration<URL> urls = bundle.findEntries(startPath, "*", isRecurse());
			if (urls == null)
				return Iterators.emptyIterator();
			final int pathPrefixLength = startURL.getPath().length();
			return new AbstractIterator<Source>() {

				@Override
				protected Source computeNext() {
					for (URL url;;) {
						if (!urls.hasMoreElements())
							return endOfData();
						url = urls.nextElement();
						String path = url.getPath().substring(pathPrefixLength);
						// skip directory entries and CVS metadata
						if (path.endsWith("/") || ("/" + path).contains("/CVS/"))
							continue;
						return new Source(Resources.newInputStreamSupplier(url), path);
					}
				}
			};
		}
	}

	public static WorkspaceCopier fromBundle(Bundle bundle, String startPath) {
		return new FromBundle(bundle, startPath);
	}

	public static WorkspaceCopier fromWorkspace(IContainer container) {
		return new FromWorkspace(container);
	}

	public static WorkspaceCopier fromFileSystem(File dir) {
		return new FromFileSystem(dir);
	}

	public static WorkspaceCopier fromZip(ZipContainerEntry container) {
		return new FromZip(container);
	}

	/**
	 * Pairs a byte supplier with the path, relative to the source root, at which the file is
	 * placed under the target.
	 */
	private static final class Source {

		private final InputSupplier<? extends InputStream> input;

		private final String path;

		public Source(InputSupplier<? extends InputStream> input, String path) {
			this.input = input;
			this.path = path;
		}
	}

	/**
	 * Compared with the adapted target's project-relative path, so only a ".project" directly in
	 * the target project is left out.
	 */
	private static final IPath DOT_PROJECT_REL_PATH = new Path(".project");

	private boolean recurse = false;

	private boolean ignoreProjectDescription = false;

	private Predicate<IResource> filter = Predicates.alwaysTrue();

	private Listener listener;

	private ContentDecorator contentDecorator;

	private Function<IFile, IFile> fileAdapter = Functions.identity();

	private boolean simulation;

	private boolean skipSameContents;

	/**
	 * The options are one-way switches; each returns this for chaining and none can be turned off
	 * again.
	 */
	public final WorkspaceCopier recurse() {
		recurse = true;
		return this;
	}

	public final WorkspaceCopier ignoreProjectDescription() {
		ignoreProjectDescription = true;
		return this;
	}

	public final WorkspaceCopier skipSameContents() {
		skipSameContents = true;
		return this;
	}

	public final WorkspaceCopier simulation() {
		simulation = true;
		return this;
	}

	final boolean isRecurse() {
		return recurse;
	}

	final boolean isIgnoreProjectDescription() {
		return ignoreProjectDescription;
	}

	public final WorkspaceCopier filter(Predicate<IResource> filter) {
		this.filter = filter;
		return this;
	}

	public final WorkspaceCopier listener(Listener listener) {
		this.listener = listener;
		return this;
	}

	public final WorkspaceCopier contentDecorator(ContentDecorator contentDecorator) {
		this.contentDecorator = contentDecorator;
		return this;
	}

	public final WorkspaceCopier fileAdapter(Function<IFile, IFile> fileAdapter) {
		this.fileAdapter = fileAdapter;
		return this;
	}

	/**
	 * Sources are all gathered first, so the task size equals the file count and any iteration
	 * failure happens before anything is written; each source then gets one unit of progress.
	 */
	public final void copyTo(IContainer targetRoot, IProgressMonitor monitor) throws IOException, CoreException {
		Preconditions.checkArgument(WorkspacePredicates.isProject().apply(targetRoot) || WorkspacePredicates.isFolder().apply(targetRoot), "The target container must be a project or a folder");
		List<Source> sources = Lists.newArrayList(iterator());
		monitor = ProgressMonitors.monitorFor(monitor);
		monitor.beginTask("Copying", sources.size());
		try {
			for (Source source : sources) {
				copy(source, targetRoot, ProgressMonitors.subMonitorFor(monitor, 1));
			}
		} finally {
			if (listener != null) {
				listener.finished();
			}
			monitor.done();
		}
	}

	private void copy(Source source, IContainer targetRoot, IProgressMonitor monitor) throws IOException, CoreException {
		// The source path is resolved against targetRoot, so "/a/B.java" copied to folder "out"
		// gives "out/a/B.java".
		IFile targetFile = targetRoot.getFile(new Path(source.path));
		// The filter sees the target before adaptation; a null from the adapter keeps the
		// unadapted file.
		if (filter.apply(targetFile)) {
			targetFile = Objects.firstNonNull(fileAdapter.apply(targetFile), targetFile);
			if (targetFile.getProjectRelativePath().equals(DOT_PROJECT_REL_PATH) && ignoreProjectDescription) {
				return;
			}
			if (!simulation) {
				// Parent folders are created even when the file is later skipped for having the
				// same contents.
				Workspaces.createFolders(targetFile, null);
			}
			// In simulation the comparison still reads the existing target, so skipped files are
			// reported the same way as in a real run.
			boolean skip = skipSameContents && hasSameContents(source, targetFile);
			if (!skip) {
				if (listener != null) {
					listener.aboutToWrite(targetFile);
				}
				if (!simulation) {
					if (contentDecorator != null) {
						InputSupplier<? extends InputStream> decoratedInput = contentDecorator.decorate(source.input, targetFile);
						if (decoratedInput != null)
							Workspaces.writeFile(targetFile, decoratedInput, monitor);
					} else {
						Workspaces.writeFile(targetFile, source.input, monitor);
					}
				}
			}
		}
	}

	/**
	 * Compares the bytes that would be written with the target's current bytes; a missing target
	 * is never equal, and with a decorator its output is compared, which calls the decorator once
	 * here and again in copy.
	 */
	private boolean hasSameContents(Source source, IFile targetFile) throws IOException, CoreException {
		if (!targetFile.exists()) {
			return false;
		}
		if (contentDecorator != null) {
			InputSupplier<? extends InputStream> decoratedInput = contentDecorator.decorate(source.input, targetFile);
			if (decoratedInput == null)
				return false;
			return ByteStreams.equal(decoratedInput, Workspaces.newInputStreamSupplier(targetFile));
		}
		return ByteStreams.equal(source.input, Workspaces.newInputStreamSupplier(targetFile));
	}

	/**
	 * Called fresh by copyTo, so each run sees the option flags as they stand then.
	 */
	abstract Iterator<Source> iterator();
}
