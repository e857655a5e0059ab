/*
 * Pairs an API method name with its params and collects the exceptions that its failed replies
 * produced.
 */
package galnofen.android.core.api;

import java.util.ArrayList;
import java.util.List;

import galnofen.android.GalnofenException;

import org.json.JSONObject;

/**
 * One call of an API method, with the exceptions that its failure gave.
 */
public class Api {
	private final String method;
	private final JSONObject params;
	/**
	 * Filled by ApiManager.deliver on the main thread, one entry per failed reply; the getter
	 * returns this list itself.
	 */
	private final List<GalnofenException> exceptions = new ArrayList<GalnofenException>();

	public Api(String method, JSONObject params) {
		this.method = method;
		this.params = params;
	}

	public String getMethod() {
		return method;
	}

	public JSONObject getParams() {
		return params;
	}

	public List<GalnofenException> getExceptions() {
		return exceptions;
	}

	public void addException(GalnofenException e) {
		exceptions.add(e);
	}
}
