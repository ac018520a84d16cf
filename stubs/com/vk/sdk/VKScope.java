/*
 * Stand-in for the VK SDK before 1.6 (not served; later releases have another API): sign-in and
 * social network. Sign-in gives a local user and token at once; users.get answers that user;
 * every other request ends in onError, as on a device with no connection.
 */
package com.vk.sdk;

public class VKScope {
	public static final String FRIENDS = "friends";
	public static final String WALL = "wall";
	public static final String PHOTOS = "photos";
	public static final String NOHTTPS = "nohttps";
	public static final String MESSAGES = "messages";
}
