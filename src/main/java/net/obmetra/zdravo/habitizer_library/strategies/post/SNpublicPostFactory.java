/*
 * Runs publicPost with the motivator on every strategy the parent factory created, then continues
 * with the parent's executeStrategies.
 */
package net.obmetra.zdravo.habitizer_library.strategies.post;

import android.content.Context;

import net.obmetra.zdravo.habitizer_library.model.goal.Goal;
import net.obmetra.zdravo.habitizer_library.model.motivators.Motivator;
import net.obmetra.zdravo.habitizer_library.utils.AbsDatabaseHelper;

public class SNpublicPostFactory extends SocialNetworksPostingFactory {

	public SNpublicPostFactory(Motivator motivator, Motivator.Status status,
			Context context, AbsDatabaseHelper dbHelper, Goal goal) {
		super(motivator, status, context, dbHelper, goal);
	}

	@Override
	public void executeStrategies() {
		for (PostMotivator str : strategies) {
			str.publicPost(mMotivator);
		}
		// Called only after all public posts have been started.
		super.executeStrategies();
	}

}
