/*
 * Entry activity that sets up push messaging and analytics, clears pending notifications, then
 * hands off to a start screen chosen by the subclass. onCreate registers the Pushwoosh receivers,
 * starts PushManager and registers for pushes, strips a push-event extra from the launching
 * intent, and cancels notifications before calling setApplicationDependencies and then
 * redirectToStartActivity. onStart and onStop bracket EasyTracker and Flurry sessions, and onStart
 * finishes the activity the second time it becomes visible. Receivers are registered again in
 * onResume and unregistered in onPause.
 */
package net.obmetra.zdravo.habitizer_library.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.arellomobile.android.push.BasePushMessageReceiver;
import com.arellomobile.android.push.PushManager;
import com.arellomobile.android.push.utils.RegisterBroadcastReceiver;
import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;

import net.obmetra.zdravo.habitizer_library.R;
import net.obmetra.zdravo.habitizer_library.notifications.HabitizerNotificationReceiver;
import net.obmetra.zdravo.habitizer_library.notifications.Notificator;
import net.obmetra.zdravo.habitizer_library.utils.AbsDatabaseHelper;
import net.obmetra.zdravo.habitizer_library.utils.ReviewHelper;
import net.obmetra.zdravo.habitizer_library.utils.SharedPrefsManager;

public abstract class AbsEmptyActivity extends Activity {

	/**
	 * Stays true until the first onStart, so the first start clears it and any later start, such
	 * as coming back from the redirected screen, finishes this activity.
	 */
	protected boolean firstLaunch = true;
    protected SharedPrefsManager spManager;

    /**
	 * DatabaseHelper used in this and its inherited classes for access to the
	 * database
	 */
	protected AbsDatabaseHelper databaseHelper = null;


	/**
	 * Handles the Pushwoosh registration broadcast by clearing a push-event extra from this
	 * activity's own intent, not from the broadcast intent.
	 */
	BroadcastReceiver mPushWooshRegisterReceiver = new RegisterBroadcastReceiver() {
        @Override
        public void onRegisterActionReceive(Context context, Intent intent) {
            checkPushWooshMessage(intent);
        }
    };
	
	private BroadcastReceiver mPushWooshMessageReceiver = new BasePushMessageReceiver() {
        @Override
        protected void onMessageReceive(Intent intent) {
        }
    };

	/**
	 * Called in onCreate after spManager is set and before redirectToStartActivity, so
	 * implementations can already use the preferences manager.
	 */
	protected abstract void setApplicationDependencies();
	
	protected abstract void redirectToStartActivity();
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerReceivers();
        
        //Push notifications
        PushManager pushManager = PushManager.getInstance(this);

        //Start push manager, this will count app open for Pushwoosh stats as well
        try {
            // Any exception from startup is swallowed, so push registration below still runs.
            pushManager.onStartup(this);
        }
        catch(Exception e) {}
		
        //Register for push!
        pushManager.registerForPushNotifications();

        // Strips at most one push-event extra from the launching intent before the subclass hooks
        // run.
        checkPushWooshMessage(getIntent());

        // Cancel created notifications ..
    	Notificator.cancelNotification(this);
    	// .. and close the habit notification
    	HabitizerNotificationReceiver.closeNotification(this);
        
        // Obtained before setApplicationDependencies and redirectToStartActivity so both can rely
        // on spManager.
        spManager = SharedPrefsManager.getInstance(getApplicationContext());

        setApplicationDependencies();
		redirectToStartActivity();

        ReviewHelper.appOpened(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
      
        setIntent(intent);
        checkPushWooshMessage(intent);
    }

    @Override
    protected void onStop() {
    	super.onStop();
    	// Mirrors the calls in onStart, so each tracker and Flurry session opened there is closed
    	// here.
    	EasyTracker.getInstance(this).activityStop(this);
    	
    	FlurryAgent.onEndSession(this);
    }

    @Override
    protected void onStart() {
    	super.onStart();
    	EasyTracker.getInstance(this).activityStart(this);
    	
        // The Flurry session is started with the API key from resources and ended in onStop.
        FlurryAgent.onStartSession(this, getString(R.string.flurry_api_key));

		// A later onStart comes after onStop, for example on return from the start activity, and
		// closes this screen instead of showing it again.
		if (firstLaunch) {
			firstLaunch = false;
		} else
			finish();
    }

	@Override
	public void onResume() {
		super.onResume();
		
		// Paired with unregisterReceivers in onPause, so receivers are active only while the
		// activity is in the foreground.
		registerReceivers();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		unregisterReceivers();
	}

	/**
	 * Register receivers for push notifications
	 */
	public void registerReceivers() {
	    // Actions are prefixed with the package name, so only broadcasts built for this app match.
	    IntentFilter intentFilter = new IntentFilter(getPackageName() + ".action.PUSH_MESSAGE_RECEIVE");

	    registerReceiver(mPushWooshMessageReceiver, intentFilter);

	    registerReceiver(mPushWooshRegisterReceiver, new IntentFilter(getPackageName()
	            + ".com.arellomobile.android.push.REGISTER_BROAD_CAST_ACTION"));
	}

	/**
	 * Unregister receivers for pushnotifications
	 */
	public void unregisterReceivers() {
	    //Unregister receivers on pause
	    try {
	        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
	        // registered, and each call is wrapped separately so one failure does not skip the
	        // other.
	        unregisterReceiver(mPushWooshMessageReceiver);
	    } catch (Exception e) {
	        // pass.
	    }

	    try {
	        unregisterReceiver(mPushWooshRegisterReceiver);
	    } catch (Exception e) {
	        //pass through
	    }
	}

	/**
	 * A null intent is ignored, and otherwise the extra is removed from getIntent() rather than
	 * from the intent passed in.
	 */
	private void checkPushWooshMessage(Intent intent) {
    	if (intent != null) {
            resetIntentValues();
        }
    }

    /**
	 * Will check main Activity intent and if finds push message payload it will reset it
	 */
	private void resetIntentValues() {
        Intent mainAppIntent = getIntent();

        // Only the first extra found in this order is removed per call, so with both
        // REGISTER_EVENT and PUSH_RECEIVE_EVENT present, only PUSH_RECEIVE_EVENT goes.
        if (mainAppIntent.hasExtra("PUSH_RECEIVE_EVENT"))
    		mainAppIntent.removeExtra("PUSH_RECEIVE_EVENT");
    	else if (mainAppIntent.hasExtra("REGISTER_EVENT"))
            mainAppIntent.removeExtra("REGISTER_EVENT");
        else if (mainAppIntent.hasExtra("UNREGISTER_EVENT"))
            mainAppIntent.removeExtra("UNREGISTER_EVENT");
        else if (mainAppIntent.hasExtra("REGISTER_ERROR_EVENT"))
            mainAppIntent.removeExtra("REGISTER_ERROR_EVENT");
        else if (mainAppIntent.hasExtra("UNREGISTER_ERROR_EVENT"))
            mainAppIntent.removeExtra("UNREGISTER_ERROR_EVENT");
        
    	// Stores the edited intent back as the activity's current intent.
    	setIntent(mainAppIntent);
	}
	
	private void showMessage(String message) {
	}

}
