/*
 * Opens dialogs made from the library's builders and configurations on the active workbench shell,
 * then finds their widgets, sends events and checks titles, sizes, buttons, results and validator
 * verdicts. Each test turns block-on-open off so that open returns and the test can act on the
 * shell itself. Clicks and selections are sent as SWT events. The shared TREE map feeds one
 * content provider used by both tree selection dialogs. closeDialogs runs after every test to
 * clear any dialog left open.
 */
package com.cyderex.eclipse.ui;

import static com.cyderex.eclipse.ui.TestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import com.google.common.base.Predicates;
import com.cyderex.eclipse.ui.browsers.BrowserDialogBuilder;
import com.cyderex.eclipse.ui.dialogs.CheckedTreeSelectionDialogBuilder;
import com.cyderex.eclipse.ui.dialogs.CommonDialog;
import com.cyderex.eclipse.ui.dialogs.CommonTitleAreaDialog;
import com.cyderex.eclipse.ui.dialogs.CommonTrayDialog;
import com.cyderex.eclipse.ui.dialogs.DialogConfiguration;
import com.cyderex.eclipse.ui.dialogs.ProgressResultPart;
import com.cyderex.eclipse.ui.dialogs.SelectionStatusValidatorBuilder;
import com.cyderex.eclipse.ui.dialogs.TreeSelectionDialogBuilder;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.function.BiFunction;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.dialogs.CheckedTreeSelectionDialog;
import org.eclipse.ui.dialogs.ElementTreeSelectionDialog;
import org.eclipse.ui.dialogs.ISelectionStatusValidator;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * BrowserDialogBuilder, common dialogs and selection dialogs, ProgressResultPart.
 */
class DialogsTest {

	private final Shell parent = Workbenches.getActiveShell();

	/** "fruits" holds "apple" and "pear"; "empty" holds nothing. */
	private static final Map<String, List<String>> TREE = Map.of("root", List.of("fruits", "empty"), "fruits",
			List.of("apple", "pear"));

	/**
	 * Built from TREE: root's children are "fruits" and "empty", and "empty" has no map entry, so
	 * it has no children.
	 */
	private static final ITreeContentProvider CONTENT = tree(TREE);

	@AfterEach
	void close() {
		TestSupport.closeDialogs();
	}

	@Test
	void commonDialogsFollowTheirConfiguration() {
		// NO is the default button rather than the first button, so the check on the default
		// button can tell the two apart.
		DialogConfiguration config = new DialogConfiguration.Builder().dialogTitle("Confirm").areaTitle("Delete files")
				.areaMessage("The files go to the trash").yesNoCancelButtons().defaultButton(IDialogConstants.NO_ID)
				.size(new Point(420, 260)).build();
		// The same configuration goes to all three dialog classes through constructor references,
		// and the loop expects each of them to honour it.
		List<BiFunction<Shell, DialogConfiguration, Window>> dialogs = Arrays.asList(CommonDialog::new,
				CommonTitleAreaDialog::new, CommonTrayDialog::new);
		for (BiFunction<Shell, DialogConfiguration, Window> factory : dialogs) {
			Window dialog = factory.apply(parent, config);
			dialog.setBlockOnOpen(false);
			dialog.open();
			Shell shell = dialog.getShell();
			assertEquals("Confirm", shell.getText());
			assertEquals(new Point(420, 260), shell.getSize(), dialog.getClass().getSimpleName());
			// Only buttons whose data is an Integer are kept, since JFace stores the button id as
			// the button's data.
			List<Button> buttons = findAll(shell, Button.class, b -> b.getData() instanceof Integer);
			assertEquals(Set.of(IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL, IDialogConstants.CANCEL_LABEL),
					buttons.stream().map(Button::getText).collect(Collectors.toSet()));
			assertEquals(IDialogConstants.NO_LABEL, shell.getDefaultButton().getText());
			if (dialog instanceof CommonTitleAreaDialog) {
				assertNotNull(find(shell, Label.class, l -> "Delete files".equals(l.getText())));
				assertNotNull(find(shell, Text.class, t -> "The files go to the trash".equals(t.getText())));
			}
			// The test expects the first button found to be YES and expects clicking it to close
			// the dialog with YES_ID as the return code.
			click(buttons.get(0));
			assertEquals(IDialogConstants.YES_ID, dialog.getReturnCode());
			assertTrue(shell.isDisposed());
		}
		// Calling buttons() with no ids is expected to give a dialog with no buttons at all.
		Window bare = new CommonDialog(parent, new DialogConfiguration.Builder().buttons().build());
		bare.setBlockOnOpen(false);
		bare.open();
		assertTrue(findAll(bare.getShell(), Button.class, b -> true).isEmpty());
	}

	@Test
	void treeSelectionDialogAcceptsWhatTheValidatorAccepts() {
		// The selection is accepted only when it is not empty and every element is a String that
		// is not a key of TREE. For example, "fruits" is a key and is refused, while "apple" is
		// accepted.
		ISelectionStatusValidator leavesOnly = new SelectionStatusValidatorBuilder<String>(String.class).all()
				.predicate(s -> !TREE.containsKey(s)).denyEmptySelection().build();
		ElementTreeSelectionDialog dialog = new TreeSelectionDialogBuilder().shell(parent).title("Pick").contentProvider(CONTENT)
				.labelProvider(new LabelProvider()).comparator(new ViewerComparator()).root("root").singleSelection()
				.validator(leavesOnly).settingsKey("pick").build();
		dialog.setBlockOnOpen(false);
		dialog.open();
		Shell shell = dialog.getShell();
		Tree tree = find(shell, Tree.class, t -> true);
		Button ok = button(shell, IDialogConstants.OK_ID);
		// ViewerComparator sorts the top level into "empty" then "fruits", so index 1 is "fruits",
		// which the validator refuses, leaving OK disabled.
		select(tree, tree.getItem(1));
		assertEquals("fruits", tree.getItem(1).getText());
		assertFalse(ok.isEnabled());
		// setExpanded fires no event, so the Expand event is sent by hand for the viewer to create
		// the child items before "apple" is read.
		Event expand = new Event();
		expand.item = tree.getItem(1);
		tree.notifyListeners(SWT.Expand, expand);
		tree.getItem(1).setExpanded(true);
		TreeItem apple = tree.getItem(1).getItem(0);
		select(tree, apple);
		click(ok);
		assertArrayEquals(new Object[] { "apple" }, dialog.getResult());
	}

	/**
	 * setSelection notifies no listeners, so a Selection event is sent so that the viewer and the
	 * validator see the change.
	 */
	private static void select(Tree tree, TreeItem item) {
		tree.setSelection(item);
		Event event = new Event();
		event.item = item;
		tree.notifyListeners(SWT.Selection, event);
	}

	@Test
	void checkedTreeSelectionDialogSelectsAllAndDeselectsAll() {
		// The validator accepts any non-empty selection, so OK is expected to be enabled exactly
		// when something is checked.
		CheckedTreeSelectionDialog dialog = new CheckedTreeSelectionDialogBuilder().shell(parent).title("Export")
				.contentProvider(CONTENT).labelProvider(new LabelProvider()).comparator(new ViewerComparator()).root("root")
				.containerMode(false).validator(new SelectionStatusValidatorBuilder<Object>(Object.class).any()
						.predicate(Predicates.alwaysTrue()).denyEmptySelection().build())
				.build();
		dialog.setBlockOnOpen(false);
		dialog.open();
		Shell shell = dialog.getShell();
		Button ok = button(shell, IDialogConstants.OK_ID);
		click(button(shell, IDialogConstants.DESELECT_ALL_ID));
		assertFalse(ok.isEnabled());
		click(button(shell, IDialogConstants.SELECT_ALL_ID));
		assertTrue(ok.isEnabled());
		click(ok);
		// The expected order is the sorted top level followed by the children of "fruits": empty,
		// fruits, apple, pear.
		assertEquals(Arrays.asList("empty", "fruits", "apple", "pear"), Arrays.asList(dialog.getResult()));
	}

	@Test
	void selectionValidatorRules() {
		// all and any are built from one shared builder. The test relies on each build keeping the
		// mode and the empty-selection rule in force at that call.
		SelectionStatusValidatorBuilder<String> builder = new SelectionStatusValidatorBuilder<String>(String.class)
				.predicate(s -> s.startsWith("a"));
		ISelectionStatusValidator all = builder.all().allowEmptySelection().build();
		ISelectionStatusValidator any = builder.any().denyEmptySelection().build();
		assertTrue(all.validate(new Object[0]).isOK());
		assertFalse(any.validate(new Object[0]).isOK());
		assertTrue(all.validate(new Object[] { "a1", "a2" }).isOK());
		// Under all, one failing element is enough to fail: "b" does not start with "a", and the 1
		// on the next line is not a String.
		assertEquals(IStatus.ERROR, all.validate(new Object[] { "a1", "b" }).getSeverity());
		assertFalse(all.validate(new Object[] { "a1", 1 }).isOK());
		// Under any, one match is enough: "a" passes even though 1 and "b" do not.
		assertTrue(any.validate(new Object[] { 1, "b", "a" }).isOK());
		assertFalse(any.validate(new Object[] { 1, "b" }).isOK());
	}

	@Test
	void browserDialogShowsALocalPage() throws IOException {
		// The page goes to a temporary file and is loaded through its file URI.
		File page = File.createTempFile("help", ".html");
		Files.writeString(page.toPath(), "<html><body><p>Cloud accounts help</p></body></html>");
		Window dialog = new BrowserDialogBuilder().shell(parent).title("Help").size(new Point(500, 400))
				.url(page.toURI().toString()).build();
		dialog.setBlockOnOpen(false);
		dialog.open();
		Shell shell = dialog.getShell();
		assertEquals("Help", shell.getText());
		assertTrue((shell.getStyle() & SWT.CLOSE) != 0, "a close button");
		Browser browser = find(shell, Browser.class, b -> true);
		assertNotNull(find(shell, Label.class, l -> true), "status bar");
		// The browser loads the page asynchronously, so the text check is run through spin instead
		// of being asserted once.
		spin(() -> String.valueOf(browser.evaluate("return document.body ? document.body.innerText : ''"))
				.contains("Cloud accounts help"));
		page.delete();
	}

	@Test
	void progressThenErrorLinkOpeningTheDetails() {
		Shell shell = new Shell(parent);
		shell.setLayout(new FillLayout());
		// FillLayout lets the part fill the 400 by 80 shell, so its labels get a visible size.
		ProgressResultPart part = new ProgressResultPart(shell, false);
		shell.setSize(400, 80);
		shell.open();
		IProgressMonitor monitor = part.showProgressPart();
		monitor.beginTask("Copying files", 10);
		assertNotNull(find(part, Label.class, l -> l.getText().contains("Copying files") && l.isVisible()));

		// The test expects the text to show only the cause's message, "Disk full", not the
		// wrapping InvocationTargetException.
		part.showErrorMessage(new InvocationTargetException(new IOException("Disk full")));
		StyledText text = find(part, StyledText.class, t -> true);
		assertEquals("Disk full", text.getText());
		spin(text::isVisible);
		String[] details = new String[1];
		// ErrorDialog does not open while AUTOMATED_MODE is true, so it is cleared for the details
		// dialog to appear.
		ErrorDialog.AUTOMATED_MODE = false;
		// The handler records every label text of the "Error Details" shell and then closes it, so
		// the click below does not leave a dialog open.
		whenShellOpens("Error Details", dialog -> {
			details[0] = findAll(dialog, Label.class, l -> true).stream().map(Label::getText).toList().toString();
			dialog.close();
		});
		Event click = new Event();
		// The click goes 1 pixel inside the character at offset 2, with mouse button 1, as a
		// MouseUp, which is the event the test expects the link to react to.
		Point at = text.getLocationAtOffset(2);
		click.x = at.x + 1;
		click.y = at.y + 1;
		click.button = 1;
		text.notifyListeners(SWT.MouseUp, click);
		assertNotNull(details[0]);
		assertTrue(details[0].contains("Disk full"), details[0]);

		// Showing the progress part again is expected to hide the error text.
		part.showProgressPart();
		spin(() -> !text.isVisible());
	}
}
