/*
 * Shows three coin packs and turns a tap on a pack into a purchase order. onAttach keeps the host
 * activity as the purchase-processor container, and onCreateView inflates the layout into
 * rootView. onActivityCreated then loads three parallel resource arrays and fills each pack
 * holder, so it relies on rootView already being set. Each pack reads its icon, size and
 * description from the index given by its PackSize ordinal. Its click handler maps that size to an
 * item name and sends it to the container's PurchaseProcessor.
 */
package net.obmetra.zdravo.habitizer_library.ui.fragments.promotion;

import android.app.Activity;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;

import net.obmetra.zdravo.habitizer_library.R;
import net.obmetra.zdravo.habitizer_library.model.billing.IPurchaseProcessorContainer;
import net.obmetra.zdravo.habitizer_library.utils.PurchaseProcessor;

public class BuyCoinsFragment extends SherlockFragment {

	private ViewGroup rootView;
	
	/**
	 * Declaration order is the array index used in setChildsContent: SMALL is 0, MEDIUM is 1 and
	 * LARGE is 2. The coins_size, coins_packs and packs_description arrays must list their entries
	 * in this same order.
	 */
	private static enum PackSize {
		SMALL,
		MEDIUM, 
		LARGE;
	}

	private String[] packsSizes;
	private TypedArray packsLogos;
	private String[] packsDescr;
	private IPurchaseProcessorContainer mCallback;
	
	
	/**
	 * The retained instance keeps the fields across activity recreation, but onAttach runs again
	 * and replaces mCallback with the new activity.
	 */
	public BuyCoinsFragment() {
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		rootView = (ViewGroup) inflater.inflate(R.layout.fragment_buy_coins, null);
		return rootView;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mCallback = (IPurchaseProcessorContainer) activity;
		} catch (Exception e) {
			// Any failure of the cast is rethrown as ClassCastException at attach time, before any
			// pack can be tapped.
			throw new ClassCastException("Activity which used BuyCoins fragment " +
					"should implements IPurchaseProcessorContainer");
		}
	}
	
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Resources res = getActivity().getResources();
		// Each of these arrays needs at least three entries, because the largest ordinal (2)
		// indexes all of them.
		packsSizes = res.getStringArray(R.array.coins_size);
		packsLogos = res.obtainTypedArray(R.array.coins_packs);
		packsDescr = res.getStringArray(R.array.packs_description);
		
		//bind listeners to Buy buttons
		setChildsContent((ViewGroup) rootView.findViewById(R.id.pack_small), PackSize.SMALL);
		setChildsContent((ViewGroup) rootView.findViewById(R.id.pack_medium), PackSize.MEDIUM);
		setChildsContent((ViewGroup) rootView.findViewById(R.id.pack_large), PackSize.LARGE);
	}

	private void setChildsContent(ViewGroup packHolder, final PackSize packSize) {
		// For example, MEDIUM gives position 1, which selects packsSizes[1], packsDescr[1] and the
		// drawable id at index 1 of packsLogos.
		int position = packSize.ordinal();
		
		ImageView pack_icon = (ImageView) packHolder.findViewById(R.id.pack_icon);
		TextView pack_size = (TextView) packHolder.findViewById(R.id.pack_size);
		TextView pack_descr = (TextView) packHolder.findViewById(R.id.pack_description);
		pack_icon.setImageDrawable(getActivity().getResources().getDrawable(packsLogos.getResourceId(position, -1)));
		pack_size.setText(packsSizes[position]);
		pack_descr.setText(packsDescr[position]);
		
		// The listener goes on the inner view with id pack_holder, not on packHolder itself.
		// packSize is final so the anonymous class can capture it.
		packHolder.findViewById(R.id.pack_holder).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PurchaseProcessor.ItemName desiredItem = null;
				// Order designated coins pack
				switch (packSize) {
					case SMALL: 
						desiredItem = PurchaseProcessor.ItemName.BetsSmallPACK;
					break;
					case MEDIUM:
						desiredItem = PurchaseProcessor.ItemName.BetsMediumPACK;
					break;
					case LARGE:
						desiredItem = PurchaseProcessor.ItemName.BetsLargePACK;
					break;
				}
				// The callback is read at click time, so the order goes to whichever activity is
				// attached at that moment.
				mCallback.getPurchaseProcessor().processOrder(desiredItem);
			}
		});
	}

}
