package net.obmetra.zdravo.habitizer_library.listeners;

/**
 * Sort control for a fragment's goal list.
 */
public interface OnSortUpdateListener {
	
	enum SortType {BY_NAME, BY_TIME, BY_CATEGORY};
	
	/**
	 * Update the sort of the particular fragment.
	 */
	void update();
	
	/**
	 * Sort current list.
	 */
	void sortList();
	
	/**
	 * Tell what sort type must be used for the particular fragment.
	 * @param type - sort enumerator.
	 * <ul>
	 * <li>BY_NAME - sort goals list by their names.</li>
	 * <li>BY_TIME - sort goals list by date/time.</li>
	 * <li>BY_CATEGORY - sort goals list by their categories.</li></ul>
	 */
	void setSortType(SortType type);
}
