/*
 * Builds a two-level help screen in which each top-level group is a title from
 * help_headers_general with exactly one child. Groups 0 and 2 show a nested ExpandableListView
 * driven by HelpSecondLevelAdapter, which pairs sub-headers with content strings. Groups 1 and 3
 * show a single text view. Nested adapters are created on first use and cached in adaptors by
 * group index. Each group has its own child view type, so a recycled child view only returns to
 * the group it was built for.
 */
package net.obmetra.zdravo.habitizer_library.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import net.obmetra.zdravo.habitizer_library.R;

public class HelpParentExpandableListAdapter extends BaseExpandableListAdapter {

    private Context context;
    @SuppressWarnings("FieldCanBeLocal")
	private String[] generalTitles;

    /**
     * Only indices 0 and 2 are ever filled, by getChildView.
     */
    private ExpandableListAdapter[] adaptors = new ExpandableListAdapter[3];

    public HelpParentExpandableListAdapter(Context context) {
        super();
        generalTitles = context.getResources().getStringArray(R.array.help_headers_general);
        this.context = context;

    }

    @Override
    public int getGroupCount() {
        return generalTitles.length;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return generalTitles[groupPosition];
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // The child is a long (group id plus child position), not a help string. For example, a
        // group whose title hashes to 1000 has the child 1000.
        return getGroupId(groupPosition)+childPosition;
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids come from String.hashCode of the title, so two equal titles share an id.
        return generalTitles[groupPosition].hashCode();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The id is the group position squared plus the child position. With one child per group,
        // groups 0 to 3 give 0, 1, 4 and 9.
        return (long) Math.pow(groupPosition, 2)+childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // The title is set in both branches, so a recycled header shows the current group.
        if (convertView==null) {
            convertView = View.inflate(context, R.layout.fragment_help_item_general, null);
            ((TextView)convertView).setText(generalTitles[groupPosition]);
        } else ((TextView)convertView).setText(generalTitles[groupPosition]);

        return convertView;
    }

    @Override
    public int getChildTypeCount() {
        // getChildType returns the group index, so this count must exceed every group position for
        // each group to get its own type.
        return generalTitles.length;
    }

    @Override
    public int getChildType(int groupPosition, int childPosition) {
        return groupPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        switch (groupPosition) {
            case 0: //creation
                if (adaptors[groupPosition]==null) {
                    adaptors[groupPosition] = new HelpSecondLevelAdapter(groupPosition);
                }
                // A recycled view of this type was built for this same group and already holds
                // this adapter, so the adapter is attached only on first inflation. setSaveEnabled
                // lets the nested list take part in saved instance state.
                if (convertView==null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.fragment_help_child_explistview, parent, false);

                    convertView.setSaveEnabled(true);

                    ((ExpandableListView) convertView).setAdapter(adaptors[groupPosition]);
                }
                break;

            case 1: //checking
                // The text children ignore convertView and inflate a new view on every call.
                convertView = View.inflate(context, R.layout.fragment_help_item_text, null);

                ((TextView)convertView).setText(R.string.fragment_help_checking_progress);

                break;

            case 2: //finishing the habits
                if (adaptors[groupPosition]==null) {
                    adaptors[groupPosition] = new HelpSecondLevelAdapter(groupPosition);
                }

                if (convertView==null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.fragment_help_child_explistview, parent, false);

                    convertView.setSaveEnabled(true);

                    ((ExpandableListView) convertView).setAdapter(adaptors[groupPosition]);
                }

                break;

            case 3: //deleting
                convertView = View.inflate(context, R.layout.fragment_help_item_text, null);

                ((TextView)convertView).setText(R.string.fragment_help_deleting_habits);

                break;
        }

        // For a group index outside 0 to 3, the switch leaves convertView as it was passed in.
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Loads headers and content for group 0 or 2, and any other index leaves both arrays null.
     * Sub-header i is paired with content[i], so content needs at least as many entries as
     * headers.
     */
    private class HelpSecondLevelAdapter extends BaseExpandableListAdapter {

        private int group;
        private String[] headers;
        private String[] content;

        public HelpSecondLevelAdapter(int groupIndex) {
            this.group = groupIndex;

            switch (group) {
                case 0: //creation
                    headers = context.getResources().getStringArray(R.array.help_headers_creating_sub);
                    content = context.getResources().getStringArray(R.array.help_content_creating);

                    break;
                case 2: //finishing

                    headers = context.getResources().getStringArray(R.array.help_headers_finishing_sub);
                    content = context.getResources().getStringArray(R.array.help_content_finishing);

                    break;
            }
        }

        @Override
        public int getGroupCount() {
            return headers.length;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return 1;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return headers[groupPosition];
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return content[groupPosition];
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // childPosition is always 0 here, so ids run 0, 1, 4, 9 and so on.
            return (long) Math.pow(groupPosition, 2)+childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.fragment_help_item_sub, null);
            }

            ((TextView)convertView).setText(headers[groupPosition]);

            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            if (convertView==null) {
                convertView = View.inflate(context, R.layout.fragment_help_item_text, null);

            }

            ((TextView)convertView).setText(content[groupPosition]);

            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // The text rows inside a sub-group cannot be selected, unlike the top-level children.
            return false;
        }
    }
}
