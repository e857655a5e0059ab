/*
 * Builds the two JSON message shapes sent to Unity. A callback message names the object group,
 * handler class, method and callback type, and wraps a map of params. An API message carries a
 * payload object and, when given, the messages of a list of throwables. Each call fills a fresh
 * JSONObject under fixed keys, with a type tag that tells Unity which shape it has.
 */
package galnofen.unity.androidbridge.core;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the JSON messages that Unity's GalnofenGameObject receives.
 */
public class UnityMessageFactory {

    /**
     * A callback message: {"type":"callback","objectGroupId","handlerClass","method","callbackType","params"}.
     */
    public static JSONObject createCallbackMessage(String objectGroupId, String handlerClass, String method,
                                                   String callbackType, Map<String, Object> params) {
        JSONObject msg = new JSONObject();
        try {
            msg.put("type", "callback");
            msg.put("objectGroupId", objectGroupId);
            msg.put("handlerClass", handlerClass);
            msg.put("method", method);
            msg.put("callbackType", callbackType);
            msg.put("params", new JSONObject(params));
        } catch (JSONException e) {
            // A JSONException only prints its stack trace, and the method still returns the
            // message with whatever keys were put before it.
            e.printStackTrace();
        }
        return msg;
    }

    /**
     * An API message: {"type":"api","apiMethod","method","payload","exceptions"}, the exceptions as
     * their messages.
     */
    public static JSONObject createApiMessage(String apiMethod, String method, JSONObject payload,
                                              List<? extends Throwable> exceptions) {
        JSONObject msg = new JSONObject();
        try {
            msg.put("type", "api");
            msg.put("apiMethod", apiMethod);
            msg.put("method", method);
            msg.put("payload", payload);
            // With a null list the exceptions key is left out; an empty list gives an empty array.
            if (exceptions != null) {
                JSONArray array = new JSONArray();
                for (Throwable t : exceptions) {
                    array.put(t.getMessage());
                }
                msg.put("exceptions", array);
            }
        } catch (JSONException e) {
            // As above, a failure part-way still returns the partly filled message.
            e.printStackTrace();
        }
        return msg;
    }
}
