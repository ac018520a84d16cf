/*
 * Binds expandable group and child rows from lists of maps, as its base class does, but also sets
 * an ImageView from an Integer drawable id as well as setting text. Both row kinds reuse a
 * recycled view when one is given and otherwise inflate their layout, then go through the same
 * key-to-view binding in bind.
 */
package net.obmetra.zdravo.habitizer_library.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleExpandableListAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

/**
 * Groups of goals with the category name and image, and their goals as checkable rows. The image
 * is a drawable resource id, which the plain adapter can't bind.
 */
public class AddRemAdapter extends SimpleExpandableListAdapter {

    /**
     * These copy the constructor's arguments because the base class holds its own copies
     * privately; groupData and childData are the caller's lists, so later changes to them appear
     * on the next bind.
     */
    private final List<? extends Map<String, ?>> groupData;
    private final int groupLayout;
    private final String[] groupFrom;
    private final int[] groupTo;
    private final List<? extends List<? extends Map<String, ?>>> childData;
    private final int childLayout;
    private final String[] childFrom;
    private final int[] childTo;
    private final LayoutInflater inflater;

    public AddRemAdapter(Context context, List<? extends Map<String, ?>> groupData, int groupLayout,
            String[] groupFrom, int[] groupTo, List<? extends List<? extends Map<String, ?>>> childData,
            int childLayout, String[] childFrom, int[] childTo) {
        super(context, groupData, groupLayout, groupFrom, groupTo, childData, childLayout, childFrom, childTo);
        this.groupData = groupData;
        this.groupLayout = groupLayout;
        this.groupFrom = groupFrom;
        this.groupTo = groupTo;
        this.childData = childData;
        this.childLayout = childLayout;
        this.childFrom = childFrom;
        this.childTo = childTo;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // The row is inflated with attachToRoot false because the list attaches the returned row
        // itself.
        View v = convertView != null ? convertView : inflater.inflate(groupLayout, parent, false);
        bind(v, groupData.get(groupPosition), groupFrom, groupTo);
        return v;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
            ViewGroup parent) {
        View v = convertView != null ? convertView : inflater.inflate(childLayout, parent, false);
        bind(v, childData.get(groupPosition).get(childPosition), childFrom, childTo);
        return v;
    }

    private void bind(View view, Map<String, ?> data, String[] from, int[] to) {
        // The loop runs over to, so from must hold at least as many keys; a view id not found in
        // the row gives null, which matches neither branch and is skipped.
        for (int i = 0; i < to.length; i++) {
            View v = view.findViewById(to[i]);
            Object value = data.get(from[i]);
            // For example, an Integer drawable id on an ImageView sets the picture, while an
            // ImageView with a non-Integer value is left unchanged. A TextView with a missing
            // value is cleared to an empty string.
            if (v instanceof ImageView && value instanceof Integer) {
                ((ImageView) v).setImageResource((Integer) value);
            } else if (v instanceof TextView) {
                ((TextView) v).setText(value == null ? "" : value.toString());
            }
        }
    }
}
