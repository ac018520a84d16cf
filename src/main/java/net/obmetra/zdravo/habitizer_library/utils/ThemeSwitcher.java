/*
 * Picks the activity theme and the matching menu-item layout from the theme preference, and
 * relaunches the app so a new theme takes effect. The value is read under R.string.pr_theme_key
 * and defaults to the light theme, so an unset value, THEME_WHEAT or any unknown value is treated
 * as light. Also resolves theme attributes to raw values or drawables.
 */
package net.obmetra.zdravo.habitizer_library.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.TypedValue;

import net.obmetra.zdravo.habitizer_library.R;

public class ThemeSwitcher {

    public static final String THEME_DARK = "theme_dark";
    public static final String THEME_LITE = "theme_light";
    public static final String THEME_LITE_DARK_AB = "theme_light_dark_ab";
    public static final String THEME_WHEAT = "theme_wheat";

    /**
     * fromPrefs selects the preference-screen variants of the light themes; the dark theme uses
     * one style for both. setTheme affects only views inflated after the call, so it has to run
     * before the activity inflates its content.
     */
    public static void switchTheme(Activity activity, boolean fromPrefs) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        String themeKey = activity.getResources().getString(R.string.pr_theme_key);
        String themeValue = preferences.getString(themeKey, THEME_LITE);

        int id;

        if (themeValue.equals(THEME_DARK)) {
            id = R.style.Theme_Habitizer_Dark;
        } else if (themeValue.equals(THEME_LITE_DARK_AB)) {
            if (fromPrefs) {
                id = R.style.Theme_Habitizer_Light_DarkActionBar_Preferences;
            } else {
                id = R.style.Theme_Habitizer_Light_DarkActionBar;
            }
        } else {
            if (fromPrefs) {
                id = R.style.Theme_Habitizer_Light_Preferences;
            } else {
                id = R.style.Theme_Habitizer_Light;
            }
        }

        activity.setTheme(id);
    }

    /**
     * Returns the sliding-menu item layout that matches the current theme, using the same
     * preference lookup and fallback as switchTheme.
     */
    public static int getIdMenuItemForPreference(Context ctx) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ctx);
        String themeKey = ctx.getResources().getString(R.string.pr_theme_key);
        String themeValue = preferences.getString(themeKey, THEME_LITE);
        int id;
        if (themeValue.equals(THEME_DARK)) {
            id = R.layout.sliding_menu_item_for_preferences_dark;
        } else if (themeValue.equals(THEME_LITE_DARK_AB)) {
            id = R.layout.sliding_menu_item_for_preferences_light_dark_ab;
        } else {
            id = R.layout.sliding_menu_item_for_preferences_light;
        }
        return id;
    }

    /**
     * Marks the theme as changed in SharedPrefsManager, then starts the package's launch activity
     * with the "restarted_by_app" extra so the new theme is applied from a fresh start.
     */
    public static void restartActivity(Activity activity) {
        SharedPrefsManager.getInstance(activity).setIsThemeChanged(true);
        Intent mStartActivity = activity.getBaseContext().getPackageManager()
                .getLaunchIntentForPackage(activity.getBaseContext().getPackageName());
        mStartActivity.putExtra("restarted_by_app", true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mStartActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(mStartActivity);
    }

    public static int getAttributeValue(Activity activity, int attr) {
        TypedValue typedValue = new TypedValue();
        // With resolveRefs true, references are followed to the final value, so for a color
        // attribute data holds the color int itself.
        activity.getTheme().resolveAttribute(attr, typedValue, true);
        return typedValue.data;
    }

    public static Drawable getThemeDrawable(Activity activity, int attribute) {
        int[] attrs = { attribute };
        TypedArray ta = activity.obtainStyledAttributes(attrs);
        Drawable drawable = ta.getDrawable(0);
        // The TypedArray must be recycled after reading; the drawable taken from it before that
        // stays usable.
        ta.recycle();
        return drawable;
    }
}
