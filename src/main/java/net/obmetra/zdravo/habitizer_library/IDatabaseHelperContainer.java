package net.obmetra.zdravo.habitizer_library;

import net.obmetra.zdravo.habitizer_library.utils.AbsDatabaseHelper;

/**
 * Provides access to the {@link AbsDatabaseHelper}: it provides DAO and
 * performs CRUD operations on entities
 */
public interface IDatabaseHelperContainer {

    /**
     * Returns the database helper to be used
     */
    public AbsDatabaseHelper getDatabaseHelper();

}
