/*
 * Tests the online score features against a ScoreServer on a free local port, which the game
 * reaches through the HTTP proxy settings, so its request URLs need no change. Every test gets a
 * fresh server with no stored scores.
 */
package com.talvanor.falling;

import static org.junit.Assert.*;

import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.sun.net.httpserver.HttpServer;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLConnection;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import scores.ScoreServer;

public class OnlineScoresTest {
	HttpServer server;

	@Before
	public void startServer() throws Exception {
		// Port 0 binds any free port, which is then read back for the proxy setting.
		server = ScoreServer.start(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", Integer.toString(server.getAddress().getPort()));
		// These tests go through no launcher, so the resolver is set here.
		GameApplication.setPlatformResolver(new DesktopResolver());
	}

	@After
	public void stopServer() {
		server.stop(0);
		System.clearProperty("http.proxyHost");
	}


	static void submit(String name, int score) throws Exception {
		// The host is never resolved: the proxy receives the whole URL, and the server looks only
		// at its path and query; the name and score go in unencoded.
		URLConnection conn = new URL("http://scores.example/falling/submitscore.html?name=" + name + "&score=" + score).openConnection();
		// Writing an empty body turns the request into a POST, and reading the answer waits until
		// the score is stored.
		conn.setDoOutput(true);
		conn.getOutputStream().close();
		conn.getInputStream().readAllBytes();
	}

	@Test
	public void globalScoresListWhatWasSubmitted() throws Exception {
		submit("bo", 5);
		submit("al", 9);
		GameApplication app = Harness.start(false);
		Harness.tap(app, "high scores");
		Harness.tap(app, "global scores");
		// Loading finishes on another thread, so this polls for up to about five seconds.
		for (int i = 0; i < 500 && !app.menu.isScoresLoaded; i++) Thread.sleep(10);
		assertTrue(app.menu.isScoresLoaded);
		// Names come best first, and the slot after the last stored score stays null.
		assertArrayEquals(new String[] { "al", "bo", null }, java.util.Arrays.copyOf(app.menu.globalScoreNames, 3));
		assertArrayEquals(new int[] { 9, 5 }, java.util.Arrays.copyOf(app.menu.globalScores, 2));
		app.render();
	}

	@Test
	public void submitScoreAfterARecordShowsTheRank() throws Exception {
		// With only 1000 stored, a run scoring below it ranks 2, that is, 1 plus one higher score.
		submit("al", 1000);
		GameApplication app = Harness.start(false);
		Harness.playUntilGameOver(app, 3, "play");
		assertTrue(app.menu.isRecord);
		Harness.typedName = "ann";
		Harness.tap(app, "submit score");
		for (int i = 0; i < 500 && !app.menu.isScoreSubmitted; i++) Thread.sleep(10);
		assertEquals("ann", app.menu.name);
		assertFalse(app.menu.submitButton.isVisible());
		assertEquals(2, app.menu.globalRank);
		app.render();
	}

	@Test
	public void cancelGivesTheButtonBackAndAnUnreachableServerLeavesTheError() throws Exception {
		// Binding and then closing a socket gives a port nothing listens on, so the game's
		// connection is refused.
		try (ServerSocket closed = new ServerSocket(0)) {
			System.setProperty("http.proxyPort", Integer.toString(closed.getLocalPort()));
		}
		GameApplication app = Harness.start(false);
		Harness.playUntilGameOver(app, 3, "play");
		// A null typedName makes the text input cancel, which has to leave the submit button
		// touchable again.
		Harness.typedName = null;
		Harness.tap(app, "submit score");
		assertEquals(Touchable.enabled, app.menu.submitButton.getTouchable());
		Harness.typedName = "ann";
		Harness.tap(app, "submit score");
		for (int i = 0; i < 500 && !app.menu.isScoreSubmitted; i++) Thread.sleep(10);
		assertTrue(app.menu.isScoreSubmitted);
		// An unreachable server still ends the submission, with the rank left at -1.
		assertEquals(-1, app.menu.globalRank);
	}
}
