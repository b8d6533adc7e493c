package com.cyderex.base;

import javax.annotation.Nullable;

/**
 * Object utility methods missing from Guava's Objects.
 */
public final class Objects2 {

	private Objects2() {
		// Avoid instantiation
	}

	/**
	 * Returns the object cast to the type, or null when it is null or not an instance of it.
	 */
	@Nullable
	public static <T> T as(@Nullable Object object, Class<T> type) {
		return type.isInstance(object) ? type.cast(object) : null;
	}
}
