/*
 * Lists the cloud service types enabled in CloudCore in a sorted table so the user can pick one as
 * the first step of account creation. The page counts as complete only while getCloudServiceType
 * returns non-null. Every selection change recomputes that state. A double-click on an acceptable
 * selection moves the wizard on.
 */
package com.cyderex.eclipse.cloud.ui.wizards;

import com.cyderex.cloud.CloudServiceType;
import com.cyderex.base.Objects2;
import com.cyderex.eclipse.ui.viewers.Selections;
import com.cyderex.eclipse.cloud.core.CloudCore;
import com.cyderex.eclipse.cloud.ui.viewers.CloudViewers;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Table;

final class SelectCloudServiceWizardPage extends AbstractCloudServicesWizardPage {

  private TableViewer viewer;

  SelectCloudServiceWizardPage() {
    setTitle("Configure Cloud Account");
    setDescription("Select a cloud account");
  }

  @Override
  protected Control doCreateControl(Composite parent) {
    // The container fills its parent and grabs extra space, and the table inside does the same, so
    // the list grows with the dialog.
    Composite mainArea = new Composite(parent, SWT.NONE);
    GridDataFactory.fillDefaults().grab(true, true).applyTo(mainArea);
    GridLayoutFactory.swtDefaults().applyTo(mainArea);
    
    Table table = new Table(mainArea, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION | SWT.BORDER);
    GridDataFactory.fillDefaults().grab(true, true).applyTo(table);
    viewer = new TableViewer(table);
    viewer = new TableViewer(table);
    viewer.setContentProvider(new ArrayContentProvider());
    viewer.setLabelProvider(CloudViewers.LABEL_PROVIDER);
    // The default comparator orders rows by the text the label provider gives each element.
    viewer.setComparator(new ViewerComparator());
    // ArrayContentProvider turns each element of the enabled-types input into one row.
    viewer.setInput(CloudCore.getDefault().getEnabledTypes());
    viewer.addSelectionChangedListener(new ISelectionChangedListener() {
      @Override
      public void selectionChanged(SelectionChangedEvent event) {
        // Keeps the Next and Finish buttons in step with the current selection.
        setPageComplete(validatePage());
      }
    });
    viewer.addDoubleClickListener(new IDoubleClickListener() {
      @Override
      public void doubleClick(DoubleClickEvent event) {
        // Completion is updated before advancing, so the page is marked complete when the wizard
        // moves on. A double-click that yields no type only refreshes the state.
        setPageComplete(validatePage());
        if (validatePage()) {
          advanceToNextOrFinish();
        }
      }
    });
    
    // Sets the starting completion state before any selection event has fired.
    setPageComplete(validatePage());
    return mainArea;
  }


  /**
   * Selections and Objects2 reduce the selection to a CloudServiceType; validatePage treats a null
   * result as no valid choice.
   */
  CloudServiceType getCloudServiceType() {
    return Objects2.as(Selections.getSingleElement(viewer.getSelection()), CloudServiceType.class);
  }

  private boolean validatePage() {
    if (getCloudServiceType() != null) {
      return true;
    }
    return false;
  }

}
