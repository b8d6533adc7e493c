/*
 * Reads image data from a workspace file's contents on each request. Descriptors are compared by
 * the file they read, so two descriptors for the same file are equal and hash alike.
 */
package com.cyderex.eclipse.ui.graphics;

import com.google.common.base.Preconditions;
import com.google.common.io.Closeables;

import java.io.InputStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.graphics.ImageData;

public final class WorkspaceFileImageDescriptor extends ImageDescriptor {

	private IFile file;
	
	public WorkspaceFileImageDescriptor(IFile file) {
		Preconditions.checkNotNull(file);
		this.file = file;
	}
	
	@Override
	public ImageData getImageData() {
		InputStream in = null;
		try {
			in = file.getContents();
			return new ImageData(in);
		} catch (CoreException e) {
			// A failure to open the file contents is rethrown as an unchecked SWTException
			// carrying the core message.
			throw new SWTException(e.getLocalizedMessage());
		} finally {
			// Runs on success and on failure. in is still null if getContents threw, and close
			// errors are ignored.
			Closeables.closeQuietly(in);
		}
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof WorkspaceFileImageDescriptor)) {
			return false;
		}
		WorkspaceFileImageDescriptor other = (WorkspaceFileImageDescriptor) obj;
		return file.equals(other.file);
	}
	
	@Override
	public int hashCode() {
		return file.hashCode();
	}
	
}
