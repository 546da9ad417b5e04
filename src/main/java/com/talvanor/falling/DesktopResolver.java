/*
 * Reports the desktop's identity to the game: the local host name serves as the unique ID, and the
 * operating system's name and version serve as the device name.
 */
package com.talvanor.falling;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class DesktopResolver implements PlatformResolver {

	@Override
	public String getUniqueID() {
		try {
			return InetAddress.getLocalHost().getHostName();
		} catch (UnknownHostException e) {
			// Falls back to the string "0", like AndroidResolver.
			return "0";
		}
	}

	@Override
	public String getDeviceName() {
		return System.getProperty("os.name") + " " + System.getProperty("os.version");
	}

}
