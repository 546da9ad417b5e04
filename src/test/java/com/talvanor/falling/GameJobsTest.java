/*
 * End-to-end tests that drive GameApplication through Harness: buttons are tapped by name, keys,
 * tilt and touch are set through Harness's statics, and frames are rendered at 1/60 s each. They
 * cover a run from play to game over, the top-five score list, pausing by key and by the
 * application, the control options, settings that last over a restart, and the back key's path out
 * of the menus.
 */
package com.talvanor.falling;

import static com.talvanor.falling.Harness.*;
import static org.junit.Assert.*;
import static org.mockito.Mockito.*;

import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import org.junit.Test;

public class GameJobsTest {
	/**
	 * Finds the actor by name anywhere on the menu stage; it must be a Label, or the cast throws.
	 */
	static String text(GameApplication app, String name) {
		return ((Label) app.menu.stage.getRoot().findActor(name)).getText().toString();
	}

	@Test
	public void playStartsARunThatTheArrowKeysSteerAndThatEndsInGameOver() {
		GameApplication app = start(false);
		tap(app, "play");
		assertEquals(Game.PLAY, app.game.state);
		assertEquals(Menu.NONE, app.menu.state);
		// A new run puts the player on the second platform, at x 160, the middle of the 320-wide
		// screen.
		assertSame(app.game.platforms[1], app.game.player.currentPlatform);
		assertEquals(160, app.game.player.x, 0.01f);
		// The spy replaces app.batch so that draw calls can be verified; it must be in place
		// before the frames that draw.
		SpriteBatch batch = app.batch = spy(app.batch);
		key = Keys.LEFT;
		frames(app, 0.25f);
		assertTrue(app.game.player.x < 130);
		verify(batch, atLeastOnce()).setPackedColor(Color.WHITE.toFloatBits()); // the field is drawn in full colour
		key = Keys.RIGHT;
		frames(app, 0.5f);
		assertTrue(app.game.player.x > 150);
		key = -1;
		// Up to 180 seconds of frames with no input held; the run has to end on its own within
		// them.
		for (int i = 0; i < 180 * 60 && app.menu.state != Menu.GAMEOVER; i++) app.render();
		assertEquals(Menu.GAMEOVER, app.menu.state);
		assertEquals(Game.IDLE, app.game.state);
		assertTrue(app.game.score > 0);
		// The game-over screen's score label must show the final score.
		assertEquals(Integer.toString(app.game.score), text(app, "scoreLabel"));
	}

	@Test
	public void gameOverKeepsTheTopFiveAndShowsARecord() {
		GameApplication app = start(false);
		playUntilGameOver(app, 1, "play");
		int score = app.game.score;
		assertTrue(app.menu.isRecord);
		assertTrue(app.menu.submitButton.isVisible());
		// After 2.2 seconds the record image has fully faded in and the arrow has slid to x 10.
		frames(app, 2.2f);
		assertEquals(1, app.menu.recordImage.getColor().a, 0.01f);
		assertEquals(10, app.menu.arrowImage.getX(), 0.5f);
		// The first run's score takes the top slot of a list that held only zeros.
		assertArrayEquals(new int[] { score, 0, 0, 0, 0 }, app.menu.highScores);
		// a tie is no record, and a score below the last one leaves the list
		app.menu.highScores = new int[] { 50, 40, 30, 20, 10 };
		// Traced from 50,40,30,20,10: 35 goes in after 40 and pushes 10 out; the second 50 goes in
		// beside the first; 5 is below the last entry, 30, so nothing changes, and as the last
		// call it leaves isRecord false.
		app.menu.setScore(35);
		app.menu.setScore(50);
		app.menu.setScore(5);
		assertFalse(app.menu.isRecord);
		assertArrayEquals(new int[] { 50, 50, 40, 35, 30 }, app.menu.highScores);
		// Seed 2 restarts from the game-over screen; its score is expected to place no record
		// against 50,50,40,35,30, so the submit button stays hidden.
		playUntilGameOver(app, 2, "new game");
		assertFalse(app.menu.isRecord);
		assertFalse(app.menu.submitButton.isVisible());
		tap(app, "main menu");
		tap(app, "high scores");
		assertEquals(Menu.SCORES, app.menu.state);
	}

	@Test
	public void menuAndBackKeysAndTheApplicationPausePauseARun() {
		GameApplication app = start(false);
		tap(app, "play");
		// MENU toggles the pause: the first press pauses both game and menu, and the second
		// resumes both.
		app.menu.keyUp(Keys.MENU);
		assertEquals(Game.PAUSED, app.game.state);
		assertEquals(Menu.PAUSED, app.menu.state);
		float y = app.game.player.y;
		frames(app, 0.5f);
		// While paused, the player's y must not change across frames.
		assertEquals(y, app.game.player.y, 0);
		app.menu.keyUp(Keys.MENU);
		assertEquals(Game.PLAY, app.game.state);
		assertEquals(Menu.NONE, app.menu.state);
		// The application's pause callback opens the pause menu as well.
		app.pause();
		assertEquals(Menu.PAUSED, app.menu.state);
		tap(app, "resume");
		assertEquals(Game.PLAY, app.game.state);
		assertEquals(Menu.NONE, app.menu.state);
		frames(app, 1);
		// BACK during a run pauses it, as MENU does.
		app.menu.keyUp(Keys.BACK);
		assertEquals(Menu.PAUSED, app.menu.state);
		tap(app, "new game");
		assertEquals(Game.PLAY, app.game.state);
		assertSame(app.game.platforms[1], app.game.player.currentPlatform);
		app.pause();
		tap(app, "main menu");
		assertEquals(Game.IDLE, app.game.state);
		assertEquals(Menu.MAIN, app.menu.state);
		tap(app, "play");
		// The first BACK pauses the run; the second leaves it for the main menu with the field
		// idle.
		app.menu.keyUp(Keys.BACK);
		app.menu.keyUp(Keys.BACK);
		assertEquals(Game.IDLE, app.game.state);
		assertEquals(Menu.MAIN, app.menu.state);
	}

	/** Plays a moment with the control type set on the options screen; returns how far the player moved. */
	static float steer(GameApplication app, int tilt, int touch) {
		// Each call starts a fresh run from the options screen and ends back on it, so calls can
		// follow a controls tap directly.
		tap(app, "main menu");
		tap(app, "play");
		float x = app.game.player.x;
		// The input is held for 0.2 seconds of frames, then cleared before the pause so that later
		// frames see none.
		tiltX = tilt;
		touchX = touch;
		frames(app, 0.2f);
		tiltX = 0;
		touchX = -1;
		app.pause();
		tap(app, "main menu");
		tap(app, "options");
		return app.game.player.x - x;
	}

	@Test
	public void optionsCycleTheControlsAndToggleSoundsAndMusic() {
		GameApplication app = start(false);
		tap(app, "options");
		tap(app, "controls");
		// The control types cycle touch, then tilt, then both, one step per tap.
		assertEquals(Game.TOUCH, app.menu.controlType);
		assertEquals("touch", text(app, "controlsLabel"));
		// With touch only, tilt moves nothing, while a touch at x 10, left of the player, moves it
		// left by more than 10.
		assertEquals(0, steer(app, -3, -1), 0.01f);
		assertTrue(steer(app, 0, 10) < -10);
		tap(app, "controls");
		assertEquals("tilt", text(app, "controlsLabel"));
		assertEquals(0, steer(app, 0, 10), 0.01f);
		// With tilt only, a negative accelerometer X moves the player right.
		assertTrue(steer(app, -3, -1) > 10);
		tap(app, "controls");
		assertEquals(Game.BOTH, app.menu.controlType);
		assertEquals("both", text(app, "controlsLabel"));
		// With both, a touch at x 310, right of the player, moves it right.
		assertTrue(steer(app, 0, 310) > 10);

		tap(app, "sounds");
		tap(app, "music");
		frames(app, 0.2f);
		assertFalse(app.menu.isSoundsOn);
		assertFalse(app.menu.isMusicOn);
		// After 0.2 seconds the check marks have faded to alpha 0.
		assertEquals(0, app.menu.stage.getRoot().findActor("soundsCheck").getColor().a, 0);
		assertEquals(0, app.menu.stage.getRoot().findActor("musicCheck").getColor().a, 0);
		// Turning music off stops the music, and turning it on again is the second play, the first
		// being at start-up.
		verify(app.game.bgMusic).stop();
		tap(app, "music");
		assertTrue(app.menu.isMusicOn);
		verify(app.game.bgMusic, times(2)).play();
	}

	@Test
	public void settingsAndScoresLastToTheNextStart() {
		GameApplication app = start(false);
		tap(app, "options");
		tap(app, "sounds");
		tap(app, "music");
		tap(app, "controls");
		// These are set straight on the menu, so only dispose can have saved them for the restart.
		app.menu.name = "ann";
		app.menu.highScores = new int[] { 9, 7, 5, 3, 1 };
		app.dispose();
		// start(true) keeps falling.prefs, so the new app reads what the old one saved.
		app = start(true);
		assertFalse(app.menu.isSoundsOn);
		assertFalse(app.menu.isMusicOn);
		// With music saved as off, the new app never starts the background music.
		verify(app.game.bgMusic, never()).play();
		assertEquals(0, app.menu.controlType);
		assertEquals("ann", app.menu.name);
		assertArrayEquals(new int[] { 9, 7, 5, 3, 1 }, app.menu.highScores);
		frames(app, 0.1f);
		// The sounds check mark comes back hidden, as saved.
		assertEquals(0, app.menu.stage.getRoot().findActor("soundsCheck").getColor().a, 0);
	}

	@Test
	public void instructionsAndCreditsOpenAndBackLeadsToTheMainMenuThenOut() {
		GameApplication app = start(false);
		tap(app, "instructions");
		assertEquals(Menu.INSTRUCTIONS, app.menu.state);
		tap(app, "main menu");
		tap(app, "options");
		tap(app, "credits");
		assertEquals(Menu.CREDITS, app.menu.state);
		// BACK from credits goes to the main menu, not to options; BACK on the main menu then
		// exits the application.
		app.menu.keyUp(Keys.BACK);
		assertEquals(Menu.MAIN, app.menu.state);
		assertFalse(exited);
		app.menu.keyUp(Keys.BACK);
		assertTrue(exited);
	}
}
