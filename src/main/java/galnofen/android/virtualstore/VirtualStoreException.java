package galnofen.android.virtualstore;

import galnofen.android.GalnofenException;

/**
 * A failed purchase or restore.
 */
public class VirtualStoreException extends GalnofenException {
	/**
	 * The message is the only detail this exception carries.
	 */
	public VirtualStoreException(String detailMessage) {
		super(detailMessage);
	}
}
