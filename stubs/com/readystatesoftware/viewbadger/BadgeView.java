/*
 * Stand-in for viewbadger's BadgeView (not served): a small working replacement, a text badge laid
 * over a corner of its target view. Only the members the project calls.
 */
package com.readystatesoftware.viewbadger;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class BadgeView extends TextView {

	public static final int POSITION_TOP_LEFT = 1;
	public static final int POSITION_TOP_RIGHT = 2;
	public static final int POSITION_BOTTOM_LEFT = 3;
	public static final int POSITION_BOTTOM_RIGHT = 4;
	public static final int POSITION_CENTER = 5;

	public BadgeView(Context context, View target) {
		super(context);
		setTextColor(Color.WHITE);
		// A plain red rectangle with raw pixel padding; the library draws a rounded,
		// semi-transparent red shape by default.
		setBackgroundColor(Color.RED);
		setPadding(6, 0, 6, 0);
		setVisibility(View.GONE);
		ViewGroup parent = (ViewGroup) target.getParent();
		if (parent != null) {
			// The target and the badge share a frame that takes the target's place.
			int index = parent.indexOfChild(target);
			ViewGroup.LayoutParams params = target.getLayoutParams();
			parent.removeView(target);
			FrameLayout frame = new FrameLayout(context);
			frame.addView(target);
			frame.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			parent.addView(frame, index, params);
		}
		setBadgePosition(POSITION_TOP_RIGHT);
	}

	public void setBadgePosition(int position) {
		int gravity;
		switch (position) {
		case POSITION_TOP_LEFT:
			gravity = Gravity.LEFT | Gravity.TOP;
			break;
		case POSITION_BOTTOM_LEFT:
			gravity = Gravity.LEFT | Gravity.BOTTOM;
			break;
		case POSITION_BOTTOM_RIGHT:
			gravity = Gravity.RIGHT | Gravity.BOTTOM;
			break;
		case POSITION_CENTER:
			gravity = Gravity.CENTER;
			break;
		default:
			gravity = Gravity.RIGHT | Gravity.TOP;
		}
		// If the target had no parent, the badge gets no frame, so the position is dropped, unlike
		// the library, which keeps it for later.
		if (getLayoutParams() instanceof FrameLayout.LayoutParams)
			((FrameLayout.LayoutParams) getLayoutParams()).gravity = gravity;
	}

	public void setBadgeBackgroundColor(int color) {
		setBackgroundColor(color);
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}
}
