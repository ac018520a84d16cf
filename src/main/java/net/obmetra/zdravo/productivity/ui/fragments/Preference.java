/*
 * Customizes the shared AbsPreference screen for this app. It loads the preferences XML, then
 * calls either setPreferencesList or removeReundantPreferences depending on whether
 * PromotionsHelper blocks premium access. Selecting premium logs the click to Google Analytics and
 * Flurry and then starts the upgrade through BaseActivity.
 */
package net.obmetra.zdravo.productivity.ui.fragments;

import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.util.HashMap;
import java.util.Map;

import net.obmetra.zdravo.habitizer_library.ui.fragments.AbsPreference;
import net.obmetra.zdravo.habitizer_library.utils.PromotionsHelper;
import net.obmetra.zdravo.productivity.R;
import net.obmetra.zdravo.productivity.activity.BaseActivity;

public class Preference extends AbsPreference {

	@Override
	protected void handlePremiumSelection() {
		// Both analytics services receive the same event name, with "Preferences" as the category
		// or parameter value.
		EasyTracker easyTracker = EasyTracker.getInstance(activity);
		easyTracker.send(MapBuilder.createEvent("User click on pro button", "Preferences", null, null).build());
		Map<String, String> articleParams = new HashMap<String, String>(1);
		articleParams.put("User click on pro button", "Preferences");
		FlurryAgent.logEvent("User click on pro button", articleParams);
		
		((BaseActivity)getActivity()).upgradeToPro();
	}

	@Override
	protected void loadPreferenceScreenUI() {
		// The XML is loaded before the branch below, so either call acts on an already populated
		// screen.
		addPreferencesFromResource(R.xml.preferences);
		
		if (PromotionsHelper.blockedAccessToPremium(getActivity())) {
			setPreferencesList();
		} else {
			removeReundantPreferences();
		}
	}

}
