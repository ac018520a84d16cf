/*
 * Posts a motivator's status picture and text to VK through the VK SDK, chaining each request in
 * the previous request's success callback. publicPost uploads the picture as a wall photo and then
 * posts it to the user's own wall with a store link attachment. privatePost uploads it as a
 * message photo and sends it with the text and link to one friend. When any request in either
 * chain reports an error, the motivator is passed to createPendingPost.
 */
package net.obmetra.zdravo.habitizer_library.strategies.post;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKSdk;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;
import com.vk.sdk.api.model.VKApiLink;
import com.vk.sdk.api.model.VKApiPhoto;
import com.vk.sdk.api.model.VKAttachments;
import com.vk.sdk.api.model.VKPhotoArray;
import com.vk.sdk.api.model.VKWallPostResult;
import com.vk.sdk.api.photo.VKImageParameters;
import com.vk.sdk.api.photo.VKUploadImage;

import net.obmetra.zdravo.habitizer_library.R;
import net.obmetra.zdravo.habitizer_library.model.goal.Goal;
import net.obmetra.zdravo.habitizer_library.model.motivators.Friend;
import net.obmetra.zdravo.habitizer_library.model.motivators.Motivator;
import net.obmetra.zdravo.habitizer_library.utils.MotivatorHelper;
import net.obmetra.zdravo.habitizer_library.utils.socials.VKSendMessageRequest;
import net.obmetra.zdravo.habitizer_library.utils.socials.VKUploadMessagePhotoRequest;

public class PostVKWall extends PostMotivator {

	/**
	 * Used only by privatePost, where its id is the numeric VK user id of the message recipient.
	 */
	private Friend mFriend;

	public PostVKWall(Context context, Motivator.Status status, Goal goal, Friend friend) {
		super(context, status, goal);
		mFriend = friend;
	}

	/**
	 * Any exception while building the first request, for example a non-numeric user id, also
	 * leads to createPendingPost.
	 */
	@Override
	public void publicPost(final Motivator motivator) {

		try {
			final String statusMessage = MotivatorHelper.getTextMessage(motivator,
					status, context, goal);
			byte[] statusPic = MotivatorHelper.getPicture(status, context);
			// The status picture bytes are decoded into a Bitmap because VKUploadImage takes a
			// Bitmap.
			final Bitmap photo = BitmapFactory.decodeByteArray(statusPic, 0,
					statusPic.length);

			// Group id 0 uploads to the current user's own wall rather than a community's.
			VKRequest request = VKApi.uploadWallPhotoRequest(
					new VKUploadImage(photo, VKImageParameters.pngImage()),
					Integer.parseInt(VKSdk.getAccessToken().userId), 0);

			// Lets the SDK attempt the request up to five times before onError is called.
			request.attempts = 5;

			request.executeWithListener(new VKRequest.VKRequestListener() {

				private static final long serialVersionUID = -7680824626051183560L;

				@Override
				public void onComplete(VKResponse response) {
					Log.d("DEBUG", "vk upload photo request");
					// The bitmap is freed once the upload has finished with it; the check guards
					// against a second recycle.
					if (!photo.isRecycled()) {
						photo.recycle();
					}
					// The upload returns a photo array; its first element is the photo just
					// uploaded.
					VKApiPhoto photoModel = ((VKPhotoArray) response.parsedModel)
							.get(0);
					VKApiLink link = new VKApiLink(context.getString(R.string.share_package) + context.getPackageName());
					// owner_id is the current user, so the post goes on their own wall with the
					// photo and link attached.
					VKRequest post = VKApi.wall().post(
							VKParameters.from("owner_id", VKSdk
									.getAccessToken().userId, "attachments",
									new VKAttachments(photoModel, link),
									"message", statusMessage));

					post.attempts = 5;

					post.setModelClass(VKWallPostResult.class);
					post.executeWithListener(new VKRequest.VKRequestListener() {

						private static final long serialVersionUID = 2790836034780876557L;

						@Override
						public void onComplete(VKResponse response) {
							super.onComplete(response);
							Log.d("DEBUG", "vk public post complete");

						}

						@Override
						public void onError(VKError error) {
							Log.d("DEBUG", "vk public post error");
							createPendingPost(motivator);
						}

					});
				}

				@Override
				public void onError(VKError error) {
					Log.d("DEBUG", "vk upload photo error");
					createPendingPost(motivator);
				}

			});

		} catch (Exception e) {
			e.printStackTrace();
			createPendingPost(motivator);
		}
	}

	@Override
	public void privatePost(final Motivator motivator) {
		final VKAccessToken token = VKSdk.getAccessToken();

		// Private messages get the store link as plain text after a newline instead of as an
		// attachment.
		final String statusMessage = MotivatorHelper.getTextMessage(motivator,
				status, context, goal)
				+ " \n "
				+ context.getString(R.string.share_package)
				+ context.getPackageName();

		byte[] statusPic = MotivatorHelper.getPicture(status, context);
		final Bitmap photo = BitmapFactory.decodeByteArray(statusPic, 0,
				statusPic.length);

		Log.d("DEBUG", "PostVKWall, user access token " + token.userId);

		// Photos for private messages use a separate upload request from wall photos.
		VKRequest messagePhotoUpload = new VKUploadMessagePhotoRequest(
				new VKUploadImage(photo, VKImageParameters.pngImage()),
				Integer.parseInt(VKSdk.getAccessToken().userId));
		messagePhotoUpload.attempts = 5;

		messagePhotoUpload.executeWithListener(new VKRequest.VKRequestListener() {

			private static final long serialVersionUID = 5730677809237642760L;

			@Override
			public void onComplete(VKResponse response) {
				Log.d("DEBUG", "vk upload album photo request");
				if (!photo.isRecycled())
					photo.recycle();

				VKApiPhoto photoModel = ((VKPhotoArray) response.parsedModel).get(0);
				VKRequest sendMessage = new VKSendMessageRequest(photoModel,
						statusMessage, Integer.parseInt(mFriend.getFriendId()));
				sendMessage.attempts = 5;

				sendMessage.executeWithListener(new VKRequest.VKRequestListener() {

					private static final long serialVersionUID = -1857188420027297454L;

					@Override
					public void onComplete(VKResponse response) {
						super.onComplete(response);
						Log.d("DEBUG", "vk private message sent");
					}

					@Override
					public void onError(VKError error) {
						super.onError(error);
						Log.d("DEBUG", "vk private message error: " + error.toString());
						createPendingPost(motivator);
					}
				});

			}

			@Override
			public void onError(VKError error) {
				Log.d("DEBUG", "vk upload private album photo error");
				createPendingPost(motivator);
			}
		});
	}

}
