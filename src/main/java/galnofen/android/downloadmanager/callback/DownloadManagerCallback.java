/*
 * Declares the listener that download code notifies as a DownloadEntry starts, reports progress,
 * pauses, is cancelled, fails or completes; each call carries the entry concerned.
 */
package galnofen.android.downloadmanager.callback;

import galnofen.android.core.callback.GalnofenCallback;
import galnofen.android.downloadmanager.DownloadEntry;

/**
 * @hide
 * 
 */
public interface DownloadManagerCallback extends GalnofenCallback {
	public void onDownloadStart(DownloadEntry task);

	public void onDownloadProgressChange(DownloadEntry task, int progress);

	public void onDownloadFail(DownloadEntry task, Exception error);

	public void onDownloadComplete(DownloadEntry task);

	public void onDownloadCancel(DownloadEntry task);
	
	public void onDownloadPause(DownloadEntry task);
}
