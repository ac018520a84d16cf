/*
 * Sets up the bet motivator form. On top of the base name field, it shows a coin amount that the
 * user changes through a number-picker dialog, and each confirmed bet is saved to the database at
 * once. The picker's upper bound follows the coin count kept in shared preferences. A tap on the
 * amount with no coins shows a toast in place of the dialog. getResult and notValid both read the
 * bet back from the amount text, so that text is the value the form works with.
 */
package net.obmetra.zdravo.habitizer_library.utils.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.sql.SQLException;
import java.util.List;

import net.obmetra.zdravo.habitizer_library.R;
import net.obmetra.zdravo.habitizer_library.activity.AbsBaseActivity;
import net.obmetra.zdravo.habitizer_library.model.motivators.Friend;
import net.obmetra.zdravo.habitizer_library.model.motivators.Motivator;
import net.obmetra.zdravo.habitizer_library.utils.SharedPrefsManager;
import net.simonvt.numberpicker.NumberPicker;

public class BetInitiator extends AbsMotivatorInitiator {
  
  /**
   * Lowest bet the picker offers.
   */
  private static final int MIN_BET = 1;
  protected SharedPrefsManager spManager;
  protected TextView betAmount;

  public BetInitiator(Motivator motivator, Context context) {
    super(motivator, context);
    spManager = SharedPrefsManager.getInstance(context);
  }

  @Override
  public void init(View v) {
    super.init(v);
    motivatorType.setCompoundDrawablesWithIntrinsicBounds(
        mContext.getResources().getDrawable(R.drawable.motivator_icon_cash), null, null, null);
    motivatorType.setText(mContext.getString(R.string.motivator_title_bet_promise));
    betAmount = (TextView) v.findViewById(R.id.bet_amount);

    LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    ViewGroup betAmountRoot = (ViewGroup) inflater.inflate(R.layout.dialog_set_number, null);
    // The dialog and picker are built once per init and reused on each tap of the amount.
    final NumberPicker betPicker = (NumberPicker) betAmountRoot.findViewById(R.id.preference_number_picker);
    final AlertDialog selectBetDialog = new AlertDialog.Builder(mContext)
      .setView(betAmountRoot)
      .setTitle(mContext.getString(R.string.motivator_bet_message))
      .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          int betNum = betPicker.getValue();
          // The motivator is written through the DAO right away, so a confirmed bet is stored
          // before getResult is called; an SQLException is only printed, and the on-screen amount
          // is still updated.
          mMotivator.getContent().setBet(betNum);
          try {
            ((AbsBaseActivity) mContext)
                .getDatabaseHelper()
                .getMotivatorDao()
                .update(mMotivator);
          } catch (SQLException e) {
            e.printStackTrace();
          }
          betAmount.setText(Integer.toString(betNum));
        }
      })
      .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
          // Cancelling leaves the bet unchanged; it only clears focus from the picker.
          betPicker.clearFocus();
        }
      })
      .create();
    // The range runs from 1 to the current coin count, for example 1 to 5 with five coins.
    betPicker.setMinValue(MIN_BET);
    betPicker.setMaxValue(SharedPrefsManager.getInstance(mContext).getBetsCount());
    // Blocking descendant focus keeps the picker's child views, including its input field, from
    // taking focus.
    betPicker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
    betPicker.setValue(mMotivator.getContent().getBet());
    SharedPreferences prefs = mContext.getSharedPreferences(SharedPrefsManager.BETS_TOTAL, Context.MODE_PRIVATE);
    // The listener is registered on the preferences file named BETS_TOTAL and reacts only to the
    // key of the same name, resetting the picker's maximum whenever the coin count changes.
    prefs.registerOnSharedPreferenceChangeListener(new SharedPreferences.OnSharedPreferenceChangeListener() {
      @Override
      public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (key.equals(SharedPrefsManager.BETS_TOTAL)) {
          betPicker.setMaxValue(SharedPrefsManager.getInstance(mContext).getBetsCount());
        }
      }
    });
    betAmount.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // A coin count of zero shows the buy-coins toast instead of opening the dialog.
        if (spManager.getBetsCount() == 0) {
          Toast.makeText(mContext, R.string.buy_coins_toast, Toast.LENGTH_LONG).show();
        } else {
          selectBetDialog.show();
        }
      }
    });
    // Shows the stored bet; this text is what getResult and notValid parse later.
    betAmount.setText(Integer.toString(mMotivator.getContent().getBet()));
    warning.setText(mContext.getResources().getString(R.string.motivator_warning_bet));
    createHintView(R.string.motivators_help_promis_bet);
    v.findViewById(R.id.buy_coins).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        startBuyCoins();
      }
    });
  }
  
  @Override
  public void createHintView(int messageID) {
    super.createHintView(messageID);
  }
  
  @Override
  public Motivator getResult() {
    // The bet is taken from the amount text, not from the picker.
    mMotivator.getContent().setBet(Integer.parseInt(betAmount.getText().toString()));
    return super.getResult();
  }
  
  @Override
  public boolean notValid() {
    boolean notValid = false;
    try {
      // Invalid when the bet is not above zero or the name is empty. For example, "0" gives !(0 >
      // 0), which is true, while "5" with the name "Walk" gives false.
      notValid = !(Integer.parseInt(betAmount.getText().toString()) > 0) || super.notValid();
    } catch (NumberFormatException e) {

    }
    return notValid;
  }

  @Override
  public void updateConstructorViews(List<Friend> friends) {
    // Nothing here
  }

  private void startBuyCoins() {
    // Opens the buy-coins screen with an implicit intent whose action comes from a string
    // resource, so it reaches whichever activity declares that action.
    Intent intent = new Intent();
    intent.setAction(mContext.getString(R.string.notification_open_buy_coins_activity));
    mContext.startActivity(intent);
  }
}
