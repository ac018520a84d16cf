/*
 * Shows a comparison table built from PromotionsHelper data in a ListView, plus an upgrade text
 * that calls the host activity's upgradeToPro. onCreateView finds the list and the text view.
 * onActivityCreated, which runs after it, fills the adapter and wires the click, so it depends on
 * both views already being found.
 */
package net.obmetra.zdravo.habitizer_library.ui.fragments.promotion;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;

import java.util.List;

import net.obmetra.zdravo.habitizer_library.R;
import net.obmetra.zdravo.habitizer_library.UpToPremiumAction;
import net.obmetra.zdravo.habitizer_library.adapters.PromoComparisonAdapter;
import net.obmetra.zdravo.habitizer_library.listeners.OnRefreshListener;
import net.obmetra.zdravo.habitizer_library.model.PromoLine;
import net.obmetra.zdravo.habitizer_library.utils.PromotionsHelper;

/**
 * The lint suppression covers inflating the layout with a null parent in onCreateView.
 */
@SuppressLint("InflateParams")
public class PromoTableFragment extends SherlockFragment implements OnRefreshListener {

	private List<PromoLine> promoData;
	private PromoComparisonAdapter promoAdapter;
	private ListView table_comparison;
	private TextView upToPro;
	private UpToPremiumAction mUpToPremiumCallback;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment object is kept when the activity is recreated, but the lifecycle methods
        // below run again for the new activity.
        setRetainInstance(true);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mUpToPremiumCallback = (UpToPremiumAction) activity;
        } catch (Exception e) {
            // A host that does not implement UpToPremiumAction fails here at attach time.
            throw new ClassCastException("BaseActivity should implements interface UpToPremiumAction");
        }
    }
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		Context ctx = getActivity().getApplicationContext();
		// The comparison rows are fetched again each time the activity is created, and a new
		// adapter is set on the list.
		promoData = PromotionsHelper.getPromoComparisonData(ctx);
		promoAdapter = new PromoComparisonAdapter(ctx, R.layout.layout_promo_solution_item, promoData);
		table_comparison.setAdapter(promoAdapter);
		
		upToPro.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The callback is read when the click happens, so it reaches the activity that is
				// currently attached.
				mUpToPremiumCallback.upgradeToPro();
			}
		});
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_promo_solution, null);
		
		table_comparison =  (ListView) v.findViewById(R.id.list_table);
		upToPro = (TextView) v.findViewById(R.id.upgrade_to_pro);
		
		return v;
	}

	@Override
	public void onRefresh() {
		
	}
	
}
