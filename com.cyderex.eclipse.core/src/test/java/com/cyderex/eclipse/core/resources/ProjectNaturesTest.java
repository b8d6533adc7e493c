/*
 * Tests adding and removing natures with ProjectNatures, and how AbstractProjectNature handles its
 * builders. Results are read back as the nature ids and the build spec of the project description.
 * Each test starts from a fresh project.
 */
package com.cyderex.eclipse.core.resources;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.Arrays;

import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.junit.jupiter.api.Test;

class ProjectNaturesTest {

	/**
	 * Contributes two builder ids, so the test can check their order and that other builders are
	 * left alone.
	 */
	static final class TwoBuildersNature extends AbstractProjectNature {
		@Override
		protected Iterable<String> getBuilderIds() {
			return Arrays.asList("test.builder.one", "test.builder.two");
		}
	}

	/**
	 * Builder names in build-spec order.
	 */
	private static String[] builders(IProject project) throws CoreException {
		return Arrays.stream(project.getDescription().getBuildSpec()).map(ICommand::getBuilderName).toArray(String[]::new);
	}

	/** Adding JDT's nature makes the platform configure it (its builder comes); removing undoes both. */
	@Test
	void addAndRemoveNature() throws CoreException {
		IProject project = TestWorkspace.project("natures");
		ProjectNatures.addNature(project, ProjectNatures.JAVA_NATURE_ID, null);
		// The second add must change nothing: one nature id and one builder remain.
		ProjectNatures.addNature(project, ProjectNatures.JAVA_NATURE_ID, null);
		assertArrayEquals(new String[] { ProjectNatures.JAVA_NATURE_ID }, project.getDescription().getNatureIds());
		assertArrayEquals(new String[] { "org.eclipse.jdt.core.javabuilder" }, builders(project));
		// Removing a nature the project lacks must not fail.
		ProjectNatures.removeNature(project, "no.such.nature", null);
		ProjectNatures.removeNature(project, ProjectNatures.JAVA_NATURE_ID, null);
		assertFalse(project.hasNature(ProjectNatures.JAVA_NATURE_ID));
		assertEquals(0, builders(project).length);
	}

	/** An AbstractProjectNature appends its builders once, in order, and removes them again. */
	@Test
	void abstractNatureConfiguresItsBuilders() throws CoreException {
		IProject project = TestWorkspace.project("nature-builders");
		// A builder present before configure; it must stay first and survive deconfigure.
		ProjectBuilders.addBuilder(project, "test.builder.other");
		TwoBuildersNature nature = new TwoBuildersNature();
		nature.setProject(project);
		nature.configure();
		// Configuring again must not append the builders a second time.
		nature.configure();
		assertArrayEquals(new String[] { "test.builder.other", "test.builder.one", "test.builder.two" }, builders(project));
		nature.deconfigure();
		assertArrayEquals(new String[] { "test.builder.other" }, builders(project));
		// The id is the package name plus the class's lower-cased simple name, so
		// TwoBuildersNature gives ...twobuildersnature.
		assertEquals("com.cyderex.eclipse.core.resources.twobuildersnature", ProjectNatures.getNatureId(TwoBuildersNature.class));
	}
}
