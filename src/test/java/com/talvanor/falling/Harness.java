/*
 * Runs GameApplication with no window: a static initializer builds a headless application whose
 * graphics, input, preferences and exit come from the statics here, and gives Gdx a GL that
 * reports every shader and program as built. Tests set key, tiltX, touchX and typedName, get an
 * app from start, then advance it with frames, tap or playUntilGameOver. These statics are shared
 * by every test in the JVM; start resets all of them except typedName.
 */
package com.talvanor.falling;

import static org.mockito.ArgumentMatchers.*;
import static org.mockito.Mockito.*;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Audio;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.backends.headless.HeadlessPreferences;
import com.badlogic.gdx.backends.headless.mock.graphics.MockGraphics;
import com.badlogic.gdx.backends.headless.mock.input.MockInput;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import java.nio.IntBuffer;

/** What a backend hands GameApplication, stood in for: GL, audio, a 320x480 screen, keys, tilt, touch and text input. */
class Harness {
	/**
	 * The key code reported as held; -1 holds none.
	 */
	static int key = -1;
	static float tiltX = 0;
	/**
	 * Touch x in screen pixels for pointer 0; a negative value means no touch.
	 */
	static int touchX = -1;
	static String typedName; // the text input's answer; null cancels it
	static boolean exited;

	static final Graphics graphics = new MockGraphics() {
		public int getWidth() { return 320; }
		public int getHeight() { return 480; }
		// A fixed 1/60 s per frame, so game time follows the number of renders and not the wall
		// clock.
		public float getDeltaTime() { return 1 / 60f; }
	};
	static final Input input = new MockInput() {
		public boolean isKeyPressed(int k) { return k == key; }
		public float getAccelerometerX() { return tiltX; }
		public float getAccelerometerZ() { return 1; }
		public boolean isTouched(int pointer) { return pointer == 0 && touchX >= 0; }
		public int getX(int pointer) { return touchX; }
		// Answers at once on the calling thread, before getTextInput returns.
		public void getTextInput(TextInputListener listener, String title, String text, String hint) {
			if (typedName == null) listener.canceled(); else listener.input(typedName);
		}
	};

	static {
		HeadlessApplicationConfiguration config = new HeadlessApplicationConfiguration();
		config.updatesPerSecond = -1; // the test drives the frames
		// The constructor installs the headless backend into Gdx; its listener is empty because
		// start creates the GameApplication separately.
		new HeadlessApplication(new ApplicationAdapter() {}, config) {
			public Graphics getGraphics() { return Harness.graphics; }
			public Input getInput() { return Harness.input; }
			public Preferences getPreferences(String name) {
				// Each preferences name maps to a file of that name under target/, so saved values
				// outlive an app until start deletes the file.
				return new HeadlessPreferences(Gdx.files.local("target/" + name));
			}
			// Only records the call, so the JVM keeps running for the next test.
			public void exit() { exited = true; }
		};
		// Unstubbed GL calls return zero, false or null, which GL code must tolerate.
		GL20 gl = mock(GL20.class, withSettings().stubOnly());
		// GL treats 0 as a failed creation, so shaders and programs get the name 1.
		when(gl.glCreateShader(anyInt())).thenReturn(1);
		when(gl.glCreateProgram()).thenReturn(1);
		// Writing 1 into the status buffer reports every compile and link as successful.
		doAnswer(i -> ((IntBuffer) i.getArgument(2)).put(0, 1)).when(gl).glGetShaderiv(anyInt(), eq(GL20.GL_COMPILE_STATUS), any());
		doAnswer(i -> ((IntBuffer) i.getArgument(2)).put(0, 1)).when(gl).glGetProgramiv(anyInt(), eq(GL20.GL_LINK_STATUS), any());
		Gdx.gl = Gdx.gl20 = gl;
	}
	static final Audio audio = mock(Audio.class, withSettings().stubOnly());
	static {
		// Each sound and music is its own ordinary mock, so tests can verify calls on it.
		when(audio.newSound(any())).thenAnswer(i -> mock(Sound.class));
		when(audio.newMusic(any())).thenAnswer(i -> mock(Music.class));
	}

	/** A GameApplication created as a backend creates it, on fresh preferences unless kept. */
	static GameApplication start(boolean keepPrefs) {
		// The headless constructor put its own graphics, input and audio into Gdx, so they are
		// replaced again on every start.
		Gdx.graphics = graphics;
		Gdx.input = input;
		Gdx.audio = audio;
		// The file getPreferences above maps the game's preferences to; deleting it gives default
		// settings and scores.
		if (!keepPrefs) Gdx.files.local("target/falling.prefs").delete();
		key = -1; tiltX = 0; touchX = -1; exited = false;
		GameApplication app = new GameApplication();
		app.create();
		return app;
	}

	static void frames(GameApplication app, float seconds) {
		// At 60 frames per second, seconds times 60 gives the number of renders.
		for (int i = 0; i < seconds * 60; i++) app.render();
	}

	/** Starts a run with the named button and lets it end on its own, MathUtils' generator seeded. */
	static void playUntilGameOver(GameApplication app, long seed, String button) {
		// Seeding MathUtils' generator lets a given seed be expected to replay the same run.
		MathUtils.random.setSeed(seed);
		tap(app, button);
		// Stops at game over or after 180 seconds of frames, whichever comes first; the caller
		// checks which.
		for (int i = 0; i < 180 * 60 && app.menu.state != Menu.GAMEOVER; i++) app.render();
	}

	/** Lets the current screen slide in, then touches the named actor where it stands on the screen. */
	static void tap(GameApplication app, String name) {
		// Tapping before the screen settles would hit the actor's mid-slide position.
		frames(app, 1.2f);
		Actor actor = app.menu.currentScreen.findActor(name);
		// The actor's centre goes from local to stage to screen coordinates, where y runs
		// downward, as touchDown expects.
		Vector2 at = app.menu.stage.stageToScreenCoordinates(actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2)));
		app.menu.touchDown((int) at.x, (int) at.y, 0, 0);
		app.menu.touchUp((int) at.x, (int) at.y, 0, 0);
	}
}
