/*
 * A fragment whose view is just the inflated loading layout, placed in a container like any other
 * fragment.
 */
package net.obmetra.zdravo.habitizer_library.ui.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragment;

import net.obmetra.zdravo.habitizer_library.R;

/**
 * Progress placeholder shown in a fragment container while its data loads.
 */
public class LoadingDialog extends SherlockFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container.
        return inflater.inflate(R.layout.dialog_loading, container, false);
    }
}
