/*
 * Supplies Android device details for PlatformResolver: an identifier read from the system
 * settings and a readable device name built from build properties.
 */
package com.talvanor.falling;

import android.content.ContentResolver;
import android.os.Build;
import android.provider.Settings;

public class AndroidResolver implements PlatformResolver {
	
	ContentResolver contentResolver;
	
	public AndroidResolver(ContentResolver contentresolver) {
		this.contentResolver = contentresolver;
	}

	@Override
	public String getUniqueID() {
		String ANDROID_ID = Settings.Secure.getString(contentResolver, "android_id");
		if (ANDROID_ID == null)	ANDROID_ID = Settings.System.getString(contentResolver, "android_id");
		// Falls back to "0" when neither settings table has a value, so callers never get null.
		if (ANDROID_ID == null) ANDROID_ID = "0";
		return ANDROID_ID;
	}

	@Override
	public String getDeviceName() {
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		// Avoids repeating the maker when the model name already starts with it.
		if (model.startsWith(manufacturer)) {
			return model;
		} else {
			return manufacturer + " " + model;
		}
	}

}
