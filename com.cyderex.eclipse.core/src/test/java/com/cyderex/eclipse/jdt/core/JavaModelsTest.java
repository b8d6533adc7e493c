/*
 * Builds one Java project before all tests, with four sources in package p under src and the
 * running JDK's jrt-fs.jar as its library. It then checks JavaModels lookups: project, compilation
 * units, source folders, annotation values, references and implementors. It also checks the
 * markers JavaMarkerBuilder puts on search matches and types. Expected offsets and lines are taken
 * from the source texts, so editing those texts moves them. projectAsSourceFolder reuses the
 * shared project's library entry, so it needs the setup to have run.
 */
package com.cyderex.eclipse.jdt.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cyderex.eclipse.core.resources.ProjectNatures;
import com.cyderex.eclipse.core.resources.TestWorkspace;
import com.google.common.collect.Iterables;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IAnnotation;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.search.SearchMatch;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class JavaModelsTest {

	/**
	 * Kept as a constant so the test can compute offsets in it with indexOf.
	 */
	private static final String USE = "package p;\n\npublic class Use {\n\tdouble f(Shape s, Square q) {\n\t\treturn s.area() + q.side;\n\t}\n}\n";

	private static IJavaProject javaProject;

	@BeforeAll
	static void javaProject() throws Exception {
		IProject project = TestWorkspace.project("java-model");
		ProjectNatures.addNature(project, JavaCore.NATURE_ID, null);
		TestWorkspace.file(project, "src/p/Marked.java", "package p;\nimport java.lang.annotation.*;\n"
				+ "@Retention(RetentionPolicy.RUNTIME)\n@Target({ElementType.TYPE, ElementType.METHOD})\npublic @interface Marked {}\n");
		TestWorkspace.file(project, "src/p/Shape.java", "package p;\npublic interface Shape {\n\tdouble area();\n}\n");
		TestWorkspace.file(project, "src/p/Square.java", "package p;\n@Marked\npublic class Square implements Shape {\n"
				+ "\tpublic int side;\n\tpublic double area() {\n\t\treturn side * side;\n\t}\n}\n");
		TestWorkspace.file(project, "src/p/Use.java", USE);
		javaProject = JavaCore.create(project);
		// src is the only source folder and bin the output folder; jrt-fs.jar of the running JDK
		// supplies the java.lang types.
		javaProject.setRawClasspath(new org.eclipse.jdt.core.IClasspathEntry[] { JavaCore.newSourceEntry(project.getFullPath().append("src")),
				JavaCore.newLibraryEntry(new Path(System.getProperty("java.home")).append("lib/jrt-fs.jar"), null, null) },
				project.getFullPath().append("bin"), null);
	}

	/**
	 * Shows each match as element name and offset, so a call inside method f of Use appears as
	 * "f@" plus its offset.
	 */
	private static String where(Iterable<SearchMatch> matches) {
		List<String> found = new ArrayList<>();
		for (SearchMatch match : matches)
			found.add(((IJavaElement) match.getElement()).getElementName() + "@" + match.getOffset());
		return found.toString();
	}

	/** The project's compilation units and source folder, an annotation's values, references and implementors. */
	@Test
	void javaModel() throws Exception {
		assertEquals(javaProject, JavaModels.asJavaProject(javaProject.getProject()));
		// A project without the Java nature gives null.
		assertNull(JavaModels.asJavaProject(TestWorkspace.project("not-java")));
		TreeSet<String> units = new TreeSet<>();
		for (ICompilationUnit unit : JavaModels.getCompilationUnits(javaProject))
			units.add(unit.getElementName());
		assertEquals("[Marked.java, Shape.java, Square.java, Use.java]", units.toString());
		// src is the project's single source element.
		assertEquals(javaProject.getProject().getFolder("src"), Iterables.getOnlyElement(JavaModels.getSourceElements(javaProject)).getResource());

		IType marked = javaProject.findType("p.Marked");
		IAnnotation retention = JavaModels.getAnnotation(marked, Retention.class);
		// Retention holds one enum value and Target an array of two, so the value check covers
		// both forms.
		assertTrue(JavaModels.hasAnnotationValue(retention, "value", RetentionPolicy.RUNTIME));
		assertFalse(JavaModels.hasAnnotationValue(retention, "value", RetentionPolicy.SOURCE));
		IAnnotation target = JavaModels.getAnnotation(marked, Target.class);
		assertTrue(JavaModels.hasAnnotationValue(target, "value", ElementType.METHOD));
		assertFalse(JavaModels.hasAnnotationValue(target, "value", ElementType.FIELD));
		// An annotation the type lacks gives null.
		assertNull(JavaModels.getAnnotation(marked, Deprecated.class));

		IType shape = javaProject.findType("p.Shape");
		IType square = javaProject.findType("p.Square");
		// The +2 skips "s.", so the offset points at "area", where the match starts.
		int useCall = USE.indexOf("s.area()") + 2;
		assertEquals("[f@" + useCall + "]", where(JavaModels.searchMethodReferences(shape.getMethod("area", new String[0]), javaProject)));
		// side is used twice in Square's area and once in Use, which gives 3 references.
		assertEquals(3, Iterables.size(JavaModels.searchFieldReferences(square.getField("side"), javaProject)));
		// The implementor match lies at the Shape reference in Square's implements clause.
		assertEquals("[Square@" + square.getCompilationUnit().getSource().indexOf("Shape {") + "]", where(JavaModels.searchImplementors(shape, javaProject)));
	}

	/** The same with the project itself as the source folder. */
	@Test
	void projectAsSourceFolder() throws Exception {
		IProject project = TestWorkspace.project("java-root");
		ProjectNatures.addNature(project, JavaCore.NATURE_ID, null);
		TestWorkspace.file(project, "q/A.java", "package q;\nclass A {\n\tvoid m() {\n\t}\n\tvoid n() {\n\t\tm();\n\t}\n}\n");
		IJavaProject root = JavaCore.create(project);
		root.setRawClasspath(new org.eclipse.jdt.core.IClasspathEntry[] { JavaCore.newSourceEntry(project.getFullPath()),
				javaProject.getRawClasspath()[1] }, project.getFullPath(), null);
		assertEquals(project, Iterables.getOnlyElement(JavaModels.getSourceElements(root)).getResource());
		// The only reference to m is its call in n.
		assertEquals(1, Iterables.size(JavaModels.searchMethodReferences(root.findType("q.A").getMethod("m", new String[0]), root)));
	}

	/** A problem marker on a search match and on a type, with line and character range. */
	@Test
	void javaMarkers() throws Exception {
		IType shape = javaProject.findType("p.Shape");
		SearchMatch call = Iterables.getOnlyElement(JavaModels.searchMethodReferences(shape.getMethod("area", new String[0]), javaProject));
		IMarker marker = JavaMarkerBuilder.on(call).message("Call of %s", "area").error().sourceId("test").build();
		assertEquals(javaProject.getProject().getFile("src/p/Use.java"), marker.getResource());
		assertEquals("Call of area", marker.getAttribute(IMarker.MESSAGE));
		assertEquals(5, marker.getAttribute(IMarker.LINE_NUMBER, -1));
		assertEquals(call.getOffset(), marker.getAttribute(IMarker.CHAR_START, -1));
		// CHAR_END is the offset just past the match.
		assertEquals(call.getOffset() + call.getLength(), marker.getAttribute(IMarker.CHAR_END, -1));
		assertEquals("test", marker.getAttribute(IMarker.SOURCE_ID));

		IMarker onType = JavaMarkerBuilder.on(shape).build(); // its range starts a line
		assertEquals(2, onType.getAttribute(IMarker.LINE_NUMBER, -1));
		assertEquals(shape.getSourceRange().getOffset(), onType.getAttribute(IMarker.CHAR_START, -1));
	}
}
