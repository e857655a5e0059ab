/*
 * Forwards a received product message to Unity. The message object is retained in the shared
 * ObjectManager first. Its id then travels with the JSON so the Unity side can refer back to it.
 * Cargo, attachment, package bundles, package id and source are serialized into a "productMessage"
 * parameter. That parameter sits inside a callback message addressed to this proxy's object group
 * and handler class.
 */
package galnofen.unity.androidbridge.virtualstore;

import java.util.HashMap;

import galnofen.android.virtualstore.ProductMessage;
import galnofen.android.virtualstore.ProductMessageCallback;
import galnofen.unity.androidbridge.core.BaseGalnofenCallbackProxy;
import galnofen.unity.androidbridge.core.GalnofenBridge;
import galnofen.unity.androidbridge.core.ObjectManager;
import galnofen.unity.androidbridge.core.UnityMessageFactory;
import galnofen.unity.androidbridge.core.message.MessageJsonHelper;
import galnofen.unity.androidbridge.virtualstore.util.VirtualStoreJsonHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductGalnofenMessageCallbackProxy extends BaseGalnofenCallbackProxy implements ProductMessageCallback {

    public ProductGalnofenMessageCallbackProxy(String objectGroupId, String handlerClass) {
        super(objectGroupId, handlerClass);
    }

    @Override
    public void onProductMessageReceive(final ProductMessage productMessage) {
        // Retaining happens before serialization because the id it returns is the "objectId" that
        // toJson writes.
        final String productMessageObjectId = ObjectManager.getInstance().retainObject(productMessage);
        // The anonymous HashMap fills itself in its initializer block. The method name and the
        // interface name select which handler Unity calls.
        JSONObject msgJson = UnityMessageFactory.createCallbackMessage(this.getObjectGroupId(), this.getHandlerClass(), "onProductMessageReceive", "ProductMessageCallback", new HashMap<String, Object>(){{
            put("productMessage", toJson(productMessageObjectId, productMessage));
        }});
        GalnofenBridge.sendMessageToUnity(msgJson);
    }

    private JSONObject toJson(String productMessageObjectId, ProductMessage productMessage){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("objectId", productMessageObjectId);
            jsonObject.put("cargo", productMessage.getCargo());
            jsonObject.put("attachment", MessageJsonHelper.toJson(productMessage.getAttachment()));
            jsonObject.put("productPackageBundles", VirtualStoreJsonHelper.toJsonArray(productMessage.getProductPackageBundles()));
            jsonObject.put("packageId", productMessage.getPackageId());
            jsonObject.put("source", productMessage.getSource());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
}
