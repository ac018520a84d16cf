/*
 * Single contract for loading a Bitmap from a source of any type.
 */
package net.obmetra.zdravo.habitizer_library.strategies.bitmap;

import android.graphics.Bitmap;

public interface LoadBitmapStrategy {

  Bitmap load(Object path);

}
