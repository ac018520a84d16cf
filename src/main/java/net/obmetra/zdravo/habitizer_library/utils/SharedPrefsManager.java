/*
 * Keeps small pieces of app state in Android SharedPreferences: counters, flags, the chosen habit
 * database, test results, social-network login flags, stored e-mail credentials and rate-dialog
 * state. getInstance creates one shared instance that holds the application context, and each
 * method opens its preference file through that context. Most groups use a file named after their
 * key, opened with mode 0 (MODE_PRIVATE), while a few settings use the default shared preferences.
 * Counters are raised by reading the value, adding one and writing it back. Most writes use
 * commit, which writes synchronously, and a few use apply, which writes asynchronously.
 */
package net.obmetra.zdravo.habitizer_library.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.obmetra.zdravo.habitizer_library.R;
import net.obmetra.zdravo.habitizer_library.model.goal.Goal;
import net.obmetra.zdravo.habitizer_library.model.motivators.Friend;
import net.obmetra.zdravo.habitizer_library.model.test.Test;
import net.obmetra.zdravo.habitizer_library.ui.fragments.socials.EmailConfiguration;

/**
 * Manager for Android SharedPreferences. Every condition to store in SP should be placed here.
 * String conditions should be placed at constants. Don't forget to fill preference key and file name!
 */

public class SharedPrefsManager {
    /**
     * Single shared instance. Only the application context of the first getInstance call is
     * kept; contexts passed on later calls are ignored.
     */
    private static SharedPrefsManager spManager;

    /**
     * Application context from the first getInstance call; every getSharedPreferences, getString
     * and getResources call in this class goes through it.
     */
    private Context ctx;


    /**
     * Private, so the only instance is the one getInstance creates.
     */
    private SharedPrefsManager(Context context) {
        ctx = context;
    }

    /**
     * Lazy creation with no synchronization. The application context of the first caller is kept
     * for the life of the process, so no activity is held.
     */
    public static SharedPrefsManager getInstance(Context context) {
        if (spManager == null) {
            spManager = new SharedPrefsManager(context.getApplicationContext());
        }

        return spManager;
    }

    /**
     * Serves as both the preference file name and the int key inside it.
     */
    public static final String MOTIVATIONAL_MESSAGE = "motivational_messages_count";
    /**
     * Limit for canShowMotivationalMessage, which becomes false once the stored counter reaches 2.
     */
    public static final int MOTIVATIONAL_MESSAGE_COUNT = 2;

    /**
     * Reads the counter (0 if missing) and stores it plus one with apply. Starting from 0, two
     * calls leave 2, after which canShowMotivationalMessage returns false.
     */
    public void motivationalMessageShown() {
        final SharedPreferences preferences = ctx.getSharedPreferences(MOTIVATIONAL_MESSAGE, 0);
        int count = preferences.getInt(MOTIVATIONAL_MESSAGE, 0);
        preferences.edit().putInt(MOTIVATIONAL_MESSAGE, ++count).apply();
    }

    /**
     * A missing counter reads as 0, so this is true at first; counts 0 and 1 give true, 2 and
     * above give false.
     */
    public boolean canShowMotivationalMessage() {
        final SharedPreferences preferences = ctx.getSharedPreferences(MOTIVATIONAL_MESSAGE, 0);
        final int count = preferences.getInt(MOTIVATIONAL_MESSAGE, 0);
        return count < MOTIVATIONAL_MESSAGE_COUNT;
    }


    /**
     * Key inside the "notifications" file, which NOTIFICATIONS_COUNT and NOTIFICATION_TEXT_SET
     * share.
     */
    public static final String NOTIFICATION_DAYS = "notification_days";

    /**
     * Falls back to "1,2,3,4,5,6,7" when nothing is saved, and FragmentsFillToolKit.getActiveDays
     * turns the string into the array.
     */
    public boolean[] getActiveNotificationDays() {
        SharedPreferences prefs = ctx.getSharedPreferences("notifications", 0);
        String days = prefs.getString(NOTIFICATION_DAYS, "1,2,3,4,5,6,7");
        return FragmentsFillToolKit.getActiveDays(days);
    }

    /**
     * Stores the string as given without checking it, so callers must use the same comma-separated
     * form that getActiveNotificationDays parses.
     */
    public void setActiveNotificationDays(String days) {
        SharedPreferences prefs = ctx.getSharedPreferences("notifications", 0);
        prefs.edit().putString(NOTIFICATION_DAYS, days).commit();
    }


    public static final String IS_CONFIRMED = "is_confirmed";

    public void setIsConfirmed(boolean isConfirmed) {
        SharedPreferences pref = ctx.getSharedPreferences(IS_CONFIRMED, 0);
        pref.edit().putBoolean(IS_CONFIRMED, isConfirmed).commit();
    }

    /**
     * Reads false until setIsConfirmed(true) has been called.
     */
    public boolean isConfirmed() {
        SharedPreferences pref = ctx.getSharedPreferences(IS_CONFIRMED, 0);
        return pref.getBoolean(IS_CONFIRMED, false);
    }

    public static final String IS_THEME_CHANGED = "is_theme_changed";

    public void setIsThemeChanged(boolean isThemeChanged) {
        SharedPreferences pref = ctx.getSharedPreferences(IS_THEME_CHANGED, 0);
        pref.edit().putBoolean(IS_THEME_CHANGED, isThemeChanged).commit();
    }

    public boolean isThemeChanged() {
        SharedPreferences pref = ctx.getSharedPreferences(IS_THEME_CHANGED, 0);
        return pref.getBoolean(IS_THEME_CHANGED, false);
    }


    public static final String LAST_TARGET_ID = "last_target_id";

    public void saveLastTargetId(int targetId) {
        SharedPreferences prefs = ctx.getSharedPreferences(LAST_TARGET_ID, 0);
        prefs.edit().putInt(LAST_TARGET_ID, targetId).commit();
    }

    /**
     * Returns -1 when no id has been saved, which lets callers tell that state apart from a stored
     * id.
     */
    public int getLastTargetId() {
        SharedPreferences prefs = ctx.getSharedPreferences(LAST_TARGET_ID, 0);
        return prefs.getInt(LAST_TARGET_ID, -1);
    }


    public static final String HAS_ACTIVE_HABITS = "has_active";

    public void setHasActiveHabits(boolean hasActive) {
        SharedPreferences pref = ctx.getSharedPreferences(HAS_ACTIVE_HABITS, 0);
        pref.edit().putBoolean(HAS_ACTIVE_HABITS, hasActive).commit();
    }

    public static final String HAS_CUSTOM_HABITS = "has_custom_habits";

    public void setHasCustomHabits(boolean state) {
        SharedPreferences prefs = ctx.getSharedPreferences(HAS_CUSTOM_HABITS, 0);
        prefs.edit().putBoolean(HAS_CUSTOM_HABITS, state).commit();
    }

    /**
     * Reads the flag that setHasActiveHabits writes, and is false when it was never set.
     */
    public boolean hasActiveHabits() {
        SharedPreferences pref = ctx.getSharedPreferences(HAS_ACTIVE_HABITS, 0);
        return pref.getBoolean(HAS_ACTIVE_HABITS, false);
    }


    //BLOCK OF SHARED PREFS KEYS, WHICH NEED FOR APP UI/UX//////////////////////////////////////////////////////////////////////////////////////////

    public static final String ARCHIVE = "archive";
    /**
     * These three counters share the "archive" file, together with any key passed to
     * countCategory, countStatistics or getCategoryCount.
     */
    public static final String ARCHIVE_SUCC = "archive_succ";
    public static final String ARCHIVE_FAIL = "archive_fail";
    public static final String ARCHIVE_DEL = "archive_del"; // quantity of deleted habits
    /**
     * Serves as both the file name and the key; getSelectedSortType and setSelectedSort use it.
     */
    public static final String SELECTED_SORT = "selected_archive_sort";
    /**
     * Each of these two flags serves as both the file name and the key, and stays stored until
     * written again because reading does not clear it.
     */
    public static final String UPDATE_ACTIVE_HABITS = "update_active";
    public static final String UPDATE_ARCHIVE = "update_archive";

    public void setSelectedSort(int sortType) {
        SharedPreferences preferences = ctx.getSharedPreferences(SELECTED_SORT, 0);
        preferences.edit().putInt(SELECTED_SORT, sortType).commit();
    }

    /**
     * Returns 2 when no sort type has been saved.
     */
    public int getSelectedSortType() {
        SharedPreferences preferences = ctx.getSharedPreferences(SELECTED_SORT, 0);
        return preferences.getInt(SELECTED_SORT, 2);
    }

    /**
     * Reads the counter that countDeletedHabit raises.
     */
    public int getDeletedHabitsCount() { // quantity of deleted habits
        SharedPreferences prefs = ctx.getSharedPreferences(ARCHIVE, 0);
        return prefs.getInt(ARCHIVE_DEL, 0);

    }

    /**
     * Reads the same flag as isUpdateActiveHabits, so both return the same value.
     */
    public boolean shouldUpdateActiveHabits() {
        SharedPreferences prefs = ctx.getSharedPreferences(UPDATE_ACTIVE_HABITS, 0);
        return prefs.getBoolean(UPDATE_ACTIVE_HABITS, false);
    }

    public boolean shouldUpdateArchiveHabits() {
        SharedPreferences prefs = ctx.getSharedPreferences(UPDATE_ARCHIVE, 0);
        return prefs.getBoolean(UPDATE_ARCHIVE, false);
    }

    /**
     * Writes the flag that shouldUpdateActiveHabits and isUpdateActiveHabits read.
     */
    public void updateActiveHabits(boolean state) {
        SharedPreferences pref = ctx.getSharedPreferences(UPDATE_ACTIVE_HABITS, 0);
        pref.edit().putBoolean(UPDATE_ACTIVE_HABITS, state).commit();
    }

    public boolean isUpdateActiveHabits() {
        SharedPreferences pref = ctx.getSharedPreferences(UPDATE_ACTIVE_HABITS, 0);
        return pref.getBoolean(UPDATE_ACTIVE_HABITS, false);
    }

    /**
     * Writes the flag that shouldUpdateArchiveHabits reads.
     */
    public void updateArchiveHabits(boolean needUpdate) {
        SharedPreferences pref = ctx.getSharedPreferences(UPDATE_ARCHIVE, 0);
        pref.edit().putBoolean(UPDATE_ARCHIVE, needUpdate).commit();

    }


    /**
     * This method stores quantity of succeeded challenges
     */
    public void countSuccessHabit() {
        // A missing counter starts at 0, so the first call stores 1, and a stored 4 becomes 5.
        SharedPreferences prefs = ctx.getSharedPreferences(ARCHIVE, 0);
        int last = prefs.getInt(ARCHIVE_SUCC, 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(ARCHIVE_SUCC, ++last).commit();
    }

    /**
     * This method stores quantity of failed challenges
     */
    public void countFailedHabit() {
        // Same read-then-increment pattern as countSuccessHabit, but on ARCHIVE_FAIL;
        // getFailedCount reads the result.
        SharedPreferences prefs = ctx.getSharedPreferences(ARCHIVE, 0);
        int last = prefs.getInt(ARCHIVE_FAIL, 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(ARCHIVE_FAIL, ++last).commit();
    }

    /**
     * This method is needed to track quantity of user deleted habits
     */
    public void countDeletedHabit() {
        // Same pattern on ARCHIVE_DEL; getDeletedHabitsCount reads the result.
        SharedPreferences prefs = ctx.getSharedPreferences(ARCHIVE, 0);
        int last = prefs.getInt(ARCHIVE_DEL, 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(ARCHIVE_DEL, ++last).commit();
    }

    public int getSuccessCount() {
        SharedPreferences prefs = ctx.getSharedPreferences(ARCHIVE, 0);
        return prefs.getInt(ARCHIVE_SUCC, 0);
    }

    public int getFailedCount() {
        SharedPreferences prefs = ctx.getSharedPreferences(ARCHIVE, 0);
        return prefs.getInt(ARCHIVE_FAIL, 0);
    }

    /**
     * Any key string is counted in the "archive" file, so passing ARCHIVE_SUCC, ARCHIVE_FAIL or
     * ARCHIVE_DEL here would change those counters too.
     */
    public void countCategory(String key) {
        final SharedPreferences prefs = ctx.getSharedPreferences(ARCHIVE, 0);
        int intentCount = prefs.getInt(key, 0);
        prefs.edit().putInt(key, ++intentCount).commit();
    }

    /**
     * The key written is the given key followed by the current count stored under that key. If
     * countCategory("k") has run 3 times, countStatistics("k", 7) stores 7 under "k3", so the
     * order of calls decides which slot receives the value.
     */
    public void countStatistics(String key, int count) {
        SharedPreferences prefs = ctx.getSharedPreferences(ARCHIVE, 0);
        prefs.edit().putInt(key + prefs.getInt(key, 0), count).commit();
    }

    /**
     * Reads a plain countCategory counter, or, when given a suffixed key such as "k3", a value
     * stored by countStatistics.
     */
    public int getCategoryCount(String name) {
        SharedPreferences prefs = ctx.getSharedPreferences(ARCHIVE, 0);
        return prefs.getInt(name, 0);
    }

    /**
     * Decrements the notifications counter and removes the habit title from the stored notification texts.
     */
    public void clearPreferencesFor(String habitTitle) {
        // Works on the "notifications" file, using NOTIFICATIONS_COUNT and NOTIFICATION_TEXT_SET,
        // which are declared further down.
        SharedPreferences preferences = ctx.getSharedPreferences("notifications", 0);
        int count = preferences.getInt(NOTIFICATIONS_COUNT, 0);
        // With a count of 0 or no count stored, nothing changes, so the counter never goes below 0
        // and the text set is not touched.
        if (count > 0) {
            preferences.edit().putInt(NOTIFICATIONS_COUNT, --count).apply();
            // Below SDK 16 only the counter is decremented, and the title stays in the stored set.
            if (Build.VERSION.SDK_INT >= 16) {
                // Copies into a new set before removing, because the set returned by getStringSet
                // must not be modified, and writing a new instance makes the change register.
                Set<String> texts = new HashSet<>();
                texts.addAll(preferences.getStringSet(NOTIFICATION_TEXT_SET, new HashSet<String>(1)));
                texts.remove(habitTitle);
                preferences.edit().putStringSet(NOTIFICATION_TEXT_SET, texts).apply();
            }
        }
    }


    /**
     * File that holds the three purchase flags below.
     */
    public static final String BUY_DATABASE = "BuyDatabase";

    public static final String HAS_WOMEN_DATABASE = "has_women_db";
    public static final String HAS_PRODUCTIVITY_DATABASE = "has_productivity_db";
    public static final String HAS_HEALTHY_DATABASE = "has_healthy_db";

    /**
     * Sets the matching flag to true with apply; any GoalDB value outside these three cases writes
     * nothing.
     */
    public void updateBoughtDatabases(Goal.GoalDB dbType) {
        SharedPreferences preferences = ctx.getSharedPreferences(BUY_DATABASE, 0);
        switch (dbType) {
            case WOMAN:
                preferences.edit().putBoolean(HAS_WOMEN_DATABASE, true).apply();
                break;
            case PRODUCTIVITY:
                preferences.edit().putBoolean(HAS_PRODUCTIVITY_DATABASE, true).apply();
                break;
            case WELLNESS:
                preferences.edit().putBoolean(HAS_HEALTHY_DATABASE, true).apply();
                break;
        }
    }

    public static final String DATABASE_SELECTED = "selected_database";

    /**
     * Stores the localized display string rather than the enum name, and getCurrentDatabase maps
     * it back by comparing it with the current resource strings.
     */
    public void updateSelectedDB(Goal.GoalDB database) {
        SharedPreferences preferences = ctx.getSharedPreferences(DATABASE_SELECTED, 0);
        preferences.edit().putString(DATABASE_SELECTED, getDatabaseNameByEnum(database)).commit();
    }

    /**
     * Any value other than the three purchasable ones, such as DEFAULT_HABITIZER, counts as owned.
     */
    public boolean hasDatabase(Goal.GoalDB database) {
        SharedPreferences prefs = ctx.getSharedPreferences(BUY_DATABASE, 0);
        switch (database) {
            case WOMAN:
                return prefs.getBoolean(HAS_WOMEN_DATABASE, false);
            case PRODUCTIVITY:
                return prefs.getBoolean(HAS_PRODUCTIVITY_DATABASE, false);
            case WELLNESS:
                return prefs.getBoolean(HAS_HEALTHY_DATABASE, false);
            default:
                return true;
        }
    }

    /**
     * Values outside the three listed cases map to R.string.habitizer.
     */
    private String getDatabaseNameByEnum(Goal.GoalDB database) {
        String dbName;
        switch (database) {
            case WOMAN:
                dbName = ctx.getString(R.string.womans_edition);
                break;
            case PRODUCTIVITY:
                dbName = ctx.getString(R.string.productivity);
                break;
            case WELLNESS:
                dbName = ctx.getString(R.string.wellness);
                break;
            default:
                dbName = ctx.getString(R.string.habitizer);
                break;
        }
        return dbName;
    }

    /**
     * The default goes through getDatabaseNameByEnum, so a missing key is matched in the same way.
     * With nothing saved and WELLNESS as the default, the stored lookup returns the wellness
     * string, which maps back to WELLNESS.
     */
    public Goal.GoalDB getCurrentDatabase(Goal.GoalDB defaultDatabase) {
        SharedPreferences preferences = ctx.getSharedPreferences(DATABASE_SELECTED, 0);
        final String selected = preferences.getString(DATABASE_SELECTED, getDatabaseNameByEnum(defaultDatabase));

        // compareTo == 0 is an exact, case-sensitive match, and a string that matches none of the
        // three resource strings gives DEFAULT_HABITIZER.
        final Goal.GoalDB database =
                selected.compareTo(ctx.getString(R.string.productivity)) == 0 ? Goal.GoalDB.PRODUCTIVITY :
                        selected.compareTo(ctx.getString(R.string.womans_edition)) == 0 ? Goal.GoalDB.WOMAN :
                                selected.compareTo(ctx.getString(R.string.wellness)) == 0 ? Goal.GoalDB.WELLNESS :
                                        Goal.GoalDB.DEFAULT_HABITIZER;
        return database;
    }

    @Deprecated
    public void updateSelectedDB(int selectedDb) {
        // Treats the int as a string resource id and stores the resolved text, which matches the
        // form that getCurrentDatabase parses.
        SharedPreferences preferences = ctx.getSharedPreferences(DATABASE_SELECTED, 0);
        preferences.edit().putString(DATABASE_SELECTED, ctx.getString(selectedDb)).apply();
    }

    @Deprecated
    public void updateSelectedDB(String selectedDb) {
        // Stores the raw string, so getCurrentDatabase recognizes it only if it equals one of the
        // three resource strings exactly.
        SharedPreferences preferences = ctx.getSharedPreferences(DATABASE_SELECTED, 0);
        preferences.edit().putString(DATABASE_SELECTED, selectedDb).apply();
    }

    @Deprecated
    public String getCurrentDB(String defaultDb) {
        // Returns the stored text without mapping it to GoalDB, or defaultDb when nothing is
        // saved.
        SharedPreferences prefs = ctx.getSharedPreferences(DATABASE_SELECTED, 0);
        return prefs.getString(DATABASE_SELECTED, defaultDb);
    }

    /**
     * Reads the same flag as hasDatabase(WOMAN), and likewise for the two methods below.
     */
    @Deprecated
    public boolean hasWomanDB() {
        SharedPreferences prefs = ctx.getSharedPreferences(BUY_DATABASE, 0);
        return prefs.getBoolean(HAS_WOMEN_DATABASE, false);
    }

    @Deprecated
    public boolean hasProductivityDB() {
        SharedPreferences prefs = ctx.getSharedPreferences(BUY_DATABASE, 0);
        return prefs.getBoolean(HAS_PRODUCTIVITY_DATABASE, false);
    }

    @Deprecated
    public boolean hasHealthyDB() {
        SharedPreferences prefs = ctx.getSharedPreferences(BUY_DATABASE, 0);
        return prefs.getBoolean(HAS_HEALTHY_DATABASE, false);
    }

    /**
     * Each test type has its own file named by stringName(), which holds the boolean result under
     * that same name and the date under TEST_DATE.
     */
    public boolean getTestResults(Test.TestType type) {
        SharedPreferences preferences = ctx.getSharedPreferences(type.stringName(), 0);
        return preferences.getBoolean(type.stringName(), false);
    }

    public static final String TEST_DATE = "test_date";

    /**
     * Returns the localized "not passed" text instead of an empty value when no date is stored.
     */
    public String getLastTestDate(Test.TestType type) {
        SharedPreferences preferences = ctx.getSharedPreferences(type.stringName(), 0);
        return preferences.getString(TEST_DATE, ctx.getString(R.string.fragment_status_test_not_passed));
    }

    /**
     * Both values go through one editor and one commit, so the result and its date are written
     * together.
     */
    public void saveTestsResults(Test.TestType test, String date, boolean result) {
        SharedPreferences prefs = ctx.getSharedPreferences(test.stringName(), 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(test.stringName(), result);
        editor.putString(TEST_DATE, date);
        editor.commit();
    }

    /**
     * File for the two reads below; it is separate from the per-type test files, although it uses
     * the same TEST_DATE key name.
     */
    public static final String ADD_HABIT_PREF = "add habit preferences";

    public static final String HAS_TEST_RESULT = "test result";

    public boolean hasTestResult() {
        SharedPreferences prefs = ctx.getSharedPreferences(ADD_HABIT_PREF, 0);
        return prefs.getBoolean(HAS_TEST_RESULT, false);
    }

    /**
     * Returns an empty string when no date has been saved here.
     */
    public String getTestDate() {
        SharedPreferences prefs = ctx.getSharedPreferences(ADD_HABIT_PREF, 0);
        return prefs.getString(TEST_DATE, "");
    }

    /**
     * Uses the default shared preferences with a key taken from a string resource, and reads true
     * when the setting was never stored.
     */
    public boolean isGeneralNotificationOn() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ctx);
        return pref.getBoolean(
                ctx.getResources().getString(R.string.pr_notification_key),
                true);
    }

    public static final String KEY_TIME = "time";

    /**
     * Returns the stored text as is, or "12:00" when missing; it is not parsed here.
     */
    public String getGeneralNotificationTime() {
        return PreferenceManager.getDefaultSharedPreferences(ctx).getString(KEY_TIME, "12:00");
    }

    public static final String NOTIFICATION_TEXT_SET = "text_set";
    public static final String NOTIFICATIONS_COUNT = "notifications_count";

    /**
     * Stored in the default shared preferences rather than in a file of its own.
     */
    public static final String LITE_UNINSTALL_INIT = "uninstall_init";

    public boolean isUninstallWasQueried() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        return prefs.getBoolean(LITE_UNINSTALL_INIT, false);
    }

    public void setUninstallWasQueried(boolean value) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        prefs.edit().putBoolean(LITE_UNINSTALL_INIT, value).commit();
    }

    public static final String CHECKED_COUNT = "checked_count";

    /**
     * With increment, the new value is the stored value (1 if missing) plus count; otherwise count
     * replaces it. A stored 3 with count 2 gives 5 or 2, and with nothing stored and increment
     * true it gives 3. A negative count lowers the total.
     */
    public void countCheckedLiteHabits(int count, boolean increment) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        int sum = prefs.getInt(CHECKED_COUNT, 1) + count;
        prefs.edit().putInt(CHECKED_COUNT, increment ? sum : count).commit();
    }

    public int getCheckedLiteHabits() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        // at least one is checked
        return prefs.getInt(CHECKED_COUNT, 1);
    }


    public static final String SOCIALS_UTILITY = "socials_utility";

    /**
     * Visits every SocialNetwork value in declaration order and keeps those whose flag is true;
     * each flag is read once for the log and again for the test.
     */
    public List<Friend.SocialNetwork> getListOfAuthenticatedSocials() {
        List<Friend.SocialNetwork> authSocials = new ArrayList<>();
        for (Friend.SocialNetwork type : Friend.SocialNetwork.values()) {
            Log.d("DEBUG", "authentication " + type.name() + " " + isUserAuthenticateIn(type));
            if (isUserAuthenticateIn(type)) {
                authSocials.add(type);
            }
        }
        return authSocials;
    }

    /**
     * The key is type.toString() in the "socials_utility" file, and the flag reads false until it
     * is set.
     */
    public boolean isUserAuthenticateIn(Friend.SocialNetwork type) {
        final SharedPreferences prefs = ctx.getSharedPreferences(SOCIALS_UTILITY, 0);
        return prefs.getBoolean(type.toString(), false);
    }

    public void setUserAuthenticateIn(Friend.SocialNetwork type, boolean isAuthenticate) {
        final SharedPreferences prefs = ctx.getSharedPreferences(SOCIALS_UTILITY, 0);
        prefs.edit().putBoolean(type.toString(), isAuthenticate).commit();
    }


    /**
     * Appended to type.toString(), so the rights flag for a network sits in the same file as its
     * login flag but under a different key.
     */
    public static final String SOCIALS_ADDITIONAL_RIGHTS = "_additional_rights";

    public void setUserVerifyAdditionalRights(Friend.SocialNetwork type, boolean isVerify) {
        final SharedPreferences prefs = ctx.getSharedPreferences(SOCIALS_UTILITY, 0);
        prefs.edit().putBoolean(type.toString() + SOCIALS_ADDITIONAL_RIGHTS, isVerify).commit();
    }


    public boolean isUserVerifyAdditionalRights(Friend.SocialNetwork type) {
        final SharedPreferences prefs = ctx.getSharedPreferences(SOCIALS_UTILITY, 0);
        return prefs.getBoolean(type.toString() + SOCIALS_ADDITIONAL_RIGHTS, false);
    }

    public static final String UPDATE_MOTIVATORS = "update_motivators";

    /**
     * Reads false until updateMotivatorsList(true) is called; reading does not reset the flag.
     */
    public boolean needUpdateMotivators() {
        final SharedPreferences prefs = ctx.getSharedPreferences(UPDATE_MOTIVATORS, 0);
        return prefs.getBoolean(UPDATE_MOTIVATORS, false);
    }

    public void updateMotivatorsList(boolean needUpdate) {
        final SharedPreferences pref = ctx.getSharedPreferences(UPDATE_MOTIVATORS, 0);
        pref.edit().putBoolean(UPDATE_MOTIVATORS, needUpdate).commit();

    }


    /**
     * File and keys for the account name and the aesPassword value, both stored as plain
     * preference strings.
     */
    public static final String EMAIL_CREDENTIALS = "motivator_email";
    public static final String EMAIL_ACCNAME = "motivator_email_account";
    public static final String EMAIL_ACCPASSWORD = "motivator_email_aespassword";

    /**
     * Reads acc.name and acc.aesPassword directly, so acc must not be null; both strings go into a
     * single commit.
     */
    public void saveUserEmailAccount(final EmailConfiguration.UserEmailAccount acc) {
        final SharedPreferences pref = ctx.getSharedPreferences(EMAIL_CREDENTIALS, 0);
        final SharedPreferences.Editor editor = pref.edit();
        editor.putString(EMAIL_ACCNAME, acc.name);
        editor.putString(EMAIL_ACCPASSWORD, acc.aesPassword);
        editor.commit();
    }

    /**
     * Returns null unless both the name and the password are non-empty, so a half-saved account
     * reads as no account.
     */
    public EmailConfiguration.UserEmailAccount restoreUserCredentials() {
        final SharedPreferences prefs = ctx.getSharedPreferences(EMAIL_CREDENTIALS, 0);
        final String name = prefs.getString(EMAIL_ACCNAME, "");
        final String pass = prefs.getString(EMAIL_ACCPASSWORD, "");
        return !TextUtils.isEmpty(name) && !TextUtils.isEmpty(pass) ?
                new EmailConfiguration.UserEmailAccount(name, pass) : null;
    }

    public static final String SOCIAL_ACCOUNTS = "social_accounts";

    /**
     * Screen names are keyed by network.toString() in the "social_accounts" file, and
     * getUserScreenName returns "" when none is saved.
     */
    public void saveUserScreenName(Friend.SocialNetwork network, String name) {
        final SharedPreferences pref = ctx.getSharedPreferences(SOCIAL_ACCOUNTS, 0);
        pref.edit().putString(network.toString(), name).commit();
    }


    public String getUserScreenName(Friend.SocialNetwork network) {
        final SharedPreferences pref = ctx.getSharedPreferences(SOCIAL_ACCOUNTS, 0);
        return pref.getString(network.toString(), "");
    }

    public static final String BETS_TOTAL = "bets_user_total";
    /**
     * Used only as the default in getBetsCount when nothing is saved, and only when R.bool.lite is
     * false; BETS_TOTAL_DEFAULT_LITE (3) applies when it is true.
     */
    public static final int BETS_TOTAL_DEFAULT = 10;
    public static final int BETS_TOTAL_DEFAULT_LITE = 3;

    /**
     * Overwrites the stored total instead of adding to it.
     */
    public void saveNewBetsCount(int newBetsCount) {
        Log.d("DEBUG", "new bets count = " + newBetsCount);
        SharedPreferences prefs = ctx.getSharedPreferences(BETS_TOTAL, 0);
        prefs.edit().putInt(BETS_TOTAL, newBetsCount).commit();
    }

    public int getBetsCount() {
        SharedPreferences prefs = ctx.getSharedPreferences(BETS_TOTAL, 0);
        return prefs.getInt(BETS_TOTAL, ctx.getResources().getBoolean(R.bool.lite) ? BETS_TOTAL_DEFAULT_LITE : BETS_TOTAL_DEFAULT);
    }


    public static final String PRO_KEY = "pro_key";

    /**
     * Reads false until setProKeyBought(true) has been called; the setter writes with apply.
     */
    public boolean isPROkeyBought() {
        final SharedPreferences prefs = ctx.getSharedPreferences(PRO_KEY, 0);
        return prefs.getBoolean(PRO_KEY, false);
    }

    public void setProKeyBought(boolean bought) {
        final SharedPreferences prefs = ctx.getSharedPreferences(PRO_KEY, 0);
        prefs.edit().putBoolean(PRO_KEY, bought).apply();
    }


    /**
     * RATE_APP is the key, and it lives inside the file named by RATE_DIALOG.
     */
    public static final String RATE_APP = "rate_app";
    public static final String RATE_DIALOG = "date_to_show_rate";
    public static final String RATE_DIALOG_LATER = "date_to_show_rate_later";
    public static final String RATE_DIALOG_LATER_COUNT = "date_to_show_rate_later_count";
    public static final String RATE_DIALOG_SHOWN = "date_to_show_rate_shown";

    /**
     * This is tracker method to track user action.
     */
    public void setUserRatedApp() {
        // Only ever stores true; no method in this class sets the flag back to false.
        final SharedPreferences prefs = ctx.getSharedPreferences(RATE_DIALOG, 0);
        prefs.edit().putBoolean(RATE_APP, true).commit();
    }

    /**
     * @return true if and only if user rated app
     */
    public boolean isUserRatedApp() {
        final SharedPreferences prefs = ctx.getSharedPreferences(RATE_DIALOG, 0);
        return prefs.getBoolean(RATE_APP, false);

    }

    public static final String APP_OPENED = "screen_opened";

    /**
     * Adds one to the stored count (0 if missing) and writes it with commit.
     */
    public void increaseAppOpensCounter() {
        final SharedPreferences prefs = ctx.getSharedPreferences(APP_OPENED, 0);
        final int count = prefs.getInt(APP_OPENED, 0);
        prefs.edit().putInt(APP_OPENED, count + 1).commit();
    }

    public int getAppOpensCount() {
        final SharedPreferences prefs = ctx.getSharedPreferences(APP_OPENED, 0);
        return prefs.getInt(APP_OPENED, 0);
    }


    /**
     * Returns the application context kept from the first getInstance call, not the context given
     * by the current caller.
     */
    public Context getContext() {
        return ctx;
    }


}
