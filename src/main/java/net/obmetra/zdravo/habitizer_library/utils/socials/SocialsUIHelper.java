/*
 * Keeps login state for Facebook, VK and Google+ (stored under SocialNetwork.EMAIL) in step with
 * the host Activity's lifecycle, using only static state. onCreate must run first: it sets the
 * activity, the preferences manager, the VK SDK, the Facebook UiLifecycleHelper and the
 * PlusClient, and the other methods and SDK callbacks use them without null checks. Each SDK
 * callback records an authenticated flag through SharedPrefsManager and passes a logged-in or
 * logged-out boolean to the single listener registered for that network through sendState. The
 * host activity forwards its lifecycle calls and onActivityResult here, and onActivityResult also
 * completes Google Play error resolution.
 */
package net.obmetra.zdravo.habitizer_library.utils.socials;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.util.Log;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphObject;
import com.facebook.widget.FacebookDialog;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.PlusClient;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKCaptchaDialog;
import com.vk.sdk.VKScope;
import com.vk.sdk.VKSdk;
import com.vk.sdk.VKSdkListener;
import com.vk.sdk.VKUIHelper;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKApiConst;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;
import com.vk.sdk.api.model.VKApiUser;
import com.vk.sdk.api.model.VKList;

import java.util.HashMap;
import java.util.Map;

import net.obmetra.zdravo.habitizer_library.R;
import net.obmetra.zdravo.habitizer_library.model.motivators.Friend.SocialNetwork;
import net.obmetra.zdravo.habitizer_library.utils.SharedPrefsManager;

public class SocialsUIHelper {

	/**
	 * Set to true in onResume and false in onPause, so it is true only while the last activity
	 * handed in is between those two calls.
	 */
	public static boolean canInvokeDialog;
	
	/**
	 * Holds one listener per network: registering again for the same network replaces the earlier
	 * listener.
	 */
	private static Map<SocialNetwork, OnSocialsStateChangeListener> socialLoginlisteners = new HashMap<SocialNetwork, SocialsUIHelper.OnSocialsStateChangeListener>(SocialNetwork.values().length);
	/**
	 * Set to false by addNewFacebookDialogFlag and back to true when a Facebook dialog result
	 * reaches onActivityResult. It is a single boolean, so any one dialog result sets it to true.
	 */
	public static boolean FLAG_FB_DIALOGS_CLOSED = true;
	
	/**
	 * Created in onCreate; onResume, onPause, onDestroy, onSaveInstanceState and onActivityResult
	 * all call it directly.
	 */
	private static UiLifecycleHelper facebookHelper;
	
	private static final String FACEBOOK_SELECTED = "Facebook";
	private static final String FACEBOOK_ID = "ID";
	
	private static SharedPrefsManager spManager;
	
	/**
	 * The last activity passed in; used as the context for resolution intents, analytics and
	 * SocialUtils.notifyAuthChanges.
	 */
	private static Activity mActivity;
	
	public interface OnSocialsStateChangeListener {
		public void onChange(boolean logged_in_out);
	}
	
	public static void addNewFacebookDialogFlag() {
		FLAG_FB_DIALOGS_CLOSED = false;
	}
	
	public static void addOnSocialsStateChangeListener(SocialNetwork network, OnSocialsStateChangeListener listener) {
		socialLoginlisteners.put(network, listener);
	}
	
	public static void clearOnSocialsStateChangeListeners() {
		if (socialLoginlisteners.size() > 0)
			socialLoginlisteners.clear();
	}
	
	/**
	 * Passed to UiLifecycleHelper in onCreate, so every Facebook session change goes to
	 * onSessionStateChange.
	 */
	public static Session.StatusCallback facebookCallback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state,
				Exception exception) {
			onSessionStateChange(session, state, exception);
		}
	};
		
	/** VK VARIABLES */
	public static String[] vkScope = new String[] {VKScope.FRIENDS, VKScope.WALL, VKScope.PHOTOS, VKScope.NOHTTPS, VKScope.MESSAGES};
	/**
	 * Registered with VKSdk.initialize in onCreate. The failure callbacks clear the VK flag and
	 * report false; the token callbacks set the flag and report true.
	 */
	protected static VKSdkListener vkListener = new VKSdkListener() {
	    @Override
	    public void onCaptchaError(VKError captchaError) {
	    	spManager.setUserAuthenticateIn(SocialNetwork.VK, false);
	    	sendState(SocialNetwork.VK, false);
	        // The VK flag is cleared and listeners are told before the captcha dialog is shown.
	        new VKCaptchaDialog(captchaError).show();
	    }
	 
	    @Override
	    public void onTokenExpired(VKAccessToken expiredToken) {
	    	spManager.setUserAuthenticateIn(SocialNetwork.VK, false);
	    	sendState(SocialNetwork.VK, false);
	        // Authorization starts again with the same vkScope after the user has been marked as
	        // logged out.
	        VKSdk.authorize(vkScope);
	    }
	    
	    @Override
	    public void onAcceptUserToken(VKAccessToken token) {
	    	super.onAcceptUserToken(token);
	    	sendState(SocialNetwork.VK, true);
	    	spManager.setUserAuthenticateIn(SocialNetwork.VK, true);
	    }

	    @Override
	    public void onReceiveNewToken(VKAccessToken newToken) {
	    	super.onReceiveNewToken(newToken);
	    	spManager.setUserAuthenticateIn(SocialNetwork.VK, true);
	    	Log.d("DEBUG", "onReceiveNewToken get Token");
	    	// Fetches the user record for the new token's userId so that a screen name can be
	    	// stored.
	    	VKRequest request = VKApi.users().get(VKParameters.from(VKApiConst.USER_ID, newToken.userId));
	    	request.executeWithListener(new VKRequest.VKRequestListener() {

				@Override
				public void onComplete(VKResponse response) {
					super.onComplete(response);
					if (response == null) {
				    	sendState(SocialNetwork.VK, false);
					}
					else {
						// The parsed model is taken to be a list, and its first entry is the
						// requested user; that user's toString() is stored as the screen name.
						VKList list = (VKList)response.parsedModel;
					   	VKApiUser user = (VKApiUser)list.get(0);
					   	spManager.saveUserScreenName(SocialNetwork.VK, user.toString());
				    	sendState(SocialNetwork.VK, true);
					}
				}
	    		
	    	});
	    	// Runs right after the user request is queued, before its response arrives.
	    	SocialUtils.notifyAuthChanges(mActivity);
	    }
	 
	    @Override
	    public void onAccessDenied(VKError authorizationError) {
	    	sendState(SocialNetwork.VK, false);
	    	spManager.setUserAuthenticateIn(SocialNetwork.VK, false);
	    }

	};

	/**
	 * Networks with no registered listener are ignored.
	 */
	public static void sendState(SocialNetwork forger, boolean isLoggedIn) {
		if (socialLoginlisteners.get(forger) != null)
			socialLoginlisteners.get(forger).onChange(isLoggedIn);
	}

	/** GOOGLE PLUS VARIABLES */
	private static PlusClient plusClient;
	/**
	 * The last failed Google connection, stored by plusConnectionFailedListener. While it is
	 * non-null, signInGoogle starts resolution instead of connecting again. It is cleared after a
	 * successful resolution or when the resolution intent cannot be sent.
	 */
	private static ConnectionResult mConnectionResult;
	private static ProgressDialog progressDialog;
	
	/**
	 * Request code that lets onActivityResult recognize the result of a Google Play resolution.
	 */
	private static final int REQUEST_CODE_RESOLVE_ERR = 9000;
	public static final String GMAIL_SCOPE = "oauth2:https://www.googleapis.com/auth/gmail.compose";
	
	
	/** GOOGLE PLUS EMAIL FUNCTIONS */
	public static void signInGoogle() {
		// Does nothing when already connected. First call: mConnectionResult is null, so the
		// progress dialog is shown and connect runs. If that fails, the failure listener stores
		// the result, and the next call starts its resolution.
		if(!plusClient.isConnected()) {
			if (mConnectionResult == null) {
		        progressDialog.show();
		        plusClient.connect();
			} 
			else {
				// Listeners see logged-out while the resolution screen is open.
				sendState(SocialNetwork.EMAIL, false);
			    try {
			    	mConnectionResult.startResolutionForResult(mActivity, REQUEST_CODE_RESOLVE_ERR);
			    } catch (IntentSender.SendIntentException e) {
			    	// If the resolution intent cannot be sent, the stored failure is dropped and a
			    	// plain connect is tried instead.
			    	mConnectionResult = null;
			    	plusClient.connect();
			    }
			}
		}
	}
	
	/**
	 * Acts only while connected. It clears the default account and revokes access, and the
	 * logged-out report comes from the revoke callback.
	 */
	public static void logoutGoogle() {
	    if (plusClient.isConnected()) {
	    	plusClient.clearDefaultAccount();
	    	plusClient.revokeAccessAndDisconnect(new PlusClient.OnAccessRevokedListener() {
				@Override
				public void onAccessRevoked(ConnectionResult status) {
				    plusClient.disconnect();
					sendState(SocialNetwork.EMAIL, false);
				}
	    	});
	    }
	}
	
	/**
	 * Order matters: spManager must be set before the VK and Google callbacks can run, and the
	 * Facebook helper is built with facebookCallback before its own onCreate is called.
	 */
	public static void onCreate(Bundle savedInstanceState, Activity activity) {
		mActivity = activity;
        spManager = SharedPrefsManager.getInstance(mActivity);
        VKUIHelper.onCreate(activity);
		VKSdk.initialize(vkListener, activity.getString(R.string.vkontakte_app_id));
		facebookHelper = new UiLifecycleHelper(activity, facebookCallback);
		facebookHelper.onCreate(savedInstanceState);
		
        // The callbacks passed here are defined further down in this class.
        plusClient = new PlusClient.Builder(mActivity, plusConnectionCallbacks, plusConnectionFailedListener)
                .setScopes("https://www.googleapis.com/auth/gmail.compose").build();
        progressDialog = new ProgressDialog(mActivity);
        progressDialog.setMessage("Signing in...");
	}
	
	/**
	 * Reconnects only if a Google sign-in was saved earlier, so a user who never signed in is not
	 * asked to.
	 */
	public static void onStart() {
        if (spManager.isUserAuthenticateIn(SocialNetwork.EMAIL)) {
        	plusClient.connect();
        }
	}

	public static void onResume(Activity activity) {
		mActivity = activity;
		VKUIHelper.onResume(mActivity);
		facebookHelper.onResume();
        // If no stored VK session can be restored, the saved VK flag is cleared; no listener is
        // called here.
        if(!VKSdk.wakeUpSession()) {
        	spManager.setUserAuthenticateIn(SocialNetwork.VK, false);
        }
		canInvokeDialog = true;
	}
	
	public static void onPause() {
		facebookHelper.onPause();
		canInvokeDialog = false;
	}
	
	/**
	 * Disconnecting here fires onDisconnected, which reports EMAIL as logged out until onStart
	 * reconnects.
	 */
	public static void onStop() {
		if (plusClient.isConnected())
			plusClient.disconnect();
	}
	
	public static void onDestroy(Activity activity) {
		mActivity = activity;
		VKUIHelper.onDestroy(mActivity);
		facebookHelper.onDestroy();
	}
	
	public static void onSaveInstanceState(Bundle outState) {
		facebookHelper.onSaveInstanceState(outState);
	}
	public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		mActivity = activity;
        // Only a successful resolution clears the stored failure and reconnects. A cancelled one
        // keeps it, so the next signInGoogle tries resolution again.
        if (requestCode == REQUEST_CODE_RESOLVE_ERR && resultCode == Activity.RESULT_OK) {
        	mConnectionResult = null;
        	plusClient.connect();
        }
		// Every result is also passed to the VK and Facebook helpers, whatever the request code.
		VKUIHelper.onActivityResult(mActivity, requestCode, resultCode, data);
		// A Facebook dialog error and a completed dialog both reset the open-dialog flag.
		facebookHelper.onActivityResult(requestCode, resultCode, data, new FacebookDialog.Callback() {
		    @Override
		    public void onError(FacebookDialog.PendingCall pendingCall, Exception error, Bundle data) {
		        Log.e("DEBUG", "FacebookDialog.Callback(), Error " + String.format("Error: %s", error.toString()));
		        clearFBDialogFlags();
		    }

		    @Override
		    public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data) {
		        Log.i("DEBUG", "FacebookDialog.Callback(), Success! "
		                + pendingCall.getRequestCode());
		        clearFBDialogFlags();
		    }
	    });
	}
	
	/**
	 * Opened: sets the flag, requests the name, notifies and reports true, so the listener can get
	 * true twice, once here and once from the name request. Closed: clears the flag and reports
	 * false. States that are neither opened nor closed are ignored.
	 */
	public static void onSessionStateChange(Session session, SessionState state, Exception exception) {
	    if ( state.isOpened()) {
	    	spManager.setUserAuthenticateIn(SocialNetwork.FACEBOOK, true);
	    	sendFBNameRequest();
	    	SocialUtils.notifyAuthChanges(mActivity);
	    	sendState(SocialNetwork.FACEBOOK, true);
	    }
	    else if (state.isClosed()) {
	    	spManager.setUserAuthenticateIn(SocialNetwork.FACEBOOK, false);
	    	sendState(SocialNetwork.FACEBOOK, false);
	    }
	}
	
	/**
	 * Sends an async GET for "me" on the active session. On success it stores the name, sends an
	 * analytics event with the user's id as its label, and reports true. On an error or null
	 * response it reports false but leaves the saved flag unchanged.
	 */
	private  static void sendFBNameRequest() {
		Request request = new Request(Session.getActiveSession(), "me", null, HttpMethod.GET, new Request.Callback() {
			
			@Override
			public void onCompleted(Response response) {
				if (response != null && response.getError() == null) {
					GraphObject user = response.getGraphObject();
					spManager.saveUserScreenName(SocialNetwork.FACEBOOK, (String)user.getProperty("name"));
					  // Get analytics instance
				  	EasyTracker easyTracker = EasyTracker.getInstance(mActivity);
					
					easyTracker.send(MapBuilder
							.createEvent(FACEBOOK_SELECTED, FACEBOOK_ID, (String)user.getProperty("id"), null)
							.build());
					sendState(SocialNetwork.FACEBOOK, true);
				}
				else {
					sendState(SocialNetwork.FACEBOOK, false);
				}
			}
		});
		request.executeAsync();
	}
    /** GOOGLE PLUS HANDLER EMAIL */
	
    private static GooglePlayServicesClient.ConnectionCallbacks plusConnectionCallbacks = new GooglePlayServicesClient.ConnectionCallbacks() {
        // Cancels the sign-in progress dialog and marks EMAIL as authenticated; the account name
        // is saved only if the client is still connected.
        @Override
        public void onConnected(Bundle connectionHint) {
            Log.d(SocialsUIHelper.class.getSimpleName(), "Google+ connected");
            progressDialog.cancel();
            spManager.setUserAuthenticateIn(SocialNetwork.EMAIL, true);
            if (plusClient.isConnected())
            	spManager.saveUserScreenName(SocialNetwork.EMAIL, plusClient.getAccountName());
        	sendState(SocialNetwork.EMAIL, true);
        }
        
        // Reports logged-out only; the saved EMAIL flag is left as it was.
        @Override
        public void onDisconnected() {
            Log.d(SocialsUIHelper.class.getSimpleName(), "Google+ disconnected");
        	sendState(SocialNetwork.EMAIL, false);
        }
    };
    
    /**
     * Always reports false and stores the result, even after resolution has started, so a later
     * signInGoogle can resolve it again.
     */
    private static GoogleApiClient.OnConnectionFailedListener plusConnectionFailedListener = new GoogleApiClient.OnConnectionFailedListener() {
        @Override
        public void onConnectionFailed(ConnectionResult result) {
        	sendState(SocialNetwork.EMAIL, false);
            if (result.hasResolution()) {
                try {
                    result.startResolutionForResult(mActivity, REQUEST_CODE_RESOLVE_ERR);
                } catch (IntentSender.SendIntentException e) {
                    // If the resolution intent cannot be sent, it retries connecting right away.
                    plusClient.connect();
                }
            }
            mConnectionResult = result;
        }
    };
    
    
	/**
	 * True unless addNewFacebookDialogFlag was called after the last Facebook dialog result.
	 */
	public static boolean isAllFBDialogsClosed() {
		return FLAG_FB_DIALOGS_CLOSED;
	}
	
	public static void clearFBDialogFlags() {
		FLAG_FB_DIALOGS_CLOSED = true;
	}
	
	public static UiLifecycleHelper getFBhelper() {
		return facebookHelper;
	}
	
	public static boolean isCanInvokeDialog() {
		return canInvokeDialog;
	}
	
}
