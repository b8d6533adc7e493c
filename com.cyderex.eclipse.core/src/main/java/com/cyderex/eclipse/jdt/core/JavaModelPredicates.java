/*
 * Guava predicates over the Java model: one matches elements by exact name, and the other tests
 * whether a method is a constructor.
 */
package com.cyderex.eclipse.jdt.core;

import com.google.common.base.Predicate;
import com.google.common.collect.ComputationException;

import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.JavaModelException;

public final class JavaModelPredicates {

	private static final class HasElementNamePredicate implements Predicate<IJavaElement> {
		private String name;

		public HasElementNamePredicate(String name) {
			this.name = name;
		}

		@Override
		public boolean apply(IJavaElement elem) {
			// This is a case-sensitive exact comparison against the simple element name; a null
			// name given to the factory throws here on first use.
			return name.equals(elem.getElementName());
		}
		
		@Override
		public String toString() {
			return new StringBuilder("HasName ")
				.append(name)
				.toString();
		}
	}
	
	/**
	 * There is a single stateless instance, so isConstructor hands out the same object on every
	 * call.
	 */
	private enum IsConstructorPredicate implements Predicate<IMethod> {
		INSTANCE;
		
		@Override
		public boolean apply(IMethod input) {
			try {
				return input.isConstructor();
			} catch (JavaModelException e) {
				// Because apply cannot throw checked exceptions, model failures surface as an
				// unchecked ComputationException.
				throw new ComputationException(e);
			}
		}
	}
	
	private JavaModelPredicates() {
	}
	
	public static Predicate<IMethod> isConstructor() {
		return IsConstructorPredicate.INSTANCE;
	}
	
	public final static Predicate<IJavaElement> hasElementName(String name) {
		return new HasElementNamePredicate(name);
	}
	
}
