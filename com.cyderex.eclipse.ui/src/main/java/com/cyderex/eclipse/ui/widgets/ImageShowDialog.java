/*
 * Shows images from a DataProvider one at a time in a dialog, with previous and next links, arrow
 * keys and a "n / total" counter. When the shell is first shown, a loading placeholder appears and
 * the image at index 0 is loaded later. Each move disposes the current image, shows the
 * placeholder, creates the next image under a busy cursor, then grows the canvas and re-centers
 * the shell. fCurrentData is the single image held at any moment, and it is released when the
 * shell is disposed.
 */
package com.cyderex.eclipse.ui.widgets;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.Maps;
import com.cyderex.eclipse.core.runtime.Logs;
import com.cyderex.eclipse.ui.CommonUIPlugin;
import com.cyderex.eclipse.ui.dialogs.CommonTrayDialog;
import com.cyderex.eclipse.ui.dialogs.DialogConfiguration;
import com.cyderex.eclipse.ui.dialogs.Dialogs;
import com.cyderex.eclipse.ui.graphics.CommonImage;
import com.cyderex.eclipse.ui.graphics.SystemColor;

import java.util.Map;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Device;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.ImageHyperlink;

/**
 * The image show dialog.
 *
 */
public class ImageShowDialog extends CommonTrayDialog {
	/**
	 * MIN_WIDTH and MIN_HEIGHT are the smallest canvas size. BOTTOM_BAR_HEIGHT is both the button
	 * bar height hint and the margin that showImage takes off the display width and height.
	 */
	private static final int MIN_WIDTH = 320;
	private static final int MIN_HEIGHT = 200;
	private static final int SIDE_BAR_WIDTH = 200;
	private static final int BOTTOM_BAR_HEIGHT = 50;
	/**
	 * The separator's length also sets the width hint of the counter label.
	 */
	private static final String COUNTER_SEP = " / ";

	/**
	 * Navigation actions; the order of the enum values is the order of the links in the bar.
	 */
	private enum ButtonCode {
		PREVIOUS(CommonImage.BACK.get(), "Previous"),
		NEXT(CommonImage.FORWARD.get(), "Next");

		public final Image image;
		public final String tooltip;

		private ButtonCode(Image image, String tooltip) {
			this.image = image;
			this.tooltip = Strings.nullToEmpty(tooltip);
			Preconditions.checkArgument(this.image != null || this.image.isDisposed());
		}

	}

	/**
	 * Owns a provider image: dispose releases it at most once and clears the reference, and fIndex
	 * is the provider position it came from.
	 */
	private static class Data implements IData {

		private Image fImage;
		private final int fIndex;

		public Data(Image image, int index) {
			this.fIndex = index;
			setImage(image);
		}

		private final void setImage(Image image) {
			// A null or disposed image throws here, which createData catches and turns into the
			// error placeholder.
			Preconditions.checkState(image != null && !image.isDisposed());
			this.fImage = image;
		}

		public final Image getImage() {
			return this.fImage;
		}

		public final int getIndex() {
			return this.fIndex;
		}

		public void dispose() {
			if (this.fImage != null && !this.fImage.isDisposed()) {
				this.fImage.dispose();
			}
			this.fImage = null;
		}
	}

	/**
	 * Wraps the shared static placeholder images, which must outlive any one dialog, so dispose
	 * leaves the image alone.
	 */
	private static final class FixedImageData extends Data {

		public FixedImageData(Image image, int index) {
			super(image, index);
		}

		@Override
		public void dispose() {
		}

	}

	/**
	 * getSize is read once, in the constructor. The image that create returns is wrapped in Data
	 * and disposed by the dialog when it moves away or closes.
	 */
	public static interface DataProvider {

		int getSize();

		Image create(int index, Device device);
	}

	private static interface IData {
		Image getImage();
		int getIndex();
		void dispose();
	}

	/**
	 * Shared images that are shown directly or wrapped in FixedImageData, so this class never
	 * disposes them.
	 */
	private static final Image ERROR_IMAGE = CommonImage.ERROR.get();
	private static final Image NO_INPUT_IMAGE = CommonImage.ERROR.get();
	private static final Image LOADING_IMAGE = CommonImage.TRANSPARENT.get();

	private final DataProvider fDataProvider;
	/**
	 * A negative provider size is clamped to 0 and treated as empty; the value is fixed for the
	 * dialog's lifetime.
	 */
	private final int fSize;
	/**
	 * A value of 0 or less means no preference; a positive one applies only to the first showImage
	 * call.
	 */
	private final int fPreferredCanvasWidth;
	private final int fPreferredCanvasHeight;
	/**
	 * Starts at index -1 so that the first changeImage(true) computes index 0.
	 */
	private IData fCurrentData = new FixedImageData(LOADING_IMAGE, -1);
	private Label fCanvas;
	private Label fCounterLabel;
	/**
	 * Set to false at the end of the first showImage call, so the preferred sizes apply only once.
	 */
	private boolean first = true;

	/**
	 * Filled in createButtonBar and read by the key listener and updateButtonBar.
	 */
	private final Map<ButtonCode, Control> fButtonsMap = Maps.newHashMap();

	/**
	 * Installed for KeyDown on the shell and all its descendants, so arrows work whichever control
	 * has focus.
	 */
	private final Listener fKeyListener = new Listener() {
		@Override
		public void handleEvent(Event event) {
			try {
				// Enter and Escape both close the dialog, the same as the Close button.
				if (event.character == SWT.CR || event.character == SWT.ESC) {
					cancelPressed();
					return;
				}
				ButtonCode code = null;
				switch (event.keyCode) {
					case SWT.ARROW_UP:
					case SWT.ARROW_LEFT:
						code = ButtonCode.PREVIOUS;
						break;
					case SWT.ARROW_DOWN:
					case SWT.ARROW_RIGHT:
						code = ButtonCode.NEXT;
						break;
				}
				if (code == null) {
					return;
				}
				// Acts only when the matching link is enabled, so keys cannot step past either end
				// or act while loading; doit=false stops the focused control from also handling
				// the arrow.
				if (ImageShowDialog.this.fButtonsMap.get(code).isEnabled()) {
					performButton(code);
					event.doit = false;
				}
			} catch (Throwable exception) {
				// Errors are logged rather than thrown into the SWT event loop.
				Logs.logError(exception, null, CommonUIPlugin.getDefault().getBundle());
			}
		}
	};

	/**
	 * Constructor.
	 * 
	 * @param shell
	 * @param config
	 * @param dataProvider
	 */
	public ImageShowDialog(Shell shell, DialogConfiguration config, DataProvider dataProvider) {
		// -1 for both sizes means no preferred canvas size.
		this(shell, config, dataProvider, -1, -1);
	}

	/**
	 * Constructor.
	 * 
	 * @param parentShell
	 * @param config
	 * @param dataProvider
	 * @param preferredCanvasWidth
	 * @param preferredCanvasHeight
	 */
	public ImageShowDialog(Shell parentShell, DialogConfiguration config, DataProvider dataProvider,
			int preferredCanvasWidth, int preferredCanvasHeight) {
		super(parentShell, config);
		Preconditions.checkNotNull(dataProvider);
		this.fDataProvider = dataProvider;
		this.fSize = Math.max(this.fDataProvider.getSize(), 0);
		this.fPreferredCanvasWidth = preferredCanvasWidth;
		this.fPreferredCanvasHeight = preferredCanvasHeight;
	}

	@Override
	public void create() {
		super.create();
		// Runs after super.create, so the widgets already exist and receive the key listener.
		installListener(getShell(), this.fKeyListener);
		getShell().addListener(SWT.Show, new Listener() {
			@Override
			public void handleEvent(Event event) {
				try {
					// The placeholder sizes and paints the shell first; asyncExec defers the first
					// load until after this Show event returns.
					if (ImageShowDialog.this.fSize > 0) {
						showImage(LOADING_IMAGE);
						event.display.asyncExec(new Runnable() {
							@Override
							public void run() {
								try {
									changeImage(true);
								} catch (Throwable exception) {
									Logs.logError(exception, null, CommonUIPlugin.getDefault().getBundle());
								}
							}
						});
					} else {
						// For an empty provider nothing is loaded: fSize 0 leaves the counter
						// empty and both links disabled, since -1 is not greater than 0 and not
						// less than -1.
						showImage(NO_INPUT_IMAGE);
					}
				} catch (Throwable exception) {
					Logs.logError(exception, null, CommonUIPlugin.getDefault().getBundle());
				}

			}
		});
		getShell().addListener(SWT.Dispose, new Listener() {
			@Override
			public void handleEvent(Event event) {
				// Releases the provider image held when the dialog closes.
				disposeCurrentData();
			}
		});
	}

	/**
	 * Recurses through Composite children; null or disposed controls are skipped.
	 */
	private void installListener(Control ctrl, Listener listener) {
		if (ctrl == null || ctrl.isDisposed()) {
			return;
		}
		ctrl.addListener(SWT.KeyDown, listener);
		if (ctrl instanceof Composite) {
			for (Control control : ((Composite) ctrl).getChildren()) {
				installListener(control, listener);
			}
		}
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		parent.setBackground(SystemColor.WIDGET_BACKGROUND.get());
		Composite mainArea = (Composite) super.createDialogArea(parent);
		GridLayoutFactory.fillDefaults().spacing(0, 0).applyTo(mainArea);
		mainArea.setBackground(mainArea.getParent().getBackground());

		// Label used as the image canvas; showImage sets its layout data and size hint.
		this.fCanvas = new Label(mainArea, SWT.NONE);
		this.fCanvas.setBackground(this.fCanvas.getParent().getBackground());
		this.fCanvas.setSize(0, 0);
		this.fCanvas.setAlignment(SWT.CENTER);

		Label label = new Label(mainArea, SWT.SEPARATOR | SWT.HORIZONTAL);
		label.setBackground(label.getParent().getBackground());
		GridDataFactory.swtDefaults().align(SWT.FILL, SWT.FILL).grab(true, false).applyTo(label);
		return mainArea;
	}

	@Override
	protected Control createButtonBar(Composite parent) {
		// Three columns: a fixed-width left spacer, the centered navigation bar, and a right bar
		// of the same width with the counter and Close button, which keeps the links centered.
		Composite bar = new Composite(parent, SWT.NONE);
		bar.setFont(bar.getParent().getFont());
		bar.setBackground(bar.getParent().getBackground());
		GridDataFactory.swtDefaults().align(SWT.FILL, SWT.FILL).hint(SWT.DEFAULT, BOTTOM_BAR_HEIGHT).applyTo(bar);

		GridLayoutFactory.swtDefaults().numColumns(3).spacing(0, 0).margins(0, 0).applyTo(bar);

		createSideBar(bar);
		Composite dirCtrlBar = new Composite(bar, SWT.NONE);
		dirCtrlBar.setBackground(dirCtrlBar.getParent().getBackground());
		dirCtrlBar.setFont(dirCtrlBar.getParent().getFont());
		GridDataFactory.swtDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).applyTo(dirCtrlBar);
		// One column per link plus two grabbing filler labels on either side, which center the
		// links.
		GridLayoutFactory.swtDefaults().numColumns(ButtonCode.values().length + 2).equalWidth(false).spacing(2, 0)
		.margins(0, 0).applyTo(dirCtrlBar);

		Label label = new Label(dirCtrlBar, SWT.NONE);
		label.setBackground(label.getParent().getBackground());
		GridDataFactory.swtDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).applyTo(label);

		for (final ButtonCode code : ButtonCode.values()) {
			ImageHyperlink btn = new ImageHyperlink(dirCtrlBar, SWT.NONE);
			btn.setToolTipText(code.tooltip);
			btn.setImage(code.image);
			btn.setUnderlined(false);
			btn.setBackground(btn.getParent().getBackground());
			btn.setFont(btn.getParent().getFont());
			GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).grab(false, true).applyTo(btn);
			btn.addHyperlinkListener(new HyperlinkAdapter() {
				@Override
				public void linkActivated(HyperlinkEvent e) {
					performButton(code);
				}
			});
			// Stays disabled until updateButtonBar runs from showImage.
			btn.setEnabled(false);
			this.fButtonsMap.put(code, btn);
		}
		label = new Label(dirCtrlBar, SWT.NONE);
		label.setBackground(label.getParent().getBackground());
		GridDataFactory.swtDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).applyTo(label);

		Composite rightBar = createSideBar(bar);
		GridLayoutFactory.swtDefaults().numColumns(2).equalWidth(false).spacing(7, 0).applyTo(rightBar);

		this.fCounterLabel = new Label(rightBar, SWT.NONE);
		this.fCounterLabel.setAlignment(SWT.RIGHT);
		this.fCounterLabel.setFont(this.fCounterLabel.getParent().getFont());
		this.fCounterLabel.setBackground(this.fCounterLabel.getParent().getBackground());
		// The width hint is in characters: the digits of fSize, twice, plus the separator. For
		// example, fSize 120 gives 3*2+3=9 characters, enough for "120 / 120".
		GridDataFactory.swtDefaults().align(SWT.END, SWT.CENTER).grab(true, false).hint(
				Dialogs
						.charsToPixels(this.fCounterLabel,
								Integer.toString(this.fSize).length() * 2 + COUNTER_SEP.length(), 1).x, SWT.DEFAULT)
								.applyTo(this.fCounterLabel);

		// Closes through cancelPressed, the same path as Enter and Escape.
		Button closeButton = new Button(rightBar, SWT.NONE);
		closeButton.setText(IDialogConstants.CLOSE_LABEL);
		closeButton.setFont(closeButton.getParent().getFont());
		setButtonLayoutData(closeButton);
		GridData layoutData = (GridData) closeButton.getLayoutData();
		layoutData.verticalAlignment = SWT.CENTER;
		layoutData.grabExcessVerticalSpace = true;
		closeButton.setLayoutData(layoutData);
		closeButton.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
			@Override
			public void widgetSelected(SelectionEvent e) {
				cancelPressed();
			}
		});
		closeButton.setEnabled(true);
		return bar;
	}

	/**
	 * Fixed-width composite that fills vertically; it is used for both side bars so they match.
	 */
	private static final Composite createSideBar(Composite bar) {
		Composite sideBar = new Composite(bar, SWT.NONE);
		sideBar.setFont(sideBar.getParent().getFont());
		sideBar.setBackground(sideBar.getParent().getBackground());
		GridDataFactory.swtDefaults().align(SWT.FILL, SWT.FILL).grab(false, true).hint(SIDE_BAR_WIDTH, SWT.DEFAULT)
				.applyTo(sideBar);
		return sideBar;
	}

	/**
	 * The counter is 1-based: index 0 of 5 shows "1 / 5", PREVIOUS off and NEXT on. While loading,
	 * fCurrentData is null, so the counter empties and both links are disabled.
	 */
	private final void updateButtonBar() {
		int currentIndex = -1;
		if (this.fCurrentData != null && this.fSize > 0) {
			currentIndex = this.fCurrentData.getIndex();
			this.fCounterLabel.setText(new StringBuilder().append(currentIndex + 1).append(COUNTER_SEP).append(this.fSize)
					.toString());
		} else {
			this.fCounterLabel.setText("");
		}
		this.fCounterLabel.setToolTipText(this.fCounterLabel.getText());

		this.fButtonsMap.get(ButtonCode.PREVIOUS).setEnabled(this.fCurrentData != null && currentIndex > 0);
		this.fButtonsMap.get(ButtonCode.NEXT).setEnabled(this.fCurrentData != null && currentIndex < this.fSize - 1);
		for (Control btn : this.fButtonsMap.values()) {
			// Forces a repaint now, because the next provider call may block the event loop.
			btn.update();
		}
	}

	/**
	 * The finally block clears the field even if dispose throws, so the same data is never
	 * disposed twice.
	 */
	private final void disposeCurrentData() {
		try {
			if (this.fCurrentData != null) {
				this.fCurrentData.dispose();
			}
		} catch (Throwable exception) {
			Logs.logError(exception, null, CommonUIPlugin.getDefault().getBundle());
		} finally {
			this.fCurrentData = null;
		}
	}

	/**
	 * The current image is disposed before the next is created, so at most one provider image is
	 * alive; the placeholder is painted before the blocking create.
	 */
	private final void changeImage(final boolean next) {
		try {
			final int newIndex = this.fCurrentData.getIndex() + (next ? 1 : -1);
			disposeCurrentData();
			showImage(LOADING_IMAGE);
			// With a null display, BusyIndicator uses the current thread's display.
			BusyIndicator.showWhile(null, new Runnable() {
				@Override
				public void run() {
					try {
						// If this throws, fCurrentData stays null, so the getImage call below
						// fails and the outer catch shows the error image.
						Preconditions.checkState(newIndex >= 0 && newIndex < ImageShowDialog.this.fSize);
						ImageShowDialog.this.fCurrentData = createData(
								ImageShowDialog.this.fDataProvider, newIndex, getShell().getDisplay());
					} catch (Throwable exception) {
						Logs.logError(exception, null, CommonUIPlugin.getDefault().getBundle());
					}
				}
			});
			showImage(this.fCurrentData.getImage());
		} catch (Throwable exception) {
			showImage(ERROR_IMAGE);
			Logs.logError(exception, null, CommonUIPlugin.getDefault().getBundle());
		}
	}

	/**
	 * Never returns null: a provider exception, or a null or disposed image, yields the error
	 * placeholder at the same index, so navigation can continue from it.
	 */
	private final static IData createData(DataProvider dataProvider, int index, Device device) {
		try {
			Image image = dataProvider.create(index, device);
			return new Data(image, index);
		} catch (Throwable exception) {
			Logs.logError(exception, null, CommonUIPlugin.getDefault().getBundle());
			return new FixedImageData(ERROR_IMAGE, index);
		}
	}

	/**
	 * The canvas size is the image size capped by the display less the bar margin, floored by the
	 * minimums and by the old size, so the canvas never shrinks on its own.
	 */
	private void showImage(Image image) {
		try {
			Rectangle displayBounds = getShell().getDisplay().getBounds();
			displayBounds.width -= BOTTOM_BAR_HEIGHT;
			displayBounds.height -= BOTTOM_BAR_HEIGHT;

			Point oldSize = this.fCanvas.getSize();
			Rectangle imageBounds = image.getBounds();

			// Example: a 1920x1080 display gives caps of 1870x1030. A 2000x500 image on a 320x200
			// canvas then gives max(320,max(320,1870))=1870 by max(200,max(200,500))=500.
			Point newSize = new Point(Math.max(MIN_WIDTH,
					Math.max(oldSize.x, Math.min(displayBounds.width, imageBounds.width))), Math.max(MIN_HEIGHT,
							Math.max(oldSize.y, Math.min(displayBounds.height, imageBounds.height))));

			// On the first call only, positive preferred sizes replace the computed ones, even
			// below the minimums.
			if (this.first) {
				if (this.fPreferredCanvasWidth > 0) {
					newSize.x = this.fPreferredCanvasWidth;
				}
				if (this.fPreferredCanvasHeight > 0) {
					newSize.y = this.fPreferredCanvasHeight;
				}
			}
			this.fCanvas.setImage(image);
			this.fCanvas.update();
			// If the size is unchanged, no relayout happens and the shell keeps its place.
			if (oldSize.equals(newSize)) {
				return;
			}

			// The old center is recorded, then after pack the shell is moved by the difference, so
			// it grows around its previous center.
			Rectangle oldShellBounds = getShell().getBounds();
			Point oldCenter = new Point(oldShellBounds.x + (oldShellBounds.width / 2), oldShellBounds.y
					+ (oldShellBounds.height / 2));

			GridDataFactory.swtDefaults().align(SWT.CENTER, SWT.CENTER).grab(true, true).hint(newSize)
					.applyTo(this.fCanvas);

			getShell().pack();

			Rectangle newShellBounds = getShell().getBounds();
			Point newCenter = new Point(newShellBounds.x + (newShellBounds.width / 2), newShellBounds.y
					+ (newShellBounds.height / 2));
			Point offset = new Point(oldCenter.x - newCenter.x, oldCenter.y - newCenter.y);
			Point location = getShell().getLocation();
			// The position is clamped at 0 on the left and top, then shifted back so the right and
			// bottom edges stay inside the reduced display bounds.
			location.x = Math.max(location.x + offset.x, 0);
			location.y = Math.max(location.y + offset.y, 0);
			location.x-=Math.max((location.x+newShellBounds.width) - (displayBounds.x + displayBounds.width),0);
			location.y-=Math.max((location.y+newShellBounds.height) - (displayBounds.y + displayBounds.height),0);
			getShell().setLocation(location);
		} finally {
			// Runs even when an exception is thrown, so the first flag is cleared and the links
			// and counter are refreshed.
			this.first = false;
			updateButtonBar();
		}

	}

	/**
	 * PREVIOUS steps back one index and NEXT steps forward one.
	 */
	private void performButton(ButtonCode code) {
		if (code == ButtonCode.PREVIOUS) {
			changeImage(false);
		} else if (code == ButtonCode.NEXT) {
			changeImage(true);
		} else {
			throw new RuntimeException("Unexpected code " + code);
		}
	}
}
