/*
 * Supplies a device's unique identifier and name.
 */
package com.talvanor.falling;

public interface PlatformResolver {
	public String getUniqueID();
	public String getDeviceName();
}
