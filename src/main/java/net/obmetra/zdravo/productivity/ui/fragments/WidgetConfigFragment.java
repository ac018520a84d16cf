/*
 * Lets the user choose a home-screen widget's body colour, logo-bar colour and shadow visibility
 * on a live preview, then saves them per widget id and redraws that widget. onCreateView reads the
 * widget id from the hosting activity's intent and loads the three settings from the
 * widget_preferences store. It wires the colour picker, radio group and shadow checkbox to the
 * preview views, and starts CreateWidgetPreview to fill the preview grid from the database off the
 * UI thread. The Done button writes the settings under keys suffixed with the widget id, the same
 * keys StatusWidget reads, and pushes a freshly built RemoteViews to the widget.
 */
package net.obmetra.zdravo.productivity.ui.fragments;

import afzkl.development.colorpickerview.view.ColorPickerView;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.google.analytics.tracking.android.EasyTracker;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.util.ArrayList;
import java.util.List;

import net.obmetra.zdravo.habitizer_library.model.DisplayCurrent;
import net.obmetra.zdravo.habitizer_library.model.goal.TargetGoal;
import net.obmetra.zdravo.habitizer_library.utils.FragmentsFillToolKit;
import net.obmetra.zdravo.productivity.DatabaseHelper;
import net.obmetra.zdravo.productivity.R;
import net.obmetra.zdravo.productivity.ui.widgets.home.StatusWidget;
import net.obmetra.zdravo.productivity.ui.widgets.home.WidgetsUtils;

public class WidgetConfigFragment extends SherlockFragment implements ColorPickerView.OnColorChangedListener, WidgetsUtils.WConstants  {

	public static final String FLURRY_API_KEY = "YOUR_FLURRY_API_KEY";

	private ColorPickerView mColorPickerView;
	/**
	 * Static, so the picked body colour is shared with GridViewAdapter, which reads it when it is
	 * built. -1 means not loaded yet; each new configuration screen starts there, and a colour
	 * stored as exactly -1 (opaque white) is loaded again from preferences every time.
	 */
	private static int bodyColor = -1;
	/**
	 * Most goals shown in the preview grid; CreateWidgetPreview trims longer lists to this many,
	 * so 8 goals become the first 5.
	 */
	private static final int LIMIT = 5;
	
	private int mAppWidgetId;
	/**
	 * -1 marks not loaded. Because the fragment is retained, these keep the user's unsaved picks
	 * when the view is rebuilt, so onCreateView only reads preferences for values still at -1.
	 */
	private int logoBarColor = -1, shadowVisibility = -1;
	
	private FrameLayout body;
	private LinearLayout logoBar;
	private RadioGroup rgElementSelector;
	private CheckBox shadowAppearance;
	private ImageView accept, hwshadow;
	
	
	/**
	 * True while the body is the element being edited, false for the logo bar; onColorChanged
	 * sends picker changes to whichever one is selected.
	 */
	private boolean main = true;
	
	private SharedPreferences.Editor editor;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Keeps this instance across configuration changes, so onCreate and its bodyColor reset do
        // not run again and the picked colours survive a rotation.
        setRetainInstance(true);
		// Clears the static colour left by an earlier configuration screen so onCreateView reloads
		// it for this widget id.
		bodyColor = -1;
		// Gives the window a 32-bit format with an alpha channel, in which the translucent colours
		// from the alpha slider are drawn.
		getActivity().getWindow().setFormat(PixelFormat.RGBA_8888);
	}
		
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.activity_widget_config, null);
		
		rgElementSelector = (RadioGroup) v.findViewById(R.id.rg_elements_selector);
		shadowAppearance = (CheckBox) v.findViewById(R.id.hw_show_shadow);
		shadowAppearance.setChecked(false);
		logoBar = (LinearLayout) v.findViewById(R.id.logo_bar);
		body = (FrameLayout) v.findViewById(R.id.body);
		GridView grid = (GridView) v.findViewById(R.id.grid_ahabits);
		accept = (ImageView) v.findViewById(R.id.waccept);	
		hwshadow = (ImageView) v.findViewById(R.id.whshadow);
		
		Intent intent = getActivity().getIntent();
		Bundle extras = intent.getExtras();
        if (extras != null) {
            // Falls back to INVALID_APPWIDGET_ID when the host sent no id.
            mAppWidgetId = extras.getInt( AppWidgetManager.EXTRA_APPWIDGET_ID, 
                                               AppWidgetManager.INVALID_APPWIDGET_ID);
        }
        
        // INVALID_APPWIDGET_ID is 0, so this closes the screen when no widget id arrived; the
        // field also stays 0 when the intent has no extras at all.
        if (mAppWidgetId == 0) {
        	getActivity().finish();
        }
        
        Log.d("DEBUG", "mAppWidgetId: " + mAppWidgetId);
		
		SharedPreferences sp = getActivity().getApplicationContext().
				getSharedPreferences("widget_preferences", Context.MODE_PRIVATE);
		editor = sp.edit();
		
		// The defaults are the color resources and VISIBLE, used when this widget id has nothing
		// saved yet.
		if (bodyColor == -1)
			bodyColor = sp.getInt("body_color_" + mAppWidgetId, getResources().getColor(R.color.hw_default_body));
		if (logoBarColor == -1)
			logoBarColor = sp.getInt("bar_color_" + mAppWidgetId, getResources().getColor(R.color.hw_default_logobar));
		if (shadowVisibility == -1)
			shadowVisibility = sp.getInt("shadow_vis_" + mAppWidgetId, View.VISIBLE);
		
		logoBar.setBackgroundColor(logoBarColor);
		body.setBackgroundColor(bodyColor);
		hwshadow.setVisibility(shadowVisibility);
		
		// The checkbox is inverted relative to the shadow: checked means the shadow is hidden
		// (GONE).
		if (shadowVisibility == View.GONE)
			shadowAppearance.setChecked(true);
		else
			shadowAppearance.setChecked(false);

		mColorPickerView = (ColorPickerView) v.findViewById(R.id.color_picker_view);
		mColorPickerView.setAlphaSliderVisible(true);
		
		mColorPickerView.setOnColorChangedListener(this);
		// The body is the element selected at start, matching main's initial true.
		mColorPickerView.setColor(bodyColor, false);
		
		new CreateWidgetPreview(grid, accept, getActivity()).execute();
		
		// The result is reported as RESULT_OK before the user does anything, so leaving the screen
		// without pressing Done still counts as a successful configuration for the widget host.
		Intent result = new Intent();
		result.setAction("net.obmetra.zdravo.productivity.widget.change_count");
        result.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
		getActivity().setResult(Activity.RESULT_OK, result);
				
		// Consumes only move events so the preview grid cannot be scrolled; other events return
		// false and reach the grid's own handling.
		grid.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				return event.getAction() == MotionEvent.ACTION_MOVE;
			}
		});
		
		Button done = (Button) v.findViewById(R.id.done);
		
		done.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// These keys match the ones StatusWidget.updateWidget and StatusWidgetFactory
				// read, so later redraws use these values too.
				editor.putInt("body_color_" + mAppWidgetId, bodyColor);
				editor.putInt("bar_color_" + mAppWidgetId, logoBarColor);
				editor.putInt("shadow_vis_" + mAppWidgetId, shadowVisibility);
				// commit writes synchronously, so the values are stored before the widget is
				// rebuilt below.
				editor.commit();
				
				AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getActivity().getApplicationContext());
				// Redraws the widget at once with the chosen values instead of waiting for the
				// next update broadcast.
				appWidgetManager.updateAppWidget(mAppWidgetId, 
						StatusWidget.buildStatusWidgetRemoteView(getActivity().getApplicationContext(), 
								appWidgetManager, bodyColor, logoBarColor, shadowVisibility, mAppWidgetId));
				
				Context context = getActivity().getApplicationContext();
				Toast.makeText(context, context.getString(R.string.hw_settings), Toast.LENGTH_SHORT).show();
				getActivity().finish();
			}
		});
		rgElementSelector.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Switching element loads that element's current colour into the picker, so
				// further changes continue from it.
				switch (checkedId) {
				case R.id.rb_body:
					mColorPickerView.setColor(bodyColor, false);
					main = true;
					break;
				case R.id.rb_logobar:
					mColorPickerView.setColor(logoBarColor, false);
					main = false;
					break;
				}
			}
		});
		shadowAppearance.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Keeps shadowVisibility holding a View visibility constant, the int that Done
				// saves and StatusWidget passes to setVisibility.
				if (isChecked) {
					hwshadow.setVisibility(View.GONE);
					shadowVisibility = View.GONE;
					shadowAppearance.setChecked(true);
				}
				else {
					hwshadow.setVisibility(View.VISIBLE);
					shadowVisibility = View.VISIBLE;
					shadowAppearance.setChecked(false);
				}
			}
		});
		return v;
	}

	/**
	 * Routes each picker change to the element chosen by main, storing the ARGB value with its
	 * alpha and repainting that part of the preview.
	 */
	@Override
	public void onColorChanged(int color) {
		if (main) {
			bodyColor = color;
			body.setBackgroundColor(color);
			body.invalidate();
		}
		else {
			logoBarColor = color;
			logoBar.setBackgroundColor(color);
			logoBar.invalidate();
		}
	}

	
	@Override
	public void onStart() {
		super.onStart();
		// EasyTracker's start and stop calls are paired with the fragment's visible lifetime for
		// analytics.
		EasyTracker easyTracker = EasyTracker.getInstance(getActivity());
		easyTracker.activityStart(getActivity());
	}
	
	@Override
	public void onStop() {
		super.onStop();
		EasyTracker easyTracker = EasyTracker.getInstance(getActivity());
		easyTracker.activityStop(getActivity());
	}
static class CreateWidgetPreview extends AsyncTask<Void, Void, List<DisplayCurrent>> {												// async task for extracting all current habit objects from database and for preparing grid view
		
		private GridView grid;
		private ImageView accept;
		private Context context;
		private int uCount = 0;
		
		CreateWidgetPreview(GridView gView, ImageView accept, Context ctx) {
			this.grid = gView;			
			this.context = ctx;
		}

		@Override
		protected List<DisplayCurrent> doInBackground(Void... params) {
			
			// Database reads run here, off the UI thread; the returned list may be null, which
			// onPostExecute handles.
			List<DisplayCurrent> data = FragmentsFillToolKit.getCurrentGoals(false, OpenHelperManager.getHelper(context, DatabaseHelper.class));
			uCount = FragmentsFillToolKit.getUncheckedDaysCount(WidgetsUtils.getHelper(context), context);

			return data;
		}

		@Override
		protected void onPostExecute(List<DisplayCurrent> result) {
			super.onPostExecute(result);
			
			// A null result becomes an empty list so the adapter always gets a list; longer lists
			// are cut to LIMIT with subList, a view over the first five items.
			if (result == null) {
				result = new ArrayList<DisplayCurrent>();
			}
			else if (result.size() > LIMIT) {
				result = result.subList(0, LIMIT);
			}
			
			GridViewAdapter adapter = new GridViewAdapter(context, R.layout.hw_item, result);
			grid.setAdapter(adapter);			
		}
	}
	
	/**
	 * Shows one preview cell per goal with its status icon and weeks label, built with the same
	 * WidgetsUtils calls StatusWidgetFactory uses for the real widget's cells.
	 */
	static class GridViewAdapter extends ArrayAdapter<DisplayCurrent> {

		private Context context;
		private int layoutId, bgColor;
		private List<DisplayCurrent> data;

		public GridViewAdapter(Context context, int resource,
				List<DisplayCurrent> objects) {
			super(context, resource, objects);
			this.data = objects;
			this.context = context;
			this.layoutId = resource;
			// Captures the static body colour once, when the adapter is built; colours picked
			// later do not change the icons' background in this adapter.
			this.bgColor = bodyColor;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			StatusHolder holder;

			// Inflates and caches the two child views only for new rows; recycled rows reuse the
			// StatusHolder in their tag. The cast needs an Activity context, which
			// CreateWidgetPreview provides through getActivity().
			if (row == null) {
				LayoutInflater inflater = ((Activity) context).getLayoutInflater();
				row = inflater.inflate(layoutId, parent, false);
				holder = new StatusHolder();
				holder.weeksCount = (TextView) row.findViewById(R.id.weeksCount);
				holder.statusIcon = (ImageView) row.findViewById(R.id.wstatus_icon);
				row.setTag(holder);
			} else {
				holder = (StatusHolder) row.getTag();
			}

			DisplayCurrent current = data.get(position);
			
			TargetGoal target = WidgetsUtils.getTargetHabit(context, current); 

			Bitmap sIcon = WidgetsUtils.getStatusIcon(target, context, bgColor, true);
			if (sIcon != null)
				holder.statusIcon.setImageBitmap(sIcon);
			
			// The label is HTML, so Html.fromHtml turns its markup into styled text.
			holder.weeksCount.setText(Html.fromHtml(WidgetsUtils.getWeeksCounterLabel(target, context)));

			return row;
		}

		static class StatusHolder {
			ImageView statusIcon;
			TextView weeksCount;
		}
	}
}
