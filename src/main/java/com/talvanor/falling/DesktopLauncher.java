/*
 * Starts the desktop build in a 320 by 480 window titled Falling, giving GameApplication a
 * DesktopResolver before the LwjglApplication is created and starts running it.
 */
package com.talvanor.falling;

import com.badlogic.gdx.backends.lwjgl.LwjglApplication;
import com.badlogic.gdx.backends.lwjgl.LwjglApplicationConfiguration;

public class DesktopLauncher {
	public static void main(String[] args) {
		LwjglApplicationConfiguration config = new LwjglApplicationConfiguration();
		config.title = "Falling";
		config.width = 320;
		config.height = 480;
		GameApplication.setPlatformResolver(new DesktopResolver());
		new LwjglApplication(new GameApplication(), config);
	}
}
