/*
 * Feeds a list of contact maps to rows that show each contact's name and a picture, which is
 * passed to the inherited bitmap loader together with the map's "path" value. Each row is inflated
 * once and then reused through a view holder kept in the row's tag.
 */
package net.obmetra.zdravo.habitizer_library.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import net.obmetra.zdravo.habitizer_library.R;
import net.obmetra.zdravo.habitizer_library.strategies.bitmap.LoadBitmapStrategy;

/**
 * Rows of friends of a social network: picture and name; the picture is loaded from the row's
 * "path".
 */
public class ContactListAdapter extends WeakImagesListAdapter {

	private List<Map<String, Object>> contacts;

	public ContactListAdapter(Context context, List<Map<String, Object>> contacts,
			LruCache<Object, Bitmap> memoryCache, LoadBitmapStrategy strategy) {
		super(context, memoryCache, strategy);
		this.contacts = contacts;
	}

	@Override
	public int getCount() {
		return contacts.size();
	}

	@Override
	public Object getItem(int position) {
		return contacts.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		Holder holder;
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.friends_picker_email_item, parent, false);
			holder = new Holder();
			holder.img = (ImageView) view.findViewById(android.R.id.icon);
			holder.txt = (TextView) view.findViewById(R.id.contact_name);
			// The inflated layout also has an e-mail address view, which is hidden here because
			// these rows show only a picture and a name.
			view.findViewById(R.id.email_address).setVisibility(View.GONE);
			view.setTag(holder);
		} else {
			// A reused row already carries the holder that was set when the row was first
			// inflated.
			holder = (Holder) view.getTag();
		}
		Map<String, Object> contact = contacts.get(position);
		// String.valueOf turns a missing name into the text "null".
		holder.txt.setText(String.valueOf(contact.get("name")));
		loadBitmap(holder.img, contact.get("path"));
		return view;
	}
}
