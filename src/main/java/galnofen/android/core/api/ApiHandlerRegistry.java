/*
 * Keeps handlers in registration order and looks them up by method name.
 */
package galnofen.android.core.api;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The handlers registered for each API method.
 */
public class ApiHandlerRegistry {
	private final List<ApiHandler> handlers = new CopyOnWriteArrayList<ApiHandler>();

	public void registerApiHandler(ApiHandler handler) {
		handlers.add(handler);
	}

	public List<ApiHandler> getApiHandlers(String method) {
		List<ApiHandler> found = new ArrayList<ApiHandler>();
		for (ApiHandler handler : handlers) {
			// Exact, case-sensitive match; a handler registered twice is returned twice, and no
			// match gives an empty list.
			if (method.equals(handler.getApiMethod())) {
				found.add(handler);
			}
		}
		return found;
	}
}
