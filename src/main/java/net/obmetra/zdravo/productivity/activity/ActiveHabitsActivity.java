/*
 * Shows the active habits with a daily advice pane above them. onResume checks whether the stored
 * day is earlier than today and, if so, flags that a fresh advice is due and clears the closed
 * mark. Once the pane is laid out, it sizes the pane for the orientation and calls
 * showDayAdviceIfNeeded. That method draws a random advice once per day, stores its id and reuses
 * it for the rest of the day, unless the user closed the pane. The pane can be swiped away or
 * closed with a button, and it is hidden on stop.
 */
package net.obmetra.zdravo.productivity.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Map;

import net.obmetra.zdravo.habitizer_library.AppType;
import net.obmetra.zdravo.habitizer_library.listeners.OnFragmentChangeListener;
import net.obmetra.zdravo.habitizer_library.listeners.SwipeDismissTouchListener;
import net.obmetra.zdravo.habitizer_library.model.advice.Advice;
import net.obmetra.zdravo.habitizer_library.utils.DateFormatTransformer;
import net.obmetra.zdravo.habitizer_library.utils.HabitizerAnimations;
import net.obmetra.zdravo.productivity.BuildConfig;
import net.obmetra.zdravo.productivity.DatabaseHelper;
import net.obmetra.zdravo.productivity.R;

public class ActiveHabitsActivity extends BaseActivity {

	/**
	 * These keys live in this activity's own preferences, apart from the app settings read in
	 * showDayAdviceIfNeeded.
	 */
	private static final String HINT_UPDATE_TIME = "last_update_time";
	public static final String DA_WAS_CLOSED = "DA_was_closed";
	private static final String DAY_AVICE_ID = "day_advice_ID";
	public static final String SHOW_ADVICE = "advice_state";
	/**
	 * In landscape the advice pane takes 0.8 of the screen width; on a screen 1280 pixels wide
	 * that is 1024 pixels.
	 */
	private static final double RATIO_SCREEN_WIDTH = 0.8;
	private static final int DAY = 8640000;
	private RelativeLayout advicePane;
	private TextView adviceTxt;
	private TextView adviceSaid;
	private ImageView closeAPane;
	private Advice.AdviceDB adviceDB;
	private DatabaseHelper helper;
	@SuppressWarnings("unused")
	private static final String TAG = "ActiveHabitsActivity";
	private long lastUpdateTime = 0L;
	OnFragmentChangeListener.FragmentsType screenFragment;
	ListView listView;
	Map<String, Float> testResult;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// The habits fragment is added only on first creation; after recreation the fragment
		// manager restores it.
		if (savedInstanceState == null) {
			onFragmentChanged(OnFragmentChangeListener.FragmentsType.ALL_TASKS, null);
		}

		adviceDB = getInitialAdvicesDB();
		advicePane = (RelativeLayout) findViewById(R.id.advice_pane);
		adviceTxt = (TextView) findViewById(R.id.advice_text);
		adviceSaid = (TextView) findViewById(R.id.advice_said);
		closeAPane = (ImageView) findViewById(R.id.close_advice_pane);
		SwipeDismissTouchListener touchListener = new SwipeDismissTouchListener(advicePane, null,
				new SwipeDismissTouchListener.OnDismissCallback() {
					@Override
					public void onDismiss(View view, Object token) {
						// A swiped pane is removed from its parent, not just hidden.
						RelativeLayout parent = (RelativeLayout) view.getParent();
						parent.removeView(view);
					}
				});
		
		advicePane.setOnTouchListener(touchListener);
		closeAPane.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closing with the button is remembered for the rest of the day, and onResume
				// clears this flag when a new day starts.
				getPreferences(Context.MODE_PRIVATE).edit().putBoolean(DA_WAS_CLOSED, true).commit();

				HabitizerAnimations.animationCollapse(advicePane);
			}
		});
		helper = (DatabaseHelper) getDatabaseHelper();
	}

	@Override
	public void onResume() {
		super.onResume();
		SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);

		// Both calendars start at the current day, and lastDay moves only when a stored time
		// exists.
		Calendar today = DateFormatTransformer.getInstanceOfDay();
		Calendar lastDay = DateFormatTransformer.getInstanceOfDay();
		long now = today.getTimeInMillis();
		long lastDayAdviceTime = prefs.getLong(HINT_UPDATE_TIME, 0);
		// On first run the current time is stored and an advice is flagged. lastDay stays equal to
		// today, so the new-day branch below is skipped.
		if (lastDayAdviceTime == 0) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putLong(HINT_UPDATE_TIME, now);
			editor.putBoolean(SHOW_ADVICE, true);
			editor.commit();
		} else {
			lastDay.setTimeInMillis(lastDayAdviceTime);
		}
		// Calendar.compareTo gives 1 when today is later than the stored time, for example stored
		// yesterday and checked today, and that starts a new advice day. An equal time gives 0 and
		// changes nothing.
		if (today.compareTo(lastDay) == 1) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putLong(HINT_UPDATE_TIME, now);
			editor.putBoolean(SHOW_ADVICE, true);
			editor.putBoolean(DA_WAS_CLOSED, false);
			editor.commit();
		}

		// The width and the advice are applied only after layout, when the layout params exist.
		// The listener removes itself, so it runs once per resume.
		ViewTreeObserver vto = advicePane.getViewTreeObserver();
		if (vto.isAlive()) {
			vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

				@Override
				public void onGlobalLayout() {
					advicePane.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
						DisplayMetrics dMetrics = new DisplayMetrics();
						getWindowManager().getDefaultDisplay().getMetrics(dMetrics);
						advicePane.getLayoutParams().width = (int) (dMetrics.widthPixels * RATIO_SCREEN_WIDTH);
					} else {
						advicePane.getLayoutParams().width = RelativeLayout.LayoutParams.MATCH_PARENT;
					}
					showDayAdviceIfNeeded();
				}
			});
		}
	}

	private void showDayAdviceIfNeeded() {
		SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		final boolean isDayAdvicesOn = settings.getBoolean(getResources().getString(R.string.pr_day_advice_key), true);
		// The advice needs the day advice setting on (it defaults to true), an app type other than
		// LITE and at least one active habit.
		if (isDayAdvicesOn && BuildConfig.applicationType != AppType.LITE && spManager.hasActiveHabits()) {

			Advice dAdvice;
			// A new advice is drawn only after onResume has flagged a new day. Its id is saved and
			// the flag cleared, so later calls that day reload the same advice by id, with 1 as
			// the fallback id.
			if (prefs.getBoolean(SHOW_ADVICE, false)) {
				dAdvice = helper.getRandomAdvice(adviceDB);
				SharedPreferences.Editor editor = prefs.edit();
				editor.putInt(DAY_AVICE_ID, dAdvice.getId());
				editor.putBoolean(SHOW_ADVICE, false);
				editor.commit();

			} else {
				dAdvice = helper.getAdviceById(prefs.getInt(DAY_AVICE_ID, 1));
			}

			boolean isDayAdviceWasClosedToday = prefs.getBoolean(DA_WAS_CLOSED, false);

			if (!isDayAdviceWasClosedToday) {
				adviceTxt.setText(dAdvice.getTextContent());
				String author = dAdvice.getAuthor();
				if (author != null) {
					// The author line is shown only when the advice has an author, prefixed with a
					// dash.
					adviceSaid.setText("- " + author);
					adviceSaid.setVisibility(View.VISIBLE);
				} else {
					adviceSaid.setVisibility(View.GONE);
				}
				HabitizerAnimations.animationExpand(advicePane);
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
		// The pane is hidden on stop; showDayAdviceIfNeeded expands it again after the next layout
		// if the advice is still due.
		advicePane.clearAnimation();
		advicePane.setVisibility(View.GONE);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
