/*
 * Fetches an image over HTTP on a background thread. Back on the UI thread it stores the original
 * bitmap in APListImageDownloader's shared cache, shows it on the target view if that view still
 * exists, and reports the outcome to an optional handler. Rounding applies only to what is
 * displayed.
 */
package com.igaworks.adpopcorn.cores.listview;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.igaworks.adpopcorn.interfaces.APConstant;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one image for APListImageDownloader, keeps it in its cache and puts it on the view,
 * rounded when asked. The handler, if any, gets 201 for an image and 202 for none.
 */
public class APListImageDownloaderTask extends AsyncTask<String, Void, Bitmap> {
	final String url;
	/**
	 * Held weakly so a pending download does not keep a discarded view, and its screen, from being
	 * collected.
	 */
	private final WeakReference<ImageView> imageViewReference;
	private final boolean isRounded;
	private final Handler handler;
	private APListImageDownloader.DownloadedDrawable downloadedDrawable;

	public APListImageDownloaderTask(String url, ImageView imageView, boolean isRounded, Handler handler) {
		this.url = url;
		this.imageViewReference = new WeakReference<ImageView>(imageView);
		this.isRounded = isRounded;
		this.handler = handler;
	}

	public APListImageDownloaderTask(String url, ImageView imageView, boolean isRounded) {
		this(url, imageView, isRounded, null);
	}

	public APListImageDownloaderTask(String url, boolean isRounded) {
		// With no view, the download only fills the cache and reports nothing.
		this(url, null, isRounded, null);
	}

	void setDonwloadedDrawable(APListImageDownloader.DownloadedDrawable downloadedDrawable) {
		this.downloadedDrawable = downloadedDrawable;
	}

	@Override
	protected Bitmap doInBackground(String... params) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(5000);
			InputStream in = connection.getInputStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		// A cancelled task is reported as a failure even if its bitmap arrived, and nothing is
		// cached.
		if (isCancelled() || bitmap == null) {
			if (handler != null) {
				handler.sendMessage(Message.obtain(handler, APConstant.BANNER_IMAGE_LOAD_FAIL, 0, 0));
			}
			return;
		}
		// The cache keeps the unrounded bitmap, keyed by URL.
		APListImageDownloader.mImageCache.put(url, bitmap);
		ImageView imageView = imageViewReference.get();
		if (imageView != null) {
			imageView.setImageBitmap(isRounded ? getRoundedCornerBitmap(bitmap) : bitmap);
		}
		if (handler != null) {
			handler.sendMessage(Message.obtain(handler, APConstant.BANNER_IMAGE_LOAD_SUCCESS, 0, 0));
		}
	}

	/**
	 * A copy of the bitmap with corners rounded by a tenth of its width; null for null.
	 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		// For example, a 200-pixel-wide image gets 20-pixel corners; the height plays no part.
		float radius = bitmap.getWidth() / 10f;
		canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
		// SRC_IN keeps the image's pixels only where the rounded rectangle was painted, which
		// leaves the corners transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}
}
