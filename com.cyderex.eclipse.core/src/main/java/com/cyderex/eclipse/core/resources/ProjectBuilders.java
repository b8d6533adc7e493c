package com.cyderex.eclipse.core.resources;

import com.google.common.collect.Lists;

import java.util.List;

import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.runtime.CoreException;

/**
 * Project builder utility methods.
 */
public final class ProjectBuilders {

	private ProjectBuilders() {
		// Avoid instantiation
	}

	/**
	 * Appends the builder to the project's build spec, unless it is there already.
	 */
	public static void addBuilder(IProject project, String builderId) throws CoreException {
		IProjectDescription description = project.getDescription();
		List<ICommand> commands = Lists.newArrayList(description.getBuildSpec());
		for (ICommand command : commands) {
			if (command.getBuilderName().equals(builderId)) {
				return;
			}
		}
		ICommand command = description.newCommand();
		command.setBuilderName(builderId);
		commands.add(command);
		description.setBuildSpec(commands.toArray(new ICommand[0]));
		project.setDescription(description, null);
	}

	/**
	 * Removes the builder from the project's build spec, if it is there.
	 */
	public static void removeBuilder(IProject project, String builderId) throws CoreException {
		IProjectDescription description = project.getDescription();
		List<ICommand> commands = Lists.newArrayList(description.getBuildSpec());
		for (ICommand command : commands) {
			if (command.getBuilderName().equals(builderId)) {
				commands.remove(command);
				description.setBuildSpec(commands.toArray(new ICommand[0]));
				project.setDescription(description, null);
				return;
			}
		}
	}
}
