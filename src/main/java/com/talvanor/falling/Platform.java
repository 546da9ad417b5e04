/*
 * A scrolling platform of five kinds: normal, flip, conveyor, bounce and spikes. All instances
 * share one static table of animation frames, filled by loadTextures, which must run before any
 * platform is drawn. reset reuses an instance for a new kind and position. update moves it by the
 * scroll speed and steps its frames. onLand starts the one-shot flip or bounce animation, and
 * render draws a shadow and then the sprite.
 */
package com.talvanor.falling;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class Platform {
	public static final int LEFT = -1, RIGHT = 1;
	
	public static final int NORMAL = 0, FLIP = 1, CONVEYOR = 2, BOUNCE = 3, SPIKES = 4;
	/**
	 * Indexed by type, then frame. Row lengths are 1, 15, 6, 9 and 1, and update uses them to wrap
	 * the frame index.
	 */
	static TextureRegion[][] textureRegion = new TextureRegion[5][];
	float x, y; // position
	
	int type = NORMAL;
	boolean isActive = false;
	
	int frameIndex = 0;
	float animationTimer = 0;
	boolean isAnimating = false;
	
	/**
	 * Counts time since the current animation began. Player reads it to lower the player on a
	 * bounce platform.
	 */
	float actionDelay = 0; // For bounce to lower down
	int direction = RIGHT;
	boolean isPassed = false;
	
	Platform() {
		
	}
	
	static void loadTextures(TextureAtlas textureAtlas) {
		textureRegion[NORMAL] = new TextureRegion[1];
		textureRegion[FLIP] = new TextureRegion[15];
		textureRegion[CONVEYOR] = new TextureRegion[6];
		textureRegion[BOUNCE] = new TextureRegion[9];
		textureRegion[SPIKES] = new TextureRegion[1];
		
		textureRegion[NORMAL][0] = textureAtlas.findRegion("platform-normal");
		textureRegion[SPIKES][0] = textureAtlas.findRegion("platform-spikes");
		
		for (int i=0; i<15; i++) {
			textureRegion[FLIP][i] = textureAtlas.findRegion(String.format("platform-flip%04d", i+1));
		}
		for (int i=0; i<6; i++) {
			textureRegion[CONVEYOR][i] = textureAtlas.findRegion(String.format("platform-conveyor%04d", i+1));
		}
		for (int i=0; i<9; i++) {
			textureRegion[BOUNCE][i] = textureAtlas.findRegion(String.format("platform-bounce%04d", i+1));
		}
	}
	
	public void reset(int tType, float nX, float nY) {
		x = nX;
		y = nY;
		type = tType;
		frameIndex = 0;
		
		isActive = true;	
		animationTimer = 0;
		actionDelay = 0;
		
		isAnimating = false;
		// Only conveyors animate from the start, looping without end; flip and bounce wait for
		// onLand.
		if (type == CONVEYOR) {
			isAnimating = true;
		}
		isPassed = false;
	}
	
	public void onLand() {
		if (type == FLIP || type == BOUNCE) {
			isAnimating = true;
			frameIndex = 0;
			actionDelay = 0;
		}
	}
	
	public void update(float deltaTime, float scrollSpeed) {
		y += scrollSpeed*deltaTime; 
		
		if (isAnimating) {
			animationTimer += deltaTime;
			actionDelay += deltaTime;
			// One frame every 0.05 s, so flip's 15 frames take 0.75 s and bounce's 9 frames take
			// 0.45 s.
			if (animationTimer > 0.05f) {
				animationTimer = 0;
				frameIndex++;
				// Flip and bounce stop after a single pass, back on frame 0; a conveyor keeps
				// looping.
				if (frameIndex >= textureRegion[type].length) {
					frameIndex = 0;
					if (type == FLIP || type == BOUNCE) {
						isAnimating = false;
					}
				}
			}
		}
	}
	
	public void render(SpriteBatch spriteBatch, float value) {
		int width = textureRegion[type][frameIndex].getRegionWidth();
		int height = textureRegion[type][frameIndex].getRegionHeight();
		// y is the platform's top surface and the sprite hangs below it by platformHeight. For
		// flip this follows the frame height; a 40-pixel frame gives 20 + 9 = 29.
		int platformHeight = 18;
		if (type == FLIP) {
			platformHeight = (height >> 1) + 9;
		}
		
		float tempx = x;
		// Facing left mirrors the sprite by drawing with negative width from the right edge.
		if (direction == LEFT) {
			tempx = x + width;
			width = -width;
		}
		
		spriteBatch.setColor(0, 0, 0, 0.5f);
		// Shadow is half-transparent black, drawn 5 units right and 10 units down.
		spriteBatch.draw(textureRegion[type][frameIndex], tempx + 5, (y - platformHeight - 10), width, height); // Render shadow
		
		spriteBatch.setPackedColor(value);
		spriteBatch.draw(textureRegion[type][frameIndex], tempx, (y - platformHeight), width, height); // Render platform
	}
}
