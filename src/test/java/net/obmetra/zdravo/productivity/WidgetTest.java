/*
 * Robolectric tests for the home-screen status widget, its list service and its colour
 * configuration screen. Before each test, widgetOverTwoHabits stores two habits, restarts, and
 * creates a StatusWidget whose id the tests then pass in extras and use in preference keys. opened
 * clicks a view inside the widget and returns the class name of the activity that click started.
 * The colour test checks that settings are stored per widget id: a second widget still gets the
 * default colour.
 */
package net.obmetra.zdravo.productivity;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import net.obmetra.zdravo.productivity.activity.CheckActivity;
import net.obmetra.zdravo.productivity.activity.EmptyActivity;
import net.obmetra.zdravo.productivity.ui.widgets.home.StatusWidget;
import net.obmetra.zdravo.productivity.ui.widgets.home.StatusWidgetService;
import net.obmetra.zdravo.productivity.ui.widgets.home.WidgetConfigActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class WidgetTest extends AppTest {

	Context app = RuntimeEnvironment.getApplication();
	ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
	int id;

	@Before
	public void widgetOverTwoHabits() {
		AddHabitTest.startTwoHabits();
		restarted();
		// The widget is inflated from hw_status, so the view ids the tests look up come from that
		// layout.
		id = widgets.createWidget(StatusWidget.class, R.layout.hw_status);
	}

	/** The activity that a tap on the widget's view opens */
	String opened(View widget, int view) {
		widget.findViewById(view).performClick();
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// A click that starts no activity leaves the intent null, and this line then throws.
		return intent.getComponent().getClassName();
	}

	@Test
	public void widgetShowsTheHabitsAndOpensItsScreens() {
		View widget = widgets.getViewFor(id);
		assertEquals("1", ((TextView) widget.findViewById(R.id.uCount)).getText().toString());
		assertEquals(CheckActivity.class.getName(), opened(widget, R.id.uCountL));
		assertEquals(EmptyActivity.class.getName(), opened(widget, R.id.wsicon));
		widget.findViewById(R.id.hw_settings).performClick();
		Intent settings = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(WidgetConfigActivity.class.getName(), settings.getComponent().getClassName());
		// The settings button passes this widget's id to the config screen; 0 would mean the extra
		// was missing.
		assertEquals(id, settings.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));

		StatusWidgetService service = Robolectric.setupService(StatusWidgetService.class);
		// The item factory is built for this widget's id and yields one row for each stored habit,
		// so two rows here.
		RemoteViewsService.RemoteViewsFactory items = service.onGetViewFactory(
				new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
		items.onCreate();
		assertEquals(2, items.getCount());
		View item = items.getViewAt(0).apply(app, null);
		// The first row shows "1/3" in its weeks count and has a status icon.
		assertEquals("1/3", ((TextView) item.findViewById(R.id.weeksCount)).getText().toString());
		assertNotNull(((ImageView) item.findViewById(R.id.wstatus_icon)).getDrawable());

		// A broadcast to StatusWidget with this action and the button and habit_name extras makes
		// the widget show a toast with the habit's name.
		app.sendBroadcast(new Intent("net.obmetra.zdravo.productivity.widget.change_count")
				.setClass(app, StatusWidget.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)
				.putExtra("button", "status_item").putExtra("habit_name", "Plan tomorrow in the evening"));
		settle();
		assertEquals("Plan tomorrow in the evening", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void widgetColoursAreChosenAndStoredForTheWidget() {
		Intent intent = new Intent(app, WidgetConfigActivity.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
		WidgetConfigActivity config = start(WidgetConfigActivity.class, intent);
		View picker = config.findViewById(R.id.color_picker_view);
		// With the picker's 160-pixel minimum height, y = 10 falls in the top half, the hue strip;
		// the DOWN event must be taken so that the UP event, which sets the colour, is delivered.
		picker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 10, 0));
		picker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 20, 10, 0));
		// The colour is read back from the preview body rather than fixed, so the test does not
		// depend on the picker's size.
		int body = ((ColorDrawable) config.findViewById(R.id.body).getBackground()).getColor();
		config.findViewById(R.id.hw_show_shadow).performClick();
		config.findViewById(R.id.done).performClick();
		settle();
		assertEquals(body, app.getSharedPreferences("widget_preferences", Context.MODE_PRIVATE).getInt("body_color_" + id, 0));
		// Toggling the shadow stores View.GONE under this widget's id.
		assertEquals(View.GONE, app.getSharedPreferences("widget_preferences", Context.MODE_PRIVATE).getInt("shadow_vis_" + id, 0));
		assertEquals(Activity.RESULT_OK, shadowOf(config).getResultCode());
		assertTrue(config.isFinishing());
		// Finishing with RESULT_OK also updates the live widget, whose shadow view is now hidden.
		assertEquals(View.GONE, widgets.getViewFor(id).findViewById(R.id.whshadow).getVisibility());

		int second = widgets.createWidget(StatusWidget.class, R.layout.hw_status);
		WidgetConfigActivity next = start(WidgetConfigActivity.class,
				new Intent(app, WidgetConfigActivity.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, second));
		// The second widget has no stored colour, so it opens with the default body colour.
		assertEquals(app.getResources().getColor(R.color.hw_default_body),
				((ColorDrawable) next.findViewById(R.id.body).getBackground()).getColor());
	}
}
