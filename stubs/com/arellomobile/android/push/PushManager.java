/*
 * Stand-in for the PushWoosh push service (old com.arellomobile API, not served): start-up and
 * registration are accepted; no push server is contacted, so no message ever arrives.
 */
package com.arellomobile.android.push;

import android.content.Context;

public class PushManager {

	private static PushManager instance;

	private PushManager() {
	}

	public static synchronized PushManager getInstance(Context context) {
		if (instance == null)
			instance = new PushManager();
		return instance;
	}

	public void onStartup(Context context) throws Exception {
	}

	public void registerForPushNotifications() {
	}
}
