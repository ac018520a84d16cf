/*
 * Stand-in for the VK SDK before 1.6 (not served; later releases have another API): sign-in and
 * social network. Sign-in gives a local user and token at once; users.get answers that user;
 * every other request ends in onError, as on a device with no connection.
 */
package com.vk.sdk.api.model;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class VKList<T> extends VKApiModel implements Iterable<T> {

	private final List<T> items = new ArrayList<T>();

	public T get(int location) {
		return items.get(location);
	}

	public boolean add(T object) {
		return items.add(object);
	}

	public int size() {
		return items.size();
	}

	@Override
	public Iterator<T> iterator() {
		return items.iterator();
	}
}
