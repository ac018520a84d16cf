/*
 * Chooses the word form for a count of days or weeks, returning one of the day or week strings
 * from resources. Each method is a separate static lookup. They differ in which counts map to
 * which form, and the two share variants return an empty string for zero.
 */
package net.obmetra.zdravo.habitizer_library.utils;

import android.content.Context;
import android.content.res.Resources;

import net.obmetra.zdravo.habitizer_library.R;

public class CreateDateEndingsAssistant {

    /**
     * Picks the day ending for a count: 0 to 4 go by the digit itself, 5 to 20 and any count
     * ending in 11 to 14 use day0, larger numbers are reduced by the loop below.
     */
    public static String getDaysForStatus(Context context, int num) {
        String result;

        // Negative counts also land here and get day2 through the default case.
        if (num < 5) {
            result = getStatusDaysFromDigit(context, num);
        } else if ((num > 4 && num < 21) || (num % 100 > 10 && num % 100 < 15)) {
            result = context.getResources().getString(R.string.day0);
        } else {
            // The loop runs at most once, leaving the last digit. For example, 23 becomes 3 and
            // gets day2, 101 becomes 1 and gets day1, and 110 becomes 0 and gets day0.
            while (num > 10) {
                num %= 10;
            }
            result = getStatusDaysFromDigit(context, num);
        }

        return result;
    }

    private static String getStatusDaysFromDigit(Context context, int num) {
        String result;
        switch (num) {
            case 0:
                result = context.getResources().getString(R.string.day0);
                break;
            case 1:
                result = context.getResources().getString(R.string.day1);
                break;
            default:
                result = context.getResources().getString(R.string.day2);
                break;
        }
        return result;
    }

    /**
     * Zero gives an empty string, one gives day2 and every other count gives day0. This differs
     * from getDays, where one gives day1.
     */
    public static String getDaysForShare(Context context, int num) {
        String result;
        switch (num) {
            case 0:
                result = "";
                break;
            case 1:
                result = context.getResources().getString(R.string.day2);
                break;
            default:
                result = context.getResources().getString(R.string.day0);
                break;
        }
        return result;
    }

    /**
     * Only the exact value counts, not its last digit. So 21 or 102 get week0, as do negatives,
     * while one gets week3 rather than the week1 that getWeeks uses.
     */
    public static String getWeeksForShare(Context context, int num) {
        String result;
        switch (num) {
            case 0:
                result = "";
                break;
            case 1:
                result = context.getResources().getString(R.string.week3);
                break;
            case 2:
            case 3:
            case 4:
                result = context.getResources().getString(R.string.week2);
                break;
            default:
                result = context.getResources().getString(R.string.week0);
                break;
        }
        return result;
    }

    /**
     * Matches the whole number, not its last digit, so 21 or 22 fall to day0, as do zero and
     * negatives.
     */
    public static String getDays(Context context, int num) {
        String result;
        Resources res = context.getResources();
        switch (num) {
            case 1:
                result = res.getString(R.string.day1);
                break;
            case 2:
            case 3:
            case 4:
                result = res.getString(R.string.day2);
                break;
            default:
                result = res.getString(R.string.day0);
                break;
        }
        return result;
    }

    public static String getWeeks(Context context, int num) {
        String result;
        Resources res = context.getResources();
        // Zero and 5 to 9 give the same string as the default, so any count other than 1 to 4
        // gives week0.
        switch (num) {
            case 0:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
                result = res.getString(R.string.week0);
                break;
            case 1:
                result = res.getString(R.string.week1);
                break;
            case 2:
            case 3:
            case 4:
                result = res.getString(R.string.week2);
                break;
            default:
                result = res.getString(R.string.week0);
                break;
        }
        return result;
    }
}
