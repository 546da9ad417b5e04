package com.talvanor.falling;

public final class BuildConfig {
	public final static boolean DEBUG = false;
}
