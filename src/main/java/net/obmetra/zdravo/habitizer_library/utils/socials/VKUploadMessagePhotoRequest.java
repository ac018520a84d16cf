/*
 * Uploads an image so it can be attached to a VK private message, by supplying the two requests
 * that VKUploadPhotoBase runs. getServerRequest asks photos.getMessagesUploadServer for an upload
 * address. getSaveRequest turns the upload server's JSON reply into a photos.saveMessagesPhoto
 * POST whose result is parsed as VKPhotoArray. Both method names are built from the group name
 * that VKApiPhotos reports.
 */
package net.obmetra.zdravo.habitizer_library.utils.socials;

import com.vk.sdk.api.VKApiConst;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.methods.VKApiPhotos;
import com.vk.sdk.api.model.VKPhotoArray;
import com.vk.sdk.api.photo.VKUploadImage;
import com.vk.sdk.api.photo.VKUploadPhotoBase;
import com.vk.sdk.util.VKJsonHelper;
import com.vk.sdk.util.VKUtil;

import java.io.Serializable;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class VKUploadMessagePhotoRequest extends VKUploadPhotoBase implements Serializable {

	private static final long serialVersionUID = -7360993693483675516L;
	private String methodGroup;
	
	/**
	 * Stores the image's temporary file and the user id in fields inherited from the base class.
	 */
	public VKUploadMessagePhotoRequest(VKUploadImage image, long userId) {
		mUserId = userId;
		mImage = image.getTmpFile();
		VKApiPhotos ph = new VKApiPhotos();
		methodGroup = ph.getMethodGroup();
	}
	
	@Override
	protected VKRequest getServerRequest() {
		return new VKRequest(String.format(Locale.US, "%s.%s", methodGroup, "getMessagesUploadServer"),
				null, HttpMethod.GET);
	}
	
	@Override
	protected VKRequest getSaveRequest(JSONObject response) {
		VKRequest res = null;
		try {
			res = getSaveRequest(new VKParameters(VKJsonHelper.toMap(response)));
			if (mUserId != 0) {
				res.addExtraParameters(VKUtil.paramsFrom(VKApiConst.USER_ID, mUserId));
			}
		} catch (JSONException e) {}
		return res;
	}

	private VKRequest getSaveRequest(VKParameters params) {
		return new VKRequest(String.format(Locale.US, "%s.%s", methodGroup, "saveMessagesPhoto"),
				params, HttpMethod.POST, VKPhotoArray.class);
	}
 
}
