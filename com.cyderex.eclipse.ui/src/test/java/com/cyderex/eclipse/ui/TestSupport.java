/*
 * Helpers for tests that run on the SWT UI thread: they pump the current display's event loop
 * until a condition holds or a time limit passes, find shells and controls by title, text, type or
 * dialog id, and fire selection the way a user would. They also build a map-backed tree content
 * provider and create workspace projects and files in a project named "test". Each method that
 * uses Display.getCurrent() must be called on the UI thread, because getCurrent() gives null on
 * any other thread.
 */
package com.cyderex.eclipse.ui;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Predicate;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Drives real widgets from tests that run on the UI thread.
 */
final class TestSupport {

	private TestSupport() {
	}

	/** Runs the event loop until the condition holds; fails after 10 seconds. */
	static void spin(BooleanSupplier condition) {
		Display display = Display.getCurrent();
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			// The deadline is checked before each dispatch, so a condition that already holds on
			// entry returns without dispatching anything.
			assertTrue(System.currentTimeMillis() < end, "timed out");
			if (!display.readAndDispatch()) {
				// A 20 ms timer is queued before sleeping so that sleep wakes at least that often;
				// the condition and the deadline are then checked again even when nothing else
				// posts an event.
				display.timerExec(20, () -> { });
				display.sleep();
			}
		}
	}

	/** Runs pending events. */
	static void flush() {
		// Always runs for the full 300 ms and never sleeps, draining the queue again and again, so
		// events posted during that window, such as paints, are handled as well.
		long end = System.currentTimeMillis() + 300;
		while (System.currentTimeMillis() < end) {
			while (Display.getCurrent().readAndDispatch()) {
			}
		}
	}

	/** Once a visible shell with the title shows (e.g. inside a modal dialog's loop), hands it over. */
	static void whenShellOpens(String title, Consumer<Shell> action) {
		Display display = Display.getCurrent();
		long end = System.currentTimeMillis() + 10000;
		// A one-element array lets the lambda reschedule itself, because a lambda cannot refer to
		// the variable it is being assigned to.
		Runnable[] poll = new Runnable[1];
		poll[0] = () -> {
			for (Shell shell : display.getShells()) {
				if (shell.isVisible() && title.equals(shell.getText())) {
					// The action runs once, inside a timer callback on the UI thread, which is how
					// it reaches a dialog whose modal loop is blocking the test's own code.
					action.accept(shell);
					return;
				}
			}
			// Once 10 seconds pass without a match, polling stops without failing; the caller's
			// own wait has to notice that nothing happened.
			if (System.currentTimeMillis() < end) {
				display.timerExec(50, poll[0]);
			}
		};
		display.timerExec(50, poll[0]);
	}

	static Shell findShell(String title) {
		for (Shell shell : Display.getCurrent().getShells()) {
			if (shell.isVisible() && title.equals(shell.getText())) {
				return shell;
			}
		}
		return null;
	}

	/** Closes every visible shell but the workbench windows'; error dialogs go to the log again. */
	static void closeDialogs() {
		ErrorDialog.AUTOMATED_MODE = true;
		List<Shell> windows = new ArrayList<>();
		for (IWorkbenchWindow window : PlatformUI.getWorkbench().getWorkbenchWindows()) {
			windows.add(window.getShell());
		}
		for (Shell shell : Display.getCurrent().getShells()) {
			// Only visible shells are disposed, so the shell each WidgetsTest test opens goes,
			// while shells that were never opened stay.
			if (shell.isVisible() && !windows.contains(shell)) {
				shell.dispose();
			}
		}
	}

	static <T extends Control> List<T> findAll(Composite root, Class<T> type, Predicate<T> filter) {
		List<T> found = new ArrayList<>();
		for (Control child : root.getChildren()) {
			// Children are visited depth first, with each match added before its descendants, so
			// find returns the first match in that order; the root itself is never tested.
			if (type.isInstance(child) && filter.test(type.cast(child))) {
				found.add(type.cast(child));
			}
			if (child instanceof Composite) {
				found.addAll(findAll((Composite) child, type, filter));
			}
		}
		return found;
	}

	static <T extends Control> T find(Composite root, Class<T> type, Predicate<T> filter) {
		List<T> found = findAll(root, type, filter);
		return found.isEmpty() ? null : found.get(0);
	}

	static Button button(Composite root, String text) {
		return find(root, Button.class, b -> text.equals(b.getText()));
	}

	/** The dialog button of the id (JFace keeps the id as the button's data). */
	static Button button(Composite root, int id) {
		// Integer.valueOf(id).equals compares by value against the button's data; a button with no
		// data or with data of another type is skipped.
		return find(root, Button.class, b -> Integer.valueOf(id).equals(b.getData()));
	}

	/** Clicks like a user: only works while the button is enabled. */
	static void click(Button button) {
		assertTrue(button.isEnabled(), button.getText() + " is disabled");
		// A bare Event reaches the Selection listeners directly, without going through the OS, so
		// the listeners see no mouse position or modifier keys.
		button.notifyListeners(SWT.Selection, new Event());
	}

	/** A tree over a map from each parent to its children. */
	static ITreeContentProvider tree(Map<?, ? extends List<?>> children) {
		return new ITreeContentProvider() {
			@Override
			public Object[] getElements(Object input) {
				// The roots are the children of the input, so the input has to be a key in the
				// map, just like any parent.
				return getChildren(input);
			}

			@Override
			public Object[] getChildren(Object parent) {
				return children.containsKey(parent) ? children.get(parent).toArray() : new Object[0];
			}

			@Override
			public Object getParent(Object element) {
				// Scans every key; when an element is listed under several parents, the first key
				// in the map's iteration order wins, and with Map.of that order is unspecified.
				return children.keySet().stream().filter(p -> children.get(p).contains(element)).findFirst().orElse(null);
			}

			@Override
			public boolean hasChildren(Object element) {
				// A key mapped to an empty list still reports children.
				return children.containsKey(element);
			}
		};
	}

	static IProject project(String name) throws CoreException {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		if (!project.exists()) {
			project.create(null);
		}
		// open is called every time, so a project that was created earlier but left closed is
		// usable too.
		project.open(null);
		return project;
	}

	static IFile file(String path, String contents) throws CoreException {
		IFile file = project("test").getFile(path);
		ByteArrayInputStream in = new ByteArrayInputStream(contents.getBytes(StandardCharsets.UTF_8));
		// An existing file is overwritten (force true, no local history), so tests can reuse a
		// path; the contents are always encoded as UTF-8.
		if (file.exists()) {
			file.setContents(in, true, false, null);
		} else {
			file.create(in, true, null);
		}
		return file;
	}
}
