/*
 * Builds an ISelectionStatusValidator that tests a dialog selection against a runtime type and a
 * predicate. Before build(), callers must choose all() or any(), choose allowEmptySelection() or
 * denyEmptySelection(), and set a predicate. build() copies these settings into final fields of a
 * new validator, so later changes to the builder do not affect validators already built. The
 * validator reaches a true or false decision for each selection and passes it to
 * Statuses.toOkErrorStatus.
 */
package com.cyderex.eclipse.ui.dialogs;

import com.google.common.base.Preconditions;
import com.google.common.base.Predicate;
import com.cyderex.eclipse.core.runtime.Statuses;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.ui.dialogs.ISelectionStatusValidator;

/**
 * See {@link ISelectionStatusValidator}.
 * 
 * @param <T>
 *            Type parameter.
 */
public final class SelectionStatusValidatorBuilder<T> {
	private final Class<T> type;
	/**
	 * Boxed so that null means neither all() nor any() has been called; build() rejects that case.
	 */
	private Boolean all;
	private Predicate<? super T> predicate;
	/**
	 * Boxed for the same reason: null means no empty-selection choice has been made yet.
	 */
	private Boolean allowEmptySelection;

	public SelectionStatusValidatorBuilder(Class<T> type) {
		this.type = type;
	}

	public SelectionStatusValidatorBuilder<T> all() {
		all = true;
		return this;
	}

	public SelectionStatusValidatorBuilder<T> any() {
		all = false;
		return this;
	}

	public SelectionStatusValidatorBuilder<T> allowEmptySelection() {
		allowEmptySelection = true;
		return this;
	}

	public SelectionStatusValidatorBuilder<T> denyEmptySelection() {
		allowEmptySelection = false;
		return this;
	}

	public SelectionStatusValidatorBuilder<T> predicate(
			Predicate<? super T> predicate) {
		this.predicate = predicate;
		return this;
	}

	/**
	 * Throws NullPointerException if the mode, the predicate or the empty-selection choice is
	 * unset; type is not checked here.
	 */
	public ISelectionStatusValidator build() {
		Preconditions.checkNotNull(all);
		Preconditions.checkNotNull(predicate);
		Preconditions.checkNotNull(allowEmptySelection);
		return new SelectionStatusValidator<T>(this);
	}

	private static class SelectionStatusValidator<T>
			implements
				ISelectionStatusValidator {
		private final Class<T> type;
		private final boolean all;
		private final boolean allowEmptySelection;
		private final Predicate<? super T> predicate;

		public SelectionStatusValidator(SelectionStatusValidatorBuilder<T> builder) {
			this.type = builder.type;
			// Unboxing cannot fail here, because build() has already checked that these values are
			// non-null.
			this.all = builder.all;
			this.predicate = builder.predicate;
			this.allowEmptySelection = builder.allowEmptySelection;
		}

		@Override
		public IStatus validate(Object[] selection) {
			// An empty selection never reaches the predicate, so the outcome depends only on the
			// allowEmptySelection setting.
			if (selection.length == 0) {
				return Statuses.toOkErrorStatus(allowEmptySelection);
			}
			// In all mode every element must be an instance of type and pass the predicate, and
			// the first failure stops the loop. For example, [match, non-match] gives false here
			// but true in any mode.
			if (all) {
				for (Object obj : selection) {
					// The instance check runs first, so the type.cast below cannot throw
					// ClassCastException.
					if (!type.isInstance(obj)) {
						return Statuses.toOkErrorStatus(false);
					}
					if (!predicate.apply(type.cast(obj))) {
						return Statuses.toOkErrorStatus(false);
					}
				}
				return Statuses.toOkErrorStatus(true);
			} else {
				for (Object obj : selection) {
					// The && short-circuits, so elements of other types are skipped without being
					// cast or tested.
					if (type.isInstance(obj) && predicate.apply(type.cast(obj))) {
						return Statuses.toOkErrorStatus(true);
					}
				}
				return Statuses.toOkErrorStatus(false);
			}
		}
	}
}
