/*
 * Handles the "memberSetCurrent" API call. A success response is ignored and no callback is fired.
 * A failure is converted to a MembershipException and handed only to this class's Logger.
 */
package galnofen.android.membership.impl;

import galnofen.android.core.api.Api;
import galnofen.android.core.api.ApiHandler;
import galnofen.android.core.api.ApiPayload;
import galnofen.android.core.api.handlers.BaseApiHandler;
import galnofen.android.membership.MembershipException;
import galnofen.android.util.Logger;

public class MemberSetCurrentApiHandler extends BaseApiHandler implements
		ApiHandler {

	private static Logger log = new Logger(MemberSetCurrentApiHandler.class);

	@Override
	public String getApiMethod() {
		return "memberSetCurrent";
	}

	/**
	 * Intentionally empty: this call returns nothing to report.
	 */
	@Override
	public void handleResponse(Api api, ApiPayload apiPayload) {

	}

	@Override
	public void handleFailure(Api api, ApiPayload apiPayload) {
		// No listener is told about this failure.
		log.e(MembershipException.transformFrom(apiPayload));
	}

}
