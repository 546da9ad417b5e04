/*
 * Runs the player character. move records the input direction and speed cap. update, once per
 * frame, applies acceleration, gravity or platform riding, jetpack boosting and the animation
 * clock. render draws a half-transparent shadow pass and then a tinted pass, layering jetpack,
 * flame and hat around the body. loadTextures must run before a Player is built, because the
 * constructor's reset reads the first frame of each table. currentPlatform being non-null means
 * the player is standing, which switches update between riding and free fall.
 */
package com.talvanor.falling;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class Player {
	/**
	 * Units per second squared; at 2500 the player reaches MAX_SPEED 200 from rest in 0.08 s.
	 */
	public static final float ACCELERATION = 2500.0f; // ox/s^2
	public static final float DECCELERATION = 2500.0f; // ox/s^2
	public static final float MAX_SPEED = 200.0f; // ox/s
	public static final float CONVEYOR_SPEED = 110.0f; // ox/s
	public static final float GRAVITY_ACC = 1000.0f; // ox/s^2
	public static final float HURT_TIME = 0.2f; // s
	
	public static final int MAX_LIFE = 10;
	public static final int LEFT = -1, RIGHT = 1;
	public static final int NORMAL = 0, RUNNING = 1, FALLING = 2;
	
	/**
	 * Indexed by animation state, then frame; the hat and jetpack tables use the same layout, so
	 * one frame index serves all three.
	 */
	static TextureRegion[][] textureRegions = new TextureRegion[3][];
	static TextureRegion[][] hatTextureRegions = new TextureRegion[3][];
	static TextureRegion[][] jetpackTextureRegions = new TextureRegion[3][];
	static TextureRegion[] fireTextureRegions = new TextureRegion[3];
	
	TextureRegion textureRegion = null;
	/**
	 * Each layer keeps a current and a next frame: update shows the frame chosen on the previous
	 * tick, so a state set by move appears one tick later.
	 */
	TextureRegion nextTextureRegion = null;
	TextureRegion hatTextureRegion = null;
	TextureRegion hatNextTextureRegion = null;
	TextureRegion jetpackTextureRegion = null;
	TextureRegion jetpackNextTextureRegion = null;

	float x, y; // position
	
	// vx, vy for physics purposes, oldx, oldy for collision detection
	float oldx, oldy, vx, vy;
	
	int life = MAX_LIFE, direction = LEFT;
	boolean isMoving = false;
	Platform currentPlatform = null;
	float bounceSpeed = 500;
	float hurtTimer = 0;
	
	float animationTimer = 0;
	int animationState = NORMAL;
	int frameIndex = 0;
	
	/**
	 * Caps horizontal speed while moving, and also sets how fast the animation clock runs.
	 */
	float maxSpeed = MAX_SPEED;
	float rotation = 0;
	
	Powerup jetpack = null;
	Powerup hat = null;
	
	boolean isBoosting = false;
	int fireFrameIndex = 0;
	
	Player() {
		reset();
	}
	
	static void loadTextures(TextureAtlas textureAtlas) {
		textureRegions[NORMAL] = new TextureRegion[1];
		textureRegions[RUNNING] = new TextureRegion[8];
		textureRegions[FALLING] = new TextureRegion[4];
		
		hatTextureRegions[NORMAL] = new TextureRegion[1];
		hatTextureRegions[RUNNING] = new TextureRegion[8];
		hatTextureRegions[FALLING] = new TextureRegion[4];
		
		jetpackTextureRegions[NORMAL] = new TextureRegion[1];
		jetpackTextureRegions[RUNNING] = new TextureRegion[8];
		jetpackTextureRegions[FALLING] = new TextureRegion[4];
		
		textureRegions[NORMAL][0] = textureAtlas.findRegion("player-normal0001"); 
		hatTextureRegions[NORMAL][0] = textureAtlas.findRegion("player-normal-hat0001"); 
		jetpackTextureRegions[NORMAL][0] = textureAtlas.findRegion("player-normal-jetpack0001"); 
		
		for (int i=0; i<8; i++) {
			textureRegions[RUNNING][i] = textureAtlas.findRegion(String.format("player-run%04d", i+1));
			hatTextureRegions[RUNNING][i] = textureAtlas.findRegion(String.format("player-run-hat%04d", i+1));
			jetpackTextureRegions[RUNNING][i] = textureAtlas.findRegion(String.format("player-run-jetpack%04d", i+1));
		}
		
		for (int i=0; i<4; i++) {
			textureRegions[FALLING][i] = textureAtlas.findRegion(String.format("player-fall%04d", i+1)); 
			// Do not have a falling version of the hat or jetpack, so just set it to the normal version
			hatTextureRegions[FALLING][i] = textureAtlas.findRegion("player-normal-hat0001"); 
			jetpackTextureRegions[FALLING][i] = textureAtlas.findRegion("player-normal-jetpack0001"); 
		}
		
		for (int i=0; i<3; i++) {
			fireTextureRegions[i] = textureAtlas.findRegion(String.format("jetpack-fire%04d", i+1));
		}
	}
	
	/**
	 * RIGHT or LEFT starts moving with speed as the cap. Any other value stops the player and
	 * halves maxSpeed, which while idle only slows the animation, since vx is clamped only while
	 * moving.
	 */
	public void move(int dType, float speed) {
		if (dType == RIGHT || dType == LEFT) {
			direction = dType;
			maxSpeed = speed;
			isMoving = true;
			// Running frames start only when standing and not already running, so repeated calls
			// don't restart the cycle.
			if (currentPlatform != null && animationState != RUNNING) {
				animationState = RUNNING;
				frameIndex = 0;
				nextTextureRegion = textureRegions[animationState][frameIndex];
				hatNextTextureRegion = hatTextureRegions[animationState][frameIndex];
				jetpackNextTextureRegion = jetpackTextureRegions[animationState][frameIndex];
			}
			
		} else {
			maxSpeed = MAX_SPEED/2;
			isMoving = false;
			if (currentPlatform != null) {
				animationState = NORMAL;
				frameIndex = 0;	
				nextTextureRegion = textureRegions[animationState][frameIndex];
				hatNextTextureRegion = hatTextureRegions[animationState][frameIndex];
				jetpackNextTextureRegion = jetpackTextureRegions[animationState][frameIndex];
			}
		}
	}
	
	public void update(float deltaTime, float scrollSpeed) {
		// At zero life the value is clamped and the sprite spins at 180 degrees per second.
		if (life <= 0) {
			life = 0;
			rotation += 180.0f*deltaTime;
		}
		
		if (hurtTimer > 0) {
			hurtTimer -= deltaTime;
		}
		
		// The clock runs in proportion to maxSpeed/MAX_SPEED: at full speed a frame every 0.04 s,
		// at half speed every 0.08 s.
		animationTimer += maxSpeed*deltaTime/MAX_SPEED;
		if (animationTimer > 0.04f) {
			animationTimer = 0;
			frameIndex++;
			if (frameIndex >= textureRegions[animationState].length) {
				frameIndex = 0;
			}
			
			textureRegion = nextTextureRegion;
			nextTextureRegion = textureRegions[animationState][frameIndex];
			hatTextureRegion = hatNextTextureRegion;
			hatNextTextureRegion = hatTextureRegions[animationState][frameIndex];
			jetpackTextureRegion = jetpackNextTextureRegion;
			jetpackNextTextureRegion = jetpackTextureRegions[animationState][frameIndex];
			
			// Flame frames cycle through 3 at the same rate, but only while boosting.
			if (isBoosting) {
				fireFrameIndex++;
				if (fireFrameIndex >= fireTextureRegions.length) {
					fireFrameIndex = 0;
				}
			}
		}
		
		if (isMoving) {
			// At deltaTime 0.016, vx changes by 40 per frame until clamped to ±maxSpeed.
			vx += ACCELERATION*direction*deltaTime;
			if (vx > maxSpeed) {
				vx = maxSpeed;
			} else if (vx < -maxSpeed) {
				vx = -maxSpeed;
			}
		} else {
			float decSpeed = DECCELERATION;
			if (currentPlatform == null) {
				// In the air, deceleration drops to 625 units/s².
				decSpeed *= 0.25f; // Slower deccelerate in the air
			}
			
			if (vx > 0) {
				vx += -decSpeed*deltaTime;
				// Clamping at zero stops deceleration from overshooting into the opposite
				// direction.
				if (vx < 0) {
					vx = 0;
				}
			} else if (vx < 0) {
				vx += decSpeed*deltaTime;
				if (vx > 0) {
					vx = 0;
				}
			}
		}
		
		// Apply gravity
		if (currentPlatform != null) {
			// When standing, vy equals the scroll speed, so the player moves with the platform.
			vy = scrollSpeed;
			if (currentPlatform.type == Platform.CONVEYOR) {
				// A conveyor pushes the player at 110 units/s in the platform's direction.
				x += currentPlatform.direction*CONVEYOR_SPEED*deltaTime;
			} else if (currentPlatform.type == Platform.BOUNCE) {
				// With actionDelay 0 the player drops at 0.1*300 = 30 units/s; at 0.05 the rate is
				// 15; past 0.1 the sign turns and the player is raised.
				y -= (0.1f - currentPlatform.actionDelay)*10.0f*30.0f*deltaTime; // Manually lowering it
			}
		} else {
			vy -= GRAVITY_ACC*deltaTime;
			// The jetpack is dropped once the boost's upward speed is used up.
			if (vy <= 0 && isBoosting) {
				dropJetpack();
			}
			
			// Leaving a platform switches to the falling frames from frame 0.
			if (animationState != FALLING) {
				animationState = FALLING;
				frameIndex = 0;
			}
		}
		
		oldx = x;
		// oldy is the position before moving, shifted by this frame's scroll, the same shift a
		// platform gets in its update.
		oldy = y + scrollSpeed*deltaTime;
		x += vx*deltaTime;
		y += vy*deltaTime;
	}
	
	public void render(SpriteBatch spriteBatch, float value) {
		int width = textureRegion.getRegionWidth();
		int height = textureRegion.getRegionHeight();
		float tempx = x;
		// Sprites face left; facing right negates width, and the offset and origin use that signed
		// width.
		if (direction == RIGHT) {
			width = -width;
		}
		
		spriteBatch.setColor(0, 0, 0, 0.5f);
		if (jetpack != null) {
			spriteBatch.draw(jetpackTextureRegion, tempx - width/2 + 5, y - 1, width/2, height/2, width, height, 1, 1, rotation);
		}
		spriteBatch.draw(textureRegion, tempx - width/2 + 5, y - 1, width/2, height/2, width, height, 1, 1, rotation); // Render player
		if (hat != null) {
			spriteBatch.draw(hatTextureRegion, tempx - width/2 + 5, y - 1, width/2, height/2, width, height, 1, 1, rotation);
		}
		
		// While hurtTimer is positive the player is tinted red-orange instead of the caller's
		// colour.
		if (hurtTimer > 0) {
			spriteBatch.setColor(1, 0.2f, 0, 1);
		} else {
			spriteBatch.setPackedColor(value);
		}
		if (jetpack != null) {
			spriteBatch.draw(jetpackTextureRegion, tempx - width/2, y, width/2, height/2, width, height, 1, 1, rotation);
			
			if (isBoosting) {
				int fireWidth = fireTextureRegions[fireFrameIndex].getRegionWidth();
				int fireHeight = fireTextureRegions[fireFrameIndex].getRegionHeight();
				if (direction == RIGHT) {
					fireWidth = -fireWidth;
				}
				
				// Flame size follows sqrt(vy/800). At vy 800 it is full size; at vy 200, s is 0.5,
				// giving width scale 0.75 and height scale 0.5.
				float s = (float)Math.sqrt(vy/800.0f);
				spriteBatch.draw(fireTextureRegions[fireFrameIndex], tempx - fireWidth/2.3f, y - fireHeight, fireWidth/2, fireHeight, fireWidth, fireHeight, 0.5f*s + 0.5f, s, rotation);
			}
		}
		spriteBatch.draw(textureRegion, tempx - width/2, y, width/2, height/2, width, height, 1, 1, rotation); // Render player
		
		if (hat != null) {
			spriteBatch.draw(hatTextureRegion, tempx - width/2, y, width/2, height/2, width, height, 1, 1, rotation);
		}
	}
	
	/**
	 * Restores full life, the standing state and no powerups, and points every layer at its first
	 * NORMAL frame.
	 */
	public void reset() {
		hurtTimer = 0;
		isMoving = false;
		
		x = 0;
		y = 0;
		
		oldx = 0;
		oldy = 0;
		vx = 0;
		vy = 0;	
		
		life = MAX_LIFE;
		animationTimer = 0;
		animationState = NORMAL;
		frameIndex = 0;
		
		currentPlatform = null;
		maxSpeed = MAX_SPEED;
		rotation = 0;
		
		hat = null;
		jetpack = null;
		
		textureRegion = textureRegions[0][0];
		nextTextureRegion = textureRegions[0][0];
		hatTextureRegion = hatTextureRegions[0][0];
		hatNextTextureRegion = hatTextureRegions[0][0];
		jetpackTextureRegion = jetpackTextureRegions[0][0];
		jetpackNextTextureRegion = jetpackTextureRegions[0][0];
		
		isBoosting = false;
		fireFrameIndex = 0;
	}
	
	/**
	 * Only one hat and one jetpack can be held at once; a duplicate is deactivated instead. Any
	 * other type has no effect here.
	 */
	public void getPowerup(Powerup powerup) {
		if (powerup.type == Powerup.POWERUP_HAT) {
			if (hat == null) {
				hat = powerup;
				hat.isHeld = true;
			} else {
				powerup.isActive = false;
			}
		} else if (powerup.type == Powerup.POWERUP_JETPACK) {
			if (jetpack == null) {
				jetpack = powerup;
				jetpack.isHeld = true;
			} else {
				powerup.isActive = false;
			}
		}
	}
	
	/**
	 * Lifting y by 1 and clearing currentPlatform puts the player in free fall. Gravity then cuts
	 * the 800 upward speed to zero in 0.8 s, when update drops the jetpack.
	 */
	public void boost() {
		isBoosting = true;
		bounceSpeed = 800.0f;
		y += 1.0f;
		vy = bounceSpeed;
		currentPlatform = null;
	}
	
	/**
	 * Requires a held hat. The hat becomes a deactivating item 20 units above the player.
	 */
	public void dropHat() {
		hat.isDeactivating = true;
		hat.frameIndex = 0;
		hat.isHeld = false;
		hat.x = x;
		hat.y = y + 20;
		hat = null;
	}
	
	public void dropJetpack() {
		isBoosting = false;
		jetpack.isDeactivating = true;
		jetpack.frameIndex = 0;
		jetpack.isHeld = false;
		jetpack.x = x;
		jetpack.y = y;
		// The jetpack keeps the player's vertical speed, so it carries on along the same path
		// before falling.
		jetpack.vy = vy;
		jetpack = null;
	}
}
