/*
 * Supplies shared Guava predicates over workspace resources: tests for resource type, existence,
 * accessibility, name and project nature. Stateless tests are enum singletons, while name and
 * nature tests are built per argument, and each predicate's toString names the test.
 */
package com.cyderex.eclipse.core.resources;

import com.google.common.base.Predicate;
import com.google.common.base.Predicates;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

public class WorkspacePredicates {

	private static enum IsAccessiblePredicate implements Predicate<IResource> {
		INSTANCE;

		public boolean apply(IResource resource) {
			return resource.isAccessible();
		}

		@Override
		public String toString() {
			return "IsAccessible";
		}
	}

	/**
	 * Matches on getType() alone; toString turns the constant name into a label, so FOLDER gives
	 * "IsFolder".
	 */
	private static enum IsResourceTypePredicate implements Predicate<IResource> {

		FILE(IResource.FILE),

		FOLDER(IResource.FOLDER),

		PROJECT(IResource.PROJECT),

		ROOT(IResource.ROOT);

		private int type;

		IsResourceTypePredicate(int type) {
			this.type = type;
		}

		public boolean apply(IResource resource) {
			if (resource.getType() == type)
				return true;
			return false;
		}

		@Override
		public String toString() {
			return new StringBuilder()
					.append("Is")
					.append(Character.toUpperCase(name().charAt(0)))
					.append(name().substring(1).toLowerCase())
					.toString();
		}
	}

	private static enum ExistsPredicate implements Predicate<IResource> {
		INSTANCE;

		public boolean apply(IResource resource) {
			return resource.exists();
		}

		@Override
		public String toString() {
			return "Exists";
		}
	}

	/**
	 * Defined as not a file, so it holds for folders, projects and the workspace root alike.
	 */
	private static final Predicate<IResource> IS_CONTAINER = Predicates.not(isFile());

	private static final class HasNaturePredicate implements Predicate<IProject> {

		private final String natureId;

		public HasNaturePredicate(String natureId) {
			this.natureId = natureId;
		}

		/**
		 * An inaccessible project, or a CoreException while reading its natures, counts as not
		 * having the nature instead of failing.
		 */
		public boolean apply(IProject project) {
			try {
				if (project.isAccessible() && project.hasNature(natureId))
					return true;
				return false;
			} catch (CoreException ex) {
				return false;
			}
		}

		@Override
		public String toString() {
			return new StringBuilder().append("HasNature ").append(natureId).toString();
		}
	}

	private static final class HasNamePredicate implements Predicate<IResource> {

		private final String name;

		public HasNamePredicate(String name) {
			this.name = name;
		}

		/**
		 * Exact, case-sensitive match against the resource's last path segment only.
		 */
		public boolean apply(IResource resource) {
			return resource.getName().equals(name);
		}

		@Override
		public String toString() {
			return new StringBuilder().append("HasName ").append(name).toString();
		}
	}

	private WorkspacePredicates() {
	}

	public static final Predicate<IResource> isFile() {
		return IsResourceTypePredicate.FILE;
	}

	public static final Predicate<IResource> isFolder() {
		return IsResourceTypePredicate.FOLDER;
	}

	public static final Predicate<IResource> isProject() {
		return IsResourceTypePredicate.PROJECT;
	}

	public static final Predicate<IResource> isRoot() {
		return IsResourceTypePredicate.ROOT;
	}

	public static final Predicate<IResource> isContainer() {
		return IS_CONTAINER;
	}

	public static final Predicate<IResource> exists() {
		return ExistsPredicate.INSTANCE;
	}

	public static final Predicate<IResource> isAccessible() {
		return IsAccessiblePredicate.INSTANCE;
	}

	public static final Predicate<IProject> hasNature(String natureId) {
		return new HasNaturePredicate(natureId);
	}

	public static final Predicate<IResource> hasName(String name) {
		return new HasNamePredicate(name);
	}
}
