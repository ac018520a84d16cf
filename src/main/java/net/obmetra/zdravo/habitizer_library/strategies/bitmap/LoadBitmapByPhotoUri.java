/*
 * Opens the String path as a content URI through the content resolver and decodes the stream into
 * a bitmap. It returns null on any exception or when no stream is returned.
 */
package net.obmetra.zdravo.habitizer_library.strategies.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import java.io.InputStream;

/**
 * Loads a contact's photo from its content URI (a String path).
 */
public class LoadBitmapByPhotoUri implements LoadBitmapStrategy {

  private final Context context;

  public LoadBitmapByPhotoUri(Context context) {
    this.context = context;
  }

  @Override
  public Bitmap load(Object path) {
    Bitmap result = null;
    try {
      InputStream stream = context.getContentResolver().openInputStream(Uri.parse((String) path));
      if (stream != null) {
        // decodeStream itself yields null when the data cannot be decoded as an image.
        result = BitmapFactory.decodeStream(stream);
        stream.close();
      }
    } catch (Exception e) {
      Log.d("DEBUG", "LoadBitmapByPhotoUri: " + e);
    }
    return result;
  }
}
