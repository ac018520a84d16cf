/*
 * Shows a rating dialog built from the rate_dialog layout and, on confirm, records in shared
 * preferences that the user rated the app, then opens a second dialog chosen by the star value. A
 * rating of at least POSITIVE_RATE leads to a prompt that opens the app's market details page; a
 * lower rating leads to a prompt that starts an e-mail chooser prefilled with device and app
 * version details. The host activity is saved into a field in the first dialog's confirm handler
 * and read by the second dialog's handler, so the second dialog's actions depend on the first
 * having been confirmed. getMessage supplies the follow-up text.
 */
package net.obmetra.zdravo.habitizer_library.ui.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.RatingBar;

import net.obmetra.zdravo.habitizer_library.R;
import net.obmetra.zdravo.habitizer_library.utils.SharedPrefsManager;

/**
 * Asks the user to rate the app.
 * If the rating is high we open the market page, if not we ask for feedback
 * via e-mail
 *
 */
public class MakeReviewDialog extends DialogFragment {

    /**
     * Threshold on the RatingBar value; ratings equal to or above it count as positive.
     */
    private final static float POSITIVE_RATE = 4.0f;

    /**
     * Set only in the rating dialog's confirm handler and read later by the follow-up dialog's
     * buttons, after the rating dialog may already be dismissed.
     */
    private Activity activity;
    private SharedPrefsManager spManager;
    private RatingBar ratingBar;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        spManager = SharedPrefsManager.getInstance(getActivity());

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        
        View view = View.inflate(getActivity(), R.layout.rate_dialog, null);
        ratingBar = (RatingBar) view.findViewById(R.id.ratingBar);
        
        builder.setView(view);
        
        builder.setPositiveButton(android.R.string.yes,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // The rated flag is stored before branching, so it is recorded whichever
                        // follow-up the user sees, even if they then decline it.
                        spManager.setUserRatedApp();

                        activity = getActivity();

                        // Float.compare returns zero or less when the rating is at least the
                        // threshold: 4.0 gives 0 and 5.0 gives -1, both positive, while 3.5 gives
                        // 1, negative.
                        if (Float.compare(POSITIVE_RATE, ratingBar.getRating()) <= 0) {
                            showAfterReviewDialog(true);
                        } else {
                            showAfterReviewDialog(false);
                        }
                    }
                });

        // Later only closes the dialog; unlike the confirm button it leaves the rated flag unset.
        builder.setNegativeButton(R.string.later, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        
        return builder.create();
    }
    
    /**
     * Builds and shows a plain AlertDialog rather than a fragment, with the message from
     * getMessage and a confirm button whose action depends on isPositive.
     */
    private void showAfterReviewDialog (final boolean isPositive) {

        AlertDialog.Builder innerDialog = new AlertDialog.Builder(getActivity());

        innerDialog.setMessage(getMessage(isPositive));

        innerDialog.setPositiveButton(android.R.string.yes,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // If user likes Habitizer we send to Google Play

                        if (isPositive) {
                            // The market details URI is built from the premium_package string
                            // resource, not from this app's own package name.
                            activity.startActivity(new Intent(
                                    Intent.ACTION_VIEW, Uri.parse("market://details?id="
                                    + activity.getString(R.string.premium_package))));
                        } else { // else we send feedback
                            Intent intent = new Intent(Intent.ACTION_SENDTO);
                            intent.setType("text/plain");

                            StringBuilder sb = new StringBuilder();

                            try {
                                // If the package lookup throws, the device, Android version, app
                                // name and " v" are already appended, so the body ends without a
                                // version number.
                                sb.append("Device: " + Build.MANUFACTURER + " "
                                        + Build.PRODUCT + '\n')
                                        .append("Android version: "
                                                + Build.VERSION.RELEASE + '\n')
                                        .append(activity.getString(R.string.app_name))
                                        .append(" v")
                                        .append(activity.getPackageManager()
                                                .getPackageInfo(activity.getPackageName(), 0).versionName);
                            } catch (PackageManager.NameNotFoundException e) {
                                e.printStackTrace();
                            }

                            // The subject carries only the manufacturer and product; the body
                            // starts with a blank line followed by the collected details.
                            intent.putExtra(Intent.EXTRA_SUBJECT, Build.MANUFACTURER
                                    + " " + Build.PRODUCT);
                            intent.putExtra(Intent.EXTRA_TEXT, "\n"
                                    + sb.toString());
                            intent.setData(Uri.parse("mailto:feedback@mail.example"));
                            // Wrapping in a chooser lets the user pick which mail app handles the
                            // message.
                            activity.startActivity(Intent.createChooser(
                                    intent,
                                    activity.getString(R.string.chooser_email)));
                        }
                    }
                });

        innerDialog.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        innerDialog.show();
    }
    
    /**
     * Generates message for dialog depending on rating
     *
     * @param isPositive if true we send user to Google Play if no - to
     *                   feedback form
     * @return generated String
     */
    private String getMessage(boolean isPositive) {

        // Joins the common start text and one of two endings with a single space.
        StringBuilder sb = new StringBuilder(
                getActivity().getString(R.string.dialog_rate_message_start));

        sb.append(" ");

        if (isPositive) {
            sb.append(getActivity().getString(R.string.dialog_rate_message_end_positive));
        } else {
            sb.append(getActivity().getString(R.string.dialog_rate_message_end_negative));
        }

        return sb.toString();
    }
}
