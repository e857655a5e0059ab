package galnofen.android;

/**
 * An argument that names nothing the SDK knows.
 */
public class InvalidArgumentException extends GalnofenException {
	/**
	 * A checked GalnofenException, so callers handle it with the SDK's other failures.
	 */
	public InvalidArgumentException(String detailMessage) {
		super(detailMessage);
	}
}
