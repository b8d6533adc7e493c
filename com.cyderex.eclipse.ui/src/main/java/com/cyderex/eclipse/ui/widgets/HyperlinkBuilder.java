/*
 * Fluent builder that collects a wrap flag and text, then creates a Hyperlink under a given parent
 * with foreground and underlining taken from the display's form hyperlink settings. Each setter
 * returns the builder for chaining, and build can be called more than once.
 */
package com.cyderex.eclipse.ui.widgets;

import com.google.common.base.Preconditions;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.HyperlinkSettings;
import org.eclipse.ui.forms.widgets.Hyperlink;

public class HyperlinkBuilder {

  private boolean wrap;
  private String text;

  public HyperlinkBuilder wrap(final boolean wrap) {
    this.wrap = wrap;
    return this;
  }

  public HyperlinkBuilder text(final String text) {
    this.text = text;
    return this;
  }

  public Hyperlink build(final Composite parent) {
    Preconditions.checkNotNull(parent);

    final Hyperlink hyperlink = new Hyperlink(parent, wrap ? SWT.WRAP : SWT.NULL);
    hyperlink.setText(text);

    final HyperlinkSettings settings = new HyperlinkSettings(parent.getDisplay());
    hyperlink.setForeground(settings.getForeground());
    // Underlined only in the always-underline mode; every other mode leaves it off.
    hyperlink.setUnderlined(settings.getHyperlinkUnderlineMode() == HyperlinkSettings.UNDERLINE_ALWAYS);

    return hyperlink;
  }

}
