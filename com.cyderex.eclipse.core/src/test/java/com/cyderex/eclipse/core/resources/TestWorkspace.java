/*
 * Gives tests fresh open projects, files holding UTF-8 text, and file contents read back as text.
 */
package com.cyderex.eclipse.core.resources;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;

/**
 * Test helper: fresh projects and files in the test workspace.
 */
public final class TestWorkspace {

	/**
	 * Only static helpers; no instances.
	 */
	private TestWorkspace() {
	}

	/** A new, open project; an old one of the name is deleted first. */
	public static IProject project(String name) throws CoreException {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		// Deleted with its contents, even when out of sync, so each test starts from an empty
		// project.
		project.delete(true, true, null);
		project.create(null);
		project.open(null);
		return project;
	}

	public static IFile file(IContainer container, String path, String text) throws CoreException {
		IFile file = container.getFile(new Path(path));
		// Creates any missing parent folders first, so a path like "dir/a.txt" works in a new
		// project.
		Workspaces.createFolders(file, null);
		file.create(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)), true, null);
		return file;
	}

	public static String read(IFile file) throws CoreException, IOException {
		// true forces reading even when the file is out of sync with the file system.
		try (InputStream in = file.getContents(true)) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
