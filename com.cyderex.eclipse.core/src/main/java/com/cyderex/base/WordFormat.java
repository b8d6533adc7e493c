package com.cyderex.base;

import com.google.common.base.CharMatcher;
import com.google.common.base.Joiner;
import com.google.common.base.Splitter;
import com.google.common.collect.Lists;

import java.util.List;

/**
 * Ways of writing a sequence of words, for example "AccessKeyId" (UPPER_CAMEL), "Access key id"
 * (PHRASE), "Access Key Id" (CAPITALIZED_WORDS) and "access key id" (UNCAPITALIZED_WORDS). A word
 * written in capitals only, such as "URL", keeps its case in every format.
 */
public enum WordFormat {

	UPPER_CAMEL("") {
		@Override
		List<String> split(String text) {
			List<String> words = Lists.newArrayList();
			for (String part : SPACES.split(text)) {
				int start = 0;
				for (int i = 1; i < part.length(); i++) {
					char c = part.charAt(i);
					char previous = part.charAt(i - 1);
					boolean nextIsLower = i + 1 < part.length() && Character.isLowerCase(part.charAt(i + 1));
					// A word starts at a capital after a small letter or digit, or at the last
					// capital of an acronym that a small letter follows ("ServerURL", "URLPath").
					if (Character.isUpperCase(c)
							&& (!Character.isUpperCase(previous) || nextIsLower)) {
						words.add(part.substring(start, i));
						start = i;
					}
				}
				words.add(part.substring(start));
			}
			return words;
		}

		@Override
		String format(String word, boolean first) {
			return capitalize(word);
		}
	},

	PHRASE(" ") {
		@Override
		String format(String word, boolean first) {
			return first ? capitalize(word) : lowerCase(word);
		}
	},

	CAPITALIZED_WORDS(" ") {
		@Override
		String format(String word, boolean first) {
			return capitalize(word);
		}
	},

	UNCAPITALIZED_WORDS(" ") {
		@Override
		String format(String word, boolean first) {
			return lowerCase(word);
		}
	};

	private static final Splitter SPACES = Splitter.on(CharMatcher.WHITESPACE).omitEmptyStrings();

	private final Joiner joiner;

	private WordFormat(String separator) {
		joiner = Joiner.on(separator);
	}

	/**
	 * Converts the text, written in this format, to the target format.
	 */
	public String to(WordFormat target, String text) {
		return target.join(split(text));
	}

	List<String> split(String text) {
		return Lists.newArrayList(SPACES.split(text));
	}

	/**
	 * Joins the words, each written by {@link #format(String, boolean)}.
	 */
	String join(List<String> words) {
		List<String> result = Lists.newArrayList();
		for (String word : words) {
			result.add(format(word, result.isEmpty()));
		}
		return joiner.join(result);
	}

	/**
	 * Writes one word in this format; first tells whether it begins the text.
	 */
	abstract String format(String word, boolean first);

	private static String capitalize(String word) {
		return word.isEmpty() ? word : Character.toUpperCase(word.charAt(0)) + word.substring(1);
	}

	private static String lowerCase(String word) {
		return isAcronym(word) ? word : word.toLowerCase();
	}

	private static boolean isAcronym(String word) {
		return word.length() > 1 && CharMatcher.JAVA_UPPER_CASE.matchesAllOf(word);
	}
}
