/*
 * Base for posting strategies: it keeps the context, status and goal given at construction,
 * subclasses implement publicPost and privatePost, and createPendingPost saves a motivator for
 * later posting.
 */
package net.obmetra.zdravo.habitizer_library.strategies.post;

import android.content.Context;

import net.obmetra.zdravo.habitizer_library.IDatabaseHelperContainer;
import net.obmetra.zdravo.habitizer_library.model.goal.Goal;
import net.obmetra.zdravo.habitizer_library.model.motivators.Motivator;
import net.obmetra.zdravo.habitizer_library.model.motivators.PendingPost;

public abstract class PostMotivator {

	protected Context context;
	protected Motivator.Status status;
	protected Goal goal;

	public PostMotivator(Context context, Motivator.Status status, Goal goal) {
		this.context = context;
		this.status = status;
		this.goal = goal;
	}

	public abstract void publicPost(Motivator motivator);

	public abstract void privatePost(Motivator motivator);

	/**
	 * The context must implement IDatabaseHelperContainer; otherwise the cast throws
	 * ClassCastException.
	 */
	public void createPendingPost(Motivator motivator) {
		PendingPost pPost = new PendingPost(goal, motivator, status);
		((IDatabaseHelperContainer)context).getDatabaseHelper().createPendingPost(pPost);
	}

}
