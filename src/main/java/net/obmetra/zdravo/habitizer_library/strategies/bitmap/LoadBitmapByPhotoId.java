/*
 * Looks up one row of the contacts Data table by its id, reads that row's photo blob and decodes
 * it; any failure yields null.
 */
package net.obmetra.zdravo.habitizer_library.strategies.bitmap;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.ContactsContract;
import android.util.Log;

/**
 * Loads a contact's photo from the contacts data row whose id is the given photo id (a String).
 */
public class LoadBitmapByPhotoId implements LoadBitmapStrategy {

  private final Context context;

  public LoadBitmapByPhotoId(Context context) {
    this.context = context;
  }

  @Override
  public Bitmap load(Object path) {
    Bitmap result = null;
    Cursor cursor = null;
    try {
      // The path must be a String: anything else throws ClassCastException here, and the catch
      // turns that into a null result.
      cursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
          new String[] { ContactsContract.CommonDataKinds.Photo.PHOTO },
          ContactsContract.Data._ID + " = ?", new String[] { (String) path }, null);
      if (cursor != null && cursor.moveToFirst()) {
        byte[] data = cursor.getBlob(0);
        // A row without a photo blob leaves the result null instead of being decoded.
        if (data != null)
          result = BitmapFactory.decodeByteArray(data, 0, data.length);
      }
    } catch (Exception e) {
      Log.d("DEBUG", "LoadBitmapByPhotoId: " + e);
    } finally {
      // The cursor is closed in every case, including after an exception.
      if (cursor != null)
        cursor.close();
    }
    return result;
  }
}
