/*
 * Hat and jetpack pickups. reset spawns one at a position with a random sideways speed. update
 * cycles 8 frames every 0.1 s and either rides the scroll or, once deactivating, falls under
 * gravity while spinning and drifting sideways. render draws a shadow, then the tinted sprite
 * centred on x and rotated about its middle. Player marks a collected item as held and later sets
 * it deactivating when dropped.
 */
package com.talvanor.falling;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class Powerup {
	public static final int POWERUP_HAT = 0, POWERUP_JETPACK = 1, POWERUP_SPEED = 2;
	/**
	 * Indexed by type, then frame; rows exist only for hat and jetpack.
	 */
	static TextureRegion[][] textureRegion = new TextureRegion[2][];
	float x, y, vx, vy; // position, velocity
	float rotation = 0;
	int frameIndex = 0;
	int type;
	boolean isActive = false;
	boolean isDeactivating = false;
	boolean isHeld = false;
	float animationTimer = 0;
	
	static void loadTextures(TextureAtlas textureAtlas) {
		textureRegion[POWERUP_HAT] = new TextureRegion[8];
		for (int i=0; i<8; i++) {
			textureRegion[POWERUP_HAT][i] = textureAtlas.findRegion(String.format("powerup-hat%04d", i+1));
		}
		
		textureRegion[POWERUP_JETPACK] = new TextureRegion[8];
		for (int i=0; i<8; i++) {
			textureRegion[POWERUP_JETPACK][i] = textureAtlas.findRegion(String.format("powerup-jetpack%04d", i+1));
		}
	}
	
	public void reset(int nType, float nX, float nY) {
		x = nX;
		y = nY;	
		
		// Sideways speed falls in [-100, 100) and is applied only after the item starts
		// deactivating.
		vx = (float)Math.random()*200 - 100;
		vy = 0;
		rotation = 0;
		type = nType;
		isActive = true;
		isDeactivating = false;		
		isHeld = false;
		frameIndex = 0;
		animationTimer = 0;
	}
	
	public void update(float deltaTime, float scrollSpeed) {
		animationTimer += deltaTime;
		if (animationTimer > 0.1f) {
			animationTimer = 0;
			frameIndex++;
			if (frameIndex >= textureRegion[type].length) {
				frameIndex = 0;
			}
		}
		
		if (isDeactivating) {
			// A falling item uses the player's gravity of 1000 units/s² and spins at 180 degrees
			// per second.
			vy -= Player.GRAVITY_ACC*deltaTime;
			rotation += 180.0f*deltaTime;
			x += vx*deltaTime;
		} else {
			// Otherwise the item moves with the scroll, so it stays put on screen relative to the
			// platforms.
			vy = scrollSpeed;
		}
		
		y += vy*deltaTime;		
	}
	
	public void render(SpriteBatch spriteBatch, float value) {
		int width = textureRegion[type][frameIndex].getRegionWidth();
		int height = textureRegion[type][frameIndex].getRegionHeight();
		int powerupHeight = 0;
		
		float tempx = x;
		spriteBatch.setColor(0, 0, 0, 0.5f);
		// Shadow is half-transparent black, 5 units right and 10 units down, with the same
		// rotation as the item.
		spriteBatch.draw(textureRegion[type][frameIndex], tempx - width/2 + 5, (y - powerupHeight - 10), width/2, height/2, width, height, 1, 1, rotation);
		
		spriteBatch.setPackedColor(value);
		spriteBatch.draw(textureRegion[type][frameIndex], tempx - width/2, (y - powerupHeight), width/2, height/2, width, height, 1, 1, rotation); // Render powerup
	}
}
