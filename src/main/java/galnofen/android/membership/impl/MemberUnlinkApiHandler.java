/*
 * Reports the outcome of the "memberUnlink" API call through onMemberUnlink on the membership
 * module's callback. A successful response is parsed into a Member and its Identity list, passed
 * with a null error. A JSONException or an API failure yields null member and identities plus a
 * MembershipException. The cargo from the request params accompanies every call.
 */
package galnofen.android.membership.impl;

import java.util.ArrayList;

import galnofen.android.core.api.Api;
import galnofen.android.core.api.ApiHandler;
import galnofen.android.core.api.ApiPayload;
import galnofen.android.core.api.handlers.BasicApiHandler;
import galnofen.android.extensions.MembershipModule;
import galnofen.android.membership.Identity;
import galnofen.android.membership.Member;
import galnofen.android.membership.MembershipException;

import org.json.JSONException;
import org.json.JSONObject;

public class MemberUnlinkApiHandler extends BasicApiHandler implements ApiHandler{

	private final MembershipModule module;

	public MemberUnlinkApiHandler(MembershipModule module) {
		this.module = module;
	}

	@Override
	public String getApiMethod() {
		return "memberUnlink";
	}

	@Override
	public void handleResponse(Api api, ApiPayload apiPayload) {
		// Cargo is resolved first so both branches of the try can hand it back.
		JSONObject cargo = apiPayload.getApiParams().getParamTraverse("cargo").asJSONObject(new JSONObject());
		JSONObject memberJson = apiPayload.getApiParams().getParamTraverse("member").asJSONObject(new JSONObject());
		try {
		// A JSONException here or from Identity.parse sends the internal-error call instead.
		Member member = new Member(memberJson);
		ArrayList<Identity> identityList = Identity.parse(memberJson);
		module.getCallback().onMemberUnlink(member, identityList, cargo, null);
		} catch (JSONException e) {
			module.getCallback().onMemberUnlink(null, null, cargo, new MembershipException("Internal Api Error", e));
		}
	}

	@Override
	public void handleFailure(Api api, ApiPayload apiPayload) {
		JSONObject cargo = apiPayload.getApiParams().getParamTraverse("cargo").asJSONObject(new JSONObject());
		// Failure path skips member parsing and only converts the payload to an exception.
		module.getCallback().onMemberUnlink(null, null, cargo, MembershipException.transformFrom(apiPayload));
	}
	
	
	
}
