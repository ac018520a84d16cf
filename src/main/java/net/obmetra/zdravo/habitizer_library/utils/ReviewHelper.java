/*
 * Decides when to show the rate-the-app dialog from two counters: a persisted app-open count
 * advanced by appOpened, and an in-memory count of screens opened during the current launch. The
 * dialog appears at most once per launch and never after the user has rated. The static state is
 * shared by every caller in the process.
 */
package net.obmetra.zdravo.habitizer_library.utils;

import android.app.Activity;

import net.obmetra.zdravo.habitizer_library.activity.AbsBaseActivity;
import net.obmetra.zdravo.habitizer_library.ui.dialogs.MakeReviewDialog;

public class ReviewHelper {

    public static final String RESTARTED_BY_APP = "restarted_by_app";
    private static final int F_LAUNCH = 1;
    /**
     * Launch counts on which SCREEN_COUNT screens trigger the dialog; the last value also caps
     * counting in appOpened.
     */
    private static final String APP_OPEN_COUNT = "3,6,9,15";
    private static final int F_SCREEN_COUNT = 6;
    private static final int SCREEN_COUNT = 3;
    /**
     * Static, so it survives switching activities but restarts at zero in a new process; appOpened
     * also resets it.
     */
    private static int screensCount = 0;
    private static boolean isRateDialogShown = false;

    // Counts opened screens and shows the rate dialog once enough were opened
    public static void newScreenOpened(AbsBaseActivity context) {
        final SharedPrefsManager prefs = SharedPrefsManager.getInstance(context);
        if (!prefs.isUserRatedApp() && !isRateDialogShown) {
            screensCount++;
            // Example: on the sixth launch the third screen opened shows the dialog; on the first
            // launch it takes six screens; on the second launch no screen shows it.
            if (isPredefinedCount(prefs.getAppOpensCount()) && screensCount >= SCREEN_COUNT) {
                showRateDialog(context);
            } else if (isFirstLaunch(prefs.getAppOpensCount()) && screensCount >= F_SCREEN_COUNT) {
                showRateDialog(context);
            }
        }
    }

    public static void showRateDialog(AbsBaseActivity context) {
        final SharedPrefsManager prefs = SharedPrefsManager.getInstance(context);
        if (!prefs.isUserRatedApp() && !isRateDialogShown) {
            final MakeReviewDialog reviewDialog = new MakeReviewDialog();
            reviewDialog.show(context.getSupportFragmentManager(), "dialog");
            isRateDialogShown = true;
        }
    }

    // Counts an app launch unless the app was restarted by itself
    public static void appOpened(Activity context) {
        final SharedPrefsManager prefs = SharedPrefsManager.getInstance(context);
        // Launches flagged RESTARTED_BY_APP are not counted. The stored count rises until 16, then
        // stops, and 16 matches no predefined value.
        if (!context.getIntent().getBooleanExtra(RESTARTED_BY_APP, false) && !isMaxCount(prefs.getAppOpensCount())) {
            isRateDialogShown = false;
            screensCount = 0;
            prefs.increaseAppOpensCounter();
        }
    }

    private static boolean isFirstLaunch(int appOpenCount) {
        return appOpenCount == F_LAUNCH;
    }

    private static boolean isPredefinedCount(int appOpenCount) {
        // Look through the app open counts
        String[] values = APP_OPEN_COUNT.split(",");
        for (String value : values)
            if (value.compareTo("" + appOpenCount) == 0) {
                return true;
            }
        return false;
    }

    private static boolean isMaxCount(int appOpenCount) {
        // The last app open count is the maximum
        String[] values = APP_OPEN_COUNT.split(",");
        // Example: the last entry is "15", so a count of 15 gives false and 16 gives true.
        return appOpenCount > Integer.parseInt(values[(values.length - 1)]);
    }
}
