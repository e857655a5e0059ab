/*
 * Turns the outcome of the "memberFind" API call into one onMemberFind call on the membership
 * module's callback. A parsed Member and Identity list with a null error means success. Null
 * member and identities with a MembershipException mean either a JSON parse error or an API
 * failure. The cargo from the request params is passed back in all three cases.
 */
package galnofen.android.membership.impl;

import java.util.ArrayList;

import galnofen.android.core.api.Api;
import galnofen.android.core.api.ApiHandler;
import galnofen.android.core.api.ApiPayload;
import galnofen.android.core.api.handlers.BaseApiHandler;
import galnofen.android.extensions.MembershipModule;
import galnofen.android.membership.Identity;
import galnofen.android.membership.Member;
import galnofen.android.membership.MembershipException;

import org.json.JSONException;
import org.json.JSONObject;

public class MemberFindApiHandler extends BaseApiHandler implements ApiHandler {

	private final MembershipModule module;

	public MemberFindApiHandler(MembershipModule module) {
		this.module = module;
	}

	@Override
	public String getApiMethod() {
		return "memberFind";
	}

	@Override
	public void handleResponse(Api api, ApiPayload apiPayload) {
		JSONObject cargo = apiPayload.getApiParams().getParamTraverse("cargo")
				.asJSONObject(new JSONObject());
		JSONObject memberJson = apiPayload.getApiParams()
				.getParamTraverse("member").asJSONObject(new JSONObject());
		try {
			// Identity.parse reads the same JSON as the Member constructor. If either throws, no
			// success call is made.
			Member member = new Member(memberJson);
			ArrayList<Identity> identityList = Identity.parse(memberJson);
			module.getCallback().onMemberFind(member, identityList, cargo, null);
		} catch (JSONException e) {
			module.getCallback().onMemberFind(
					null,
					null,
					cargo,
					new MembershipException("Internal Api Error",
							e));
		}
	}

	@Override
	public void handleFailure(Api api, ApiPayload apiPayload) {
		// Failure reuses the cargo lookup so the listener can match this error to its request.
		JSONObject cargo = apiPayload.getApiParams().getParamTraverse("cargo")
				.asJSONObject(new JSONObject());
		module.getCallback().onMemberFind(null, null, cargo,
				MembershipException.transformFrom(apiPayload));
	}

}
