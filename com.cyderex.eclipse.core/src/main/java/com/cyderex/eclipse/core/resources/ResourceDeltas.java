package com.cyderex.eclipse.core.resources;

import org.eclipse.core.resources.IResourceDelta;

/**
 * Utility methods for working with Eclipse Resource Deltas.
 * 
 * @see IResourceDelta
 */
public final class ResourceDeltas
{
  private ResourceDeltas()
  {
    // Prevent instantiation
  }

  /**
   * Checks if the resource associated to the given delta was added.
   * 
   * @param delta Delta to be checked (never null).
   * @return True if the resource associated to the given delta was added, false
   *         otherwise.
   */
  public static boolean isAdded(IResourceDelta delta)
  {
    // The kind is a bit mask, so this tests a single bit rather than equality.
    return (delta.getKind() & IResourceDelta.ADDED) != 0;
  }

  /**
   * Checks if the resource associated to the given delta was opened.
   * 
   * @param delta Delta to be checked (never null).
   * @return True if the resource associated to the given delta was opened, false
   *         otherwise.
   */
  public static boolean isOpened(IResourceDelta delta)
  {
    // The OPEN flag marks any change in open state, both opening and closing. Accessibility tells
    // the opened case apart.
    return delta.getResource().isAccessible()
      && (delta.getFlags() & IResourceDelta.OPEN) != 0;
  }

  /**
   * Checks if the resource associated to the given delta was removed.
   * 
   * @param delta Delta to be checked (never null).
   * @return True if the resource associated to the given delta was removed,
   *         false otherwise.
   */
  public static boolean isRemoved(IResourceDelta delta)
  {
    // The resource must also be inaccessible, so a delta whose resource exists again is not
    // reported as removed.
    return !delta.getResource().isAccessible()
      && (delta.getKind() & IResourceDelta.REMOVED) != 0;
  }

  /**
   * Checks if the resource associated to the given delta was changed.
   * 
   * @param delta Delta to be checked (never null).
   * @return True if the resource associated to the given delta was changed,
   *         false otherwise.
   */
  public static boolean isChanged(IResourceDelta delta)
  {
    return (delta.getKind() & IResourceDelta.CHANGED) != 0;
  }

  /**
   * Checks if the description of the resource associated to the given delta was
   * changed.
   * 
   * @param delta
   *          Delta to be checked (never null).
   * @return True if the description of the resource associated to the given
   *         delta was changed, false otherwise.
   */
  public static boolean isDescriptionChanged(IResourceDelta delta)
  {
    // The DESCRIPTION flag is considered only for CHANGED deltas.
    return isChanged(delta)
      && (delta.getFlags() & IResourceDelta.DESCRIPTION) != 0;
  }
}
