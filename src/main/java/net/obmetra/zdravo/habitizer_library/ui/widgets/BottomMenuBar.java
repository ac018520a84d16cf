/*
 * Lays out a row of equal-width entries, one per visible MenuItem, each inflated from a layout and
 * filled with the item's title and icon, with optional divider views between them. The setContent
 * overloads store the owning fragment, the items and the layout, text and image view ids, then
 * call update, which rebuilds every child view. A tap on an entry clicks its compound button, if
 * any, and forwards the item to the fragment's onOptionsItemSelected. Divider settings come from
 * XML attributes or setters and show only after the next update.
 */
package net.obmetra.zdravo.habitizer_library.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.MenuItem;

import java.util.List;

import net.obmetra.zdravo.habitizer_library.R;

public class BottomMenuBar extends LinearLayout {

	
	private List<MenuItem> items;
	private SherlockFragment parent;
	/**
	 * Either one id shared by all items or one id per item index; update chooses by the array
	 * length.
	 */
	private int[] layoutIds;
	private int[] textIds;
	private int[] imageIds;
	/**
	 * Indexed by item index, not by visible position; a shorter array leaves later items without a
	 * supplied icon.
	 */
	private Drawable[] iconsDrawables;
	private int[] iconsIds;
	
	private boolean withDivider = true;
	private int textColor;
	private int dividerResourceId = 0;
	
	private int dividerHeight;
	private int dividerWidth;

	public BottomMenuBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		 TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.BottomMenuBar, 0, 0);
		 
		 try {
			 withDivider= a.getBoolean(R.styleable.BottomMenuBar_show_divider, true);
			 // The fallbacks are 10 pixels high and 1 pixel wide when the attributes are absent.
			 dividerHeight = a.getDimensionPixelSize(R.styleable.BottomMenuBar_divider_height, 10);
			 dividerWidth = a.getDimensionPixelSize(R.styleable.BottomMenuBar_divider_width, 1);
			 dividerResourceId = a.getResourceId(R.styleable.BottomMenuBar_divider_reference, 0);
			 textColor = a.getResourceId(R.styleable.BottomMenuBar_divider_reference, android.R.color.black);
		 } finally {
			 a.recycle();
		 }
	}

	public void setContent(SherlockFragment parent, int itemLayoutId,
			int textId, int imageId, List<MenuItem> items, int[] icons) {
		this.parent = parent;
		this.items = items;
		this.layoutIds = new int[]{ itemLayoutId };
		this.textIds = new int[]{ textId };
		this.imageIds = new int[]{ imageId };
		getDrawables(icons);
		update();
		
	}
	
	
	public void setContent(SherlockFragment parent, int itemLayoutId,
			int textId, int imageId, List<MenuItem> items, Drawable[] icons) {
		this.parent = parent;
		this.items = items;
		this.layoutIds = new int[]{ itemLayoutId };
		this.textIds = new int[]{ textId };
		this.imageIds = new int[]{ imageId };
		this.iconsDrawables = icons;
		update();
		
	}
	
	/**
	 * Does not rebuild the views; the row changes on the next setContent call.
	 */
	public void setItems(List<MenuItem> items) {
		this.items = items;
	}

	/**
	 * Each id array here must either have length 1 or cover every item index.
	 */
	public void setContent(SherlockFragment parent, int[] layoutIds,
			int[] textIds, int[] imageIds, List<MenuItem> items, int[] icons) {
		this.parent = parent;
		this.items = items;
		getDrawables(icons);
		this.imageIds = imageIds;
		this.textIds = textIds;
		this.layoutIds = layoutIds;
		update();
	}

	private void getDrawables(int[] ids) {
		// A null or empty array keeps any drawables set earlier.
		if (ids != null && ids.length != 0) {
			iconsDrawables = new Drawable[ids.length];
			for(int i=0; i< ids.length; i++) {
				iconsDrawables[i] = getResources().getDrawable(ids[i]);
			}
		}
	}

	private void update() {
		removeAllViews();
		for (int i = 0; i < items.size(); i++) {
			final MenuItem item = items.get(i);
			if (item.isVisible()) {
				// Zero width with weight 1 shares the row width equally among the shown entries.
				LayoutParams lp = new LayoutParams(0,
						LayoutParams.WRAP_CONTENT);
				lp.weight = 1;
				View v = View.inflate(getContext(), layoutIds.length == 1 ? layoutIds[0] : layoutIds[i], null);
				v.setLayoutParams(lp);
				final View text = v.findViewById(textIds.length == 1 ? textIds[0] : textIds[i]);
				
				if (text != null && text instanceof TextView) {
					((TextView) text).setText(item.getTitle());
				} 
				final View image = v.findViewById(imageIds.length == 1 ? imageIds[0] : imageIds[i]);
				if (image != null) {
					// A TextView image slot takes the supplied drawable on its left with 10px
					// padding; an ImageView prefers the item's own icon and falls back to the
					// supplied one.
					if (iconsDrawables != null && iconsDrawables.length > i && iconsDrawables[i] != null && 
							image instanceof TextView) {
						((TextView) image).setCompoundDrawablesWithIntrinsicBounds(iconsDrawables[i], null, null, null);
						((TextView) image).setCompoundDrawablePadding(10);
					} else if (image instanceof ImageView) {
						if (item.getIcon() != null) {
							((ImageView) image).setImageDrawable(item.getIcon());
						} else if (iconsDrawables != null && iconsDrawables.length > i){
							((ImageView) image).setImageDrawable(iconsDrawables[i]);
						}
					}
				} 
				
				if (item.isCheckable()) {
					if (text instanceof CompoundButton) {
						((CompoundButton) text).setChecked(item.isChecked());
					} else if(image instanceof CompoundButton) {
						((CompoundButton) image).setChecked(item.isChecked());
					}
				}
				

				v.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						// Clicking the compound button keeps its checked state in step before the
						// fragment handles the item.
						if (text instanceof CompoundButton) {
							((CompoundButton) text).performClick();
						} else if(image instanceof CompoundButton) {
							((CompoundButton) image).performClick();
						}
						parent.onOptionsItemSelected(item);
					}
				});
				
				addView(v);
				// The check uses the item index, not the visible count; e.g. with three items and
				// the third hidden, a divider still follows the second.
				if (i < items.size() - 1) {
					if (withDivider) {
						LayoutParams dividerParams = new LayoutParams(dividerWidth,
								dividerHeight);
						dividerParams.gravity = Gravity.CENTER_VERTICAL;
						View divider = new View(getContext());
						divider.setLayoutParams(dividerParams);
						divider.setBackgroundResource(dividerResourceId);
						addView(divider);
					}
				}
			}

		}
	}
	
	/**
	 * Like the other divider setters, this takes effect on the next update.
	 */
	public void setWithDivider(boolean withDivider) {
		this.withDivider = withDivider;
	}

	public void setDividerResourceId(int dividerResourceId) {
		this.dividerResourceId = dividerResourceId;
	}
	
	public void setDividerHeight(int dividerHeight) {
		this.dividerHeight = dividerHeight;
	}
	
	public void setDividerWidth(int dividerWidth) {
		this.dividerWidth = dividerWidth;
	}
}
