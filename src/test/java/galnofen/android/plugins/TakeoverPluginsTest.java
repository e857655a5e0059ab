/*
 * Exercises the TrialPay and Heyzap takeover plugins of a launched, authorized app: default
 * values, availability, loading takeovers, and how each SDK listener turns into load, fail and
 * dismiss callbacks. Every request shares one TakeoverCallback that appends a short label to told,
 * so a test can check the full order of callbacks as one string. A fail label names the
 * exception's class and, after <, its cause's class; a failure passed without an exception prints
 * as fail null.
 */
package galnofen.android.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.heyzap.sdk.ads.HeyzapAds;
import com.heyzap.sdk.ads.IncentivizedAd;
import com.heyzap.sdk.ads.InterstitialAd;
import com.heyzap.sdk.ads.VideoAd;
import com.trialpay.android.base.TrialpayManager;

import java.util.ArrayList;
import java.util.List;

import galnofen.android.Galnofen;
import galnofen.android.GalnofenException;
import galnofen.android.core.plugin.PluginManager;
import galnofen.android.takeover.TakeoverCallback;
import galnofen.android.takeover.TakeoverConfigException;
import galnofen.android.takeover.TakeoverEvent;
import galnofen.android.takeover.TakeoverFeatureNotSupportedException;
import galnofen.android.takeover.TakeoverResponse;
import galnofen.android.takeover.TakeoverShowNotCalledException;
import galnofen.android.takeover.impl.TakeoverRequest;
import galnofen.testing.Unity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TakeoverPluginsTest {
    private Activity activity;
    /**
     * JUnit makes a new test instance for each test method, so this list starts empty in every
     * test.
     */
    private final List<String> told = new ArrayList<String>();
    private final TakeoverCallback callback = new TakeoverCallback() {
        public void onTakeoverLoad(TakeoverEvent event, TakeoverResponse response) {
            told.add("load");
        }

        public void onTakeoverFail(TakeoverEvent event, GalnofenException e) {
            // Example: a TakeoverException caused by a TakeoverConfigException prints as fail
            // TakeoverException<TakeoverConfigException; an exception without a cause prints its
            // class name alone.
            told.add("fail " + (e == null ? null : e.getClass().getSimpleName() + (e.getCause() == null ? "" : "<" + e.getCause().getClass().getSimpleName())));
        }

        public void onTakeoverDismiss(TakeoverEvent event) {
            told.add("dismiss");
        }
    };

    @Before
    public void setUp() throws Exception {
        Unity.reset();
        activity = Unity.launchAuthorized().get();
    }

    @After
    public void tearDown() throws Exception {
        Unity.settle();
    }

    /**
     * Builds a request on this test's activity and shared callback; feature and param may be null
     * so that setDefaultValues can fill them.
     */
    private TakeoverRequest request(String feature, String param, boolean showBuiltInView) {
        return new TakeoverRequest(feature, param, activity, showBuiltInView, callback);
    }

    /**
     * The cast is unchecked, so a wrong plugin type only fails with ClassCastException where the
     * result is assigned.
     */
    private static <T> T plugin(String name) throws Exception {
        return (T) Galnofen.getInstance().getPluginManager().getPlugin(name);
    }

    @Test
    public void trialpayRegistersItsIntegrationCodeWithTheInstallIdOnFirstUse() throws Exception {
        TrialpayPlugin trialpay = plugin("trialpay");
        TrialpayManager manager = TrialpayManager.getInstance(activity);
        // Registration at launch gives TrialpayManager the install id as sid, the integration code
        // under key _, and the plugin itself as its listener.
        assertEquals(Galnofen.getDeviceId().getInstallId(), manager.sid);
        assertEquals("tp-wizarddefense", manager.vics.get("_"));
        assertSame(trialpay, manager.listener);
    }

    @Test
    public void trialpayOpensOfferwallsAndEachCloseDismissesTheOldest() throws Exception {
        TrialpayPlugin trialpay = plugin("trialpay");
        TrialpayManager manager = TrialpayManager.getInstance(activity);
        // Clearing first means the size check counts only the offerwalls this test opens.
        manager.openedOfferwalls.clear();
        // A null feature defaults to offerwall, which TrialPay reports as available.
        TakeoverRequest first = trialpay.setDefaultValues(request(null, null, true));
        assertEquals("offerwall", first.getFeature());
        assertTrue(trialpay.isAvailable(first));
        trialpay.loadTakeover(first);
        trialpay.loadTakeover(request("offerwall", null, true));
        assertEquals(2, manager.openedOfferwalls.size());
        // Each close dismisses one open offerwall; the third finds none left and adds no callback,
        // so the list ends with two loads and two dismisses.
        trialpay.onEvent("offerwall_close");
        trialpay.onEvent("offerwall_close");
        trialpay.onEvent("offerwall_close");
        assertEquals("[load, load, dismiss, dismiss]", told.toString());
    }

    @Test
    public void trialpayFailsWithoutTheBuiltInViewAndForOtherFeatures() throws Exception {
        TrialpayPlugin trialpay = plugin("trialpay");
        // Together, this request without the built-in view and the unsupported video request give
        // one load and two failures: the first with no exception, the second a GalnofenException
        // without a cause. The video request's event records one exception.
        trialpay.loadTakeover(request("offerwall", null, false));
        TakeoverRequest video = request("video", null, true);
        assertFalse(trialpay.isAvailable(video));
        trialpay.loadTakeover(video);
        assertEquals("[load, fail null, fail GalnofenException]", told.toString());
        assertEquals(1, video.getTakeoverEvent().getExceptions().size());
    }

    @Test
    public void heyzapStartsOnActivityCreateWithAListenerPerFeatureAndCachesFlaggedUnits() throws Exception {
        HeyzapPlugin heyzap = plugin("heyzap");
        // The launch already started Heyzap with the app's id and fetched the main interstitial.
        assertEquals("hz-wizarddefense", HeyzapAds.startedAppId);
        assertTrue(InterstitialAd.getFetched().contains("main"));
        assertTrue(InterstitialAd.getOnStatusListener() != null);
        // Interstitial and video get separate status listeners, while incentivized ads use one
        // object for both status and incentive results.
        assertTrue(InterstitialAd.getOnStatusListener() != VideoAd.getOnStatusListener());
        assertSame(IncentivizedAd.getOnStatusListener(), IncentivizedAd.getOnIncentiveResultListener());
        assertTrue(heyzap.isEnabled());
    }

    @Test(expected = RuntimeException.class)
    public void heyzapNeedsAnAppId() throws Exception {
        // Heyzap envars without an appId make onCreate throw; the finally block still unloads the
        // extra manager before the expected exception ends the test.
        PluginManager manager = new PluginManager(Galnofen.getInstance(), new JSONObject("{\"heyzap\":{}}"));
        manager.load();
        try {
            manager.getPlugin("heyzap").onCreate(activity, null);
        } finally {
            manager.unload();
        }
    }

    @Test
    public void heyzapDisplaysEachFeatureAndRewardedVideoCarriesItsCustomData() throws Exception {
        HeyzapPlugin heyzap = plugin("heyzap");
        heyzap.loadTakeover(request("interstitial", "main", true));
        assertTrue(InterstitialAd.getDisplayed().contains("main"));
        // Each display is followed by onHide from that feature's listener, which the plugin
        // reports as dismiss, giving the load and dismiss pairs checked below.
        InterstitialAd.getOnStatusListener().onHide("main");
        heyzap.loadTakeover(request("video", "v1", true));
        assertTrue(VideoAd.getDisplayed().contains("v1"));
        VideoAd.getOnStatusListener().onHide("v1");
        heyzap.loadTakeover(request("rewardedVideo", "rv", true));
        // The last incentivized entry is the tag, a bar, then custom-data JSON, so removing rv|
        // leaves the JSON that carries the install id, app id and platform.
        String shown = IncentivizedAd.getDisplayed().get(IncentivizedAd.getDisplayed().size() - 1);
        JSONObject customData = new JSONObject(shown.substring("rv|".length()));
        assertEquals(Galnofen.getDeviceId().getInstallId(), customData.getString("installId"));
        assertEquals("wizarddefense", customData.getString("appId"));
        assertEquals("android", customData.getString("platform"));
        IncentivizedAd.getOnStatusListener().onHide("rv");
        assertEquals("[load, dismiss, load, dismiss, load, dismiss]", told.toString());

        PluginManager manager = new PluginManager(Galnofen.getInstance(),
                new JSONObject("{\"heyzap\":{\"appId\":\"hz\",\"useClientSideCallbacks\":true}}"));
        manager.load();
        ((HeyzapPlugin) manager.getPlugin("heyzap")).loadTakeover(request("rewardedVideo", "rv2", true));
        manager.unload();
        assertEquals("rv2", IncentivizedAd.getDisplayed().get(IncentivizedAd.getDisplayed().size() - 1));
    }

    @Test
    public void heyzapAvailabilityFollowsTheCache() throws Exception {
        HeyzapPlugin heyzap = plugin("heyzap");
        // setDefaultValues fills a null feature with interstitial.
        TakeoverRequest main = heyzap.setDefaultValues(request(null, "main", true));
        assertEquals("interstitial", main.getFeature());
        // Availability follows the status listener: false until onAvailable for main, 1 from
        // getAvailability while it holds, and false again once onShow uses it up. A banner is
        // available even for tag x, which never had onAvailable.
        assertFalse(heyzap.isAvailable(main));
        InterstitialAd.getOnStatusListener().onAvailable("main");
        assertTrue(heyzap.isAvailable(main));
        assertEquals(1, heyzap.getAvailability(main).getAvailability());
        InterstitialAd.getOnStatusListener().onShow("main");
        assertFalse(heyzap.isAvailable(main));
        assertTrue(heyzap.isAvailable(request("banner", "x", true)));
    }

    @Test
    public void heyzapFailuresReachTheCallback() throws Exception {
        HeyzapPlugin heyzap = plugin("heyzap");
        // In call order, the failures are: the banner as an unsupported feature, the null tag as a
        // config error, no built-in view as show not called, and the null activity as a nested
        // TakeoverException.
        heyzap.loadTakeover(request("banner", "x", true));
        heyzap.loadTakeover(request("interstitial", null, true));
        heyzap.loadTakeover(request("interstitial", "main", false));
        heyzap.loadTakeover(new TakeoverRequest("interstitial", "main", null, true, callback));
        // The two back-to-back loads of main and the later onFailedToShow add two loads, a
        // TakeoverShowNotCalledException failure, and a TakeoverException with no cause.
        heyzap.loadTakeover(request("interstitial", "main", true));
        heyzap.loadTakeover(request("interstitial", "main", true));
        InterstitialAd.getOnStatusListener().onFailedToShow("main");
        assertEquals("[load, fail " + TakeoverFeatureNotSupportedException.class.getSimpleName() + "<InvalidArgumentException"
                + ", load, fail TakeoverException<" + TakeoverConfigException.class.getSimpleName()
                + ", load, fail TakeoverException<" + TakeoverShowNotCalledException.class.getSimpleName()
                + ", load, fail TakeoverException<TakeoverException"
                + ", load, load, fail TakeoverException<" + TakeoverShowNotCalledException.class.getSimpleName()
                + ", fail TakeoverException]", told.toString());
    }
}
