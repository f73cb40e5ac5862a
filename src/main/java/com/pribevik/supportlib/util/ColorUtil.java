/*
 * Two static methods taking a color int and returning a ColorStateList; both return null as
 * written.
 */
package com.pribevik.supportlib.util;

import android.content.res.ColorStateList;

/**
 * Color state utility
 * 
 */
public class ColorUtil {

	public static ColorStateList getNormalColor(int argb) {
		return null;
	}

	public static ColorStateList getPressedColor(int color) {
		return null;
	}
	
}
