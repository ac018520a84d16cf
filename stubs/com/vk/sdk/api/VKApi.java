/*
 * Stand-in for the VK SDK before 1.6 (not served; later releases have another API): sign-in and
 * social network. Sign-in gives a local user and token at once; users.get answers that user;
 * every other request ends in onError, as on a device with no connection.
 */
package com.vk.sdk.api;

import com.vk.sdk.api.model.VKPhotoArray;
import com.vk.sdk.api.model.VKUsersArray;
import com.vk.sdk.api.photo.VKUploadImage;
import com.vk.sdk.api.photo.VKUploadPhotoBase;

import org.json.JSONObject;

public class VKApi {

	public static class MethodGroup {
		private final String group;
		private final Class<? extends com.vk.sdk.api.model.VKApiModel> getModel;

		MethodGroup(String group, Class<? extends com.vk.sdk.api.model.VKApiModel> getModel) {
			this.group = group;
			this.getModel = getModel;
		}

		public VKRequest get(VKParameters params) {
			return new VKRequest(group + ".get", params, VKRequest.HttpMethod.GET, getModel);
		}

		public VKRequest post(VKParameters params) {
			return new VKRequest(group + ".post", params, VKRequest.HttpMethod.POST);
		}
	}

	public static MethodGroup users() {
		return new MethodGroup("users", null);
	}

	public static MethodGroup friends() {
		return new MethodGroup("friends", VKUsersArray.class);
	}

	public static MethodGroup wall() {
		return new MethodGroup("wall", null);
	}

	public static VKRequest uploadWallPhotoRequest(VKUploadImage image, final long userId, final int groupId) {
		final java.io.File file = image.getTmpFile();
		return new VKUploadPhotoBase() {
			{
				mUserId = userId;
				mImage = file;
			}

			@Override
			protected VKRequest getServerRequest() {
				return new VKRequest("photos.getWallUploadServer", VKParameters.from("group_id", groupId),
						VKRequest.HttpMethod.GET);
			}

			@Override
			protected VKRequest getSaveRequest(JSONObject response) {
				return new VKRequest("photos.saveWallPhoto", null, VKRequest.HttpMethod.POST, VKPhotoArray.class);
			}
		};
	}
}
