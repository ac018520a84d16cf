/*
 * Puts a database picker spinner into the action bar and reports each pick to an
 * OnDatabaseABSelected listener. The constructor reads the current database from
 * SharedPrefsManager and calls init. Unless the lite resource flag is set, init builds the
 * database list, selects the current database and installs the spinner as the bar's custom view.
 * In BUY mode every database in the resource array is listed, and those not held get their own
 * drop-down row. In TEST mode only held databases are listed. selectedDB and oldDB keep the
 * current and previous pick, so returnLastABItemSelected can step back once.
 */
package net.obmetra.zdravo.habitizer_library.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.internal.widget.IcsAdapterView;
import com.actionbarsherlock.internal.widget.IcsSpinner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.obmetra.zdravo.habitizer_library.R;
import net.obmetra.zdravo.habitizer_library.model.goal.Goal;

public class DatabaseABNavigation {

    private ActionBar mActionBar;
    private Context context;
    private OnDatabaseABSelected listener;
    private IcsSpinner spinner;
    /**
     * Keys are indexes into both the databases array and Goal.GoalDB.values(), in spinner order.
     * In TEST mode the keys can skip values.
     */
    private Map<Integer, String> dbList;
    /**
     * Maps each listed database to its spinner position.
     */
    private Map<Goal.GoalDB, Integer> dbMap;
    private Goal.GoalDB selectedDB, oldDB;
    private Mode mode;
    private SharedPrefsManager spManager;

    public DatabaseABNavigation(ActionBar mActionBar, OnDatabaseABSelected listener,
            Context context, Mode mode, Goal.GoalDB defaultDB) {
        this.mActionBar = mActionBar;
        this.listener = listener;
        this.context = context;
        this.mode = mode;
        this.spManager = SharedPrefsManager.getInstance(context);
        this.selectedDB = oldDB = spManager.getCurrentDatabase(defaultDB);

        init();
    }

    public void init() {

        // In the lite build nothing is built and spinner is left null.
        if(!context.getResources().getBoolean(R.bool.lite)) {

            dbList = getDBList();

            ABSpinnerAdapter list = new ABSpinnerAdapter(context, R.layout.habitizer_spinner_item,
                    android.R.id.text1, new ArrayList<>(dbList.values()));

            list.setDropDownViewResource(R.layout.habitizer_spinner_dropdown_item);

            View view = View.inflate(context, R.layout.ab_spinner, null);

            spinner = (IcsSpinner) view.findViewById(R.id.ics_spinner);

            spinner.setAdapter(list);

            spinner.setOnItemSelectedListener(new IcsAdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(IcsAdapterView<?> adapterView, View view, int position,
                        long l) {
                    oldDB = selectedDB;
                    // The spinner position is turned back into its dbList key, which indexes
                    // Goal.GoalDB.values(). For example, in TEST mode with only databases 0 and 2
                    // held, position 1 gives key 2.
                    selectedDB = Goal.GoalDB.values()[(Integer) ((Map.Entry) dbList.entrySet().toArray()[position])
                            .getKey()];
                    listener.onNavigationItemClicked(selectedDB);
                }

                @Override
                public void onNothingSelected(IcsAdapterView<?> adapterView) {
                }
            });
            spinner.setSelection(getPositionByDBName(selectedDB));

            mActionBar.setDisplayShowCustomEnabled(true);

            ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(
                    ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.MATCH_PARENT);
            layoutParams.gravity = Gravity.RIGHT;

            mActionBar.setCustomView(view, layoutParams);
        }
    }

    public Goal.GoalDB getSelectedDB() {
        return selectedDB;
    }

    private Map<Integer, String> getDBList() {
        Map<Integer, String> result = new LinkedHashMap<Integer, String>();
        dbMap = new LinkedHashMap<Goal.GoalDB, Integer>();

        List<String> list = Arrays.asList(context.getResources().getStringArray(R.array.databases));

        // Here spinner positions equal values() indexes, so the array must not be longer than
        // Goal.GoalDB.values().
        if (mode == Mode.BUY) {
            for (int position = 0; position < list.size(); position++) {
                result.put(position, list.get(position));
                dbMap.put(Goal.GoalDB.values()[position], position);

            }
        } else {
            int k = 0;

            for (int position = 0; position < list.size(); position++) {

                Goal.GoalDB database = Goal.GoalDB.values()[position];

                if (spManager.hasDatabase(database)) {
                    result.put(position, list.get(position));
                    // k counts only held databases, so it gives the spinner position, while
                    // position stays the values() index.
                    dbMap.put(database, k);
                    k++;
                }
            }
        }
        return result;
    }

    /**
     * The database must be listed. A missing entry unboxes null and throws.
     */
    private int getPositionByDBName(Goal.GoalDB name) {
        return dbMap.get(name);
    }

    public void returnLastABItemSelected() {
        // Moves the spinner back to oldDB and makes that the selected database again.
        spinner.setSelection(getPositionByDBName(oldDB));
        selectedDB = oldDB;
    }

    public static enum Mode {
        TEST, BUY
    }

    public interface OnDatabaseABSelected {
        void onNavigationItemClicked(Goal.GoalDB name);
    }

    private class ABSpinnerAdapter extends ArrayAdapter<CharSequence> {

        public ABSpinnerAdapter(Context context, int resource, int textViewResourceId,
                List<CharSequence> objects) {
            super(context, resource, textViewResourceId, objects);
        }

        @Override
        public int getItemViewType(int position) {
            // Type 0 is for held databases and 1 for the rest, so recycled drop-down rows of the
            // two layouts are not mixed.
            return spManager.hasDatabase(Goal.GoalDB.values()[(Integer) ((Map.Entry) dbList.entrySet().toArray()[position]).getKey()]) ? 0
                    : 1;
        }

        @Override
        public int getViewTypeCount() {
            // TEST mode lists only held databases, so one view type is enough.
            return mode == Mode.TEST ? 1 : 2;
        }

        @Override
        public View getDropDownView(int position, View convertView,
                ViewGroup parent) {
            return spManager.hasDatabase(Goal.GoalDB.values()[(Integer) ((Map.Entry) dbList.entrySet().toArray()[position]).getKey()]) ? super
                    .getDropDownView(position, convertView, parent) : createNotBuyItem(position,
                    convertView);
        }

        private View createNotBuyItem(int position, View convertView) {
            View notBuyView = convertView;
            if(notBuyView == null) {
                // A recycled view reaching this point has the not-bought layout, because the view
                // types keep the two kinds apart.
                notBuyView = View.inflate(context, R.layout.habitizer_spinner_dropdown_item_not_bought, null);
            }

            ((TextView)notBuyView.findViewById(android.R.id.text1)).setText(getItem(position));

            return notBuyView;
        }
    }
}
