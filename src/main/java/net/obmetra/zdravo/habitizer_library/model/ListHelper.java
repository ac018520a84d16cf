/*
 * A plain holder of public, mutable fields for one habits grid: its context, database helper,
 * adapter, grid view, empty view, display list, refresh listener and flags. It has no behaviour.
 * Callers read and write the fields directly.
 */
package net.obmetra.zdravo.habitizer_library.model;

import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.GridView;

import java.util.List;

import net.obmetra.zdravo.habitizer_library.listeners.OnRefreshListListener;
import net.obmetra.zdravo.habitizer_library.utils.AbsDatabaseHelper;

/**
 * Holds the state, views and adapter of a habits list.
 */
public class ListHelper {
	public Context context;
	public AbsDatabaseHelper helper;
	public BaseAdapter adapter;
	public GridView gridView;
	public View empty;
	public boolean isActive, isNeedToCheckToday;
	public OnRefreshListListener refreshListener;
	public List<DisplayCurrent> list;
	/**
	 * Starts at zero and false until callers set them.
	 */
	public int uncheckedCount = 0;
	public boolean lastUncheckedDateBeforeToday = false;
}
