/*
 * Base for post-processing flows of a motivator: the constructor stores motivator, status,
 * context, helper and goal, subclasses fill createPostingStrategies, and executeStrategies applies
 * the shared state change.
 */
package net.obmetra.zdravo.habitizer_library.strategies.post;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import net.obmetra.zdravo.habitizer_library.model.goal.Goal;
import net.obmetra.zdravo.habitizer_library.model.motivators.Motivator;
import net.obmetra.zdravo.habitizer_library.utils.AbsDatabaseHelper;

public abstract class PostProccessesFlow {

	protected Motivator mMotivator;
	protected Motivator.Status mStatus;
	protected Context mContext;
	protected AbsDatabaseHelper mHelper;
	protected Goal mGoal;
	protected List<PostMotivator> strategies = new ArrayList<PostMotivator>();

	public PostProccessesFlow(Motivator motivator, Motivator.Status status, Context context, AbsDatabaseHelper helper, Goal goal) {
		mMotivator = motivator;
		mStatus = status;
		mContext = context;
		mHelper = helper;
		mGoal = goal;
	}

	public void executeStrategies() {
		// Only a PENDING motivator with status MANUALLY_FAIL or SUCCESS becomes INACTIVE; a
		// PENDING one with PROMISE, or any non-PENDING one, is left unchanged.
		if (mMotivator.getState() == Motivator.State.PENDING) {
			if (mStatus == Motivator.Status.MANUALLY_FAIL || mStatus == Motivator.Status.SUCCESS) {
				mHelper.changeMotivatorState(mMotivator, Motivator.State.INACTIVE);
			}
		}
	}

	public abstract void createPostingStrategies();
}
