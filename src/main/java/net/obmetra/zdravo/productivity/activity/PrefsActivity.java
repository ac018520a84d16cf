/*
 * Hosts the settings screen and runs three kinds of background work from it: database export,
 * database import, and email-account validation. Export and import tasks are stored in the current
 * AbsPreference fragment's taskSaver, so that onCreate can re-link them to a recreated activity
 * and their callbacks reach the live instance. Import runs as a chain: importDatabase opens a file
 * picker, onActivityResult turns the result into a file path and checks it, then importDB starts
 * the task. The email validation callbacks toggle taskIsWorking, which blocks the back button
 * while validation runs.
 */
package net.obmetra.zdravo.productivity.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.actionbarsherlock.view.MenuItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import net.obmetra.zdravo.habitizer_library.listeners.OnFragmentChangeListener;
import net.obmetra.zdravo.habitizer_library.model.motivators.Friend;
import net.obmetra.zdravo.habitizer_library.tasks.EmailAccValidationCallbacks;
import net.obmetra.zdravo.habitizer_library.tasks.ExportWork;
import net.obmetra.zdravo.habitizer_library.tasks.ImportWork;
import net.obmetra.zdravo.habitizer_library.ui.fragments.AbsPreference;
import net.obmetra.zdravo.habitizer_library.ui.widgets.preferences.IExportImport;
import net.obmetra.zdravo.habitizer_library.ui.widgets.preferences.IThemeSwitcher;
import net.obmetra.zdravo.habitizer_library.utils.PromotionsHelper;
import net.obmetra.zdravo.habitizer_library.utils.ThemeSwitcher;
import net.obmetra.zdravo.habitizer_library.utils.socials.SocialUtils;
import net.obmetra.zdravo.productivity.R;

import ua.com.vassiliev.androidfilebrowser.FileBrowserActivity;

public class PrefsActivity extends BaseActivity implements
		EmailAccValidationCallbacks, IThemeSwitcher, IExportImport {
	/**
	 * Running export and import tasks; the same objects are also kept in the fragment's taskSaver
	 * so they outlive a configuration change.
	 */
	protected ExportWork exp;
	protected ImportWork imp;
	protected Activity activity;
	/**
	 * True from onPreEmailValidation until the cancel or post callback; while set, onBackPressed
	 * does nothing.
	 */
	private boolean taskIsWorking;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeSwitcher.switchTheme(this, true);

		if (savedInstanceState == null) {
			onFragmentChanged(OnFragmentChangeListener.FragmentsType.PREFERENCES, null);

		} else {
			// On recreation the restored preferences fragment still holds the tasks, so each
			// non-null task is linked to this new activity instead of being restarted.
			if (fragment != null) {
				exp = ((AbsPreference) fragment).taskSaver.exportWork;
				if (exp != null) exp.link(this);
				
				imp = ((AbsPreference) fragment).taskSaver.importWork;
				if (imp != null) imp.link(this);

			}
		}
		activity = this;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean res = false;
		if (item.getItemId() == android.R.id.home) {
			// The home button toggles the sliding menu only when is600sw is false; otherwise the
			// method returns false and leaves the item unhandled.
			if (!getResources().getBoolean(R.bool.is600sw)) {
				getSlidingMenu().toggle();
				res = true;
			}
		}
		return res;
	}

	@Override
	public void onBackPressed() {
		if (!taskIsWorking) {
			super.onBackPressed();
		}
	}

	@Override
	public void onPreEmailValidation() {
		setSupportProgressBarIndeterminateVisibility(true);
		taskIsWorking = true;
	}

	@Override
	public void onEmailValidationProgressUpdate(int percent) {
		setSupportProgressBarIndeterminateVisibility(true);
		taskIsWorking = true;
	}

	@Override
	public void onEmailValidationCancel() {
		taskIsWorking = false;
	}

	@Override
	public void onPostEmailValidation(boolean succeed) {
		setSupportProgressBarIndeterminateVisibility(false);
		// Cleared before the success branch calls onBackPressed, otherwise that call would be
		// ignored and the screen would stay open.
		taskIsWorking = false;

		if (succeed) {
			Log.d("DEBUG", "EmailAccount validation --> Succeed");
			spManager.setUserAuthenticateIn(Friend.SocialNetwork.EMAIL, true);
			SocialUtils.notifyAuthChanges(this);
			onBackPressed();
		} else {
			spManager.setUserAuthenticateIn(Friend.SocialNetwork.EMAIL, false);
			Toast.makeText(
					this,
					getString(R.string.motivator_email_verification_error),
					Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public boolean switchTheme() {
		ThemeSwitcher.restartActivity(this);
		return true;
	}

	@Override
	public void exportDatabase() {
		// Export runs only when premium access is not blocked; otherwise an advertisement is shown
		// instead.
		if (!PromotionsHelper.blockedAccessToPremium(this)) {
			exp = new ExportWork(this);
			exp.link(this);
			// After starting, the task is stored in the fragment's taskSaver so onCreate can
			// re-link it after recreation.
			exp.execute();
			((AbsPreference) fragment).taskSaver.exportWork = exp;
		} else {
			PromotionsHelper.showAdvertisement(this);
		}

	}

	@Override
	public void importDatabase() {
		if (!PromotionsHelper.blockedAccessToPremium(this)) {
			try {
				// Let an installed file manager pick the backup file.
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("file/*");
				// The result comes back in onActivityResult with REQUEST_CODE_GET_FILE_FOR_IMPORT.
				startActivityForResult(intent, AbsPreference.REQUEST_CODE_GET_FILE_FOR_IMPORT);
			} catch (ActivityNotFoundException e) {
				// No app handles the request, fall back to the bundled file browser.
				e.printStackTrace();
				Intent fileExploreIntent = new Intent(
						"ua.com.vassiliev.androidfilebrowser.SELECT_FILE_ACTION", null,
						this, FileBrowserActivity.class);
				// The bundled browser answers with REQUEST_CODE_PICK_FILE and returns the path as a
				// string extra instead of a Uri.
				startActivityForResult(fileExploreIntent, AbsPreference.REQUEST_CODE_PICK_FILE);
			}
		} else {
			PromotionsHelper.showAdvertisement(this);
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// deliver onActivityResult to all fragments.
		List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
		// getFragments can contain null slots, hence the null check before forwarding the result
		// to each fragment.
		for (Fragment fragment : fragmentList) {
			if (fragment != null) fragment.onActivityResult(requestCode, resultCode, data);
		}
		
		String path = null;
		// Only the two import request codes are handled, and only when an Intent came back; other
		// results are left to the fragments.
		if ((requestCode == AbsPreference.REQUEST_CODE_GET_FILE_FOR_IMPORT
				|| requestCode == AbsPreference.REQUEST_CODE_PICK_FILE) && (data != null)) {
			if (requestCode == AbsPreference.REQUEST_CODE_PICK_FILE) {
				path = data
						.getStringExtra("ua.com.vassiliev.androidfilebrowser.filePathRet");
			} else if ("content".equals(data.getData().getScheme())) {
				// A content Uri has no file path, so its data is read into a file first.
				path = copyToCache(data.getData());
			} else {
				// For a file Uri its path is used directly as a file path.
				path = data.getData().getPath();
			}

			File source = new File(path);
			if (source.exists() && source.canRead()) {
				// getFileExtensionFromUrl returns the text after the last dot, so for "backup.abc"
				// it yields "abc", which must equal the export_file_extension resource for the
				// import to start.
				String ext = MimeTypeMap.getFileExtensionFromUrl(source
						.getPath());
				if (ext.equals(getResources().getString(
						R.string.export_file_extension))) {
					// file right for restore
					importDB(source);
				} else {
					Toast.makeText(this,
							R.string.activity_pref_toast_file_invalid,
							Toast.LENGTH_SHORT).show();
				}

			} else {
				// A path that does not exist or cannot be read, including a failed cache copy,
				// ends here.
				Toast.makeText(this,
						R.string.activity_pref_toast_file_damaged,
						Toast.LENGTH_SHORT).show();
			}
		}

	}

	/**
	 * Copies the picked content into a cache file named with the export extension; if reading
	 * fails, that file is missing and the import shows the damaged-file toast.
	 */
	private String copyToCache(Uri uri) {
		// A fixed name in the cache directory means each content import overwrites the previous
		// copy.
		File copy = new File(getCacheDir(), "import." + getString(R.string.export_file_extension));
		try {
			InputStream in = getContentResolver().openInputStream(uri);
			OutputStream out = new FileOutputStream(copy);
			byte[] buffer = new byte[8192];
			// read returns -1 at end of stream, which ends the copy loop.
			for (int read; (read = in.read(buffer)) > 0; )
				out.write(buffer, 0, read);
			in.close();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
			copy.delete();
		}
		// The path is returned even when the copy was deleted, so the caller's exists check
		// decides what happens next.
		return copy.getPath();
	}

	/**
	 * Mirrors exportDatabase: create the task, link it, execute it with the chosen file, then save
	 * it in taskSaver for recreation.
	 */
	private void importDB(File source) {
		imp = new ImportWork(this);
		imp.link(this);
		imp.execute(source);
		((AbsPreference) fragment).taskSaver.importWork = imp;
	}
}
