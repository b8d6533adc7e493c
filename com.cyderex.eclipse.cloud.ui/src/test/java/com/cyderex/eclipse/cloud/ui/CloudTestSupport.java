package com.cyderex.eclipse.cloud.ui;

import static org.junit.jupiter.api.Assertions.*;

import com.cyderex.cloud.model.CloudMetaModel;
import com.cyderex.cloud.model.ICloudService;
import com.cyderex.eclipse.cloud.core.CloudCore;
import com.cyderex.mf.core.IModelDocument;
import com.cyderex.mf.core.IModelProperty;
import com.cyderex.mf.core.ModelReader;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Predicate;

import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TypedListener;
import org.eclipse.ui.PlatformUI;

/**
 * Accounts through CloudCore's public API, and real widgets driven from tests on the UI thread.
 */
public final class CloudTestSupport {

	private CloudTestSupport() {
	}

	public static CloudCore core() {
		return CloudCore.getDefault();
	}

	public static List<ICloudService> accounts() {
		return core().getCloudServices().getCloudServiceList();
	}

	/** Deletes every account, then runs the pending events (the views' updates). */
	public static void deleteAll() {
		for (ICloudService service : accounts()) {
			core().deleteCloudService(service);
		}
		while (Display.getCurrent().readAndDispatch()) {
		}
	}

	/** Adds an account of the type with the name and the values (property, value, ...); returns the stored one. */
	public static ICloudService add(Class<? extends ICloudService> type, String name, Object... values) {
		IModelDocument doc = new ModelReader().newDocument(type, CloudMetaModel.INSTANCE);
		doc.startUpdate().setProperty(doc.getRootElement(), ICloudService.Name.class, name);
		for (int i = 0; i < values.length; i += 2) {
			@SuppressWarnings("unchecked")
			Class<? extends IModelProperty> property = (Class<? extends IModelProperty>) values[i];
			doc.getUpdateSession().setProperty(doc.getRootElement(), property, (String) values[i + 1]);
		}
		doc.endUpdate();
		core().addCloudService((ICloudService) doc.getRootElement());
		return accounts().get(accounts().size() - 1);
	}

	/** Runs the event loop until the condition holds; fails after 10 seconds. */
	public static void spin(BooleanSupplier condition) {
		Display display = Display.getCurrent();
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue(System.currentTimeMillis() < end, "timed out");
			if (!display.readAndDispatch()) {
				display.timerExec(20, () -> { });
				display.sleep();
			}
		}
	}

	/**
	 * Runs opener, which opens a modal shell with the title and waits for it; steps drive that
	 * shell from inside its event loop, then it is closed if still open. Failures of the steps, or
	 * no such shell while opener runs, are thrown here.
	 */
	public static void modal(String title, Runnable opener, Consumer<Shell> steps) {
		Display display = Display.getCurrent();
		Throwable[] failure = { new AssertionError("no shell " + title) };
		boolean[] done = { false };
		long end = System.currentTimeMillis() + 10000;
		Runnable[] poll = new Runnable[1];
		poll[0] = () -> {
			for (Shell shell : done[0] ? new Shell[0] : display.getShells()) {
				if (shell.isVisible() && title.equals(shell.getText())) {
					failure[0] = null;
					try {
						steps.accept(shell);
					} catch (Throwable t) {
						failure[0] = t;
					} finally {
						if (!shell.isDisposed()) {
							shell.close();
						}
					}
					return;
				}
			}
			if (!done[0] && System.currentTimeMillis() < end) {
				display.timerExec(50, poll[0]);
			}
		};
		display.timerExec(50, poll[0]);
		opener.run();
		done[0] = true;
		if (failure[0] instanceof Error) {
			throw (Error) failure[0];
		} else if (failure[0] != null) {
			throw new AssertionError(failure[0]);
		}
	}

	/** The error message of the current page of the wizard dialog of the shell. */
	public static String message(Shell shell) {
		return ((WizardDialog) shell.getData()).getCurrentPage().getErrorMessage();
	}

	/** Opens the wizard in a wizard dialog that does not block; returns its shell. */
	public static Shell open(IWizard wizard) {
		WizardDialog dialog = new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), wizard);
		dialog.setBlockOnOpen(false);
		dialog.open();
		return dialog.getShell();
	}

	public static <T extends Control> List<T> findAll(Composite root, Class<T> type, Predicate<T> filter) {
		List<T> found = new ArrayList<>();
		for (Control child : root.getChildren()) {
			if (type.isInstance(child) && filter.test(type.cast(child))) {
				found.add(type.cast(child));
			}
			if (child instanceof Composite) {
				found.addAll(findAll((Composite) child, type, filter));
			}
		}
		return found;
	}

	/** The visible editable texts of the shell (those of the shown page), in order. */
	public static List<Text> texts(Shell shell) {
		return findAll(shell, Text.class, t -> t.isVisible() && t.getEditable());
	}

	/** The button with the text, or the dialog button of the id (JFace keeps the id as the data). */
	public static Button button(Composite root, Object textOrId) {
		List<Button> found = findAll(root, Button.class, b -> textOrId.equals(b.getText()) || textOrId.equals(b.getData()));
		return found.isEmpty() ? null : found.get(0);
	}

	/** Clicks like a user: only works while the button is enabled. */
	public static void click(Button button) {
		assertTrue(button.isEnabled(), button.getText() + " is disabled");
		button.notifyListeners(SWT.Selection, new Event());
	}

	/** The message of the error decoration that the text shows, or null. */
	public static String error(Text text) {
		try {
			return decoration(text);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String decoration(Text text) throws ReflectiveOperationException {
		for (Listener listener : text.getListeners(SWT.FocusIn)) {
			Object focusListener = listener instanceof TypedListener ? ((TypedListener) listener).getEventListener() : listener;
			for (Field field : focusListener.getClass().getDeclaredFields()) {
				if (field.getType() == ControlDecoration.class) {
					field.setAccessible(true);
					ControlDecoration decoration = (ControlDecoration) field.get(focusListener);
					Field visible = ControlDecoration.class.getDeclaredField("visible");
					visible.setAccessible(true);
					return visible.getBoolean(decoration) ? decoration.getDescriptionText() : null;
				}
			}
		}
		return null;
	}
}
