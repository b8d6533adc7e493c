/*
 * Shows the user's cloud accounts in a tree and supplies the actions that act on the current
 * selection. createControl builds a multi-select TreeViewer over the core's cloud service list,
 * and createActions registers workbench global handlers whose enabled state is recomputed on each
 * selection change. A per-service cache in the content provider holds folder nodes such as
 * "Applications", whose contents are fetched through callables supplied by the service. Each
 * action derives its enabled state from the viewer selection in computeEnabled, and
 * fillContextMenu, addAction and performGlobalAction call update() before showing or running an
 * action. createControl must run before createActions, update or any action, since all of them
 * read the viewer.
 */
package com.cyderex.eclipse.cloud.ui.views;

import com.google.common.base.Preconditions;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.cyderex.cloud.CloudApplication;
import com.cyderex.cloud.model.IAmazonElasticBeanstalkService;
import com.cyderex.cloud.model.ICloudElement;
import com.cyderex.cloud.model.ICloudService;
import com.cyderex.cloud.model.ICloudServices;
import com.cyderex.cloud.model.IOpenShiftService;
import com.cyderex.cloud.model.ICydeRexCloudService;
import com.cyderex.cloud.model.OpenShiftApplication;
import com.cyderex.base.Objects2;
import com.cyderex.eclipse.core.runtime.Logs;
import com.cyderex.eclipse.ui.Workbenches;
import com.cyderex.eclipse.ui.graphics.CommonImage;
import com.cyderex.eclipse.ui.viewers.AbstractTreeContentProvider;
import com.cyderex.eclipse.ui.viewers.Selections;
import com.cyderex.eclipse.ui.viewers.TreeNode;
import com.cyderex.eclipse.ui.widgets.Controls;
import com.cyderex.eclipse.ui.widgets.IContextMenuProvider;
import com.cyderex.eclipse.ui.wizards.Wizards;
import com.cyderex.eclipse.cloud.core.CloudCore;
import com.cyderex.eclipse.cloud.ui.CloudUI;
import com.cyderex.eclipse.cloud.ui.graphics.CloudImage;
import com.cyderex.eclipse.cloud.ui.jobs.ClearDatabaseJob;
import com.cyderex.eclipse.cloud.ui.jobs.RestartApplicationServerJob;
import com.cyderex.eclipse.cloud.ui.jobs.RestartOpenShiftApplicationJob;
import com.cyderex.eclipse.cloud.ui.jobs.StartPortForwardingJob;
import com.cyderex.eclipse.cloud.ui.jobs.StopPortForwardingJob;
import com.cyderex.eclipse.cloud.ui.viewers.CloudViewers;
import com.cyderex.eclipse.cloud.ui.wizards.EditCloudServiceWizard;
import com.cyderex.eclipse.cloud.ui.wizards.ExportCloudServicesWizard;
import com.cyderex.eclipse.cloud.ui.wizards.ImportCloudServicesWizard;
import com.cyderex.mf.core.IModelElement;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;

/**
 * Constitutes a part of the Cloud Services views, displaying cloud services in
 * a tree viewer and providing the necessary actions.
 */
final class CloudServicesPart implements IContextMenuProvider {

  /**
   * Constant indicating the id of the action {@link ImportCloudServicesAction}
   */
  static final String IMPORT_CLOUD_SERVICE_ACTION_ID = "com.cyderex.eclipse.cloud.ui.views.CloudServicesView_IMPORT_CLOUD_SERVICE_ACTION_ID"; //$NON-NLS-1$

  /**
   * Constant indicating the id of the action {@link ExportCloudServicesAction}
   */
  static final String EXPORT_CLOUD_SERVICE_ACTION_ID = "com.cyderex.eclipse.cloud.ui.views.CloudServicesView_EXPORT_CLOUD_SERVICE_ACTION_ID"; //$NON-NLS-1$

  /**
   * Each action is created once per part and shared by the context menu, the global handlers and
   * performGlobalAction, so all three entry points see the same enabled state.
   */
  private final DeleteAction deleteAction = new DeleteAction();
  private final RefreshAction refreshAction = new RefreshAction();
  private final RestartApplicationAction restartAction = new RestartApplicationAction();
  private final ClearDatabaseAction clearDBAction = new ClearDatabaseAction();
  private final EditCloudServiceAction editCloudServiceAction = new EditCloudServiceAction();
  private final ImportCloudServicesAction importCloudServicesAction = new ImportCloudServicesAction();
  private final ExportCloudServicesAction exportCloudServicesAction = new ExportCloudServicesAction();
  private final StartPortForwardingAction startPortForwardingAction = new StartPortForwardingAction();
  private final StopPortForwardingAction stopPortForwardingAction = new StopPortForwardingAction();
  /**
   * The restart, start and stop port forwarding actions for OpenShift applications are not
   * registered in createActions; they are reached through the context menu or performGlobalAction.
   */
  private final RestartOpenShiftApplicationAction restartOpenShiftApplicationAction = new RestartOpenShiftApplicationAction();

  /**
   * Stays null until createControl runs; the actions and the content provider read selection,
   * shell and content provider through this field.
   */
  private TreeViewer viewer;

  /**
   * Create the control for this part.
   * 
   * @param parent
   * @return the control
   */
  Composite createControl(final Composite parent) {
    // A second call throws IllegalStateException rather than replacing the viewer that the
    // listener and actions are already bound to.
    Preconditions.checkState(viewer == null, "Control already created."); //$NON-NLS-1$
    Composite mainArea = new Composite(parent, SWT.NONE);
    GridLayoutFactory.fillDefaults().applyTo(mainArea);
    // SWT.MULTI lets Delete and Refresh act on several services at once, while Restart and Clear
    // Database look only at the first selected element.
    viewer = new TreeViewer(mainArea, SWT.H_SCROLL | SWT.V_SCROLL | SWT.MULTI);
    GridDataFactory.fillDefaults().grab(true, true).applyTo(viewer.getTree());
    // The default ViewerComparator sorts siblings by their label text, so the order of the service
    // list does not decide the display order.
    viewer.setComparator(new ViewerComparator());
    viewer.setContentProvider(new TreeContentProvider());
    viewer.setLabelProvider(CloudViewers.LABEL_PROVIDER);
    // The root is the ICloudServices object; TreeContentProvider.getChildren turns it into the
    // top-level list of services.
    viewer.setInput(CloudCore.getDefault().getCloudServices());
    // This part supplies the menu contents through fillContextMenu.
    Controls.addContextMenu(viewer.getTree(), this);
    return mainArea;
  }

  /**
   * @return the viewer
   */
  public TreeViewer getViewer() {
    return viewer;
  }

  /**
   * Create global action handlers.
   * 
   * @param actionBars
   */
  void createActions(IActionBars actionBars) {
    // Delete, Refresh and Properties use the workbench's standard action ids so the standard menu
    // entries and key bindings reach these actions; Restart and Clear Database use their own ids.
    actionBars.setGlobalActionHandler(ActionFactory.DELETE.getId(), deleteAction);
    actionBars.setGlobalActionHandler(ActionFactory.REFRESH.getId(), refreshAction);
    actionBars.setGlobalActionHandler(RestartApplicationAction.ID, restartAction);
    actionBars.setGlobalActionHandler(ClearDatabaseAction.ID, clearDBAction);
    actionBars.setGlobalActionHandler(ActionFactory.PROPERTIES.getId(), editCloudServiceAction);
    // The handlers' enabled state follows the selection, for Edit > Delete and Alt+Enter as well.
    ISelectionChangedListener updater = new ISelectionChangedListener() {
      @Override
      public void selectionChanged(SelectionChangedEvent event) {
        // Only these five registered handlers are updated here; import, export and the OpenShift
        // actions get their state refreshed by addAction or performGlobalAction when used.
        for (IUpdateAction action : new IUpdateAction[] {deleteAction, refreshAction, restartAction, clearDBAction, editCloudServiceAction}) {
          action.update();
        }
      }
    };
    viewer.addSelectionChangedListener(updater);
    // The listener ignores its event argument, so a null call is enough to set the initial enabled
    // state before any selection has happened.
    updater.selectionChanged(null);
  }

  /**
   * Update a cloud element.
   * 
   * @param elem
   */
  void update(ICloudElement elem) {
    // Refreshes only the subtree under elem and does not reset the cached folder nodes, so a
    // service's folders are not reloaded the way RefreshAction reloads them.
    viewer.refresh(elem);
  }

  @Override
  public void fillContextMenu(final IMenuManager menuMgr) {
    // Only ICloudService elements count, so selecting an application or a folder node gives an
    // empty set and freeAccountSelected is false.
    Collection<ICloudService> cloudServices = getSelectedServices();
    boolean freeAccountSelected = isFreeAccountSelected(cloudServices);
    boolean openShiftApplicationSelected = isOpenShiftApplicationSelected();
    // The "New" submenu with the add-service action is added whatever the selection.
    IMenuManager newSubMenu = new MenuManager("New");
    newSubMenu.add(CloudServicesView.ADD_CLOUD_SERVICE_ACTION);
    menuMgr.add(newSubMenu);
    menuMgr.add(new Separator());
    // When the account with the fixed free-account name is among the selected services, Delete,
    // Properties and Export are left out, so it cannot be removed, edited or exported from this
    // menu.
    if (!freeAccountSelected) {
      addAction(menuMgr, true, deleteAction);
      menuMgr.add(new Separator());
    }
    addAction(menuMgr, true, refreshAction);
    menuMgr.add(new Separator());
    // Restart and Clear Database appear only while enabled, and the following separator is added
    // only if at least one of them was added.
    boolean restartOrClearAdded = addAction(menuMgr, false, restartAction);
    // The |= operator evaluates addAction even when Restart was already added, so Clear Database
    // is still checked and possibly added.
    restartOrClearAdded |= addAction(menuMgr, false, clearDBAction);
    if (restartOrClearAdded) {
      menuMgr.add(new Separator());
    }
    if (!freeAccountSelected) {
      addAction(menuMgr, false, editCloudServiceAction);
    }
    
    // The three OpenShift actions are offered only when a single OpenShiftApplication is selected;
    // each still appears only while its own computeEnabled returns true.
    if(openShiftApplicationSelected){
      addAction(menuMgr, false, restartOpenShiftApplicationAction);
      addAction(menuMgr, false, startPortForwardingAction);
      addAction(menuMgr, false, stopPortForwardingAction);
    }
    menuMgr.add(new Separator());
    if (!freeAccountSelected) {
      // Import and Export are passed with showAlways set, so Export is shown disabled when there
      // are no services rather than hidden.
      addAction(menuMgr, true, importCloudServicesAction, exportCloudServicesAction);
    } else {
      addAction(menuMgr, true, importCloudServicesAction);
    }
  }

  /**
   * Adds the specified actions to the manager.
   * 
   * @param manager
   * @param showAlways
   *            If true, it's showed also if the action is disabled
   * @param actions
   * @return true if one or more actions are added
   */
  private static boolean addAction(final IMenuManager manager, boolean showAlways, final IAction... actions) {
    // A null array arises only from an explicit null argument; nothing is added and false is
    // returned.
    if (actions == null) {
      return false;
    }
    boolean added = false;
    for (IAction action : actions) {
      // Refresh the enabled state of updatable actions
      if (action instanceof IUpdateAction) {
        ((IUpdateAction) action).update();
      }
      // For example, with showAlways false and restartAction disabled the action is skipped and
      // added stays false, which suppresses the separator in fillContextMenu.
      if (showAlways || action.isEnabled()) {
        manager.add(action);
        added = true;
      }
    }
    return added;
  }

  /**
   * Performs a global action.
   * 
   * @param id
   */
  void performGlobalAction(final String id) {
    // Each id is compared by calling equals on the known constant, so a null id matches no branch
    // and ends in the warning below.
    IAction action = null;
    if (ActionFactory.DELETE.getId().equals(id)) {
      action = deleteAction;
    } else if (ActionFactory.PROPERTIES.getId().equals(id)) {
      action = editCloudServiceAction;
    } else if (ActionFactory.REFRESH.getId().equals(id)) {
      action = refreshAction;
    } else if (RestartApplicationAction.ID.equals(id)) {
      action = restartAction;
    } else if (IMPORT_CLOUD_SERVICE_ACTION_ID.equals(id)) {
    	action = importCloudServicesAction;
    } else if (EXPORT_CLOUD_SERVICE_ACTION_ID.equals(id)) {
    	action = exportCloudServicesAction;
    } else if (ClearDatabaseAction.ID.equals(id)) {
      action = clearDBAction;
    } else if (StartPortForwardingAction.ID.equals(id)) {
      action = startPortForwardingAction;
    } else if (StopPortForwardingAction.ID.equals(id)) {
        action = stopPortForwardingAction;
    } else if (RestartOpenShiftApplicationAction.ID.equals(id)) {
        action = restartOpenShiftApplicationAction;
    }
      
    // An unknown id is only logged as a warning; nothing runs.
    if (action == null) {
      Logs.logWarning(null, "Action " + id + " not found", //$NON-NLS-1$ //$NON-NLS-2$
          CloudUI.getDefault().getBundle());
      return;
    }
    // Enablement is recomputed from the current selection before deciding, and a disabled action
    // is skipped silently.
    if (action instanceof IUpdateAction) {
      ((IUpdateAction) action).update();
    }
    if (action.isEnabled()) {
      action.run();
    }
  }
  
  /**
   * Returns the cloud services selected in the viewer.
   * 
   * @return the cloud services
   */
  private Collection<ICloudService> getSelectedServices() {
    // A HashSet drops duplicates and does not keep the selection order.
    Collection<ICloudService> services = Sets.newHashSet();
    // Folder nodes, applications and other non-service elements in the selection are skipped.
    for (Iterator<?> i = Selections.toStructuredSelection(viewer.getSelection()).iterator(); i.hasNext();) {
      Object obj = i.next();
      if (obj instanceof ICloudService) {
        services.add((ICloudService) obj);
      }
    }
    return services;
  }

  /**
   * Provides the content to display in the cloud services tree.
   */
  private final class TreeContentProvider extends AbstractTreeContentProvider {

    /**
     * Loaded on the first getChildren call for a service and keyed by the service object; no size
     * limit or expiry is configured and nothing here invalidates entries, so later calls return
     * the same TreeNode instances, which RefreshAction resets instead of replacing.
     */
    private LoadingCache<Object, List<Object>> childrenCache = CacheBuilder.newBuilder().build(new CacheLoader<Object, List<Object>>() {

      @Override
      public List<Object> load(Object key) throws Exception {
        // Services of this kind get two folders, Applications and Databases, each given the
        // service's callable for its contents.
        if (key instanceof IAmazonElasticBeanstalkService) {
          IAmazonElasticBeanstalkService service = (IAmazonElasticBeanstalkService) key;
          List<Object> children = Lists.newArrayList();
          children.add(new TreeNode.Builder(service, viewer).label("Applications")
              .image(CommonImage.FOLDER.get(null, null, CommonImage.APPLICATION_OVR, null))
              .childrenCallable(service.getApplicationDescriptionListCallable())
              .build());
          children.add(new TreeNode.Builder(service, viewer).label("Databases")
              .image(CommonImage.FOLDER.get(null, null, CommonImage.DATABASE_OVR, null))
              .childrenCallable(service.getDBInstanceListCallable())
              .build());
          // ImmutableList.copyOf makes the cached list unmodifiable; getChildren hands the viewer
          // array copies of it.
          return ImmutableList.copyOf(children);
        } else if (key instanceof ICydeRexCloudService) {
          ICydeRexCloudService service = (ICydeRexCloudService) key;
          List<Object> children = Lists.newArrayList();
          children.add(new TreeNode.Builder(service, viewer).label("Applications")
              .image(CommonImage.FOLDER.get(null, null, CommonImage.APPLICATION_OVR, null))
              .childrenCallable(service.getCloudApplicationListCallable())
              .build());
          return ImmutableList.copyOf(children);
        } else if (key instanceof IOpenShiftService){
          IOpenShiftService service = (IOpenShiftService) key;
          List<Object> children = Lists.newArrayList();
          children.add(new TreeNode.Builder(service, viewer).label("Applications")
              .image(CommonImage.FOLDER.get(null, null, CommonImage.APPLICATION_OVR, null))
              .childrenCallable(service.getCloudApplicationListCallable())
              .build());
          return ImmutableList.copyOf(children);
        }
        // Any other key gives an empty list, though getChildren consults the cache only for the
        // three service kinds above.
        return ImmutableList.of();
      }

    });

    /**
     * Resets the cached container nodes of the given service, so that their children are
     * loaded again on the next viewer refresh.
     */
    void clearChildrenCache(ICloudService service) {
        // asMap().get reads without triggering the loader, so a service whose children were never
        // requested has nothing to reset and no nodes are created.
        List<Object> children = childrenCache.asMap().get(service);
        if (children != null) {
            // The nodes are reset in place rather than rebuilt, so their identity is kept and
            // RefreshAction can re-expand the same objects after the refresh.
            for (TreeNode node : Iterables.filter(children, TreeNode.class)) {
                node.reset();
            }
            return;
        }
    }

    @Override
    public Object[] getChildren(Object parentElement) {
      // The root yields the top-level services straight from the model, with no caching.
      if (parentElement instanceof ICloudServices) {
        return ((ICloudServices) parentElement).getCloudServiceList().toArray();
      } else if (parentElement instanceof IAmazonElasticBeanstalkService) {
        return childrenCache.getUnchecked(parentElement).toArray();
      } else if (parentElement instanceof IOpenShiftService) {
        return childrenCache.getUnchecked(parentElement).toArray();
      } else if (parentElement instanceof ICydeRexCloudService) {
          return childrenCache.getUnchecked(parentElement).toArray();
      } else if (parentElement instanceof TreeNode) {
        return ((TreeNode) parentElement).getChildren();
      } else {
        return new Object[0];
      }
    }

    @Override
    public Object getParent(Object element) {
      // Model elements report their parent through the model; RefreshAction relies on a folder
      // node's parent being the service it was built for.
      if (element instanceof IModelElement) {
        return ((IModelElement) element).getParentElement();
      } else if (element instanceof TreeNode) {
        return ((TreeNode) element).getParent();
      }
      return null;
    }

  }

  /**
   * Lets the selection listener, addAction and performGlobalAction recompute any action's enabled
   * state without knowing its concrete type.
   */
  private interface IUpdateAction {
    void update();
  }

  /**
   * Base class for an action whose enabled state is computed on update.
   */
  private static abstract class AbstractAction extends Action implements IUpdateAction {

    public AbstractAction() {
      super();
    }

    public AbstractAction(String text, ImageDescriptor image) {
      super(text, image);
    }

    public AbstractAction(String text) {
      super(text);
    }

    /**
     * isEnabled and setEnabled are final, so subclasses state their enablement only by
     * implementing computeEnabled.
     */
    @Override
    public final boolean isEnabled() {
      return super.isEnabled();
    }

    @Override
    public final void setEnabled(boolean enabled) {
      super.setEnabled(enabled);
    }

    @Override
    public final void update() {
      // JFace Action.setEnabled fires a property change when the state changes, which lets menus
      // and registered handlers follow the new value.
      setEnabled(computeEnabled());
    }

    /**
     * Evaluates whether the action is enabled for the current selection
     * 
     * @return true if is enabled
     */
    abstract boolean computeEnabled();

  }

  /**
   * Delete cloud services action.
   */
  private final class DeleteAction extends AbstractAction {

    private DeleteAction() {
      // Text and icon come from the constructor; the standard delete id is attached only through
      // createActions.
      super("Delete", CommonImage.DELETE.getDescriptor());
    }

    @Override
    public void run() {
      delete(getSelectedServices());
    }

    private void delete(final Collection<ICloudService> services) {
      // An empty set returns without a dialog; this happens when only applications or folders are
      // selected, since computeEnabled accepts any non-empty selection.
      if (services == null || services.isEmpty()) {
        return;
      }
      // Checked here as well because the global Delete handler reaches this code without the menu
      // filtering in fillContextMenu.
      if (isFreeAccountSelected(services)) {
          return;
      }
      String msg = null;
      // For example, one service named 'A' gives "remove cloud account 'A'", and three services
      // give "remove these 3 cloud accounts".
      if (services.size() == 1) {
        msg = String.format("Are you sure you want to remove cloud account '%s'?", services.iterator().next().getName()); //$NON-NLS-1$
      } else {
        msg = String.format("Are you sure you want to remove these %d cloud accounts?", services.size()); //$NON-NLS-1$
      }
      // Cancelling the dialog deletes none of the services.
      if (!MessageDialog.openConfirm(viewer.getTree().getShell(), "Confirm Delete", msg)) {
        return;
      }
      // Each service is deleted through CloudCore, and the whole tree is refreshed from its root
      // after each deletion.
      for (ICloudService service : services) {
        CloudCore.getDefault().deleteCloudService(service);
        viewer.refresh();
      }
    }

    @Override
    boolean computeEnabled() {
      // Enabled for any non-empty selection, even one that holds no service.
      return !viewer.getSelection().isEmpty();
    }

  }

  /**
   * Refresh cloud services action.
   */
  private final class RefreshAction extends AbstractAction {

    private RefreshAction() {
      super("Refresh", CommonImage.REFRESH_TOOL.getDescriptor());
    }

    @Override
    public void run() {
      refresh(getSelectedServices());
    }

    private void refresh(final Collection<ICloudService> services) {
      if (services == null || services.isEmpty()) {
        return;
      }
      // Expanded folder nodes of the services being refreshed are recorded first, so they can be
      // expanded again after their children are reset.
      List<Object> expandedChildren = Lists.newArrayList();
      for (Object expandedElem : viewer.getExpandedElements()) {
        if (expandedElem instanceof TreeNode) {
          TreeNode node = (TreeNode) expandedElem;
          // Only TreeNode elements whose parent is one of the refreshed services are kept; other
          // expanded elements are not re-expanded by this method.
          if (services.contains(node.getParent())) {
            expandedChildren.add(expandedElem);
          }
        }
      }
      // All caches are reset before any refresh, so each viewer.refresh below asks nodes that
      // reload their children.
      for (ICloudService service : services) {
        ((TreeContentProvider) viewer.getContentProvider()).clearChildrenCache(service);
      }
      for (ICloudService service : services) {
        viewer.refresh(service);
      }
      // expandToLevel with level 1 opens just the node itself, so deeper expanded levels under it
      // are not restored.
      for (Object expandedChild : expandedChildren) {
        viewer.expandToLevel(expandedChild, 1);
      }
    }

    @Override
    boolean computeEnabled() {
      return !viewer.getSelection().isEmpty();
    }

  }

  /**
   * Restart Application Server Action
   */
  private final class RestartApplicationAction extends AbstractAction {

    /**
     * Registered as a global handler id in createActions and matched in performGlobalAction.
     */
    public static final String ID = "com.cyderex.cloud.actions.RestartApplicationAction"; //$NON-NLS-1$

    private RestartApplicationAction() {
      super("Restart Application", CloudImage.RESTART_TOOL.getDescriptor());
    }

    @Override
    public void run() {
      try {
        // The job runs asynchronously; the catch only covers exceptions from building or
        // scheduling it, not failures inside the job.
        RestartApplicationServerJob restartAppJob = new RestartApplicationServerJob("Restarting cloud application server", getSelectedApplication());//$NON-NLS-1$
        restartAppJob.schedule();
      } catch (Exception e) {
        Logs.logError(e, "An error occurred restarting application", CloudUI.getDefault().getBundle());//$NON-NLS-1$ 
      }
    }

    @Override
    boolean computeEnabled() {
      // Enabled only when the first selected element is a CloudApplication that reports it can
      // restart its application server.
      if (getSelectedApplication() != null) {
          return true;
      }
      return false;
    }

    private CloudApplication getSelectedApplication() {
      ISelection selection = viewer.getSelection();
      // With several elements selected only the first one is checked, so the rest of the selection
      // has no effect.
      if (!selection.isEmpty() && selection instanceof IStructuredSelection) {
        Object obj = ((IStructuredSelection) selection).getFirstElement();
        if (obj instanceof CloudApplication && ((CloudApplication) obj).canRestartApplicationServer()) {
          return (CloudApplication) obj;
        }
      }
      return null;
    }

  }

  /**
   * Clear Database Action
   */
  private final class ClearDatabaseAction extends AbstractAction {

    public static final String ID = "com.cyderex.cloud.actions.ClearDatabaseAction"; //$NON-NLS-1$

    private ClearDatabaseAction() {
      super("Clear Database", CloudImage.CLEAR_DB_TOOL.getDescriptor());
    }

    @Override
    public void run() {
      try {
        ClearDatabaseJob clearDBJob = new ClearDatabaseJob("Clearing cloud database", getSelectedApplication());//$NON-NLS-1$
        clearDBJob.schedule();
      } catch (Exception e) {
        Logs.logError(e, "An error occurred clearing the database", CloudUI.getDefault().getBundle());//$NON-NLS-1$ 
      }
    }

    @Override
    boolean computeEnabled() {
      // Both conditions are needed: the application must allow clearing its database and be a free
      // application, so a clearable non-free application leaves the action disabled.
      if (getSelectedApplication() != null && getSelectedApplication().isFreeApplication()) {
        return true;
      }
      return false;
    }

    private CloudApplication getSelectedApplication() {
      ISelection selection = viewer.getSelection();
      if (!selection.isEmpty() && selection instanceof IStructuredSelection) {
        Object obj = ((IStructuredSelection) selection).getFirstElement();
        if (obj instanceof CloudApplication && ((CloudApplication) obj).canClearDatabase()) {
          return (CloudApplication) obj;
        }
      }
      return null;
    }

  }

  /**
   * Edit cloud service properties.
   */
  private final class EditCloudServiceAction extends AbstractAction {

    private EditCloudServiceAction() {
      super("Properties");
    }

    @Override
    public void run() {
      // Opens the edit wizard for the single selected service; computeEnabled keeps the action
      // disabled when no service is found.
      EditCloudServiceWizard wizard = new EditCloudServiceWizard(getSelectedCloudService());
      Wizards.openDialog(Workbenches.getActiveShell(), wizard);
    }

    @Override
    boolean computeEnabled() {
      if (getSelectedCloudService() != null) {
        return true;
      }
      return false;
    }

    private ICloudService getSelectedCloudService() {
      // computeEnabled treats a null result here as no editable service.
      return Objects2.as(Selections.getSingleElement(viewer), ICloudService.class);
    }

  }

  /**
   * Import Cloud Services Action
   */
  private final class ImportCloudServicesAction extends AbstractAction {

    /**
     * Unlike the other actions this one sets its id, text, tooltip and image through setters, and
     * the id is what performGlobalAction matches.
     */
    ImportCloudServicesAction() {
      setId(IMPORT_CLOUD_SERVICE_ACTION_ID);
      setText("Import Cloud Accounts...");
      setToolTipText("Import Cloud Accounts");
      setImageDescriptor(CloudImage.CLOUD_IMPORT_TOOL.getDescriptor());
    }

    @Override
    boolean computeEnabled() {
      // Import needs no selection and is always enabled.
      return true;
    }
    
    @Override
    public void run() {
      ImportCloudServicesWizard wizard = new ImportCloudServicesWizard();
      // The cast holds because a JFace TreeViewer returns a structured selection.
      wizard.init(PlatformUI.getWorkbench(), (IStructuredSelection) viewer.getSelection());
      WizardDialog dialog = new WizardDialog(viewer.getTree().getShell(), wizard);
      dialog.open();
    }

  }
  
  /**
   * Export Cloud Services Action
   */
  private final class ExportCloudServicesAction extends AbstractAction {

    ExportCloudServicesAction() {
      setId(EXPORT_CLOUD_SERVICE_ACTION_ID);
      setText("Export Cloud Accounts...");
      setToolTipText("Export Cloud Accounts");
      setImageDescriptor(CloudImage.CLOUD_EXPORT_TOOL.getDescriptor());
    }

    @Override
    boolean computeEnabled() {
      // Export depends only on whether any cloud service exists, not on the selection.
      return !CloudCore.getDefault().getCloudServices().getCloudServiceList().isEmpty();
    }
    
    @Override
    public void run() {
      ExportCloudServicesWizard wizard = new ExportCloudServicesWizard();
      wizard.init(PlatformUI.getWorkbench(), (IStructuredSelection) viewer.getSelection());
      WizardDialog dialog = new WizardDialog(viewer.getTree().getShell(), wizard);
      dialog.open();
    }

  }

  /**
   * @param cloudServices
   * @return true if the free cloud account is among the given services
   */
  private boolean isFreeAccountSelected(Collection<ICloudService> cloudServices) {
    // The free account is recognised only by an exact, case-sensitive name match, so any service
    // with that name is treated as the free account whatever its type.
    boolean freeAccountSelected = false;
    for(ICloudService service : cloudServices){
      if(service.getName().equals("Free CydeRex Cloud Account")){
        freeAccountSelected = true;
        break;
      }
    }
    return freeAccountSelected;
  }

  private boolean isOpenShiftApplicationSelected() {
    // The instanceof test is false for null, so this is true only when the single-element lookup
    // yields an OpenShiftApplication.
    return Objects2.as(Selections.getSingleElement(viewer), OpenShiftApplication.class) instanceof OpenShiftApplication;
  }
  
  /**
   * Starts port forwarding for the selected OpenShift application as a background job.
   */
  private final class StartPortForwardingAction extends AbstractAction {

    /**
     * Matched in performGlobalAction but not registered in createActions.
     */
    public static final String ID = "com.cyderex.cloud.actions.StartPortForwardingAction"; //$NON-NLS-1$

    public StartPortForwardingAction() {
      super("Start Port Forwarding", CloudImage.START_PORT_FORWARDING_TOOL.getDescriptor()); 
    }

    @Override
    boolean computeEnabled() {
      OpenShiftApplication app = getSelectedCloudApplication();
      
      // Enabled only while forwarding is not started, the opposite of the stop action, so at most
      // one of the two is enabled for a given application.
      return app != null && !app.getWrappedApplication().isPortFowardingStarted();
    }

    @Override
    public void run() {
      try {
        // Exceptions from building or scheduling the job are logged; failures while the job runs
        // are not seen here.
        StartPortForwardingJob startPFJob = new StartPortForwardingJob("Starting Port Forwarding", getSelectedCloudApplication());
        startPFJob.schedule();
      } catch (Exception e) {
        Logs.logError(e, "An error occurred starting the port forwarding", CloudUI.getDefault().getBundle());//$NON-NLS-1$ 
      }
    }

    private OpenShiftApplication getSelectedCloudApplication() {
      return  Objects2.as(Selections.getSingleElement(viewer), OpenShiftApplication.class);
    }
  }

  /**
   * Stops port forwarding for the selected OpenShift application as a background job.
   */
  private final class StopPortForwardingAction extends AbstractAction {
    
    public static final String ID = "com.cyderex.cloud.actions.StopPortForwardingAction"; //$NON-NLS-1$

    public StopPortForwardingAction() {
      super("Stop Port Forwarding", CloudImage.STOP_PORT_FORWARDING_TOOL.getDescriptor());
    }

    @Override
    public void run() {
      try {
        StopPortForwardingJob stopPFJob = new StopPortForwardingJob("Stopping Port Forwarding", getSelectedCloudApplication());
        stopPFJob.schedule();
      } catch (Exception e) {
        Logs.logError(e, "An error occurred stopping the port forwarding", CloudUI.getDefault().getBundle());//$NON-NLS-1$ 
      }
    }

    @Override
    boolean computeEnabled() {
      OpenShiftApplication app = getSelectedCloudApplication();
      // Enabled only for a selected OpenShift application whose wrapped application reports
      // forwarding as started.
      return app != null && app.getWrappedApplication().isPortFowardingStarted();
    }
    
    private OpenShiftApplication getSelectedCloudApplication() {
      return  Objects2.as(Selections.getSingleElement(viewer), OpenShiftApplication.class);
    }
  }
  
  /**
   * Restarts the selected OpenShift application as a background job, separate from the restart
   * action for CloudApplication elements.
   */
  private final class RestartOpenShiftApplicationAction extends AbstractAction{
    
    public static final String ID = "com.cyderex.cloud.actions.RestartOpenShiftApplicationAction"; //$NON-NLS-1$
    
    public RestartOpenShiftApplicationAction() {
      super("Restart Application", CloudImage.RESTART_TOOL.getDescriptor());
    }

    @Override
    public void run() {
      try {
        RestartOpenShiftApplicationJob restartAppJob = new RestartOpenShiftApplicationJob("Restarting Application", getSelectedCloudApplication());//$NON-NLS-1$
        restartAppJob.schedule();
      } catch (Exception e) {
        Logs.logError(e, "An error occurred restarting application", CloudUI.getDefault().getBundle());//$NON-NLS-1$ 
      }
    }

    @Override
    boolean computeEnabled() {
      // Enabled whenever a single OpenShiftApplication is selected, with no check of the
      // application's state.
      return (getSelectedCloudApplication() instanceof OpenShiftApplication) ? true : false;
    }

    private OpenShiftApplication getSelectedCloudApplication() {
      return  Objects2.as(Selections.getSingleElement(viewer), OpenShiftApplication.class);
    }
  }
}
