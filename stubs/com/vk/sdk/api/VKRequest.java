/*
 * Stand-in for the VK SDK before 1.6 (not served; later releases have another API): sign-in and
 * social network. Sign-in gives a local user and token at once; users.get answers that user;
 * every other request ends in onError, as on a device with no connection.
 */
package com.vk.sdk.api;

import android.os.Handler;
import android.os.Looper;

import com.vk.sdk.VKSdk;
import com.vk.sdk.api.model.VKApiModel;
import com.vk.sdk.api.model.VKApiUser;
import com.vk.sdk.api.model.VKList;

public class VKRequest {

	public enum HttpMethod {
		GET, POST
	}

	public abstract static class VKRequestListener {
		public void onComplete(VKResponse response) {
		}

		public void onError(VKError error) {
		}
	}

	public final String methodName;
	public int attempts = 1;
	private final VKParameters parameters = new VKParameters();
	private final HttpMethod httpMethod;
	private Class<? extends VKApiModel> modelClass;

	public VKRequest(String method, VKParameters params, HttpMethod httpMethod) {
		this(method, params, httpMethod, null);
	}

	public VKRequest(String method, VKParameters params, HttpMethod httpMethod,
			Class<? extends VKApiModel> modelClass) {
		this.methodName = method;
		if (params != null)
			parameters.putAll(params);
		this.httpMethod = httpMethod;
		this.modelClass = modelClass;
	}

	public void setModelClass(Class<? extends VKApiModel> modelClass) {
		this.modelClass = modelClass;
	}

	public void addExtraParameters(VKParameters extraParameters) {
		parameters.putAll(extraParameters);
	}

	/**
	 * users.get for the signed-in user is answered locally; nothing else can reach the network.
	 * As from the SDK, the answer comes on the main thread after this call has returned.
	 */
	public void executeWithListener(final VKRequestListener listener) {
		final VKResponse response = new VKResponse();
		if ("users.get".equals(methodName) && VKSdk.getAccessToken() != null) {
			VKList<VKApiUser> users = new VKList<VKApiUser>();
			VKApiUser user = new VKApiUser();
			user.id = Integer.parseInt(VKSdk.getAccessToken().userId);
			user.first_name = "Local";
			user.last_name = "User";
			users.add(user);
			response.request = this;
			response.parsedModel = users;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (response.parsedModel != null)
					listener.onComplete(response);
				else
					listener.onError(new VKError(VKError.VK_API_REQUEST_HTTP_FAILED, "No connection"));
			}
		});
	}
}
