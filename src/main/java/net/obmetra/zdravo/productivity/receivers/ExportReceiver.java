package net.obmetra.zdravo.productivity.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import net.obmetra.zdravo.productivity.R;
import net.obmetra.zdravo.productivity.services.ExportService;

/**
 * Starts the export service when the export action arrives for a package
 * other than this application.
 */
public class ExportReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String added_pkg = intent.getData().getSchemeSpecificPart();
        // package of currently run application
        if (intent.getAction().equals(context.getString(R.string.export_action)) &&
                added_pkg.compareTo(context.getPackageName()) != 0) {
            Intent iService = new Intent(context, ExportService.class);
            context.startService(iService);
        }
    }
}
