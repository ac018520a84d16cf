/*
 * Builds user-facing strings for the habit screens: friend names as plain text or as HTML colored
 * by social network, end-of-week and end-of-habit messages chosen by the goal's motivator type,
 * and relative day labels for check items. All methods are static and keep no state of their own.
 * They read text from the Context's resources, and two of them also pull numbers from
 * SharedPrefsManager or the database helper passed in. getFriendsNames drops blank names and then
 * hands the joining to getNamesString.
 */
package net.obmetra.zdravo.habitizer_library.utils;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.obmetra.zdravo.habitizer_library.R;
import net.obmetra.zdravo.habitizer_library.model.goal.Goal;
import net.obmetra.zdravo.habitizer_library.model.motivators.Friend;

public class TextViewUtils {

    /**
     * Separator placed between names in both the plain list and the HTML list.
     */
    private static final String DELIMETER = ", ";
    private static final int FRIENDS_ONE = 1;
    private static final int FRIENDS_PAIR = 2;
    /**
     * Lists longer than this are shortened to two names plus a count of the rest.
     */
    private static final int FRIENDS_SHOW_LIMIT = 3;

    /**
     * Returns the "nothing selected" resource text for a null or empty list. Otherwise blank names
     * are dropped before joining, so a list whose names are all empty yields an empty string
     * rather than the placeholder.
     */
    public static String getFriendsNames(Context context, List<Friend> friends) {
        String names;
        if (friends == null || friends.isEmpty()) {
            names = context.getString(R.string.motivator_fr_nothing_selected);
        } else {
            List<String> namesList = new ArrayList<String>();
            for (Friend friend : friends) {
                String name = friend.getFriendName();
                if (!TextUtils.isEmpty(name)) {
                    namesList.add(name);
                }
            }
            names = getNamesString(context, namesList);
        }
        return names;
    }

    /**
     * Joins names in one of three forms chosen by count: one name alone, two or three names
     * comma-separated, or four and more shortened. An empty list takes the middle branch, skips
     * the loop and returns "".
     */
    private static String getNamesString(Context context, List<String> names) {
        int all = names.size();
        StringBuilder sb = new StringBuilder();
        String res;
        // if name is one
        if (all == FRIENDS_ONE) {
            sb.append(names.get(0));
            res = sb.toString();
        } else if (all <= FRIENDS_SHOW_LIMIT) {
            // up to three names, separated by commas
            int delimeterStop = all == 3 ? FRIENDS_ONE : FRIENDS_PAIR;
            // The delimiter is skipped on the last name. With three names delimeterStop is 1, so
            // index 3-1=2 gets none, giving "A, B, C". With two names it is 2, so index 1 gets
            // none, giving "A, B".
            for (int i = 0; i < all; i++) {
                String name = names.get(i);
                if (i != FRIENDS_SHOW_LIMIT - delimeterStop) {
                    name += DELIMETER;
                }
                sb.append(name);
            }
            res = sb.toString();
        } else {
            // first two names, then the count of the others
            sb.append(names.get(0));
            sb.append(DELIMETER);
            sb.append(names.get(1));
            sb.append(context.getString(R.string.motivator_fr_picker_and));
            // Count of the names not shown. With five names this appends 3 between the "and" and
            // "others" resource texts, giving "A, B" + and + 3 + others.
            sb.append(all - 2);
            sb.append(context.getString(R.string.motivator_fr_picker_others));
            res = sb.toString();
        }

        return res;
    }

    /**
     * Builds the failed-week text from the goal's motivator. Without a motivator the generic
     * negative dialog text is used, and a motivator type not listed in the switch leaves the
     * message empty.
     */
    public static String getWeekFailMessage(Context context, Goal goal) {
        String message = "";
        if (goal.getMotivator() != null) {
            switch (goal.getMotivator().getType()) {
                case BET:
                    StringBuilder builder = new StringBuilder(context
                            .getString(R.string.week_fail_bet_motivator));

                    int bet = goal.getMotivator().getContent().getBet();
                    // Total bet count kept in SharedPrefsManager, compared below with this goal's
                    // stake.
                    int total = SharedPrefsManager.getInstance(context).getBetsCount();

                    // Adds the low-cash warning when what remains after this bet is smaller than
                    // the bet, i.e. total < 2 × bet. Total 150 and bet 100 gives 50 < 100, so the
                    // warning is added; total 250 gives 150, so it is not.
                    if (total - bet < bet) {
                        builder.append(" ");
                        builder.append(context.getString(R.string.dialog_week_end_negative_cash));
                    }

                    builder.append(" ");
                    builder.append(context.getString(R.string.dialog_week_end_negative_cash_continue));
                    message = builder.toString();
                    break;
                case PRIVATE_PROMISE:
                    message = context.getString(R.string.week_fail_private_motivator);
                    break;
                case PUBLIC_PROMISE:
                    message = context.getString(R.string.week_fail_public_motivator);
                    break;

            }
        } else {
            message = context.getString(R.string.dialog_week_end_negative);
        }
        return message;
    }

    public static String getWeekPositiveMessage(Context context, int habitId,
                                                AbsDatabaseHelper databaseHelper) {
        StringBuilder messageBuilder = new StringBuilder(context
                .getString(R.string.dialog_week_end_positive_f));

        // The finished week number from the database sits between the two resource halves, with a
        // single space on each side.
        messageBuilder.append(" ").append(databaseHelper.getFinishedWeekNumber(habitId)).append(" ");
        messageBuilder.append(context.getString(R.string.dialog_week_end_positive_s));
        String message = messageBuilder.toString();

        return message;
    }

    /**
     * Same dispatch as getWeekFailMessage but for a completed habit; a goal with no motivator gets
     * the generic finish text.
     */
    public static String getHabitPositiveFinishMessage(Context context, Goal goal) {
        String message = "";
        if (goal.getMotivator() != null) {
            switch (goal.getMotivator().getType()) {
                case BET:
                    message = context.getString(R.string.habit_success_bet_motivator);
                    break;
                case PRIVATE_PROMISE:
                    message = context.getString(R.string.habit_success_private_motivator);
                    break;
                case PUBLIC_PROMISE:
                    message = context.getString(R.string.habit_success_public_motivator);
                    break;
            }
        } else {
            message = context.getString(R.string.dialog_finish_habit_message);
        }
        return message;
    }

    /**
     * Builds one HTML string of all names, each wrapped in a font tag colored by the friend's
     * network, then parses it into a Spanned for display. Networks other than VK, Facebook and
     * Google use the email color.
     */
    public static Spanned getDialogFriendsNames(Context context, List<Friend> friendsList) {
        int length = friendsList.size();
        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < length; i++) {
            Friend friend = friendsList.get(i);
            int color;
            switch (friend.getFromNetwork()) {
                case VK:
                    color = context.getResources().getColor(R.color.friend_vk);
                    break;
                case FACEBOOK:
                    color = context.getResources().getColor(R.color.friend_fb);
                    break;
                case GOOGLE:
                    color = context.getResources().getColor(R.color.friend_google);
                    break;
                default:
                    color = context.getResources().getColor(R.color.friend_email);
                    break;
            }

            // getColor returns ARGB. Masking with 0xFFFFFF drops the alpha byte so the value fits
            // the six-digit #RRGGBB form the font tag takes; for example 0xFF112233 becomes
            // "#112233".
            String parsedColor = String.format("#%06X", (0xFFFFFF & color));
            sb.append("<font color=\"");
            sb.append(parsedColor);
            sb.append("\">");
            String friendName = friend.getFriendName();
            // Names are HTML-encoded so characters such as < or & in a name show as text instead
            // of being parsed as markup by Html.fromHtml.
            sb.append(friendName != null ? TextUtils.htmlEncode(friendName) : null);
            sb.append("</font>");
            // No separator after the last name.
            if (i < length - 1) {
                sb.append(DELIMETER);
            }
        }
        return Html.fromHtml(sb.toString());
    }

    /**
     * Returns "today", "yesterday", "day before yesterday" or a month-and-day date for mDate,
     * counting whole days back from today's midnight.
     */
    public static String getFormattedDateForCheckItem(Date mDate, Context context) {
        // today's date
        Calendar thisDay = Calendar.getInstance();
        // Truncating to midnight lets an exact compareTo match a check date stored at the start of
        // its day. Because matching is by exact equality, mDate is expected to be such a midnight
        // at or before today.
        thisDay.set(Calendar.HOUR_OF_DAY, 0);
        thisDay.set(Calendar.MINUTE, 0);
        thisDay.set(Calendar.SECOND, 0);
        thisDay.set(Calendar.MILLISECOND, 0);

        // day of check
        Calendar ofDay = Calendar.getInstance();
        ofDay.setTime(mDate);

        StringBuilder sb = new StringBuilder();
        // is today
        if (thisDay.compareTo(ofDay) == 0) {
            sb.append(context.getResources().getString(R.string.today));
        } else {
            int count = 1;
            // Steps thisDay back one day per pass, and count holds how many days back it now is. A
            // match on the first pass means yesterday, on the second the day before yesterday, and
            // later passes format the date.
            while (sb.length() == 0) {
                thisDay.add(Calendar.DAY_OF_MONTH, -1);
                int result = thisDay.compareTo(ofDay);
                // if before today delta for 1, it's yesterday etc
                if (result == 0) {
                    switch (count) {
                        case 1:
                            sb.append(context.getResources().getString(R.string.yesterday));
                            break;
                        case 2:
                            sb.append(context.getResources()
                                    .getString(R.string.day_before_yesterday));
                            break;
                        default:
                            SimpleDateFormat sdf;
                            // For Russian, the month names come from the R.array.months resource
                            // through an overridden DateFormatSymbols, with the day first. Other
                            // locales use the locale's own month names, with the month first.
                            if (Locale.getDefault().getLanguage().equals("ru")) {
                                sdf = new SimpleDateFormat("d MMMM", new DateFormatSymbols() {
                                    private static final long serialVersionUID = 2242477366259843101L;

                                    @Override
                                    public String[] getMonths() {
                                        return context.getResources().getStringArray(R.array.months);
                                    }
                                });
                            } else {
                                sdf = new SimpleDateFormat("MMMM d", Locale.getDefault());
                            }
                            sb.append(sdf.format(ofDay.getTime()));
                    }
                    // Leaves the while loop once the matching day has been labelled.
                    break;
                }
                count++;
            }
        }

        return sb.toString();
    }
}
