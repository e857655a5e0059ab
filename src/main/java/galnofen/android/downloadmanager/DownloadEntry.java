package galnofen.android.downloadmanager;

/**
 * @hide
 * 
 * One download that DownloadManagerCallback reports on.
 */
public class DownloadEntry {
}
