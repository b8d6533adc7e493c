/*
 * Builds problem markers for Java elements. The two factories work out a character range, and the
 * constructor turns it into line and offset attributes on a MarkerBuilder for the element's
 * resource. The fluent setters then add message, severity and source id before build creates the
 * marker.
 */
package com.cyderex.eclipse.jdt.core;

import com.google.common.base.Preconditions;
import com.cyderex.eclipse.core.resources.MarkerBuilder;

import javax.annotation.Nullable;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.ISourceRange;
import org.eclipse.jdt.core.ISourceReference;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.search.SearchMatch;

public final class JavaMarkerBuilder {
	private IJavaElement elem;
	private MarkerBuilder markerBuilder;
	
	/**
	 * A value of -1 means unknown, and each of the three position attributes is set only when it
	 * is known; a null element or resource throws NullPointerException.
	 */
	private JavaMarkerBuilder(IJavaElement elem, int charStart, int charEnd) throws JavaModelException {
		this.elem = Preconditions.checkNotNull(elem);
		IResource res = elem.getResource();
		Preconditions.checkNotNull(res);
		markerBuilder = MarkerBuilder.problemOn(res);
		int line = getLineNumber(elem, charStart);
		if (line != -1) {
			markerBuilder.attribute("lineNumber", line);
		}
		if (charStart != -1) {
			markerBuilder.attribute("charStart", charStart);
		}
		if (charEnd != -1) {
			markerBuilder.attribute("charEnd", charEnd);
		}
	}

	public static JavaMarkerBuilder on(IJavaElement elem) throws JavaModelException {
		int charStart = -1;
		int charEnd = -1;
		// Offsets come only from elements inside a compilation unit: offset 120 with length 30
		// gives charStart 120 and charEnd 150, and otherwise both stay -1.
		if (elem instanceof ISourceReference) {
			ISourceRange sourceRange = ((ISourceReference)elem).getSourceRange();
			ICompilationUnit unit = (ICompilationUnit)elem.getAncestor(IJavaElement.COMPILATION_UNIT);
			if (unit != null)  {
				charStart = sourceRange.getOffset();
				charEnd = sourceRange.getOffset()+sourceRange.getLength();
			}
		}
		return new JavaMarkerBuilder(elem, charStart, charEnd);			
	}

	public static JavaMarkerBuilder on(SearchMatch match) throws JavaModelException {
		// Match elements that are not Java elements are rejected with IllegalArgumentException
		// before the cast below.
		Preconditions.checkArgument(match.getElement() instanceof IJavaElement);
		int charStart = match.getOffset();
		int charEnd = match.getOffset()+match.getLength();
		return new JavaMarkerBuilder((IJavaElement)match.getElement(), charStart, charEnd);			
	}

	/**
	 * Counts the line separators before charStart to get a 1-based line. With separator \n and
	 * source "a\nb\nc", charStart 4 gives the prefix "a\nb\n", which splits into three pieces, so
	 * the line is 3.
	 */
	private int getLineNumber(IJavaElement elem, int charStart) throws JavaModelException {
		if (charStart == -1) {
			return -1;
		}
		ICompilationUnit unit = (ICompilationUnit)elem.getAncestor(IJavaElement.COMPILATION_UNIT);
		if (unit == null)  {
			return -1;
		}
		String fullSource = unit.getBuffer().getContents();
		// A charStart beyond the buffer length makes substring throw
		// StringIndexOutOfBoundsException.
		String source = fullSource.substring(0, charStart);
		// keep trailing empty lines so a position at a line start counts that line
		return source.split(unit.findRecommendedLineSeparator(), -1).length;
	}

	public JavaMarkerBuilder message(String template, @Nullable Object... args) {
		markerBuilder.message(template, args);
		return this;
	}
	
	public JavaMarkerBuilder error() {
		markerBuilder.error();
		return this;
	}

	public JavaMarkerBuilder warning() {
		markerBuilder.warning();
		return this;
	}
	
	public JavaMarkerBuilder sourceId(String sourceId) {
		markerBuilder.attribute("sourceId", sourceId);
		return this;
	}
	
	public IMarker build() throws CoreException {
		IMarker marker = markerBuilder.build();
		// This runs after the marker is created and stores the element's handle on it, so the
		// marker maps back to that element.
		JavaCore.getJavaCore().configureJavaElementMarker(marker, elem);
		return marker;
	}
}
