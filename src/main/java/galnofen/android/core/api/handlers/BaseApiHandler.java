package galnofen.android.core.api.handlers;

import galnofen.android.core.api.ApiHandler;

/**
 * Base of the SDK's own API handlers.
 */
public abstract class BaseApiHandler implements ApiHandler {
}
