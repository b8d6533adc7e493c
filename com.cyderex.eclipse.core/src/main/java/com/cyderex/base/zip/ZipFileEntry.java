package com.cyderex.base.zip;

import com.google.common.io.InputSupplier;

import java.io.File;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * A file of a zip file. Each stream of its supplier opens the zip again and closes it with the
 * stream.
 */
public final class ZipFileEntry extends ZipResourceEntry {

	private final File zipFile;

	ZipFileEntry(File zipFile, String path) {
		super(path);
		this.zipFile = zipFile;
	}

	public InputSupplier<InputStream> getSupplier() {
		return new InputSupplier<InputStream>() {

			@Override
			public InputStream getInput() throws IOException {
				final ZipFile zip = new ZipFile(zipFile);
				ZipEntry entry = zip.getEntry(getPath());
				if (entry == null) {
					zip.close();
					throw new IOException(String.format("No entry %s in %s", getPath(), zipFile));
				}
				return new FilterInputStream(zip.getInputStream(entry)) {

					@Override
					public void close() throws IOException {
						try {
							super.close();
						} finally {
							zip.close();
						}
					}
				};
			}
		};
	}
}
