/*
 * Adapts the shared add-habit screen to this app, mainly to enforce the Lite build's limits and to
 * log analytics. Each hook checks BuildConfig.applicationType. In the Lite build, deleting custom
 * habits, going past the custom or active limits, and opening categories past the first three of
 * the default productivity database all lead to notifyUserAboutAccessRights, which shows an
 * advertisement dialog. Creation, sharing, submission and category choices are reported to both
 * Google Analytics and Flurry. A habit preview replaces the reminders list with a
 * HabitPreviewFragment on the back stack.
 */
package net.obmetra.zdravo.productivity.ui.fragments;

import android.content.Intent;
import android.support.v4.app.FragmentTransaction;

import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.util.HashMap;
import java.util.Map;

import net.obmetra.zdravo.habitizer_library.AppType;
import net.obmetra.zdravo.habitizer_library.listeners.OnCreateHabitListener;
import net.obmetra.zdravo.habitizer_library.listeners.OnFragmentChangeListener;
import net.obmetra.zdravo.habitizer_library.model.goal.Category;
import net.obmetra.zdravo.habitizer_library.model.goal.Goal;
import net.obmetra.zdravo.habitizer_library.model.motivators.Friend;
import net.obmetra.zdravo.habitizer_library.model.motivators.Motivator;
import net.obmetra.zdravo.habitizer_library.ui.fragments.AbsAddHabitFragment;
import net.obmetra.zdravo.habitizer_library.utils.PromotionsHelper;
import net.obmetra.zdravo.productivity.BuildConfig;
import net.obmetra.zdravo.productivity.R;
import net.obmetra.zdravo.productivity.activity.AddHabitActivity;
import net.obmetra.zdravo.productivity.activity.TestActivity;
import net.obmetra.zdravo.productivity.services.PostService;

public class AddHabitFragment extends AbsAddHabitFragment {

    /**
     * Lite limits for categories reachable in the default database, custom habits and active
     * habits, compared in hasAccess, onCreateCustomHabitAction, onSubmitAction and
     * showHabitPreviewDialog.
     */
    public static final int PRODUCTIVITY_CATEGORY_LIMIT_LITE = 3;
    public static final int CUSTOM_LITE_LIMIT = 5;
    public static final int ACTIVE_LITE_LIMIT = 3;

    /**
     * Factory that sets the fragment type, which later decides whether submissions and previews
     * are checked against the active or the custom limit.
     */
    public static AbsAddHabitFragment newInstance(OnFragmentChangeListener.FragmentsType type) {
        AddHabitFragment fragment = new AddHabitFragment();
        fragment.setType(type);
        return fragment;
    }

    @Override
    protected void deleteHabitFromCustomList() {
        // The Lite build cannot delete custom habits; it gets the advertisement dialog instead of
        // the delete dialog.
        if (BuildConfig.applicationType == AppType.LITE) {
            notifyUserAboutAccessRights();
        } else {
            showDeleteHabitsDialog();
        }
    }

    @Override
    protected boolean onCreateCustomHabitAction(Goal goal) {
        boolean allowed;
        boolean track = true;
        // In Lite, creation is allowed only below the limit: with 4 custom habits track is true,
        // with 5 it is false and nothing is logged.
        if (BuildConfig.applicationType == AppType.LITE) {
            track = helper.getCustomHabitsCount() < CUSTOM_LITE_LIMIT;
        }
        if (track) {
            EasyTracker easyTracker = EasyTracker.getInstance(getActivity());
            easyTracker.send(MapBuilder.createEvent("Custom habit created",
                    "Custom habit created", null, null).build());
            easyTracker.send(MapBuilder.createEvent("Custom habit created",
                    "Custom habit text", goal.getText(), null).build());
            easyTracker.send(MapBuilder.createEvent("Custom habit created",
                    "Custom habit description", goal.getFullText(), null).build());
            Map<String, String> articleParams = new HashMap<String, String>(5);
            articleParams.put("Custom habit created", "Custom habit created");
            articleParams.put("Custom habit text", goal.getText());
            articleParams.put("Custom habit description", goal.getFullText());
            FlurryAgent.logEvent("Custom habit created", articleParams);
            if (goal.getMotivator() != null) {
                Motivator motivator = goal.getMotivator();
                easyTracker = EasyTracker.getInstance(getActivity());
                easyTracker.send(MapBuilder.createEvent("Motivator created", "Motivator created",
                        motivator.getType().name(), null).build());
                Map<String, String> motivatorParams = new HashMap<String, String>(3);
                motivatorParams.put("Motivator created", motivator.getType().name());
                StringBuilder friendNetworks = new StringBuilder();
                // Only BET and the two promise types add extra fields; any other motivator type is
                // logged with its type name alone.
                switch (motivator.getType()) {
                    case BET:
                        easyTracker.send(MapBuilder.createEvent("Motivator created",
                                "Bet size", Integer.valueOf(motivator.getContent().getBet()).toString(),
                                null)
                                .build());
                        motivatorParams.put("Bet size",
                                Integer.valueOf(motivator.getContent().getBet()).toString());
                        break;
                    case PUBLIC_PROMISE:
                    case PRIVATE_PROMISE:
                        // Each friend's network name is appended with a comma after it, so two
                        // friends give "A,B," which is sent below as "A,B"; an empty friend list
                        // sends no network event.
                        for (Friend friend : motivator.getContent().getFriendsList()) {
                            friendNetworks.append(friend.getFromNetwork().name()).append(",");
                        }
                        if (friendNetworks.length() != 0) {
                            // drop the trailing comma
                            easyTracker.send(MapBuilder.createEvent("Motivator created",
                                    "Social utils",
                                    friendNetworks.substring(0, friendNetworks.length() - 1),
                                    null).build());
                            motivatorParams.put("Social utils",
                                    friendNetworks.substring(0, friendNetworks.length() - 1));
                        }
                        break;
                }
                FlurryAgent.logEvent("Motivator created", motivatorParams);
            }
        }
        if (!track) {
            notifyUserAboutAccessRights();
        }
        // The expression reduces to track. With track true the && part is false, so the ternary
        // yields true; with track false both sides of && are true, giving false. Outside Lite
        // track stays true, so creation is always allowed there.
        allowed = (BuildConfig.applicationType != AppType.LITE || !track) && !track ? false : true;
        return allowed;
    }

    @Override
    protected void onShareAction() {
        EasyTracker easyTracker = EasyTracker.getInstance(getActivity());
        easyTracker.send(MapBuilder.createEvent("User press share button",
                "Add habit screen", null, null)
                .build());
        Map<String, String> articleParams = new HashMap<String, String>(1);
        articleParams.put("User press share button", "Add habit screen");
        FlurryAgent.logEvent("User press share button", articleParams);
    }

    @Override
    protected boolean onSubmitAction(int checkedCount, OnFragmentChangeListener.FragmentsType habitType) {
        boolean allowed = true;
        EasyTracker easyTracker = EasyTracker.getInstance(getActivity());
        easyTracker.send(MapBuilder.createEvent("Number of simultaneously added habits",
                "" + getCheckedItemsCount(), null, null)
                .build());
        Map<String, String> articleParams = new HashMap<String, String>(1);
        articleParams.put("Number of simultaneously added habits", "" + getCheckedItemsCount());
        FlurryAgent.logEvent("Number of simultaneously added habits", articleParams);
        // Only the ADD_TASK_USERS type is limited on submit: with 2 active habits and 2 checked, 4
        // exceeds 3 and the submission is refused after the advertisement.
        if (BuildConfig.applicationType == AppType.LITE) {
            if (getType() == OnFragmentChangeListener.FragmentsType.ADD_TASK_USERS
                    && (helper.getActiveHabitsCount() + checkedCount > ACTIVE_LITE_LIMIT)) {
                notifyUserAboutAccessRights();
                allowed = false;
            }
        }
        return allowed;
    }

    @Override
    protected void onCreateActiveHabitAction(Category category) {
        EasyTracker easyTracker = EasyTracker.getInstance(getActivity());
        // The category key, not a display name, is sent as the event action.
        easyTracker.send(MapBuilder.createEvent("Added habit category", category.getKey(),
                null, null)
                .build());
        Map<String, String> articleParams = new HashMap<String, String>(1);
        articleParams.put("Added habit category", category.getKey());
        FlurryAgent.logEvent("Added habit category", articleParams);
    }

    @Override
    protected boolean hasAccess(int groupPosition) {
        // Returns false only in the Lite build, on the default productivity database, for groups
        // at position 3 or later; groups 0 to 2 return true. Any other database selected in
        // preferences opens every group.
        String defaultDB = getString(R.string.productivity);
        return (BuildConfig.applicationType != AppType.LITE
                || !spManager.getCurrentDB(defaultDB).equals(defaultDB) ||
                groupPosition < PRODUCTIVITY_CATEGORY_LIMIT_LITE) ?
                true
                : false;
    }

    @Override
    protected void notifyUserAboutAccessRights() {
        // Shows the advertisement dialog from PromotionsHelper; every refusal in this class ends
        // in this call.
        PromotionsHelper.showAdvertisementInDialog(getActivity());
    }

    @Override
    protected Class getServiceClass() {
        return PostService.class;
    }

    @Override
    protected void showHabitPreviewDialog(Goal goal, long packedPosition,
                                          OnCreateHabitListener listener) {
        // The base behaviour runs first; the Lite check below can then return before the preview
        // is shown.
        super.showHabitPreviewDialog(goal, packedPosition, listener);
        if (BuildConfig.applicationType == AppType.LITE) {
            OnFragmentChangeListener.FragmentsType habitType = getType();
            // Habits already checked in the Lite build are added to both totals, so 2 active and 1
            // checked give 3, which is still allowed because only totals above the limit fail.
            int checked = spManager.getCheckedLiteHabits();
            int active = helper.getActiveHabitsCount() + checked;
            int custom = helper.getCustomHabitsCount() + checked;
            boolean excedeLimits = false;
            switch (habitType) {
                case ADD_TASK_ALL:
                    excedeLimits = active > ACTIVE_LITE_LIMIT;
                    break;
                case ADD_TASK_USERS:
                    // With no goal the custom total is compared against 5, and with a goal the
                    // active total against 3; types other than these two are never blocked here.
                    if (goal == null) {
                        excedeLimits = custom > CUSTOM_LITE_LIMIT;
                    } else {
                        excedeLimits = active > ACTIVE_LITE_LIMIT;
                    }
                    break;
            }
            if (excedeLimits) {
                notifyUserAboutAccessRights();
                return;
            }
        }
        HabitPreviewFragment previewDialog = HabitPreviewFragment.newInstance(goal,
                packedPosition, listener);
        FragmentTransaction trans = getSherlockActivity().getSupportFragmentManager()
                .beginTransaction();
        // The preview replaces the list_reminders container and joins the back stack, so Back
        // returns to the list. The host AddHabitActivity then has its entry field incremented and
        // the preview set as its fragment.
        trans.replace(R.id.list_reminders, previewDialog);
        trans.addToBackStack(null);
        trans.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        trans.commit();
        ((AddHabitActivity) getActivity()).entry++;
        ((AddHabitActivity) getActivity()).setFragment(previewDialog);
    }

    @Override
    protected void startTest() {
        // The base test step runs before TestActivity is opened.
        super.startTest();
        Intent intent = new Intent(getActivity(), TestActivity.class);
        startActivity(intent);
    }
}
