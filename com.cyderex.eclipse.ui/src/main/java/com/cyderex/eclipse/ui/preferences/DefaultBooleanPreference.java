package com.cyderex.eclipse.ui.preferences;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * An annotation used to specify a default value for a {@link IPreferenceProvider} in case it is
 * a {@code BOOLEAN} preference.
 *
 * @see PreferenceProviders#setDefaultValues(Class)
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface DefaultBooleanPreference {
  // The annotation keeps runtime retention and targets fields because setDefaultValues reads it
  // reflectively from the enum constants' fields.
  boolean value();
}
