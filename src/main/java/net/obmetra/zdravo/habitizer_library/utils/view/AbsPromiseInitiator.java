/*
 * Extends the motivator form with a promise message, a friends list and social-network buttons.
 * The constructor loads the friends already stored for the motivator's content. init binds the
 * message field and keeps the Content's message in step with it. getResult rewrites the stored
 * friend links and the message before the base class sets the name. mContext must be an
 * AbsBaseActivity, and also an Activity and a SherlockFragmentActivity once init runs.
 */
package net.obmetra.zdravo.habitizer_library.utils.view;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.SherlockFragmentActivity;

import java.util.ArrayList;
import java.util.List;

import net.obmetra.zdravo.habitizer_library.R;
import net.obmetra.zdravo.habitizer_library.activity.AbsBaseActivity;
import net.obmetra.zdravo.habitizer_library.model.motivators.Content;
import net.obmetra.zdravo.habitizer_library.model.motivators.Friend;
import net.obmetra.zdravo.habitizer_library.model.motivators.Motivator;
import net.obmetra.zdravo.habitizer_library.ui.widgets.CheckableImageView;
import net.obmetra.zdravo.habitizer_library.utils.NavigationUtils;
import net.obmetra.zdravo.habitizer_library.utils.SharedPrefsManager;
import net.obmetra.zdravo.habitizer_library.utils.socials.SocialUtils;

public abstract class AbsPromiseInitiator extends AbsMotivatorInitiator {

  protected List<Friend> friendsList = new ArrayList<Friend>();
  protected CheckableImageView socialIcons[] = new CheckableImageView[Friend.SocialNetwork.values().length];
  protected LinearLayout friendsPicker, socialPicker;
  protected EditText text;
  protected SharedPrefsManager spManager;
  
  public AbsPromiseInitiator(Motivator motivator, Context context) {
    super(motivator, context);
    // The cast requires the context to be an AbsBaseActivity; the result replaces the empty list
    // created at the field.
    friendsList = ((AbsBaseActivity) mContext)
          .getDatabaseHelper()
          .getMotivatorFriends(mMotivator.getContent());
    spManager = SharedPrefsManager.getInstance(context);
  }

  @Override
  public void init(View v) {
    super.init(v);
    text = (EditText) v.findViewById(R.id.motivator_promise);
    if (mMotivator.getContent().getMessage() != null &&
        !mMotivator.getContent().getMessage().isEmpty()) {
      text.setText(mMotivator.getContent().getMessage());
    }
    text.addTextChangedListener(new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
        mMotivator.getContent().setMessage(s.toString());
      }
    });
    String goal = ((Activity) mContext).getIntent().getStringExtra(NavigationUtils.GOAL_TEXT);
    if (goal != null && !goal.isEmpty()) {
      text.setHint(text.getHint().toString());
    }

    friendsPicker = (LinearLayout) v.findViewById(R.id.friends_picker);
    socialPicker = (LinearLayout) v.findViewById(R.id.public_socials);
    // The array created at the field is replaced by the buttons SocialUtils sets up in this view.
    socialIcons = SocialUtils.initSocialButtons(v, (SherlockFragmentActivity) mContext);
  }

  @Override
  public Motivator getResult() {
    Content content = mMotivator.getContent();
    (((AbsBaseActivity) mContext)
        .getDatabaseHelper()).deleteFriends(content);
    // An untouched field saves its hint text as the message.
    if (text.getText().toString().isEmpty()) {
      content.setMessage(text.getHint().toString());
    } else {
      content.setMessage(text.getText().toString());
    }
    content.setFriendsList(friendsList);
    // Each friend gets a back reference to the content it belongs to.
    for (Friend friend : friendsList) {
      friend.setContent(content);
    }
    return super.getResult();
  }
  
  @Override
  public boolean notValid() {
    // Validity follows the base rule alone: an empty message is allowed because getResult falls
    // back to the hint.
    return super.notValid();
  }

  /**
   * Returns the live list rather than a copy, so changes made by callers are what getResult
   * attaches.
   */
  public List<Friend> getFriendsList() {
    return friendsList;
  }
}
