/*
 * Supplies the app-specific hooks of HabitizerNotificationReceiver: which widget to refresh, which
 * activity opens to check habits, and which database helper to use. It works through the inherited
 * context and helper fields, and fetches the helper only once before reusing it.
 */
package net.obmetra.zdravo.productivity.notifications;

import android.content.Intent;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import net.obmetra.zdravo.habitizer_library.notifications.HabitizerNotificationReceiver;
import net.obmetra.zdravo.habitizer_library.utils.AbsDatabaseHelper;
import net.obmetra.zdravo.productivity.DatabaseHelper;
import net.obmetra.zdravo.productivity.activity.CheckActivity;
import net.obmetra.zdravo.productivity.ui.widgets.home.StatusWidget;
import net.obmetra.zdravo.productivity.ui.widgets.home.WidgetsUtils;

public class NotificationReceiver extends HabitizerNotificationReceiver {
    @Override
    protected void updateWidgets() {
        WidgetsUtils.updateFromActivity(context, StatusWidget.class);
    }

    @Override
    protected void startCheckActivity() {
        Intent check = new Intent(CHANGE_HABITS_STATUS);
        // Starting an activity from a receiver's context needs FLAG_ACTIVITY_NEW_TASK. CLEAR_TASK
        // wipes any existing task for the activity, so CheckActivity starts as its root.
        check.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        check.setClass(context, CheckActivity.class);
        context.startActivity(check);
    }

    @Override
    protected AbsDatabaseHelper getHelper() {
        if (helper == null) {
            helper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
        }
        return helper;
    }
}
