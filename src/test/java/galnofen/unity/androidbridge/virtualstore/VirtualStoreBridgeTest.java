/*
 * Checks how store events become Unity messages. Each test calls the PurchaseStatusCallback or
 * ProductMessageCallback looked up from CallbackCenter, as the store would, then reads the params
 * Unity receives for the group. setUp creates both proxies for a fresh group. Packages and
 * messages cross as JSON carrying an objectId that ObjectManager maps back to the same Java
 * object.
 */
package galnofen.unity.androidbridge.virtualstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import java.util.Arrays;
import java.util.UUID;

import galnofen.android.core.callback.CallbackCenter;
import galnofen.android.core.callback.ChannelManager;
import galnofen.android.virtualstore.ProductMessage;
import galnofen.android.virtualstore.ProductMessageCallback;
import galnofen.android.virtualstore.ProductPackage;
import galnofen.android.virtualstore.PurchaseStatusCallback;
import galnofen.android.virtualstore.VirtualStoreException;
import galnofen.testing.Unity;
import galnofen.unity.androidbridge.core.GalnofenBridge;
import galnofen.unity.androidbridge.core.ObjectManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VirtualStoreBridgeTest {
    /**
     * This bundle's product has a type and an image, so it is expected to be sent.
     */
    private static final String GEMS = "{\"product\":{\"productId\":\"gem\",\"name\":\"Gem\",\"type\":\"consumable\",\"image\":\"http://img/gem.png\"},\"quantity\":10}";
    /**
     * This product has no type, so its bundle is expected to be left out of the message.
     */
    private static final String UNTYPED = "{\"product\":{\"productId\":\"odd\",\"name\":\"Odd\"},\"quantity\":1}";
    private final String group = UUID.randomUUID().toString();
    private PurchaseStatusCallback purchases;

    @Before
    public void setUp() throws Exception {
        Unity.reset();
        new PurchaseStatusCallbackCallbackProxy(group, "StoreHandler");
        new ProductGalnofenMessageCallbackProxy(group, "StoreHandler");
        ChannelManager cm = CallbackCenter.getInstance().getChannelManager();
        // The callback is looked up across the default and system channels, and calling it is how
        // each test raises a purchase event.
        purchases = CallbackCenter.getInstance().getCallback(PurchaseStatusCallback.class, cm.getDefaultChannel(), cm.getSystemChannel());
    }

    private static ProductPackage gemPack(String id) throws Exception {
        // Each package holds both bundles, with price 0.99 and cargo tier 1.
        return new ProductPackage(new JSONObject("{\"packageId\":\"" + id + "\",\"name\":\"Gem pack\",\"price\":0.99,\"section\":\"gems\","
                + "\"cargo\":{\"tier\":1},\"productPackageBundles\":[" + GEMS + "," + UNTYPED + "]}"));
    }

    /**
     * Each event is raised once per test, so the first message of that method is the one under
     * test.
     */
    private JSONObject params(String method) throws Exception {
        return Unity.messages(group, method).get(0).getJSONObject("params");
    }

    @Test
    public void purchaseCompleteSendsTheRetainedPackageWithItsTypedBundles() throws Exception {
        ProductPackage pack = gemPack("p1");
        purchases.onPurchaseComplete(pack);
        JSONObject json = params("onPurchaseComplete").getJSONObject("productPackage");
        assertEquals("PurchaseStatusCallback", Unity.messages(group, "onPurchaseComplete").get(0).getString("callbackType"));
        // The objectId maps back to the very package passed in, not to a copy.
        assertSame(pack, ObjectManager.getInstance().getObject(json.getString("objectId")));
        assertEquals("p1", json.getString("packageId"));
        assertEquals(0.99, json.getDouble("price"), 0);
        assertEquals(1, json.getJSONObject("cargo").getInt("tier"));
        // The package itself has no image; images belong to products.
        assertFalse(json.has("image"));
        JSONArray bundles = json.getJSONArray("productPackageBundles");
        // Only one of the two bundles is sent: the untyped product is dropped.
        assertEquals(1, bundles.length());
        assertEquals(10, bundles.getJSONObject(0).getInt("quantity"));
        JSONObject product = bundles.getJSONObject(0).getJSONObject("product");
        // The product's type is sent under the key productType.
        assertEquals("consumable", product.getString("productType"));
        assertEquals("http://img/gem.png", product.getString("image"));
    }

    @Test
    public void failCancelAndRestoreEventsReachUnity() throws Exception {
        purchases.onPurchaseFail(gemPack("p1"), new VirtualStoreException("card declined"));
        JSONObject fail = params("onPurchaseFail");
        // The exception is sent as an object with its class name as type and its message.
        assertEquals("VirtualStoreException", fail.getJSONObject("virtualStoreException").getString("type"));
        assertEquals("card declined", fail.getJSONObject("virtualStoreException").getString("message"));
        assertEquals("p1", fail.getJSONObject("productPackage").getString("packageId"));

        purchases.onPurchaseCancel(gemPack("p2"));
        assertEquals("p2", params("onPurchaseCancel").getJSONObject("productPackage").getString("packageId"));

        purchases.onPurchaseRestoreComplete(Arrays.asList(gemPack("p3"), gemPack("p4")));
        JSONArray restored = params("onPurchaseRestoreComplete").getJSONArray("productPackages");
        assertEquals(2, restored.length());
        // Restored packages keep their order, so p4 is second.
        assertEquals("p4", restored.getJSONObject(1).getString("packageId"));

        purchases.onPurchaseRestoreFail(new VirtualStoreException("no network"));
        JSONObject restoreFail = Unity.messages(group, "onPurchaseRestoreFail").get(0);
        assertEquals("PurchaseStatusCallback", restoreFail.getString("callbackType"));
        assertEquals("no network", restoreFail.getJSONObject("params").getJSONObject("virtualStoreException").getString("message"));
    }

    @Test
    public void productMessageSendsItsFieldsAndTheAttachmentsText() throws Exception {
        ProductMessage message = new ProductMessage(new JSONObject("{\"packageId\":\"gift\",\"source\":\"admin\",\"cargo\":{\"k\":1},"
                + "\"attachment\":{\"text\":\"A gift for you\"},\"productPackageBundles\":[" + GEMS + "]}"));
        ChannelManager cm = CallbackCenter.getInstance().getChannelManager();
        CallbackCenter.getInstance().getCallback(ProductMessageCallback.class, cm.getDefaultChannel()).onProductMessageReceive(message);
        JSONObject json = params("onProductMessageReceive").getJSONObject("productMessage");
        assertSame(message, ObjectManager.getInstance().getObject(json.getString("objectId")));
        assertEquals("gift", json.getString("packageId"));
        assertEquals("admin", json.getString("source"));
        assertEquals(1, json.getJSONObject("cargo").getInt("k"));
        assertEquals(1, json.getJSONArray("productPackageBundles").length());
        // The attachment is retained separately, and its text is read back through its own
        // objectId.
        String attachment = json.getJSONObject("attachment").getString("objectId");
        assertEquals("A gift for you", GalnofenBridge.TextMessage.getText(attachment, "none"));
    }
}
