/*
 * Supplies default progress texts for operations. The task name comes from the runtime class's
 * simple name when it ends in "Operation", with the first word turned into its ing form. The error
 * message reuses that task name with its first word uncapitalized. Operations are not cancelable
 * unless a subclass overrides isCancelable.
 */
package com.cyderex.eclipse.ui.operations;

import com.google.common.base.Joiner;
import com.google.common.base.Splitter;
import com.google.common.collect.Lists;
import com.cyderex.base.Strings2;
import com.cyderex.base.WordFormat;

import java.util.List;

/**
 * A base implementation of {@link IOperationWithProgress} which derives the
 * default task name by the class simple name if any, otherwise uses as default
 * task name <code>"Executing operation"</code>.
 */
public abstract class AbstractOperationWithProgress<T> implements IOperationWithProgress<T> {
  private final static String OPERATION_TOKEN = "Operation";

  @Override
  public String getTaskName() {
    String simpleName = getClass().getSimpleName();
    String task = "Executing operation";
    // A class not ending in "Operation" keeps the default task name; anonymous classes have an
    // empty simple name, so they do too. A class named exactly "Operation" would leave nothing to
    // format, so it also keeps the default.
    if (simpleName.endsWith(OPERATION_TOKEN) && !simpleName.equals(OPERATION_TOKEN)) {
      simpleName = simpleName.substring(0, simpleName.length() - OPERATION_TOKEN.length());
      simpleName = WordFormat.UPPER_CAMEL.to(WordFormat.PHRASE, simpleName);
      List<String> tokens = Lists.newArrayList(Splitter.on(' ').split(simpleName));
      // Only the first word changes, so the leading verb of a name like SaveFileOperation becomes
      // "Saving".
      tokens.set(0, toGerund(tokens.get(0)));
      task = Joiner.on(' ').join(tokens);
    }
    return task;
  }

  @Override
  public String getErrorMessage() {
    return String.format("An error occurred %s", uncapitalizeFirstWord(getTaskName()));
  }

  @Override
  public boolean isCancelable() {
    return false;
  }

  private static String toGerund(String infinitive) {
    // A trailing e is dropped before adding ing, so "Save" gives "Saving" and "Load" gives
    // "Loading".
    if (infinitive.endsWith("e")) {
      return infinitive.substring(0, infinitive.length() - 1).concat("ing");
    }
    return infinitive.concat("ing");
  }

  private static String uncapitalizeFirstWord(String text) {
    // The task name is split into words again so that only its first word is lowercased, and it
    // reads as a clause after "An error occurred".
    List<String> tokens = Lists.newArrayList(Splitter.on(' ').split(WordFormat.UPPER_CAMEL.to(WordFormat.PHRASE, text)));
    if (!tokens.isEmpty()) {
      tokens.set(0, Strings2.uncapitalize(tokens.get(0)));
      return Joiner.on(' ').join(tokens);
    }
    return text;
  }
}
