/*
 * Drives the Google Analytics, Kochava and TrialPay plugins of a fully launched, authorized app
 * under Robolectric, and inspects what each one recorded: tracker hits, custom dimensions and
 * metrics, opt-out flags, session counts and Kochava events. Server envars for the app live in the
 * StandIns galnofen apps JSON. relaunchWithServerEnvars rewrites them and launches again, and
 * tearDown puts back an empty object so the next test sees none. After a relaunch, tests keep
 * reading the tracker fetched in setUp, so its hits list is cleared after every launch.
 */
package galnofen.android.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Intent;

import com.bririrel.google.wizarddefense.WizardDefenseActivity;
import com.google.analytics.tracking.android.CampaignTrackingReceiver;
import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.kochava.android.tracker.Feature;
import com.kochava.android.tracker.ReferralCapture;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import galnofen.android.Galnofen;
import galnofen.android.appevent.AppEventCallback;
import galnofen.android.appevent.impl.TrackIapCallback;
import galnofen.android.appevent.impl.TrackIapInfo;
import galnofen.android.core.callback.CallbackCenter;
import galnofen.android.core.plugin.InstallReferralReceiver;
import galnofen.android.core.plugin.PluginException;
import galnofen.android.core.plugin.PluginManager;
import galnofen.testing.Unity;
import galnofen.unity.androidbridge.core.GalnofenBridge;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsPluginsTest {
    private ActivityController<WizardDefenseActivity> app;
    private GoogleAnalytics ga;
    /**
     * Fetched once in setUp; each assertion on hits, dimensions or metrics reads this reference,
     * including after relaunches.
     */
    private Tracker tracker;

    @Before
    public void setUp() throws Exception {
        // Reset comes before the launch so the launch starts from no state left by an earlier
        // test.
        Unity.reset();
        app = Unity.launchAuthorized();
        ga = GoogleAnalytics.getInstance(app.get());
        tracker = ga.getTracker("UA-00000000-1");
        // Clearing after the launch means hits.get(0) in a test is the first hit that the test
        // itself caused.
        tracker.hits.clear();
    }

    @After
    public void tearDown() throws Exception {
        Unity.settle();
        // An empty envars object means the next test launches without the envars this test set.
        StandIns.galnofen().apps().getJSONObject("wizarddefense").put("envars", new JSONObject());
    }

    /** Starts again with these server envars. */
    private void relaunchWithServerEnvars(String envars) throws Exception {
        // Replaces the app's whole envars object, so any key not given here is absent on the
        // relaunch rather than kept from before.
        StandIns.galnofen().apps().getJSONObject("wizarddefense").put("envars", new JSONObject(envars));
        app = Unity.launchAuthorized();
        // Cleared again so hits sent by the new launch do not shift the indexes the tests assert
        // on.
        tracker.hits.clear();
    }

    /**
     * Returns whatever callback CallbackCenter holds for this type on its system channel, so tests
     * can call it the way the SDK does. The raw Class cast skips the generic check, so a wrong
     * type only fails where the caller uses the result.
     */
    private static <T> T systemCallback(Class<T> type) {
        CallbackCenter center = CallbackCenter.getInstance();
        return (T) center.getCallback((Class) type, center.getChannelManager().getSystemChannel());
    }

    /**
     * Pairs alternating key and value arguments, e.g. params("level", "5") gives {level=5}. A
     * repeated key keeps its later value, and an odd count throws ArrayIndexOutOfBoundsException
     * on the last key.
     */
    private static Map<String, String> params(String... keyValues) {
        Map<String, String> map = new HashMap<String, String>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put(keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    @Test
    public void googleAnalyticsSetsUpItsTrackerFromTheEnvars() throws Exception {
        assertEquals("Wizard Defense", tracker.appName);
        assertEquals("1.0", tracker.appVersion);
        assertEquals(60, GAServiceManager.getInstance().dispatchPeriod);
        assertFalse(ga.debug);
        // The googleanalytics envars override the defaults checked above: debug turns on, the
        // sample rate becomes 12.5, and dispatchInterval 30 replaces the dispatch period of 60.
        relaunchWithServerEnvars("{\"googleanalytics\":{\"debug\":true,\"sampleRate\":12.5,\"dispatchInterval\":30}}");
        assertTrue(ga.debug);
        assertEquals(12.5, tracker.sampleRate, 0);
        assertEquals(30, GAServiceManager.getInstance().dispatchPeriod);
    }

    @Test
    public void aPluginWhoseInitThrowsIsDisabledAndTheOthersGoOn() throws Exception {
        // A separate manager with its own envars: googleanalytics gets an empty object and kochava
        // a currency but no appId, and both must end up disabled while trialpay, with its
        // integrationCode, stays enabled.
        PluginManager manager = new PluginManager(Galnofen.getInstance(),
                new JSONObject("{\"googleanalytics\":{},\"kochava\":{\"currency\":\"EUR\"},\"trialpay\":{\"integrationCode\":\"tp\"}}"));
        manager.load();
        for (String name : new String[] { "googleanalytics", "kochava" }) {
            try {
                // getPlugin throws PluginException for a disabled plugin instead of returning it,
                // so reaching fail means the plugin was wrongly left on.
                manager.getPlugin(name);
                fail(name + " should be disabled");
            } catch (PluginException expected) {
            }
        }
        assertTrue(manager.getPlugin("trialpay").isEnabled());
        manager.unload();
    }

    @Test
    public void optOutFollowsUsageTrackingAndSupportOptOut() throws Exception {
        // The user's opt-out sets GA's appOptOut and Kochava's appLimitTracking, and opting back
        // in clears both.
        GalnofenBridge.setOptOutUsageTracking(true);
        assertTrue(ga.appOptOut);
        assertTrue(Feature.last.appLimitTracking);
        GalnofenBridge.setOptOutUsageTracking(false);
        assertFalse(ga.appOptOut);
        assertFalse(Feature.last.appLimitTracking);
        GalnofenBridge.setOptOutUsageTracking(true);
        // Opt-out stays on here, but with supportOptOut false for both plugins after the relaunch,
        // both flags must stay off.
        relaunchWithServerEnvars("{\"googleanalytics\":{\"supportOptOut\":false},\"kochava\":{\"supportOptOut\":false}}");
        assertFalse(ga.appOptOut);
        assertFalse(Feature.last.appLimitTracking);
    }

    @Test
    public void activityLifecycleSendsViewsSessionsAndDispatches() throws Exception {
        // The launch already started one Kochava session; keeping this Feature reference lets the
        // later counts be read from the same object.
        Feature kochava = Feature.last;
        assertEquals(1, kochava.sessionsStarted);
        int dispatches = GAServiceManager.getInstance().dispatches;
        // Stopping ends that session and makes the tracker send its session-start hit, an event
        // whose fields are all empty or null.
        app.pause().stop();
        assertEquals(1, kochava.sessionsEnded);
        assertTrue(tracker.startSession);
        assertEquals("event ///null", tracker.hits.get(0));
        // Coming back sends a screen view named after the activity class and starts a second
        // Kochava session.
        app.start().resume();
        assertEquals("view WizardDefenseActivity", tracker.hits.get(1));
        assertEquals(2, kochava.sessionsStarted);
        app.pause().stop().destroy();
        // Destroying the activity adds exactly one GA dispatch over the count taken before the
        // first stop.
        assertEquals(dispatches + 1, GAServiceManager.getInstance().dispatches);
    }

    @Test
    public void eventsCarryTheirMappingsAndPpaCodesWhileEnabled() throws Exception {
        // A parameter is sent only when its index and value both fit. level maps to dimension 1
        // (value 5) and score to metric 2 (value 300), while bad is dropped for its index x and
        // name for its value Zed.
        relaunchWithServerEnvars("{\"googleanalytics\":{\"dimensions\":{\"level\":\"1\",\"bad\":\"x\"},\"metrics\":{\"score\":\"2\",\"name\":\"3\"}}}");
        Activity activity = app.get();
        systemCallback(AppEventCallback.class).onEvent("levelUp", params("level", "5", "score", "300", "name", "Zed", "bad", "1"), activity);
        assertEquals("event levelUp/levelUp/levelUp/null", tracker.hits.get(0));
        assertEquals("{1=5}", tracker.dimensions.toString());
        assertEquals("{2=300}", tracker.metrics.toString());
        // The same app event adds one Kochava event, ppa_level with an empty value.
        assertEquals("[ppa_level=]", Feature.last.events.toString());

        // An unmapped event with null parameters leaves Kochava's event count at 1.
        systemCallback(AppEventCallback.class).onEvent("unmapped", null, activity);
        assertEquals(1, Feature.last.events.size());
        // With kochava disabled after the relaunch, even the mapped levelUp leaves Feature.last's
        // events empty.
        relaunchWithServerEnvars("{\"kochava\":{\"enabled\":false}}");
        systemCallback(AppEventCallback.class).onEvent("levelUp", null, app.get());
        assertTrue(Feature.last.events.isEmpty());
    }

    @Test
    public void withoutATrackerAnEventWithParametersIsDropped() throws Exception {
        // as after a failed tracker setup, which leaves the field null
        GoogleanalyticsPlugin plugin = (GoogleanalyticsPlugin) Galnofen.getInstance().getPluginManager().getPlugin("googleanalytics");
        // Reflection nulls the plugin's private tracker field; onEvent must then drop the event
        // without throwing, and the tracker fetched in setUp records nothing.
        Field field = GoogleanalyticsPlugin.class.getDeclaredField("tracker");
        field.setAccessible(true);
        field.set(plugin, null);
        plugin.onEvent("levelUp", params("level", "5"), app.get());
        assertTrue(tracker.hits.isEmpty());
    }

    @Test
    public void aCompletedPurchaseIsSentWhenTrackIapIsSet() throws Exception {
        // Price 2.5 and tax 0.25 are sent in micros: 2.5 × 1,000,000 = 2500000 and 0.25 ×
        // 1,000,000 = 250000. The total equals the unit price, not price × quantity 2, and
        // shipping is 0.
        TrackIapInfo info = new TrackIapInfo(new JSONObject("{\"transactionId\":\"t1\",\"appStoreSku\":\"gems100\","
                + "\"appStoreProductTitle\":\"100 gems\",\"price\":2.5,\"tax\":0.25,\"quantity\":2,\"category\":\"gems\"}"));
        systemCallback(TrackIapCallback.class).onPurchaseEventComplete(info);
        assertEquals("transaction t1 total=2500000 shipping=0 tax=250000 items=[gems100/100 gems/2500000x2/gems]", tracker.hits.get(0));
        // Kochava logs the purchase as an event named by the store SKU with the price as its
        // value.
        assertEquals("[gems100=2.5]", Feature.last.events.toString());
        // With trackIap false for both plugins, the same purchase reaches neither one.
        relaunchWithServerEnvars("{\"googleanalytics\":{\"trackIap\":false},\"kochava\":{\"trackIap\":false}}");
        systemCallback(TrackIapCallback.class).onPurchaseEventComplete(info);
        assertTrue(tracker.hits.isEmpty());
        assertTrue(Feature.last.events.isEmpty());
    }

    @Test
    public void kochavaStartsWithItsAppIdAndCurrency() {
        // Kochava was started at launch with the app's own id and USD.
        assertEquals("kowizarddefense", Feature.last.appId);
        assertEquals("USD", Feature.last.currency);
    }

    @Test
    public void theInstallReferralReachesEachReferralPlugin() {
        // Both static referrer fields are cleared first, so the asserts can only pass if this
        // broadcast sets them.
        CampaignTrackingReceiver.lastReferrer = null;
        ReferralCapture.lastReferrer = null;
        Intent intent = new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=store");
        // One receiver passes the same referrer extra to GA's CampaignTrackingReceiver and to
        // Kochava's ReferralCapture.
        new InstallReferralReceiver().onReceive(app.get(), intent);
        assertEquals("utm_source=store", CampaignTrackingReceiver.lastReferrer);
        assertEquals("utm_source=store", ReferralCapture.lastReferrer);
    }

    @Test
    public void withoutCurrencyKochavaUsesTheAppIdAlone() throws Exception {
        // Kochava envars with only an appId still start it, with that id and a null currency.
        PluginManager manager = new PluginManager(Galnofen.getInstance(), new JSONObject("{\"kochava\":{\"appId\":\"k2\"}}"));
        manager.load();
        assertEquals("k2", Feature.last.appId);
        assertNull(Feature.last.currency);
        manager.unload();
    }
}
