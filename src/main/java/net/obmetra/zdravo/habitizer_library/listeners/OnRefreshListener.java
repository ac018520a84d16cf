/*
 * Single-method callback that asks the implementer to refresh its data.
 */
package net.obmetra.zdravo.habitizer_library.listeners;

public interface OnRefreshListener {
	/**
	 * Refresh data.
	 */
	void onRefresh();
}
