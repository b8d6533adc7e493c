package com.cyderex.base.zip;

/**
 * A folder of a zip file.
 */
public final class ZipFolderEntry extends ZipContainerEntry {

	ZipFolderEntry(String path) {
		super(path);
	}
}
