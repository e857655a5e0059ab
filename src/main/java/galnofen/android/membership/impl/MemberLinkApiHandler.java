/*
 * Reports the outcome of the "memberLink" API call through onMemberLink on the membership module's
 * callback. Unlike the create and find handlers it extends BasicApiHandler. On success the
 * returned member JSON is parsed into a Member and the Identity list it carries, and the error
 * argument is null. If parsing throws JSONException, or the API call fails, member and identities
 * are null and a MembershipException explains why. The request's cargo is returned with each
 * outcome.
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

public class MemberLinkApiHandler extends BasicApiHandler implements ApiHandler {

    private final MembershipModule module;

    public MemberLinkApiHandler(MembershipModule module) {
        this.module = module;
    }

    @Override
    public String getApiMethod() {
        return "memberLink";
    }

    @Override
    public void handleResponse(Api api, ApiPayload apiPayload) {
        // Read outside the try so the catch branch below still has it.
        JSONObject cargo = apiPayload.getApiParams().getParamTraverse("cargo")
                .asJSONObject(new JSONObject());
        JSONObject memberJson = apiPayload.getApiParams()
                .getParamTraverse("member").asJSONObject(new JSONObject());
        try {
            // Member and identities come from the same object returned by the server.
            Member member = new Member(memberJson);
            ArrayList<Identity> identityList = Identity.parse(memberJson);
            module.getCallback().onMemberLink(member, identityList, cargo, null);
        } catch (JSONException e) {
            module.getCallback().onMemberLink(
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
        // transformFrom builds the exception from the failed payload itself. No parsing is
        // attempted on this path.
        module.getCallback().onMemberLink(null, null, cargo,
                MembershipException.transformFrom(apiPayload));
    }

}
