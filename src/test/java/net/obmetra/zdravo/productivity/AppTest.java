package net.obmetra.zdravo.productivity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;

import net.obmetra.zdravo.habitizer_library.notifications.HabitNotificationManager;
import net.obmetra.zdravo.habitizer_library.utils.ReviewHelper;
import net.obmetra.zdravo.habitizer_library.utils.SharedPrefsManager;
import net.obmetra.zdravo.habitizer_library.utils.billing.PaidStore;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.util.concurrent.Executor;

import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: starts activities as the app does and clears the app's singletons
 * after each test, since Robolectric keeps static state between tests.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	/** Background tasks run at once, so a test sees their results after settle() */
	@Before
	public void runTasksAtOnce() {
		ShadowPausedAsyncTask.overrideExecutor(new Executor() {
			@Override
			public void execute(Runnable command) {
				command.run();
			}
		});
	}

	/** Runs what the main thread has queued, delayed tasks included */
	static void settle() {
		ShadowLooper.idleMainLooper();
		ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
	}

	@After
	public void clearSingletons() throws Exception {
		Field helper = OpenHelperManager.class.getDeclaredField("helper");
		helper.setAccessible(true);
		if (helper.get(null) != null)
			((OrmLiteSqliteOpenHelper) helper.get(null)).close();
		OpenHelperManager.setHelper(null);
		set(OpenHelperManager.class, "instanceCount", 0);
		set(SharedPrefsManager.class, "spManager", null);
		set(HabitNotificationManager.class, "hnManager", null);
		set(ReviewHelper.class, "screensCount", 0);
		set(ReviewHelper.class, "isRateDialogShown", false);
		PaidStore.reset();
		set(com.vk.sdk.VKSdk.class, "accessToken", null);
		set(com.vk.sdk.VKSdk.class, "savedToken", null);
		com.facebook.Session.setActiveSession(null);
		set(net.obmetra.zdravo.habitizer_library.strategies.post.PostFacebookWall.class, "webDialogsCount", 0);
		net.obmetra.zdravo.habitizer_library.utils.socials.SocialsUIHelper.clearFBDialogFlags();
	}

	static void set(Class<?> owner, String name, Object value) throws Exception {
		Field field = owner.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	static <T extends Activity> T start(Class<T> activity, Intent intent) {
		T started = Robolectric.buildActivity(activity, intent).setup().get();
		settle();
		return started;
	}

	static <T extends Activity> T start(Class<T> activity) {
		return start(activity, new Intent(RuntimeEnvironment.getApplication(), activity));
	}

	/** The class of the activity that the given one started last, or null */
	static String next(Activity activity) {
		Intent next = shadowOf(activity).getNextStartedActivity();
		return next == null ? null : next.getComponent() == null ? next.getAction() : next.getComponent().getClassName();
	}

	/** The intent of the last activity started outside an activity, as a restart of the app */
	static Intent restarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Clicks the first shown view whose text is the given one */
	static void click(View root, String text) {
		View view = find(root, text);
		if (view == null)
			throw new AssertionError("no view shows " + text);
		view.performClick();
		settle();
	}

	static View find(View view, String text) {
		if (view.getVisibility() != View.VISIBLE)
			return null;
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText()))
			return view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}

	static SharedPrefsManager prefs() {
		return SharedPrefsManager.getInstance(RuntimeEnvironment.getApplication());
	}
}
