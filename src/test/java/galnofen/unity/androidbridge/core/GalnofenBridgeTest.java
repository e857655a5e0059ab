/*
 * Checks the synchronous GalnofenBridge calls against an activity launched under Robolectric:
 * readiness, device ids, opt-out flags, the app-launch callback, native view placement and text
 * lookup. Objects cross to Unity as string ids from ObjectManager.retainObject, and the bridge
 * calls take those ids back. Unknown ids are expected to do nothing or give null. Several tests
 * call Unity.launch twice without a reset between, to check which values survive a restart,
 * because Unity.reset runs only before each test.
 */
package galnofen.unity.androidbridge.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.unity3d.player.UnityPlayer;

import java.util.UUID;

import galnofen.android.core.callback.CallbackCenter;
import galnofen.android.message.TextMessage;
import galnofen.android.optout.OptOutChangeCallback;
import galnofen.testing.Unity;
import galnofen.unity.androidbridge.core.app.AppLaunchCallbackProxy;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GalnofenBridgeTest {
    /**
     * JUnit makes a new instance per test, so each test gets its own group and sees only callbacks
     * it registered.
     */
    private final String group = UUID.randomUUID().toString();

    @Before
    public void setUp() throws Exception {
        Unity.reset();
    }

    @After
    public void tearDown() throws Exception {
        Unity.settle();
    }

    @Test
    public void isReadyOnlyAfterTheStart() {
        // Unity.reset cleared the SDK instance, so nothing is ready until an activity launches.
        assertFalse(GalnofenBridge.isReady());
        Unity.launch();
        assertTrue(GalnofenBridge.isReady());
    }

    @Test
    public void deviceIdKeepsItsInstallIdAcrossCallsAndRestarts() throws Exception {
        Unity.launch();
        JSONObject ids = new JSONObject(GalnofenBridge.getDeviceId());
        String installId = ids.getString("installId");
        // Only the lengths are checked, since the values change from run to run.
        assertEquals(36, installId.length());
        assertEquals(64, ids.getString("openUdid").length());
        assertEquals(installId, new JSONObject(GalnofenBridge.getDeviceId()).getString("installId"));
        // Relaunching without Unity.reset keeps whatever the SDK persisted, so an unchanged id
        // shows it is not regenerated on each start.
        Unity.launch();
        assertEquals(installId, new JSONObject(GalnofenBridge.getDeviceId()).getString("installId"));
    }

    @Test
    public void optOutIsStoredReadBackAfterRestartAndReported() throws Exception {
        // A one-element array lets the anonymous listener count changes, since captured locals
        // must be effectively final.
        final int[] changes = {0};
        OptOutChangeCallback listener = new OptOutChangeCallback() {
            public void onChanged() {
                changes[0]++;
            }
        };
        CallbackCenter center = CallbackCenter.getInstance();
        // Registered before launch so every change is counted, and unregistered in finally because
        // CallbackCenter is a singleton that would otherwise keep the listener for later tests.
        center.register(listener, center.getChannelManager().getDefaultChannel());
        try {
            Unity.launch();
            assertEquals("{\"adTracking\":false,\"usageTracking\":false,\"locationTracking\":false}", GalnofenBridge.getOptOut());
            GalnofenBridge.setOptOutAdTracking(true);
            GalnofenBridge.setOptOutUsageTracking(false);
            GalnofenBridge.setOptOutLocationTracking(true);
            // Three changes, although usageTracking was already false: setting a flag to its
            // current value still reports a change.
            assertEquals(3, changes[0]);
            Unity.launch();
            JSONObject optOut = new JSONObject(GalnofenBridge.getOptOut());
            assertTrue(optOut.getBoolean("adTracking"));
            assertFalse(optOut.getBoolean("usageTracking"));
            assertTrue(optOut.getBoolean("locationTracking"));
        } finally {
            center.unregister(listener, center.getChannelManager().getDefaultChannel());
        }
    }

    @Test
    public void appLaunchReachesUnityWithTheLaunchCount() throws Exception {
        new AppLaunchCallbackProxy(group, "AppLaunchHandler");
        // Taken before the first launch, so the second launch's lastLaunchTs, which is the first
        // launch's time, must be at least this value.
        long before = System.currentTimeMillis();
        Unity.launch();
        JSONObject first = Unity.messages(group, "onAppLaunch").get(0);
        assertEquals("AppLaunchHandler", first.getString("handlerClass"));
        assertEquals("AppLaunchCallback", first.getString("callbackType"));
        JSONObject params = first.getJSONObject("params");
        // With no earlier launch, lastLaunchTs is 0 and the count starts at 1.
        assertEquals(0, params.getLong("lastLaunchTs"));
        assertEquals(1, params.getLong("totalLaunches"));
        assertTrue(params.getBoolean("isNewDay"));

        Unity.launch();
        params = Unity.messages(group, "onAppLaunch").get(1).getJSONObject("params");
        assertEquals(2, params.getLong("totalLaunches"));
        assertTrue(params.getLong("lastLaunchTs") >= before);
    }

    @Test
    public void nativeViewsAreShownPlacedHiddenAndRemoved() {
        Unity.launch();
        View view = new View(UnityPlayer.currentActivity);
        String id = ObjectManager.getInstance().retainObject(view);

        // The numbers become the left and bottom margins, with the view aligned to the parent's
        // bottom.
        GalnofenBridge.NativeUIView.show(id, 10, 20);
        RelativeLayout container = (RelativeLayout) view.getParent();
        assertNotNull(container);
        // The container must hang under the activity's decor view, or the view would never be
        // drawn.
        assertSame(UnityPlayer.currentActivity.getWindow().getDecorView(), container.getRootView());
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view.getLayoutParams();
        assertEquals(10, lp.leftMargin);
        assertEquals(20, lp.bottomMargin);
        assertEquals(RelativeLayout.TRUE, lp.getRules()[RelativeLayout.ALIGN_PARENT_BOTTOM]);

        GalnofenBridge.NativeUIView.show(id, "TOP_CENTER");
        lp = (RelativeLayout.LayoutParams) view.getLayoutParams();
        assertEquals(RelativeLayout.TRUE, lp.getRules()[RelativeLayout.ALIGN_PARENT_TOP]);
        assertEquals(RelativeLayout.TRUE, lp.getRules()[RelativeLayout.CENTER_HORIZONTAL]);
        // Switching to a named anchor clears the old bottom rule instead of adding to it.
        assertEquals(0, lp.getRules()[RelativeLayout.ALIGN_PARENT_BOTTOM]);
        // Showing again moves the same view and does not add a second copy.
        assertEquals(1, container.getChildCount());

        GalnofenBridge.NativeUIView.show(id, "BOTTOM_CENTER");
        lp = (RelativeLayout.LayoutParams) view.getLayoutParams();
        assertEquals(RelativeLayout.TRUE, lp.getRules()[RelativeLayout.ALIGN_PARENT_BOTTOM]);

        GalnofenBridge.NativeUIView.hide(id);
        assertEquals(View.INVISIBLE, view.getVisibility());
        GalnofenBridge.NativeUIView.remove(id);
        assertNull(view.getParent());

        // Unknown ids must not throw from show, hide or remove.
        GalnofenBridge.NativeUIView.show("unknown", 1, 1);
        GalnofenBridge.NativeUIView.hide("unknown");
        GalnofenBridge.NativeUIView.remove("unknown");
    }

    @Test
    public void textMessageGivesItsTextOrTheDefault() {
        String withText = ObjectManager.getInstance().retainObject(new TextMessage("Welcome"));
        String without = ObjectManager.getInstance().retainObject(new TextMessage(null));
        assertEquals("Welcome", GalnofenBridge.TextMessage.getText(withText, "none"));
        assertEquals("none", GalnofenBridge.TextMessage.getText(without, "none"));
        // An unknown id gives null, not the default, which only applies to a known message with no
        // text.
        assertNull(GalnofenBridge.TextMessage.getText("unknown", "none"));
    }
}
