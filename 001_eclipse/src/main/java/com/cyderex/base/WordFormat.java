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

	UPPER_CAMEL {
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
		String join(List<String> words) {
			StringBuilder builder = new StringBuilder();
			for (String word : words) {
				builder.append(capitalize(word));
			}
			return builder.toString();
		}
	},

	PHRASE {
		@Override
		String join(List<String> words) {
			List<String> result = Lists.newArrayList();
			for (String word : words) {
				result.add(result.isEmpty() ? capitalize(word) : lowerCase(word));
			}
			return SPACE_JOINER.join(result);
		}
	},

	CAPITALIZED_WORDS {
		@Override
		String join(List<String> words) {
			List<String> result = Lists.newArrayList();
			for (String word : words) {
				result.add(capitalize(word));
			}
			return SPACE_JOINER.join(result);
		}
	},

	UNCAPITALIZED_WORDS {
		@Override
		String join(List<String> words) {
			List<String> result = Lists.newArrayList();
			for (String word : words) {
				result.add(lowerCase(word));
			}
			return SPACE_JOINER.join(result);
		}
	};

	private static final Splitter SPACES = Splitter.on(CharMatcher.WHITESPACE).omitEmptyStrings();

	private static final Joiner SPACE_JOINER = Joiner.on(' ');

	/**
	 * Converts the text, written in this format, to the target format.
	 */
	public String to(WordFormat target, String text) {
		return target.join(split(text));
	}

	List<String> split(String text) {
		return Lists.newArrayList(SPACES.split(text));
	}

	abstract String join(List<String> words);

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
