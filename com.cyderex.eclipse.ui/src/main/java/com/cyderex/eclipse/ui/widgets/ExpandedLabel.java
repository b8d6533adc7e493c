/*
 * Shows text in a label that, while collapsed, is held to the height of a given number of lines,
 * with a More/Less link below it that appears only when the text needs more room. The constructor
 * builds the child widgets and hands them to a Controller, which owns the expanded flag. Resize
 * events on the content panel, label or bottom panel make the controller show or hide the link
 * row. A click on the link flips the flag, reapplies the height hint, lays out the ancestors again
 * and nudges the nearest scrolled composite so its scroll bars follow.
 */
package com.cyderex.eclipse.ui.widgets;

import com.google.common.base.Preconditions;
import com.cyderex.eclipse.core.runtime.Logs;
import com.cyderex.eclipse.ui.CommonUIPlugin;
import com.cyderex.eclipse.ui.dialogs.Dialogs;
import com.cyderex.eclipse.ui.graphics.SystemColor;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.Hyperlink;

/**
 * ExpandedLabel displays a label with button to expand / collapse the number of visible lines.
 */
public final class ExpandedLabel extends Composite {

  /**
   * Light background for the More/Less link; a single color shared by every instance.
   */
  private static final Color EXPAND_BUTTON_BG_COLOR = new Color(null, 236, 241, 247);
  private static final boolean DEBUG = false;
  private final Label label;
  private final Controller fController;

  /**
   * Holds the child widgets built by ExpandedLabel and the expanded flag; after construction, only
   * its listeners change the height hints.
   */
  static final class Controller {
    private final Composite fContentPanel;
    final Label fLabel;
    final Composite fBottomPanel;
    private final Hyperlink fExpandButton;

    /**
     * Starts collapsed and is flipped only by a click on the link.
     */
    boolean expandedState = false;
    final int fPreferredHeight;
    final int fExpandButtonHeight;

    private final Listener resizeListener = new Listener() {
      @Override
      public void handleEvent(final Event event) {
        // While expanded, the link row is left as it is, so Less stays clickable however the width
        // changes.
        if(expandedState) return;

        try {
          // Current size of label
          final Point oldSize = fLabel.getSize();

          // Size required by label
          final Point newSize = fLabel.computeSize(oldSize.x, SWT.DEFAULT, true);

          // Set size of button panel
          final boolean requiredExtraSpace = newSize.y > fPreferredHeight;
          // Example: with fPreferredHeight 48 and a label that needs 80 pixels at its current
          // width, the row gets fExpandButtonHeight; if the label needs 40, the row gets 0 and the
          // link is hidden.
          final int bottomPanelHeight = requiredExtraSpace ? fExpandButtonHeight : 0;
          GridDataFactory.fillDefaults().grab(true, false).hint(SWT.DEFAULT, bottomPanelHeight).applyTo(fBottomPanel);
          // Lays out the content panel and all its descendants so the new hint takes effect.
          fBottomPanel.getParent().layout(true,true);
        }
        catch (final Throwable exception) {
          // Failures are logged instead of being thrown out of the event handler.
          Logs.logError(exception, null, CommonUIPlugin.getDefault().getBundle());
        }
      }
    };

    private final HyperlinkAdapter expandButtonListener = new HyperlinkAdapter() {
      @Override
      public void linkActivated(final HyperlinkEvent e) {
        // The flag is flipped first so the size update below reads the new state; the link text is
        // refreshed in finally so it matches the flag even when resizing fails.
        expandedState = !expandedState;
        try {
          updateContentPanelSize(true);
        }
        catch (final Throwable exception) {
          Logs.logError(exception, null, CommonUIPlugin.getDefault().getBundle());
        }
        finally {
          try {
            updateExpandButtonLabel();
          }
          catch (final Throwable exception) {
            Logs.logError(exception, null, CommonUIPlugin.getDefault().getBundle());
          }
        }
      }
    };

    /**
     * Applies the height hint for the current state, lays out the widget's surroundings again and,
     * when asked, refreshes the nearest enclosing ScrolledComposite.
     */
    final void updateContentPanelSize(final boolean updateNearestScrolledComposite) {
      // Expanded drops the height hint so the panel takes its full computed height; collapsed
      // fixes it to fPreferredHeight and cuts off whatever lies beyond.
      GridDataFactory.fillDefaults().hint(SWT.DEFAULT, expandedState ? SWT.DEFAULT : fPreferredHeight).grab(true, true)
        .applyTo(fContentPanel);
      // Three parents up is the grandparent of the ExpandedLabel, so the widget's own parent is
      // laid out again around its new height. A top-level shell as the parent has no parent, and is
      // laid out itself.
      final Composite parentOfLabel = fContentPanel.getParent().getParent();
      (parentOfLabel.getParent() != null ? parentOfLabel.getParent() : parentOfLabel).layout(true, true);

      // The constructor passes false, so the initial setup stops after the layout.
      if(!updateNearestScrolledComposite) return;

      // Resize scrolled composite up-hierarchy to trigger scroll bar update.
      Composite parent = fContentPanel;
      // Walks up from the content panel and stops at the first ScrolledComposite; if a null or
      // disposed parent comes first, nothing more happens.
      while (parent != null && !parent.isDisposed()) {
        if(!(parent instanceof ScrolledComposite)){
          parent = parent.getParent();
          continue;
        }

        final ScrolledComposite nearestScrolledComposite = (ScrolledComposite) parent;
        final Rectangle bounds = nearestScrolledComposite.getBounds();

        // Widening by two pixels and then restoring the bounds makes the scrolled composite handle
        // a size change, which recomputes its scroll bars while its final bounds stay the same.
        bounds.width += 2;
        nearestScrolledComposite.setBounds(bounds);
        bounds.width -= 2;
        nearestScrolledComposite.setBounds(bounds);
        nearestScrolledComposite.setFocus();
        break;
      }
    }

    final void updateExpandButtonLabel() {
      // Collapsed shows More and expanded shows Less, each after two leading spaces.
      fExpandButton.setText("  " + (!expandedState ? "More" : "Less"));
    }

    /**
     * The height check runs before any listener is attached, so a rejected value leaves the
     * widgets unchanged; the last two calls set the initial More text and the collapsed height.
     */
    private Controller(final Composite contentPanel, final Label label, final Composite bottomPanel,
      final int preferredHeight, final Hyperlink expandButton, final int expandButtonHeight) {
      super();

      // A zero or negative height is rejected.
      fPreferredHeight = preferredHeight;
      Preconditions.checkArgument(fPreferredHeight > 0);

      fContentPanel = contentPanel;

      fLabel = label;
      fBottomPanel = bottomPanel;

      fContentPanel.addListener(SWT.Resize, resizeListener);
      fLabel.addListener(SWT.Resize, resizeListener);
      fBottomPanel.addListener(SWT.Resize, resizeListener);

      fExpandButton = expandButton;
      fExpandButton.addHyperlinkListener(expandButtonListener);
      fExpandButtonHeight = expandButtonHeight;
      updateExpandButtonLabel();
      updateContentPanelSize(false);
    }

  }

  /**
   * maxLines must be at least 2; the collapsed height is the pixel height that
   * Dialogs.charsToPixels gives for maxLines lines.
   */
  public ExpandedLabel(final Composite parent, final int style, final int textStyle, final int maxLines) {
    super(parent, style);
    Preconditions.checkArgument(maxLines > 1, "Invalid max lines: " + maxLines);

    // TODO prendere altezza Hyperlink e calcolare height non in modo precalcolato
    final int preferredHeight = Dialogs.charsToPixels(this, 1, maxLines).y;
    final Point expandButtonSize = Dialogs.charsToPixels(this, 8, 1); // Room for 8 characters on one line
    final int expandButtonHeight = expandButtonSize.y;
    final int expandButtonWidth = expandButtonSize.x;

    setFont(parent.getFont());
    setBackground(parent.getBackground());

    // Zero margins and spacing, so the widget adds no padding around its content.
    GridLayoutFactory.swtDefaults().spacing(0, 0).margins(0, 0).applyTo(this);

    // Content composite with label and expand button panel
    final Composite contentPanel = new Composite(this, SWT.NONE);
    {
      contentPanel.setFont(contentPanel.getParent().getFont());
      contentPanel.setBackground(contentPanel.getParent().getBackground());
      GridLayoutFactory.swtDefaults().numColumns(1).equalWidth(false).spacing(0, 0).margins(0, 0).applyTo(contentPanel);
      // Label
      {
        // The SEPARATOR bit is cleared so the label always shows text rather than a separator
        // line.
        label = new Label(contentPanel, textStyle & ~SWT.SEPARATOR);
        label.setFont(getFont());
        label.setBackground(getBackground());
        label.setForeground(getForeground());
        GridDataFactory.fillDefaults().grab(true, true).applyTo(label);
      }
      // Expand button panel
      {
        // Bottom panel with button on the right to expand/collapse label
        final Composite bottomPanel = new Composite(contentPanel, SWT.NONE);
        {
          bottomPanel.setFont(bottomPanel.getParent().getFont());
          bottomPanel.setBackground(bottomPanel.getParent().getBackground());
          // Two columns: a filler that takes the spare width, then the link.
          GridLayoutFactory.swtDefaults().numColumns(2).equalWidth(false).spacing(2, 0).margins(0, 0)
            .applyTo(bottomPanel);
          GridDataFactory.fillDefaults().grab(true, false).applyTo(bottomPanel);
          {
            // Growing filler
            final Label filler = new Label(bottomPanel, SWT.SEPARATOR | SWT.HORIZONTAL);
            filler.setBackground(filler.getParent().getBackground());
            // Grabbing the horizontal space pushes the link to the right edge.
            GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).grab(true, true).indent(2, 0).applyTo(filler);
          }
          {
            // Expand button
            final Hyperlink expandButton = new HyperlinkBuilder().text("").build(bottomPanel);
            expandButton.setUnderlined(false);
            expandButton.setForeground(SystemColor.DARK_BLUE.get());
            expandButton.setBackground(EXPAND_BUTTON_BG_COLOR);
            // The fixed size hint keeps the link's cell the same whatever its text.
            GridDataFactory.swtDefaults().align(SWT.END, SWT.FILL).grab(false, false)
              .hint(expandButtonWidth, expandButtonHeight).applyTo(expandButton);
            // Created last, once every child it manages exists.
            fController = new Controller(contentPanel, label, bottomPanel, preferredHeight, expandButton,
              expandButtonHeight);
          }
        }
      }
    }
  }

  /**
   * Replaces the label text and, only when it changed, reruns the resize check so the link row
   * appears or disappears for the new text; the handler ignores its event, so null is passed.
   */
  public void setText(final String string) {
    final String oldString = label.getText();
    label.setText(string);
    if(string.equals(oldString)) return;
    fController.resizeListener.handleEvent(null);
  }

}
