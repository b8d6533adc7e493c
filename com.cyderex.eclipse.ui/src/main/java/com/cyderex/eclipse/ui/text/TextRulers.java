package com.cyderex.eclipse.ui.text;

import com.google.common.base.Preconditions;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.source.AnnotationRulerColumn;
import org.eclipse.jface.text.source.CompositeRuler;
import org.eclipse.jface.text.source.IAnnotationAccess;
import org.eclipse.jface.text.source.IVerticalRuler;
import org.eclipse.ui.editors.text.EditorsUI;
import org.eclipse.ui.texteditor.AnnotationPreference;
import org.eclipse.ui.texteditor.DefaultMarkerAnnotationAccess;
import org.eclipse.ui.texteditor.MarkerAnnotationPreferences;

/**
 * Utility methods concerning creation of rulers.
 */
public final class TextRulers {
  /**
   * The width of all vertical rulers in pixels.
   */
  public final static int VERTICAL_RULER_WIDTH = 12;

  private TextRulers() {
  }

  /**
   * Creates and returns a {@link IAnnotationAccess} using the default annotation
   * accessor.
   */
  public final static IAnnotationAccess newAnnotationAccess() {
    return new DefaultMarkerAnnotationAccess();
  }

  /**
   * Creates and returns a vertical ruler with an annotation column for the
   * given annotation access. The PreferenceStore used by this
   * function is the one returned when sending <code>getPreferenceStore()</code>
   * to <code>EditorsUI</code>.
   */
  public final static IVerticalRuler newVerticalAnnotationRuler(IAnnotationAccess annAccess) {
    Preconditions.checkNotNull(annAccess);
    CompositeRuler ruler = new CompositeRuler();
    // The annotation column is added as the first decorator, at index 0.
    ruler.addDecorator(0, newAnnotationColumn(annAccess));
    return ruler;
  }

  /**
   * The preferences are read only once, when the column is built. The column's annotation types
   * are fixed at that point.
   */
  private static final AnnotationRulerColumn newAnnotationColumn(IAnnotationAccess annAccess) {
    AnnotationRulerColumn column = new AnnotationRulerColumn(VERTICAL_RULER_WIDTH, annAccess);
    IPreferenceStore store = EditorsUI.getPreferenceStore();
    for (AnnotationPreference preference : getAnnotationPreferences()) {
      String key = preference.getVerticalRulerPreferenceKey();
      // A type is shown unless its ruler preference key exists in the store and holds false. If
      // the key is absent or unset, the type stays visible.
      boolean showAnnotation = true;
      if (key != null && store.contains(key)) {
        showAnnotation = store.getBoolean(key);
      }
      if (showAnnotation) {
        column.addAnnotationType(preference.getAnnotationType());
      }
    }
    return column;
  }

  private static Iterable<AnnotationPreference> getAnnotationPreferences() {
    // A new MarkerAnnotationPreferences is created on each call.
    return new MarkerAnnotationPreferences().getAnnotationPreferences();
  }
}
