/*
 * Shows an editor for one motivator, choosing a bet layout or a promise layout from the
 * motivator's type and handing the view to a type-specific initiator that fills it and reads it
 * back. newInstance keeps the motivator both in fields and in the arguments, and onCreate falls
 * back to the arguments when the fields are empty. On every onStart the fragment takes the host
 * activity's friends list, rebuilds the initiator and rewires the buttons. OK writes the
 * initiator's result into the motivator and, only when it is valid, returns it to the activity and
 * finishes; Cancel ends the friends selection with null and finishes.
 */
package net.obmetra.zdravo.habitizer_library.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;

import java.util.ArrayList;
import java.util.List;

import net.obmetra.zdravo.habitizer_library.R;
import net.obmetra.zdravo.habitizer_library.listeners.FriendsPickerListener;
import net.obmetra.zdravo.habitizer_library.listeners.LoginSocialNetworkListener;
import net.obmetra.zdravo.habitizer_library.model.motivators.Friend;
import net.obmetra.zdravo.habitizer_library.model.motivators.Motivator;
import net.obmetra.zdravo.habitizer_library.model.motivators.MotivatorType;
import net.obmetra.zdravo.habitizer_library.ui.dialogs.LoginDialog;
import net.obmetra.zdravo.habitizer_library.utils.SharedPrefsManager;
import net.obmetra.zdravo.habitizer_library.utils.view.AbsPromiseInitiator;
import net.obmetra.zdravo.habitizer_library.utils.view.BetInitiator;
import net.obmetra.zdravo.habitizer_library.utils.view.MotivatorInitiator;
import net.obmetra.zdravo.habitizer_library.utils.view.PrivateInitiator;
import net.obmetra.zdravo.habitizer_library.utils.view.PublicInitiator;

public class MotivatorPreviewFragment extends SherlockFragment implements LoginSocialNetworkListener {

	private SharedPrefsManager spManager;
	private Motivator mMotivator;
	/**
	 * Stays PUBLIC_PROMISE unless a setter or the arguments change it, so the promise layout is
	 * the fallback.
	 */
	private MotivatorType mType = MotivatorType.PUBLIC_PROMISE;
	private MotivatorInitiator initiator;
	/**
	 * Replaced in onStart only by a non-empty activity list, so an empty or null one keeps the
	 * current contents.
	 */
	private List<Friend> friends = new ArrayList<Friend>();

	public static MotivatorPreviewFragment newInstance(Motivator motivator) {
		MotivatorPreviewFragment fr = new MotivatorPreviewFragment();
		fr.setMotivatorType(motivator.getType());
		fr.setMotivator(motivator);
		// Kept in the arguments too, so a fragment restored by the system edits the same one.
		Bundle args = new Bundle();
		args.putSerializable("motivator", motivator);
		fr.setArguments(args);

		return fr;
	}
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		int layoutId;
		// Only BET gets the bet layout; both promise types share the promise layout, and init
		// expects ok_button and cancel_button in either one.
		if (mType == MotivatorType.BET) {
			layoutId = R.layout.layout_motivator_constructor_bet;
		} else {
			layoutId = R.layout.layout_motivator_constructor_promise;
		}

		View v = inflater.inflate(layoutId, null);
		return v;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The retained instance keeps mMotivator and friends across configuration changes; after
		// a restore by the system the motivator and its type come from the arguments.
		setRetainInstance(true);
		if (mMotivator == null && getArguments() != null) {
			setMotivator((Motivator) getArguments().getSerializable("motivator"));
			// The type is taken from the restored motivator so that onCreateView, which runs after
			// this, inflates the matching layout.
			setMotivatorType(mMotivator.getType());
		}
		spManager = SharedPrefsManager.getInstance(getActivity());
		Log.d("DEBUG", "MotivatorPreviewFragment: onCreate()");
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Log.d("DEBUG", "MotivatorPreviewFragment: onAttach()");
	}

	public void onResume() {
		super.onResume();
		Log.d("DEBUG", "MotivatorPreviewFragment: onResume()");
	};

	public void onStart() {
		super.onStart();
		Log.d("DEBUG", "MotivatorPreviewFragment: onStart()");

		// The cast requires the host activity to implement FriendsPickerListener; any other host
		// throws ClassCastException here.
		List<Friend> friendsSavedInActivity = ((FriendsPickerListener)getActivity()).getFriendsList();
		if (friendsSavedInActivity != null && !friendsSavedInActivity.isEmpty()) {
			friends = friendsSavedInActivity;
		}
		// Runs on each start, so a fresh initiator and fresh click listeners replace the earlier
		// ones, and the views are then filled with the current friends.
		init(getView());
		initiator.updateConstructorViews(friends);
	};

	protected void init(View v) {
		switch (mType) {
		case PUBLIC_PROMISE:
			initiator = new PublicInitiator(mMotivator, getSherlockActivity());
			break;

		case PRIVATE_PROMISE:
			// Only the private initiator receives this fragment as its LoginSocialNetworkListener.
			initiator = new PrivateInitiator(mMotivator, getActivity(), this);
			break;

		case BET:
			initiator = new BetInitiator(mMotivator, getActivity());
			break;

		// Any other type keeps whatever initiator was set before.
		default:
			break;
		}

		initiator.init(v);

		v.findViewById(R.id.ok_button).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// sets the motivator
						if (mMotivator == null) {
							// With no motivator yet, the initiator's result becomes the motivator
							// and gets this fragment's type stamped on it.
							mMotivator = initiator.getResult();
							mMotivator.setType(mType);
						} else {
							// The result is copied into the existing object before validation, so
							// an invalid attempt still leaves its values in mMotivator.
							mMotivator.setAll(initiator.getResult(), false);
						}
						if (initiator.notValid()) {
							Toast.makeText(getActivity(),
									R.string.motivator_err_toast_message,
									Toast.LENGTH_LONG).show();
						} else {
							// Uses the same "motivator" key that newInstance uses for the
							// arguments.
							getActivity().setResult(Activity.RESULT_OK,
									new Intent().putExtra("motivator",
											mMotivator));
							spManager.updateMotivatorsList(true);
							getActivity().finish();
						}

					}
				});

		v.findViewById(R.id.cancel_button).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						((FriendsPickerListener)getActivity()).onFriendsSelectionEnd(null);
						getActivity().finish();
					}
				});

	}

	public void setMotivatorType(MotivatorType type) {
		mType = type;
	}
	public void setMotivator(Motivator motivator) {
		mMotivator = motivator;
	}

	@Override
	public void showLoginDialog() {
		FragmentTransaction transaction = getChildFragmentManager()
				.beginTransaction();
		// Assumes the current initiator is an AbsPromiseInitiator; the dialog gets its friends
		// list and this fragment as the listener, and is shown through the child fragment manager
		// with no tag.
		LoginDialog.newInstance(this, ((AbsPromiseInitiator)initiator).getFriendsList()).show(transaction, null);
	}

}
