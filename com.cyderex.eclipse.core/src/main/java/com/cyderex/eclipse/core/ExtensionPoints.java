package com.cyderex.eclipse.core;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

/**
 * Utility functions for working with Eclipse Extension Points.
 * @see IExtensionPoint
 */
public final class ExtensionPoints {

  private ExtensionPoints()
  {
	  // Prevent instantiation
  }
  
  /**
   * Returns the Bundle that contributed the given
   * Configuration Element.
   *
   *
   * @param elem Configuration Element.
   * @return The Bundle that contributed {@code elem} or null.
   */
  public static Bundle getContributingBundle(IConfigurationElement elem) {
    // The contributor name is looked up as a bundle symbolic name. Platform.getBundle returns null
    // when no resolved bundle has that name, so callers must handle a null result.
    return Platform.getBundle(elem.getContributor().getName());
  }
  
  /**
   * Returns all the bundles that define a configuration element
   * with the name given by <code>confElemName</code> configuring
   * an extension point with the given extension point id.
   *
   * @param extPointId Extension Point ID (never null).
   * @param confElemName Configuration element name (never null).
   * @return The bundles that reference the given extension point.
   */
  public static Iterable<Bundle> getReferencingBundles(String extPointId, String confElemName) {
    Preconditions.checkNotNull(extPointId);
    Preconditions.checkNotNull(confElemName);

    // A set, so a bundle that contributes several matching elements is returned only once. The
    // result has no defined order.
    Set<Bundle> bundles = Sets.newHashSet();
    IExtensionRegistry registry = Platform.getExtensionRegistry();
    IExtensionPoint point;
    
    point = registry.getExtensionPoint(extPointId);

    // An unknown extension point id gives an empty result rather than an error.
    if(point != null){
      for(IExtension extension: point.getExtensions())
        for(IConfigurationElement elem: extension.getConfigurationElements())
          if(confElemName.equals(elem.getName())){
            Bundle bundle = getContributingBundle(elem);
            // Elements whose contributor does not resolve to a bundle are skipped.
            if(bundle != null)bundles.add(bundle);
          }
    }    
    
    return bundles;
  }

  /**
   * Extracts all configuration elements for the extension point with id
   * <code>extPointId</code> that have name <code>confElemName</code>.  Only
   * elements that are defined by <code>contributingBundle</code> are returned.
   * If <code>contributingBundle</code> is null no such restriction applies.
   * <p>
   * Calling this method is equivalent to the following:
   * </p>
   *
   * <pre>
   * {@code
   * IExtensionRegistry registry = Platform.getExtensionRegistry();
   * IExtensionPoint point = registry.getExtensionPoint(extPointId);
   * for(IExtension extension : point.getExtensions())
   *   for(IConfigurationElement confElem : extension.getConfigurationElements())
   *     if(confElemName.equals(confElem.getName()) && (contributingBundle == null || contributingBundle.equals(getContributingBundle(confElem))))
   *       yield confElem;
   * }
   * </pre>
   *
   * @param extPointId       Extension point unique id.
   * @param confElemName     Name of the configuration elements to extract.
   * @param contributingBundle Filter for configuration elements based on their bundle.
   * @return All the configuration elements that match the parameter of this method (never null).
   */
  public static Iterable<IConfigurationElement> getConfigurationElements(String extPointId,
      String confElemName, @Nullable Bundle contributingBundle)
  {
    Preconditions.checkNotNull(extPointId);
    Preconditions.checkNotNull(confElemName);

    // Unlike the bundle set above, this list keeps the order in which the registry returns
    // extensions and elements.
    List<IConfigurationElement> elems = Lists.newArrayList();

    IExtensionRegistry registry = Platform.getExtensionRegistry();
    IExtensionPoint point;
    
    point = registry.getExtensionPoint(extPointId);

    // A missing extension point yields an empty list, never null.
    if (point != null)
    {
      for (IExtension extension : point.getExtensions())
      {
        for (IConfigurationElement confElem : extension.getConfigurationElements())
        {
          // A null bundle disables the filter. With a filter, elements whose contributor resolves
          // to no bundle never match, because equals(null) is false.
          if (confElemName.equals(confElem.getName()) && (contributingBundle == null || contributingBundle.equals(getContributingBundle(confElem))))
          {
            elems.add(confElem);
          }
        }
      }      
    }

    return elems;
  }
}
