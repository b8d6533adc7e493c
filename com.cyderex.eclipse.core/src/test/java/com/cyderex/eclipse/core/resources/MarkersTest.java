/*
 * Builds markers on files of a fresh project with MarkerBuilder and checks their type and
 * attributes, the text Markers.toString gives, and how both helpers treat null.
 */
package com.cyderex.eclipse.core.resources;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.CoreException;
import org.junit.jupiter.api.Test;

class MarkersTest {

	/** A problem marker with its formatted message, last severity and attributes, and its text form. */
	@Test
	void buildsProblemMarker() throws CoreException {
		IFile file = TestWorkspace.file(TestWorkspace.project("markers"), "dir/a.txt", "a");
		// error() after warning() wins, and the formatted message stays even though a later
		// attribute sets MESSAGE to another text.
		IMarker marker = MarkerBuilder.problemOn(file).message("Missing %s in %s", "x", 3).warning().error()
				.attribute("count", 2).attribute("fixable", true).attribute(IMarker.MESSAGE, "overwritten").build();
		assertEquals(IMarker.PROBLEM, marker.getType());
		assertEquals("Missing x in 3", marker.getAttribute(IMarker.MESSAGE));
		assertEquals(IMarker.SEVERITY_ERROR, marker.getAttribute(IMarker.SEVERITY, -1));
		String nl = System.lineSeparator();
		// The text is the id, the type, the resource's string form and the attributes sorted by
		// name, one per line with the platform line separator.
		assertEquals(marker.getId() + nl + IMarker.PROBLEM + nl + "L/markers/dir/a.txt" + nl + "count=2" + nl + "fixable=true" + nl
				+ "message=Missing x in 3" + nl + "severity=2", Markers.toString(marker));
	}

	/** A typed marker without message; each build makes a new marker; null has no rule and prints as "null". */
	@Test
	void typedMarkerAndNulls() throws CoreException {
		IFile file = TestWorkspace.file(TestWorkspace.project("markers"), "b.txt", "b");
		MarkerBuilder builder = MarkerBuilder.on(file, IMarker.TASK).attribute(IMarker.PRIORITY, IMarker.PRIORITY_HIGH);
		builder.build();
		// Building twice from one builder makes two markers, not one updated marker.
		IMarker second = builder.build();
		assertEquals(2, file.findMarkers(IMarker.TASK, false, 0).length);
		// A typed marker gets only the attributes it was given; no message or severity is added.
		assertEquals("{priority=2}", second.getAttributes().toString());
		assertNull(Markers.getMarkerRule(null));
		assertEquals("null", Markers.toString(null));
	}
}
