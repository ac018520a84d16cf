/*
 * Creates one posting strategy per friend linked to a motivator, choosing the class by the
 * friend's network. Facebook friends get a PostFacebookWall carrying the dialog flag, while VK and
 * email friends are skipped when the flag is set. The flag is read at creation time, so
 * setShowFacebookDialog must be called before createPostingStrategies to take effect.
 */
package net.obmetra.zdravo.habitizer_library.strategies.post;

import android.content.Context;
import android.util.Log;

import java.util.List;

import net.obmetra.zdravo.habitizer_library.model.goal.Goal;
import net.obmetra.zdravo.habitizer_library.model.motivators.Friend;
import net.obmetra.zdravo.habitizer_library.model.motivators.Motivator;
import net.obmetra.zdravo.habitizer_library.utils.AbsDatabaseHelper;

/**
 * Factory to prepare posting strategies for social network friends
 */

public class SocialNetworksPostingFactory extends PostProccessesFlow {

	/**
	 * When true, only Facebook strategies are created and they are built with the dialog option
	 * on.
	 */
	protected boolean mShowFacebookDialog = false;

	public SocialNetworksPostingFactory(Motivator motivator, Motivator.Status status,
			Context context, AbsDatabaseHelper dbHelper, Goal goal) {
		super(motivator, status, context, dbHelper, goal);
	}

	@Override
	public void createPostingStrategies() {

		// Create posting strategies for friends participating in this motivator
		List<Friend> friends = mHelper.getMotivatorFriends(mMotivator.getContent());

		for (Friend friend : friends) {

			switch (friend.getFromNetwork()) {
			case FACEBOOK:
				Log.d("DEBUG", "PostFACEBOOKwall strategy created for " + friend);
				// TODO : check how much time get facebook authorization
				// + post motivators
				strategies.add(new PostFacebookWall(mContext, mStatus, mGoal,
						mShowFacebookDialog));
				break;
			case VK:
				Log.d("DEBUG", "PostVKWall strategy created for " + friend);
				if (!mShowFacebookDialog)
					strategies.add(new PostVKWall(mContext, mStatus, mGoal, friend));
				break;
			case EMAIL:
				if (!mShowFacebookDialog)
					strategies.add(new PostToEmail(mContext, mStatus, mGoal, friend));
				break;
			// Friends from any other network get no strategy.
			default:
				break;
			}
		}

	}

	@Override
	public void executeStrategies() {
		super.executeStrategies();
	}

	public void setShowFacebookDialog(boolean showFacebookDialog) {
		this.mShowFacebookDialog = showFacebookDialog;
	}
}
