/*
 * Tests the motivators screen and its editor, and provides helpers that MotivatorUseTest reuses.
 * The screen opens the editor for a result by action; editor starts it here with an explicit
 * class, and create fills it and hands its result back with receiveResult. create moves the screen
 * controller through pause and stop, then restart, start and resume around the editor, as when one
 * activity covers another. Motivators are checked both in the pager's views and in the database.
 */
package net.obmetra.zdravo.productivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import net.obmetra.zdravo.habitizer_library.model.motivators.Motivator;
import net.obmetra.zdravo.habitizer_library.model.motivators.MotivatorType;
import net.obmetra.zdravo.habitizer_library.ui.fragments.promotion.PromoTableFragment;
import net.obmetra.zdravo.habitizer_library.ui.widgets.CheckableImageView;
import net.obmetra.zdravo.productivity.activity.BaseActivity;
import net.obmetra.zdravo.productivity.activity.MotivatorConfigActivity;
import net.obmetra.zdravo.productivity.activity.MotivatorsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class MotivatorsTest extends AppTest {

	/**
	 * Pager of the screen's tabs; these tests use tab 0 for public promises and tab 2 for bets.
	 */
	static ViewPager pages(BaseActivity activity) {
		return (ViewPager) activity.findViewById(R.id.view_pager);
	}

	/** The editor that the screen opened last, started as Android starts it */
	static MotivatorConfigActivity editor(Activity opener, ShadowActivity.IntentForResult opened) {
		// The editor is reached only by action, which is checked; the copied intent keeps its
		// extras and gains an explicit class to start it here.
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.notification_config_motivators_activity),
				opened.intent.getAction());
		Intent intent = new Intent(opened.intent).setClass(opener, MotivatorConfigActivity.class);
		return start(MotivatorConfigActivity.class, intent);
	}

	/** Creates a motivator of the current tab through the editor and hands the result back */
	static void create(ActivityController<MotivatorsActivity> controller, String name, boolean vk, int bet) {
		MotivatorsActivity screen = controller.get();
		shadowOf(screen).clickMenuItem(R.id.add_new);
		// The screen stays paused and stopped while the editor is open and is restarted after the
		// result arrives.
		controller.pause().stop();
		ShadowActivity.IntentForResult opened = shadowOf(screen).getNextStartedActivityForResult();
		MotivatorConfigActivity editor = editor(screen, opened);
		((EditText) editor.findViewById(R.id.motivator_name)).setText(name);
		// When Facebook is already signed in, it is also selected for the new motivator.
		if (prefs().isUserAuthenticateIn(net.obmetra.zdravo.habitizer_library.model.motivators.Friend.SocialNetwork.FACEBOOK))
			editor.findViewById(R.id.select_facebook).performClick();
		if (vk) {
			editor.findViewById(R.id.select_vk).performClick();
			settle();
		}
		if (bet > 0) {
			editor.findViewById(R.id.bet_amount).performClick();
			AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
			net.simonvt.numberpicker.NumberPicker coins = (net.simonvt.numberpicker.NumberPicker) picker.findViewById(R.id.preference_number_picker);
			// The picker's maximum must equal the current coin balance, so no bet can exceed it.
			assertEquals(prefs().getBetsCount(), coins.getMaxValue());
			coins.setValue(bet);
			picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			settle();
		}
		editor.findViewById(R.id.ok_button).performClick();
		// The editor must finish on OK, or no result is ready to hand back.
		assertTrue(editor.isFinishing());
		// The result reaches the screen under the intent that opened the editor.
		shadowOf(screen).receiveResult(opened.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
		controller.restart().start().resume();
		settle();
	}

	@Test
	public void motivatorsAreCreatedCheckedListedAndDeleted() throws Exception {
		ActivityController<MotivatorsActivity> controller = Robolectric.buildActivity(MotivatorsActivity.class).setup();
		settle();
		MotivatorsActivity screen = controller.get();
		assertEquals(3, pages(screen).getAdapter().getCount());
		// On opening, the side fragment container is hidden and the back stack is empty.
		assertEquals(View.GONE, screen.findViewById(R.id.fragment_container).getVisibility());
		assertEquals(0, screen.getSupportFragmentManager().getBackStackEntryCount());
		pages(screen).setCurrentItem(1);
		settle();
		// Page 1 shows either the promotion table or an upgrade text; the tag is the one
		// FragmentPagerAdapter gives the fragment at position 1.
		assertTrue(screen.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":1") instanceof PromoTableFragment
				|| find(pages(screen), screen.getString(R.string.upgrade_to_pro)) != null);

		pages(screen).setCurrentItem(0);
		shadowOf(screen).clickMenuItem(R.id.add_new);
		MotivatorConfigActivity editor = editor(screen, shadowOf(screen).getNextStartedActivityForResult());
		// On the public tab the editor shows the public warning; OK with only a name is refused
		// with an error toast and the editor stays open.
		assertEquals(editor.getString(R.string.motivator_warning_public),
				((android.widget.TextView) editor.findViewById(R.id.motivator_warning)).getText().toString());
		((EditText) editor.findViewById(R.id.motivator_name)).setText("Tell the world");
		editor.findViewById(R.id.ok_button).performClick();
		assertEquals(editor.getString(R.string.motivator_err_toast_message), ShadowToast.getTextOfLatestToast());
		assertFalse(editor.isFinishing());
		// Selecting VK both checks its icon and records VK sign-in in the preferences.
		editor.findViewById(R.id.select_vk).performClick();
		settle();
		assertTrue(((CheckableImageView) editor.findViewById(R.id.select_vk)).isChecked());
		assertTrue(prefs().isUserAuthenticateIn(net.obmetra.zdravo.habitizer_library.model.motivators.Friend.SocialNetwork.VK));

		// A VK promise on tab 0, then a 2-coin bet on tab 2.
		create(controller, "Tell the world", true, 0);
		pages(screen).setCurrentItem(2);
		create(controller, "Two coins on it", false, 2);

		List<Motivator> saved = screen.getDatabaseHelper().getMotivatorDao().queryForAll();
		assertEquals(2, saved.size());
		// The second saved motivator, in queryForAll order, is the bet.
		assertEquals(MotivatorType.BET, saved.get(1).getType());
		assertNotNull(find(pages(screen), "Two coins on it"));

		// The card is found by its name and climbed up to the GridView's child; clicking it opens
		// the editor with the motivator as an extra.
		View card = find(pages(screen), "Tell the world");
		while (!(card.getParent() instanceof GridView))
			card = (View) card.getParent();
		GridView cards = (GridView) card.getParent();
		cards.performItemClick(card, cards.indexOfChild(card), 0);
		Intent edit = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals("Tell the world", ((Motivator) edit.getSerializableExtra("motivator")).getName());
		// The card's expand button opens a popup; its item 1 asks for confirmation, and confirming
		// removes the motivator from the database and from the page.
		card.findViewById(R.id.expand_buttons).performClick();
		settle();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((ListView) popup.getContentView()).performItemClick(null, 1, 1);
		settle();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		assertEquals(1, screen.getDatabaseHelper().getMotivatorDao().queryForAll().size());
		assertNull(find(pages(screen), "Tell the world"));
	}
}
