package com.cyderex.base.zip;

import com.google.common.collect.Maps;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * A zip file read as a tree of folder and file entries. It is the root container, with the empty
 * path; folders missing from the zip's entry list are made from the paths of their files.
 */
public final class ZipResource extends ZipContainerEntry {

	private final Map<String, ZipContainerEntry> containers = Maps.newHashMap();

	public ZipResource(File file) throws IOException {
		super("");
		containers.put("", this);
		ZipFile zip = new ZipFile(file);
		try {
			for (Enumeration<? extends ZipEntry> entries = zip.entries(); entries.hasMoreElements();) {
				ZipEntry entry = entries.nextElement();
				if (entry.isDirectory()) {
					getFolder(entry.getName());
				} else {
					getParent(entry.getName()).addChild(new ZipFileEntry(file, entry.getName()));
				}
			}
		} finally {
			zip.close();
		}
	}

	private ZipContainerEntry getFolder(String path) {
		ZipContainerEntry folder = containers.get(path);
		if (folder == null) {
			folder = new ZipFolderEntry(path);
			getParent(path).addChild(folder);
			containers.put(path, folder);
		}
		return folder;
	}

	private ZipContainerEntry getParent(String path) {
		String withoutSlash = path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
		return getFolder(withoutSlash.substring(0, withoutSlash.lastIndexOf('/') + 1));
	}
}
