/*
 * A GalnofenException subtype made from either a message or a cause.
 */
package galnofen.android.core.exception;

import galnofen.android.GalnofenException;

public class ModuleNotFoundException extends GalnofenException {
	public ModuleNotFoundException(String detailMessage) {
		super(detailMessage);
	}

	public ModuleNotFoundException(Throwable throwable) {
		super(throwable);
	}
}
