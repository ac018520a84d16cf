/*
 * Lets the user pick social networks for choosing friends and hands the choice to the host
 * activity, which must implement FriendsPickerListener. Icons are pre-checked for networks already
 * used by the given friends. Google is always hidden, and Facebook is shown only when it can be
 * used. On OK a Facebook choice sends one placeholder Friend and calls the parent's onStart, and
 * any other chosen networks open a FriendlistParent fragment on the back stack. Choosing none
 * leaves the dialog open with a warning.
 */
package net.obmetra.zdravo.habitizer_library.ui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.facebook.widget.FacebookDialog;

import java.util.ArrayList;
import java.util.List;

import net.obmetra.zdravo.habitizer_library.R;
import net.obmetra.zdravo.habitizer_library.activity.AbsBaseActivity;
import net.obmetra.zdravo.habitizer_library.listeners.FriendsPickerListener;
import net.obmetra.zdravo.habitizer_library.model.motivators.Friend;
import net.obmetra.zdravo.habitizer_library.ui.fragments.socials.FriendlistParent;
import net.obmetra.zdravo.habitizer_library.ui.widgets.CheckableImageView;
import net.obmetra.zdravo.habitizer_library.utils.ReviewHelper;
import net.obmetra.zdravo.habitizer_library.utils.socials.SocialUtils;

public class LoginDialog extends DialogFragment {

    private ViewGroup rootView;
    /**
     * Friends already selected; only their networks are read, to pre-check icons.
     */
    private List<Friend> friends;
    /**
     * Fragment whose onStart is called after a Facebook choice.
     */
    private Fragment parent;
    private View bottomBar;

    /**
     * The field holds the caller's list itself, while the arguments get a new ArrayList copy, so
     * later changes to selectedFriends reach the field but not the arguments.
     */
    public static LoginDialog newInstance(Fragment fragment, List<Friend> selectedFriends) {
        LoginDialog dialog = new LoginDialog();
        dialog.setFriends(selectedFriends);
        dialog.setParent(fragment);
        // The friends are kept in the arguments too, so a dialog recreated by the system has them.
        Bundle args = new Bundle();
        args.putSerializable("friends", new ArrayList<Friend>(selectedFriends));
        dialog.setArguments(args);
        return dialog;
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A dialog recreated by the system has lost its fields; it is shown in its parent's
        // child fragment manager.
        if (friends == null)
            friends = (List<Friend>) getArguments().getSerializable("friends");
        if (parent == null)
            parent = getParentFragment();
        // The button bar is appended to the network layout rather than set as dialog buttons, with
        // cancel hidden so OK is the only button.
        rootView = (ViewGroup) View.inflate(getActivity(), R.layout.social_networks, null);
        bottomBar = View.inflate(getActivity(), R.layout.dialog_ok_cancel_button_bar, null);
        bottomBar.findViewById(R.id.cancel_button).setVisibility(View.GONE);
        // The icons array is indexed by SocialNetwork ordinal; the visibility lookups, the
        // pre-checking and the OK loop all rely on that order.
        final CheckableImageView[] socialIcons = SocialUtils.initSocialButtons(rootView,
                (SherlockFragmentActivity) getActivity());
        socialIcons[Friend.SocialNetwork.GOOGLE.ordinal()].setVisibility(View.GONE);
        boolean shareDialog = FacebookDialog.canPresentShareDialog(getActivity(),
                FacebookDialog.ShareDialogFeature.SHARE_DIALOG);
        FacebookDialog.MessageDialogFeature[] features = new FacebookDialog.MessageDialogFeature[] {
                FacebookDialog.MessageDialogFeature.MESSAGE_DIALOG, FacebookDialog.MessageDialogFeature.PHOTOS
        };
        boolean messageDialog = FacebookDialog.canPresentMessageDialog(getActivity(), features);
        // Facebook is offered only when both its share and message dialogs are available
        int FBvisibility = shareDialog && messageDialog ? View.VISIBLE : View.GONE;
        socialIcons[Friend.SocialNetwork.FACEBOOK.ordinal()].setVisibility(FBvisibility);
        // Checks the icon of each network found among the passed-in friends.
        for (Friend.SocialNetwork network : SocialUtils.socialNetworksSelected(friends)) {
            socialIcons[network.ordinal()].setChecked(true);
        }
        rootView.addView(bottomBar);
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setView(rootView);
        dialog.setTitle(R.string.dialog_login_title);

        // The host is first sent null, then the checked networks other than Facebook are collected
        // by name, and Facebook is handled on its own.
        bottomBar.findViewById(R.id.ok_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((FriendsPickerListener) getActivity()).onFriendsSelectionEnd(null);
                Bundle selectedNetworks = new Bundle();
                List<String> networkNames = new ArrayList<>();
                // Example: with one other network and Facebook checked, networkNames gets that one
                // name and the Facebook placeholder is also sent, so both branches below run.
                for (int i = 0; i < socialIcons.length; i++) {
                    if (socialIcons[i].isChecked() && Friend.SocialNetwork.values()[i] != Friend.SocialNetwork
                            .FACEBOOK)
                        networkNames.add(Friend.SocialNetwork.values()[i].toString());
                }
                boolean FBselected = socialIcons[Friend.SocialNetwork.FACEBOOK.ordinal()].isChecked();
                if (FBselected) {
                    List<Friend> selectedData = new ArrayList<>();
                    // A single Friend tagged with FACEBOOK represents the whole Facebook choice in
                    // the list sent to the host.
                    Friend invokeDialog = new Friend();
                    invokeDialog.setFromNetwork(Friend.SocialNetwork.FACEBOOK);
                    invokeDialog.setFriendName("Facebook friends");
                    selectedData.add(invokeDialog);
                    ((FriendsPickerListener) getActivity()).onFriendsSelectionEnd(selectedData);
                    parent.onStart();
                }
                // With nothing checked the dialog is not dismissed, so the user can choose again.
                if (networkNames.size() == 0 && !FBselected) {
                    Toast.makeText(getActivity(), R.string.msg_warn_no_networks, Toast.LENGTH_SHORT).show();
                } else {
                    if (networkNames.size() > 0) {
                        // Names come from the enum's toString and reach the new fragment in its
                        // arguments under selected_networks.
                        selectedNetworks.putStringArray("selected_networks",
                                networkNames.toArray(new String[networkNames.size()]));
                        ReviewHelper.newScreenOpened((AbsBaseActivity) getActivity());
                        FragmentTransaction trans = getActivity().getSupportFragmentManager().beginTransaction();
                        FriendlistParent fragment = new FriendlistParent();
                        fragment.setArguments(selectedNetworks);
                        // The list fragment replaces the contents of list_reminders and is added
                        // to the back stack, so back returns to the previous screen.
                        trans.replace(R.id.list_reminders, fragment);
                        trans.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                        trans.addToBackStack(null).commit();
                    }
                    // Dismissed only once at least one network, Facebook included, was chosen.
                    dismiss();
                }
            }
        });
        return dialog.create();
    }

    public void setFriends(List<Friend> friends) {
        this.friends = friends;
    }

    public void setParent(Fragment parent) {
        this.parent = parent;
    }
}
