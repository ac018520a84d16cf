/*
 * Sets up the promise editor for a private motivator, where the promise goes to chosen friends
 * instead of to a network wall. After the base init it hides the social picker, marks the header
 * as a personal promise and wires two taps. The friends preview shows the chosen friends' names in
 * a dialog, and the add button hides the keyboard and asks the listener to open the login dialog.
 * The friend list is filled through updateConstructorViews; it feeds the preview text and also
 * decides whether the promise is valid.
 */
package net.obmetra.zdravo.habitizer_library.utils.view;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import java.util.List;

import net.obmetra.zdravo.habitizer_library.R;
import net.obmetra.zdravo.habitizer_library.listeners.LoginSocialNetworkListener;
import net.obmetra.zdravo.habitizer_library.model.motivators.Friend;
import net.obmetra.zdravo.habitizer_library.model.motivators.Motivator;
import net.obmetra.zdravo.habitizer_library.utils.TextViewUtils;

public class PrivateInitiator extends AbsPromiseInitiator {

	protected TextView mFriendsPreview;
	protected LoginSocialNetworkListener listener;

	public PrivateInitiator(Motivator motivator, Context context, LoginSocialNetworkListener listener) {
		super(motivator, context);
		this.listener = listener;
	}

	@Override
	public void init(View v) {
		super.init(v);

		// Network choice is hidden, because the targets here come from the friends list.
		socialPicker.setVisibility(View.GONE);
		
		motivatorType.setCompoundDrawablesWithIntrinsicBounds(
				mContext.getResources().getDrawable(R.drawable.motivator_icon_personal), null, null, null);
		motivatorType.setText(mContext.getString(R.string.motivator_title_private_promise));
		
		mFriendsPreview = (TextView) friendsPicker.findViewById(R.id.motivator_friends_preview);
		mFriendsPreview.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With no friends chosen, a tap does nothing instead of opening an empty dialog.
				if (friendsList.size() == 0) {
					return; 
				}
				AlertDialog dialog = new AlertDialog.Builder(mContext).setCancelable(true)
								.setMessage(TextViewUtils.getDialogFriendsNames(mContext, friendsList)).create();

				dialog.setCanceledOnTouchOutside(true);

				dialog.show();
			}
		});

		friendsPicker.findViewById(R.id.add_friends).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				InputMethodManager imm = (InputMethodManager)mContext.getSystemService(
				      Context.INPUT_METHOD_SERVICE);
				// The keyboard is hidden through the name field's window token before the login
				// dialog is asked for.
				imm.hideSoftInputFromWindow(name.getWindowToken() , 0);
				listener.showLoginDialog();
			}
		});
		
		warning.setText(mContext.getResources().getString(R.string.motivator_warning_private));
		
		createHintView(R.string.motivators_help_promis_private);
	}

	@Override
	public void createHintView(int messageID) {
		super.createHintView(messageID);
	}

	@Override
	public Motivator getResult() {
		return super.getResult();
	}

	@Override
	public boolean notValid() {
		// A private promise also needs at least one friend, so an empty list makes it invalid even
		// when the base checks pass.
		return super.notValid() || friendsList.isEmpty();
	}

	@Override
	public void updateConstructorViews(List<Friend> friends) {
		// A null or empty argument keeps the list already held, so the preview below is redrawn
		// from the old friends. A list of three friends replaces it, and all three names are
		// shown.
		if (friends != null && !friends.isEmpty()) {
			friendsList = friends;
		}
		mFriendsPreview.setText(TextViewUtils.getFriendsNames(mContext, friendsList));
	}
}
