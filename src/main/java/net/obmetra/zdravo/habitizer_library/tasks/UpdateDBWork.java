/*
 * Applies one DatabaseOrder to the database on a background thread inside a single transaction,
 * with a progress dialog shown while it runs. The host calls link with an activity and helper
 * before execute, and unlink when that activity goes away. Calling link again while the update is
 * running shows a fresh dialog on the new activity. On success it toasts, records the order in
 * shared preferences and notifies every registered observer. An SQLException cancels the task, so
 * onCancelled closes the dialog and observers are not told.
 */
package net.obmetra.zdravo.habitizer_library.tasks;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import net.obmetra.zdravo.habitizer_library.ProObservable;
import net.obmetra.zdravo.habitizer_library.ProObserver;
import net.obmetra.zdravo.habitizer_library.R;
import net.obmetra.zdravo.habitizer_library.model.billing.DatabaseOrder;
import net.obmetra.zdravo.habitizer_library.utils.AbsDatabaseHelper;
import net.obmetra.zdravo.habitizer_library.utils.SharedPrefsManager;

public class UpdateDBWork extends AsyncTask<DatabaseOrder, Void, Void> implements ProObservable {

    private DatabaseOrder mOrder;
    private SharedPrefsManager spManager;
    private Activity activity;
    private List<ProObserver> observers = new ArrayList<>();
    private AbsDatabaseHelper helper;
    private AlertDialog processing;

    public void link(Activity activity, AbsDatabaseHelper helper) {
        this.activity = activity;
        // The helper and the prefs manager are set only on the first link, so later links keep the
        // instances obtained then.
        if (this.helper == null)
            this.helper = helper;
        if (spManager == null)
            spManager = SharedPrefsManager.getInstance(activity);
        // processing is non-null only from onPreExecute until the task finishes, so a relink
        // during an update replaces the dialog of the old activity with one on the new activity.
        if (processing != null) {
            processing = getUpdateDBDialog(activity);
            processing.show();
        }
    }

    private static AlertDialog getUpdateDBDialog(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.dialog_update_db);
        builder.setView(View.inflate(context, R.layout.dialog_loading, null));
        return builder.create();
    }

    /**
     * Cancelling the dialog keeps it from staying attached to the departing activity; the field
     * stays set, so the next link knows it must show a new one.
     */
    public void unlink() {
        activity = null;
        if (processing != null)
            processing.cancel();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        processing = getUpdateDBDialog(activity);
        processing.show();
    }

    @Override
    protected Void doInBackground(DatabaseOrder... orders) {
        mOrder = orders[0];
        // Only the first order passed to execute is used; setTransactionSuccessful is reached only
        // if updateDatabase returns normally, so otherwise endTransaction rolls the writes back.
        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        try {
            mOrder.updateDatabase(helper, activity);
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            e.printStackTrace();
            // cancel(false) makes the framework call onCancelled instead of onPostExecute once
            // this method returns.
            cancel(false);
        } finally {
            db.endTransaction();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void unused) {
        super.onPostExecute(unused);
        processing.cancel();
        processing = null;
        // With no linked activity the toast and the shared-preference record are skipped, but
        // observers are still notified.
        if (activity != null) {
            String message = activity.getString(R.string.db) + " " + mOrder.getDatabaseName() + " " +
                    activity.getString(R.string.toast_db_updated);
            Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
            mOrder.makeRecordInSharedPrefs(spManager, true);
        }
        notifyObservers();
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        processing.cancel();
        processing = null;
    }

    @Override
    public void registerObserver(ProObserver observer) {
        observers.add(observer);
    }

    @Override
    public void removeObserver(ProObserver observer) {
        observers.remove(observer);
    }

    @Override
    public void notifyObservers() {
        for (ProObserver observer : observers)
            observer.update(true);
    }
}
