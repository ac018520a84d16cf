/*
 * Background service that posts a goal's motivator updates to outside services, or stores them as
 * pending posts when posting cannot run yet. An intent that carries a goal posts that goal's
 * motivator with the given status. An intent without a goal replays every stored pending post.
 * Both routes go through one execute step. That step checks network and social-network sign-in,
 * then either runs the posting flow or saves a PendingPost for a later run. Subclasses supply the
 * database helper, which every step uses to read and write goals and pending posts.
 */
package net.obmetra.zdravo.habitizer_library.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import net.obmetra.zdravo.habitizer_library.IDatabaseHelperContainer;
import net.obmetra.zdravo.habitizer_library.R;
import net.obmetra.zdravo.habitizer_library.model.goal.Goal;
import net.obmetra.zdravo.habitizer_library.model.motivators.Friend;
import net.obmetra.zdravo.habitizer_library.model.motivators.Motivator;
import net.obmetra.zdravo.habitizer_library.model.motivators.MotivatorType;
import net.obmetra.zdravo.habitizer_library.model.motivators.PendingPost;
import net.obmetra.zdravo.habitizer_library.notifications.Notificator;
import net.obmetra.zdravo.habitizer_library.strategies.post.PostProccessesFlow;
import net.obmetra.zdravo.habitizer_library.utils.AbsDatabaseHelper;
import net.obmetra.zdravo.habitizer_library.utils.MotivatorHelper;
import net.obmetra.zdravo.habitizer_library.utils.SharedPrefsManager;

public abstract class AbsPostService extends IntentService implements IDatabaseHelperContainer {

  public AbsPostService() {
    super("Post service");
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    // The goal is reloaded from the database, and so is its motivator with its inner objects, so
    // posting works on stored data rather than the serialized copy. The "status" extra must name a
    // Motivator.Status constant, because valueOf throws on an unknown name and on null.
    Goal goal = (Goal) intent.getSerializableExtra("goal");
    if (goal != null) {
      getDatabaseHelper().refreshGoal(goal);
      getDatabaseHelper().refreshMotivatorAndInner(goal.getMotivator());
      Motivator m = goal.getMotivator();
      Motivator.Status status = Motivator.Status.valueOf(
          intent.getStringExtra("status"));
      execute(m, status, goal);
    } else {
      // This branch runs when the intent has no goal. Each stored pending post is retried in turn.
      List<PendingPost> pendingPosts = getDatabaseHelper().getPendingPosts();
      if (pendingPosts != null) {
        for (PendingPost pPost : pendingPosts) {
          execute(pPost);
        }
      }
    }
  }

  private void execute(PendingPost pPost) {
    // A pending post with no motivator can never succeed, so it is deleted. Otherwise it is
    // deleted only when posting ran; a network answer comes after this deletion, so a failed
    // retry then stores a new pending post.
    if (pPost.getMotivator() == null || execute(pPost.getMotivator(), pPost.getMotivatorStatus(), pPost.getGoal())) {
      getDatabaseHelper().deletePendingPost(pPost);
    }
  }

  /**
   * Returns true when the posting flow ran and false when the post was stored as pending. Only the
   * precondition check decides the result; any outcome of the posting flow itself is not reflected
   * in it.
   */
  private boolean execute(Motivator motivator, Motivator.Status status, Goal goal) {
    boolean isSuccessful = true;
    if (isPreconditionsPerformed(motivator)) {
      PostProccessesFlow postFactory = MotivatorHelper.getPostFactory(
          getDatabaseHelper(), this, motivator,
          status, goal);
      // The strategies have to be created before they are executed; the flow object keeps them
      // between the two calls.
      postFactory.createPostingStrategies();
      postFactory.executeStrategies();
      isSuccessful = true;
    } else {
      // The goal, motivator and status are saved so a later goal-less intent can retry this exact
      // post.
      PendingPost pPost = new PendingPost(goal, motivator, status);
      getDatabaseHelper().createPendingPost(pPost);
      isSuccessful = false;
    }

    return isSuccessful;
  }


  /**
   * Check that all preconditions are performed.
   * @param motivator Motivator
   */
  private boolean isPreconditionsPerformed(Motivator motivator) {
    boolean isPerformed = true;
    // BET motivators skip both checks and always count as ready. Other types first need a network
    // connection, and only when connected is social sign-in checked. As a result, at most one
    // warning is raised per call.
    if (motivator.getType() != MotivatorType.BET) {
      String toastMSG = getInternetConnectionMSG();
      if (!TextUtils.isEmpty(toastMSG)) {
        // An offline warning carries no settings link. The sign-in warning at the next check does,
        // because the user can fix it in preferences.
        notifyUserWrongPrecondition(toastMSG, false);
        isPerformed = false;
      } else {
        toastMSG = getSocialNetworksMSG(motivator);
        if (!TextUtils.isEmpty(toastMSG)) {
          notifyUserWrongPrecondition(toastMSG, true);
          isPerformed = false;
        }
      }
    }
    return isPerformed;
  }

  /**
   * Send notification to user. You can`t perform posting operations without Internet or authentication
   * to the social network to which you want to send information.
   */
  @SuppressWarnings("deprecation")
  private void notifyUserWrongPrecondition(String message, boolean openSettings) {
    NotificationManager mNotificationManager = (NotificationManager) 
      getSystemService(Context.NOTIFICATION_SERVICE);
    // The id comes from Notificator, so it is shared with that class's own notifications.
    mNotificationManager.notify(Notificator.getNotificationId(this), getPreconditionsPostNotification(message, openSettings));
  }


  /**
   * Get preconditions failed notification.
   */
  @SuppressWarnings("deprecation")
  private Notification getPreconditionsPostNotification(String overallMSG, boolean openSettings) {
    NotificationCompat.Builder mBuilder = 
        new NotificationCompat.Builder(this)
      .setSmallIcon(R.drawable.ic_launcher)
      .setContentTitle(getString(R.string.motivators_warn_post_title))
      .setContentText(overallMSG).setAutoCancel(true);
          
    // Only the sign-in warning opens preferences. The activity is reached by an action string
    // taken from resources, not by a class. NEW_TASK plus CLEAR_TASK starts it in a fresh task.
    // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across these warnings.
    if (openSettings) {
      // Creates an Intent for the Activity
      Intent preferences = new Intent();
      // Sets the Activity to start in a new, empty task
      preferences.setAction(getString(R.string.notification_open_preferences_activity));
      preferences.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | 
    	Intent.FLAG_ACTIVITY_CLEAR_TASK);
      // Creates the PendingIntent
      PendingIntent resultPendingIntent =
        PendingIntent.getActivity(
    	    this,
    	    0,
    	    preferences,
    	    PendingIntent.FLAG_UPDATE_CURRENT
    	);
          
      mBuilder.setContentIntent(resultPendingIntent);  
    }
   
    return mBuilder.build();
  }

  /**
   * Checks Internet Connection and generate corresponded MSG.
   * @return MSG for User
   */
  private String getInternetConnectionMSG() {
    ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo ni = cm.getActiveNetworkInfo();
    // An empty string means connected. Callers test it with TextUtils.isEmpty rather than with a
    // boolean.
    return ni != null && ni.isConnected() ? "" : getApplicationContext().getString(R.string.motivators_warn_internet);
  }

  /**
   * Creates warning message if user isn't authenticated in corresponded social networks.
   * @param motivator Motivator
   * @return MSG for User
   */
  @SuppressWarnings("ConstantConditions")
  public String getSocialNetworksMSG(Motivator motivator) {
    // Builds the resource prefix followed by the distinct network names whose sign-in is missing,
    // in first-seen order. For friends on networks A, B and A with only B signed in, the result is
    // the prefix plus "A". Two missing networks give the prefix plus "A, B". The prefix is
    // appended with no separator of its own.
    StringBuilder sb = new StringBuilder();
    sb.append(getString(R.string.motivators_warn_socials));

    List<String> notAuthNetworks = new ArrayList<String>();
    List<Friend> friends = getDatabaseHelper().getListOfFriends(motivator.getContent());
    if (friends != null) {
      for (Friend friend : friends) {
        String networkName = friend.getFromNetwork().toString();
        // Friends on networks the user is signed in to are skipped before the duplicate check.
        if (SharedPrefsManager.getInstance(getApplicationContext()).isUserAuthenticateIn(friend.getFromNetwork())) {
          continue;
        }
        if (!notAuthNetworks.contains(networkName)) {
          notAuthNetworks.add(networkName);
        }
      }
    }
    Log.d("DEBUG", "AbsPostService getSocialNetworksMSG " + notAuthNetworks);

    int networksCount = notAuthNetworks.size();
    for (int i = 0; i < networksCount; i++) {
      sb.append(notAuthNetworks.get(i));
      if (i != networksCount - 1) {
        sb.append(", ");
      }
    }

    // With no missing network the prefix is dropped and the empty string signals that the
    // precondition holds.
    return networksCount > 0 ? sb.toString() : "";
  }

  @Override
  public abstract AbsDatabaseHelper getDatabaseHelper();
}
