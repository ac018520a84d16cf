/*
 * Wires the social-network toggle icons of a friend-picker view to login, logout and selection.
 * initSocialButtons places each icon in an array indexed by Friend.SocialNetwork ordinal and
 * attaches click handlers. A click on a network the user is not signed into starts its login
 * through findAndPressLoginButton; otherwise it toggles the icon's checked state.
 * findAndPressLoginButton handles sign-in and sign-out per network, keeping the icons in step
 * through SocialsUIHelper state listeners and the auth flags in SharedPrefsManager.
 * notifyAuthChanges broadcasts that auth state changed.
 */
package net.obmetra.zdravo.habitizer_library.utils.socials;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.facebook.widget.LoginButton;
import com.vk.sdk.VKSdk;

import java.util.ArrayList;
import java.util.List;

import net.obmetra.zdravo.habitizer_library.R;
import net.obmetra.zdravo.habitizer_library.activity.AbsBaseActivity;
import net.obmetra.zdravo.habitizer_library.model.motivators.Friend;
import net.obmetra.zdravo.habitizer_library.ui.widgets.CheckableImageView;
import net.obmetra.zdravo.habitizer_library.utils.SharedPrefsManager;

public class SocialUtils {

    public static final String NETWORKS_SELECTED = "selected_networks";

    /**
     * Finds the social network buttons and sets up their click handlers.
     */
    public static CheckableImageView[] initSocialButtons(final View v, final
            SherlockFragmentActivity activity) {
        // The view must contain all four select_* ids as CheckableImageView, or the casts and
        // listener calls below fail. The returned array is indexed by SocialNetwork ordinal, so
        // callers can look up an icon by its network.
        CheckableImageView[] socialIcons;
        // Sized by the enum so every network has a slot.
        socialIcons = new CheckableImageView[Friend.SocialNetwork.values().length];
        final SharedPrefsManager spManager = SharedPrefsManager.getInstance(activity);
        // In the same order as SocialNetwork enum
        View v_facebook = v.findViewById(R.id.select_facebook);
        View v_vk = v.findViewById(R.id.select_vk);
        View v_google = v.findViewById(R.id.select_google_plus);
        View v_email = v.findViewById(R.id.select_email);

        // Init social buttons
        final CheckableImageView[] cImageViews = socialIcons;
        // Final copy so the anonymous listeners can capture the root view and search it for login
        // buttons when they fire.
        final View view = v;

        cImageViews[ Friend.SocialNetwork.FACEBOOK.ordinal() ] = (CheckableImageView) v_facebook;
        cImageViews[ Friend.SocialNetwork.VK.ordinal() ] = (CheckableImageView) v_vk;
        cImageViews[ Friend.SocialNetwork.GOOGLE.ordinal() ] = (CheckableImageView) v_google;
        cImageViews[ Friend.SocialNetwork.EMAIL.ordinal() ] = (CheckableImageView) v_email;

        final CheckableImageView facebook = cImageViews[ Friend.SocialNetwork.FACEBOOK.ordinal() ];
        final CheckableImageView vk = cImageViews[ Friend.SocialNetwork.VK.ordinal() ];
        final CheckableImageView email = cImageViews[ Friend.SocialNetwork.EMAIL.ordinal() ];
        final CheckableImageView googlePlus = cImageViews[ Friend.SocialNetwork.GOOGLE.ordinal() ];

        // Long-click always goes to the login flow, even when already signed in; for VK and email
        // that flow offers to log out. Only Facebook, VK and email get a long-click handler.
        facebook.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                findAndPressLoginButton(view, Friend.SocialNetwork.FACEBOOK, activity);
                return true;
            }
        });

        facebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click while not signed in starts login without toggling. The icon's checked
                // state is then set by the state listener that findAndPressLoginButton registers.
                if (!spManager.isUserAuthenticateIn(Friend.SocialNetwork.FACEBOOK)) {
                    findAndPressLoginButton(view, Friend.SocialNetwork.FACEBOOK, activity);
                } else {
                    facebook.setChecked(!facebook.isChecked());
                }
            }
        });

        vk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!spManager.isUserAuthenticateIn(Friend.SocialNetwork.VK)) {
                    findAndPressLoginButton(view, Friend.SocialNetwork.VK, activity);
                } else {
                    vk.setChecked(!vk.isChecked());
                }
            }
        });

        vk.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                findAndPressLoginButton(view, Friend.SocialNetwork.VK, activity);
                return true;
            }
        });

        googlePlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // findAndPressLoginButton has no GOOGLE case, so this call returns without
                // starting a login or changing the icon.
                if (!spManager.isUserAuthenticateIn(Friend.SocialNetwork.GOOGLE)) {
                    findAndPressLoginButton(view, Friend.SocialNetwork.GOOGLE, activity);
                } else {
                    googlePlus.setChecked(!googlePlus.isChecked());
                }
            }
        });

        email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!spManager.isUserAuthenticateIn(Friend.SocialNetwork.EMAIL)) {
                    findAndPressLoginButton(view, Friend.SocialNetwork.EMAIL, activity);
                } else {
                    email.setChecked(!email.isChecked());
                }
            }
        });

        email.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                findAndPressLoginButton(view, Friend.SocialNetwork.EMAIL, activity);
                return true;
            }
        });

        return socialIcons;
    }

    /**
     * Starts sign-in, or for a signed-in VK or email account asks whether to sign out. activity
     * must be an AbsBaseActivity, since it is cast to one to reach the shared preferences. GOOGLE
     * and any other network fall to default and do nothing.
     */
    public static void findAndPressLoginButton(final View v, Friend.SocialNetwork type,
            SherlockFragmentActivity activity) {
        final SharedPrefsManager spManager = ((AbsBaseActivity) activity).accessSharedPreferences();
        switch (type) {
            case FACEBOOK:
                View checkable = v.findViewById(R.id.select_facebook);
                if (checkable != null) {
                    // Registers a listener so the icon follows the login result reported through
                    // SocialsUIHelper; the icon is looked up again when the callback fires.
                    SocialsUIHelper.addOnSocialsStateChangeListener(Friend.SocialNetwork.FACEBOOK,
                            new SocialsUIHelper.OnSocialsStateChangeListener() {
                        @Override
                        public void onChange(boolean isPositive) {
                            View checkable = v.findViewById(R.id.select_facebook);
                            if (checkable != null) {
                                ((CheckableImageView) checkable).setChecked(isPositive);
                            }
                        }
                    });
                }
                Log.d("DEBUG", "findAndPressLoginButton FACEBOOK");
                LoginButton loginButton = (LoginButton) v.findViewById(R.id.facebook_auth_btn);
                // Login is driven by clicking the Facebook LoginButton with id facebook_auth_btn,
                // which has to exist in v. The icon is not toggled here.
                loginButton.performClick();
                break;
            case VK:
                Log.d("DEBUG", "findAndPressLoginButton VK");
                final CheckableImageView vkButton = (CheckableImageView) v.findViewById(R.id.select_vk);
                // When already signed in, a dialog shows the stored screen name and offers logout.
                if (spManager.isUserAuthenticateIn(Friend.SocialNetwork.VK)) {
                    String logoutMsg = activity.getString(R.string.logout_vk_message) + " " +
                            spManager.getUserScreenName(Friend.SocialNetwork.VK);
                    AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
                    dialog.setMessage(logoutMsg)
                            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (vkButton != null) {
                                        // Cancel keeps the account, so the icon is set back to
                                        // checked.
                                        vkButton.setChecked(true);
                                    }
                                    dialog.dismiss();
                                }
                            })
                            .setPositiveButton(R.string.logout_message, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Logout order: end the VK SDK session, clear the stored flag,
                                    // uncheck the icon, then send the false state so other
                                    // listeners update too.
                                    VKSdk.logout();
                                    spManager.setUserAuthenticateIn(Friend.SocialNetwork.VK, false);
                                    if (vkButton != null) {
                                        vkButton.setChecked(false);
                                    }
                                    SocialsUIHelper.sendState(Friend.SocialNetwork.VK, false);
                                    dialog.dismiss();
                                }
                            })
                            .create()
                            .show();
                } else {
                    if (vkButton != null) {
                        // The listener is added before authorize so the icon follows the result
                        // reported through SocialsUIHelper.
                        SocialsUIHelper.addOnSocialsStateChangeListener(Friend.SocialNetwork.VK,
                                new SocialsUIHelper.OnSocialsStateChangeListener() {
                            @Override
                            public void onChange(boolean isPositive) {
                                vkButton.setChecked(isPositive);
                            }
                        });
                    }
                    // Starts VK authorization with the scope held in SocialsUIHelper.vkScope.
                    VKSdk.authorize(SocialsUIHelper.vkScope, true, false);
                }
                break;
            // The EMAIL entry signs in and out through Google via SocialsUIHelper.
            case EMAIL:
                final CheckableImageView emailButton = (CheckableImageView) v.findViewById(R.id.select_email);
                Log.d("DEBUG", "findAndPressLoginButton EMAIL");
                if (spManager.isUserAuthenticateIn(Friend.SocialNetwork.EMAIL)) {
                    String logoutMsg = activity.getString(R.string.logout_vk_message) + " " +
                            spManager.getUserScreenName(Friend.SocialNetwork.EMAIL);
                    AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
                    dialog.setMessage(logoutMsg)
                            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (emailButton != null) {
                                        emailButton.setChecked(true);
                                    }
                                    dialog.dismiss();
                                }
                            })
                            .setPositiveButton(R.string.logout_message, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Same logout steps as VK, except the flag and state are
                                    // cleared before the Google session is ended through
                                    // logoutGoogle.
                                    spManager.setUserAuthenticateIn(Friend.SocialNetwork.EMAIL, false);
                                    SocialsUIHelper.sendState(Friend.SocialNetwork.EMAIL, false);
                                    SocialsUIHelper.logoutGoogle();
                                    if (emailButton != null) {
                                        emailButton.setChecked(false);
                                    }
                                    dialog.dismiss();
                                }
                            })
                            .create()
                            .show();
                } else {
                    // Unlike the VK branch, sign-in is started before the state listener is
                    // registered.
                    SocialsUIHelper.signInGoogle();
                    if (emailButton != null) {
                        SocialsUIHelper.addOnSocialsStateChangeListener(Friend.SocialNetwork.EMAIL,
                                new SocialsUIHelper.OnSocialsStateChangeListener() {
                            @Override
                            public void onChange(boolean isPositive) {
                                emailButton.setChecked(isPositive);
                            }
                        });
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Returns each network found among the friends once, in order of first appearance; friends
     * from VK, Facebook and VK give [VK, FACEBOOK]. The contains check is linear, but the list
     * holds at most one entry per network.
     */
    public static List<Friend.SocialNetwork> socialNetworksSelected(List<Friend> friends) {
        List<Friend.SocialNetwork> networks = new ArrayList<Friend.SocialNetwork>();
        for (Friend f : friends) {
            Friend.SocialNetwork network = f.getFromNetwork();
            if (!networks.contains(network)) {
                networks.add(network);
            }
        }
        return networks;
    }

    /**
     * Sends an implicit broadcast whose action is the R.string.notification_change_in_socials_auth
     * text. Receivers must register for that same string to hear about auth changes.
     */
    public static void notifyAuthChanges(Activity activity) {
        Log.d("DEBUG", "notifyAuthChanges");
        Intent i = new Intent();
        i.setAction(activity.getString(R.string.notification_change_in_socials_auth));
        activity.sendBroadcast(i);
    }
}
