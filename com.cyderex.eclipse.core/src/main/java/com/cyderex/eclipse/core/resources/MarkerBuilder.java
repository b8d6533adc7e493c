package com.cyderex.eclipse.core.resources;

import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;
import com.cyderex.base.Strings2;
import com.cyderex.eclipse.core.runtime.ProgressMonitors;

import java.util.Map;

import javax.annotation.Nullable;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.jobs.ISchedulingRule;

/**
 * <code>MarkerBuilder</code> supports the step-wise creation of
 * {@link IMarker}s on {@link IResource}s.
 * 
 * @see IMarker
 */
public final class MarkerBuilder
{
  private String type;
  private IResource res;
  private String template;
  private Object[] args;
  /**
   * Attributes accumulate across calls, and a repeated name overwrites the earlier value. For
   * example, error() then warning() leaves a warning.
   */
  private Map<String, Object> atts = Maps.newHashMap();

  /**
   * Creates a new marker builder of the given type on the given resource.
   * 
   * @param res
   *          Resource on which the marker must be created (never null).
   * @param type
   *          Type of the new marker.
   */
  private MarkerBuilder(IResource res, String type)
  {
    Preconditions.checkNotNull(res);
    Preconditions.checkNotNull(type);

    this.res = res;
    this.type = type;
  }

  /**
   * Returns a new marker builder of the given type on the given resource.
   * 
   * @param res
   *          Resource on which the marker must be created (never null).
   * @param type
   *          Type of the new marker.
   * @return New marker builder of the given type on the given resource (never null).
   */
  public static MarkerBuilder on(IResource res, String type)
  {
    return new MarkerBuilder(res, type);
  }

  /**
   * Returns a new marker builder of type
   * {@code org.eclipse.core.resources.problemmarker} on the given resource.
   * 
   * @param res
   *          Resource on which the marker must be created (never null).
   * @return New marker builder of type
   *         {@code org.eclipse.core.resources.problemmarker} on the given
   *         resource (never null).
   */
  public static MarkerBuilder problemOn(IResource res)
  {
    return new MarkerBuilder(res, IMarker.PROBLEM);
  }

  /**
   * Sets the marker message to be built.
   * 
   * @param template
   *          Message template (never null).
   * @param args
   *          Message arguments (may be null).
   * @return This builder (never null).
   */
  public MarkerBuilder message(String template, @Nullable Object... args)
  {
    // A later call replaces both the template and the args. Without any call, no message attribute
    // is set.
    this.template = template;
    this.args = args;
    return this;
  }

  /**
   * Marks the built marker as an error.
   * 
   * @return This builder (never null).
   */
  public MarkerBuilder error()
  {
    return attribute(IMarker.SEVERITY, IMarker.SEVERITY_ERROR);
  }

  /**
   * Marks the built marker as a warning.
   * 
   * @return This builder (never null).
   */
  public MarkerBuilder warning()
  {
    return attribute(IMarker.SEVERITY, IMarker.SEVERITY_WARNING);
  }

  /**
   * Adds a boolean-valued attribute to the set of attributes to associated to
   * the marker to be built.
   * 
   * @param name
   *          Attribute name (never null).
   * @param value
   *          Attribute value
   * @return This builder (never null).
   */
  public MarkerBuilder attribute(String name, boolean value)
  {
    atts.put(name, value);
    return this;
  }

  /**
   * Adds a integral-valued attribute to the set of attributes to associated to
   * the marker to be built.
   * 
   * @param name
   *          Attribute name (never null).
   * @param value
   *          Attribute value
   * @return This builder (never null).
   */
  public MarkerBuilder attribute(String name, int value)
  {
    atts.put(name, value);
    return this;
  }

  /**
   * Adds a String-valued attribute to the set of attributes to associated to
   * the marker to be built.
   * 
   * @param name
   *          Attribute name (never null).
   * @param value
   *          Attribute value
   * @return This builder (never null).
   */
  public MarkerBuilder attribute(String name, String value)
  {
    atts.put(name, value);
    return this;
  }

  /**
   * Creates the marker. The method {@link IResource#createMarker(String)} is
   * not called in a runnable, so it does not guarantee that the marker creation
   * or the attributes setting are performed together.
   * 
   * @return Created marker (never null).
   */
  public IMarker build() throws CoreException
  {
    // Create the marker
    Preconditions.checkNotNull(res);
    Preconditions.checkNotNull(type);

    // The marker is created outside the runnable, so it briefly exists without attributes.
    final IMarker marker = res.createMarker(type);

    IWorkspaceRunnable action = new IWorkspaceRunnable()
    {
      @Override
      public void run(IProgressMonitor monitor) throws CoreException
      {
        // A copy, so adding the message does not alter the builder's map. A later build()
        // therefore starts from the same attributes.
        Map<String, Object> atts = Maps.newHashMap(MarkerBuilder.this.atts);

        // The formatted message overwrites any IMarker.MESSAGE value set through attribute().
        if (template != null)
          atts.put(IMarker.MESSAGE, Strings2.simpleFormat(template, args));

        marker.setAttributes(atts);
      }
    };

    // The marker rule on res limits locking to marker changes on that resource.
    ISchedulingRule rule = Markers.getMarkerRule(res);
    // The attributes are set in one workspace operation under that rule, with no flags and an empty
    // monitor.
    ResourcesPlugin.getWorkspace().run(action, rule, IResource.NONE, ProgressMonitors.emptyMonitor());

    // Each build() call creates a new marker.
    return marker;
  }
}
