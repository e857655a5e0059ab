/*
 * Builds the exception by reflection through the type's public one-String constructor and attaches
 * the cause only when it is non-null; the shorter overloads pass null for what they leave out.
 */
package galnofen.android.impl;

import galnofen.android.GalnofenException;

/**
 * Makes exceptions of a given type, with a message and a cause.
 */
public class ExceptionManager {

	public static <T extends GalnofenException> T newException(Class<T> type) {
		return newException(type, null, null);
	}

	public static <T extends GalnofenException> T newException(Class<T> type, String message) {
		return newException(type, message, null);
	}

	public static <T extends GalnofenException> T newException(Class<T> type, String message, Throwable cause) {
		try {
			T e = type.getConstructor(String.class).newInstance(message);
			if (cause != null) {
				e.initCause(cause);
			}
			return e;
		} catch (ReflectiveOperationException e) {
			// A type lacking that constructor, or whose constructor fails, ends as
			// IllegalArgumentException.
			throw new IllegalArgumentException("no (String) constructor in " + type, e);
		}
	}
}
