/*
 * Sets up the promise editor for a public motivator, which is posted to social network walls
 * instead of being sent to friends. Init hides the friends picker and the email and Google icons,
 * then ticks the icon of each network already in the friends list. getResult turns the ticked
 * icons back into that list, one Friend per network, before the base class builds the motivator.
 */
package net.obmetra.zdravo.habitizer_library.utils.view;

import android.view.View;

import com.actionbarsherlock.app.SherlockFragmentActivity;

import java.util.List;

import net.obmetra.zdravo.habitizer_library.R;
import net.obmetra.zdravo.habitizer_library.model.motivators.Content;
import net.obmetra.zdravo.habitizer_library.model.motivators.Friend;
import net.obmetra.zdravo.habitizer_library.model.motivators.Motivator;
import net.obmetra.zdravo.habitizer_library.utils.socials.SocialUtils;

public class PublicInitiator extends AbsPromiseInitiator {

	protected SherlockFragmentActivity activity;

	public PublicInitiator(Motivator motivator, SherlockFragmentActivity activity) {
		super(motivator, activity);
		this.activity = activity;
	}

	@Override
	public void init(View v) {
		super.init(v);

		friendsPicker.setVisibility(View.GONE);
		// Icons are indexed by SocialNetwork ordinal, so socialIcons must hold one icon per
		// network, in enum order.
		socialIcons[Friend.SocialNetwork.EMAIL.ordinal()].setVisibility(View.GONE);
		socialIcons[Friend.SocialNetwork.GOOGLE.ordinal()].setVisibility(View.GONE);
		for (Friend.SocialNetwork network : SocialUtils.socialNetworksSelected(friendsList)) {
			socialIcons[network.ordinal()].setChecked(true);
		}
		
		warning.setText(mContext.getResources().getString(R.string.motivator_warning_public));
		
		createHintView(R.string.motivators_help_promis_public);

	}

	@Override
	public void createHintView(int messageID) {
		super.createHintView(messageID);
	}

	@Override
	public Motivator getResult() {
		Content content = mMotivator.getContent();
		// The list is rebuilt from the icons alone, so earlier entries do not survive. Each entry
		// stands for a wall on one network and shares the motivator's content.
		friendsList.clear();
		for (int i = 0; i < socialIcons.length; i++) {
			if (socialIcons[i].isChecked()) {
				Friend publicWall = new Friend();
				publicWall.setContent(content);
				// The index maps back to a network by ordinal. For example, if the icon at index 1
				// is ticked, the Friend gets SocialNetwork.values()[1].
				publicWall.setFromNetwork(Friend.SocialNetwork.values()[i]);
				friendsList.add(publicWall);
			}
		}
		return super.getResult();
	}

	@Override
	public boolean notValid() {
		boolean valid = false;
		// At least one network must be ticked, and the loop stops at the first ticked icon it
		// finds.
		for (Friend.SocialNetwork ntw : Friend.SocialNetwork.values()) {
		  if (socialIcons[ntw.ordinal()].isChecked())	{
			  valid = true;
			  break;
		  }
		}
		return super.notValid() || !valid;
	}
	
	@Override
	public void updateConstructorViews(List<Friend> friends) {
	}
}
