/*
 * Forwards the SDK's access-denied event to Unity as a callback message tagged with the proxy's
 * group id and handler class.
 */
package galnofen.unity.androidbridge.core.app;

import java.util.HashMap;

import galnofen.android.app.UnauthorizedAccessCallback;
import galnofen.unity.androidbridge.core.BaseGalnofenCallbackProxy;
import galnofen.unity.androidbridge.core.GalnofenBridge;
import galnofen.unity.androidbridge.core.UnityMessageFactory;

import org.json.JSONObject;

public class UnauthorizedAccessCallbackProxy extends BaseGalnofenCallbackProxy implements UnauthorizedAccessCallback {

    public UnauthorizedAccessCallbackProxy(String objectGroupId, String handlerClass) {
        super(objectGroupId, handlerClass);
    }

    @Override
    public void onAccessDeny() {
        // The event has no arguments, so the message gets an empty argument map rather than null.
        JSONObject msgJson = UnityMessageFactory.createCallbackMessage(getObjectGroupId(), getHandlerClass(), "onAccessDeny", "UnauthorizedAccessCallback", new HashMap<String, Object>());
        GalnofenBridge.sendMessageToUnity(msgJson);
    }

}
