/*
 * Builds a POST to VK's messages.send method that sends one user a text message with a single
 * photo attached; the reply is parsed as VKApiMessage.
 */
package net.obmetra.zdravo.habitizer_library.utils.socials;

import com.vk.sdk.api.VKApiConst;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.model.VKApiMessage;
import com.vk.sdk.api.model.VKApiPhoto;
import com.vk.sdk.api.model.VKAttachments;

public class VKSendMessageRequest extends VKRequest {
	
	public VKSendMessageRequest(VKApiPhoto photoModel, String msg, int friendId) {
		super("messages.send", getParameters(photoModel, msg, friendId), VKRequest.HttpMethod.POST, VKApiMessage.class);
	}

	/**
	 * A static helper, because the parameters must already exist when the super constructor is
	 * called. The photo goes under the "attachment" key, inside a VKAttachments list.
	 */
	private static VKParameters getParameters(VKApiPhoto photoModel, String msg, int friendId) {
		  VKParameters params = new VKParameters();
		  params.put(VKApiConst.MESSAGE, msg);
		  params.put(VKApiConst.USER_ID, friendId);
		  VKAttachments vk  = new VKAttachments();
		  vk.add(photoModel);
		  params.put("attachment", vk);
		  return params;
	}
	
}
