/*
 * Handles the "memberFindOrCreate" API call by reporting through either of two existing callbacks
 * rather than a dedicated one. When parsing succeeds, the "isNew" param decides which one:
 * onMemberCreate if the member was just created, otherwise onMemberFind. Parse errors and API
 * failures are both reported through onMemberFind with null member and identities. A listener
 * watching only onMemberCreate therefore never hears about a failed find-or-create. Cargo is
 * passed back in every case.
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

public class MemberFindOrCreateApiHandler extends BaseApiHandler implements ApiHandler {

    private MembershipModule module;

    public MemberFindOrCreateApiHandler(MembershipModule module) {
        this.module = module;
    }

    @Override
    public String getApiMethod() {
        return "memberFindOrCreate";
    }

    @Override
    public void handleResponse(Api api, ApiPayload apiPayload) {
        JSONObject cargo = apiPayload.getApiParams().getParamTraverse("cargo")
                .asJSONObject(new JSONObject());
        JSONObject memberJson = apiPayload.getApiParams()
                .getParamTraverse("member").asJSONObject(new JSONObject());
        try {
            Member member = new Member(memberJson);
            ArrayList<Identity> identityList = Identity.parse(memberJson);

            // A missing or unreadable "isNew" defaults to false, so the result is reported as a
            // find. This flag is only read after Member and identities have parsed.
            boolean isNew = apiPayload.getApiParams().getParamTraverse("isNew").
                    asBoolean(false);
            if (isNew) {
                module.getCallback().onMemberCreate(member, identityList, cargo, null);
            } else {
                module.getCallback().onMemberFind(member, identityList, cargo, null);
            }
        } catch (JSONException e) {
            // Parse errors always go to onMemberFind because the throw happens before isNew is
            // read. This holds even when the server had created the member.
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

        JSONObject cargo = apiPayload.getApiParams().getParamTraverse("cargo")
                .asJSONObject(new JSONObject());
        // Failures also use onMemberFind, matching the parse-error path above.
        module.getCallback().onMemberFind(null, null, cargo,
                MembershipException.transformFrom(apiPayload));

    }

}
