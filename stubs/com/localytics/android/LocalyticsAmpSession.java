/*
 * Stand-in for Localytics (not served): analytics and push session that accepts the calls and
 * sends nothing.
 */
package com.localytics.android;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;

public class LocalyticsAmpSession {

	public LocalyticsAmpSession(Context context) {
	}

	public void open() {
	}

	public void close() {
	}

	public void upload() {
	}

	public void attach(FragmentActivity activity) {
	}

	public void detach() {
	}

	public void handlePushReceived(Intent intent) {
	}

	public void registerPush(String senderId) {
	}

	public void setPushDisabled(boolean disabled) {
	}
}
