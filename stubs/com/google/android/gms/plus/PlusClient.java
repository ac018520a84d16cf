/*
 * Stand-in for Google Play services' PlusClient (not served): sign-in. connect() connects a local
 * account at once; no Google server is reached.
 */
package com.google.android.gms.plus;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.api.GoogleApiClient;

public class PlusClient {

	/** The account that every connect signs in */
	public static final String LOCAL_ACCOUNT = "local.user@localhost";

	public interface OnAccessRevokedListener {
		void onAccessRevoked(ConnectionResult status);
	}

	public static class Builder {
		private final GooglePlayServicesClient.ConnectionCallbacks callbacks;

		public Builder(Context context, GooglePlayServicesClient.ConnectionCallbacks callbacks,
				GoogleApiClient.OnConnectionFailedListener failedListener) {
			this.callbacks = callbacks;
		}

		/**
		 * Scopes are ignored here; the real builder requests them at sign-in.
		 */
		public Builder setScopes(String... scopes) {
			return this;
		}

		public PlusClient build() {
			return new PlusClient(callbacks);
		}
	}

	private final GooglePlayServicesClient.ConnectionCallbacks callbacks;
	private boolean connected;

	private PlusClient(GooglePlayServicesClient.ConnectionCallbacks callbacks) {
		this.callbacks = callbacks;
	}

	/**
	 * Calls onConnected before returning, with a null hint; the real client connects
	 * asynchronously and can fail.
	 */
	public void connect() {
		connected = true;
		callbacks.onConnected(null);
	}

	public void disconnect() {
		if (connected) {
			connected = false;
			callbacks.onDisconnected();
		}
	}

	public boolean isConnected() {
		return connected;
	}

	public String getAccountName() {
		return connected ? LOCAL_ACCOUNT : null;
	}

	public void clearDefaultAccount() {
	}

	public void revokeAccessAndDisconnect(OnAccessRevokedListener listener) {
		connected = false;
		listener.onAccessRevoked(new ConnectionResult(ConnectionResult.SUCCESS));
	}
}
