/*
 * Follows motivators from creation into habit use: staking coins on bets, the refund or loss when
 * a habit ends, posting a public promise and retrying posts that stay pending, push start-up and
 * Facebook sign-in. makeMotivators creates motivators on the motivators screen, and attach picks
 * one from the chooser that the add-habit preview opens and hands its result back. lastService
 * drains the started-service queue to find what the app asked to run. Services are run by hand
 * with Robolectric.buildIntentService and handleIntent, so each post attempt happens at a known
 * step. The coin balance is read from prefs().getBetsCount() before and after the steps that
 * change it.
 */
package net.obmetra.zdravo.productivity;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import net.obmetra.zdravo.habitizer_library.model.motivators.Friend;
import net.obmetra.zdravo.habitizer_library.model.motivators.PendingPost;
import net.obmetra.zdravo.habitizer_library.utils.AbsDatabaseHelper;
import net.obmetra.zdravo.productivity.activity.AddHabitActivity;
import net.obmetra.zdravo.productivity.activity.CheckActivity;
import net.obmetra.zdravo.productivity.activity.EmptyActivity;
import net.obmetra.zdravo.productivity.activity.MotivatorConfigActivity;
import net.obmetra.zdravo.productivity.activity.MotivatorsActivity;
import net.obmetra.zdravo.productivity.activity.PrefsActivity;
import net.obmetra.zdravo.productivity.services.PostService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class MotivatorUseTest extends AppTest {

	Context app = RuntimeEnvironment.getApplication();

	/** The service started last */
	static Intent lastService() {
		// Every queued service intent is taken, so the queue is empty afterwards and a later call
		// sees only services started after this one; null means none was started.
		Intent last = null;
		Intent next;
		while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null)
			last = next;
		return last;
	}

	/** Makes motivators on the screen's tabs: a public VK promise, then bets of the given coins */
	static void makeMotivators(boolean promise, int... bets) {
		ActivityController<MotivatorsActivity> controller = Robolectric.buildActivity(MotivatorsActivity.class).setup();
		settle();
		// The promise is made on the tab shown when the screen opens, with VK selected; bets are
		// made on tab 2.
		if (promise)
			MotivatorsTest.create(controller, "Tell the world", true, 0);
		MotivatorsTest.pages(controller.get()).setCurrentItem(2);
		for (int bet : bets)
			MotivatorsTest.create(controller, bet + " coins on it", false, bet);
		// The screen is shut down fully before the caller goes on to other screens.
		controller.pause().stop().destroy();
	}

	/** In the open preview, picks the motivator with the given name on the given tab of the chooser */
	static void attach(AddHabitActivity add, int tab, String name) {
		add.findViewById(R.id.add_new_motivator).performClick();
		// The preview must ask for the chooser by action and pass the goal text along.
		ShadowActivity.IntentForResult opened = shadowOf(add).getNextStartedActivityForResult();
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.notification_open_motivators_activity), opened.intent.getAction());
		assertNotNull(opened.intent.getStringExtra("goal_text"));
		// The intent is copied with an explicit class so the chooser, asked for by action only,
		// can be started here with the same extras.
		MotivatorsActivity chooser = start(MotivatorsActivity.class, new Intent(opened.intent).setClass(add, MotivatorsActivity.class));
		MotivatorsTest.pages(chooser).setCurrentItem(tab);
		// The name's text view is climbed up to the GridView's child, because the item click needs
		// that child and its index. The name must be on the chosen tab.
		View card = find(MotivatorsTest.pages(chooser), name);
		while (!(card.getParent() instanceof GridView))
			card = (View) card.getParent();
		GridView cards = (GridView) card.getParent();
		cards.performItemClick(card, cards.indexOfChild(card), 0);
		// A result is delivered only when the chooser finished; a refused pick leaves it open and
		// nothing reaches the preview.
		if (chooser.isFinishing()) {
			shadowOf(add).receiveResult(opened.intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
			settle();
		}
	}

	@Test
	public void betCostsCoinsTooSmallABalanceIsRefusedAndUncheckingRefunds() {
		// Bets of 2 and 3 coins; creating the 3-coin bet needs a balance of at least 3, since the
		// editor's picker maximum equals the balance.
		makeMotivators(false, 2, 3);
		AddHabitActivity add = AddHabitTest.openPreinstalled();
		AddHabitTest.goals(add).performItemClick(null, 1, 1);
		settle();
		attach(add, 2, "2 coins on it");
		assertNotNull(find(add.findViewById(R.id.motivator_root), "2 coins on it"));
		add.findViewById(R.id.ok_button).performClick();
		settle();
		// After the 2-coin stake the balance reads 1, so it started at 3.
		assertEquals(1, prefs().getBetsCount());
		AddHabitTest.goals(add).performItemClick(null, 2, 2);
		settle();
		attach(add, 2, "3 coins on it");
		// With 1 coin left, the 3-coin bet is refused with a toast and the chooser stays open.
		assertEquals(add.getString(R.string.toast_no_enough_money), ShadowToast.getTextOfLatestToast());
		add.onBackPressed();
		settle();
		// Clicking the first goal again unchecks it and returns its 2 coins: 1 + 2 = 3.
		AddHabitTest.goals(add).performItemClick(null, 1, 1);
		settle();
		assertEquals(3, prefs().getBetsCount());
	}

	@Test
	public void successGivesTheStakeBackAndStoppingLosesIt() throws Exception {
		// The 2-coin bet goes on a one-week habit and the 1-coin bet on the second habit.
		makeMotivators(false, 2, 1);
		AddHabitActivity add = AddHabitTest.openPreinstalled();
		AddHabitTest.goals(add).performItemClick(null, 1, 1);
		settle();
		attach(add, 2, "2 coins on it");
		add.findViewById(R.id.habit_scheme).performClick();
		android.app.AlertDialog weeks = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
		((net.simonvt.numberpicker.NumberPicker) weeks.findViewById(R.id.preference_number_picker)).setValue(1);
		weeks.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		add.findViewById(R.id.ok_button).performClick();
		settle();
		AddHabitTest.goals(add).performItemClick(null, 2, 2);
		settle();
		attach(add, 2, "1 coins on it");
		add.findViewById(R.id.ok_button).performClick();
		settle();
		click(add.findViewById(R.id.add_rem_menu_bar), "Start");
		restarted();
		// Both stakes, 2 + 1, are paid once the habits start, leaving 0.
		assertEquals(0, prefs().getBetsCount());
		AbsDatabaseHelper helper = add.getDatabaseHelper();
		CheckTest.startedDaysAgo(helper, 6);
		CheckActivity check = start(CheckActivity.class);
		// Seven days of yes on both habits end the one-week habit successfully, which returns its
		// 2 coins.
		for (int day = 0; day < 7; day++) {
			CheckTest.answer(check, true, true);
			CheckTest.closeDialogs();
		}
		assertEquals(2, prefs().getBetsCount());
		// Card 0's menu item 2 is confirmed, the stop named in the test; the balance stays at 2,
		// so the 1-coin stake does not come back.
		ActiveHabitsTest.cardMenu(start(net.obmetra.zdravo.productivity.activity.ActiveHabitsActivity.class), 0, 2);
		((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		assertEquals(2, prefs().getBetsCount());
	}

	/** Starts a habit with a public VK promise; the post that the start asks for fails offline */
	static AbsDatabaseHelper postPromise() {
		makeMotivators(true);
		AddHabitActivity add = AddHabitTest.openPreinstalled();
		AddHabitTest.goals(add).performItemClick(null, 1, 1);
		settle();
		attach(add, 0, "Tell the world");
		add.findViewById(R.id.ok_button).performClick();
		settle();
		click(add.findViewById(R.id.add_rem_menu_bar), "Start");
		restarted();
		// Starting a habit with a promise must ask for PostService with status PROMISE.
		Intent post = lastService();
		assertEquals(PostService.class.getName(), post.getComponent().getClassName());
		assertEquals("PROMISE", post.getStringExtra("status"));
		// The service runs synchronously here; afterwards one pending post is stored for a later
		// retry.
		Robolectric.buildIntentService(PostService.class, post).create().handleIntent();
		settle();
		assertEquals(1, add.getDatabaseHelper().getPendingPosts().size());
		return add.getDatabaseHelper();
	}

	@Test
	public void publicPromiseIsPostedAndPendingPostsAreRetried() throws Exception {
		AbsDatabaseHelper helper = postPromise();

		// Signing VK out and broadcasting the auth change makes the app start a retry with no goal
		// extra, unlike the first post.
		prefs().setUserAuthenticateIn(Friend.SocialNetwork.VK, false);
		app.sendBroadcast(new Intent(app.getString(R.string.notification_change_in_socials_auth)));
		settle();
		Intent retry = lastService();
		assertNull(retry.getSerializableExtra("goal"));
		// Running that retry shows a notification whose text starts with the socials warning; its
		// content intent opens the settings screen, and the pending post stays.
		Robolectric.buildIntentService(PostService.class, retry).create().handleIntent();
		Notification warning = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
		assertTrue(warning.extras.getCharSequence(Notification.EXTRA_TEXT).toString().startsWith(app.getString(R.string.motivators_warn_socials)));
		warning.contentIntent.send();
		Intent settings = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(PrefsActivity.class.getName(), app.getPackageManager().resolveActivity(settings, 0).activityInfo.name);
		assertFalse(helper.getPendingPosts().isEmpty());

		// A connectivity change also starts PostService.
		app.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
		settle();
		assertEquals(PostService.class.getName(), lastService().getComponent().getClassName());
	}

	@Test
	public void aRetryThatFailsAgainKeepsItsPendingPost() {
		AbsDatabaseHelper helper = postPromise();
		// Each retry trigger is followed by running the service it started; neither removes the
		// pending post nor adds a second one.
		for (String retry : new String[] {app.getString(R.string.notification_change_in_socials_auth), "android.net.conn.CONNECTIVITY_CHANGE"}) {
			app.sendBroadcast(new Intent(retry));
			settle();
			Robolectric.buildIntentService(PostService.class, lastService()).create().handleIntent();
			settle();
			assertEquals(1, helper.getPendingPosts().size());
		}
	}

	@Test
	public void pushStartUpStripsPushExtrasFromTheLaunch() {
		// The push extra must be gone from the launch intent once EmptyActivity has started. The
		// registration broadcast after it has no assertion and only has to be handled without an
		// exception.
		Intent launch = new Intent(app, EmptyActivity.class).putExtra("PUSH_RECEIVE_EVENT", "{}");
		EmptyActivity launcher = start(EmptyActivity.class, launch);
		assertFalse(launcher.getIntent().hasExtra("PUSH_RECEIVE_EVENT"));
		app.sendBroadcast(new Intent(app.getPackageName() + ".com.arellomobile.android.push.REGISTER_BROAD_CAST_ACTION"));
		settle();
	}

	@Test
	public void facebookSignInAndThePromiseFeedDialog() {
		ActivityController<MotivatorsActivity> controller = Robolectric.buildActivity(MotivatorsActivity.class).setup();
		settle();
		shadowOf(controller.get()).clickMenuItem(R.id.add_new);
		MotivatorConfigActivity editor = MotivatorsTest.editor(controller.get(), shadowOf(controller.get()).getNextStartedActivityForResult());
		// Choosing Facebook starts the Facebook login screen for a result. The session is then
		// opened directly with a token expiring 3600000 ms, one hour, from now, and that alone
		// must mark Facebook as signed in.
		editor.findViewById(R.id.select_facebook).performClick();
		settle();
		assertEquals(com.facebook.LoginActivity.class.getName(),
				shadowOf(editor).getNextStartedActivityForResult().intent.getComponent().getClassName());
		com.facebook.Session session = new com.facebook.Session.Builder(editor).setApplicationId("0").build();
		com.facebook.Session.setActiveSession(session);
		settle();
		session.open(com.facebook.AccessToken.createFromExistingAccessToken("token",
				new java.util.Date(System.currentTimeMillis() + 3600000L), new java.util.Date(),
				com.facebook.AccessTokenSource.TEST_USER, java.util.Arrays.asList("public_profile")), null);
		settle();
		assertTrue(prefs().isUserAuthenticateIn(Friend.SocialNetwork.FACEBOOK));
		editor.finish();
		// With Facebook signed in, create also selects Facebook for this motivator.
		MotivatorsTest.create(controller, "Tell my friends", false, 0);
		AddHabitActivity add = AddHabitTest.openPreinstalled();
		AddHabitTest.goals(add).performItemClick(null, 1, 1);
		settle();
		attach(add, 0, "Tell my friends");
		add.findViewById(R.id.ok_button).performClick();
		settle();
		// Starting the habit with this motivator opens a fragment tagged "dialog".
		click(add.findViewById(R.id.add_rem_menu_bar), "Start");
		assertNotNull(add.getSupportFragmentManager().findFragmentByTag("dialog"));
	}
}
