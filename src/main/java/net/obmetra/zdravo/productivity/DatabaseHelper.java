/*
 * Fills the database with built-in goals and advices and picks which extra tables to create,
 * depending on the build's application type. Productivity goals always load. The other goal sets,
 * every advice set and the tables from addNewTables come only with the PRO type; other types get
 * just the notification table.
 */
package net.obmetra.zdravo.productivity;

import android.content.Context;

import net.obmetra.zdravo.habitizer_library.AppType;
import net.obmetra.zdravo.habitizer_library.model.advice.Advice;
import net.obmetra.zdravo.habitizer_library.model.advice.AdviceList;
import net.obmetra.zdravo.habitizer_library.model.goal.Goal;
import net.obmetra.zdravo.habitizer_library.utils.AbsDatabaseHelper;

public class DatabaseHelper extends AbsDatabaseHelper {

	public DatabaseHelper(Context ctx) {
		super(ctx);
	}

	@Override
	protected void fillDatabaseWithDefaultGoals() {

		fillDatabaseWithGoals(R.raw.goals_productivity, Goal.GoalDB.PRODUCTIVITY);
		if (BuildConfig.applicationType == AppType.PRO) {
			// Each raw resource is loaded under its own GoalDB value, so each goal set is tagged
			// with its own category.
			fillDatabaseWithGoals(R.raw.goals_default, Goal.GoalDB.DEFAULT_HABITIZER);
			fillDatabaseWithGoals(R.raw.goals_wellness, Goal.GoalDB.WELLNESS);
			fillDatabaseWithGoals(R.raw.goals_woman, Goal.GoalDB.WOMAN);
		}
	}

	@Override
	protected void fillDatabaseWithDefaultAdvices() {

		// Without PRO no advice is loaded, which matches ActiveHabitsActivity skipping the day
		// advice for the LITE type.
		if (BuildConfig.applicationType == AppType.PRO) {
			fillFromAdviceList(getXml(context.getResources().openRawResource(R.raw.advices_productivity), AdviceList.class), this,
					context, Advice.AdviceDB.PRODUCTIVITY);
			fillFromAdviceList(getXml(context.getResources().openRawResource(R.raw.advices_woman), AdviceList.class), this,
					context, Advice.AdviceDB.WOMAN);
			fillFromAdviceList(getXml(context.getResources().openRawResource(R.raw.advices_wellness), AdviceList.class), this,
					context, Advice.AdviceDB.HEALTHY);
		}
	}

	@Override
	public void createSupplementaryTables() {
		if (BuildConfig.applicationType == AppType.PRO) 
			addNewTables();
		else
			createNotificationTable();
	}

	@Override
	protected void updateLite() {
		// The LITE update loads one more productivity goal resource into the same category as the
		// default productivity goals.
		fillDatabaseWithGoals(R.raw.goals_db_update_productivity, Goal.GoalDB.PRODUCTIVITY);
	}
}
