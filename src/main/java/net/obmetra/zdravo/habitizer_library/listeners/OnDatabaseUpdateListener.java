/*
 * Callback that receives a DatabaseOrder and starts a database update with it.
 */
package net.obmetra.zdravo.habitizer_library.listeners;

import net.obmetra.zdravo.habitizer_library.model.billing.DatabaseOrder;

public interface OnDatabaseUpdateListener {
	/**
	 * Start process of updating database.
	 */
	void startUpdateDatabase(DatabaseOrder databaseOrder);
}
