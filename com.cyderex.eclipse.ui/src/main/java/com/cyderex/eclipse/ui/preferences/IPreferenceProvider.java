package com.cyderex.eclipse.ui.preferences;

import org.eclipse.jface.preference.IPreferenceStore;

/**
 * Enum values implementing this interface are strongly typed with respect to
 * corresponding values in a preference store.
 * The methods {@link PreferenceProviders#getBoolean(Enum)},
 * {@link PreferenceProviders#set(Enum, boolean)} allow to
 * avoid redundant stating being type safe .
 */
public interface IPreferenceProvider {

  /**
   * Returns the store used to provide the preference.
   *
   * @return the store.
   */
  IPreferenceStore getStore();

  /**
   * Returns the corresponding {@code BOOLEAN} value (by ID) from the store.
   *
   * @return the preference value.
   */
  boolean getBoolean();

  /**
   * Sets the corresponding {@code BOOLEAN} value (by ID) in the store.
   */
  void set(boolean value);
}
