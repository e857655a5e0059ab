package galnofen.android.core.plugin;

import galnofen.android.core.plugin.interfaces.SystemPlugin;

/**
 * Base of the plugins that the SDK's own modules rely on.
 */
public abstract class BaseSystemPlugin extends BasePlugin implements SystemPlugin {
}
