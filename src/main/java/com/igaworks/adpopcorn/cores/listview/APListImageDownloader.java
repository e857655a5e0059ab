package com.igaworks.adpopcorn.cores.listview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.igaworks.adpopcorn.interfaces.APConstant;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class APListImageDownloader {

    public static HashMap<String, Bitmap> mImageCache = new HashMap<String, Bitmap>();
    public static final int IMGAE_CACHE_LIMIT_SIZE = 50;

    public static Context context = null;

    private static Bitmap loadingImage = null;
    private static Bitmap loadingImage_notRounded = null;

    /**
     * Call this before any download. Until it runs, both loading images are null and the view is
     * shown blank while it waits.
     */
    public static void setContext(Context activityContext){
    	context = activityContext;
    	loadingImage = APListImageDownloaderTask.getRoundedCornerBitmap(
    			BitmapFactory.decodeStream(activityContext.getClassLoader().getResourceAsStream("com/igaworks/adpopcorn/res/adpopcorn_loading.png"))
    			);
    	// The resource is opened a second time because decoding uses up the first stream.
    	loadingImage_notRounded = BitmapFactory.decodeStream(activityContext.getClassLoader().getResourceAsStream("com/igaworks/adpopcorn/res/adpopcorn_loading.png"));
    }

    public static void download(String url, ImageView imageView) {
    	
    	// Images are rounded unless the caller asks otherwise.
    	download(url, imageView, true);
    }
    
    public static void download(String url, ImageView imageView, boolean isRounded) {

    	
        Bitmap bitmap = mImageCache.get(url);

        if(bitmap != null) {
        	
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            
            // The cached bitmap is passed in as stored. When rounding is requested, a rounded copy
            // is built on every cache hit.
            if(isRounded)
            	imageView.setImageBitmap(APListImageDownloaderTask.getRoundedCornerBitmap(bitmap));
            else
            	imageView.setImageBitmap(bitmap);
        } else {
            if (cancelPotentialDownload(url, imageView)) {
                APListImageDownloaderTask task = null;
                // Once the cache holds more than 50 entries, it is emptied completely rather than
                // trimmed. It can therefore reach 51 bitmaps, and then every later URL is fetched
                // again.
                if(mImageCache.size() > IMGAE_CACHE_LIMIT_SIZE) mImageCache.clear();
                
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                task = new APListImageDownloaderTask(url, imageView, isRounded);
                DownloadedDrawable downloadedDrawable =  new DownloadedDrawable(task);
                
                if(isRounded)
                	imageView.setImageBitmap(loadingImage);
                else
                	imageView.setImageBitmap(loadingImage_notRounded);
                	
                task.setDonwloadedDrawable(downloadedDrawable);
                task.execute(url);
            }
        }
    }

    /**
     * Returns true if the current download has been canceled or if there was no download in
     * progress on this image view.
     * Returns false if the download in progress deals with the same url. The download is not
     * stopped in that case.
     */
    private static boolean cancelPotentialDownload(String url, ImageView imageView) {
        APListImageDownloaderTask bitmapDownloaderTask = getBitmapDownloaderTask(imageView);

        if (bitmapDownloaderTask != null) {
            String bitmapUrl = bitmapDownloaderTask.url;
            // A running task with a null URL is treated as a different download and is cancelled.
            if ((bitmapUrl == null) || (!bitmapUrl.equals(url))) {
                bitmapDownloaderTask.cancel(true);
            } else {
                // The same URL is already being downloaded.
                return false;
            }
        }
        return true;
    }

    /**
     * @param imageView Any imageView
     * @return Retrieve the currently active download task (if any) associated with this imageView.
     * null if there is no such task.
     */
    private static APListImageDownloaderTask getBitmapDownloaderTask(ImageView imageView) {
        // A null view simply has no task, so cancelPotentialDownload then returns true.
        if (imageView != null) {
            Drawable drawable = imageView.getDrawable();

            if (drawable instanceof DownloadedDrawable) {
            	DownloadedDrawable downloadedDrawable = (DownloadedDrawable)drawable;
                return downloadedDrawable.getBitmapDownloaderTask();
            }
        }
        return null;
    }

    /**
     * A fake Drawable that will be attached to the imageView while the download is in progress.
     *
     * <p>Contains a reference to the actual download task, so that a download task can be stopped
     * if a new binding is required, and makes sure that only the last started download process can
     * bind its result, independently of the download finish order.</p>
     */
    static class DownloadedDrawable extends ColorDrawable {
        /**
         * The reference is weak so that a drawable still held by the view does not keep a finished
         * or cancelled task alive. Once the task is collected, the getter returns null.
         */
        private final WeakReference<APListImageDownloaderTask> bitmapDownloaderTaskReference;

        public DownloadedDrawable(APListImageDownloaderTask bitmapDownloaderTask) {
            // It is transparent so that it paints nothing and serves only to carry the task
            // reference.
            super(Color.TRANSPARENT);
            bitmapDownloaderTaskReference =
            		new WeakReference<APListImageDownloaderTask>(bitmapDownloaderTask);
        }

        public APListImageDownloaderTask getBitmapDownloaderTask() {
            return bitmapDownloaderTaskReference.get();
        }
    }

	public static void download(final String url, final ImageView imageView,
			final boolean isRounded, final Handler handler) {
    	
    	// With a null URL, the handler receives 202 and the image view is left untouched, so a
    	// null view is accepted here.
    	if(url == null){
    		if(handler != null)
    			handler.sendMessage(Message.obtain(handler, APConstant.BANNER_IMAGE_LOAD_FAIL, 0, 0));
    		return;
    	}
    	
        Bitmap bitmap = mImageCache.get(url);

        if(bitmap != null) {
        	
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            
            if(isRounded)
            	imageView.setImageBitmap(APListImageDownloaderTask.getRoundedCornerBitmap(bitmap));
            else
            	imageView.setImageBitmap(bitmap);
            // On a cache hit, the handler receives 201 with arg1 of 1, and no task is started.
            if(handler != null)
    			handler.sendMessage(Message.obtain(handler, APConstant.BANNER_IMAGE_LOAD_SUCCESS, 1, 0));
    		return;
        } else {
            if (cancelPotentialDownload(url, imageView)) {
                APListImageDownloaderTask task = null;
                // This uses the same clear-all limit as the handler-less overload.
                if(mImageCache.size() > IMGAE_CACHE_LIMIT_SIZE) mImageCache.clear();
                
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                task = new APListImageDownloaderTask(url, imageView, isRounded, handler);
                DownloadedDrawable downloadedDrawable =  new DownloadedDrawable(task);
                
                if(isRounded)
                	imageView.setImageBitmap(loadingImage);
                else
                	imageView.setImageBitmap(loadingImage_notRounded);
                	
                task.setDonwloadedDrawable(downloadedDrawable);
                task.execute(url);
            }
        }
	}

	/**
	 * This overload prefetches with no image view. It never trims the cache and never checks for
	 * an in-flight task, so repeated calls for an uncached URL each start another download.
	 */
	public static void download(String url, boolean isRounded) {
    	
        Bitmap bitmap = mImageCache.get(url);

        if(bitmap == null) {
        	
            APListImageDownloaderTask task = null;
            task = new APListImageDownloaderTask(url, isRounded);
            DownloadedDrawable downloadedDrawable =  new DownloadedDrawable(task);
                
            task.setDonwloadedDrawable(downloadedDrawable);
            task.execute(url);
        }
		
	}

}
