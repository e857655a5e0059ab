package galnofen.unity.androidbridge.core.util;

import galnofen.unity.androidbridge.core.ObjectManager;

import org.json.JSONException;
import org.json.JSONObject;

public class BridgedObjectUtil {
    /**
     * Retains the object and gives {"objectId": id}, by which Unity refers to it; null for null.
     */
    public static JSONObject toJson(ObjectManager objectManager, Object object) throws JSONException {
        // Null is passed through rather than retained.
        if (object == null) {
            return null;
        }
        JSONObject json = new JSONObject();
        // Serializing retains the object as a side effect.
        json.put("objectId", objectManager.retainObject(object));
        return json;
    }
}
