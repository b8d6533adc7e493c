package com.cyderex.eclipse.ui.viewers;

import com.google.common.base.Preconditions;

import java.util.Arrays;

import javax.annotation.Nullable;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * A common {@link TreeViewer} up/down buttons handler.
 * <p>
 * The provided buttons will be enabled/disabled depending if the selected
 * element is a valid source for a move, i.e. is not root and has siblings.
 * </p>
 * <p>
 * To handle the items movement, {@link #moveBeforeSibling(Object, Object)}
 * method must be overriden.
 * </p>
 */
public abstract class TreeViewerUpDownButtonHandler {

  /**
   * Move the {@code item} to the position immediately before {@code other}
   * item. Both items have the same parent item. {@code other} may be
   * {@code null}, in which case the item must be moved to the last position.
   *
   * @param item the element to be moved
   * @param other the other item, or {@code null} to move the item to the end
   */
  protected abstract void moveBeforeSibling(Object item, @Nullable Object other);

  /**
   * Apply this handler to the given {@link TreeViewer} and the two
   * {@link Button} which will control the user movement.
   *
   * @param treeViewer
   *          the {@link TreeViewer}
   * @param upButton
   *          the {@link Button} for up movement.
   * @param downButton
   *          the {@link Button} for down movement.
   */
  public final void applyTo(final TreeViewer treeViewer, final Button upButton, final Button downButton) {
    Preconditions.checkNotNull(treeViewer);
    Preconditions.checkNotNull(upButton);
    Preconditions.checkNotNull(downButton);
    // The buttons are re-evaluated each time the viewer's selection changes.
    treeViewer.addSelectionChangedListener(new ISelectionChangedListener() {
      @Override
      public synchronized void selectionChanged(SelectionChangedEvent event) {
        refreshButtons(treeViewer, upButton, downButton);
      }
    });

    upButton.addSelectionListener(new SelectionListener() {
      @Override
      public synchronized void widgetSelected(SelectionEvent e) {
        Tree tree = treeViewer.getTree();
        TreeItem[] selItems = tree.getSelection();
        // Only a single selected item that has a parent item is moved. Top-level items and
        // multiple selections are ignored.
        if (selItems.length == 1) {
          TreeItem selItem = selItems[0];
          TreeItem parentItem = selItem.getParentItem();
          if (parentItem != null) {
            TreeItem[] childItems = parentItem.getItems();
            int index = Arrays.asList(childItems).indexOf(selItem);
            // Moving up means moving before the previous sibling. At the first position the item
            // is instead moved to the end.
            if (index > 0) {
              TreeItem prevItem = childItems[index - 1];
              moveBeforeSibling(selItem.getData(), prevItem.getData());
              // The item's position has changed, so the enabled state is recomputed.
              refreshButtons(treeViewer, upButton, downButton);
            }
            else {
              moveBeforeSibling(selItem.getData(), null);
              refreshButtons(treeViewer, upButton, downButton);
            }
          }
        }
      }

      @Override
      public synchronized void widgetDefaultSelected(SelectionEvent e) {
        widgetSelected(e);
      }
    });

    downButton.addSelectionListener(new SelectionListener() {
      @Override
      public synchronized void widgetSelected(SelectionEvent e) {
        Tree tree = treeViewer.getTree();
        TreeItem[] selItems = tree.getSelection();
        if (selItems.length == 1) {
          TreeItem selItem = selItems[0];
          TreeItem parentItem = selItem.getParentItem();
          if (parentItem != null) {
            TreeItem[] childItems = parentItem.getItems();
            int index = Arrays.asList(childItems).indexOf(selItem);
            // Example with 5 children: index 2 is moved before index 4 and lands at index 3. Index
            // 3 and index 4 are passed null and moved to the end.
            if (index < childItems.length - 2) {
              // Moving down by one means moving before the item after the next one
              TreeItem nextItem = childItems[index + 2];
              moveBeforeSibling(selItem.getData(), nextItem.getData());
              refreshButtons(treeViewer, upButton, downButton);
            }
            else {
              moveBeforeSibling(selItem.getData(), null);
              refreshButtons(treeViewer, upButton, downButton);
            }
          }
        }
      }

      @Override
      public synchronized void widgetDefaultSelected(SelectionEvent e) {
        widgetSelected(e);
      }
    });
  }

  /**
   * Up is enabled unless the item is first, and down unless it is last. Both are disabled for no
   * selection, multiple selection, a top-level item, or an only child.
   */
  private void refreshButtons(TreeViewer treeViewer, final Button upButton, final Button downButton) {
    Tree tree = treeViewer.getTree();
    TreeItem[] selItems = tree.getSelection();
    if (selItems.length == 1) {
      TreeItem selItem = selItems[0];
      TreeItem parentItem = selItem.getParentItem();
      if (parentItem != null) {
        TreeItem[] childItems = parentItem.getItems();
        if (childItems.length > 1) {
          int index = Arrays.asList(childItems).indexOf(selItem);
          upButton.setEnabled(index > 0);
          downButton.setEnabled(index < childItems.length - 1);
          return;
        }
      }
    }
    upButton.setEnabled(false);
    downButton.setEnabled(false);
  }
}
