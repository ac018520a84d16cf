/*
 * Binds a Motivator to an editing form. The constructor supplies a blank, inactive Motivator with
 * empty Content when none is given. init looks up the shared name, warning, type and tooltip views
 * and keeps the motivator's name in step with the name field; subclasses add their own fields on
 * top by calling super.init first. getResult and notValid read the form back, so both need init to
 * have run. createHintView wires the help icon to toggle a tooltip, with helpView holding the
 * tooltip currently shown.
 */
package net.obmetra.zdravo.habitizer_library.utils.view;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.nhaarman.supertooltips.ToolTip;
import com.nhaarman.supertooltips.ToolTipRelativeLayout;
import com.nhaarman.supertooltips.ToolTipView;

import net.obmetra.zdravo.habitizer_library.R;
import net.obmetra.zdravo.habitizer_library.model.motivators.Content;
import net.obmetra.zdravo.habitizer_library.model.motivators.Motivator;
import net.obmetra.zdravo.habitizer_library.utils.ThemeSwitcher;

public abstract class AbsMotivatorInitiator implements MotivatorInitiator {

  protected Motivator mMotivator;
  protected EditText name;
  protected TextView warning;
  protected TextView motivatorType;
  protected Context mContext;
  protected View root;
  
  protected ToolTipRelativeLayout mToolTipFrameLayout;
  protected ToolTipView helpView;

  /**
   * Clearing helpView when the tooltip itself is clicked lets the next tap on the help icon show a
   * new tooltip instead of calling remove on the old one.
   */
  protected final ToolTipView.OnToolTipViewClickedListener onToolTipClickListener = new ToolTipView.OnToolTipViewClickedListener() {

    @Override
    public void onToolTipViewClicked(ToolTipView toolTipView) {
      helpView = null;
    }
  };

  public AbsMotivatorInitiator(Motivator motivator, Context context) {
    mContext = context;
    // A new Content is attached so subclasses can call getContent on a fresh motivator without a
    // null check.
    if (motivator == null) {
      mMotivator = new Motivator();
      mMotivator.setState(Motivator.State.INACTIVE);
      mMotivator.setContent(new Content());
    } else {
      mMotivator = motivator;
    }
  }

  @Override
  public void init(View v) {
    root = v;
    name = (EditText) v.findViewById(R.id.motivator_name);
    warning = (TextView) v.findViewById(R.id.motivator_warning);
    if (mMotivator.getName() != null && !mMotivator.getName().isEmpty()) {
      name.setText(mMotivator.getName());
    }
    name.addTextChangedListener(new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
        mMotivator.setName(s.toString());
      }
    });
    // The focus request is posted to a Handler on the calling thread and runs about 200 ms later,
    // rather than during init itself.
    new Handler().postDelayed(new Runnable() {
      @Override
      public void run() {
        name.requestFocus();
      }
    }, 200);
    motivatorType = (TextView) v.findViewById(R.id.motivator_type);
    mToolTipFrameLayout = (ToolTipRelativeLayout) v.findViewById(R.id.activity_main_tooltipframelayout);
  }

  @Override
  public Motivator getResult() {
    // The name is copied once more from the field, so the result matches the field text at the
    // moment of the call.
    mMotivator.setName(name.getText().toString());
    return mMotivator;
  }

  @Override
  public boolean notValid() {
    // Only an empty name counts as invalid; a name of just spaces, such as " ", has length above
    // zero and passes.
    return TextUtils.isEmpty(name.getText());
  }
  
  @Override
  public void createHintView(int messageID) {
    
    View help = root.findViewById(R.id.help);
    final ToolTip toolTip = new ToolTip()
        .withText(messageID)
        .withColor(ThemeSwitcher.getAttributeValue((Activity) mContext, R.attr.cardItemBg));
    
    help.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Each tap toggles the tooltip: with none shown, one is anchored to the type header;
        // otherwise the shown one is removed.
        if (helpView == null) {
          helpView = mToolTipFrameLayout.showToolTipForView(toolTip, root.findViewById(R.id.motivator_type));
          helpView.setOnToolTipViewClickedListener(onToolTipClickListener);
        } else {
          helpView.remove();
          helpView = null;
        }
      }
    });
  }
}
