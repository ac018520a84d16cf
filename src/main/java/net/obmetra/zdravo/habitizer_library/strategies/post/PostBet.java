/*
 * Posting strategy for bets that posts nothing: publicPost forwards to privatePost, whose body is
 * empty, so both calls return without effect.
 */
package net.obmetra.zdravo.habitizer_library.strategies.post;

import android.content.Context;

import net.obmetra.zdravo.habitizer_library.model.goal.Goal;
import net.obmetra.zdravo.habitizer_library.model.motivators.Motivator;

public class PostBet extends PostMotivator {

	public PostBet(Context context, Motivator.Status status, Goal goal) {
		super(context, status, goal);
	}

	@Override
	public void privatePost(Motivator motivator) {
		// not necessary in this case
	}

	@Override
	public void publicPost(Motivator motivator) {
		privatePost(motivator);
	}

}
