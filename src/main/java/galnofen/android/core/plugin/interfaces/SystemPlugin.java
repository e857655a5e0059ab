package galnofen.android.core.plugin.interfaces;

/**
 * A plugin that the SDK's own modules rely on.
 */
public interface SystemPlugin extends Plugin {
}
