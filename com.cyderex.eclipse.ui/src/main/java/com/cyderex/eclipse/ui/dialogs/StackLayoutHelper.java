package com.cyderex.eclipse.ui.dialogs;

import com.google.common.base.Preconditions;

import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * Shows one of several cards, the children of one parent, at a time: the parent gets a
 * {@link StackLayout} and no card is shown until the first {@link #turnCard(int)}.
 */
public final class StackLayoutHelper {

	private final Composite[] cards;
	private final StackLayout layout = new StackLayout();

	public StackLayoutHelper(Composite... cards) {
		Preconditions.checkArgument(cards.length > 0, "No card"); //$NON-NLS-1$
		Composite parent = cards[0].getParent();
		for (Composite card : cards) {
			Preconditions.checkArgument(card.getParent() == parent, "The cards must have the same parent"); //$NON-NLS-1$
		}
		this.cards = cards.clone();
		parent.setLayout(layout);
	}

	/**
	 * Shows the card at the index (in the constructor's order).
	 */
	public void turnCard(int index) {
		layout.topControl = cards[index];
		cards[index].getParent().layout();
	}

	/**
	 * Returns the card shown, or null before the first turn.
	 */
	public Composite getActiveCard() {
		return (Composite) layout.topControl;
	}
}
