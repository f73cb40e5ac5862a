/*
 * Offers one static method that takes a Context and a name and returns a Bitmap.
 */
package com.zalnolia.tools.ui;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Bitmap 图片加载器
 *
 */
public class BitmapLoader {

	public static Bitmap loadBitmap(Context context, String name) {
		return null;
	}
}
