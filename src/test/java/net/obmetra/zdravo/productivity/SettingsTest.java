/*
 * Robolectric tests for the settings screen, the coin shop and the hand-over of habits to the
 * premium app. Four helpers drive the preference screen: tap finds a row by preference key and
 * clicks it, preference reads a preference back to check its summary, first digs a widget out of a
 * dialog, and ok confirms the newest dialog. Both tap and ok call settle afterwards, so the work a
 * click posts has run before anything is asserted. Tests that need stored habits first call
 * AddHabitTest.startTwoHabits and restarted; the purchase test uses ShellTest.installStore and
 * PaidStore.pay.
 */
package net.obmetra.zdravo.productivity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TimePicker;

import net.obmetra.zdravo.habitizer_library.notifications.Notificator;
import net.obmetra.zdravo.habitizer_library.ui.fragments.promotion.PromoTableFragment;
import net.obmetra.zdravo.habitizer_library.utils.billing.PaidStore;
import net.obmetra.zdravo.productivity.activity.BuyCoinActivity;
import net.obmetra.zdravo.productivity.activity.HelpActivity;
import net.obmetra.zdravo.productivity.activity.PrefsActivity;
import net.obmetra.zdravo.productivity.receivers.ExportReceiver;
import net.obmetra.zdravo.productivity.services.ExportService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends AppTest {

	/** Taps the settings row of the preference with the given key */
	static void tap(PrefsActivity settings, String key) {
		// The preference fragment lives in the list_reminders container, and its rows are in the
		// ListView with the platform list id.
		ListView rows = (ListView) settings.findViewById(R.id.list_reminders).findViewById(android.R.id.list);
		// Linear scan over every adapter row; each item is cast to Preference, so a row holding
		// anything else fails the cast.
		for (int i = 0; i < rows.getAdapter().getCount(); i++)
			if (key.equals(((Preference) rows.getAdapter().getItem(i)).getKey())) {
				// No row view is passed; position and id are both the index.
				rows.performItemClick(null, i, i);
				settle();
				return;
			}
		// A key that matches no row fails the test with that key in the message, instead of
		// silently clicking nothing.
		throw new AssertionError("no setting " + key);
	}

	static Preference preference(PrefsActivity settings, String key) {
		// The cast is to the app's own fragment class, named in full because the android
		// Preference import takes the short name.
		return ((net.obmetra.zdravo.productivity.ui.fragments.Preference) settings.getSupportFragmentManager()
				.findFragmentById(R.id.list_reminders)).findPreference(key);
	}

	/**
	 * Depth-first pre-order search: the view itself is returned if it matches, otherwise each
	 * child subtree in order; null when nothing matches, e.g. from a dialog's decor view down to
	 * its TimePicker.
	 */
	static <T> T first(android.view.View view, Class<T> type) {
		if (type.isInstance(view))
			return type.cast(view);
		if (view instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
				T found = first(((android.view.ViewGroup) view).getChildAt(i), type);
				if (found != null)
					return found;
			}
		return null;
	}

	/**
	 * Assumes the newest dialog is an AlertDialog; any other dialog fails the cast.
	 */
	static void ok() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
	}

	@Test
	public void settingsSetRemindersTimeSoundAndArchiveSize() {
		AddHabitTest.startTwoHabits();
		restarted();
		PrefsActivity settings = start(PrefsActivity.class);
		// Before any change, the summaries show the defaults, "12:00" and "50".
		assertEquals("12:00", preference(settings, "time").getSummary());
		assertEquals("50", preference(settings, "habits_in_archive").getSummary());
		System.gc();
		// The first tap on the notification setting leaves no Notificator alarm, and the second
		// tap schedules one again, so each tap flips reminders.
		tap(settings, settings.getString(R.string.pr_notification_key));
		assertNull(ReminderTest.alarm(null, Notificator.class));
		tap(settings, settings.getString(R.string.pr_notification_key));
		assertNotNull(ReminderTest.alarm(null, Notificator.class));

		tap(settings, "time");
		TimePicker time = first(ShadowDialog.getLatestDialog().getWindow().getDecorView(), TimePicker.class);
		time.setHour(7);
		time.setMinute(30);
		// Confirming 7:30 stores it zero-padded as "07:30" and the row's summary shows the same
		// text at once.
		ok();
		assertEquals("07:30", PreferenceManager.getDefaultSharedPreferences(settings).getString("time", null));
		assertEquals("07:30", preference(settings, "time").getSummary());

		tap(settings, "habits_in_archive");
		((net.simonvt.numberpicker.NumberPicker) ShadowDialog.getLatestDialog().findViewById(R.id.preference_number_picker)).setValue(20);
		ok();
		// The archive size is stored as an int, not as a string like the time.
		assertEquals(20, PreferenceManager.getDefaultSharedPreferences(settings).getInt("habits_in_archive", 0));

		tap(settings, settings.getString(R.string.pr_sound_key));
		// The sound row starts the system ringtone picker for a result; receiveResult hands the
		// chosen URI back as if the user picked it.
		Intent picker = shadowOf(settings).getNextStartedActivityForResult().intent;
		assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
		Uri chosen = Uri.parse("content://media/internal/audio/media/7");
		shadowOf(settings).receiveResult(picker, android.app.Activity.RESULT_OK,
				new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, chosen));
		// The picked URI is stored as its string form under the sound key.
		assertEquals(chosen.toString(), PreferenceManager.getDefaultSharedPreferences(settings)
				.getString(settings.getString(R.string.pr_sound_key), null));
	}

	@Test
	public void leftSettingsNoLongerListenToThePreferences() {
		// The activity is fully set up and then torn down before the preference write below.
		ActivityController<PrefsActivity> controller = Robolectric.buildActivity(PrefsActivity.class).setup();
		Fragment settings = controller.get().getSupportFragmentManager().findFragmentById(R.id.list_reminders);
		controller.pause().stop().destroy();
		// the write that opening the preinstalled habits makes
		prefs().countCheckedLiteHabits(1, false);
		// The only assertion checks that the fragment existed, so the test fails only if the write
		// after destroy throws.
		assertNotNull(settings);
	}

	@Test
	public void exportImportAndPremiumShowThePromoOrTheOrder() {
		PrefsActivity settings = start(PrefsActivity.class);
		// Without premium, export and import each replace the settings list with the promo table.
		tap(settings, "pr_export");
		assertTrue(settings.getSupportFragmentManager().findFragmentById(R.id.list_reminders) instanceof PromoTableFragment);
		// Going back restores the settings list so the next tap can find its row.
		settings.onBackPressed();
		settle();
		tap(settings, "pr_import");
		assertTrue(settings.getSupportFragmentManager().findFragmentById(R.id.list_reminders) instanceof PromoTableFragment);
		settings.onBackPressed();
		settle();
		tap(settings, settings.getString(R.string.pr_premium_key));
		// The premium row opens the buy-key dialog rather than the promo table.
		assertEquals(settings.getString(R.string.dialog_buy_pemiumkey_msg),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void handOverToTheProAppExportsTheHabits() throws Exception {
		AddHabitTest.startTwoHabits();
		restarted();
		ExportReceiver receiver = new ExportReceiver();
		Intent own = new Intent(RuntimeEnvironment.getApplication().getString(R.string.export_action))
				.setData(Uri.parse("package:" + RuntimeEnvironment.getApplication().getPackageName()));
		// An export action whose data names this app's own package starts no service.
		receiver.onReceive(RuntimeEnvironment.getApplication(), own);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
		Intent fromPro = new Intent(own).setData(Uri.parse("package:" + RuntimeEnvironment.getApplication().getString(R.string.premium_package)));
		// The same action naming the premium package starts ExportService.
		receiver.onReceive(RuntimeEnvironment.getApplication(), fromPro);
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(ExportService.class.getName(), service.getComponent().getClassName());
		// handleIntent runs the service's work synchronously, which ends by starting the importer
		// activity.
		Robolectric.buildIntentService(ExportService.class, service).create().handleIntent();
		Intent importer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.import_action), importer.getAction());
		// The importer receives the path of the written file in an extra, and that file holds both
		// habits from startTwoHabits.
		File exported = new File(importer.getStringExtra("exported_habits_path"));
		String xml = new String(java.nio.file.Files.readAllBytes(exported.toPath()), "UTF-8");
		assertTrue(xml, xml.contains("Plan tomorrow in the evening") && xml.contains("Check e-mail twice a day"));
	}

	@Test
	public void coinsAreBoughtOnlyWhenPaid() {
		// The store must be installed for the purchase to reach billing at all.
		ShellTest.installStore();
		BuyCoinActivity coins = start(BuyCoinActivity.class);
		coins.findViewById(R.id.pack_small).findViewById(R.id.pack_holder).performClick();
		assertEquals(coins.getString(R.string.dialog_buy_small_bets_pack_msg),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		ok();
		// Confirming before payment leaves the coin count at its starting 3.
		assertEquals(3, prefs().getBetsCount());
		PaidStore.pay();
		coins.findViewById(R.id.pack_small).findViewById(R.id.pack_holder).performClick();
		ok();
		// After PaidStore.pay the small pack adds 10: 3 + 10 = 13, and side menu row 1 shows
		// "(13)".
		assertEquals(13, prefs().getBetsCount());
		assertTrue(ShellTest.sideMenu(coins).getAdapter().getItem(1).toString().contains("(13)"));
	}
}
