/*
 * Shows the widget settings screen by inflating its root layout; StatusWidget opens it from each
 * widget's settings button.
 */
package net.obmetra.zdravo.productivity.ui.widgets.home;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragmentActivity;

import net.obmetra.zdravo.productivity.R;

public class WidgetConfigActivity extends SherlockFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.widget_config_root);
	}
}
