package com.cyderex.base.zip;

import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.List;

/**
 * An entry that holds other entries: the zip itself or one of its folders.
 */
public abstract class ZipContainerEntry extends ZipResourceEntry {

	private final List<ZipResourceEntry> children = Lists.newArrayList();

	ZipContainerEntry(String path) {
		super(path);
	}

	/**
	 * Returns the direct members, in the order of the zip.
	 */
	public final List<ZipResourceEntry> getChildren() {
		return Collections.unmodifiableList(children);
	}

	final void addChild(ZipResourceEntry child) {
		children.add(child);
	}
}
