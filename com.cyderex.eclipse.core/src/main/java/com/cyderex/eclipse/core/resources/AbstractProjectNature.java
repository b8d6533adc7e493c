package com.cyderex.eclipse.core.resources;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectNature;
import org.eclipse.core.runtime.CoreException;

/**
 * Extend this class, implement the method #getBuilderIds() and use the
 * following extension point to register your extension:
 * 
 * <pre>
 * {@code
 * <extension id="myproject.projectnature" point="org.eclipse.core.resources.natures">
 *   <runtime>
 *     <run class="org.myorg.myproject.MyProjectNature" />
 *   </runtime>
 * </extension>
 * }
 * </pre>
 */
public abstract class AbstractProjectNature implements IProjectNature {

	/**
	 * Null until the platform calls setProject, which must happen before configure or deconfigure.
	 */
	private IProject project;

	@Override
	public final void configure() throws CoreException {
		// Builders are added in the order returned by getBuilderIds.
		for (String id : getBuilderIds())
			ProjectBuilders.addBuilder(getProject(), id);
	}

	@Override
	public final void deconfigure() throws CoreException {
		// Removes the same ids that configure added, so getBuilderIds must return the same
		// sequence both times.
		for (String id : getBuilderIds())
			ProjectBuilders.removeBuilder(getProject(), id);
	}

	/**
	 * Returns the ordered list of IDs for the builders that must be associated
	 * to this project nature.
	 * 
	 * @return Ordered list of IDs for the builders that must be associated to
	 *         this project nature.
	 */
	protected abstract Iterable<String> getBuilderIds();

	@Override
	public final IProject getProject() {
		return project;
	}

	@Override
	public final void setProject(IProject project) {
		this.project = project;
	}
}
