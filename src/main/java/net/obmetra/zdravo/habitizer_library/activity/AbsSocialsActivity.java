/*
 * Sliding-menu fragment activity that forwards each lifecycle step, saved state and activity
 * result to SocialsUIHelper, always after the superclass method has run. Subclasses such as
 * AbsBaseActivity get these social UI hooks only by calling super in their own overrides.
 */
package net.obmetra.zdravo.habitizer_library.activity;

import android.content.Intent;
import android.os.Bundle;

import com.slidingmenu.lib.app.SlidingFragmentActivity;

import net.obmetra.zdravo.habitizer_library.utils.socials.SocialsUIHelper;

public class AbsSocialsActivity extends SlidingFragmentActivity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The helper gets the same bundle the activity received, which is null on first creation.
		SocialsUIHelper.onCreate(savedInstanceState, this);
	}
	
	@Override
    protected void onStart() {
    	super.onStart();
    	
		
        SocialsUIHelper.onStart();
    }

	@Override
	public void onResume() {
		super.onResume();
		
		SocialsUIHelper.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		
		SocialsUIHelper.onPause();
	}

	@Override
    protected void onStop() {
    	super.onStop();
    	
        SocialsUIHelper.onStop();
    }
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		SocialsUIHelper.onDestroy(this);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

        // The helper adds its own entries to the same bundle after the superclass has saved its
        // state.
        SocialsUIHelper.onSaveInstanceState(outState);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

        // Every result reaches the helper together with this activity, whatever the request code.
        SocialsUIHelper.onActivityResult(this, requestCode, resultCode, data);
	}
	
}
