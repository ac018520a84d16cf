package net.obmetra.zdravo.habitizer_library.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.localytics.android.LocalyticsAmpSession;
import com.slidingmenu.lib.SlidingMenu;

import java.io.Serializable;

import net.obmetra.zdravo.habitizer_library.IContentChecker;
import net.obmetra.zdravo.habitizer_library.IDatabaseHelperContainer;
import net.obmetra.zdravo.habitizer_library.R;
import net.obmetra.zdravo.habitizer_library.listeners.OnFragmentChangeListener;
import net.obmetra.zdravo.habitizer_library.model.advice.Advice;
import net.obmetra.zdravo.habitizer_library.notifications.HabitNotificationManager;
import net.obmetra.zdravo.habitizer_library.utils.AbsDatabaseHelper;
import net.obmetra.zdravo.habitizer_library.utils.ReviewHelper;
import net.obmetra.zdravo.habitizer_library.utils.SharedPrefsManager;
import net.obmetra.zdravo.habitizer_library.utils.ThemeSwitcher;
import net.obmetra.zdravo.habitizer_library.utils.socials.SocialsUIHelper;

/**
 * Base activity class that initializes common UI elements as sliding menu etc
 * for main activities
 */
public abstract class AbsBaseActivity extends AbsSocialsActivity implements
		OnFragmentChangeListener, IDatabaseHelperContainer {

    public static final String VER_NAME = "version_name";
    public static final String USER_SHARE_HABITS =
            "User press share button";
    public static final String VER_CODE = "version_code";

    /**
	 * Fragment for the use in saving on configuration orientation change
	 */
    protected Fragment fragment;

    protected boolean enableActionMenuNavigations;

    /**
     * View container of the side menu, if the layout provides one
     */
    protected FrameLayout menuContainer;

	private LocalyticsAmpSession localyticsSession;

    /**
     * Manager for accessing and storing values in Shared preferences
     */
    protected SharedPrefsManager spManager;

    /**
	 * DatabaseHelper used in this and its inherited classes for access to the
	 * database
	 */
	protected AbsDatabaseHelper databaseHelper = null;
	

	public abstract Advice.AdviceDB getInitialAdvicesDB();
	
	/**
	 * Creates side menu of the specific activity
	 */
	public abstract void createSlidingMenuItems();

	/**
	 * A method that returns intent, which will be executed on restart
	 */
	public abstract Intent initRestartIntent();

	/**
	 * Retries every 200 ms until every Facebook dialog is closed, so a restart never happens while
	 * a dialog is still showing.
	 */
	public static void restartApp(final Context context) {
		new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {

						if (SocialsUIHelper.isAllFBDialogsClosed()) {
							Intent intent = new Intent();
							intent.setAction(context
									.getString(R.string.action_restart_app));
							intent.putExtra("restarted_by_app", true);
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
									| Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(intent);

						} else
							// Retry later, while Facebook dialogs are still open
							restartApp(context);
					}
				}, 200);

	}
	
	/**
	 * Reacts to the fragments changes by reporting a newly opened screen
	 */
	@Override
	public void onFragmentChanged(OnFragmentChangeListener.FragmentsType new_frag,
			Serializable param) {
		
		ReviewHelper.newScreenOpened(this);
	}	

	@Override
	public void onCreate(Bundle savedInstanceState) {

        // Needed to switch theme, if needed
        ThemeSwitcher.switchTheme(this, false);

        // Window features must be requested before super.onCreate and setContentView, or the
        // request fails.
        requestWindowFeature((long) Window.FEATURE_INDETERMINATE_PROGRESS);
		super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            setContentView(R.layout.list_reminders);

        // Turn off spinner on Action bar
		setSupportProgressBarIndeterminateVisibility(Boolean.FALSE);

        SlidingMenu menu = getSlidingMenu();

        // Find side menu container, if it exists
        menuContainer = (FrameLayout)findViewById(R.id.menu_dummy);

        // A layout that contains menu_dummy shows the menu inline, so sliding is turned off;
        // otherwise the menu slides in from behind the content.
        if (menuContainer == null) {
            // Standard with side menu
            setBehindContentView(R.layout.menu_dummy);
            menu.setSlidingEnabled(true);
            menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
            menu.setTouchModeBehind(SlidingMenu.TOUCHMODE_MARGIN);

            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        } else {
            // Disable side menu
            View v = new View(this);
            setBehindContentView(v);
            menu.setSlidingEnabled(false);
            menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
            menu.setTouchModeBehind(SlidingMenu.TOUCHMODE_NONE);

            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }

        // Either way - create items and initiate menu container
        createSlidingMenuItems();
        changeMenuFragmentAppearence(View.VISIBLE);

        // Configure the menu
        menu.setMode(SlidingMenu.LEFT);

        // Enable the selector
        menu.setSelectorEnabled(true);

        // Slide the action bar together with the content
        setSlidingActionBarEnabled(true);

        // Restores the fragment handed back by onRetainCustomNonConfigurationInstance after a
        // configuration change; it is null on first creation.
        fragment = (Fragment)getLastCustomNonConfigurationInstance();

        // Set the shadow width.
        menu.setShadowWidthRes(R.dimen.shadow_width);

        // Set the shadow drawable
        menu.setShadowDrawable(R.drawable.shadow_dark);

        // Set the width of the sliding menu.
        menu.setBehindOffsetRes(R.dimen.slidingmenu_offset);

        // Fadeout of menu - from fully visible 0.0f to fully invisible 1.0f
        menu.setFadeDegree(0.35f);

        // ScrollScale of motion - from 0.0f to 1.0f
        menu.setBehindScrollScale(0.35f);

        // Offset of the content while the menu is open
        menu.setBehindOffset((int)getResources().
                getDimension(R.dimen.menu_behind_offset));

        // Set here, so accessSharedPreferences returns null before onCreate has run.
        spManager = SharedPrefsManager.getInstance(this);

		// Initialize Localytics push services
		initializePushNotifications();
	}


	@SuppressWarnings("deprecation")
	@Override
	public void onResume() {
		super.onResume();

		// The session is created in onCreate, and onResume always runs after onCreate, so it is
		// never null here.
		localyticsSession.open();
		localyticsSession.handlePushReceived(getIntent());
		localyticsSession.upload();
		localyticsSession.attach(this);
	}
	
	@Override
	public void onPause() {
		// The session is detached and closed before super.onPause; upload runs after close so the
		// ended session is sent.
		localyticsSession.detach();
		localyticsSession.close();
		localyticsSession.upload();
		
		super.onPause();
	}
	
	private void initializePushNotifications() {
		// Initialize Localytics SDK.
		localyticsSession = new LocalyticsAmpSession(getApplicationContext());

		localyticsSession.setPushDisabled(false);
		// Push must be enabled before registering with the GCM project number.
		localyticsSession.registerPush(getString(R.string.gcm_project_number));
		
		localyticsSession.open();
		localyticsSession.handlePushReceived(getIntent());
		localyticsSession.upload();
	}
	
	 @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Replaces the stored intent so the push handling in onResume reads the latest intent
        // rather than the launching one.
        setIntent(intent);
    }

	@Override
	public void onBackPressed() {
		super.onBackPressed();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();

        // Create new notification, if there is a need to it
		databaseHelper = getDatabaseHelper();
        boolean hasActive = databaseHelper.hasActiveHabits();
        HabitNotificationManager hnManager = HabitNotificationManager.
                getInstance(this);
        // Both notifications rely on the hasActive value read once above.
        hnManager.createNotObservedFor3DaysNotification(databaseHelper, this,
                false, hasActive);
        hnManager.createNoActiveNotification(hasActive);

        // This check always passes, since getDatabaseHelper has just set the helper; the helper is
        // released on every destroy.
        if (databaseHelper != null) {
			OpenHelperManager.releaseHelper();
			databaseHelper = null;
		}
	}
	
	@Override
	public Object onRetainCustomNonConfigurationInstance() {
        return fragment;
	}

    public IContentChecker getContentChecker() {
        // Returns null when no fragment is set or the current one does not check its content.
        return fragment instanceof IContentChecker ? (IContentChecker) fragment : null;
    }
    
    /**
	 * Get the current fragment
	 * 
	 * @return current fragment
	 */
	public Fragment getFragment() {
		return fragment;
	}

    /**
	 * Set a new fragment as the current view
	 * 
	 * @param fragment
	 *            fragment view to set as current view
	 */
	public void setFragment(Fragment fragment) {
		this.fragment = fragment;
	}
	
	/**
	 * Initializes {@link #databaseHelper}
	 */
	abstract public void initDatabaseHelper();

	@Override
	public AbsDatabaseHelper getDatabaseHelper() {
		// Lazily initialized; subclasses must assign databaseHelper inside initDatabaseHelper.
		if (databaseHelper == null)
			initDatabaseHelper();
		
        	return databaseHelper;
	}

    public void toggleSlidingMenuIfShown() {
        // On screens where is600sw is true, the menu stays open and is not hidden.
        if (getSlidingMenu().isMenuShowing() &&
                !getResources().getBoolean(R.bool.is600sw)) {
            getSlidingMenu().showContent(false);
        }
    }

    public void toggleSlidingMenuIfAvailable() {
        if (!getResources().getBoolean(R.bool.is600sw)) {
            this.toggle();
        }
    }

    protected void changeMenuFragmentAppearence(int visibility) {
        if (menuContainer != null) {
            menuContainer.setVisibility(visibility);
        }
    }

    public SharedPrefsManager accessSharedPreferences() {
        return this.spManager;
    }

    public void popBackStack() {
        getSupportFragmentManager().popBackStack();
    }
	
}
