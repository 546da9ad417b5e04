/*
 * Runs one round of a falling game on a 320-unit-wide virtual screen: platforms spawn below the
 * view at y=-40 and rise until they pass the spiked ceiling, while the player lands on them and
 * avoids the ceiling and the bottom edge. Platforms and powerups live in pools of ten, reused
 * through a remembered free slot. Each frame update reads input, moves the player, spawns and
 * advances pooled objects and calls checkCollisions; render then draws. Life changes are mirrored
 * in the heart arrays for animation, and endGame passes the score to the menu.
 */
package com.talvanor.falling;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.VertexAttributes.Usage;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;

public class Game {

	/**
	 * Read by update, render, checkCollisions and endGame for control type, sound setting and
	 * game-over handling, so it must be set before any of them runs.
	 */
	Menu menu;
	
	/**
	 * PAUSED makes update do nothing; IDLE keeps platforms and powerups moving but skips player
	 * physics, collisions and drawing the player.
	 */
	public static final int PLAY = 0, PAUSED = 1, IDLE = 2; 
	int state;
	
	Sound[] sounds = new Sound[5];
	Sound hatHitSound;
	Sound jetpackSound;
	Sound deathSound;
	Sound deathSound2;
	Sound powerupSound;
	Sound speedupSound;
	Music bgMusic;

	int width;
	int height;
	int ceiling;
	
	BitmapFont font;
	BitmapFont smallFont;

	TextureAtlas atlas;
	Texture bgTexture;
	Texture spikeTexture;
	Texture heartTexture;
	TextureRegion bgRegion;
	TextureRegion hudRegion;
	TextureRegion spikeRegion;
	TextureRegion heartRegion;
	TextureRegion arrowRegion;
	TextureRegion arrowDownRegion;
	
	Mesh overlayMesh;
	
	Player player;
	/**
	 * Decimal digits of score, least significant first, so render can draw each digit from
	 * numberStrings; past 9999 every digit rolls back to 0.
	 */
	int[] scoreArray = new int[4];
	int score;

	Platform[] platforms = new Platform[10];
	Powerup[] powerups = new Powerup[10];
	/**
	 * Slot the next spawn will reuse; update searches for another inactive slot only when this one
	 * has become active again.
	 */
	Platform freePlatform = null;
	Powerup freePowerup = null;
	/**
	 * Counts spawns in a row without a powerup; above 25 it raises the powerup odds.
	 */
	int noPowerupCount = 0;
	
	public static final int TILT = 1, TOUCH = 0, BOTH = 2;
	public static final String[] numberStrings = { "0", "1", "2", "3", "4", "5", "6", "7", "8", "9" };
	float scrollSpeed;
	float scrollTimer;
	
	int arrowTouch = 0;
	/**
	 * Heart i stands for life point i, so indices run 0..9 and match life values below 10.
	 */
	int[] heartStates = new int[10]; // 0 for losing, 1 for gaining
	/**
	 * Seconds since heart i changed state; update stops adding once it reaches 10, which render
	 * treats as a finished animation.
	 */
	float[] heartTimers = new float[10];
	/**
	 * Vertical position and speed of the "SPEED INCREASED!" text; it is hidden once speedTextY
	 * reaches height.
	 */
	float speedTextY = 0;
	float speedTextVY = 0;
	
	public Game() {
		sounds[0] = Gdx.audio.newSound(Gdx.files.internal("data/normal.wav"));
		sounds[1] = Gdx.audio.newSound(Gdx.files.internal("data/flip.wav"));
		sounds[2] = Gdx.audio.newSound(Gdx.files.internal("data/conveyor.wav"));
		sounds[3] = Gdx.audio.newSound(Gdx.files.internal("data/bounce.wav"));
		sounds[4] = Gdx.audio.newSound(Gdx.files.internal("data/spikes.wav"));
		hatHitSound = Gdx.audio.newSound(Gdx.files.internal("data/hathit.wav"));
		jetpackSound = Gdx.audio.newSound(Gdx.files.internal("data/jetpack.wav"));
		deathSound = Gdx.audio.newSound(Gdx.files.internal("data/death.wav"));
		deathSound2 = Gdx.audio.newSound(Gdx.files.internal("data/death2.wav"));
		powerupSound = Gdx.audio.newSound(Gdx.files.internal("data/powerup.wav"));
		speedupSound = Gdx.audio.newSound(Gdx.files.internal("data/speedup.wav"));
		bgMusic = Gdx.audio.newMusic(Gdx.files.internal("data/230323_8_bit_Cave.ogg"));
		bgMusic.setLooping(true);
		bgMusic.setVolume(0.5f);
		
		width = 320;
		// Height keeps the screen's aspect ratio at a fixed width of 320, e.g. a 480x800 screen
		// gives 320*800/480 = 533, so ceiling is 493 and the HUD strip above it is 40 units tall.
		height = (int) ((float) width * Gdx.graphics.getHeight() / Gdx.graphics.getWidth());
		ceiling = height - 40;
		
		Texture texture = new Texture(Gdx.files.internal("data/illuminate.png"));
		// Font textures are owned by their BitmapFont via setOwnsTexture, so font.dispose frees
		// them.
		texture.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Linear);
		TextureRegion fontRegion = new TextureRegion(texture, 0, 0, 256, 256);
		font = new BitmapFont(Gdx.files.internal("data/illuminate.fnt"), fontRegion, false);
		font.setOwnsTexture(true);
		font.setFixedWidthGlyphs("0123456789");
		
		texture = new Texture(Gdx.files.internal("data/illuminate-small.png"));
		texture.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Linear);
		fontRegion = new TextureRegion(texture, 0, 0, 256, 256);
		smallFont = new BitmapFont(Gdx.files.internal("data/illuminate-small.fnt"), fontRegion, false);
		smallFont.setOwnsTexture(true);
		smallFont.setFixedWidthGlyphs("0123456789");

		atlas = new TextureAtlas(Gdx.files.internal("data/falling.pack"));
		Player.loadTextures(atlas);
		Platform.loadTextures(atlas);
		Powerup.loadTextures(atlas);
		bgTexture = new Texture(Gdx.files.internal("data/background.png"));
		// Repeat wrapping lets bgRegion be scrolled without running off the texture edge.
		bgTexture.setWrap(Texture.TextureWrap.Repeat, Texture.TextureWrap.Repeat);
		bgRegion = new TextureRegion(bgTexture, 0, 0, width, ceiling);
		hudRegion = new TextureRegion(bgTexture, 0, 0, width, height - ceiling);
		spikeRegion = atlas.findRegion("spikestrip");
		heartRegion = atlas.findRegion("heart");
		arrowRegion = atlas.findRegion("arrow");
		arrowDownRegion = atlas.findRegion("arrow-down");

		player = new Player();
		for (int i = 0; i < platforms.length; i++)
			platforms[i] = new Platform();
		freePlatform = platforms[0];
		for (int i = 0; i < powerups.length; i++)
			powerups[i] = new Powerup();
		freePowerup = powerups[0];
		// newGame sets PLAY, which is overridden here so the game starts idle, with platforms
		// moving and no player shown.
		newGame();
		state = IDLE;
		
		overlayMesh = new Mesh(true, 4, 6, 
				new VertexAttribute(Usage.Position, 3, "a_position"), 
				new VertexAttribute(Usage.ColorPacked, 4, "a_color"));
		// Quad covering the whole virtual screen in black at alpha 128 of 255, about half opacity.
		overlayMesh.setVertices(new float[] { 0, 0, 0, Color.toFloatBits(0, 0, 0, 128),
				0, height, 0, Color.toFloatBits(0, 0, 0, 128),
				width, height, 0, Color.toFloatBits(0, 0, 0, 128),
				width, 0, 0, Color.toFloatBits(0, 0, 0, 128) });
		// Two triangles, 0-1-2 and 2-3-0, forming the rectangle.
		overlayMesh.setIndices(new short[]{0, 1, 2, 2, 3, 0});
	}
	
	public void dispose() {
		atlas.dispose();
		bgTexture.dispose();
		font.dispose();
		smallFont.dispose();

		for (Sound s : sounds)
			s.dispose();
		hatHitSound.dispose();
		jetpackSound.dispose();
		
		deathSound.dispose();
		deathSound2.dispose();
		powerupSound.dispose();
		speedupSound.dispose();
		bgMusic.dispose();
		overlayMesh.dispose();
	}
	
	public void checkCollisions(float realTime) {
		// Keeps the player centre at least 12 units from either side and cancels only velocity
		// pushing into that wall.
		if (player.x - 12 < 0) {
			player.x = 12;
			if (player.vx < 0)
				player.vx = 0;
		} else if (player.x > width - 12) {
			player.x = width - 12;
			if (player.vx > 0)
				player.vx = 0;
		}
		// Below -75 the player has left the bottom; a held jetpack on a living player boosts
		// instead of ending the game.
		if (player.y < -75) {
			if (player.jetpack != null && player.life != 0) {
				player.boost();
				if (menu.isSoundsOn) jetpackSound.play();
			} else {
				// fell off the bottom without a jetpack: lose all remaining life
				hurtPlayer(player.life);
				endGame();
				// Returns so no landing, scoring or pickup runs after the round has ended.
				return;
			}
		} else if (player.y + 55 > ceiling) { 
			// top out
			player.y = ceiling - 55 - 1;
			// A bounce platform keeps its hold on the player; otherwise the player is detached and
			// its previous height reset so the next landing sweep starts below the ceiling.
			if (player.currentPlatform != null) {
				if (player.currentPlatform.type == Platform.BOUNCE) player.oldy = ceiling;
				else {
					player.currentPlatform = null;
					player.oldy = ceiling - 55 - 1;
				}
			}
			player.vy = 0;
			
			// A hat absorbs a ceiling hit and is dropped; without one the hit costs 4 life.
			if (player.hat == null) {
				hurtPlayer(4); // hit the top means spikes
				if (menu.isSoundsOn) sounds[4].play();
			} else {
				player.dropHat();
				if (menu.isSoundsOn) hatHitSound.play();
			}
		}
		
		if (player.currentPlatform != null) {
			// The platform spans x to x+100; the player stays on it while within 8 units of either
			// end.
			if (player.currentPlatform.x > player.x + 8 || player.currentPlatform.x + 100 < player.x - 8) {
				player.currentPlatform = null;
			} else if (player.currentPlatform.type == Platform.FLIP) {
				// flip platform
				if (player.currentPlatform.actionDelay > 0.3f) {
					player.y = player.currentPlatform.y - 1;
					player.oldy = player.currentPlatform.y - 1;
					player.currentPlatform = null;
				} 
			} else if (player.currentPlatform.type == Platform.BOUNCE) {
				// bounce platform
				if (player.currentPlatform.actionDelay > 0.1f) {
					player.y += 1;
					player.vy = player.bounceSpeed;
					player.currentPlatform = null;
				}
			}
		} else {
			if (player.life != 0) {
				for (Platform p : platforms) {
					if (!p.isActive) continue;
					if (p.type == Platform.FLIP && p.isAnimating) continue;
					// Swept landing test: the platform height must lie between the previous and
					// current y, with 0.5 units of slack above.
					if (player.oldy + 0.5f < p.y || player.y > p.y) continue;
					float dx = player.oldx - player.x;
					float dy = player.oldy - player.y;
					// Skips a player that is rising or still, which also keeps the division below
					// from dividing by zero.
					if (dy < 0.0001f) continue;
					float fraction = dx / dy;
					// Finds x where the path crossed the platform, e.g. old (100,210), new
					// (106,198), platform y 200: fraction -6/12 = -0.5, so x = 106 + 2*(-0.5) =
					// 105.
					float interpolatedX = player.x + (p.y - player.y) * fraction;
					if (interpolatedX < p.x - 8 || interpolatedX > p.x + 100 + 8) continue;
					player.x = interpolatedX;
					player.y = p.y;
	
					p.onLand();
					player.currentPlatform = p;
					// The platform type doubles as the index into sounds, so types must stay in
					// 0..4.
					if (menu.isSoundsOn) sounds[p.type].play();
	
					if (p.type == Platform.BOUNCE) {
						// Rebound keeps 80% of the landing speed plus the scroll speed, at least
						// 325 above scroll: vy -300 at speed 75 gives 315, raised to 400.
						player.bounceSpeed = -player.vy * 0.8f + scrollSpeed;
						if (player.bounceSpeed < 325f + scrollSpeed) player.bounceSpeed = 325f + scrollSpeed;
					}
					if (p.type == Platform.SPIKES) {
						hurtPlayer(4);
						if (player.life <= 0) {
							// just killed player
							player.vy = scrollSpeed; // even out on death to keep scrolling
							player.currentPlatform = null;
						}
					} else {
						healPlayer();
					}
					// Only one platform can be landed on per frame.
					break;
				}
			}
			// Each platform scores once, when the player drops from at or above it to below it;
			// isPassed blocks repeats.
			for (Platform p : platforms) {
				if (!p.isActive) continue;
				if (player.oldy < p.y) continue;
				if (p.isPassed) continue;
				if (player.y < p.y && player.oldy >= p.y) {
					// passed the platform
					score++;
					
					// Every 25 points the scroll speed rises by 10 and the speed text restarts
					// from the bottom.
					if (score % 25 == 0) {
						scrollSpeed += 10;
						speedTextY = 0;
						if (menu.isSoundsOn) speedupSound.play();
					}
					// increment score display
					for (int i = 0; i < 4; i++) {
						scoreArray[i]++;
						if (scoreArray[i] >= 10) {
							scoreArray[i] = 0;
						} else break;
					}
					
					p.isPassed = true;
				}
			}
		}
		
		// Picks up a powerup when the player is inside a 44-unit square centred on it; held or
		// deactivating ones are ignored.
		for (Powerup p : powerups) {
			if (!p.isActive || p.isHeld || p.isDeactivating) continue;
			if (player.y < p.y - 22 || player.y > p.y + 22 || player.x < p.x - 22 || player.x > p.x + 22) continue;
			player.getPowerup(p);
			if (menu.isSoundsOn) powerupSound.play();
		}
	}
	
	public void update(float realTime) {
		if (state == PAUSED) return;
		Input input = Gdx.app.getInput();
		int dx = 0;
		float baseSpeed = 200f;
	
		// Tilt past 0.5 sets direction, and speed scales with tilt, e.g. |ax| 1.35 gives
		// 200*1.25/2.5 = 100; a negative Z reading reverses the direction.
		if (menu.controlType == TILT || menu.controlType == BOTH) {
			float ax = input.getAccelerometerX();
			if (ax < -0.5f) dx = 1;
			else if (ax > 0.5f) dx = -1;
			baseSpeed *= (Math.abs(ax) - 0.1f) / 2.5f;  
			if (input.getAccelerometerZ() < 0) dx = -dx;
		}
		if (menu.controlType == TOUCH || menu.controlType == BOTH) {
			arrowTouch = 0;
			if (input.isTouched(0) || input.isTouched(1)) {
				float x;
				if (input.isTouched(0)) x = input.getX(0);
				else x = input.getX(1);
				// Touch x is scaled to the 320-wide screen; 144 to 176 is a dead zone where no
				// direction is set.
				x = x / Gdx.graphics.getWidth() * 320f;
				if (x < 144) { dx = -1; arrowTouch = dx; }
				else if (x > 176) { dx = 1; arrowTouch = dx; }
				baseSpeed = 200f;
			}
		}
		// Arrow keys override tilt and touch at full speed.
		if (input.isKeyPressed(Input.Keys.RIGHT)) { dx = 1; baseSpeed = 200f; }
		else if (input.isKeyPressed(Input.Keys.LEFT)) { dx = -1; baseSpeed = 200f; }

		// Caps tilt speed, e.g. |ax| 5.1 would give 400.
		if (baseSpeed > 200f) baseSpeed = 200f;
		
		player.move(dx, baseSpeed);
		// Scrolls the repeating background by a quarter less than scrollSpeed, so it moves slower
		// than the platforms.
		bgRegion.scroll(0, scrollSpeed * realTime / 256f * 0.75f);

		// update scrolling down effect
		scrollTimer += realTime;
		// Spawn interval shrinks as speed rises: 1 s at speed 75, 0.6 s at 125.
		if (scrollTimer > 75f / scrollSpeed) {
			if (freePlatform.isActive) {
				for (Platform p : platforms) {
					if (!p.isActive) {
						freePlatform = p;
						break;
					}
				}
			}
			if (freePowerup.isActive) {
				for (Powerup p : powerups) {
					if (!p.isActive) {
						freePowerup = p;
						break;
					}
				}
			}
			
			int t = MathUtils.random(4);
			// x stays within width-100 so the 100-wide platform fits on screen; it appears at -40,
			// below the view.
			freePlatform.reset(t, MathUtils.random() * (width - 100), -40);
			if (t == Platform.CONVEYOR) {
				// conveyor
				freePlatform.direction = MathUtils.random(1) == 0 ? 1 : -1;
			}
			// A powerup appears with chance 1/(freq+1): 1 in 16 normally, 1 in 15 after 26 misses,
			// and certain once 40 spawns have passed without one.
			int freq = 15;
			if (noPowerupCount > 25) {
				freq -= noPowerupCount - 25;
				if (freq < 0) freq = 0;
			}
			if (MathUtils.random(freq) == 0) {
				int powerType;
				// With only one of hat or jetpack held the type is fixed (1 when a hat is held, 0
				// when a jetpack is held); otherwise it is random.
				if (player.hat != null && player.jetpack != null) powerType = MathUtils.random(1);
				else if (player.hat != null) powerType = 1;
				else if (player.jetpack != null) powerType = 0;
				else powerType = MathUtils.random(1);
				// Placed over the middle of the platform just spawned.
				freePowerup.reset(powerType, freePlatform.x + 50, -30);
				noPowerupCount = 0;
			} else {
				noPowerupCount++;
			}

			scrollTimer = 0;
		}
		
		for (Platform p : platforms) {
			if (p == null || !p.isActive) continue;
			// Platforms above the ceiling are retired and their slot becomes the next to reuse.
			if (p.y > ceiling) {  // despawn
				p.isActive = false;
				freePlatform = p;
				continue;
			}
			p.update(realTime, scrollSpeed);
		}
		for (Powerup p : powerups) {
			if (p == null || !p.isActive) continue;
			// Powerups are retired above the ceiling or below -50; all flags are cleared so the
			// slot can be reset cleanly.
			if (p.y > ceiling || p.y < -50) {
				p.isActive = false; p.isDeactivating = false; p.isHeld = false;
				freePowerup = p;
				continue;
			}
			// Held powerups are not advanced here.
			if (p.isHeld) continue;
			p.update(realTime, scrollSpeed);
		}
		if (state != IDLE) {
			player.update(realTime, scrollSpeed);
			checkCollisions(realTime);
		}
		
		for (int i = 0; i < 10; i++) {
			if (heartTimers[i] < 10) heartTimers[i] += realTime;
		}
		// The text rises at twice the scroll speed up to a third of the screen, then accelerates
		// by 1000 per second each second until it leaves the top.
		if (speedTextY < height / 3) speedTextVY = scrollSpeed * 2;
		else if (speedTextY < height) speedTextVY += 1000 * realTime;
		speedTextY += speedTextVY * realTime;
	}
	
	public void render(SpriteBatch g) {
		// Packed tint passed to platforms, player and powerups: full white in play, dark gray when
		// paused or idle.
		float gray = Color.toFloatBits(1f, 1f, 1f, 1f);
		if (state != PLAY) gray = Color.toFloatBits(0.3f, 0.3f, 0.3f, 1);
		// Background is drawn without blending, then blending is restored for everything else.
		g.disableBlending();
		g.setColor(0.25f, 0.25f, 0.25f, 1);
		if (state != PLAY) g.setColor(0.15f, 0.15f, 0.15f, 1);
		g.draw(bgRegion, 0, 0);
		g.enableBlending();
		if (speedTextY < height) {
			font.setColor(1, 1, 1, 0.5f);
			font.draw(g, "SPEED INCREASED!", 30, speedTextY);
			font.setColor(1, 1, 1, 1);
		}

		// Half-transparent black copy of the spike strip, offset 5 right and 10 down, drawn before
		// the sprites as a shadow; the strip repeats every 95 units.
		g.setColor(0, 0, 0, 0.5f);
		for (int x = 0; x < width; x += 95) {
			g.draw(spikeRegion, 5 + x, ceiling - 32 - 10);
		}
		g.setColor(1, 1, 1, 1);
		for (Platform p : platforms) if (p != null && p.isActive) p.render(g, gray);
		if (state != IDLE) player.render(g, gray);
		for (Powerup p : powerups) if (p != null && p.isActive && !p.isHeld) p.render(g, gray);

		g.setPackedColor(gray);
		for (int x = 0; x < width; x += 95) {
			g.draw(spikeRegion, x, ceiling - 32);
		}
		
		// HUD strip covers everything above the ceiling.
		g.disableBlending();
		g.draw(hudRegion, 0, ceiling);
		g.enableBlending();
		
		// Black outlines of all ten hearts first, so lost hearts still show as empty slots.
		g.setColor(0, 0, 0, 1);
		for (int i = 0; i < 10; i++) {
			g.draw(heartRegion, i * 20 + 5, ceiling + 8);
		}
		g.setPackedColor(gray);
		for (int i = 0; i < 10; i++) {
			if (heartStates[i] == 0) {
				// losing life
				if (heartTimers[i] > 0.2f) {
					// take out
					float s = 1 - (heartTimers[i] - 0.2f) / 0.2f;
					// Origin 12,12 is the centre of the 24x24 heart, so it scales in place.
					if (s > 0) g.draw(heartRegion, i * 20 + 5, ceiling + 8, 12, 12, 24, 24, s, s, 0);
				} else {
					// still shown at normal size
					g.draw(heartRegion, i * 20 + 5, ceiling + 8);
				}
			} else {
				// gaining life
				if (heartTimers[i] < 0.2f) {
					// scale bigger up to 1.3 times size
					float s = heartTimers[i] / 0.2f * 1.3f;
					g.draw(heartRegion, i * 20 + 5, ceiling + 8, 12, 12, 24, 24, s, s, 0);
				} else if (heartTimers[i] < 0.4f) {
					// scale back to normal
					float s = 1.3f - 0.3f * (heartTimers[i] - 0.2f) / 0.2f;
					g.draw(heartRegion, i * 20 + 5, ceiling + 8, 12, 12, 24, 24, s, s, 0);
				} else {
					g.draw(heartRegion, i * 20 + 5, ceiling + 8);
				}
			}
		}
		
		if (state == PLAY && (menu.controlType == TOUCH || menu.controlType == BOTH)) {
			// render arrows for left and right
			TextureRegion left, right;
			left = arrowRegion; right = arrowRegion;
			float leftAlpha = 0.5f, rightAlpha = 0.5f;
			if (arrowTouch == -1) { left = arrowDownRegion; leftAlpha = 0.9f; }
			else if (arrowTouch == 1) { right = arrowDownRegion; rightAlpha = 0.9f; }
			g.setColor(1, 1, 1, leftAlpha);
			g.draw(left, 40, 10);
			g.setColor(1, 1, 1, rightAlpha);
			// Negative width mirrors the same arrow to point the other way.
			g.draw(right, 280, 10, -right.getRegionWidth(), right.getRegionHeight());
		}
		
		// Digit i sits at width-30-i*20, so the least significant digit is rightmost; a black copy
		// 3 right and 2 down is drawn first as a shadow.
		font.setColor(0, 0, 0, 1);
		for (int i = 0; i < 4; i++)
			font.draw(g, numberStrings[scoreArray[i]], width - 30 - i * 20 + 3, ceiling + 35 - 2);
		font.setColor(1, 1, 1, 1);
		if (state != PLAY) font.setColor(0.3f, 0.3f, 0.3f, 1);
		for (int i = 0; i < 4; i++)
			font.draw(g, numberStrings[scoreArray[i]], width - 30 - i * 20, ceiling + 35);
	}

	public void pause() {
		state = PAUSED;
	}
	
	/**
	 * Always returns to PLAY, including from IDLE.
	 */
	public void resume() {
		state = PLAY;
	}

	public void newGame() {
		state = PLAY;
		player.reset();
		for (int i = 0; i < platforms.length; i++) {
			int t = MathUtils.random(4);
			float x = MathUtils.random() * (width - 100);
			// Starts platforms 75 apart from y=0; any above the ceiling are turned off and become
			// the free slot.
			float y = i * 75;
			// The second platform, at y=75, is forced NORMAL and centred, with the player standing
			// on its middle.
			if (i == 1) {
				t = Platform.NORMAL; x = width / 2 - 50;
				player.x = width / 2;
				player.oldx = width / 2;
				player.y = y;
				player.oldy = y;
				player.currentPlatform = platforms[i];
			}
			platforms[i].reset(t, x, y);
			if (t == Platform.CONVEYOR) {
				// conveyor
				platforms[i].direction = MathUtils.random(1) == 0 ? 1 : -1;
			}
			if (platforms[i].y > ceiling) {
				platforms[i].isActive = false;
				freePlatform = platforms[i];
			}
		}
		// The player starts holding the powerups in slots 0 and 1, so slot 2 is the first free
		// one.
		for (Powerup p : powerups) p.isActive = false;
		powerups[0].reset(0, 0, 0); 
		player.getPowerup(powerups[0]);
		powerups[1].reset(1, 0, 0); 
		player.getPowerup(powerups[1]);
		freePowerup = powerups[2];
		
		scrollSpeed = 75;
		// With the spawn threshold at 75/75 = 1 s, this preset makes the first spawn come after
		// about 0.47 s.
		scrollTimer = 40 / scrollSpeed;
		score = 0;
		for (int i = 0; i < 4; i++) scoreArray[i] = 0;
		// All hearts start full with their grow animation already finished.
		for (int i = 0; i < 10; i++) {
			heartStates[i] = 1;
			heartTimers[i] = 10;
		}
		speedTextY = height;
		
		noPowerupCount = 0;
	}
	
	/**
	 * Moves to IDLE so player physics stop while the menu shows the game-over screen.
	 */
	public void endGame() {
		state = IDLE;
		menu.setScore(score);
		menu.setState(Menu.GAMEOVER);
	}
	
	/**
	 * Marks up to deathBlows hearts from the top down, starting each shrink 0.05 s later, e.g.
	 * life 6 hit by 4 sets hearts 5,4,3,2 to timers 0.2,0.15,0.1,0.05 and leaves life 2.
	 */
	private void hurtPlayer(int deathBlows) {
		if (player.life > 0) {
			for (int i = 0; i < deathBlows; i++) {
				int index = player.life - i - 1;
				if (index < 0) break;
				heartStates[index] = 0; heartTimers[index] = 0.2f - 0.05f * i;
			}
			player.life -= deathBlows;
			// Life is clamped at 0, and death sounds play only on the hit that reaches it, because
			// later calls fail the life > 0 test.
			if (player.life <= 0) {
				player.life = 0;
				if (menu.isSoundsOn) {
					deathSound.play();
					deathSound2.play();
				}
			}
		}
		player.hurtTimer = 0.2f;
	}
	
	/**
	 * Life is capped at 10, which keeps player.life a valid heart index; the new heart plays its
	 * grow animation.
	 */
	private void healPlayer() {
		if (player.life < 10) {
			heartStates[player.life] = 1; heartTimers[player.life] = 0;
			player.life++;
		}
	}
	
}
