/*
 * Provides the home-screen status widget: it rebuilds a widget's RemoteViews from the saved
 * colours and the current goals, and it handles the widget's click broadcasts. onUpdate and the
 * update_all_widgets action call updateWidget for each id. updateWidget reads the per-widget
 * preferences and passes them to buildStatusWidgetRemoteView, which WidgetConfigFragment also
 * calls. StatusWidgetService's factory fills the grid, and grid taps and the count area come back
 * to onReceive as change_count broadcasts carrying a button extra.
 */
package net.obmetra.zdravo.productivity.ui.widgets.home;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.readystatesoftware.viewbadger.BadgeView;

import java.util.List;

import net.obmetra.zdravo.habitizer_library.model.DisplayCurrent;
import net.obmetra.zdravo.habitizer_library.utils.FragmentsFillToolKit;
import net.obmetra.zdravo.productivity.DatabaseHelper;
import net.obmetra.zdravo.productivity.R;
import net.obmetra.zdravo.productivity.activity.CheckActivity;
import net.obmetra.zdravo.productivity.activity.EmptyActivity;

public class StatusWidget extends AppWidgetProvider implements WidgetsUtils.WConstants {
	
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		
		super.onUpdate(context, appWidgetManager, appWidgetIds);

		for (int wId : appWidgetIds) {
			updateWidget(context, appWidgetManager, wId);
		}		
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// The base class first dispatches the standard widget broadcasts, such as updates to
		// onUpdate, before the custom actions are checked.
		super.onReceive(context, intent);

		if (intent.getAction().equalsIgnoreCase("net.obmetra.zdravo.productivity.widget.change_count")) {
			
			// 0 equals INVALID_APPWIDGET_ID, so a broadcast with no extras or no id is ignored.
			int mAppWidgetId = 0;
			Bundle extras = intent.getExtras();
	        if (extras != null) {
	            mAppWidgetId = extras.getInt( AppWidgetManager.EXTRA_APPWIDGET_ID, 
	                                               AppWidgetManager.INVALID_APPWIDGET_ID);
	        }
	        
	        if (mAppWidgetId != 0) {		
		        // The button extra tells where the tap came from; with no button, the broadcast
		        // just asks to redraw this widget.
		        String button = extras.getString("button");
				
				if (button != null) {
					// "accept" is the value attached to the count area when there are no goals, so
					// this tap only shows the empty-list message.
					if (button.equals("accept")) {
						Context con = context;
						Toast.makeText(con, con.getString(R.string.activity_reminder_empty_list), Toast.LENGTH_SHORT).show();
						return;
					}
					else if (button.equals("status_item")) {

						final Toast toast = Toast.makeText(context, intent.getStringExtra("habit_name"), Toast.LENGTH_SHORT);
						
						toast.show();
						
						// On JELLY_BEAN and later the toast is cancelled after 500 ms, so it only
						// flashes the habit name.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
							Handler handler = new Handler();
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									toast.cancel();
								}
							}, 500); 							
						}						
						return;
					}					
				}
				AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);	    
				updateWidget(context, appWidgetManager, mAppWidgetId);
	        }							
		}
		// Rebuilds every placed instance of this provider, found by its component name.
		if (intent.getAction().equalsIgnoreCase("update_all_widgets")) {

			ComponentName thisAppWidget = new ComponentName(
					context.getPackageName(), this.getClass().getName());
			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

			int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisAppWidget);

			for (int wId : appWidgetIds) {
				updateWidget(context, appWidgetManager, wId);
			}
		}
	}

	private void updateWidget(Context context, AppWidgetManager appWidgetManager, int wId) {
		 //get colors for widget appearance from preferences
		SharedPreferences sp = context.getSharedPreferences("widget_preferences", Context.MODE_PRIVATE);
			
		// These defaults match the ones WidgetConfigFragment uses, so an unconfigured widget looks
		// like the initial preview.
		int cBody = sp.getInt("body_color_" + wId, context.getResources().getColor(R.color.hw_default_body));
		int cLogoBar = sp.getInt("bar_color_" + wId, context.getResources().getColor(R.color.hw_default_logobar));
		int shadowVis = sp.getInt("shadow_vis_" + wId, View.VISIBLE);
		
		
		RemoteViews views = buildStatusWidgetRemoteView(context, appWidgetManager, cBody, cLogoBar, shadowVis, wId);		  
		appWidgetManager.updateAppWidget(wId, views);
	}

	
	/**
	 * Builds the whole layout for one widget id. It runs the goal queries on the calling thread
	 * and tells the host the grid data changed, which makes the factory reload.
	 */
	public static RemoteViews buildStatusWidgetRemoteView(Context context,
			AppWidgetManager appWidgetManager, int cBody, int cLogoBar, int shadowVis, int wId) {
		
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.hw_status);

		DatabaseHelper helper = WidgetsUtils.getHelper(context);
		
		List<DisplayCurrent> tasks = FragmentsFillToolKit.getCurrentGoals(false, helper);

		
		Intent adapterIntent = new Intent(context, StatusWidgetService.class);	 
		adapterIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, wId); 
		// Putting the intent's own URI in its data makes intents for different widget ids unequal
		// under Intent.filterEquals, which ignores extras, so each widget gets its own factory and
		// PendingIntent.
		adapterIntent.setData(Uri.parse(adapterIntent.toUri(Intent.URI_INTENT_SCHEME)));	
		views.setRemoteAdapter(wId, R.id.grid_ahabits, adapterIntent); 
		views.setEmptyView(R.id.grid_ahabits, R.id.empty_view);	
		
		
		views.setInt(R.id.body, "setBackgroundColor", cBody);
		views.setInt(R.id.logo_bar, "setBackgroundColor", cLogoBar);

		// Makes the host call onDataSetChanged on this widget's StatusWidgetFactory, so the grid
		// reloads its goals and body colour.
		appWidgetManager.notifyAppWidgetViewDataChanged(wId, R.id.grid_ahabits); 

		// With goals present, grid taps use a broadcast template and the count area opens
		// CheckActivity. With none (null or empty), the count area sends the "accept" button
		// broadcast that onReceive checks for.
		if (tasks != null && tasks.size() != 0) {
			Intent onClickIntent = new Intent(context, StatusWidget.class);			
			onClickIntent.setAction("net.obmetra.zdravo.productivity.widget.change_count");
			onClickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, wId); 
			onClickIntent.setData(Uri.parse(onClickIntent.toUri(Intent.URI_INTENT_SCHEME)));   
			PendingIntent pIntent = PendingIntent.getBroadcast(context, 0, onClickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			views.setPendingIntentTemplate(R.id.grid_ahabits, pIntent);			
			
			WidgetsUtils.setActionEventForWidgetElement(context, views, R.id.uCountL, wId, CheckActivity.class, true);
		}
		else {
			WidgetsUtils.setActionEventForWidgetElement(context, views, R.id.uCountL, wId, StatusWidget.class, "accept");				
		}
		// When every goal is checked for today, the count area is hidden.
		if (FragmentsFillToolKit.isAllCheckedUpToday(helper)) {   //if there are no goals to check now
			views.setInt(R.id.uCountL, "setVisibility", View.INVISIBLE);
		}
		else {   //there are goals to check now
			int uCount = FragmentsFillToolKit.getUncheckedDaysCount(helper, context);

			views.setInt(R.id.uCountL, "setVisibility", View.VISIBLE);
			views.setTextViewText(R.id.uCount, Integer.toString(uCount));
			// The text shows the full count and the badge one less: 3 unchecked shows 3 with a
			// badge of 2, and 1 shows 1 with no badge.
			uCount = uCount - 1;
			Bitmap bmp = createAcceptButton(context, uCount);
			
			if (bmp != null)				
				views.setImageViewBitmap(R.id.waccept, bmp);
		}	
		
			views.setInt(R.id.whshadow, "setVisibility", shadowVis);

			WidgetsUtils.setActionEventForWidgetElement(context, views, R.id.wsicon, wId, EmptyActivity.class, false);
			WidgetsUtils.setActionEventForWidgetElement(context, views, R.id.hw_settings, wId, WidgetConfigActivity.class, false);

		return views;
	}
	
	/**
	 * Renders the accept image to a bitmap, adding a red number badge only when uCount is
	 * non-zero; both branches convert the same inflated root view.
	 */
	private static Bitmap createAcceptButton(Context context, int uCount) {		
		View view = LayoutInflater.from(context).inflate(R.layout.hw_accept_badge, null);
		
		ImageView accept = (ImageView) view.findViewById(R.id.waccept);
		
		if (uCount != 0 ) {
			BadgeView badge = new BadgeView(context, accept);
			
			badge.setText(Integer.toString(uCount));			
			badge.setBadgeBackgroundColor(Color.RED);
			badge.setBadgePosition(4);
			badge.show();
			
			return WidgetsUtils.convertToBitmap(view);
		}
		else
			return WidgetsUtils.convertToBitmap(view);		
	}
}
