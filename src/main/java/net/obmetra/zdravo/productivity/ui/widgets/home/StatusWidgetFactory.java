/*
 * Supplies the rows of one status widget's grid to the home screen. onCreate opens the preferences
 * and database helper and loads the goal list, onDataSetChanged reloads it after StatusWidget
 * notifies the host, and onDestroy releases the helper. Each row shows a goal's status icon over
 * the widget's saved body colour, plus its weeks label. Each row also carries a fill-in intent
 * that turns a tap into a status_item broadcast naming the goal.
 */
package net.obmetra.zdravo.productivity.ui.widgets.home;

import android.annotation.TargetApi;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.util.ArrayList;
import java.util.List;

import net.obmetra.zdravo.habitizer_library.model.DisplayCurrent;
import net.obmetra.zdravo.habitizer_library.model.goal.TargetGoal;
import net.obmetra.zdravo.habitizer_library.utils.FragmentsFillToolKit;
import net.obmetra.zdravo.productivity.DatabaseHelper;
import net.obmetra.zdravo.productivity.R;

@TargetApi(11)
class StatusWidgetFactory implements RemoteViewsService.RemoteViewsFactory, WidgetsUtils.WConstants {
	private Context context;
	private List<DisplayCurrent> data;
	
	private DatabaseHelper databaseHelper;
	private SharedPreferences sp;
	
	private int cBody, wId;
	
	StatusWidgetFactory(Context ctx, Intent intent) {
		context = ctx;
		
		// The id comes from the adapter intent StatusWidget builds, and it picks which widget's
		// saved body colour is used.
		wId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
	}
	
	@Override
	public void onCreate() {
		sp = context.getSharedPreferences("widget_preferences", Context.MODE_PRIVATE);

		// sp is assigned here, so refreshData only works after onCreate has run.
		if (databaseHelper == null)
	    	databaseHelper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
		
		this.refreshData();
	}

	@Override
	public void onDestroy() {
		if (databaseHelper != null) {
			OpenHelperManager.releaseHelper();
			databaseHelper = null;
		}
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public long getItemId(int pos) {
		return 1;
	}

	@Override
	public RemoteViews getLoadingView() {
		// Returning null lets the host show its default loading view.
		return null;
	}

	
	@Override
	public RemoteViews getViewAt(int pos) {		
		RemoteViews rView = new RemoteViews(context.getPackageName(), R.layout.hw_item);

		DisplayCurrent current = data.get(pos);
		
        TargetGoal target = WidgetsUtils.getTargetHabit(context, current); 

		// When no target goal is found, the row stays the bare layout with no icon, label or click
		// action.
		if (target != null) {							
			Intent intent = new Intent();
		    Bundle extras = new Bundle();   
		    extras.putString("button", "status_item");
		    extras.putString("habit_name", current.getGoal());
		    intent.putExtras(extras);
			rView.setOnClickFillInIntent(R.id.hw_item_c, intent);

			Bitmap sIcon = WidgetsUtils.getStatusIcon(target, context, cBody, true);
			if (sIcon != null)
				rView.setImageViewBitmap(R.id.wstatus_icon, sIcon);
			
			rView.setTextViewText(R.id.weeksCount, Html.fromHtml(WidgetsUtils.getWeeksCounterLabel(target, context)));
		}
		return rView;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public void onDataSetChanged() {
		if (data != null)
			data.clear();
		
		this.refreshData();
	}
	
	private void refreshData() {	
		// Reading the colour again on every refresh lets a new body colour from the configuration
		// screen reach the icons.
		cBody = sp.getInt("body_color_" + wId, context.getResources().getColor(R.color.hw_default_body));

		data = FragmentsFillToolKit.getCurrentGoals(false, databaseHelper);						
		if (data == null)
			data = new ArrayList<DisplayCurrent>();
	}
}
