/*
 * Android entry activity: after the base onCreate it gives GameApplication an AndroidResolver over
 * this activity's content resolver, then starts the game with accelerometer input turned on for
 * tilt steering.
 */
package com.talvanor.falling;

import android.os.Bundle;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;

public class MainActivity extends AndroidApplication {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GameApplication.setPlatformResolver(new AndroidResolver(getContentResolver()));
		AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
		config.useAccelerometer = true;
		initialize(new GameApplication(), config);
	}
}
