/*
 * Supplies AbsPostService with this app's DatabaseHelper, fetched from OpenHelperManager on the
 * first request and cached in a field so later calls reuse that instance.
 */
package net.obmetra.zdravo.productivity.services;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import net.obmetra.zdravo.habitizer_library.service.AbsPostService;
import net.obmetra.zdravo.habitizer_library.utils.AbsDatabaseHelper;
import net.obmetra.zdravo.productivity.DatabaseHelper;

public class PostService extends AbsPostService {
    DatabaseHelper helper;

    @Override
    public AbsDatabaseHelper getDatabaseHelper() {
        if (helper == null) {
            helper = OpenHelperManager.getHelper(getApplicationContext(), DatabaseHelper.class);
        }
        return helper;
    }
}
