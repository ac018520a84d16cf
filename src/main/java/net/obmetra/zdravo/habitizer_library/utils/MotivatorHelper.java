/*
 * Builds the content of motivator posts and starts their delivery. For a motivator status it
 * chooses the message text, a picture string and the PNG bytes of a state image (a normal one, or
 * a wide one for email), and it can write bytes to a cache file. sendData starts the given service
 * for non-bet motivators. When Facebook or bet posting applies, it gets a post factory from
 * getPostFactory, has it create its posting strategies and then runs them.
 */
package net.obmetra.zdravo.habitizer_library.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;

import com.facebook.widget.FacebookDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import net.obmetra.zdravo.habitizer_library.R;
import net.obmetra.zdravo.habitizer_library.activity.AbsBaseActivity;
import net.obmetra.zdravo.habitizer_library.model.goal.Goal;
import net.obmetra.zdravo.habitizer_library.model.motivators.Friend;
import net.obmetra.zdravo.habitizer_library.model.motivators.Friend.SocialNetwork;
import net.obmetra.zdravo.habitizer_library.model.motivators.Motivator;
import net.obmetra.zdravo.habitizer_library.model.motivators.Motivator.Status;
import net.obmetra.zdravo.habitizer_library.model.motivators.MotivatorType;
import net.obmetra.zdravo.habitizer_library.strategies.post.BetPostFactory;
import net.obmetra.zdravo.habitizer_library.strategies.post.PostProccessesFlow;
import net.obmetra.zdravo.habitizer_library.strategies.post.SNprivatePostFactory;
import net.obmetra.zdravo.habitizer_library.strategies.post.SNpublicPostFactory;
import net.obmetra.zdravo.habitizer_library.strategies.post.SocialNetworksPostingFactory;

public class MotivatorHelper {
    
    /**
     * The message is the habit_preview string, the goal text in double quotes, a full stop and a
     * newline, followed by either the motivator's own message or the status text. For example,
     * PROMISE with the message "Every day" on goal "Run" gives the preview, then "Run" in quotes,
     * a full stop, a newline and "Every day". MANUALLY_FAIL puts the motivator_user_fail string
     * after the newline instead.
     */
    public static String getTextMessage(Motivator motivator, Status status, Context context, Goal goal) {
        String textOfStatus = "";
        // The custom message is used only for PROMISE, and only when it is non-null and non-empty.
        boolean isMessageExist = motivator.getContent().getMessage() != null &&
                !motivator.getContent().getMessage().isEmpty();

        // Any status other than these four leaves the status text empty.
        switch (status) {
            case PROMISE:
                textOfStatus = context.getString(R.string.motivator_i_promise);
                break;
            case MANUALLY_FAIL:
                textOfStatus = context.getString(R.string.motivator_user_fail);
                break;
            case WEEK_FAIL:
                textOfStatus = context.getString(R.string.motivator_week_fail);
                break;
            case SUCCESS:
                textOfStatus = context.getString(R.string.motivator_success);
                break;
        }

        String postInitiation = context.getString(R.string.habit_preview) + " " + '"' +
                goal.getText() + '"' + '.' + '\n';
        if (status == Status.PROMISE && isMessageExist) {
            postInitiation += motivator.getContent().getMessage();
        } else
            postInitiation += textOfStatus;

        return postInitiation;
    }

    /**
     * Returns the string resource chosen for the status; any other status leaves the id at 0.
     */
    public static String getPictureUrl(Status status, Context context) {
        int selectedStringId = 0;
        switch (status) {
            case PROMISE:
                selectedStringId = R.string.user_state_promise;
                break;
            case MANUALLY_FAIL:
                selectedStringId = R.string.user_state_manually_fail;
                break;
            case WEEK_FAIL:
                selectedStringId = R.string.user_state_week_fail;
                break;
            case SUCCESS:
                selectedStringId = R.string.user_state_success;
                break;
        }
        return context.getString(selectedStringId);
    }

    /**
     * Returns PNG bytes of the state picture for the status; any other status leaves the drawable
     * id at 0.
     */
    public static byte[] getPicture(Status status, Context context) {
        int selectedDrawableId = 0;
        switch (status) {
            case PROMISE:
                selectedDrawableId = R.drawable.user_state_swear;
                break;
            case MANUALLY_FAIL:
                selectedDrawableId = R.drawable.user_state_cancel;
                break;
            case WEEK_FAIL:
                selectedDrawableId = R.drawable.user_state_week_fail;
                break;
            case SUCCESS:
                selectedDrawableId = R.drawable.user_state_win;
                break;
        }
        return convertDrawableToBytes(context, selectedDrawableId);
    }

    /**
     * Same mapping as getPicture, but uses the wide drawable variants for email.
     */
    public static byte[] getEmailPicture(Status status, Context context) {
        int selectedDrawableId = 0;
        switch (status) {
            case PROMISE:
                selectedDrawableId = R.drawable.user_state_swear_wide;
                break;
            case MANUALLY_FAIL:
                selectedDrawableId = R.drawable.user_state_cancel_wide;
                break;
            case WEEK_FAIL:
                selectedDrawableId = R.drawable.user_state_week_fail_wide;
                break;
            case SUCCESS:
                selectedDrawableId = R.drawable.user_state_win_wide;
                break;
        }
        return convertDrawableToBytes(context, selectedDrawableId);
    }

    /**
     * The drawable must be a BitmapDrawable, or the cast throws ClassCastException. PNG is
     * lossless, so the quality argument 100 has no effect.
     */
    public static byte[] convertDrawableToBytes(Context context, int selectedDrawableId) {
        Bitmap bitmap = ((BitmapDrawable)context.getResources().getDrawable(selectedDrawableId)).getBitmap();
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        return stream.toByteArray();
    }

    /**
     * Writes the bytes to a file of that name in the app's cache dir, replacing earlier content.
     * Opening the stream already creates the file, so createNewFile finds it present.
     */
    public static File createFileFromBytes(byte[] bitmapdata, Context context, String name) {
        FileOutputStream fos;
        File file = new File(context.getCacheDir(), name);
        try {
            fos = new FileOutputStream(file);
            file.createNewFile();
            fos.write(bitmapdata);
            fos.flush();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }
    
    /**
     * The fragment must be attached to an AbsBaseActivity, whose database helper loads the friends
     * list and is passed to the post factories.
     */
    public static void sendData(Goal goal, Status status, Fragment fragment, Class serviceClass) {
        Motivator motivator = goal.getMotivator();
        MotivatorType motivatorType = motivator.getType();
        AbsDatabaseHelper helperDB = ((AbsBaseActivity)fragment.getActivity()).getDatabaseHelper();
        PostProccessesFlow postFactory = null;

        // Non-bet motivators always start serviceClass; Facebook posting is added only when one of
        // the content's friends is from Facebook.
        if (motivatorType != MotivatorType.BET) {
            // start the given service with the goal and its new status
            Intent intent = new Intent(fragment.getActivity(), serviceClass);
            intent.putExtra("goal", goal);
            // The status travels as its enum name string rather than as the enum value.
            intent.putExtra("status", status.name());
            fragment.getActivity().startService(intent);
            List<Friend> friends = helperDB.getListOfFriends(motivator.getContent());
            if (isFBwasSelected(friends)) {
                postFactory = MotivatorHelper.getPostFactory(helperDB,
                        fragment.getActivity(), motivator, status, goal);
                boolean showFBdialog = true;
                // A private promise shows the Facebook dialog only when both the message and share
                // dialogs can be presented; every other non-bet type always shows it.
                if (motivatorType == MotivatorType.PRIVATE_PROMISE) {
                    if (FacebookDialog.canPresentMessageDialog(fragment.getActivity(),
                            FacebookDialog.MessageDialogFeature.MESSAGE_DIALOG) &&
                            FacebookDialog.canPresentShareDialog(fragment.getActivity(),
                                    FacebookDialog.ShareDialogFeature.SHARE_DIALOG)) {
                        showFBdialog = true;
                    }
                    else {
                        showFBdialog = false;
                    }
                }
                ((SocialNetworksPostingFactory)postFactory).setShowFacebookDialog(showFBdialog);
            }
        } else if (status != Status.PROMISE) {
            // a bet is not processed on the promise itself
            postFactory = MotivatorHelper.getPostFactory(helperDB,
                    fragment.getActivity(), motivator, status, goal);
        }
        // Strategies are created before they are executed; with no factory, nothing is posted.
        if (postFactory != null) {
            postFactory.createPostingStrategies();
            postFactory.executeStrategies();
        }

    }

    /**
     * 
     * @param database
     *            Database Helper
     * @param context
     *            current context
     * @param motivator
     *            selected motivatorPromise
     * @param status
     *            motivators status
     * @param goal
     *            current goal
     */
    public static PostProccessesFlow getPostFactory(AbsDatabaseHelper database,
            Context context, Motivator motivator, Status status, Goal goal) {
        // A motivator type other than these three yields null.
        PostProccessesFlow postFactory = null;
        switch (motivator.getType()) {
            case PUBLIC_PROMISE:
                postFactory = new SNpublicPostFactory(motivator, status,
                        context, database, goal);
                break;
            case PRIVATE_PROMISE:
                postFactory = new SNprivatePostFactory(motivator, status,
                        context, database, goal);
                break;
            case BET:
                postFactory = new BetPostFactory(motivator, status, context,
                        database, goal);
                break;
        }
        return postFactory;
    }

    /**
     * Returns true at the first Facebook friend; an empty list gives false.
     */
    public static boolean isFBwasSelected(List<Friend> friends) {
        for (Friend friend : friends) {
            if (friend.getFromNetwork() == SocialNetwork.FACEBOOK) {
                return true;
            }
        }
        return false;
    }


}
