/*
 * Lists motivators, handing both view creation and data binding to a MotivatorsViewFactory built
 * from the activity and the actions. Each row fades in when it is shown. setActivity swaps the
 * activity in both this adapter and the factory, keeping the two in step.
 */
package net.obmetra.zdravo.habitizer_library.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;

import java.util.List;

import net.obmetra.zdravo.habitizer_library.R;
import net.obmetra.zdravo.habitizer_library.actions.MotivatorsActions;
import net.obmetra.zdravo.habitizer_library.activity.AbsBaseActivity;
import net.obmetra.zdravo.habitizer_library.model.motivators.Motivator;
import net.obmetra.zdravo.habitizer_library.utils.view.MotivatorsViewFactory;

public class MotivatorsListAdapter extends BaseAdapter {

	private AbsBaseActivity activity;
	private Animation anim_2;
	private List<Motivator> motivators;
	private MotivatorsViewFactory mViewsFactory;

	public MotivatorsListAdapter(AbsBaseActivity context, List<Motivator> list, MotivatorsActions actions) {
		super();
		this.motivators = list;
		this.activity = context;
		mViewsFactory = MotivatorsViewFactory.newInstance(activity, actions);

		anim_2 = AnimationUtils.loadAnimation(activity, R.anim.fade_in);
		// One Animation instance, with its 400 ms duration, is shared by every row.
		anim_2.setDuration(400);
	}

	public void setActivity(AbsBaseActivity activity) {
		this.activity = activity;
		mViewsFactory.setActivity(activity);
	}

	@Override
	public int getCount() {
		return motivators.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// This keeps the BaseAdapter default of a single view type, so any row view can be
		// recycled for any motivator.
		return super.getItemViewType(position);
	}

	@Override
	public int getViewTypeCount() {
		return super.getViewTypeCount();
	}

	@Override
	public Object getItem(int position) {
		return motivators.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		Motivator m = (Motivator) getItem(position);

		if (convertView==null) {
			// The factory picks a layout from the motivator type only when a new view is created;
			// a recycled view keeps the layout of the motivator it was first built for, and
			// setData binds the current one.
			convertView = mViewsFactory.createView(m.getType(), true);
		}

		mViewsFactory.setData(convertView, m);

		// The fade restarts on every bind, including rebinding of a recycled row.
		convertView.startAnimation(anim_2);

		return convertView;
	}

	@Override
	public boolean isEmpty() {
		return motivators.isEmpty();
	}

}
