/*
 * Helpers for JFace viewers: one selects and reveals a single element, and one builds a filter
 * that shows only a fixed set of workspace resources.
 */
package com.cyderex.eclipse.ui.viewers;

import com.google.common.collect.ImmutableSet;

import java.util.Set;

import javax.annotation.Nullable;

import org.eclipse.core.resources.IResource;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

public final class Viewers {

  private Viewers() {
  }

  public static void selectAndReveal(Viewer viewer, @Nullable Object elem) {
    // A null element leaves the current selection unchanged rather than clearing it.
    if (elem != null) {
      viewer.setSelection(new StructuredSelection(elem), true);
    }
  }

  public static ViewerFilter newWorkbenchViewerFilter(Iterable<? extends IResource> resources) {
    return new WorkbenchViewerFilter(resources);
  }

  private final static class WorkbenchViewerFilter extends ViewerFilter {

    private Set<? extends IResource> resources;

    public WorkbenchViewerFilter(Iterable<? extends IResource> resources) {
      // The resources are copied up front, so later changes to the given iterable do not affect
      // filtering.
      this.resources = ImmutableSet.copyOf(resources);
    }

    @Override
    public boolean select(Viewer viewer, Object parentElement, Object element) {
      // Each element is tested alone and its parent is ignored, so a child of a shown resource is
      // hidden unless it is listed itself.
      return resources.contains(element);
    }
  }
}
