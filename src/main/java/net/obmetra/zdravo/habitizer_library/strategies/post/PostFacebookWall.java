/*
 * Shows a Facebook share dialog for a promise motivator when the constructor flag allows it. Both
 * post methods call createFBdialog, which adds a dialog flag through SocialsUIHelper and then
 * picks by motivator type: a private promise gets a message dialog, a public promise gets a feed
 * web dialog. A static counter tracks open feed dialogs, and clearFlagsIfPossible clears the flags
 * once none is left. Texts and picture come from MotivatorHelper using the inherited status,
 * context and goal.
 */
package net.obmetra.zdravo.habitizer_library.strategies.post;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;

import com.facebook.FacebookException;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.FacebookDialog;
import com.facebook.widget.WebDialog;

import net.obmetra.zdravo.habitizer_library.R;
import net.obmetra.zdravo.habitizer_library.activity.AbsBaseActivity;
import net.obmetra.zdravo.habitizer_library.model.goal.Goal;
import net.obmetra.zdravo.habitizer_library.model.motivators.Motivator;
import net.obmetra.zdravo.habitizer_library.ui.dialogs.DialogFragmentWrapper;
import net.obmetra.zdravo.habitizer_library.utils.MotivatorHelper;
import net.obmetra.zdravo.habitizer_library.utils.socials.SocialsUIHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class PostFacebookWall extends PostMotivator {

	/**
	 * Static, so it is shared by every instance: it counts feed dialogs opened and not yet
	 * finished, and the flags are cleared only when it is back at zero.
	 */
	private static int webDialogsCount = 0;
	private boolean mShowFBdialog;

	public PostFacebookWall(Context context, Motivator.Status status, Goal goal, boolean showFBdialog) {
		super(context, status, goal);
		mShowFBdialog = showFBdialog;
	}

	@Override
	public void publicPost(Motivator motivator) {
		if (isShowFacebookDialog()) {
			createFBdialog(motivator);
		}
	}

	@Override
	public void privatePost(Motivator motivator) {
		if (isShowFacebookDialog()) {
			createFBdialog(motivator);
		}
	}

	private void createFBdialog(Motivator motivator) {
		// The flag is added before choosing by type; a branch that shows no dialog clears it
		// through clearFlagsIfPossible.
		SocialsUIHelper.addNewFacebookDialogFlag();
		switch (motivator.getType()) {
		case PRIVATE_PROMISE:
			showPrivateDialog(motivator);
			break;
		case PUBLIC_PROMISE:
			showPublicDialog(motivator);
		default:
			break;
		}
	}

	private void showPublicDialog(final Motivator motivator) {
		// A feed dialog is built only for an open active session; otherwise the flags are cleared
		// at once.
		boolean result = Session.getActiveSession().getState().isOpened();
		if (result) {
			webDialogsCount++;
			Log.d("DEBUG", "webDialogsCount: " + webDialogsCount);
			Bundle params = new Bundle();
			params.putString("name", MotivatorHelper.getTextMessage(motivator, status, context, goal));
			// The link is the share_package string followed by this app's package name.
			params.putString("link", context.getString(R.string.share_package) + context.getPackageName());
			params.putString("picture", MotivatorHelper.getPictureUrl(status, context));
			WebDialog feedDialog = (
					new WebDialog.FeedDialogBuilder((Activity)context, Session.getActiveSession(), params))
					.setOnCompleteListener(new WebDialog.OnCompleteListener() {

						@Override
						public void onComplete(Bundle values, FacebookException error) {
							clearFlagsIfPossible();
						}
					})
					.build();
			// The dialog is wrapped in a fragment and shown through the support fragment manager,
			// so context must be an AbsBaseActivity; both completion and dismissal call
			// clearFlagsIfPossible.
			DialogFragmentWrapper fr = DialogFragmentWrapper.newInstance(feedDialog,
					new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					clearFlagsIfPossible();
				}
			});
			fr.show(((AbsBaseActivity) context).getSupportFragmentManager(), "dialog");
		} else {
			clearFlagsIfPossible();
		}
	}

	private void clearFlagsIfPossible() {
		// The count never goes below zero, so an extra call after both listeners fire, or one from
		// a path that never incremented, still clears the flags; with two dialogs open, the first
		// finish leaves 1 and keeps the flags, the second leaves 0 and clears them.
		if (webDialogsCount != 0) {
			webDialogsCount--;
		}
		Log.d("DEBUG", "webDialogsCount: " + webDialogsCount);
		if (webDialogsCount == 0) {
			SocialsUIHelper.clearFBDialogFlags();
		}
	}

	private void showPrivateDialog(Motivator motivator) {
		boolean canPresentShareDialog = FacebookDialog.canPresentShareDialog(context.getApplicationContext(),
				FacebookDialog.ShareDialogFeature.SHARE_DIALOG);
		boolean canPresentMessageDialog = FacebookDialog.canPresentMessageDialog(context.getApplicationContext(),
				FacebookDialog.MessageDialogFeature.MESSAGE_DIALOG);
		// The message dialog is offered only when both the share and the message dialog can be
		// shown; otherwise nothing is posted and the flag is cleared.
		boolean presented = false;
		if (canPresentShareDialog && canPresentMessageDialog) {
			FacebookDialog.MessageDialogBuilder builder = new FacebookDialog.MessageDialogBuilder((Activity) context)
			.setLink(context.getString(R.string.share_package) + context.getPackageName())
			.setName(MotivatorHelper.getTextMessage(motivator, status, context, goal))
			.setDescription(MotivatorHelper.getTextMessage(motivator, status, context, goal))
			.setPicture(MotivatorHelper.getPictureUrl(status, context));
			UiLifecycleHelper helperFB = SocialsUIHelper.getFBhelper();
			// Without a lifecycle helper the dialog is not presented, so presented stays false and
			// the flag is cleared below.
			if (builder.canPresent() && helperFB != null) {
				// Presents the message dialog and hands the pending call to the helper, which
				// tracks its result.
				helperFB.trackPendingDialogCall(builder.build().present());
				presented = true;
			}
		}
		if (!presented)
			clearFlagsIfPossible();
	}

	/**
	 * Chains three Graph API requests: uploads the picture to /me/photos without a feed story,
	 * looks the photo up by the returned id for its picture URL, then posts message, link and
	 * picture to /me/feed. A failed upload, lookup or feed post stores a pending post through
	 * createPendingPost.
	 */
	@SuppressWarnings("unused")
	private void createOpenGraphRequest(final Motivator motivator) {
		try {
			JSONObject exclusion = new JSONObject();
			exclusion.put("value", "EVERYONE");
			Bundle params = new Bundle();
			params.putString("message", MotivatorHelper.getTextMessage(motivator, status, context, goal));
			params.putByteArray("source", MotivatorHelper.getPicture(status, context));
			params.putBoolean("no_story", true);
			Request photoUpload = new Request(Session.getActiveSession(), "/me/photos",
					params, HttpMethod.POST, new Request.Callback() {

				@Override
				public void onCompleted(Response response) {
					if (response.getError() == null) {
						Log.d("DEBUG", "facebook picture loaded");
						// Each next request runs with executeAndWait inside the previous callback,
						// so the chain runs in order on the calling thread.
						Request photoLookup = new Request(Session.getActiveSession(), "/"+response.getGraphObject().getProperty("id"),
								null, HttpMethod.GET, new Request.Callback() {

							@Override
							public void onCompleted(Response response) {
								if (response.getError() != null) {
									createPendingPost(motivator);
								} else {
									Bundle params = new Bundle();
									params.putString("message", MotivatorHelper.getTextMessage(motivator, status, context, goal));
									params.putString("link", context.getString(R.string.share_package) + context.getPackageName());
									params.putString("picture", (String) response.getGraphObject().getProperty("picture"));
									Request request = new Request(Session.getActiveSession(), "/me/feed",
											params, HttpMethod.POST, new Request.Callback() {

										@Override
										public void onCompleted(Response response) {
											if (response.getError() == null) {
												Log.d("DEBUG", "facebook message sent");
											} else {
												Log.d("DEBUG", "facebook message error");
												createPendingPost(motivator);
											}
										}
									});
									request.executeAndWait();
								}
							}
						});
						photoLookup.executeAndWait();
					} else {
						Log.d("DEBUG", "facebook picture not loaded");
						createPendingPost(motivator);
					}
				}
			});
			photoUpload.executeAndWait();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the constructor flag; when false, both post methods do nothing.
	 */
	public boolean isShowFacebookDialog() {
		return mShowFBdialog;
	}
}
