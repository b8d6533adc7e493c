package com.cyderex.mf.core;

import com.cyderex.base.WordFormat;

/**
 * Utility methods for models.
 */
public final class Models {

	private Models() {
		// Avoid instantiation
	}

	/**
	 * Returns the property's name in the format: "Access Key Id" or "access key id" for
	 * <code>AccessKeyId</code>.
	 */
	public static String toString(Class<? extends IModelProperty> property, WordFormat format) {
		return WordFormat.UPPER_CAMEL.to(format, property.getSimpleName());
	}

}
