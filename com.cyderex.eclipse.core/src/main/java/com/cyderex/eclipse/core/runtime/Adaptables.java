/*
 * Typed adapter lookup that yields null for null inputs or for a result of the wrong class.
 */
package com.cyderex.eclipse.core.runtime;

import javax.annotation.Nullable;

import org.eclipse.core.runtime.IAdaptable;

public final class Adaptables {
	
	private Adaptables() {
	}

	@SuppressWarnings("unchecked")
	public static <T extends Object> T getAdapter(@Nullable
		final IAdaptable adaptable, @Nullable 
		Class<T> adapter) {
		if (adaptable == null || adapter == null) {
			return null;
		}
		
		Object obj = adaptable.getAdapter(adapter);
		// A null result also fails isInstance, so the unchecked cast below only ever receives a T.
		if (adapter.isInstance(obj)) {
			return (T) obj;
		}
		return null;
	}
}
