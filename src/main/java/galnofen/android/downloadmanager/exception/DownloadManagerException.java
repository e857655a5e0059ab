/*
 * Error type for download-manager failures; it only hands its message to GalnofenException.
 */
package galnofen.android.downloadmanager.exception;

import galnofen.android.GalnofenException;

/**
 * @hide
 * 
 */
public class DownloadManagerException extends GalnofenException {

	public DownloadManagerException(String detailMessage) {
		super(detailMessage);
	}

}
