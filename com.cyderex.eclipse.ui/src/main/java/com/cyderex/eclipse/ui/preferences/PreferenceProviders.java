package com.cyderex.eclipse.ui.preferences;

import com.google.common.collect.Maps;

import java.lang.reflect.Field;
import java.util.Map;

import org.eclipse.jface.preference.IPreferenceStore;

/**
 * Helper methods to handle {@link IPreferenceProvider}.
 */
public final class PreferenceProviders {
  private PreferenceProviders() {
  }

  /**
   * Gets the value from the preference store associated with the corresponding
   * enum value and returns it as an {@code BOOLEAN}.
   *
   * @param <T> the concrete preference provider type.
   */
  public static <T extends Enum<T> & IPreferenceProvider> boolean getBoolean(T pref) {
    return pref.getStore().getBoolean(getKey(pref));
  }

  /**
   * Sets the value in the preference store associated with the given value.
   *
   * @param <T>  the concrete type of the preference provider.
   */
  public static <T extends Enum<T> & IPreferenceProvider> void set(T pref, boolean value) {
    pref.getStore().setValue(getKey(pref), value);
  }

  /**
   * The key is the enum's canonical class name, a dot and the constant name, e.g.
   * "com.x.Prefs.SHOW_GRID". Renaming the class or the constant orphans any stored value.
   */
  private static <T extends Enum<T> & IPreferenceProvider> String getKey(T pref) {
    return new StringBuilder(pref.getDeclaringClass().getCanonicalName()).append(".").append(pref.name()).toString();
  }

  /**
   * Sets default values for the whole enumeration set of {@link IPreferenceProvider} values
   * to the corresponding {@link IPreferenceStore}.
   * The method considers the annotation holding the default value for each {@code prefEnumType}
   *
   * @param <T> the concrete preference provider type.
   * @see IPreferenceProvider
   */
  public static <T extends Enum<T> & IPreferenceProvider> void setDefaultValues(Class<T> prefEnumType) {
    // getFields() also returns public non-constant fields. The name map keeps only fields that are
    // enum constants.
    Map<String, T> enumConstants = Maps.newHashMap();
    T[] prefs = prefEnumType.getEnumConstants();
    // An enum with no constants has nothing to default.
    if (prefs.length > 0) {
      for (T pref : prefs) {
        enumConstants.put(pref.name(), pref);
      }
      // The store is taken from the first constant, so every constant of the enum is expected to
      // share one store.
      IPreferenceStore store = prefs[0].getStore();
      for (Field f : prefEnumType.getFields()) {
        T pref = enumConstants.get(f.getName());
        if (pref != null) {
          DefaultBooleanPreference ann = f.getAnnotation(DefaultBooleanPreference.class);
          // Constants without the annotation get no default from here.
          if (ann != null) {
            store.setDefault(getKey(pref), ann.value());
          }
        }
      }
    }
  }
}
