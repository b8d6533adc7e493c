/*
 * Helpers over the Java model of a workspace project: getting a project's Java view, its source
 * compilation units and source folders, reading annotations by simple name, and running JDT
 * searches. The three search methods share one flow. The source folders from getSourceElements
 * become the search scope, and the default participant runs the search. A requestor then keeps
 * only matches whose element is a Java element, which is what JavaMarkerBuilder.on(SearchMatch)
 * requires.
 */
package com.cyderex.eclipse.jdt.core;

import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.cyderex.eclipse.core.resources.WorkspacePredicates;
import com.cyderex.eclipse.core.resources.Workspaces;

import java.lang.annotation.Annotation;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.core.IAnnotatable;
import org.eclipse.jdt.core.IAnnotation;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IField;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IMemberValuePair;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.search.IJavaSearchConstants;
import org.eclipse.jdt.core.search.IJavaSearchScope;
import org.eclipse.jdt.core.search.SearchEngine;
import org.eclipse.jdt.core.search.SearchMatch;
import org.eclipse.jdt.core.search.SearchParticipant;
import org.eclipse.jdt.core.search.SearchPattern;
import org.eclipse.jdt.core.search.SearchRequestor;

public final class JavaModels {
	private JavaModels() {
	}

	/**
	 * A project without the Java nature gives null, so callers must check the result before using
	 * it.
	 */
	public static IJavaProject asJavaProject(IProject project) {
		if (WorkspacePredicates.hasNature(JavaCore.NATURE_ID).apply(project)) {
			return JavaCore.create(project);
		} else {
			return null;
		}
	}

	public static Iterable<ICompilationUnit> getCompilationUnits(IJavaProject javaProject) throws JavaModelException {
		List<ICompilationUnit> units = Lists.newArrayList();
		// Only package fragment roots among the project's children are walked; children of any
		// other kind are ignored.
		for (IJavaElement elem : javaProject.getChildren()) {
			switch (elem.getElementType()) {
			case IJavaElement.PACKAGE_FRAGMENT_ROOT:
				getCompilationUnits((IPackageFragmentRoot) elem, units);
				break;
			}
		}
		return units;
	}

	private static void getCompilationUnits(IPackageFragmentRoot root, List<ICompilationUnit> units) throws JavaModelException {
		for (IJavaElement elem : root.getChildren()) {
			// Only source roots contribute, so archives and binary class folders add no units.
			switch (root.getKind()) {
			case IPackageFragmentRoot.K_SOURCE:
				switch (elem.getElementType()) {
				case IJavaElement.PACKAGE_FRAGMENT:
					getCompilationUnits((IPackageFragment) elem, units);
					break;
				}
			}
		}
	}

	private static void getCompilationUnits(IPackageFragment fragment, List<ICompilationUnit> units) throws JavaModelException {
		// Adds every compilation unit held directly in this package; subpackages are separate
		// fragments, reached through the root's children.
		units.addAll(Arrays.asList(fragment.getCompilationUnits()));
	}
	
	public static Iterable<IJavaElement> getSourceElements(IJavaProject project) throws JavaModelException {
		List<IJavaElement> sourceFolders = Lists.newArrayList();
		// Passing true skips classpath entries that cannot be resolved instead of failing on them.
		for (IClasspathEntry entry : project.getResolvedClasspath(true)) {
			switch (entry.getEntryKind()) {
			case IClasspathEntry.CPE_SOURCE:
				// A source entry of one segment is the project itself, which is no folder.
				sourceFolders.add(entry.getPath().segmentCount() == 1 ? project.getPackageFragmentRoot(project.getProject())
						: JavaCore.create(Workspaces.getRoot().getFolder(entry.getPath())));
				break;
			}
		}
		return sourceFolders;
	}
	
	public static IAnnotation getAnnotation(IAnnotatable annotatable, Class<? extends Annotation> annClass)
			throws JavaModelException {
		// Annotations are matched by simple name only, so same-named annotations from different
		// packages cannot be told apart; the first match wins, and no match gives null.
		return Iterables.find(Arrays.asList(annotatable.getAnnotations()),
				JavaModelPredicates.hasElementName(annClass.getSimpleName()), null);
	}
	
	public static boolean hasAnnotationValue(IAnnotation ann, String memberName, Enum<?> enumValue)
			throws JavaModelException {
		// Builds the form Outer.CONSTANT, such as RetentionPolicy.RUNTIME. Member values are
		// compared against exactly this string, so a bare RUNTIME or a fully qualified spelling
		// does not match.
		String enumValueFullName = new StringBuilder()
			.append(enumValue.getDeclaringClass().getSimpleName())
			.append('.')
			.append(enumValue.name())
			.toString();
		for (IMemberValuePair pair : ann.getMemberValuePairs()) {
			if (memberName.equals(pair.getMemberName())) {
				Object value = pair.getValue();
				if (value instanceof String) {
					if (enumValueFullName.equals(value)) {
						return true;
					}
				}
				else  if (value instanceof Object[]) {
					for (Object obj : (Object[]) value) {
						if (obj instanceof String) {
							if (enumValueFullName.equals(obj)) {
								return true;
							}
						}
						else {
							throw new IllegalArgumentException("Unrecognized annotation value: " + obj);
						}
					}
				}
			}
		}
		// Returns false when the member is absent, when it holds a value of another type, or when
		// no element matches.
		return false;
	}
	
	public static Iterable<SearchMatch> searchMethodReferences(
		IMethod method,
		IJavaProject project) throws CoreException {
		// Only source folders are in scope, so references inside libraries and binary classes are
		// not reported.
		Iterable<IJavaElement> sourceFolders = getSourceElements(project);
		IJavaSearchScope scope = SearchEngine.createJavaSearchScope(Iterables.toArray(sourceFolders, IJavaElement.class));
		final List<SearchMatch> matches = Lists.newArrayList();
		SearchRequestor requestor = new SearchRequestor() {
			@Override
			public void acceptSearchMatch(SearchMatch match) {
				if (match.getElement() instanceof IJavaElement){
					matches.add(match);
				}
			}
		};
		SearchEngine searchEngine = new SearchEngine();
		// Erasure matching ignores type arguments when comparing, unlike the exact matching used
		// by the field and implementor searches.
		SearchPattern searchPattern = SearchPattern.createPattern(
			method, 
			IJavaSearchConstants.REFERENCES,
			SearchPattern.R_ERASURE_MATCH);
		// With a null progress monitor this call blocks until the search ends, so the list is
		// complete when it is returned.
		searchEngine.search(
			searchPattern, 
			new SearchParticipant[] {
				SearchEngine.getDefaultSearchParticipant()
			}, 
			scope,
			requestor, 
			null);
		return matches;
	}
	
	public static Iterable<SearchMatch> searchFieldReferences(
		IField field,
		IJavaProject project) throws CoreException {
		Iterable<IJavaElement> sourceFolders = getSourceElements(project);
		IJavaSearchScope scope = SearchEngine.createJavaSearchScope(Iterables.toArray(sourceFolders, IJavaElement.class));
		final List<SearchMatch> matches = Lists.newArrayList();
		SearchRequestor requestor = new SearchRequestor() {
			@Override
			public void acceptSearchMatch(SearchMatch match) {
				if (match.getElement() instanceof IJavaElement){
					matches.add(match);
				}
			}
		};
		SearchEngine searchEngine = new SearchEngine();
		// Same flow as the method search, but with exact matching on references to the field.
		SearchPattern searchPattern = SearchPattern.createPattern(
			field, 
			IJavaSearchConstants.REFERENCES,
			SearchPattern.R_EXACT_MATCH);
		searchEngine.search(
			searchPattern, 
			new SearchParticipant[] {SearchEngine.getDefaultSearchParticipant()}, 
			scope, 
			requestor, 
			null);
		return matches;
	}
	
	public static Iterable<SearchMatch> searchImplementors(
		IType type,
		IJavaProject project) throws CoreException {
		Iterable<IJavaElement> sourceFolders = getSourceElements(project);
		IJavaSearchScope scope = SearchEngine.createJavaSearchScope(Iterables.toArray(sourceFolders, IJavaElement.class));
		final List<SearchMatch> matches = Lists.newArrayList();
		SearchRequestor requestor = new SearchRequestor() {
			@Override
			public void acceptSearchMatch(SearchMatch match) {
				if (match.getElement() instanceof IJavaElement){
					matches.add(match);
				}
			}
		};
		SearchEngine searchEngine = new SearchEngine();
		// IMPLEMENTORS reports types that implement or extend the given type within the source
		// folders.
		SearchPattern searchPattern = SearchPattern.createPattern(
			type, 
			IJavaSearchConstants.IMPLEMENTORS,
			SearchPattern.R_EXACT_MATCH);
		searchEngine.search(
			searchPattern, 
			new SearchParticipant[] {SearchEngine.getDefaultSearchParticipant()}, 
			scope, 
			requestor, 
			null);
		return matches;
	}
}
