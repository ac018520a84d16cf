/*
 * Stand-in for the old Google Play services client API (not served): sign-in. Only the callback
 * types the project implements.
 */
package com.google.android.gms.common;

import android.os.Bundle;

public interface GooglePlayServicesClient {

	interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);

		void onDisconnected();
	}
}
