/*
 * Hosts a prebuilt Dialog in a DialogFragment: the factory stores the dialog and an optional
 * dismiss listener, and onCreateDialog hands back that same dialog. Dismissal is passed on to the
 * listener after the fragment's own handling.
 */
package net.obmetra.zdravo.habitizer_library.ui.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Shows an already built dialog as a dialog fragment and reports its dismissal.
 */
public class DialogFragmentWrapper extends DialogFragment {

    private Dialog dialog;
    private DialogInterface.OnDismissListener listener;

    public static DialogFragmentWrapper newInstance(Dialog dialog, DialogInterface.OnDismissListener listener) {
        DialogFragmentWrapper fragment = new DialogFragmentWrapper();
        fragment.dialog = dialog;
        fragment.listener = listener;
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);
        // A null listener is allowed, and dismissal then reaches only the fragment.
        if (listener != null)
            listener.onDismiss(dialogInterface);
    }
}
