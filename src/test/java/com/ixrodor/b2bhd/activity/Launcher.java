package com.ixrodor.b2bhd.activity;

import com.ixrodor.b2bhd.TestHost;

import org.robolectric.Robolectric;

/** Starts the app from its launcher, as a user does, and returns the MainActivity the splash hands over to. */
final class Launcher {
	static MainActivity home() {
		// The splash starts MainActivity itself, and next() waits up to 20 s for that intent.
		Robolectric.buildActivity(SplashActivity.class).setup();
		return (MainActivity) TestHost.next(20000);
	}
}
