/*
 * Calls Game.checkCollisions and the update methods directly on a started game, with a frame time
 * of 0 so that only what a test sets changes. The instance initializer begins a new game, then
 * turns off every platform and every powerup not held, so each test places just the objects it
 * checks.
 */
package com.talvanor.falling;

import static org.junit.Assert.*;

import org.junit.Test;

/** The rules in Game, Player, Platform and Powerup that a run rests on, one case a branch. */
public class RulesTest {
	GameApplication app = Harness.start(false);
	Game game = app.game;
	Player player = game.player;
	float fallSpeed = -500;

	{
		game.newGame();
		for (Platform p : game.platforms) p.isActive = false;
		for (Powerup p : game.powerups) p.isActive = p.isHeld;
	}

	/** Drops the player onto a lone platform of the given type at 200 with the given life. */
	Platform land(int type, int life) {
		Platform p = game.platforms[5];
		p.reset(type, 100, 200);
		player.currentPlatform = null;
		player.x = player.oldx = 150;
		// oldy above the platform top at 200 and y below it mean the player crossed the top in
		// this step, which counts as landing.
		player.oldy = 201;
		player.y = 199;
		player.vy = fallSpeed;
		player.life = life;
		game.checkCollisions(0);
		return p;
	}

	@Test
	public void landingOnEachPlatformKind() {
		Platform p = land(Platform.NORMAL, 5);
		assertSame(p, player.currentPlatform);
		assertEquals(200, player.y, 0);
		// A normal landing adds one life, capped at 10, and marks the sixth heart as shown.
		assertEquals(6, player.life);
		assertEquals(1, game.heartStates[5]);
		land(Platform.NORMAL, 10);
		assertEquals(10, player.life);

		land(Platform.SPIKES, 10);
		// Spikes take 4 lives: 10 drops to 6 with six hearts left, and 3 stops at 0, leaving the
		// player on no platform.
		assertEquals(6, player.life);
		assertArrayEquals(new int[] { 1, 1, 1, 1, 1, 1, 0, 0, 0, 0 }, game.heartStates);
		land(Platform.SPIKES, 3);
		assertEquals(0, player.life);
		assertNull(player.currentPlatform);

		p = land(Platform.BOUNCE, 5);
		// Bounce speed is 0.8 of the fall speed plus 75: a fall of 500 gives 475, and after 0.11 s
		// that becomes the upward vy and the player leaves the platform.
		assertEquals(500 * 0.8f + 75, player.bounceSpeed, 0.01f); // above the least, 325 + 75
		p.update(0.11f, 0);
		game.checkCollisions(0);
		assertEquals(475, player.vy, 0.01f);
		assertNull(player.currentPlatform);
		fallSpeed = -100;
		land(Platform.BOUNCE, 5);
		// A fall of 100 would give 155, so the floor of 400 applies.
		assertEquals(400, player.bounceSpeed, 0.01f);

		p = land(Platform.FLIP, 5);
		assertTrue(p.isAnimating);
		// After 0.31 s the flipped platform drops the player; y stays 199 because a zero frame
		// time moves nothing.
		p.update(0.31f, 0);
		game.checkCollisions(0);
		assertNull(player.currentPlatform);
		assertEquals(199, player.y, 0);

		p = land(Platform.CONVEYOR, 5);
		p.direction = Platform.LEFT;
		player.update(0.1f, 0);
		// With no input, the conveyor moving LEFT carries the player 11 to the left in 0.1 s.
		assertEquals(150 - 11, player.x, 0.01f);
	}

	@Test
	public void ceilingAndBottom() {
		// The first touch of the ceiling costs only the held hat; the second costs 4 lives and
		// puts the player 56 below the ceiling.
		player.y = game.ceiling;
		game.checkCollisions(0);
		assertNull(player.hat);
		assertEquals(10, player.life);
		player.y = game.ceiling;
		game.checkCollisions(0);
		assertEquals(6, player.life);
		assertEquals(game.ceiling - 56, player.y, 0);

		// At y -80 the held jetpack boosts the player up at 800 instead of ending the run.
		player.y = -80;
		game.checkCollisions(0);
		assertTrue(player.isBoosting);
		assertEquals(800, player.vy, 0);
		player.update(1, 0); // the boost is spent
		assertNull(player.jetpack);
		// With the boost spent, a second fall ends the run: life 0, field idle, game-over menu.
		player.y = -80;
		game.checkCollisions(0);
		assertEquals(0, player.life);
		assertEquals(Game.IDLE, game.state);
		assertEquals(Menu.GAMEOVER, app.menu.state);
	}

	/**
	 * Moves the player from exactly level with the platform top to just below it, with no platform
	 * under it, so the platform counts as passed.
	 */
	void pass(Platform p) {
		player.currentPlatform = null;
		player.oldy = p.y;
		player.y = p.y - 1;
		game.checkCollisions(0);
	}

	@Test
	public void passingPlatformsScoresOnceCarriesDigitsAndRaisesTheSpeed() {
		Platform p = game.platforms[5];
		p.reset(Platform.NORMAL, 0, 300);
		// At x 250 the player is expected to miss the platform at x 0 and pass it rather than land
		// on it.
		player.x = 250;
		game.score = 99;
		game.scoreArray = new int[] { 9, 9, 0, 0 };
		// Two passes score once: 99 becomes 100, the digits, lowest first, carry from 9,9,0 to
		// 0,0,1, and reaching 100 raises scrollSpeed to 85 and resets speedTextY to 0.
		pass(p);
		pass(p);
		assertEquals(100, game.score);
		assertArrayEquals(new int[] { 0, 0, 1, 0 }, game.scoreArray);
		assertEquals(85, game.scrollSpeed, 0);
		assertEquals(0, game.speedTextY, 0);
		p.reset(Platform.NORMAL, 0, 300);
		// After a reset the platform scores again, giving 101, with no further speed step.
		pass(p);
		assertEquals(101, game.score);
		assertEquals(85, game.scrollSpeed, 0);
	}

	@Test
	public void aPowerupIsPickedUpOnlyWhenNoneOfItsKindIsHeld() {
		Powerup held = player.hat;
		Powerup hat = game.powerups[5];
		// While a hat is held, a hat lying under the player is not picked up and goes inactive.
		hat.reset(Powerup.POWERUP_HAT, player.x, player.y);
		game.checkCollisions(0);
		assertSame(held, player.hat);
		assertFalse(hat.isActive);

		player.dropHat();
		// After dropHat, the same hat is picked up and held.
		hat.reset(Powerup.POWERUP_HAT, player.x, player.y);
		game.checkCollisions(0);
		assertSame(hat, player.hat);
		assertTrue(hat.isHeld);
	}
}
