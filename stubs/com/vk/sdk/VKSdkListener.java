/*
 * Stand-in for the VK SDK before 1.6 (not served; later releases have another API): sign-in and
 * social network. Sign-in gives a local user and token at once; users.get answers that user;
 * every other request ends in onError, as on a device with no connection.
 */
package com.vk.sdk;

import com.vk.sdk.api.VKError;

public abstract class VKSdkListener {

	public abstract void onCaptchaError(VKError captchaError);

	public abstract void onTokenExpired(VKAccessToken expiredToken);

	public abstract void onAccessDenied(VKError authorizationError);

	public void onReceiveNewToken(VKAccessToken newToken) {
	}

	public void onAcceptUserToken(VKAccessToken token) {
	}
}
