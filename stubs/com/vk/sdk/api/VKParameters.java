/*
 * Stand-in for the VK SDK before 1.6 (not served; later releases have another API): sign-in and
 * social network. Sign-in gives a local user and token at once; users.get answers that user;
 * every other request ends in onError, as on a device with no connection.
 */
package com.vk.sdk.api;

import java.util.HashMap;
import java.util.Map;

public class VKParameters extends HashMap<String, Object> {

	private static final long serialVersionUID = 1L;

	public VKParameters() {
	}

	public VKParameters(Map<String, ?> from) {
		super(from);
	}

	/** Pairs of key and value */
	public static VKParameters from(Object... args) {
		VKParameters params = new VKParameters();
		for (int i = 0; i + 1 < args.length; i += 2)
			params.put(String.valueOf(args[i]), args[i + 1]);
		return params;
	}
}
