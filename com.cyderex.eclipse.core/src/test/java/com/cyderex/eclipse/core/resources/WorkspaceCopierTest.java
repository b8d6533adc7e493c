/*
 * Tests WorkspaceCopier. A source is picked from a bundle, the file system, a zip or the
 * workspace; options are chained on it; then copyTo writes into a project or a folder. Results are
 * checked as the sorted project-relative file paths that files returns, so each expected string
 * lists every copied file. Files outside the workspace are written to a JUnit temporary directory,
 * and every target is a fresh project.
 */
package com.cyderex.eclipse.core.resources;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cyderex.base.zip.ZipContainerEntry;
import com.cyderex.base.zip.ZipResource;
import com.cyderex.eclipse.core.CommonCore;
import com.google.common.io.ByteStreams;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.osgi.framework.Bundle;

class WorkspaceCopierTest {

	/**
	 * A new temporary directory for each test, set by JUnit.
	 */
	@TempDir
	File tmp;

	/** Project-relative paths of the files under the container, less .project and .settings. */
	private static String files(IContainer container) throws CoreException {
		TreeSet<String> paths = new TreeSet<>();
		// Skipping paths that contain "/." drops .project, .settings and anything under a dot
		// folder; the TreeSet sorts the paths so the expected strings are stable.
		container.accept(resource -> {
			if (resource.getType() == IResource.FILE && !resource.getFullPath().toString().contains("/."))
				paths.add(resource.getProjectRelativePath().toString());
			// true lets the visit go on into children.
			return true;
		});
		return String.join(",", paths);
	}

	/** A plug-in copies a folder of its bundle into a project, recursively or its files only. */
	@Test
	void fromBundle() throws Exception {
		Bundle bundle = CommonCore.getDefault().getBundle();
		IProject project = TestWorkspace.project("copy-bundle");
		// With recurse, subfolders are copied too; without it only the start folder's files are
		// copied, so flat gets no zip folder.
		WorkspaceCopier.fromBundle(bundle, "com/cyderex/base").recurse().copyTo(project, null);
		WorkspaceCopier.fromBundle(bundle, "com/cyderex/base").copyTo(project.getFolder("flat"), null);
		assertTrue(project.getFile("zip/ZipResource.class").exists());
		assertTrue(project.getFile("flat/Strings2.class").exists());
		assertFalse(project.getFolder("flat/zip").exists());
		assertArrayEquals(bundle.getEntry("com/cyderex/base/Strings2.class").openStream().readAllBytes(),
				project.getFile("Strings2.class").getContents().readAllBytes());

		// CVS metadata is skipped right under the start folder as below it
		File jar = new File(tmp, "templates.jar");
		Manifest manifest = new Manifest();
		// Manifest-Version and a symbolic name let the jar be installed as a bundle.
		manifest.getMainAttributes().putValue("Manifest-Version", "1.0");
		manifest.getMainAttributes().putValue("Bundle-SymbolicName", "templates");
		try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar), manifest)) {
			// The entries hold no content; only their paths matter, with a CVS folder at both
			// levels.
			for (String path : new String[] { "templates/web/", "templates/web/index.html", "templates/web/CVS/Entries",
					"templates/web/css/site.css", "templates/web/css/CVS/Entries" })
				out.putNextEntry(new JarEntry(path));
		}
		// Installed from a file URI and uninstalled in finally, so the bundle does not stay in the
		// framework after the test.
		Bundle templates = bundle.getBundleContext().installBundle(jar.toURI().toString());
		try {
			WorkspaceCopier.fromBundle(templates, "templates/web").recurse().copyTo(project.getFolder("web"), null);
		} finally {
			templates.uninstall();
		}
		assertEquals("web/css/site.css,web/index.html", files(project.getFolder("web")));
	}

	/** Paths below the source root are kept from the file system (a link to a file outside too), a zip (with or without folder entries) and the workspace. */
	@Test
	void fromFileSystemZipAndWorkspace() throws Exception {
		File dir = new File(tmp, "in");
		new File(dir, "d/e").mkdirs();
		for (String path : new String[] { "a.txt", "d/b.txt", "d/e/c.txt" })
			Files.writeString(new File(dir, path).toPath(), path);
		// link.txt is a symbolic link to a file outside the source; the expected list shows it as
		// a file in both copies.
		Files.createSymbolicLink(new File(dir, "link.txt").toPath(), Files.writeString(new File(tmp, "outside.txt").toPath(), "outside"));
		File zip = new File(tmp, "in.zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			// "d/" is a folder entry while d/e has none, which covers zips both with and without
			// folder entries.
			for (String path : new String[] { "a.txt", "d/", "d/b.txt", "d/e/c.txt" }) {
				out.putNextEntry(new ZipEntry(path));
				out.write(path.getBytes(StandardCharsets.UTF_8));
			}
		}
		IProject project = TestWorkspace.project("copy-sources");
		WorkspaceCopier.fromFileSystem(dir).recurse().copyTo(project.getFolder("fs"), null);
		WorkspaceCopier.fromFileSystem(dir).copyTo(project.getFolder("fs-flat"), null);
		ZipResource zipResource = new ZipResource(zip);
		WorkspaceCopier.fromZip(zipResource).recurse().copyTo(project.getFolder("zip"), null);
		// The test takes the second child to be d, after a.txt in entry order.
		ZipContainerEntry d = (ZipContainerEntry) zipResource.getChildren().get(1);
		WorkspaceCopier.fromZip(d).copyTo(project.getFolder("zip-d"), null);
		// Paths are kept relative to fs/d, so its files land as ws/b.txt and ws/e/c.txt.
		WorkspaceCopier.fromWorkspace(project.getFolder("fs/d")).recurse().copyTo(project.getFolder("ws"), null);
		WorkspaceCopier.fromWorkspace(project.getFolder("fs/d")).copyTo(project.getFolder("ws-flat"), null);
		// "fs-flat" sorts before "fs/" because '-' comes before '/'.
		assertEquals("fs-flat/a.txt,fs-flat/link.txt,fs/a.txt,fs/d/b.txt,fs/d/e/c.txt,fs/link.txt,ws-flat/b.txt,ws/b.txt,ws/e/c.txt,"
				+ "zip-d/b.txt,zip/a.txt,zip/d/b.txt,zip/d/e/c.txt", files(project));
		assertEquals("d/e/c.txt", TestWorkspace.read(project.getFile("zip/d/e/c.txt")));
	}

	/** Filter, file adapter, decorator, listener, same-contents skipping, simulation and .project. */
	@Test
	void options() throws Exception {
		IProject source = TestWorkspace.project("copy-options-src");
		TestWorkspace.file(source, "keep.txt", "keep");
		TestWorkspace.file(source, "sub/drop.txt", "drop");
		TestWorkspace.file(source, "sub/same.txt", "same");
		TestWorkspace.file(source, "sub/none.txt", "none");
		IProject target = TestWorkspace.project("copy-options");
		// The target already holds the upper-cased text that same.txt will turn into, which is
		// what skipSameContents compares.
		TestWorkspace.file(target, "sub/same.txt.bak", "SAME");
		List<String> events = new ArrayList<>();
		WorkspaceCopier.Listener listener = new WorkspaceCopier.Listener() {
			@Override
			public void aboutToWrite(IFile targetFile) {
				events.add(targetFile.getProjectRelativePath().toString());
			}

			@Override
			public void finished() {
				events.add("finished");
			}
		};
		// The filter keeps .project and names ending in txt that do not start with d, so drop.txt
		// goes. Files in a folder are redirected to a .bak name, while keep.txt keeps its own
		// name. Contents are upper-cased, except that the decorator returns null for none.txt.
		WorkspaceCopier.fromWorkspace(source).recurse().ignoreProjectDescription()
				.filter(file -> file.getName().matches("\\.project|[^d].*txt"))
				.fileAdapter(file -> file.getParent().getType() == IResource.FOLDER ? file.getParent().getFile(new Path(file.getName() + ".bak")) : null)
				.contentDecorator((input, file) -> file.getName().startsWith("none") ? null
						: () -> new ByteArrayInputStream(new String(ByteStreams.toByteArray(input), StandardCharsets.UTF_8).toUpperCase().getBytes()))
				.listener(listener).skipSameContents().copyTo(target, null);
		// Sorted events: drop.txt was filtered out, sub/same.txt.bak got identical contents and
		// was skipped, and sub/none.txt.bak is announced although the null decoration leaves it
		// unwritten.
		assertEquals("[finished, keep.txt, sub/none.txt.bak]", new TreeSet<>(events).toString());
		assertEquals("finished", events.get(events.size() - 1));
		assertEquals("keep.txt,sub/same.txt.bak", files(target));
		assertEquals("KEEP", TestWorkspace.read(target.getFile("keep.txt")));
		// ignoreProjectDescription keeps the target's own .project.
		assertTrue(TestWorkspace.read(target.getFile(".project")).contains("<name>copy-options</name>"));

		IProject simulated = TestWorkspace.project("copy-simulated");
		events.clear();
		// Simulation reports every file, including drop.txt and .project, without writing any
		// files or folders.
		WorkspaceCopier.fromWorkspace(source).recurse().listener(listener).simulation().copyTo(simulated, null);
		assertEquals("", files(simulated));
		assertFalse(simulated.getFolder("sub").exists());
		assertTrue(events.contains("sub/drop.txt") && events.contains(".project"), events.toString());
	}
}
