/*
 * Checks that the launcher's one step leads straight to the study menu.
 */
package com.soltevel.physics_ebook;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest extends AppTest {
	@Test
	public void launcherOpensTheStudyMenu() {
		assertTrue(startApp() instanceof Options);
	}
}
