package net.obmetra.zdravo.productivity.ui.widgets.home;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.widget.RemoteViews;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.sql.SQLException;
import java.util.List;

import net.obmetra.zdravo.habitizer_library.model.DisplayCurrent;
import net.obmetra.zdravo.habitizer_library.model.goal.Current;
import net.obmetra.zdravo.habitizer_library.model.goal.TargetGoal;
import net.obmetra.zdravo.habitizer_library.utils.FragmentsFillToolKit;
import net.obmetra.zdravo.productivity.DatabaseHelper;

/**
 * Helpers of the home-screen status widget and its configuration screen.
 */
public class WidgetsUtils {

	/**
	 * Marks the classes of the home-screen widget.
	 */
	public interface WConstants {
	}

	public static final String ACTION_CHANGE_COUNT = "net.obmetra.zdravo.productivity.widget.change_count";
	public static final String ACTION_UPDATE_ALL = "update_all_widgets";

	public static DatabaseHelper getHelper(Context context) {
		return OpenHelperManager.getHelper(context, DatabaseHelper.class);
	}

	public static TargetGoal getTargetHabit(Context context, DisplayCurrent current) {
		return getHelper(context).getTargetGoalById(current.getIdTargetGoal());
	}

	/**
	 * @return the ring of the habit's current week with its category image, on the given colour;
	 *         null when its weeks can't be read
	 */
	public static Bitmap getStatusIcon(TargetGoal target, Context context, int bgColor, boolean positive) {
		try {
			List<List<Current>> weeks = FragmentsFillToolKit.getWeeks(target, getHelper(context), false);
			int week = currentWeek(weeks, target);
			View view = FragmentsFillToolKit.createStatusWithParams(context,
					FragmentsFillToolKit.convertToStatusWeeks(weeks).get(week - 1), null,
					target.getGoal().getCategory().getKey(), target.getGoal().getNumOfMissedDays(), false,
					positive, target.getDays().split(",").length);
			view.setBackgroundColor(bgColor);
			return convertToBitmap(view);
		} catch (SQLException e) {
			return null;
		}
	}

	/**
	 * @return "current week/weeks" of the habit, as HTML
	 */
	public static String getWeeksCounterLabel(TargetGoal target, Context context) {
		int week = 1;
		try {
			week = currentWeek(FragmentsFillToolKit.getWeeks(target, getHelper(context), false), target);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return "<b>" + week + "</b>/" + target.getGoal().getNumOfWeeks();
	}

	/**
	 * @return the number of the first week that is not full yet, or of the last week
	 */
	private static int currentWeek(List<List<Current>> weeks, TargetGoal target) {
		int daysCount = target.getDays().split(",").length;
		int week = 1;
		while (week < weeks.size() && weeks.get(week - 1).size() == daysCount)
			week++;
		return week;
	}

	/**
	 * A tap on the view opens the activity for this widget; newTask clears the task first.
	 */
	public static void setActionEventForWidgetElement(Context context, RemoteViews views, int viewId, int wId,
			Class<?> activity, boolean newTask) {
		Intent intent = new Intent(context, activity);
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, wId);
		intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
		if (newTask)
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		views.setOnClickPendingIntent(viewId, PendingIntent.getActivity(context, wId, intent,
				PendingIntent.FLAG_UPDATE_CURRENT));
	}

	/**
	 * A tap on the view sends the widget's change_count broadcast with the given button.
	 */
	public static void setActionEventForWidgetElement(Context context, RemoteViews views, int viewId, int wId,
			Class<?> receiver, String button) {
		Intent intent = new Intent(context, receiver);
		intent.setAction(ACTION_CHANGE_COUNT);
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, wId);
		intent.putExtra("button", button);
		intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
		views.setOnClickPendingIntent(viewId, PendingIntent.getBroadcast(context, wId, intent,
				PendingIntent.FLAG_UPDATE_CURRENT));
	}

	public static Bitmap convertToBitmap(View view) {
		view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getMeasuredWidth()),
				Math.max(1, view.getMeasuredHeight()), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	/**
	 * Has every widget of the provider redrawn.
	 */
	public static void updateFromActivity(Context context, Class<? extends AppWidgetProvider> provider) {
		Intent intent = new Intent(context, provider);
		intent.setAction(ACTION_UPDATE_ALL);
		context.sendBroadcast(intent);
	}
}
