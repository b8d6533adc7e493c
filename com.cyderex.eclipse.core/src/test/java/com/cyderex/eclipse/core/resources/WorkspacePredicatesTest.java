/*
 * Runs each WorkspacePredicates predicate over a fixed set of resources and compares its string
 * form and the names it accepts. It then checks Adaptables on a bundle-entry storage and on null
 * or wrongly typed input.
 */
package com.cyderex.eclipse.core.resources;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.cyderex.eclipse.core.CommonCore;
import com.cyderex.eclipse.core.runtime.Adaptables;
import com.google.common.base.Predicate;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.junit.jupiter.api.Test;
import org.osgi.framework.Bundle;

class WorkspacePredicatesTest {

	/** Which resources each predicate takes, and its name. */
	@Test
	void predicates() throws CoreException {
		IProject open = TestWorkspace.project("preds");
		ProjectNatures.addNature(open, ProjectNatures.JAVA_NATURE_ID, null);
		IFile file = TestWorkspace.file(open, "dir/f.txt", "f");
		// Gets the Java nature while open and is then closed, to tell existence apart from
		// accessibility and from the nature check.
		IProject closed = TestWorkspace.project("preds-closed");
		ProjectNatures.addNature(closed, ProjectNatures.JAVA_NATURE_ID, null);
		closed.close(null);
		// The array's order fixes the order of the names; the last element is a handle to a file
		// that was never created.
		IResource[] all = { open.getWorkspace().getRoot(), open, closed, file.getParent(), file, open.getFile("missing") };
		// missing counts as a file although it does not exist, so the type tests do not need the
		// resource to exist.
		assertEquals("IsFile: f.txt,missing", names(WorkspacePredicates.isFile(), all));
		assertEquals("IsFolder: dir", names(WorkspacePredicates.isFolder(), all));
		assertEquals("IsProject: preds,preds-closed", names(WorkspacePredicates.isProject(), all));
		assertEquals("IsRoot: /", names(WorkspacePredicates.isRoot(), all));
		// Only the accepted names are compared; everything up to ": " is cut off.
		assertEquals("/,preds,preds-closed,dir", names(WorkspacePredicates.isContainer(), all).replaceFirst(".*: ", ""));
		assertEquals("Exists: /,preds,preds-closed,dir,f.txt", names(WorkspacePredicates.exists(), all));
		// The closed project exists but is not accessible.
		assertEquals("IsAccessible: /,preds,dir,f.txt", names(WorkspacePredicates.isAccessible(), all));
		assertEquals("HasName f.txt: f.txt", names(WorkspacePredicates.hasName("f.txt"), all));
		Predicate<IProject> java = WorkspacePredicates.hasNature(ProjectNatures.JAVA_NATURE_ID);
		// The closed project gives false although it has the nature.
		assertEquals("HasNature org.eclipse.jdt.core.javanature true false", java + " " + java.apply(open) + " " + java.apply(closed));
		assertFalse(WorkspacePredicates.hasNature("no.such.nature").apply(open));
	}

	/**
	 * Lists the names of the accepted resources after the predicate's string form; the root, whose
	 * name is empty, shows as "/".
	 */
	private static String names(Predicate<IResource> predicate, IResource... resources) {
		List<String> names = new ArrayList<>();
		for (IResource resource : resources)
			if (predicate.apply(resource))
				names.add(resource.getName().isEmpty() ? "/" : resource.getName());
		return predicate + ": " + String.join(",", names);
	}

	/** Adaptables through a storage's real adapters; a wrong type or null gives null. */
	@Test
	void adaptables() {
		Bundle bundle = CommonCore.getDefault().getBundle();
		IPath path = new Path("META-INF/MANIFEST.MF");
		IAdaptable storage = Storages.bundleEntryStorage(new BundleEntry(bundle, path));
		// The storage adapts to its bundle and to its entry path.
		assertSame(bundle, Adaptables.getAdapter(storage, Bundle.class));
		assertEquals(path, Adaptables.getAdapter(storage, IPath.class));
		assertNull(Adaptables.getAdapter(storage, String.class));
		// This adaptable answers with an object of the wrong type, which Adaptables turns into
		// null.
		assertNull(Adaptables.getAdapter(new IAdaptable() {
			@Override
			@SuppressWarnings("unchecked")
			public <T> T getAdapter(Class<T> adapter) {
				return (T) "not a bundle";
			}
		}, Bundle.class));
		assertNull(Adaptables.getAdapter(null, Bundle.class));
		assertNull(Adaptables.getAdapter(storage, null));
	}
}
