/*
 * Downloads an image from a URL passed as a String and decodes it into a Bitmap. A null path, a
 * non-String path or any failure while opening, reading or decoding yields null with only a debug
 * log.
 */
package net.obmetra.zdravo.habitizer_library.strategies.bitmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.InputStream;
import java.net.URL;

public class LoadBitmapByURL implements LoadBitmapStrategy {

  @Override
  public Bitmap load(Object path) {
    Bitmap result = null;
    if (path != null) {
      URL url;
      try {
        url = new URL((String)path);
        InputStream stream = url.openStream();
        result = BitmapFactory.decodeStream(stream);
        stream.close();
      } catch (Exception e) {
        Log.d("DEBUG", String.valueOf(e.getMessage()));
      }
    }
    return result;
  }

}
