/*
 * Flow for bet motivators: createPostingStrategies refreshes the motivator and its inner objects,
 * and executeStrategies changes the stored coin total before running the base state update.
 */
package net.obmetra.zdravo.habitizer_library.strategies.post;

import android.content.Context;

import net.obmetra.zdravo.habitizer_library.model.goal.Goal;
import net.obmetra.zdravo.habitizer_library.model.motivators.Motivator;
import net.obmetra.zdravo.habitizer_library.utils.AbsDatabaseHelper;
import net.obmetra.zdravo.habitizer_library.utils.SharedPrefsManager;

public class BetPostFactory extends PostProccessesFlow {

	public BetPostFactory(Motivator motivator, Motivator.Status status, Context context, AbsDatabaseHelper helper, Goal goal) {
		super(motivator, status, context, helper, goal);
	}

	@Override
	public void createPostingStrategies() {
		mHelper.refreshMotivatorAndInner(mMotivator);
	}

	@Override
	public void executeStrategies() {
		changeCoinsCount(mMotivator, mStatus, mContext);
		super.executeStrategies();
	}

	/**
	 * Adds the bet on SUCCESS and subtracts it on PROMISE, with no bound: total 50 and bet 10 give
	 * 60 or 40, and any other status saves nothing.
	 */
	public static void changeCoinsCount(Motivator motivator, Motivator.Status status, Context context) {
		int total = SharedPrefsManager.getInstance(context).getBetsCount();
		int bet = motivator.getContent().getBet();
		switch (status) {
		case SUCCESS:
			SharedPrefsManager.getInstance(context).saveNewBetsCount(total + bet);
			break;
		case PROMISE:
			SharedPrefsManager.getInstance(context).saveNewBetsCount(total - bet);
			break;
		default:
			break;
		}
	}

}
