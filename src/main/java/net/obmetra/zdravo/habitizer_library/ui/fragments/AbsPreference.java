/*
 * Settings screen whose layout a subclass loads through loadPreferenceScreenUI. On resume it shows
 * the stored reminder time and archive size as summaries. A change listener schedules or cancels
 * the daily reminder when the notification setting flips, and the ringtone picker result is passed
 * back to its preference. Subclasses can wire the premium entry to handlePremiumSelection or
 * remove the about and premium entries.
 */
package net.obmetra.zdravo.habitizer_library.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.RingtonePreference;
import android.support.v4.preference.PreferenceFragment;
import android.widget.ListView;

import net.obmetra.zdravo.habitizer_library.R;
import net.obmetra.zdravo.habitizer_library.activity.AbsBaseActivity;
import net.obmetra.zdravo.habitizer_library.notifications.Notificator;
import net.obmetra.zdravo.habitizer_library.tasks.TasksSaver;
import net.obmetra.zdravo.habitizer_library.utils.AbsDatabaseHelper;

/**
 * Preference fragment which loads app settings.
 *
 */
@SuppressWarnings("deprecation")
public abstract class AbsPreference extends PreferenceFragment {

	// CONSTANTS
	protected static final String CLICK_ON_PRO_BUTTON = "User click on pro button";
	/**
	 * Request codes for activity results, kept distinct so each result can be told apart.
	 */
	public static final int REQUEST_CODE_PICK_DIR = 1;
	public static final int REQUEST_CODE_PICK_FILE = 2;
	public static final int REQUEST_CODE_GET_FILE_FOR_IMPORT = 101;
	protected final String GOOGLE_PLAY_URI = "https://play.google.com/store/apps/details?id=";

	// MEMBERS
	public TasksSaver taskSaver = new TasksSaver();
	protected Activity activity;
	protected AbsDatabaseHelper databaseHelper;
	protected ListView list;
	// Kept while attached, since the preferences hold their listeners weakly.
	private SharedPreferences.OnSharedPreferenceChangeListener changeListener;

	// CONSTRUCTORS

	public AbsPreference() {
		// Keeps the instance, and its taskSaver, across configuration changes.
		setRetainInstance(true);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The subclass must build the screen here, because onResume looks up the "time" and
		// "habits_in_archive" preferences.
		loadPreferenceScreenUI();

	}

	@Override
	public void onResume() {
		super.onResume();
		SharedPreferences prefs = getActivity().getSharedPreferences(
			getPreferenceManager().getSharedPreferencesName(), Context.MODE_PRIVATE);
		// Falls back to "12:00" for the time and 50 for the archive size when nothing is stored
		// yet.
		getPreferenceManager().findPreference("time").setSummary(prefs.getString("time", "12:00"));
		getPreferenceManager().findPreference("habits_in_archive").setSummary(
			"" + prefs.getInt("habits_in_archive", 50));
	}

	@Override
	public void onAttach(Activity activity) {

		super.onAttach(activity);

		// Listens on the default preferences, while onResume reads the file named by the
		// preference manager.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		changeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {

			@Override
			public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

				// Switching reminders on schedules the notification from the current habit data;
				// switching them off cancels it.
				if (key.equals(getResources().getString(R.string.pr_notification_key))) {

					if (sharedPreferences.getBoolean(
						getResources().getString(R.string.pr_notification_key), false)) {

						Notificator.setNotification(getActivity(),
							((AbsBaseActivity) getActivity()).getDatabaseHelper());

					} else {

						Notificator.cancelNotification(getActivity());

					}

				} else if (key.equals(getResources().getString(R.string.pr_day_advice_key))) {

					sharedPreferences.edit().putBoolean(
						getResources().getString(R.string.pr_day_advice_key), true);

				}

			}
		};
		prefs.registerOnSharedPreferenceChangeListener(changeListener);
	}

	@Override
	public void onDetach() {
		PreferenceManager.getDefaultSharedPreferences(getActivity())
			.unregisterOnSharedPreferenceChangeListener(changeListener);
		super.onDetach();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The picker result comes to this fragment, so it is passed to the ringtone preference to
		// store the chosen sound.
		super.onActivityResult(requestCode, resultCode, data);

		((RingtonePreference) getPreferenceManager().findPreference(
			getString(R.string.pr_sound_key))).onActivityResult(requestCode, resultCode, data);

	}

	// METHODS

	/**
	 * Setting preferences list.
	 */
	protected void setPreferencesList() {

		// Requires the premium preference to exist on the loaded screen.
		Preference preference = findPreference(getResources().getString(
			R.string.pr_buy_premium));
		preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				handlePremiumSelection();
				return true;
			}

		});
	}

	/**
	 * Removing the about and premium preferences.
	 */
	protected void removeReundantPreferences() {
		// Both the about category and the premium entry must be present, since each is looked up
		// and removed from the root screen.
		Preference preference = findPreference(getResources().getString(
			R.string.pr_about_category_key));
		getPreferenceScreen().removePreference(preference);

		preference = findPreference(getResources().getString(R.string.pr_premium_key));
		getPreferenceScreen().removePreference(preference);
	}

	// INTERESTINGS

	protected abstract void loadPreferenceScreenUI();

	/**
	 * Called when the premium preference is clicked; the click is reported as handled.
	 */
	protected abstract void handlePremiumSelection();

}
