package com.cyderex.base;

import javax.annotation.Nullable;

/**
 * String utility methods missing from Guava's Strings.
 */
public final class Strings2 {

	private Strings2() {
		// Avoid instantiation
	}

	/**
	 * Returns true when the text is null, empty or made of white space only.
	 */
	public static boolean isBlank(@Nullable String text) {
		return text == null || text.trim().isEmpty();
	}

	/**
	 * Replaces each "%s" of the template, in order, with the string value of the next argument.
	 * Arguments left over are appended in square brackets; placeholders left over stay as they
	 * are.
	 */
	public static String simpleFormat(String template, @Nullable Object... args) {
		template = String.valueOf(template);
		if (args == null) {
			args = new Object[0];
		}
		StringBuilder builder = new StringBuilder(template.length() + 16 * args.length);
		int start = 0;
		int i = 0;
		while (i < args.length) {
			int placeholder = template.indexOf("%s", start);
			if (placeholder == -1) {
				break;
			}
			builder.append(template, start, placeholder).append(args[i++]);
			start = placeholder + 2;
		}
		builder.append(template, start, template.length());
		if (i < args.length) {
			builder.append(" [").append(args[i++]);
			while (i < args.length) {
				builder.append(", ").append(args[i++]);
			}
			builder.append(']');
		}
		return builder.toString();
	}

	/**
	 * Returns the text with its first character in lower case.
	 */
	public static String uncapitalize(String text) {
		if (text == null || text.isEmpty()) {
			return text;
		}
		return Character.toLowerCase(text.charAt(0)) + text.substring(1);
	}
}
