/*
 * Walks a view tree depth-first, recycling the bitmap behind each background and each ImageView
 * drawable, then detaches drawables and children so the freed bitmaps are not drawn again.
 */
package com.igaworks.adpopcorn.cores.common;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

/**
 * Frees the bitmaps of a closed screen's views.
 */
public class RecycleUtils {

	/**
	 * Takes the drawables off the view and its children, recycling their bitmaps.
	 */
	public static void recursiveRecycle(View root) {
		if (root == null) {
			return;
		}
		recycle(root.getBackground());
		root.setBackgroundDrawable(null);
		// An AdapterView gets its children from its adapter and rejects removeAllViews, so it is
		// neither walked nor emptied; only its own background is freed.
		if (root instanceof ViewGroup && !(root instanceof AdapterView)) {
			ViewGroup group = (ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++) {
				recursiveRecycle(group.getChildAt(i));
			}
			group.removeAllViews();
		}
		if (root instanceof ImageView) {
			recycle(((ImageView) root).getDrawable());
			((ImageView) root).setImageDrawable(null);
		}
	}

	private static void recycle(Drawable drawable) {
		if (drawable instanceof BitmapDrawable) {
			drawable.setCallback(null);
			Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
	}
}
