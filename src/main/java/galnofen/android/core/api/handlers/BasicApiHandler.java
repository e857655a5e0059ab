package galnofen.android.core.api.handlers;

/**
 * Base of the API handlers that an app, or Unity through the bridge, registers.
 */
public abstract class BasicApiHandler extends BaseApiHandler {
}
