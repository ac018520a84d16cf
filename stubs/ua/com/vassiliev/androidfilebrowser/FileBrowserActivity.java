/*
 * Stand-in for androidfilebrowser's FileBrowserActivity (not served): a small working replacement
 * that lists folders and files; a folder opens, a file is returned in the result extra.
 */
package ua.com.vassiliev.androidfilebrowser;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;

public class FileBrowserActivity extends ListActivity {

	public static final String returnFileParameter = "ua.com.vassiliev.androidfilebrowser.filePathRet";

	private File folder;
	private File[] entries;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		show(Environment.getExternalStorageDirectory());
	}

	private void show(File dir) {
		folder = dir;
		File[] files = dir.listFiles();
		entries = files == null ? new File[0] : files;
		String[] names = new String[entries.length + 1];
		names[0] = "..";
		for (int i = 0; i < entries.length; i++)
			names[i + 1] = entries[i].getName() + (entries[i].isDirectory() ? "/" : "");
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		File chosen = position == 0 ? folder.getParentFile() : entries[position - 1];
		if (chosen == null)
			return;
		if (chosen.isDirectory()) {
			show(chosen);
		} else {
			setResult(RESULT_OK, new Intent().putExtra(returnFileParameter, chosen.getAbsolutePath()));
			finish();
		}
	}
}
