/*
 * Shows the outcome of one habit in a dialog fragment and reacts to the user's choice. A Builder
 * collects the habit, database helper and listeners. Its show method adds a non-cancelable
 * HabitStatusDialog under a tag made from the class name plus a number, and the fragment builds
 * its AlertDialog through that Builder whenever onCreateDialog runs. isWeekEnd picks a week-end
 * summary, which needs an OnCloseDialogListener, or a finished-habit message, which needs an
 * OnHabitSuccessListener; isPositive picks the success or failure week-end variant. The failure
 * variant with a bet motivator lets the user pay the bet in coins to make the habit active again.
 */
package net.obmetra.zdravo.habitizer_library.ui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import java.sql.SQLException;

import net.obmetra.zdravo.habitizer_library.R;
import net.obmetra.zdravo.habitizer_library.activity.AbsBaseActivity;
import net.obmetra.zdravo.habitizer_library.listeners.OnCloseDialogListener;
import net.obmetra.zdravo.habitizer_library.model.DisplayCurrent;
import net.obmetra.zdravo.habitizer_library.model.goal.Current;
import net.obmetra.zdravo.habitizer_library.model.goal.Goal;
import net.obmetra.zdravo.habitizer_library.model.motivators.MotivatorType;
import net.obmetra.zdravo.habitizer_library.utils.AbsDatabaseHelper;
import net.obmetra.zdravo.habitizer_library.utils.FragmentsFillToolKit;
import net.obmetra.zdravo.habitizer_library.utils.ReviewHelper;
import net.obmetra.zdravo.habitizer_library.utils.SharedPrefsManager;
import net.obmetra.zdravo.habitizer_library.utils.TextViewUtils;

public class HabitStatusDialog extends DialogFragment {

    /**
     * Set by Builder.create and used unguarded in onCreateDialog, so the fragment must not be
     * shown without it.
     */
    private Builder mBuilder;
    private AlertDialog.Builder builder;

    public HabitStatusDialog setmBuilder(Builder mBuilder) {
        this.mBuilder = mBuilder;
        return this;
    }

    public HabitStatusDialog setBuilder(AlertDialog.Builder builder) {
        this.builder = builder;
        return this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps mBuilder, which is not stored in the arguments, alive when
        // the activity is recreated.
        setRetainInstance(true);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // getBuilder also rebinds the Builder's context to the current activity, so the listeners
        // built here use the live activity.
        return mBuilder.getBuilder(getActivity()).create();
    }

    @Override
    public void onDestroyView() {
        // For a retained fragment, clearing the dismiss listener stops the dialog's teardown
        // during activity recreation from dismissing the fragment itself.
        if (getDialog() != null && getRetainInstance())
            getDialog().setOnDismissListener(null);
        super.onDestroyView();
        Log.d("DEBUG", "DIALOG onDestroyView() -> !isFinishing " + !getActivity().isFinishing());
    }

    /**
     * Called by the finished-habit dialog with the displayed habit, whether the user pressed OK or
     * cancelled.
     */
    public interface OnHabitSuccessListener {
        void setSuccessStatus(DisplayCurrent displayCurrent);
    }

    /**
     * Holds what each dialog variant needs and builds it; context and fragmentManager are rebound
     * by show, create and getBuilder, so listeners always use the most recent activity.
     */
    public static class Builder {

        private DisplayCurrent displayCurrent;
        private Context context;
        private AbsDatabaseHelper helper;
        private FragmentManager fragmentManager;
        /**
         * Tag suffix set by show and used by closeDialog to find the same fragment; it stays 0 if
         * show was never called.
         */
        private int num;

        /**
         * With the defaults, and no setters called, getBuilder produces the failure week-end
         * variant.
         */
        private boolean isPositive = false;
        private boolean isWeekEnd = true;

        private OnCloseDialogListener onCloseListener = null;
        private OnHabitSuccessListener onHabitSuccessListener = null;

        public Builder(DisplayCurrent displayCurrent, Context context, AbsDatabaseHelper helper,
                FragmentManager manager) {
            this.displayCurrent = displayCurrent;
            this.context = context;
            this.helper = helper;
            this.fragmentManager = manager;
        }

        public Builder setPositive(boolean positive) {
            isPositive = positive;
            return this;
        }

        public Builder setWeekEnd(boolean weekEnd) {
            Log.d("DEBUG", "setWeekEnd " + weekEnd);
            isWeekEnd = weekEnd;
            return this;
        }

        public Builder setOnCloseDialogListener(OnCloseDialogListener listener) {
            onCloseListener = listener;
            return this;
        }

        public Builder setOnHabitSuccessListener(OnHabitSuccessListener listener) {
            onHabitSuccessListener = listener;
            return this;
        }

        /**
         * The chosen create method throws IllegalStateException if its required listener was never
         * set, so set the listeners before show.
         */
        public AlertDialog.Builder getBuilder(Context context) {
            this.context = context;
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(displayCurrent.getGoal());
            builder.setIcon(android.R.drawable.ic_dialog_info);
            if (isWeekEnd) {
                createWeekEnd(builder);
            } else {
                createFinish(builder);
            }
            return builder;
        }

        /**
         * Only wraps this Builder in a new fragment; show is what adds it to a fragment manager
         * under its tag.
         */
        public HabitStatusDialog create(Context context) {
            this.context = context;
            return new HabitStatusDialog().setmBuilder(this);
        }

        protected AlertDialog.Builder createWeekEnd(AlertDialog.Builder builder) {
            if (onCloseListener == null) {
                throw new IllegalStateException("For this dialog you need set OnCloseDialogListener");
            }
            if (isPositive) {
                createPositiveWeekEnd(builder);
            } else {
                createNegativeWeekEnd(builder);
            }
            return builder;
        }

        protected AlertDialog.Builder createNegativeWeekEnd(AlertDialog.Builder builder) {
            final Goal goal = getGoal();
            // The failure message is set first; when the goal has no motivator it is replaced
            // below by a generic one.
            builder.setMessage(TextViewUtils.getWeekFailMessage(context, goal));
            if (goal.getMotivator() != null) {
                // The motivator is refreshed through the helper before its type and bet are read.
                helper.refreshMotivatorAndInner(goal.getMotivator());
                // Any motivator other than a bet gets only an OK button that reports the close.
                if (goal.getMotivator().getType() != MotivatorType.BET) {
                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            onCloseListener.onCloseDialog();
                        }
                    });
                } else {
                    // For a bet, a custom button bar supplies the buttons: cancel is relabelled to
                    // end and gives up the bet, closing the fragment, while OK becomes continue.
                    View buttonBar = View.inflate(context, R.layout.dialog_ok_cancel_button_bar, null);
                    Button cancel = (Button) buttonBar.findViewById(R.id.cancel_button);
                    cancel.setText(R.string.end);
                    cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onBetCancel();
                        }
                    });
                    builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            onBetCancel();
                        }
                    });
                    // The bet is read once while the dialog is built, so both the continue check
                    // and the buy-button check use this value.
                    final int bet = goal.getMotivator().getContent().getBet();
                    Button ok = (Button) buttonBar.findViewById(R.id.ok_button);
                    ok.setText(R.string.b_continue);
                    ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Example: 30 coins and a bet of 10 saves 20 and reverts the goal's
                            // target to active; with 5 coins the difference is negative, so only a
                            // toast appears and the dialog stays open.
                            int total = SharedPrefsManager.getInstance(context).getBetsCount();
                            if (total - bet >= 0) {
                                SharedPrefsManager.getInstance(context).saveNewBetsCount(total - bet);
                                helper.revertHabitToActive(helper.getTargetByGoal(goal));
                                closeDialog();
                                onCloseListener.onCloseDialog();
                            } else {
                                Toast.makeText(context, R.string.dialog_week_end_negative_cash, Toast.LENGTH_SHORT)
                                        .show();
                            }
                        }
                    });
                    // The buy button appears when the coins left after paying would not cover
                    // another bet: with a bet of 10, a total of 15 shows it (15 - 10 = 5 < 10),
                    // while 20 does not.
                    if (SharedPrefsManager.getInstance(context).getBetsCount() - bet < bet) {
                        buttonBar.findViewById(R.id.neutral_button).setVisibility(View.VISIBLE);
                        Button buy = (Button) buttonBar.findViewById(R.id.neutral_button);
                        buy.setVisibility(View.VISIBLE);
                        buy.setText(R.string.buy_coins);
                        buy.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The intent carries only an action string from resources, so
                                // whichever activity is registered for that action is started.
                                Intent intent = new Intent();
                                intent.setAction(context.getString(R.string.notification_open_buy_coins_activity));
                                intent.putExtra("add_new_motivator", true);
                                context.startActivity(intent);
                            }
                        });
                    }
                    builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            onBetCancel();
                        }
                    });
                    builder.setView(buttonBar);
                    try {
                        // Building the bet variant already marks the goal's target as failed
                        // before the user chooses; continue then calls revertHabitToActive. An
                        // SQLException here is only printed and the dialog is still shown.
                        FragmentsFillToolKit.setStatus(context, helper.getTargetByGoal(goal).getId(),
                                Current.Status.FAILS, helper);
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // Without a motivator no bet handling is offered; OK just reports the close.
                builder.setMessage(R.string.dialog_week_end_negative);
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onCloseListener.onCloseDialog();
                    }
                });
            }
            return builder;
        }

        protected AlertDialog.Builder createPositiveWeekEnd(AlertDialog.Builder builder) {
            // Cancel and OK act alike: report the close, then offer the rating dialog, which needs
            // the context to be an AbsBaseActivity.
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    onCloseListener.onCloseDialog();
                    ReviewHelper.showRateDialog((AbsBaseActivity) context);
                }
            });

            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    onCloseListener.onCloseDialog();
                    ReviewHelper.showRateDialog((AbsBaseActivity) context);
                }
            });
            // The success text is built from the target id through the helper rather than from the
            // Goal object.
            builder.setMessage(TextViewUtils.getWeekPositiveMessage(context, displayCurrent.getIdTargetGoal(),
                    helper));
            return builder;
        }

        protected AlertDialog.Builder createFinish(AlertDialog.Builder builder) {
            if (onHabitSuccessListener == null) {
                throw new IllegalStateException("For this dialog you need set OnHabitSuccessListener");
            }
            // Both OK and cancel report success, so the listener runs however the dialog is left.
            builder.setMessage(TextViewUtils.getHabitPositiveFinishMessage(context, getGoal()));
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    onHabitSuccessListener.setSuccessStatus(displayCurrent);
                }
            });
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    onHabitSuccessListener.setSuccessStatus(displayCurrent);
                }
            });
            return builder;
        }

        /**
         * Reports the close to the listener before removing the fragment found by its tag.
         */
        public void onBetCancel() {
            onCloseListener.onCloseDialog();
            closeDialog();
        }

        private void closeDialog() {
            // The tag matches the one used in show; when no fragment carries it, the lookup gives
            // null and nothing is dismissed.
            HabitStatusDialog dialog = (HabitStatusDialog) fragmentManager.findFragmentByTag
                    (HabitStatusDialog.class.getName() + num);
            if (dialog != null) {
                dialog.dismiss();
            }
        }

        /**
         * The fragment manager is taken from the given context, which must be an AbsBaseActivity,
         * replacing the constructor's one. setCancelable(false) keeps back presses and outside
         * touches from closing the dialog.
         */
        public void show(int i, Context context) {
            num = i;
            this.fragmentManager = ((AbsBaseActivity) context).getSupportFragmentManager();
            DialogFragment d = create(context);
            d.setCancelable(false);
            d.show(fragmentManager, HabitStatusDialog.class.getName() + num);
        }

        /**
         * Looks the goal up through the helper by target id on every call, so each variant reads
         * it anew.
         */
        public Goal getGoal() {
            return helper.getGoalByTargetId(displayCurrent.getIdTargetGoal());
        }
    }
}
