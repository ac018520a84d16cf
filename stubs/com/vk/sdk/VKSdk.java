/*
 * Stand-in for the VK SDK before 1.6 (not served; later releases have another API): sign-in and
 * social network. Sign-in gives a local user and token at once; users.get answers that user;
 * every other request ends in onError, as on a device with no connection.
 */
package com.vk.sdk;

public class VKSdk {

	/** The local user that every sign-in gives */
	public static final String LOCAL_USER_ID = "1";

	private static VKSdkListener listener;
	private static VKAccessToken accessToken;
	private static VKAccessToken savedToken;

	public static void initialize(VKSdkListener sdkListener, String appId) {
		listener = sdkListener;
	}

	public static void authorize(String... scope) {
		authorize(scope, false, false);
	}

	public static void authorize(String[] scope, boolean revoke, boolean forceOAuth) {
		accessToken = new VKAccessToken(LOCAL_USER_ID);
		savedToken = accessToken;
		if (listener != null)
			listener.onReceiveNewToken(accessToken);
	}

	/** Restores the session of an earlier sign-in in this process, if there was one */
	public static boolean wakeUpSession() {
		accessToken = savedToken;
		if (accessToken != null && listener != null)
			listener.onAcceptUserToken(accessToken);
		return accessToken != null;
	}

	public static void logout() {
		accessToken = null;
		savedToken = null;
	}

	public static VKAccessToken getAccessToken() {
		return accessToken;
	}
}
