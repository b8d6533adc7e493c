package com.cyderex.base.zip;

/**
 * An entry of a zip file: a folder or a file, named by its path inside the zip. Folder paths end
 * with "/"; the zip itself has the empty path.
 */
public abstract class ZipResourceEntry {

	private final String path;

	ZipResourceEntry(String path) {
		this.path = path;
	}

	public final String getPath() {
		return path;
	}

	@Override
	public String toString() {
		return path;
	}
}
