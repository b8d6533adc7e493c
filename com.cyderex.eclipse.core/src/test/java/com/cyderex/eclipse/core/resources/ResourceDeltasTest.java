/*
 * Records the resource deltas that a POST_CHANGE listener receives for one project over its whole
 * life. Each recorded delta is checked against the ResourceDeltas tests, which describe turns into
 * words.
 */
package com.cyderex.eclipse.core.resources;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.junit.jupiter.api.Test;

class ResourceDeltasTest {

	/**
	 * Words come in a fixed order, and one delta can match several; opening, for example, gives
	 * "opened changed".
	 */
	private static String describe(IResourceDelta delta) {
		List<String> words = new ArrayList<>();
		if (ResourceDeltas.isAdded(delta))
			words.add("added");
		if (ResourceDeltas.isOpened(delta))
			words.add("opened");
		if (ResourceDeltas.isRemoved(delta))
			words.add("removed");
		if (ResourceDeltas.isChanged(delta))
			words.add("changed");
		if (ResourceDeltas.isDescriptionChanged(delta))
			words.add("description");
		return String.join(" ", words);
	}

	/** A listener sees the project added, opened, its description changed, closed, then removed. */
	@Test
	void projectLifeAsSeenByListener() throws CoreException {
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		IProject project = workspace.getRoot().getProject("deltas");
		// Starts without the project, so its creation shows as an added delta.
		project.delete(true, true, null);
		List<String> seen = new ArrayList<>();
		IResourceChangeListener listener = (IResourceChangeEvent event) -> {
			IResourceDelta delta = event.getDelta().findMember(project.getFullPath());
			// CHANGED deltas without flags only carry changes below the project; skipping them
			// leaves one entry per operation.
			if (delta != null && (delta.getKind() != IResourceDelta.CHANGED || delta.getFlags() != 0))
				seen.add(describe(delta));
		};
		workspace.addResourceChangeListener(listener, IResourceChangeEvent.POST_CHANGE);
		try {
			project.create(null);
			project.open(null);
			IProjectDescription description = project.getDescription();
			description.setComment("changed");
			project.setDescription(description, null);
			project.close(null);
			project.delete(true, true, null);
		} finally {
			// Removed in finally, so a failing operation does not leave the listener registered.
			workspace.removeResourceChangeListener(listener);
		}
		// Closing shows as a plain change: the expected list has "opened" only for the open call.
		assertEquals(List.of("added", "opened changed", "changed description", "changed", "removed"), seen);
	}
}
