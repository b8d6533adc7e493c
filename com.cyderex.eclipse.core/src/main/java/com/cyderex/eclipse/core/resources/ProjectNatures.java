package com.cyderex.eclipse.core.resources;

import com.google.common.collect.Lists;
import com.cyderex.eclipse.core.runtime.ProgressMonitors;

import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IProjectNature;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Project nature utility methods.
 * 
 */
public final class ProjectNatures
{
  /**
   * Java project nature ID.
   */
  public static final String JAVA_NATURE_ID = "org.eclipse.jdt.core.javanature";
  /**
   * PDE plug-in project nature ID.
   */
  public static final String PLUGIN_NATURE_ID = "org.eclipse.pde.PluginNature";

  private ProjectNatures()
  {
    // Prevent instantiation
  }

  /**
   * Adds the nature with the given IDs to the input project.
   * 
   * @param project Project to receive the nature.
   * @param natureId ID of the nature to add.
   * @param monitor Progress monitor.
   * @throws CoreException if this method fails.
   */
  public static void addNature(IProject project, String natureId, IProgressMonitor monitor) throws CoreException
  {
    monitor = ProgressMonitors.monitorFor(monitor);

    try
    {
      monitor.beginTask("Adding nature '" + natureId + "' to project '" + project.getName() + "'", 100);

      IProjectDescription description = project.getDescription();
      String[] prevNatures = description.getNatureIds();

      // An existing nature returns early without touching the description. The finally block still
      // calls done().
      if (Arrays.asList(prevNatures).contains(natureId))
        return;

      // The new nature goes last, and the existing natures keep their order.
      String[] newNatures = new String[prevNatures.length + 1];
      System.arraycopy(prevNatures, 0, newNatures, 0, prevNatures.length);
      newNatures[prevNatures.length] = natureId;
      description.setNatureIds(newNatures);

      // Setting the description is what makes the platform configure the added nature.
      project.setDescription(description, monitor);
    }
    finally
    {
      monitor.done();
    }
  }

  /**
   * Removes the nature with the given ID from the input project.
   *
   * @param project Project to remove the nature from.
   * @param natureId ID of the nature to remove.
   * @param monitor Progress monitor.
   * @throws CoreException if this method fails.
   */
  public static void removeNature(IProject project, String natureId, IProgressMonitor monitor) throws CoreException
  {
    monitor = ProgressMonitors.monitorFor(monitor);

    try
    {
      monitor.beginTask("Removing nature '" + natureId + "' from project '" + project.getName() + "'", 100);

      IProjectDescription description = project.getDescription();
      String[] prevNatures = description.getNatureIds();

      List<String> newNatureList = Lists.newArrayList(prevNatures);
      // List.remove drops only the first occurrence of the id.
      boolean removed = newNatureList.remove(natureId);

      // An absent nature leaves the description untouched.
      if(!removed) // This project does not have the given nature
        return;

      description.setNatureIds(newNatureList.toArray(new String[0]));

      // Setting the description is what makes the platform deconfigure the removed nature.
      project.setDescription(description, monitor);
    }
    finally
    {
      monitor.done();
    }
  }

  /**
   * Returns the nature ID for the given nature class.
   * 
   * @param natureClass Project nature class.
   * @return The nature ID for the given nature class.
   */
  public static String getNatureId(Class<? extends IProjectNature> natureClass)
  {
    // Only the simple name is lowercased, not the package. For example,
    // org.myorg.myproject.MyProjectNature gives "org.myorg.myproject.myprojectnature".
    return natureClass.getPackage().getName() + '.' + natureClass.getSimpleName().toLowerCase();
  }
}
