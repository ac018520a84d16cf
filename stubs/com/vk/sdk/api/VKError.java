/*
 * Stand-in for the VK SDK before 1.6 (not served; later releases have another API): sign-in and
 * social network. Sign-in gives a local user and token at once; users.get answers that user;
 * every other request ends in onError, as on a device with no connection.
 */
package com.vk.sdk.api;

public class VKError {

	public static final int VK_API_REQUEST_HTTP_FAILED = -105;

	public int errorCode;
	public String errorMessage;

	public VKError(int errorCode, String errorMessage) {
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
	}

	@Override
	public String toString() {
		return "VKError (" + errorCode + "): " + errorMessage;
	}
}
