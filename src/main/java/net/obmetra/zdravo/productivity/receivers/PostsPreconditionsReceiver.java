/*
 * Starts PostService in response to two broadcasts. One is a connectivity change, which counts
 * only when an active network is present and connected. The other is the app's own
 * social-authorization-changed action, whose name comes from a string resource. Any other action
 * is logged and ignored.
 */
package net.obmetra.zdravo.productivity.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import net.obmetra.zdravo.productivity.R;
import net.obmetra.zdravo.productivity.services.PostService;

public class PostsPreconditionsReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String broadcastAction = intent.getAction();
        Log.d("DEBUG", "PostsSenderPreconditionsBroadcast: broadcastAction");
        if ("android.net.conn.CONNECTIVITY_CHANGE".equals(broadcastAction)) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // getActiveNetworkInfo returns null when no network is active, so the null check comes
            // first; a change that drops the connection starts nothing.
            NetworkInfo ni = cm.getActiveNetworkInfo();
            if (ni != null && ni.isConnected()) {
                Log.d("DEBUG", "PostsSenderPreconditionsBroadcast: internet connection opened, " +
                        "starting service ...");
                context.startService(new Intent(context, PostService.class));
            }
        } else if (context.getString(R.string.notification_change_in_socials_auth).equals(broadcastAction)) {
            Log.d("DEBUG", "PostsSenderPreconditionsBroadcast: in authorization changes, " +
                    "starting service ...");
            context.startService(new Intent(context, PostService.class));
        }
    }
}
