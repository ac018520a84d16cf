/*
 * Shows the about screen: the version name and code passed in as arguments, a button that opens
 * the user license, and pro-upgrade views that appear only while premium access is blocked. The
 * action bar's home item toggles the host's sliding menu.
 */
package net.obmetra.zdravo.productivity.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.MenuItem;

import net.obmetra.zdravo.habitizer_library.activity.AbsBaseActivity;
import net.obmetra.zdravo.habitizer_library.utils.PromotionsHelper;
import net.obmetra.zdravo.productivity.R;
import net.obmetra.zdravo.productivity.activity.BaseActivity;
import net.obmetra.zdravo.productivity.activity.UserLicenseActivity;

public class AboutFragment extends SherlockFragment {

    public AboutFragment() {
        // Joining the options menu lets onOptionsItemSelected receive the home item, and the
        // instance is kept across configuration changes.
        setHasOptionsMenu(true);
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        getSherlockActivity().getSupportActionBar().show();
        getSherlockActivity().getSupportActionBar().setTitle(R.string.fragment_about_title);
        View v = inflater.inflate(R.layout.fragment_about, null);
        // The arguments bundle must be set and carry version_name and version_code strings; a
        // missing key leaves its text view empty.
        Bundle arguments = getArguments();
        TextView version = (TextView) v.findViewById(R.id.fragment_about_version_name);
        version.setText(arguments.getString("version_name"));
        TextView version_code = (TextView) v.findViewById(R.id.fragment_about_version_code);
        version_code.setText(arguments.getString("version_code"));
        TextView whyPro = (TextView) v.findViewById(R.id.fragment_about_why_pro);
        TextView upgradePro = (TextView) v.findViewById(R.id.upgrade_to_pro);
        Button readLicense = (Button) v.findViewById(R.id.fragment_about_read_license);
        readLicense.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), UserLicenseActivity.class));
            }
        });
        // When premium is not blocked, both the explanation and the upgrade link are removed from
        // the layout with GONE.
        if (!PromotionsHelper.blockedAccessToPremium(getActivity())) {
            whyPro.setVisibility(View.GONE);
            upgradePro.setVisibility(View.GONE);
        }
        // Assumes the host activity is a BaseActivity, which performs the upgrade.
        upgradePro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BaseActivity) getActivity()).upgradeToPro();
            }
        });
        return v;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        // Assumes the host is an AbsBaseActivity; any other item goes to the default handling.
        if (item.getItemId() == android.R.id.home) {
            ((AbsBaseActivity) getActivity()).toggleSlidingMenuIfAvailable();
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }
}
