/*
 * Stand-in for the SlidingMenu library (not served): a small working replacement.
 * It holds the "behind" view (the side menu) over the content; toggle() and showContent()
 * show and hide it. Only the members the project calls.
 */
package com.slidingmenu.lib;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	public static final int TOUCHMODE_MARGIN = 0;
	public static final int TOUCHMODE_NONE = 2;
	public static final int LEFT = 0;

	private boolean slidingEnabled = true;

	public SlidingMenu(Context context) {
		super(context);
		setVisibility(View.GONE);
	}

	public void setBehindView(View behind) {
		removeAllViews();
		addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setSlidingEnabled(boolean enabled) {
		slidingEnabled = enabled;
	}

	public boolean isMenuShowing() {
		return getVisibility() == View.VISIBLE;
	}

	public void showContent(boolean animate) {
		setVisibility(View.GONE);
	}

	public void showMenu() {
		if (slidingEnabled)
			setVisibility(View.VISIBLE);
	}

	public void toggle() {
		if (isMenuShowing())
			showContent(false);
		else
			showMenu();
	}

	public void setBehindOffset(int offset) {
		setPadding(0, 0, offset, 0);
	}

	public void setBehindOffsetRes(int resId) {
		setBehindOffset((int) getResources().getDimension(resId));
	}

	public void setTouchModeAbove(int mode) {
	}

	public void setTouchModeBehind(int mode) {
	}

	public void setMode(int mode) {
	}

	public void setSelectorEnabled(boolean enabled) {
	}

	public void setShadowWidthRes(int resId) {
	}

	public void setShadowDrawable(int resId) {
	}

	public void setFadeDegree(float degree) {
	}

	public void setBehindScrollScale(float scale) {
	}
}
