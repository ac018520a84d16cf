/*
 * Writes the user's habit data to an XML file on external storage and then starts another activity
 * to import it. onHandleIntent gathers target goals, custom habits and motivators through the
 * ORMLite helper and adds per-category counts from shared preferences via getSavedStatistics.
 * Simple XML then serializes all of them together as an ExportTable. A failure while reading or
 * writing shows a short toast, and the import activity starts only when there were goals or
 * category counts to export.
 */
package net.obmetra.zdravo.productivity.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;

import java.io.File;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.obmetra.zdravo.habitizer_library.model.goal.Category;
import net.obmetra.zdravo.habitizer_library.model.goal.ExportTable;
import net.obmetra.zdravo.habitizer_library.model.goal.Goal;
import net.obmetra.zdravo.habitizer_library.model.goal.TargetGoal;
import net.obmetra.zdravo.habitizer_library.model.motivators.Motivator;
import net.obmetra.zdravo.habitizer_library.utils.AbsDatabaseHelper;
import net.obmetra.zdravo.habitizer_library.utils.DateFormatTransformer;
import net.obmetra.zdravo.habitizer_library.utils.SharedPrefsManager;
import net.obmetra.zdravo.productivity.DatabaseHelper;
import net.obmetra.zdravo.productivity.R;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.transform.RegistryMatcher;

public class ExportService extends IntentService {

    /**
     * The manifest creates an IntentService subclass through this public no-argument constructor;
     * the name labels the worker thread.
     */
    public ExportService() {
        super("ExportService");
    }

    public ExportService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Context context = getApplicationContext();
        // The folder name starts with a dot, which hides it from most file browsers; mkdir creates
        // only this one level.
        File dir = new File(Environment.getExternalStorageDirectory()
                + File.separator + "." + getString(R.string.habitizer));
        if (!dir.exists()) {
            dir.mkdir();
        }
        // Spaces become underscores, so an app name such as "My App" gives a file named My_App
        // followed by the export extension.
        String appName = getString(R.string.app_name).replaceAll(" ", "_");
        String path = dir.getPath() +
                File.separator + appName + "." + getString(R.string.export_file_extension);
        boolean hasData = false;
        try {
            DatabaseHelper databaseHelper = OpenHelperManager.getHelper(getApplicationContext(),
                    DatabaseHelper.class);
            Dao<TargetGoal, Integer> tDao = databaseHelper.getTargetGoalDao();
            List<TargetGoal> targetList = new ArrayList<TargetGoal>(3);
            List<Goal> goalsList = new ArrayList<Goal>(5);
            List<Motivator> motivatorList = new ArrayList<Motivator>();
            // Iterating the DAO walks every TargetGoal row, and each row is refreshed against the
            // helper before it is collected.
            for (TargetGoal target : tDao) {
                target.refresh(databaseHelper);
                targetList.add(target);
            }
            for (Goal goal : databaseHelper.getCustomHabits()) {
                goal.refresh(databaseHelper);
                goalsList.add(goal);
            }
            for (Motivator motivator : databaseHelper.getCurrentMotivators(Motivator.State.INACTIVE)) {
                motivator.refreshForExport(databaseHelper);
                motivatorList.add(motivator);
            }
            // Dates are written in the fixed yyyy-MM-dd pattern with the US locale, so the output
            // does not depend on the device language; the registry applies this transformer to
            // every Date the Persister writes.
            DateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            RegistryMatcher m = new RegistryMatcher();
            DateFormatTransformer transformer = new DateFormatTransformer(format);
            m.bind(Date.class, transformer);
            Serializer serializer = new Persister(m);
            File result = new File(path);
            result.createNewFile();
            // Motivators are not counted here, so a database holding only motivators leaves
            // hasData false and no import is started.
            hasData = !(targetList.size() == 0 && goalsList.size() == 0 &&
                    getSavedStatistics(context, databaseHelper).size() == 0);
            serializer.write(new ExportTable(targetList, goalsList, motivatorList,
                    getSavedStatistics(context, databaseHelper)), result);
        } catch (Exception e) {
            // onHandleIntent runs on a worker thread, so the toast is shown from the main one.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getApplicationContext(), R.string.activity_pref_toast_export_failed,
                            Toast.LENGTH_SHORT).show();
                }
            });
            e.printStackTrace();
        }
        // The intent is started as an activity, not sent as a broadcast. FLAG_ACTIVITY_NEW_TASK is
        // needed because a service has no task of its own, and the file location travels in the
        // exported_habits_path extra.
        if (hasData) {
            Intent import_broadcast = new Intent();
            import_broadcast.setAction(context.getString(R.string.import_action));
            import_broadcast.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            import_broadcast.putExtra("exported_habits_path", path);
            startActivity(import_broadcast);
        }
    }

    /**
     * Builds a map from category name to the count kept in shared preferences, walking every
     * Category row. Categories whose count is zero are left out, so with counts of 4 and 0 only
     * the first name appears.
     */
    private Map<String, Integer> getSavedStatistics(Context context, AbsDatabaseHelper helper)
            throws SQLException {
        Map<String, Integer> result = new HashMap<String, Integer>();
        SharedPrefsManager spManager = SharedPrefsManager.getInstance(context);
        Dao<Category, String> cDao = helper.getCategoryDao();
        for (Category category : cDao) {
            int categoryCount = spManager.getCategoryCount(category.getName());
            if (categoryCount != 0) {
                result.put(category.getName(), categoryCount);
            }
        }
        return result;
    }
}
