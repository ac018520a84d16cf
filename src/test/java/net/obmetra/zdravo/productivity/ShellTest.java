/*
 * Robolectric tests for the app's shell: the licence screen, the launcher's routing, the side
 * menu, help, about, the rating dialog, the upgrade flows and the theme switch. sideMenu returns
 * the menu's ListView so tests can click rows by position. installStore registers a package so
 * billing finds a store app; tests that leave it out see the install-the-store path instead. Most
 * tests start an activity, act on a view, settle, and then check the started activity's class, the
 * stored preferences or the newest dialog.
 */
package net.obmetra.zdravo.productivity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import net.obmetra.zdravo.habitizer_library.ui.dialogs.MakeReviewDialog;
import net.obmetra.zdravo.habitizer_library.ui.fragments.promotion.PromoTableFragment;
import net.obmetra.zdravo.habitizer_library.utils.ThemeSwitcher;
import net.obmetra.zdravo.productivity.activity.*;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class ShellTest extends AppTest {

	static ListView sideMenu(BaseActivity activity) {
		// The menu fragment sits in the menu_dummy container, and its rows are in the ListView
		// with the platform list id.
		return (ListView) activity.findViewById(R.id.menu_dummy).findViewById(android.R.id.list);
	}

	/** Lets the store app be found, so that purchases reach the billing helper */
	static void installStore() {
		// Only the package name is set; for the shadow package manager, that alone makes the store
		// count as installed.
		PackageInfo store = new PackageInfo();
		store.packageName = "com.android.vending";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(store);
	}

	@Test
	public void acceptingTheLicenceStoresItAndOpensAddHabit() {
		UserLicenseActivity licence = start(UserLicenseActivity.class);
		licence.findViewById(R.id.user_license_accept_btn).performClick();
		assertTrue(prefs().isConfirmed());
		// Accepting stores the confirmation, opens AddHabitActivity and finishes the licence
		// screen.
		assertEquals(AddHabitActivity.class.getName(), next(licence));
		assertTrue(licence.isFinishing());
	}

	@Test
	public void decliningTheLicenceClosesItAndStoresNothing() {
		UserLicenseActivity licence = start(UserLicenseActivity.class);
		licence.findViewById(R.id.user_license_decline_btn).performClick();
		assertTrue(licence.isFinishing());
		assertFalse(prefs().isConfirmed());
		assertNull(next(licence));
		// With nothing stored, the launcher keeps routing to the licence screen.
		assertEquals(UserLicenseActivity.class.getName(), next(start(EmptyActivity.class)));
	}

	@Test
	public void afterTheLicenceTheLauncherOpensTheActiveHabits() {
		prefs().setIsConfirmed(true);
		// Once confirmed, the launcher opens AddHabitActivity while no habits exist, and
		// ActiveHabitsActivity once two are started.
		assertEquals(AddHabitActivity.class.getName(), next(start(EmptyActivity.class)));
		AddHabitTest.startTwoHabits();
		assertEquals(ActiveHabitsActivity.class.getName(), next(start(EmptyActivity.class)));
	}

	@Test
	public void sideMenuRowsOpenTheirScreensAndShowTheCoins() {
		HelpActivity help = start(HelpActivity.class);
		ListView rows = sideMenu(help);
		// Indexed by row position; the null at row 6 expects that row to start no activity.
		String[] expected = { ActiveHabitsActivity.class.getName(), BuyCoinActivity.class.getName(),
				MotivatorsActivity.class.getName(), ArchiveActivity.class.getName(), StatusActivity.class.getName(),
				PrefsActivity.class.getName(), null, AboutActivity.class.getName() };
		for (int i = 0; i < expected.length; i++) {
			rows.performItemClick(null, i, i);
			assertEquals("row " + i, expected[i], next(help));
		}
		// The coin row's text uses three spaces before the count, and the check depends on that
		// exact spacing.
		assertTrue(rows.getAdapter().getItem(1).toString().contains("Coins   (3)"));
	}

	@Test
	public void sideMenuAsksBeforeLeavingUncheckedChoices() {
		AddHabitActivity add = AddHabitTest.openPreinstalled();
		AddHabitTest.pickGoal(add, 1);
		// With a goal picked and not yet checked, the archive row (index 3) starts nothing and
		// shows a dialog tagged "dialog" in the menu fragment's child manager.
		sideMenu(add).performItemClick(null, 3, 3);
		settle();
		assertNull(next(add));
		Fragment menu = add.getSupportFragmentManager().findFragmentById(R.id.menu_dummy);
		assertNotNull(menu.getChildFragmentManager().findFragmentByTag("dialog"));
		// The preview is no content checker: the menu leaves it without asking
		AddHabitTest.goals(add).performItemClick(null, 2, 2);
		settle();
		sideMenu(add).performItemClick(null, 3, 3);
		// From the preview, the same row goes straight to ArchiveActivity.
		assertEquals(ArchiveActivity.class.getName(), next(add));
	}

	@Test
	public void helpListsFourGroupsWithNestedTopics() {
		HelpActivity help = start(HelpActivity.class);
		ExpandableListView topics = (ExpandableListView) help.findViewById(R.id.list_reminders).findViewById(android.R.id.list);
		// Help has four top-level groups; the first child of group 0 is itself an expandable list
		// with two groups, while group 1's first child is plain text.
		assertEquals(4, topics.getExpandableListAdapter().getGroupCount());
		ExpandableListView nested = (ExpandableListView) topics.getExpandableListAdapter().getChildView(0, 0, true, null, topics);
		assertEquals(2, nested.getExpandableListAdapter().getGroupCount());
		TextView checking = (TextView) topics.getExpandableListAdapter().getChildView(1, 0, true, null, topics);
		assertEquals(help.getString(R.string.fragment_help_checking_progress), checking.getText().toString());
	}

	@Test
	public void aboutShowsTheVersionTheUpgradeAndTheLicence() {
		AboutActivity about = start(AboutActivity.class);
		// These are the build's version name and version code as the about screen shows them.
		assertEquals("1.2", ((TextView) about.findViewById(R.id.fragment_about_version_name)).getText().toString());
		assertEquals("13", ((TextView) about.findViewById(R.id.fragment_about_version_code)).getText().toString());
		assertTrue(about.findViewById(R.id.fragment_about_why_pro).isShown());
		about.findViewById(R.id.fragment_about_read_license).performClick();
		assertEquals(UserLicenseActivity.class.getName(), next(about));
	}

	@Test
	public void rateDialogComesOnTheThirdOpenAndStoresTheRating() {
		prefs().setIsConfirmed(true);
		// Three launcher starts and then Help and About come before StatusActivity, where the
		// rating dialog is expected under the tag "dialog".
		for (int i = 0; i < 3; i++)
			start(EmptyActivity.class);
		start(HelpActivity.class);
		start(AboutActivity.class);
		StatusActivity third = start(StatusActivity.class);
		MakeReviewDialog rate = (MakeReviewDialog) third.getSupportFragmentManager().findFragmentByTag("dialog");
		((RatingBar) rate.getDialog().findViewById(R.id.ratingBar)).setRating(5);
		((AlertDialog) rate.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		// Rating five stars and confirming marks the app as rated.
		assertTrue(prefs().isUserRatedApp());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		Intent store = shadowOf(third).getNextStartedActivity();
		// The follow-up dialog's positive button opens the store details page for the premium
		// package.
		assertEquals(Uri.parse("market://details?id=" + third.getString(R.string.premium_package)), store.getData());
	}

	@Test
	public void promoTableUpgradeEndsUnpaid() {
		installStore();
		AddHabitActivity add = start(AddHabitActivity.class);
		add.findViewById(R.id.btn_fr_add_rem_recommended).performClick();
		settle();
		PromoTableFragment promo = (PromoTableFragment) add.getSupportFragmentManager().findFragmentById(R.id.list_reminders);
		ListView table = (ListView) promo.getView().findViewById(R.id.list_table);
		// The comparison table has one row for each entry of the comparison_promo array.
		assertEquals(add.getResources().getStringArray(R.array.comparison_promo).length, table.getAdapter().getCount());
		promo.getView().findViewById(R.id.upgrade_to_pro).performClick();
		AlertDialog order = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(add.getString(R.string.dialog_buy_pemiumkey_msg), shadowOf(order).getMessage().toString());
		order.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		// Confirming the order without payment buys nothing and leaves the promo table in place.
		assertFalse(prefs().isPROkeyBought());
		assertTrue(add.getSupportFragmentManager().findFragmentById(R.id.list_reminders) instanceof PromoTableFragment);
	}

	@Test
	public void upgradeWithoutTheStoreAppAsksToInstallIt() {
		AboutActivity about = start(AboutActivity.class);
		about.findViewById(R.id.upgrade_to_pro).performClick();
		// No store was installed here, so confirming the upgrade leads to the install-the-store
		// message.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		assertEquals(about.getString(R.string.fragment_add_habit_menu_install_market_message),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(prefs().isPROkeyBought());
	}

	@Test
	public void themeSwitchRestartsTheAppInTheNewTheme() {
		PrefsActivity settings = start(PrefsActivity.class);
		ListView list = (ListView) settings.findViewById(R.id.list_reminders).findViewById(android.R.id.list);
		// Row 1 of the settings list opens the theme choice, and item 2 is picked from it.
		list.performItemClick(null, 1, 1);
		settle();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		settle();
		Intent restart = shadowOf(settings).getNextStartedActivity();
		assertEquals(EmptyActivity.class.getName(), restart.getComponent().getClassName());
		int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP;
		// Only these three flags are compared, so other flags on the restart intent do not fail
		// the test.
		assertEquals(flags, restart.getFlags() & flags);
		assertTrue(prefs().isThemeChanged());
		HelpActivity help = start(HelpActivity.class);
		// A newly started activity resolves cardItemBg from the chosen theme.
		assertEquals(0xFF303030, ThemeSwitcher.getAttributeValue(help, R.attr.cardItemBg));
	}
}
