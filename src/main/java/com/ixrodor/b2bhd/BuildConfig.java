package com.ixrodor.b2bhd;

public final class BuildConfig {
	public final static boolean DEBUG = Boolean.parseBoolean(null);
}
