package galnofen.unity.androidbridge.core.message;

import galnofen.android.message.TextMessage;
import galnofen.unity.androidbridge.core.ObjectManager;
import galnofen.unity.androidbridge.core.util.BridgedObjectUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageJsonHelper {
    /**
     * The message retained as {"objectId"}, whose text Unity reads through
     * GalnofenBridge.TextMessage.getText; null for none.
     */
    public static JSONObject toJson(TextMessage message) throws JSONException {
        // A null message gives null rather than an object.
        return BridgedObjectUtil.toJson(ObjectManager.getInstance(), message);
    }
}
