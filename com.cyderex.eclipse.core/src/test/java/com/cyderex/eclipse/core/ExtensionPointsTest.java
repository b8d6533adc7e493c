/*
 * Checks ExtensionPoints against the platform's marker extension point: elements filtered by name
 * and contributing bundle, the bundles that reference them, and empty results for an unknown point
 * or element name.
 */
package com.cyderex.eclipse.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.junit.jupiter.api.Test;
import org.osgi.framework.Bundle;

class ExtensionPointsTest {

	private static final String MARKERS = "org.eclipse.core.resources.markers";

	/** The marker types' "super" elements, all or those of JDT; the bundles that contribute them. */
	@Test
	void elementsByNameAndBundleAndReferencingBundles() {
		Bundle jdt = Platform.getBundle("org.eclipse.jdt.core");
		Bundle resources = Platform.getBundle("org.eclipse.core.resources");
		// A null bundle applies no bundle filter; the size check below relies on this.
		List<IConfigurationElement> all = Lists.newArrayList(ExtensionPoints.getConfigurationElements(MARKERS, "super", null));
		List<IConfigurationElement> ofJdt = Lists.newArrayList(ExtensionPoints.getConfigurationElements(MARKERS, "super", jdt));
		assertFalse(ofJdt.isEmpty());
		// Other bundles also contribute "super" elements, so the unfiltered list must be strictly
		// larger.
		assertTrue(all.size() > ofJdt.size());
		for (IConfigurationElement elem : ofJdt) {
			assertEquals("super", elem.getName());
			assertEquals(jdt, ExtensionPoints.getContributingBundle(elem));
		}
		Iterable<Bundle> bundles = ExtensionPoints.getReferencingBundles(MARKERS, "super");
		// The bundle list is printed if either JDT or core resources is missing.
		assertTrue(Iterables.contains(bundles, jdt) && Iterables.contains(bundles, resources), bundles.toString());
	}

	@Test
	void unknownPointOrNameGivesNothing() {
		// An unknown point, or a name no element has, gives an empty iterable, not null or an
		// exception.
		assertTrue(Iterables.isEmpty(ExtensionPoints.getConfigurationElements("no.such.point", "super", null)));
		assertTrue(Iterables.isEmpty(ExtensionPoints.getReferencingBundles("no.such.point", "super")));
		assertTrue(Iterables.isEmpty(ExtensionPoints.getConfigurationElements(MARKERS, "nothing", null)));
	}
}
