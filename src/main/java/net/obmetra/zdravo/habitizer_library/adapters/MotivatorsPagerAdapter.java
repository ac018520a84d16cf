/*
 * Splits motivators by MotivatorType into pages. Private promise, public promise and bet pages
 * each get a MotivatorsPagerChildFragment over the matching filtered list. The private page is a
 * promo fragment instead when premium access is off. newInstance sets the titles, which fix the
 * page count, then the motivators, the premium flag and the actions. Every page built is kept in
 * listeners and refreshed on notifyDataSetChanged.
 */
package net.obmetra.zdravo.habitizer_library.adapters;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.Log;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import net.obmetra.zdravo.habitizer_library.R;
import net.obmetra.zdravo.habitizer_library.actions.MotivatorsActions;
import net.obmetra.zdravo.habitizer_library.activity.AbsBaseActivity;
import net.obmetra.zdravo.habitizer_library.listeners.OnRefreshListener;
import net.obmetra.zdravo.habitizer_library.model.motivators.Motivator;
import net.obmetra.zdravo.habitizer_library.model.motivators.MotivatorType;
import net.obmetra.zdravo.habitizer_library.ui.fragments.MotivatorsPagerChildFragment;
import net.obmetra.zdravo.habitizer_library.utils.PromotionsHelper;

public class MotivatorsPagerAdapter extends FragmentStatePagerAdapter {

	protected Activity context;
	private String[] titles;

	protected List<Motivator> motivators, privatePromises,
			publicPromises, bets;
	protected List<Fragment> listeners = new ArrayList<>();

	private MotivatorsActions motivatorsActions;
	private boolean noAccessToPremium;

	public MotivatorsPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	public void remove(Motivator item) {
		Log.d("DEBUG", "Remove item from adapter "+item);

		// The item is removed from the full list and from every typed list, with no notify.
		motivators.remove(item);
		bets.remove(item);
		privatePromises.remove(item);
		publicPromises.remove(item);
	}

	public static MotivatorsPagerAdapter newInstance(AbsBaseActivity activity, FragmentManager fm, List<Motivator> motivators, MotivatorsActions actions, boolean noAccessToPremium) {
		MotivatorsPagerAdapter mAdapter = new MotivatorsPagerAdapter(fm);
		mAdapter.setContext(activity);
		// setMotivators runs before motivatorsActions is assigned and calls notifyDataSetChanged,
		// but listeners is still empty then, so no page is refreshed.
		mAdapter.setMotivators(motivators);
		mAdapter.setNoAccessToPremium(noAccessToPremium);
		mAdapter.motivatorsActions = actions;

		return mAdapter;
	}

	@Override
	public Fragment getItem(int position) {
		Fragment fr;

		// Page i is the i-th declared MotivatorType, and a position past the enum's length throws.
		MotivatorType mType = MotivatorType.values()[position];

		switch (mType) {
			case PRIVATE_PROMISE:
				if (noAccessToPremium)
                    fr = PromotionsHelper.getPromoFragment();
				else
                    fr = MotivatorsPagerChildFragment.newInstance(mType, privatePromises, motivatorsActions);
				break;
			case PUBLIC_PROMISE:
				fr = MotivatorsPagerChildFragment.newInstance(mType, publicPromises, motivatorsActions);
				break;
			case BET:
				fr = MotivatorsPagerChildFragment.newInstance(mType, bets, motivatorsActions);
				break;
			default:
				fr = new MotivatorsPagerChildFragment();
		}

		// Each call appends; destroyItem removes the page again.
		listeners.add(fr);

		return fr;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// A destroyed page is no longer refreshed.
		listeners.remove(object);
		super.destroyItem(container, position, object);
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return titles[position];
	}

	@Override
	public int getCount() {
		return titles.length;
	}

	public void setContext(AbsBaseActivity activity) {
		this.context = activity;

		titles = activity.getResources().getStringArray(R.array.motivators_pager_titles);
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();

		for (Fragment listener : listeners) {
			((OnRefreshListener)listener).onRefresh();
		}
	}

	public void setNoAccessToPremium(boolean noAccessToPremium) {
		this.noAccessToPremium = noAccessToPremium;
	}

	/**
	 * The lists are created once, then cleared and refilled in place, so each keeps its identity
	 * across calls. For example, given bet A and public B, motivators is [A, B], bets is [A],
	 * publicPromises is [B] and privatePromises is empty.
	 */
	public void setMotivators(List<Motivator> motivators) {
		if (motivators==null) motivators = new ArrayList<>();

		if (this.motivators==null) this.motivators = new ArrayList<>();

		if (privatePromises==null) privatePromises = new ArrayList<>();

		if (publicPromises==null) publicPromises = new ArrayList<>();

		if (bets==null) bets = new ArrayList<>();

		this.motivators.clear();
		privatePromises.clear();
		publicPromises.clear();
		bets.clear();

		// The full list must be filled before getMotivatorsBy runs, because it scans motivators.
		this.motivators.addAll(motivators);

		privatePromises.addAll(getMotivatorsBy(MotivatorType.PRIVATE_PROMISE));
		publicPromises.addAll(getMotivatorsBy(MotivatorType.PUBLIC_PROMISE));
		bets.addAll(getMotivatorsBy(MotivatorType.BET));

		notifyDataSetChanged();
	}

	private List<Motivator> getMotivatorsBy(MotivatorType mType) {
		List<Motivator> mts = new ArrayList<>();

		for (Motivator mt : motivators) {
			// Types are compared with ==, which is exact for enum constants.
			if (mt.getType()==mType)
				mts.add(mt);
		}

		return mts;
	}

}
