/*
 * Turns the outcome of the "memberCreate" API call into one onMemberCreate call on the membership
 * module's callback. On success the "member" JSON becomes a Member plus its Identity list and the
 * error argument is null. On a JSON parse error or an API failure, member and identities are null
 * and a MembershipException is passed instead. The request's cargo object goes back in every case.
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

public class MemberCreateApiHandler extends BaseApiHandler implements ApiHandler {

	private final MembershipModule module;

	public MemberCreateApiHandler(MembershipModule module) {
		this.module = module;
	}

	@Override
	public String getApiMethod() {
		return "memberCreate";
	}

	@Override
	public void handleResponse(Api api, ApiPayload apiPayload) {
		// Cargo is read before the try block so the parse-error branch can still return it. The
		// empty JSONObject is the default argument here.
		JSONObject cargo = apiPayload.getApiParams().getParamTraverse("cargo")
				.asJSONObject(new JSONObject());
		JSONObject memberJson = apiPayload.getApiParams()
				.getParamTraverse("member").asJSONObject(new JSONObject());
		try {
			// Member and identities are both built from the same "member" object. A JSONException
			// from either one skips the success call and reports an internal error instead.
			Member member = new Member(memberJson);
			ArrayList<Identity> identityList = Identity.parse(memberJson);
			module.getCallback()
					.onMemberCreate(member, identityList, cargo, null);
		} catch (JSONException e) {
			module.getCallback().onMemberCreate(
					null,
					null,
					cargo,
					new MembershipException("Internal Api Error",
							e));
		}
	}

	@Override
	public void handleFailure(Api api, ApiPayload apiPayload) {
		JSONObject cargo = apiPayload.getApiParams().getParamTraverse("cargo")
				.asJSONObject(new JSONObject());
		// The server-side failure in the payload is converted into a MembershipException, so
		// listeners get one exception type whichever way the call failed.
		module.getCallback().onMemberCreate(null, null, cargo,
				MembershipException.transformFrom(apiPayload));
	}

}
