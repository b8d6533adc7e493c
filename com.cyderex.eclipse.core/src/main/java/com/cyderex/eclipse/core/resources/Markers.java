package com.cyderex.eclipse.core.resources;

import com.google.common.base.Joiner;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nullable;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceRuleFactory;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.jobs.ISchedulingRule;

/**
 * Utility methods for working with Eclipse Markers.
 * 
 * @see IMarker
 */
public final class Markers
{
  private Markers()
  {
    // Prevent instantiation
  }

  /**
   * Returns a scheduling rule that can be used to make a set of resource
   * changes atomically, provided all changes for that group are within the
   * given resource.
   * 
   * @param resource
   *          the resource to obtain the scheduling rule for
   * @return A marker rule for the given resource, or null if the resource is
   *         null.
   * @see IResourceRuleFactory#markerRule(IResource)
   */
  public static ISchedulingRule getMarkerRule(@Nullable IResource resource)
  {
    ISchedulingRule rule = null;
    // A null resource gives a null rule instead of an exception.
    if (resource != null)
    {
      IResourceRuleFactory ruleFactory = ResourcesPlugin.getWorkspace().getRuleFactory();
      rule = ruleFactory.markerRule(resource);
    }
    return rule;
  }

  /**
   * Returns a nice string representation of the given marker. The following
   * example shows what the {@code marker} string representation looks like:
   * 
   * <pre>
   * {@code
   * 228
   * org.eclipse.core.resources.problemmarker
   * L/sample/folder/file.txt
   * message=Sample message
   * severity=2
   * }
   * </pre>
   * 
   * @param marker
   *          Marker to convert (may be null).
   * @return String representation of the given marker.
   * @throws CoreException  if attributes of the marker cannot be read
   */
  public static String toString(@Nullable IMarker marker) throws CoreException
  {
    // A null marker prints as the literal "null".
    if (marker == null)
      return "null";

    List<Object> tokens = Lists.newArrayList();

    tokens.add(marker.getId());
    tokens.add(marker.getType());
    // The resource prints through its own toString, as in the "L/sample/folder/file.txt" line of
    // the example.
    tokens.add(marker.getResource());

    // Sort attribute names alphabetically
    List<String> keys = new ArrayList<String>(marker.getAttributes().keySet());
    // Attribute maps have no order, so keys are sorted to make the output repeatable.
    Collections.sort(keys);

    for (String key : keys)
    {
      StringBuilder sb = new StringBuilder();
      sb.append(key);
      sb.append('=');
      // A null attribute value prints as "null".
      sb.append(marker.getAttribute(key));
      tokens.add(sb.toString());
    }

    // Uses the platform line separator, so the exact text differs between operating systems.
    return Joiner.on(System.getProperty("line.separator")).join(tokens);
  }
}
