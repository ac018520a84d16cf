/*
 * The concrete base for this app's activities, which fills in the hooks of the shared base
 * activity: the productivity advice set, the side menu fragment, the restart intent, this app's
 * database helper, and the mapping from each screen type to its fragment. onFragmentChanged runs
 * the shared handling, builds the fragment for the requested type (passing the optional parameter
 * where a screen takes one) and swaps it into R.id.list_reminders. upgradeToPro starts the PRO key
 * purchase.
 */
package net.obmetra.zdravo.productivity.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.facebook.AppEventsLogger;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.io.Serializable;

import net.obmetra.zdravo.habitizer_library.UpToPremiumAction;
import net.obmetra.zdravo.habitizer_library.activity.AbsBaseActivity;
import net.obmetra.zdravo.habitizer_library.model.advice.Advice;
import net.obmetra.zdravo.habitizer_library.model.billing.IPurchaseProcessorContainer;
import net.obmetra.zdravo.habitizer_library.model.motivators.Motivator;
import net.obmetra.zdravo.habitizer_library.ui.fragments.MotivatorPreviewFragment;
import net.obmetra.zdravo.habitizer_library.ui.fragments.promotion.BuyCoinsFragment;
import net.obmetra.zdravo.habitizer_library.ui.fragments.promotion.PromoFamilyFragment;
import net.obmetra.zdravo.habitizer_library.ui.fragments.promotion.PromoTableFragment;
import net.obmetra.zdravo.habitizer_library.utils.PurchaseProcessor;
import net.obmetra.zdravo.habitizer_library.utils.SharedPrefsManager;
import net.obmetra.zdravo.productivity.BuildConfig;
import net.obmetra.zdravo.productivity.DatabaseHelper;
import net.obmetra.zdravo.productivity.R;
import net.obmetra.zdravo.productivity.ui.fragments.AboutFragment;
import net.obmetra.zdravo.productivity.ui.fragments.ActiveHabitFragment;
import net.obmetra.zdravo.productivity.ui.fragments.ArchiveHabitsPagerParentFragment;
import net.obmetra.zdravo.productivity.ui.fragments.HabitCheck;
import net.obmetra.zdravo.productivity.ui.fragments.HabitStatusFragment;
import net.obmetra.zdravo.productivity.ui.fragments.HelpFragment;
import net.obmetra.zdravo.productivity.ui.fragments.MenuFragment;
import net.obmetra.zdravo.productivity.ui.fragments.MotivatorsPagerParentFragment;
import net.obmetra.zdravo.productivity.ui.fragments.NewHabitFragment;
import net.obmetra.zdravo.productivity.ui.fragments.Preference;
import net.obmetra.zdravo.productivity.ui.fragments.StatusFragment;
import net.obmetra.zdravo.productivity.ui.fragments.TestFragment;

/**
 * Base of the app's screens: the side menu, the database of this app and the fragment of each
 * screen type in R.id.list_reminders.
 */
public abstract class BaseActivity extends AbsBaseActivity implements UpToPremiumAction {

	/**
	 * Reports the app's activation to Facebook.
	 */
	public static void notifyFacebook(Context context) {
		AppEventsLogger.activateApp(context);
	}

	@Override
	public Advice.AdviceDB getInitialAdvicesDB() {
		// This tells the shared code which advice set this app reads.
		return Advice.AdviceDB.PRODUCTIVITY;
	}

	@Override
	public void createSlidingMenuItems() {
		// The menu fragment replaces whatever occupies R.id.menu_dummy.
		getSupportFragmentManager().beginTransaction().replace(R.id.menu_dummy, new MenuFragment()).commit();
	}

	@Override
	public Intent initRestartIntent() {
		// Restarting goes through EmptyActivity, with the "restarted_by_app" extra set to true to
		// mark a restart requested by the app.
		Intent intent = new Intent(this, EmptyActivity.class);
		intent.putExtra("restarted_by_app", true);
		return intent;
	}

	@Override
	public void initDatabaseHelper() {
		// OpenHelperManager hands out a shared helper of this app's DatabaseHelper class, which is
		// stored in the inherited databaseHelper field.
		databaseHelper = OpenHelperManager.getHelper(this, DatabaseHelper.class);
	}

	@Override
	public void onFragmentChanged(FragmentsType new_frag, Serializable param) {
		// The shared handling runs before the new fragment is chosen.
		super.onFragmentChanged(new_frag, param);

		switch (new_frag) {
		case ALL_TASKS:
			fragment = new ActiveHabitFragment();
			break;
		case ARCHIVE:
			fragment = new ArchiveHabitsPagerParentFragment();
			break;
		case PREFERENCES:
			fragment = new Preference();
			break;
		case TEST:
			fragment = new TestFragment();
			break;
		case ABOUT:
			fragment = new AboutFragment();
			Bundle arguments = new Bundle();
			// The about screen gets the build's version name and version code, the code converted
			// to text, under the base class's VER_NAME and VER_CODE keys.
			arguments.putString(VER_NAME, BuildConfig.VERSION_NAME);
			arguments.putString(VER_CODE, String.valueOf(BuildConfig.VERSION_CODE));
			fragment.setArguments(arguments);
			break;
		case HELP:
			fragment = new HelpFragment();
			break;
		case STATUS:
			fragment = new StatusFragment();
			break;
		case HABIT_STATUS:
			// Only the habit status, new habit and motivator configuration screens use param.
			fragment = HabitStatusFragment.newInstance(param, this);
			break;
		case HABIT_CHECK:
			fragment = new HabitCheck();
			break;
		case NEW_TASK:
			fragment = NewHabitFragment.newInstance(param);
			break;
		case MOTIVATORS:
			fragment = new MotivatorsPagerParentFragment();
			break;
		case MOTIVATORS_CONFIG:
			// A non-null param that is not a Motivator throws ClassCastException at this cast.
			fragment = MotivatorPreviewFragment.newInstance((Motivator) param);
			break;
		case PROMO_COMPARE:
			fragment = new PromoTableFragment();
			break;
		case PROMO_FAMILY:
			fragment = new PromoFamilyFragment();
			break;
		case BUY_COINS:
			fragment = new BuyCoinsFragment();
			break;
		default:
			// The add-habit screens are placed by AddHabitActivity itself.
			return;
		}
		FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
		// replace removes the fragment currently in R.id.list_reminders, and the fragment manager
		// carries out the commit asynchronously.
		trans.replace(R.id.list_reminders, fragment);
		trans.commit();
	}

	/**
	 * Orders the PRO key through this screen's purchase processor, or a new one when the screen
	 * has none.
	 */
	@Override
	public void upgradeToPro() {
		PurchaseProcessor processor = this instanceof IPurchaseProcessorContainer
				? ((IPurchaseProcessorContainer) this).getPurchaseProcessor()
				: new PurchaseProcessor(this, SharedPrefsManager.getInstance(this), null);
		// PremiumKEY is the item ordered whichever processor is used.
		processor.processOrder(PurchaseProcessor.ItemName.PremiumKEY);
	}
}
