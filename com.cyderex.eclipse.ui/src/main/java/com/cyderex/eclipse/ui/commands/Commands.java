package com.cyderex.eclipse.ui.commands;

import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.common.NotDefinedException;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandImageService;
import org.eclipse.ui.commands.ICommandService;

/**
 * Provide methods for manipulate commands.
 */
public final class Commands {

	private Commands() {
	}

	/**
	 * @return the command service (provided by platform).
	 */
	public static ICommandService getCommandService() {
		// Looked up through the workbench adapter on every call. Nothing is cached.
		return PlatformUI.getWorkbench().getAdapter(ICommandService.class);
	}

	/**
	 * @return the command for a given id.
	 */
	public static Command getCommand(String cmdId) {
		// The command service returns a handle even for an unknown id. An undefined command only
		// shows up when it is queried, as in getName.
		return getCommandService().getCommand(cmdId);
	}

	/**
	 * @return the name of a command.
	 */
	public static String getName(String cmdId) {
		try {
			return getCommand(cmdId).getName();
		} catch (NotDefinedException e) {
			// An undefined command yields an empty name instead of an exception.
			return "";
		}
	}

	/**
	 * @return the image descriptor of a command or null if command have no image.
	 */
	public static ImageDescriptor getImageDescriptor(String cmdId) {
		ICommandImageService cmdImageService = PlatformUI.getWorkbench().getAdapter(ICommandImageService.class);
		return cmdImageService.getImageDescriptor(cmdId);
	}
}
