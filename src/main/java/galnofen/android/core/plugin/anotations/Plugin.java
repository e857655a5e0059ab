package galnofen.android.core.plugin.anotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a plugin class. A preload plugin is initialized at start, any other on its first use; a
 * plugin is not loaded below its minimum Android API level.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Plugin {
	boolean preload() default false;

	/**
	 * Required, so every plugin class must state a version.
	 */
	String version();

	/**
	 * Compared with Build.VERSION.SDK_INT; the default 0 lets the plugin load at every level.
	 */
	int minimumOSVersion() default 0;
}
