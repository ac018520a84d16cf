/*
 * Decodes a drawable resource into a Bitmap with the Context given at construction. The path must
 * be an Integer resource id, or the cast throws.
 */
package net.obmetra.zdravo.habitizer_library.strategies.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class LoadBitmapFromResource implements LoadBitmapStrategy {

  private Context context;

  public LoadBitmapFromResource(Context context) {
    this.context = context;
  }

  @Override
  public Bitmap load(Object path) {
    return BitmapFactory.decodeResource(context.getResources(), (Integer) path);
  }
}
