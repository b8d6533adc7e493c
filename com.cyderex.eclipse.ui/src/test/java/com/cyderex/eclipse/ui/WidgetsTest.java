/*
 * UI tests for the library's error decorations, enum-based preferences, label suppliers, viewer
 * helpers and widgets. Each test builds real SWT controls in a fresh 300 by 300 child shell of the
 * active workbench shell, drives them through TestSupport and then checks widget state. The shell
 * is never disposed directly: after each test closeDialogs disposes it, because it is a visible
 * shell that is not a workbench window, along with any dialog a test left open.
 */
package com.cyderex.eclipse.ui;

import static com.cyderex.eclipse.ui.TestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import com.cyderex.eclipse.ui.dialogs.DialogConfiguration;
import com.cyderex.eclipse.ui.fieldassist.ControlDecorations;
import com.cyderex.eclipse.ui.graphics.CommonImage;
import com.cyderex.eclipse.ui.preferences.DefaultBooleanPreference;
import com.cyderex.eclipse.ui.preferences.IPreferenceProvider;
import com.cyderex.eclipse.ui.preferences.PreferenceProviders;
import com.cyderex.eclipse.ui.viewers.LabelSupplierProviderBuilder;
import com.cyderex.eclipse.ui.viewers.LabelSuppliers;
import com.cyderex.eclipse.ui.viewers.TreeViewerUpDownButtonHandler;
import com.cyderex.eclipse.ui.viewers.Viewers;
import com.cyderex.eclipse.ui.widgets.ExpandedLabel;
import com.cyderex.eclipse.ui.widgets.ImageShowDialog;
import com.cyderex.eclipse.ui.widgets.Listeners;
import com.cyderex.eclipse.ui.widgets.TabFolders;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.Hyperlink;
import org.eclipse.ui.forms.widgets.ImageHyperlink;
import org.eclipse.ui.model.WorkbenchContentProvider;
import org.eclipse.ui.model.WorkbenchLabelProvider;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * ControlDecorations, preferences, viewers, widgets.
 */
class WidgetsTest {

	private Shell shell;

	@BeforeEach
	void open() {
		// Parenting the shell to the active workbench shell keeps it tied to the workbench window;
		// its fixed size gives wrapping widgets a known width.
		shell = new Shell(Workbenches.getActiveShell());
		shell.setLayout(new GridLayout());
		shell.setSize(300, 300);
		shell.open();
	}

	@AfterEach
	void close() {
		TestSupport.closeDialogs();
	}

	@Test
	void errorDecorationDisablesTheButtonWhileTheTextIsInvalid() {
		Text name = new Text(shell, SWT.BORDER);
		Button finish = new Button(shell, SWT.PUSH);
		// The validator returns a message for invalid text and null for valid text.
		ControlDecorations.addErrorDecoration(name, finish, text -> text.isBlank() ? "The name is blank" : null);
		// An empty field is already blank, yet the test expects the button to start enabled, so
		// nothing is validated before the first change; after that the state follows each setText
		// without running the event loop.
		assertTrue(finish.isEnabled());
		name.setText(" ");
		assertFalse(finish.isEnabled());
		name.setText("Production");
		assertTrue(finish.isEnabled());
	}

	/**
	 * Each constant is a boolean preference; the assertions below show its store key is the enum's
	 * canonical name, a dot and the constant's name.
	 */
	enum EditorPrefs implements IPreferenceProvider {
		@DefaultBooleanPreference(true)
		SHOW_GRID {
			// a body of its own: the constant's class is anonymous, the key still the enum's name
		},
		/**
		 * SNAP_TO_GRID has no annotation, and the test expects it to default to false.
		 */
		SNAP_TO_GRID;

		@Override
		public IPreferenceStore getStore() {
			return CommonUIPlugin.getDefault().getPreferenceStore();
		}

		@Override
		public boolean getBoolean() {
			return PreferenceProviders.getBoolean(this);
		}

		@Override
		public void set(boolean value) {
			PreferenceProviders.set(this, value);
		}
	}

	@Test
	void booleanPreferencesWithAnnotatedDefaults() {
		// Defaults are installed first; because they go into the store's default values,
		// setToDefault further down brings SHOW_GRID back to true.
		PreferenceProviders.setDefaultValues(EditorPrefs.class);
		assertTrue(EditorPrefs.SHOW_GRID.getBoolean());
		assertFalse(EditorPrefs.SNAP_TO_GRID.getBoolean());
		EditorPrefs.SHOW_GRID.set(false);
		assertFalse(EditorPrefs.SHOW_GRID.getBoolean());
		// Reads the store directly under the expected key, which shows set wrote the value there
		// and not under some other name.
		assertFalse(EditorPrefs.SHOW_GRID.getStore().getBoolean(EditorPrefs.class.getCanonicalName() + ".SHOW_GRID"));
		EditorPrefs.SHOW_GRID.getStore().setToDefault(EditorPrefs.class.getCanonicalName() + ".SHOW_GRID");
		assertTrue(EditorPrefs.SHOW_GRID.getBoolean());
	}

	@Test
	void labelSuppliersByTypeWithFallback() {
		Image image = CommonImage.APPLICATION.get();
		LabelSupplierProviderBuilder<Number> builder = new LabelSupplierProviderBuilder<>(Number.class)
				.types(Arrays.<Class<? extends Number>> asList(Integer.class, Long.class))
				.typeFunction(n -> n.getClass()).register(Integer.class, LabelSuppliers.constant("int", image));
		// Long is a listed type that has no supplier yet, and the test expects build to fail with
		// IllegalStateException until one is registered.
		assertThrows(IllegalStateException.class, builder::build);
		ILabelProvider provider = builder.register(Long.class, LabelSuppliers.<Long> constant(null, null)).build();
		TableViewer viewer = new TableViewer(shell);
		viewer.setContentProvider(ArrayContentProvider.getInstance());
		viewer.setLabelProvider(provider);
		// The four rows cover a registered Integer, a Long whose supplier gives a null label, a
		// Double that is not in the listed types, and a String that is not a Number; the last two
		// are expected to fall back to their toString text, "2.5" and "text".
		viewer.setInput(new Object[] { 1, 2L, 2.5, "text" });
		assertEquals("int", viewer.getTable().getItem(0).getText());
		assertSame(image, viewer.getTable().getItem(0).getImage());
		assertEquals("", viewer.getTable().getItem(1).getText());
		assertEquals("2.5", viewer.getTable().getItem(2).getText());
		assertEquals("text", viewer.getTable().getItem(3).getText());
	}

	@Test
	void upDownButtonsMoveTheSelectedChild() {
		List<String> children = new ArrayList<>(Arrays.asList("a", "b", "c"));
		TreeViewer viewer = new TreeViewer(shell);
		// The tree has the shape input, then root, then a, b and c; the mutable children list is
		// shared by the content provider and the move override below.
		viewer.setContentProvider(tree(Map.of("input", List.of("root"), "root", children)));
		viewer.setInput("input");
		viewer.expandAll();
		Button up = new Button(shell, SWT.PUSH);
		Button down = new Button(shell, SWT.PUSH);
		new TreeViewerUpDownButtonHandler() {
			@Override
			protected void moveBeforeSibling(Object item, Object other) {
				children.remove(item);
				// The item is removed and then put back before other, or at the end when other is
				// null. For example moveBeforeSibling(a, c) on [a, b, c] removes a to leave [b, c]
				// and inserts at indexOf(c), which is 1, giving [b, a, c].
				children.add(other == null ? children.size() : children.indexOf(other), (String) item);
				// Without refresh the viewer would keep showing the old order, because the list is
				// changed behind its back.
				viewer.refresh();
			}
		}.applyTo(viewer, up, down);

		Viewers.selectAndReveal(viewer, "a");
		// "a" is the first child, so only down is enabled.
		assertFalse(up.isEnabled());
		assertTrue(down.isEnabled());
		click(down);
		assertEquals(Arrays.asList("b", "a", "c"), children);
		// The selection stays on the element that moved rather than on its old position.
		assertEquals("a", ((IStructuredSelection) viewer.getSelection()).getFirstElement());
		assertTrue(up.isEnabled() && down.isEnabled());
		click(down);
		assertEquals(Arrays.asList("b", "c", "a"), children);
		assertFalse(down.isEnabled());
		click(up);
		assertEquals(Arrays.asList("b", "a", "c"), children);

		Viewers.selectAndReveal(viewer, "root");
		// root is the only child of the input, so it has no sibling to move past and both buttons
		// are disabled.
		assertFalse(up.isEnabled() || down.isEnabled());
		Viewers.selectAndReveal(viewer, null);
		// The test expects a null element to leave the current selection unchanged.
		assertEquals("root", ((IStructuredSelection) viewer.getSelection()).getFirstElement());
	}

	@Test
	void workbenchFilterShowsOnlyTheGivenResources() throws Exception {
		IFile shown = TestSupport.file("shown.txt", "");
		TestSupport.file("hidden.txt", "");
		IProject project = shown.getProject();
		TreeViewer viewer = new TreeViewer(shell);
		viewer.setContentProvider(new WorkbenchContentProvider());
		viewer.setLabelProvider(new WorkbenchLabelProvider());
		viewer.setFilters(Viewers.newWorkbenchViewerFilter(Arrays.asList(shown)));
		viewer.setInput(project);
		// The project also holds its .project file and files written by other tests, so a count of
		// 1 shows the filter hides everything except shown.txt.
		assertEquals(1, viewer.getTree().getItemCount());
		assertEquals("shown.txt", viewer.getTree().getItem(0).getText());
	}

	@Test
	void expandedLabelShowsMoreAndLess() {
		Composite holder = new Composite(shell, SWT.NONE);
		holder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		holder.setLayout(new GridLayout());
		ExpandedLabel label = new ExpandedLabel(holder, SWT.NONE, SWT.WRAP, 2);
		label.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		// Layout is run after each change because the assertions read real computed sizes.
		shell.layout(true, true);
		label.setText("short");
		shell.layout(true, true);
		Hyperlink more = find(label, Hyperlink.class, h -> true);
		assertEquals("  More", more.getText());
		// While the text fits, the test expects the More link's parent to get zero height.
		assertEquals(0, more.getParent().getSize().y, "no button while the text fits");

		// Eighty copies of "word" joined by spaces make 399 characters, far more than one line in
		// a 300-pixel shell, so the text no longer fits when collapsed.
		label.setText(String.join(" ", java.util.Collections.nCopies(80, "word")));
		shell.layout(true, true);
		int collapsed = label.getSize().y;
		assertTrue(more.getParent().getSize().y > 0, "More shown");
		// Both events are sent because a hyperlink is armed by MouseDown and activated by a
		// left-button MouseUp inside its bounds, hence button 1 and a point near its corner.
		Event press = new Event();
		press.button = 1;
		press.x = 2;
		press.y = 2;
		more.notifyListeners(SWT.MouseDown, press);
		more.notifyListeners(SWT.MouseUp, press);
		assertEquals("  Less", more.getText());
		assertTrue(label.getSize().y > collapsed, label.getSize().y + " > " + collapsed);

		// Checks only that construction succeeds directly in a top-level shell; the shell is
		// disposed explicitly because it is never opened, and closeDialogs skips invisible shells.
		Shell topLevel = new Shell(shell.getDisplay());
		try {
			new ExpandedLabel(topLevel, SWT.NONE, SWT.WRAP, 2);
		} finally {
			topLevel.dispose();
		}
	}

	@Test
	void imageShowDialogPagesThroughTheProviderImages() {
		List<Image> created = new ArrayList<>();
		// The provider reports three images; index 2 throws to exercise the error image, and every
		// image it creates is recorded so the test can check disposal.
		ImageShowDialog dialog = new ImageShowDialog(shell, new DialogConfiguration.Builder().dialogTitle("Screenshots").build(),
				new ImageShowDialog.DataProvider() {
					@Override
					public int getSize() {
						return 3;
					}

					@Override
					public Image create(int index, org.eclipse.swt.graphics.Device device) {
						if (index == 2) {
							throw new IllegalStateException("unreadable");
						}
						Image image = new Image(device, 10 + index, 10);
						created.add(image);
						return image;
					}
				});
		// Without blocking, open returns at once and the test keeps running on the UI thread; it
		// then spins until the counter shows "1 / 3" instead of assuming the first page is ready.
		dialog.setBlockOnOpen(false);
		dialog.open();
		Shell dialogShell = dialog.getShell();
		spin(() -> find(dialogShell, Label.class, l -> "1 / 3".equals(l.getText())) != null);
		Label counter = find(dialogShell, Label.class, l -> "1 / 3".equals(l.getText()));
		ImageHyperlink previous = find(dialogShell, ImageHyperlink.class, h -> "Previous".equals(h.getToolTipText()));
		ImageHyperlink next = find(dialogShell, ImageHyperlink.class, h -> "Next".equals(h.getToolTipText()));
		assertFalse(previous.isEnabled());
		assertTrue(next.isEnabled());
		// The canvas is found as the only label that carries an image.
		Label canvas = find(dialogShell, Label.class, l -> l.getImage() != null);
		assertSame(created.get(0), canvas.getImage());

		key(dialogShell, SWT.ARROW_RIGHT);
		assertEquals("2 / 3", counter.getText());
		assertSame(created.get(1), canvas.getImage());
		// Moving to another page disposes the image that was shown before.
		assertTrue(created.get(0).isDisposed(), "the image left behind is disposed");
		key(dialogShell, SWT.ARROW_RIGHT);
		assertEquals("3 / 3", counter.getText());
		// The failure at index 2 is expected to show the shared error image instead of
		// propagating.
		assertSame(CommonImage.ERROR.get(), canvas.getImage());
		assertFalse(next.isEnabled());
		key(dialogShell, SWT.ARROW_LEFT);
		assertEquals("2 / 3", counter.getText());
		Event escape = new Event();
		escape.character = SWT.ESC;
		// Escape is sent as a character to the canvas, whereas the arrow keys go to the shell as
		// key codes.
		canvas.notifyListeners(SWT.KeyDown, escape);
		assertTrue(dialogShell.isDisposed());
		// Closing the dialog is expected to dispose every image the provider created.
		assertTrue(created.stream().allMatch(Image::isDisposed));
	}

	private static void key(Composite target, int keyCode) {
		Event event = new Event();
		// Only keyCode is set; arrow keys have no character, so character stays 0.
		event.keyCode = keyCode;
		target.notifyListeners(SWT.KeyDown, event);
	}

	@Test
	void busyListenersAndTabItems() {
		Button button = new Button(shell, SWT.PUSH);
		int[] clicks = new int[1];
		button.addListener(SWT.Selection, e -> clicks[0]++);
		Listeners.replaceWithBusyListeners(button, SWT.Selection);
		// Replacing twice is expected to leave one listener, and the click below must still run
		// the original listener exactly once.
		Listeners.replaceWithBusyListeners(button, SWT.Selection);
		assertEquals(1, button.getListeners(SWT.Selection).length);
		click(button);
		assertEquals(1, clicks[0]);

		TabFolder folder = new TabFolder(shell, SWT.NONE);
		Composite page = new Composite(folder, SWT.NONE);
		// The page's parent is the folder, so the item is created in that folder with the page as
		// its control.
		TabItem item = TabFolders.createItem(page, "General");
		assertEquals("General", folder.getItem(0).getText());
		assertSame(page, item.getControl());
		// The button's parent is the shell, not a TabFolder, and the test expects
		// IllegalArgumentException.
		assertThrows(IllegalArgumentException.class, () -> TabFolders.createItem(button, "Button"));
	}
}
