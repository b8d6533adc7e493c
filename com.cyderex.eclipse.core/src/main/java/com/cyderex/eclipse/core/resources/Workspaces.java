package com.cyderex.eclipse.core.resources;

import com.google.common.io.InputSupplier;

import java.io.IOException;
import java.io.InputStream;

import javax.annotation.Nullable;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Workspace utility methods.
 */
public final class Workspaces {

	private Workspaces() {
		// Avoid instantiation
	}

	public static IWorkspaceRoot getRoot() {
		return ResourcesPlugin.getWorkspace().getRoot();
	}

	/**
	 * Returns a supplier of the file's contents; a CoreException on opening becomes an
	 * IOException.
	 */
	public static InputSupplier<InputStream> newInputStreamSupplier(final IFile file) {
		return new InputSupplier<InputStream>() {

			@Override
			public InputStream getInput() throws IOException {
				try {
					return file.getContents(true);
				} catch (CoreException e) {
					throw new IOException(e.getMessage(), e);
				}
			}
		};
	}

	/**
	 * Creates the folders missing above the resource, and the resource itself when it is a
	 * folder.
	 */
	public static void createFolders(IResource resource, @Nullable IProgressMonitor monitor) throws CoreException {
		IContainer container = resource instanceof IFolder ? (IContainer) resource : resource.getParent();
		if (container instanceof IFolder && !container.exists()) {
			createFolders(container.getParent(), monitor);
			((IFolder) container).create(true, true, monitor);
		}
	}

	/**
	 * Writes the supplied contents to the file, creating or replacing it.
	 */
	public static void writeFile(IFile file, InputSupplier<? extends InputStream> input, @Nullable IProgressMonitor monitor) throws IOException, CoreException {
		InputStream in = input.getInput();
		try {
			if (file.exists()) {
				file.setContents(in, true, true, monitor);
			} else {
				file.create(in, true, monitor);
			}
		} finally {
			in.close();
		}
	}
}
