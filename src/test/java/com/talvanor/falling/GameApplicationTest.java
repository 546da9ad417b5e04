/*
 * Checks the state after 1.2 seconds of frames from a fresh start: the main menu shows over an
 * idle field, its screen has slid to y 0, its four buttons are visible and the background music
 * has started.
 */
package com.talvanor.falling;

import static org.junit.Assert.*;
import static org.mockito.Mockito.verify;

import org.junit.Test;

public class GameApplicationTest {
	@Test
	public void startShowsTheMainMenuOverTheIdleField() {
		GameApplication app = Harness.start(false);
		Harness.frames(app, 1.2f);
		assertEquals(Menu.MAIN, app.menu.state);
		assertEquals(Game.IDLE, app.game.state);
		assertEquals(0, app.menu.currentScreen.getY(), 0.01f);
		for (String name : new String[] { "play", "options", "instructions", "high scores" })
			assertTrue(app.menu.currentScreen.findActor(name).isVisible());
		verify(app.game.bgMusic).play();
		app.dispose();
	}
}
