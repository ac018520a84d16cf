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
import net.obmetra.zdravo.habitizer_library.model.motivators.MotivatorType;
import net.obmetra.zdravo.habitizer_library.utils.view.MotivatorsViewFactory;

public class MotivatorsListAdapter extends BaseAdapter {

	private AbsBaseActivity activity;
	private Animation fadeIn;
	private List<Motivator> motivators;
	private MotivatorsViewFactory mViewsFactory;

	public MotivatorsListAdapter(AbsBaseActivity context, List<Motivator> list, MotivatorsActions actions) {
		super();
		this.motivators = list;
		this.activity = context;
		mViewsFactory = MotivatorsViewFactory.newInstance(activity, actions);

		fadeIn = AnimationUtils.loadAnimation(activity, R.anim.fade_in);
		// One Animation instance, with its 400 ms duration, is shared by every row.
		fadeIn.setDuration(400);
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
		// Each motivator type has its own layout, so a row view is recycled only for its type.
		return motivators.get(position).getType().ordinal();
	}

	@Override
	public int getViewTypeCount() {
		return MotivatorType.values().length;
	}

	@Override
	public Object getItem(int position) {
		return motivators.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		Motivator m = (Motivator) getItem(position);

		if (convertView==null) {
			// The factory picks a layout from the motivator type when a new view is created; a
			// recycled view was built for the same type, and setData binds the current one.
			convertView = mViewsFactory.createView(m.getType(), true);
		}

		mViewsFactory.setData(convertView, m);

		// The fade restarts on every bind, including rebinding of a recycled row.
		convertView.startAnimation(fadeIn);

		return convertView;
	}

	@Override
	public boolean isEmpty() {
		return motivators.isEmpty();
	}

}
