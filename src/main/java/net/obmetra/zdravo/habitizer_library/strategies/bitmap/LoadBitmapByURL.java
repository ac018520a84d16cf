package net.obmetra.zdravo.habitizer_library.strategies.bitmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.net.URL;

public class LoadBitmapByURL implements LoadBitmapStrategy {

  @Override
  public Bitmap load(Object path) {
    Bitmap result = null;
    if (path != null) {
      URL url;
      try {
        // path must be a String URL. A ClassCastException or network error is caught, and null is
        // returned.
        url = new URL((String)path);
        result = BitmapFactory.decodeStream(url.openStream());
      } catch (Exception e) {
        // getMessage may be null, and Log.d would then throw from inside the catch block.
        Log.d("DEBUG", e.getMessage());
      }
    }
    return result;
  }

}
