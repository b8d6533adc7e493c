package com.cyderex.eclipse.core.resources;

import com.google.common.base.Objects;
import com.google.common.base.Preconditions;

import org.eclipse.core.runtime.IPath;
import org.osgi.framework.Bundle;

/**
 * Refers to an entry of an OSGi bundle. If the entry is a directory, then it
 * represent a package and its content.
 */
public final class BundleEntry
{
  private final Bundle bundle;
  private final IPath path;

  /**
   * Creates a bundle entry.
   * 
   * @param bundle
   *          {@link Bundle} to which the entry belongs.
   * @param path relative path to the entry within the bundle.
   */
  public BundleEntry(Bundle bundle, IPath path)
  {
    Preconditions.checkNotNull(bundle);
    Preconditions.checkNotNull(path);

    this.bundle = bundle;
    this.path = path;
  }

  /**
   * Creates a bundle entry using this entry as the base path.
   * 
   * @param segments
   *          Path segments to append to the path of this entry.
   * @return Creates a bundle entry using this entry as the base path.
   */
  public BundleEntry append(IPath segments)
  {
    // Entries are immutable: append builds a new entry in the same bundle and leaves this one
    // unchanged.
    return new BundleEntry(bundle, path.append(segments));
  }

  /**
   * Returns the {@link Bundle} to which this entry belongs.
   * 
   * @return {@link Bundle} to which this entry belongs (never null).
   */
  public Bundle getBundle()
  {
    return bundle;
  }

  /**
   * Returns the relative path to this entry within the {@link Bundle} to which
   * it belongs.
   * 
   * @return Relative path to this entry within the {@link Bundle} to which it
   *         belongs (never null).
   */
  public IPath getPath()
  {
    return path;
  }

  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
      return true;
    if (!(obj instanceof BundleEntry))
      return false;

    BundleEntry other = (BundleEntry) obj;

    // Bundles are compared by id, not with Bundle.equals, so two Bundle objects with the same id
    // give equal entries.
    if (bundle.getBundleId() != other.bundle.getBundleId() || !path.equals(other.path))
      return false;

    return true;
  }

  @Override
  public int hashCode()
  {
    // Must hash the same fields that equals compares, the bundle id and the path, to keep the two
    // consistent.
    return Objects.hashCode(bundle.getBundleId(), path);
  }
}
