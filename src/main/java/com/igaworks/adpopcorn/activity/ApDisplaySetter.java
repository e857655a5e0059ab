package com.igaworks.adpopcorn.activity;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Sizes in the screens' code are design pixels of a 240-dpi (high density) screen. The inverse
 * of the scale turns them into this device's pixels; the scale turns device pixels back.
 */
public class ApDisplaySetter {

	/**
	 * A 480-dpi screen gives 2.0 and a 160-dpi screen about 0.667; getScale then gives 0.5 and
	 * 1.5.
	 */
	public static double getInverseOfScale(Context context) {
		return (double) context.getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_HIGH;
	}

	public static double getScale(Context context) {
		return 1.0 / getInverseOfScale(context);
	}
}
