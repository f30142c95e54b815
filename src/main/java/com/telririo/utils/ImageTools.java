/*
 * Scales by integer division with filtering: 800 by 600 gives 200 by 150.
 */
package com.telririo.utils;

import android.graphics.Bitmap;

public class ImageTools {
	/**
	 * The page that a file stores: the pad's bitmap at a quarter of its size.
	 */
	public static Bitmap saveTempBitmap(Bitmap bitmap) {
		return Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 4,
				bitmap.getHeight() / 4, true);
	}
}
