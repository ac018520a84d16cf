/*
 * Builds one row of a habits list from a DisplayCurrent. The row shows the goal, category and a
 * week-count status line, a strip of at most five weekly status buttons, and a popup quick menu.
 * The constructor inflates the row layout and caches its child views, then setAll binds the data;
 * addImagesView clears and rebuilds the button strip on each bind. A row click goes to
 * HabitsActions.onInfo, and popup positions map to share, delete and stop. The SHARE, DELETE and
 * STOP constants are shared by the click switch and by the nested adapter that draws the menu
 * rows.
 */
package net.obmetra.zdravo.habitizer_library.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.internal.widget.IcsListPopupWindow;

import java.util.List;

import net.obmetra.zdravo.habitizer_library.R;
import net.obmetra.zdravo.habitizer_library.actions.HabitsActions;
import net.obmetra.zdravo.habitizer_library.activity.AbsBaseActivity;
import net.obmetra.zdravo.habitizer_library.listeners.OnFragmentChangeListener;
import net.obmetra.zdravo.habitizer_library.model.DisplayCurrent;
import net.obmetra.zdravo.habitizer_library.model.goal.Current;
import net.obmetra.zdravo.habitizer_library.model.motivators.MotivatorType;
import net.obmetra.zdravo.habitizer_library.utils.CreateDateEndingsAssistant;
import net.obmetra.zdravo.habitizer_library.utils.PromotionsHelper;
import net.obmetra.zdravo.habitizer_library.utils.view.MotivatorsViewFactory;

public class TaskLayout extends LinearLayout {

    public TaskLayout(AbsBaseActivity activity, final DisplayCurrent current, final HabitsActions habitsActions,
                      OnFragmentChangeListener.FragmentsType fragmentsType) {
        super(activity);
        // Read once here; it is applied as the popup content width each time the popup is shown.
        quickMenuWidth = (int) activity.getResources().getDimension(R.dimen.quick_menu_btns);

        // attachToRoot is true, so the inflated views become children of this LinearLayout; every
        // findViewById below depends on this, and setAll must run only after these lookups.
        LayoutInflater.from(activity).inflate(R.layout.activity_reminder_item, this, true);
        task = (TextView) findViewById(R.id.task);
        taskCategory = (TextView) findViewById(R.id.taskCategory);
        textStatus = (TextView) findViewById(R.id.taskTextStatus);
        images = (LinearLayout) findViewById(R.id.reminder_item_images);
        taskArchiveStatus = (ImageView) findViewById(R.id.archive_habits_item_image_status);
        motivatorIcon = (ImageView) findViewById(R.id.active_motivator_ic);
        item = (LinearLayout) findViewById(R.id.item);
        expandButtons = (ImageView) findViewById(R.id.expand_buttons);

        setAll(activity, current, habitsActions, fragmentsType);
    }

    private AbsBaseActivity activity;
    private HabitsActions habitsActions;
    private static final String TAG = "TaskLayout";
    private TextView task, taskCategory, textStatus;
    private LinearLayout images, item;
    private ImageView taskArchiveStatus, motivatorIcon;
    /**
     * Outer list has one entry per week; each inner list holds that week's day statuses.
     */
    private List<List<Current.Status>> currentList;
    /**
     * Maximum number of week buttons shown at once; longer histories are windowed and marked with
     * ellipses.
     */
    private static final int IMAGE_ICONS_LIMIT = 5;
    private ImageView expandButtons;
    private IcsListPopupWindow popup;
    private int quickMenuWidth;

    public void setAll(final AbsBaseActivity act, final DisplayCurrent current, final HabitsActions actions,
                       final OnFragmentChangeListener.FragmentsType fragmentsType) {
        activity = act;
        habitsActions = actions;

        // In the archive the week strip is hidden and a red or green icon shows whether the habit
        // failed; elsewhere the archive icon is hidden instead.
        if (fragmentsType == OnFragmentChangeListener.FragmentsType.ARCHIVE) {
            images.setVisibility(GONE);

            if (current.isFailed()) {
                taskArchiveStatus.setImageDrawable(getResources().getDrawable(R.drawable.red));
            } else {
                taskArchiveStatus.setImageDrawable(getResources().getDrawable(R.drawable.green));
            }
        } else {
            taskArchiveStatus.setVisibility(GONE);
        }

        final String goal = current.getGoal();
        final String category = current.getCategory();
        currentList = current.getListStatus();

        final int missedDays = current.getNumOfMissedDays();

        task.setText(goal);
        taskCategory.setText(category);

        // With 3 weeks this starts as " | 3", then gets a space and the unit word that
        // CreateDateEndingsAssistant picks for 3, then optionally a space and the consecutive
        // string.
        final StringBuffer taskStatus = new StringBuffer(" | " + Integer.valueOf(current.getNumOfWeeks()).toString());

        taskStatus.append(" " + CreateDateEndingsAssistant.getWeeks(activity,current.getNumOfWeeks()));

        if(current.isConsecutiveWeeks()) {
            taskStatus.append(" " + getResources().getString(R.string.consecutive));
        }

        textStatus.setText(taskStatus);

        addImagesView(current, images, this.currentList, missedDays, fragmentsType);

        // The listener keeps the current passed to this call, so a click always reports the habit
        // bound last.
        item.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(final View v) {
                habitsActions.onInfo(current);
            }
        });

        // A new popup is built on every setAll, and its adapter picks the archive or active row
        // labels from the fragment type.
        popup = new IcsListPopupWindow(activity);
        popup.setAdapter(new ExpandButtonsAdapter(activity, fragmentsType));
        popup.setModal(true);
        popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @SuppressWarnings("rawtypes")
            @Override
            public void onItemClick(AdapterView adapterParent, View view, int pos, long id) {
                // The clicked row position is matched against the SHARE, DELETE and STOP
                // constants. A position above STOP runs no action, but the popup is still
                // dismissed.
                switch (pos) {
                    case SHARE:
                        habitsActions.share(activity, current);
                        break;
                    case DELETE:
                        habitsActions.delete(activity, current);
                        break;
                    case STOP:
                        habitsActions.stop(activity, current);
                        break;
                }

                popup.dismiss();
            }
        });

        expandButtons.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Width and anchor are set just before showing, so the popup opens from the expand
                // button that was clicked.
                popup.setContentWidth(quickMenuWidth);
                popup.setAnchorView(v);
                popup.show();
            }
        });

        final MotivatorType mType = current.getMotivator();
        // The factory is used only to look up the drawable resource for the motivator type; NONE
        // hides the icon.
        if (mType != MotivatorType.NONE) {
            motivatorIcon.setImageDrawable(activity.getResources()
                    .getDrawable(MotivatorsViewFactory.newInstance(activity, null).getIcon(mType)));
            motivatorIcon.setVisibility(VISIBLE);
        } else {
            motivatorIcon.setVisibility(GONE);
        }

        invalidate();
    }

    /**
     * These indices also serve as positions in the adapter's theme attribute array, so that
     * array's order must stay share, discard, stop.
     */
    private static final int SHARE = 0, DELETE = 1, STOP = 2;

    /**
     * Picks a window of weeks that ends at the last week with fewer statuses than getDaysCount,
     * adds one narrow button per week, sets the left and right ellipses, then widens and checks
     * one button as the expanded week.
     */
    private void addImagesView(final DisplayCurrent current, final LinearLayout images,
                               final List<List<Current.Status>> currentList,
                               final int missedDays, OnFragmentChangeListener.FragmentsType fragmentsType) {
        images.removeAllViews();
        final int W = (int) getResources().getDimension(R.dimen.image_button_size_little);
        final int H = (int) getResources().getDimension(R.dimen.image_button_size_full);

        int firstCurrent, lastCurrent = 0;

        // lastCurrent ends as the index of the last week whose status list is shorter than
        // getDaysCount; if no week qualifies it stays 0.
        for (List<Current.Status> crt : currentList) {
            if (crt.size() < current.getDaysCount()) {
                lastCurrent = currentList.indexOf(crt);
            }
        }

        // Example: lastCurrent 7 gives 7 + 1 - 5 = 3, so the window starts at week 3; lastCurrent
        // 2 gives -2, so it starts at 0.
        int dif = lastCurrent + 1 - IMAGE_ICONS_LIMIT;
        if (dif < 0) {
            firstCurrent = 0;
        } else {
            firstCurrent = dif;
        }

        // If number of weeks of current habit less number of icons limit (5)
        lastCurrent = firstCurrent + (current.getNumOfWeeks() < IMAGE_ICONS_LIMIT ? current.getNumOfWeeks() : IMAGE_ICONS_LIMIT);

        // lastCurrent is now an exclusive end, firstCurrent plus at most five; with firstCurrent 3
        // and 10 weeks it is 8. The left ellipsis shows only when earlier weeks are cut off.
        if (firstCurrent > 0) {
            ((ViewGroup) images.getParent()).findViewById(R.id.ellipsisLeft).setVisibility(VISIBLE);
        } else {
            ((ViewGroup) images.getParent()).findViewById(R.id.ellipsisLeft).setVisibility(GONE);
        }

        // Each button gets its week's statuses, the missed-day count, the number of UNCHECKED days
        // and getDaysCount. It starts W wide and H tall, and a click routes to expandImages.
        for (int i = firstCurrent, id = 1; i < lastCurrent; i++, id++) {
            final StatusImageButton image = new StatusImageButton(getContext(), current.getShortCategory(),
                    currentList.get(i), missedDays, getUncheckedCount(currentList.get(i)), current.getDaysCount());
            image.setLayoutParams(new LinearLayout.LayoutParams(W, H));
            image.setAnimated(true);
            image.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(final View v) {
                    expandImages(v);
                }
            });
            images.addView(image);
        }

        // Example: 10 weeks with a window ending at 8 shows the right ellipsis because 8 < 10;
        // archive rows never show it.
        if (current.getNumOfWeeks() > IMAGE_ICONS_LIMIT && (lastCurrent < current.getNumOfWeeks()) &&
                (fragmentsType != OnFragmentChangeListener.FragmentsType.ARCHIVE)) {
            ((ViewGroup) images.getParent()).findViewById(R.id.ellipsisRight).setVisibility(View.VISIBLE);
        } else {
            ((ViewGroup) images.getParent()).findViewById(R.id.ellipsisRight).setVisibility(View.GONE);
        }

        // When there are more buttons than weeks, the surplus count is removed so that the child
        // count equals getNumOfWeeks.
        if (images.getChildCount() > current.getNumOfWeeks()) {
            images.removeViewsInLayout(current.getNumOfWeeks() - 1, images.getChildCount() - current.getNumOfWeeks());
        }

        // id counts child indexes from 0 while i counts weeks from firstCurrent. Full weeks are
        // skipped. The first partly filled week, or the first empty week with a positive image, is
        // checked and made H by H. The break stops after one button. Animation is off while the
        // start state is set.
        for (int i = firstCurrent, id = 0; i < lastCurrent; i++) {

            if (currentList.get(i).size() != 0 && currentList.get(i).size() < current.getDaysCount()) {
                final StatusImageButton image = (StatusImageButton) images.getChildAt(id);
                image.setAnimated(false);
                image.setChecked(true);
                image.setLayoutParams(new LinearLayout.LayoutParams(H, H));
                image.setAnimated(true);
                break;
            } else if (currentList.get(i).size() != 0) {
                id++;
                continue;
            }

            final StatusImageButton image = (StatusImageButton) images.getChildAt(id);
            image.setAnimated(false);
            image.setChecked(true);
            image.setPositiveImage();
            image.setLayoutParams(new LinearLayout.LayoutParams(H, H));
            image.setAnimated(true);
            break;
        }
    }

    /**
     * The clicked button ends checked. If another checked button is found first, it is unchecked
     * and toggled; if the clicked one is already checked, nothing changes.
     */
    private void expandImages(View v) {
        boolean isChecked = false;
        for (int i = 0; i < images.getChildCount(); i++) {
            StatusImageButton image = (StatusImageButton) images.getChildAt(i);
            if (image.isChecked() && image != v){
                image.setChecked(false);
                image.toggle();
                break;
            } else if (image.isChecked() && image == v){
                isChecked = true;
                break;
            }
        }

        if (!isChecked){
            StatusImageButton image = (StatusImageButton) v;
            image.setChecked(true);
            image.toggle();
        }
    }

    /**
     * Returns a resolved color value, not a resource id. If daysCount differs from size - 2 it is
     * the current color; otherwise it is failed when n exceeds missedDays and success when not.
     * Example: size 9, daysCount 7, n 3, missedDays 2 gives failed.
     */
    public int getTextStatusColorId(final int n, final int size, final int daysCount, int missedDays) {
        return (daysCount != size - 2) ? getContext().getResources().getColor(R.color.text_task_name_current) :
                (n > missedDays) ?  getContext().getResources().getColor(R.color.text_task_name_failed) :
                        getContext().getResources().getColor(R.color.text_task_name_success);
    }

    /**
     * Counts entries equal to UNCHECKED; an empty list gives 0.
     */
    public int getUncheckedCount(List<Current.Status> list) {
        int n = 0;
        for (Current.Status status : list) {
            if (status == Current.Status.UNCHECKED)
                n++;
        }
        return n;
    }

    /**
     * Supplies the quick-menu rows: labels come from a string array chosen by fragment type, and
     * icons come from the current theme.
     */
    static final class ExpandButtonsAdapter extends BaseAdapter {

        private Context context;
        private String[] selections;
        private Drawable drShare, drDelete, drStop;

        public ExpandButtonsAdapter(final Context c, final OnFragmentChangeListener.FragmentsType type) {
            context = c;
            if (type == OnFragmentChangeListener.FragmentsType.ARCHIVE) {
                selections = context.getResources().getStringArray(R.array.archive_submenu);
            } else {
                selections = context.getResources().getStringArray(R.array.active_submenu);
            }

            // The attribute order matches the SHARE, DELETE and STOP indices used to read it; the
            // TypedArray is recycled right after the three reads.
            final TypedArray ta = context.getTheme().obtainStyledAttributes(
                    new int[]{R.attr.quick_shareIcon, R.attr.discardMenuIcon, R.attr.quick_stopIcon});
            drShare  = ta.getDrawable(SHARE);
            drDelete = ta.getDrawable(DELETE);
            drStop   = ta.getDrawable(STOP);
            ta.recycle();
        }

        @Override
        public int getCount() {
            // The count follows the chosen string array, while setResourcesToHolder assigns icons
            // only to positions 0 to 2.
            return selections.length;
        }

        @Override
        public Object getItem(int position) {
            return selections[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Bholder holder;
            // A recycled view is reused only if it carries a holder tag; otherwise a new row is
            // inflated and tagged.
            if (convertView == null || convertView.getTag() == null) {
                convertView = LayoutInflater.from(context)
                        .inflate(R.layout.quick_menu_btns, parent, false);
                holder = new Bholder();
                holder.title = (TextView) convertView.findViewById(R.id.btns_action_name);
                holder.bIcon = (ImageView) convertView.findViewById(R.id.btns_icon);
                holder.promoIcon = (ImageView) convertView.findViewById(R.id.pro_mark);
                convertView.setTag(holder);
            } else {
                holder = (Bholder) convertView.getTag();
            }

            setResourcesToHolder(holder, position);
            return convertView;
        }

        private void setResourcesToHolder(Bholder holder, int position) {
            holder.title.setText(selections[position]);
            switch (position) {
                case SHARE:
                    holder.bIcon.setImageDrawable(drShare);
                    break;
                case DELETE:
                    holder.bIcon.setImageDrawable(drDelete);
                    // The delete row also shows a premium mark when PromotionsHelper reports that
                    // premium access is blocked.
                    if (PromotionsHelper.blockedAccessToPremium(context)) {
                        holder.promoIcon.setVisibility(View.VISIBLE);
                    }
                    break;
                case STOP:
                    holder.bIcon.setImageDrawable(drStop);
                    break;
            }
        }

        /**
         * Caches a row's label, action icon and premium mark so that recycled rows skip further
         * findViewById calls.
         */
        static class Bholder {
            TextView title;
            ImageView bIcon, promoIcon;
        }
    }

}
