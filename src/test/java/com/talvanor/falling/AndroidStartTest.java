/*
 * Robolectric tests of the Android start-up path: launching MainActivity must leave an
 * AndroidResolver in GameApplication, and AndroidResolver's ID and device-name rules are checked
 * against shadowed settings and build values.
 */
package com.talvanor.falling;

import static org.junit.Assert.*;

import android.content.ContentResolver;
import android.provider.Settings;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class AndroidStartTest {
	/**
	 * The Settings values written through this resolver are the ones AndroidResolver reads back.
	 */
	ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

	@Test
	public void mainActivityHandsGameApplicationAnAndroidResolver() {
		Settings.Secure.putString(resolver, Settings.Secure.ANDROID_ID, "secure-id");
		// The manifest must send the launcher intent to MainActivity, or the assertion below
		// fails.
		android.content.Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.talvanor.falling");
		assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
		Robolectric.buildActivity(MainActivity.class).create().start().resume();
		assertTrue(GameApplication.platformResolver instanceof AndroidResolver);
		assertEquals("secure-id", GameApplication.platformResolver.getUniqueID());
	}

	@Test
	public void androidResolverFallsBackAndNamesTheDevice() {
		AndroidResolver androidResolver = new AndroidResolver(resolver);
		// With no ID stored the result is "0"; once a System-table android_id exists, it is used
		// instead.
		assertEquals("0", androidResolver.getUniqueID());
		Settings.System.putString(resolver, "android_id", "system-id");
		assertEquals("system-id", androidResolver.getUniqueID());
		ShadowBuild.setManufacturer("Acme");
		ShadowBuild.setModel("Acme Phone");
		// A model that already starts with the manufacturer is shown alone; otherwise the
		// manufacturer is put in front, so "Acme" with "X1" gives "Acme X1".
		assertEquals("Acme Phone", androidResolver.getDeviceName());
		ShadowBuild.setModel("X1");
		assertEquals("Acme X1", androidResolver.getDeviceName());
	}
}
