/*
 * Turns each membership event from the SDK into a Unity callback message and sends it as text.
 * Each message is tagged with the proxy's group id, handler class, the event's method name and
 * "MembershipCallback". Find, create, link and unlink share one argument layout, built by
 * MembershipCallbackHelper.toHashMap from the member, linked identities, cargo and exception.
 * Expiry instead retains the Member in ObjectManager and sends only its id, which Unity can pass
 * to MembershipBridge.MemberBridge.
 */
package galnofen.unity.androidbridge.membership;

import java.util.ArrayList;
import java.util.HashMap;

import galnofen.android.membership.Identity;
import galnofen.android.membership.Member;
import galnofen.android.membership.MembershipCallback;
import galnofen.android.membership.MembershipException;
import galnofen.unity.androidbridge.core.BaseGalnofenCallbackProxy;
import galnofen.unity.androidbridge.core.GalnofenBridge;
import galnofen.unity.androidbridge.core.ObjectManager;
import galnofen.unity.androidbridge.core.UnityMessageFactory;
import galnofen.unity.androidbridge.membership.util.MembershipCallbackHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class MembershipCallbackProxy extends BaseGalnofenCallbackProxy implements MembershipCallback {

    public MembershipCallbackProxy(String objectGroupId, String handlerClass) {
        super(objectGroupId, handlerClass);
    }

    @Override
    public void onMemberFind(Member member, ArrayList<Identity> linkedIdentities, JSONObject cargo,
                             MembershipException e) {
        JSONObject msgJson = UnityMessageFactory.createCallbackMessage(getObjectGroupId(), getHandlerClass(), "onMemberFind", "MembershipCallback",
                MembershipCallbackHelper.toHashMap(member, linkedIdentities, cargo, e));
        GalnofenBridge.sendMessageToUnity(msgJson.toString());
    }
    
    @Override
    public void onMemberCreate(Member member, ArrayList<Identity> linkedIdentities, JSONObject cargo,
                               MembershipException e) {
        JSONObject msgJson = UnityMessageFactory.createCallbackMessage(getObjectGroupId(), getHandlerClass(), "onMemberCreate", "MembershipCallback",
                MembershipCallbackHelper.toHashMap(member, linkedIdentities, cargo, e));
        GalnofenBridge.sendMessageToUnity(msgJson.toString());
    }
    
    @Override
    public void onMemberExpire(Member member) {
        // retainObject throws IllegalArgumentException for a null member. A Member already
        // retained, for instance through getCurrentMember, keeps its existing id, so Unity sees
        // the id it already holds.
        final String objectId = ObjectManager.getInstance().retainObject(member);
        @SuppressWarnings("serial")
        final JSONObject memberJson = new JSONObject(){{
            // JSONException is checked and onMemberExpire declares no exceptions, so it must be
            // caught inside the initializer. With a literal key and a String value, this put does
            // not throw.
            try {
                put("objectId", objectId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }};
        JSONObject msgJson = UnityMessageFactory.createCallbackMessage(getObjectGroupId(), getHandlerClass(), "onMemberExpire", "MembershipCallback",
                new HashMap<String, Object>(){{
                    // The argument map carries only "member" mapped to {"objectId": id}, the same
                    // shape getCurrentMember returns under its "member" key.
                    put("member", memberJson);
                }});
        GalnofenBridge.sendMessageToUnity(msgJson.toString());
    }
    
    @Override
    public void onMemberLink(Member member, ArrayList<Identity> linkedIdentities, JSONObject cargo,
                             MembershipException e) {
        JSONObject msgJson = UnityMessageFactory.createCallbackMessage(getObjectGroupId(), getHandlerClass(), "onMemberLink", "MembershipCallback",
                MembershipCallbackHelper.toHashMap(member, linkedIdentities, cargo, e));
        GalnofenBridge.sendMessageToUnity(msgJson.toString());
    }
    
    @Override
    public void onMemberUnlink(Member member, ArrayList<Identity> linkedIdentities, JSONObject cargo,
                               MembershipException e) {
        JSONObject msgJson = UnityMessageFactory.createCallbackMessage(getObjectGroupId(), getHandlerClass(), "onMemberUnlink", "MembershipCallback",
                MembershipCallbackHelper.toHashMap(member, linkedIdentities, cargo, e));
        GalnofenBridge.sendMessageToUnity(msgJson.toString());
    }

}
