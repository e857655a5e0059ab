/*
 * Wraps android.util.Log with a tag per class, of the form Galnofen/SimpleName or
 * Galnofen/SimpleName/name. Each level has three forms: format arguments, a message with a
 * throwable, and a throwable alone, which logs its toString with its stack. A call logs only when
 * the fixed global level is at or past the call's level in the enum order.
 */
package galnofen.android.util;

import android.util.Log;

/**
 * Logs through android.util.Log under a tag named after the class, with String.format arguments.
 * Messages below the global level are dropped.
 */
public class Logger {
	public enum LogLevel {
		/**
		 * Order matters: a call logs when the global level's ordinal is at least the call's, so
		 * Warn lets Error and Warn through and None drops everything.
		 */
		None, Error, Warn, Info, Debug
	}

	/**
	 * Fixed at Debug, the last constant, so every level logs.
	 */
	private static final LogLevel level = LogLevel.Debug;
	private final String tag;

	public Logger(Class<?> clazz) {
		this(clazz, null);
	}

	private Logger(Class<?> clazz, String name) {
		this.tag = "Galnofen/" + clazz.getSimpleName() + (name != null ? "/" + name : "");
	}

	public static Logger getLogger(Class<?> clazz) {
		return new Logger(clazz);
	}

	public static Logger getLogger(Class<?> clazz, String name) {
		return new Logger(clazz, name);
	}

	public static LogLevel getLogLevel() {
		return level;
	}

	private static String format(String message, Object... args) {
		// With no arguments the message is used as it is, so a percent sign in it is not parsed as
		// a format, and a null message becomes the text "null".
		return args == null || args.length == 0 ? String.valueOf(message) : String.format(message, args);
	}

	public void d(String message, Object... args) {
		if (level.compareTo(LogLevel.Debug) >= 0) Log.d(tag, format(message, args));
	}

	/**
	 * A Throwable as the second argument picks this overload over the varargs one, so it is logged
	 * with its stack instead of being formatted.
	 */
	public void d(String message, Throwable t) {
		if (level.compareTo(LogLevel.Debug) >= 0) Log.d(tag, message, t);
	}

	public void d(Throwable t) {
		d(String.valueOf(t), t);
	}

	public void i(String message, Object... args) {
		if (level.compareTo(LogLevel.Info) >= 0) Log.i(tag, format(message, args));
	}

	public void i(String message, Throwable t) {
		if (level.compareTo(LogLevel.Info) >= 0) Log.i(tag, message, t);
	}

	public void i(Throwable t) {
		i(String.valueOf(t), t);
	}

	public void w(String message, Object... args) {
		if (level.compareTo(LogLevel.Warn) >= 0) Log.w(tag, format(message, args));
	}

	public void w(String message, Throwable t) {
		if (level.compareTo(LogLevel.Warn) >= 0) Log.w(tag, message, t);
	}

	public void w(Throwable t) {
		w(String.valueOf(t), t);
	}

	public void e(String message, Object... args) {
		if (level.compareTo(LogLevel.Error) >= 0) Log.e(tag, format(message, args));
	}

	public void e(String message, Throwable t) {
		if (level.compareTo(LogLevel.Error) >= 0) Log.e(tag, message, t);
	}

	public void e(Throwable t) {
		e(String.valueOf(t), t);
	}
}
