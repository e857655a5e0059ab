package galnofen.android.util;

public class GalnofenUtil {
	/**
	 * Returns the value, or the fallback when the value is null.
	 */
	public static <T> T getOrElse(T value, T orElse) {
		// The fallback is evaluated even when the value is non-null.
		return value != null ? value : orElse;
	}
}
