/*
 * Shows either a message with a link for adding a cloud account or the tree of configured
 * services, depending on whether the CloudCore service list is empty. createPartControl builds
 * both panels as cards of a stack layout and registers the view on the services document, and
 * dispose unregisters it. Each model change is handled on the UI thread, where the card is chosen
 * again and the services part refreshed. Two static actions open this view and the add-account
 * wizard.
 */
package com.cyderex.eclipse.cloud.ui.views;

import com.google.common.collect.Lists;
import com.cyderex.eclipse.core.runtime.Logs;
import com.cyderex.eclipse.ui.Workbenches;
import com.cyderex.eclipse.ui.dialogs.StackLayoutHelper;
import com.cyderex.eclipse.ui.graphics.CommonImage;
import com.cyderex.eclipse.ui.graphics.SystemColor;
import com.cyderex.eclipse.ui.widgets.Displays;
import com.cyderex.eclipse.ui.wizards.Wizards;
import com.cyderex.eclipse.cloud.core.CloudCore;
import com.cyderex.eclipse.cloud.ui.CloudUI;
import com.cyderex.eclipse.cloud.ui.graphics.CloudImage;
import com.cyderex.eclipse.cloud.ui.wizards.NewCloudServiceWizard;
import com.cyderex.mf.core.IModelChangedListener;
import com.cyderex.mf.core.ModelChangedEvent;

import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.ui.views.properties.IPropertySheetPage;
import org.eclipse.ui.views.properties.PropertySheetEntry;
import org.eclipse.ui.views.properties.PropertySheetPage;

/**
 * A view to manage cloud services.
 */
public class CloudServicesView extends ViewPart implements IModelChangedListener {
 
	/**
	 * Also the anchor text of the link: the selection listener compares event text against it, and
	 * SWT reports an anchor's text when it has no href.
	 */
	private static final String ANCHOR_ADD_TEXT = "here"; //$NON-NLS-1$

	private StackLayoutHelper stackLayoutHelper;

	private final CloudServicesPart servicesPart = new CloudServicesPart();

	/**
	 * An action to open this view.
	 */
	public static final Action OPEN_CLOUD_SERVICES_VIEW_ACTION = new Action(
			"Open Cloud Accounts View") { //$NON-NLS-1$
		{
			// The instance initializer sets the id and icon once, when the shared action is
			// created.
			setId("OPEN_CLOUD_SERVICES_VIEW_ACTION"); //$NON-NLS-1$
			setImageDescriptor(CloudImage.CLOUD.getDescriptor());
		}

		public void run() {
			try {
				// Opening the view is deferred to the UI thread, and failures there or while
				// scheduling are logged instead of thrown.
				Displays.getDisplay().asyncExec(new Runnable() {

					public void run() {
						try {
							Workbenches
									.getActivePage()
									.showView(
											"com.cyderex.eclipse.cloud.ui.views.CloudServicesView") //$NON-NLS-1$
									.setFocus();
						} catch (Throwable exception) {
							Logs.logError(exception,
									exception.getLocalizedMessage(),
									CloudUI.getDefault().getBundle());
						}
					}

				});
			} catch (Throwable exception) {
				Logs.logError(exception, exception.getLocalizedMessage(),
						CloudUI.getDefault().getBundle());
			}
		}
	};

	/**
	 * Shared by every instance of the view, both on the toolbar and behind the link in the message
	 * panel.
	 */
	static final IAction ADD_CLOUD_SERVICE_ACTION = new AddCloudServiceAction();

	public void createPartControl(Composite parent) {
		createActions();

		List<Composite> cards = Lists.newArrayList();

		Composite messagePanel = new Composite(parent, SWT.NONE);
		messagePanel.setBackground(SystemColor.WHITE.get());
		messagePanel.setFont(messagePanel.getParent().getFont());
		GridDataFactory.fillDefaults().grab(true, true).applyTo(messagePanel);
		GridLayoutFactory.swtDefaults().spacing(0, 0).applyTo(messagePanel);
		Link link = new Link(messagePanel, SWT.NONE);
		link.setText(String.format(
				"No cloud account defined. Click <a>%s</a> to configure a cloud account.", //$NON-NLS-1$
				ANCHOR_ADD_TEXT));
		link.setBackground(messagePanel.getBackground());
		GridDataFactory.fillDefaults().grab(true, false).applyTo(link);
		link.addListener(SWT.Selection, new Listener() {

			public void handleEvent(Event event) {
				try {
					if (ANCHOR_ADD_TEXT.equals(event.text)) {
						ADD_CLOUD_SERVICE_ACTION.run();
					}
				} catch (Throwable exception) {
					Logs.logError(exception, exception.getLocalizedMessage(),
							CloudUI.getDefault().getBundle());
				}
			}
		});
		// The order of adds fixes the indices used by updateStackLayout: the message panel is card
		// 0 and the services panel is card 1.
		cards.add(messagePanel);

		Composite servicesPanel = servicesPart.createControl(parent);
		servicesPart.createActions(getViewSite().getActionBars());
		cards.add(servicesPanel);

		getSite().setSelectionProvider(servicesPart.getViewer());

		// The helper must exist before updateStackLayout and setFocus run, since both use it.
		stackLayoutHelper = new StackLayoutHelper(cards.toArray(new Composite[0]));
		updateStackLayout();
		
		// Registering last means a change event can only reach a view whose stack and services
		// part already exist.
		CloudCore.getDefault().getCloudServices().getDocument()
		.addModelChangedListener(this);
	}

	private void createActions() {
		IToolBarManager toolBarMgr = getViewSite().getActionBars()
				.getToolBarManager();
		toolBarMgr.add(ADD_CLOUD_SERVICE_ACTION);
		getViewSite().getActionBars().updateActionBars();
	}

	/**
	 * @see org.eclipse.ui.part.WorkbenchPart#setFocus()
	 */
	public void setFocus() {
		try {
			// Focus goes to whichever card is showing.
			stackLayoutHelper.getActiveCard().setFocus();
		} catch (Throwable exception) {
			Logs.logError(exception, exception.getLocalizedMessage(),
					CloudUI.getDefault().getBundle());
		}
	}

	public void modelChanged(ModelChangedEvent event) {
		// Change events are handled through asyncExec so the layout and tree updates run on the UI
		// thread; errors there are logged.
		Displays.getDisplay().asyncExec(new Runnable() {

			public void run() {
				try {
					updateStackLayout();
					servicesPart.update(CloudCore.getDefault().getCloudServices());
				} catch (Exception exception) {
					Logs.logError(exception, CloudUI.getDefault().getBundle());
				}

			}
		});

	}
	
	private void updateStackLayout() {
		// An empty service list shows the message card, and one or more services show the tree.
		if (CloudCore.getDefault().getCloudServices().getCloudServiceList().isEmpty()) {
			stackLayoutHelper.turnCard(0);
		} else {
			stackLayoutHelper.turnCard(1);
		}
	}
	
	public void dispose() {
		// Removing the listener pairs with the registration in createPartControl, so no events
		// reach a disposed view.
		CloudCore.getDefault().getCloudServices().getDocument()
		.removeModelChangedListener(this);
		super.dispose();
	}
	
	public Object getAdapter(Class adapter) {
		if (adapter == IPropertySheetPage.class) {
			// a new page each time: the Properties view disposes the page it was given when it closes
			PropertySheetPage propertyPage = new PropertySheetPage();
			PropertySheetEntry root = new PropertySheetEntry();
			// Property sources for the selected elements come from
			// CloudServicePropertySourceProvider.
			root.setPropertySourceProvider(new CloudServicePropertySourceProvider());
			propertyPage.setRootEntry(root);
			return propertyPage;
		}
		return super.getAdapter(adapter);
	}

	private static final class AddCloudServiceAction extends Action {

		AddCloudServiceAction() {
			setText("Cloud Account"); //$NON-NLS-1$
			setToolTipText("Add Cloud Account"); //$NON-NLS-1$
			// The icon is the cloud image combined with the NEW_OVR overlay.
			setImageDescriptor(CloudImage.CLOUD.getDescriptor(null, CommonImage.NEW_OVR, null, null));
		}

		public void run() {
			NewCloudServiceWizard wizard = new NewCloudServiceWizard();
			// Opens the wizard in a dialog on the active workbench shell; the action itself keeps
			// no state.
			Wizards.openDialog(Workbenches.getActiveShell(), wizard);
		}
	} 
}
