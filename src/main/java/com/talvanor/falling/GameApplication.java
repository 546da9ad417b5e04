/*
 * Sets up a sprite batch whose view is 320 units wide, builds the game and its menu and links them
 * to each other, and starts background music if the menu has it on. Each frame it clears the
 * screen, draws the game inside the batch, then draws the menu, then advances the game and the
 * menu by the frame's delta time. The menu is drawn and updated only while its state is not -1.
 * Pausing the app moves a game in play into the paused state and opens the pause menu.
 */
package com.talvanor.falling;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

public class GameApplication implements ApplicationListener {
	public static PlatformResolver platformResolver = null;
	public static void setPlatformResolver(PlatformResolver pr) {
		platformResolver = pr;
	}
	
	SpriteBatch batch;
	Game game;
	Menu menu;

	@Override
	public void create() {		
		Gdx.gl.glClearColor(0, 0, 0, 1);
		// Catching the back key keeps the system from handling that key itself.
		Gdx.input.setCatchBackKey(true);
		
		batch = new SpriteBatch();

		// 320 units wide, height follows the screen's aspect ratio
		float width = 320;
		// Height follows the screen's aspect ratio; a 480x800 screen gives 320*800/480 ≈ 533.3
		// units.
		float height = width * (float)Gdx.graphics.getHeight() / (float)Gdx.graphics.getWidth();
		batch.getProjectionMatrix().setToOrtho2D(0, 0, width, height);

		game = new Game();
		menu = new Menu(game);
		// Menu is built with the game, so the back-link into the game can only be set after both
		// exist.
		game.menu = menu;
		
		if (menu.isMusicOn) {
			game.bgMusic.play();
		}
	}

	@Override
	public void dispose() {
		batch.dispose();
		game.dispose();
		menu.dispose();
	}

	@Override
	public void pause() {
		// Pause a running game and show the pause menu
		if (game.state == Game.PLAY) {
			game.state = Game.PAUSED;
			menu.setState(Menu.PAUSED);
		}
	}
	
	@Override
	public void render() {
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

		// let the game render itself to the screen
		batch.begin();
		// Game is drawn before the menu so the menu appears on top.
		game.render(batch);		
		batch.end();
		
		if (menu.state != -1) {
			menu.render();
		}
		
		float deltaTime = Gdx.app.getGraphics().getDeltaTime();
		// Updates run after drawing, so each frame shows the state from the previous update.
		game.update(deltaTime);
		
		if (menu.state != -1) {
			menu.update(deltaTime);
		}
	}

	@Override
	public void resize(int width, int height) {		
	}

	@Override
	public void resume() {		
	}
	
	public boolean touchDown (int x, int y, int pointer) {
		return false;
	}

	public boolean touchUp (int x, int y, int pointer) {
		return false;
	}
}
