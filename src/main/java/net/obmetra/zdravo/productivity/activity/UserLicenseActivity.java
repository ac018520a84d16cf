/*
 * Shows the end-user license as HTML text with accept and decline buttons. Decline just closes the
 * screen without recording consent. Accept first notifies an import receiver in PRO builds, then
 * stores the confirmation and opens either the active-habits screen or the add-habit screen,
 * depending on whether active habits exist. The license screen then finishes so it is not left on
 * the back stack.
 */
package net.obmetra.zdravo.productivity.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;

import net.obmetra.zdravo.habitizer_library.AppType;
import net.obmetra.zdravo.habitizer_library.utils.SharedPrefsManager;
import net.obmetra.zdravo.productivity.BuildConfig;
import net.obmetra.zdravo.productivity.R;

public class UserLicenseActivity extends SherlockActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_license);
		
		// set text view
		TextView licenseText = (TextView) findViewById(R.id.user_license_text);
		// The eula string is parsed as HTML, so markup in the resource is rendered as formatting.
		licenseText.setText(Html.fromHtml(getResources().getString(R.string.eula)));
		
		// set decline button
		findViewById(R.id.user_license_decline_btn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		
		// set accept button
		findViewById(R.id.user_license_accept_btn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				SharedPrefsManager spManager = SharedPrefsManager
						.getInstance(getApplicationContext());
				// On Accept run ActiveHabitActivity or AddHabitActivity.
				// Notify import receiver. Supported only in pro version.
				if (BuildConfig.applicationType == AppType.PRO) {
					// The broadcast carries the export_action string as its action and a
					// "package:" URI naming this app.
					Intent import_broadcast = new Intent();
					import_broadcast.setAction(getString(R.string.export_action));
					import_broadcast.setData(Uri.parse("package:"
							+ getPackageName()));
					sendBroadcast(import_broadcast);
				}
				// Consent is stored before the next screen starts.
				spManager.setIsConfirmed(true);
				if (spManager.hasActiveHabits()) {
					Intent intent = new Intent(getApplicationContext(),
							ActiveHabitsActivity.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(getApplicationContext(),
							AddHabitActivity.class);
					startActivity(intent);
				}
				finish();
			}
		});		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Same Facebook notification as BaseActivity screens, called through its static helper
		// because this activity does not extend it.
		BaseActivity.notifyFacebook(this);
	}
}
