/*
 * Shows the motivators of one type in a grid, with a text view shown in place of the grid when the
 * list is empty. newInstance puts the type, the data list and the actions object into fields
 * rather than arguments, and the retained instance keeps them across configuration changes. The
 * adapter is built once and reused by later views. Tapping an item either sends it back to habit
 * creation when the host activity's intent has select_motivator set, refusing bets above the
 * user's bet count, or hands it to the actions object for editing.
 */
package net.obmetra.zdravo.habitizer_library.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;

import java.util.ArrayList;
import java.util.List;

import net.obmetra.zdravo.habitizer_library.R;
import net.obmetra.zdravo.habitizer_library.actions.MotivatorsActions;
import net.obmetra.zdravo.habitizer_library.activity.AbsBaseActivity;
import net.obmetra.zdravo.habitizer_library.adapters.MotivatorsListAdapter;
import net.obmetra.zdravo.habitizer_library.listeners.OnRefreshListener;
import net.obmetra.zdravo.habitizer_library.model.motivators.Motivator;
import net.obmetra.zdravo.habitizer_library.model.motivators.MotivatorType;
import net.obmetra.zdravo.habitizer_library.utils.NavigationUtils;
import net.obmetra.zdravo.habitizer_library.utils.SharedPrefsManager;

/**
 * Class for manipulating motivators of one type inside a ViewPager.
 */

public class MotivatorsPagerChildFragment extends SherlockFragment implements OnRefreshListener {

	/**
	 * These fields are filled only by newInstance; nothing here restores them from arguments or
	 * saved state.
	 */
	private MotivatorType mType;
	private MotivatorsActions motivatorsActions;
	private List<Motivator> adapterData;
	private GridView gridView;
	private View emptyView;
	private MotivatorsListAdapter adapter;

	public MotivatorsPagerChildFragment() {
		// Retaining the instance is what keeps adapterData, adapter and motivatorsActions alive
		// when the activity is recreated.
		setRetainInstance(true);
	}

	/**
	 * Fragment factory method
	 *
	 * @param type Type of managed motivators
	 * @param data Source data
	 * @param mActions Actions interface for managing {@link Motivator} items
	 *
	 * @return Instance of child fragment
	 */

	public static MotivatorsPagerChildFragment newInstance(MotivatorType type,
														   List<Motivator> data,
														   MotivatorsActions mActions) {
		MotivatorsPagerChildFragment fr = new MotivatorsPagerChildFragment();
		fr.setType(type);
		fr.setAdapterData(data);
		fr.setMotivatorsActions(mActions);

		return fr;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_viewpager_child, null);
		gridView = (GridView) v.findViewById(R.id.items_list);
		emptyView = v.findViewById(R.id.empty_list_item);
		((TextView) emptyView).setText(R.string.motivators_empty_list);
		gridView.setEmptyView(emptyView);

		// Without supplied data an empty list is used, so the adapter and the click handler still
		// have a list to index.
		if (adapterData == null) {
			adapterData = new ArrayList<Motivator>();
		}
		
		/*
		 * Set current activity to manage motivator items
		 */
		if (adapter == null) {
			// The adapter gets adapterData itself, so later changes made through setAdapterData
			// show up in it.
			adapter = new MotivatorsListAdapter((AbsBaseActivity) getActivity(),
					adapterData, motivatorsActions);
		} else {
			// On a rebuilt view the kept adapter is pointed at the current activity and redrawn
			// instead of being recreated.
			adapter.setActivity((AbsBaseActivity) getActivity());
			adapter.notifyDataSetChanged();
		}
		
		gridView.setAdapter(adapter);

        /*
         * There are 2 click actions targeted at Motivators list item:
         * 1. Open motivator for editing
         * 2. Select motivator for adding in to the habit (in AddHabitActivity)
		 */
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // position indexes adapterData, the same list the adapter displays.
                Motivator m = adapterData.get(position);

                if (getActivity().getIntent().getBooleanExtra("select_motivator", false)) {
                    // Check if bet is not greater than user's bets count
                    if (mType == MotivatorType.BET) {
                        SharedPrefsManager spManager = SharedPrefsManager.getInstance(getActivity());

                        // With 5 bets saved and a motivator betting 10 the toast shows and the tap
                        // is ignored; a bet equal to the count passes.
                        if (spManager.getBetsCount() < m.getContent().getBet()) {
                            Toast.makeText(getActivity(), R.string.toast_no_enough_money, Toast.LENGTH_LONG).show();

                            return;
                        }
                    }

                    NavigationUtils.returnToAddHabitActivity(getActivity(), m);
                } else {
                    // Open motivator for editing
                    motivatorsActions.edit((AbsBaseActivity) getActivity(),
                            m);
                }
            }
        });

        return v;
	}

	private Fragment getInstance() {
		return this;
	};

	private void setType(MotivatorType type) {
		mType = type;
	}

	private void setMotivatorsActions(MotivatorsActions itemActions) {
		motivatorsActions = itemActions;
	}

	@Override
	public void onRefresh() {
		// Before the first onCreateView there is no adapter, so a refresh then only logs.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		Log.d("DEBUG", "Remove item from adapter onRefresh " + mType);
	}

	// replaces the adapter data with the given list
	private void setAdapterData(List<Motivator> data) {

		// A null list adopts the given list by reference; otherwise the contents are copied into
		// the existing list, so an adapter that holds it stays valid. For example, [a, b] with
		// data [c] becomes [c].
		if (adapterData == null) {
			adapterData = data;
		} else if (adapterData.isEmpty()) {
			adapterData.addAll(data);
		} else {
			adapterData.clear();
			adapterData.addAll(data);
		}
	}
}
