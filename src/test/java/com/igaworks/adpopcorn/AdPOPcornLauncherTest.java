/*
 * Exercises AdPOPcornLauncher against the AdpopcornServer from StandIns inside a Robolectric run
 * of the game activity. It covers SDK start-up and campaign list download, popicons shown on a
 * view or handed to the listener, the offer wall in its native, browser and refused forms, usn and
 * market settings, client rewards, list parsing, and event and banner pages. Launcher statics are
 * cleared by reflection before each test and Unity.settle runs after it, so no popicon view,
 * listener or chosen campaign carries over. Listener callbacks are logged as strings, and started
 * activities are read one at a time from the application shadow.
 */
package com.igaworks.adpopcorn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bririrel.google.wizarddefense.WizardDefenseActivity;
import com.igaworks.adpopcorn.activity.ApBridgeActivity;
import com.igaworks.adpopcorn.activity.ApBridgeActivity_NT;
import com.igaworks.adpopcorn.activity.ApOfferWallActivity_NT;
import com.igaworks.adpopcorn.cores.AdPOPcornSDK;
import com.igaworks.adpopcorn.cores.AdPOPcornSDKVer2;
import com.igaworks.adpopcorn.cores.common.APConfiguration;
import com.igaworks.adpopcorn.cores.listview.APListJsonParser;
import com.igaworks.adpopcorn.cores.listview.ApListJsonArrayModel;
import com.igaworks.adpopcorn.interfaces.AdPOPcornLauncher;
import com.igaworks.adpopcorn.interfaces.IAdPOPcornEventListener;
import com.igaworks.adpopcorn.interfaces.IAdPOPcornRewardItem;
import com.igaworks.adpopcorn.interfaces.IAdPOPcornRewardItemCallbackListener;
import com.igaworks.adpopcorn.interfaces.IRequestGetPopiconResult;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import galnofen.testing.Unity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.AdpopcornServer;
import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class AdPOPcornLauncherTest {
    private AdpopcornServer server;
    private Activity activity;
    /**
     * Callbacks from the shared listener, one string per call in arrival order. Tests wait on its
     * size to know a callback has come.
     */
    private final List<String> events = new ArrayList<String>();
    /**
     * Bitmaps handed to Onpopicon_info, in arrival order.
     */
    private final List<Object> received = new ArrayList<Object>();

    private final IAdPOPcornEventListener listener = new IAdPOPcornEventListener() {
        public void OnRequestedGetPopicon(IRequestGetPopiconResult result) {
            events.add("popicon " + result.isResult() + " " + result.getResultMessage());
        }

        public void OnClickedPopicon() {
            events.add("clicked");
        }

        public void OnCompletedEvent() {
            events.add("completed");
        }

        public void OnClosedAdPage() {
            events.add("closed");
        }

        public void Onpopicon_info(String redirectUrl, Bitmap bmImg) {
            events.add("info " + redirectUrl);
            received.add(bmImg);
        }
    };

    @Before
    public void setUp() throws Exception {
        Unity.reset();
        server = StandIns.adpopcorn();
        server.reset();
        // The launcher keeps these in static fields, so without this reset a view, listener or
        // selected campaign from an earlier test would still be set.
        for (String name : new String[] { "popiconImageView", "adPOPcornEventListener", "selectCampaign" }) {
            set(name, null);
        }
        set("isShowPopiconCalled", false);
    }

    @After
    public void tearDown() throws Exception {
        Unity.settle();
    }

    private static void set(String name, Object value) throws Exception {
        Field field = AdPOPcornLauncher.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    private static void meta(String key, Object value) {
        // Application meta-data lives in the package info held by the shadow package manager.
        // Writing into it changes what the SDK reads on its next start or call.
        Bundle metaData = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).applicationInfo.metaData;
        if (value instanceof Boolean) {
            metaData.putBoolean(key, (Boolean) value);
        } else {
            metaData.putString(key, (String) value);
        }
    }

    private AdPOPcornSDKVer2 launchWithList() throws Exception {
        activity = Unity.launch().get();
        final AdPOPcornSDKVer2 sdk = AdPOPcornLauncher.getAdPOPcornSDKVer2(activity);
        // The SDK counts as ready once it has a campaign list and is no longer downloading one.
        // The listener is set only after that.
        Unity.until(() -> sdk.getCampaignListArray() != null && !sdk.getParameter().isCampaignListDownloading());
        AdPOPcornLauncher.setAdEventListener(activity, listener);
        return sdk;
    }

    private int requests(String method) {
        int n = 0;
        for (Map<String, String> request : server.requests()) {
            if (method.equals(request.get("method"))) {
                n++;
            }
        }
        return n;
    }

    private Intent nextStarted() {
        // Each call removes and returns the next activity start not yet read, or null when none is
        // left. Tests call it once to drop a start left from setup.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Collects the text of every TextView below the view, depth first and separated by spaces, so
     * toasts built from custom layouts can be searched.
     */
    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder sb = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) view).getChildAt(i))).append(' ');
            }
        }
        return sb.toString();
    }

    private boolean overHttps(String method) {
        // allMatch is true when no request of that method was made, so callers first make sure one
        // happened.
        return server.requests().stream().filter(r -> method.equals(r.get("method"))).allMatch(r -> "true".equals(r.get("https")));
    }

    private static List<ApListJsonArrayModel> parse(JSONObject answer) throws Exception {
        // The parser is a singleton, so it must be given the new JSON string before each parse to
        // read the given answer.
        APListJsonParser parser = APListJsonParser.getAPListJsonParser();
        parser.setJsonString(answer.toString());
        return parser.adListJsonParser(RuntimeEnvironment.getApplication());
    }

    private static String adbrixRecords() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("activityForTracking", 0).getAll().toString();
    }

    @Test
    public void initBuildsTheSdkShowsMessagesAndDownloadsTheList() throws Exception {
        AdPOPcornSDKVer2 sdk = launchWithList();
        // The query begins with this app's mc and market values. The list holds four campaigns,
        // one getadpopcorn request was made, and a SUCCESS broadcast went out.
        assertTrue(sdk.getParameter().getHttpParam(activity, false).startsWith("mc=wizardpopcorn&market=google"));
        assertEquals(4, sdk.getCampaignListArray().size());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "com.IGAWorks.AdPOPcorn.SUCCESS".equals(i.getAction())));
        assertEquals(1, requests("getadpopcorn"));

        Unity.until(() -> ShadowToast.getLatestToast() != null);
        assertTrue(texts(ShadowToast.getLatestToast().getView()).contains("Free gems are waiting"));
        // the toast stays 3 s, then the message is reported read
        Unity.until(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return requests("readmessageencode") >= 1;
        });
        // A second init asks the server for messages again, so getmessagebyreceiverencode is
        // counted at least twice.
        AdPOPcornLauncher.initAdPOPcorn(activity);
        Unity.until(() -> requests("getmessagebyreceiverencode") >= 2);
    }

    @Test
    public void theLaunchIsAnAdbrixSessionOnlyWhenDetailTrackingIsOff() throws Exception {
        Unity.resetAdbrix();
        // With default meta-data, init writes no session start into the activityForTracking
        // records. Turning adPOPcorn_enable_adbrix_tracking off makes the same init write one.
        AdPOPcornLauncher.initAdPOPcorn(RuntimeEnvironment.getApplication());
        assertFalse(adbrixRecords().contains("\"group\":\"session\",\"activity\":\"start\""));
        meta("adPOPcorn_enable_adbrix_tracking", false);
        AdPOPcornLauncher.initAdPOPcorn(RuntimeEnvironment.getApplication());
        assertTrue(adbrixRecords().contains("\"group\":\"session\",\"activity\":\"start\""));
    }

    @Test
    public void aPopiconIsPutOnTheViewAndItsClickOpensTheBridgeOfItsBadgeType() throws Exception {
        launchWithList();
        ImageView view = new ImageView(activity);
        AdPOPcornLauncher.showPopicon(activity, view, "menu");
        Unity.until(() -> view.getDrawable() instanceof BitmapDrawable);
        // The popicon result arrives as true with an empty message, and the 96-pixel-wide image is
        // set on the view.
        assertEquals("[popicon true ]", events.toString());
        assertEquals(View.VISIBLE, view.getVisibility());
        assertEquals(96, ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth());

        // Each click opens the bridge of the campaign shown. Waiting for two more events before
        // the next click lets the view move to the next campaign. cmp-visit and cmp-install get
        // the native bridge, and cmp-like gets a web bridge with its key in the link.
        view.performClick();
        Intent bridge = nextStarted();
        assertEquals(ApBridgeActivity_NT.class.getName(), bridge.getComponent().getClassName());
        assertEquals("cmp-visit", bridge.getStringExtra("campaignKey"));
        assertTrue(events.contains("clicked"));
        Unity.until(() -> events.size() == 3);
        view.performClick();
        assertEquals("cmp-install", nextStarted().getStringExtra("campaignKey"));
        Unity.until(() -> events.size() == 5);
        view.performClick();
        Intent web = nextStarted();
        assertEquals(ApBridgeActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getStringExtra("adpopcorn_link_url").contains("cmp-like"));

        AdPOPcornLauncher.hidePopicon(activity);
        assertEquals(View.GONE, view.getVisibility());
    }

    @Test
    public void withoutAViewThePopiconIsHandedToTheListenerAndNoneAvailableFails() throws Exception {
        launchWithList();
        AdPOPcornLauncher.showPopicon(activity, "custom");
        // Without a view, the result arrives first and then Onpopicon_info, which carries the
        // campaign's bridge link and a bitmap.
        Unity.until(() -> events.size() == 2);
        assertEquals("info http://live.service.example/adpopcorn/event/cmp-visit?view=bridge", events.get(1));
        assertNotNull(received.get(0));

        // Marking every campaign complete in the server's list leaves nothing to show, so the next
        // request reports false with a null message.
        JSONArray campaigns = server.campaignList().getJSONArray("Campaigns");
        for (int i = 0; i < campaigns.length(); i++) {
            campaigns.getJSONObject(i).put("IsComplete", true);
        }
        AdPOPcornLauncher.showPopicon(activity, "custom");
        Unity.until(() -> events.size() == 3);
        assertEquals("popicon false null", events.get(2));
    }

    @Test
    public void theOfferWallOpensNativelyOrInTheBrowserAndNotWithBadParameters() throws Exception {
        AdPOPcornSDKVer2 sdk = launchWithList();
        // Drops the start left from launch, so the next read is the offer wall's.
        nextStarted();
        AdPOPcornLauncher.openOfferWall(activity);
        Intent offerwall = nextStarted();
        assertEquals(ApOfferWallActivity_NT.class.getName(), offerwall.getComponent().getClassName());
        assertEquals(sdk.getParameter().getCampaignJsonListUrl(), offerwall.getStringExtra("adpopcorn_json_list_url"));
        // Opening the native offer wall also sends one tracking request.
        Unity.until(() -> requests("tracking") == 1);

        // With the point reward server type, the offer wall opens as a VIEW intent on the ad list
        // URL plus &android=true.
        meta("adPOPcorn_reward_server_type", "point");
        AdPOPcornLauncher.openOfferWall(activity);
        Intent browser = nextStarted();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(sdk.getParameter().getAdListUrl() + "&android=true", browser.getDataString());

        // An empty hash key makes openOfferWall start nothing.
        sdk.getParameter().setHashKey("");
        AdPOPcornLauncher.openOfferWall(activity);
        assertNull(nextStarted());
    }

    @Test
    public void usnAndMarketAreKeptForTheNextSdkAndIdentityAndUrlsAreGiven() throws Exception {
        launchWithList();
        // Values set here are used by the SDK that the next init builds. After onDestroy, a new
        // init has an empty usn, while market=onestore remains in the formatted list URL below.
        AdPOPcornLauncher.setUsn(activity, "user-7");
        AdPOPcornLauncher.setMarketPlace(activity, "onestore");
        AdPOPcornLauncher.initAdPOPcorn(activity);
        AdPOPcornSDKVer2 sdk = AdPOPcornLauncher.getAdPOPcornSDKVer2(activity);
        String param = sdk.getParameter().getHttpParam(activity, false);
        assertTrue(param, param.contains("usn=user-7") && param.contains("market=onestore"));
        AdPOPcornLauncher.onDestroy(activity);
        AdPOPcornLauncher.initAdPOPcorn(activity);
        assertTrue(AdPOPcornLauncher.getAdPOPcornSDKVer2(activity).getParameter().getHttpParam(activity, false).contains("usn=&"));

        // The identifier is 64 characters long, and both list URLs begin with their route
        // constants, the formatted one followed by the mc and market query.
        assertEquals(64, AdPOPcornLauncher.getAdPOPcornIdentifier(activity).length());
        assertTrue(AdPOPcornLauncher.getCampaignListAPIUrl(activity).startsWith(APConfiguration.Route.GetCampaignListUrl));
        assertTrue(AdPOPcornLauncher.getFormattedCampaignListAPIUrl(activity)
                .startsWith(APConfiguration.Route.GetCampaignListSrcUrl + "mc=wizardpopcorn&market=onestore"));
        // The landscape setting lands on the SDK that getAdPOPcornSDKVer2 returns.
        AdPOPcornLauncher.setSensorLandscapeEnable(activity, true);
        assertTrue(AdPOPcornLauncher.getAdPOPcornSDKVer2(activity).isSensorLandscapeEnable());
    }

    @Test
    public void clientRewardsArePendingUntilGivenAndAreRequiredToOpenTheOfferWall() throws Exception {
        // With the client reward type and no reward listener, openOfferWall starts nothing and
        // shows a toast naming IAdPOPcornRewardItemCallbackListener. A null listener throws.
        meta("adPOPcorn_reward_server_type", "client");
        launchWithList();
        nextStarted();
        AdPOPcornLauncher.openOfferWall(activity);
        assertNull(nextStarted());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("IAdPOPcornRewardItemCallbackListener"));
        try {
            AdPOPcornLauncher.setClientRewardListener(activity, null);
            fail("a null listener is refused");
        } catch (RuntimeException expected) {
        }

        final List<List<IAdPOPcornRewardItem>> handed = new ArrayList<List<IAdPOPcornRewardItem>>();
        // Setting the listener fetches the pending rewards, here cmp-visit with a quantity of 50.
        // didGiveRewardItem then sends completependingrewarditem, and both calls go over HTTPS.
        AdPOPcornLauncher.setClientRewardListener(activity, new IAdPOPcornRewardItemCallbackListener() {
            public void OnGetRewardItems(List<IAdPOPcornRewardItem> rewardItems) {
                handed.add(rewardItems);
            }
        });
        Unity.until(() -> handed.size() == 1);
        IAdPOPcornRewardItem item = handed.get(0).get(0);
        assertEquals("cmp-visit", item.getCampaignKey());
        assertEquals(50, item.getRewardQuantity());
        item.didGiveRewardItem();
        Unity.until(() -> requests("completependingrewarditem") == 1);
        assertTrue(overHttps("getpendingrewarditems") && overHttps("completependingrewarditem"));

        // A completed event fetches the rewards again, this time as an empty list, and reaches the
        // event listener as completed.
        AdPOPcornSDK.onCompletedEvent();
        Unity.until(() -> handed.size() == 2);
        assertTrue(handed.get(1).isEmpty());
        assertTrue(events.contains("completed"));
        AdPOPcornSDK.onClosedAdPage();
        assertTrue(events.contains("closed"));
    }

    @Test
    public void theSdkKeepsTheListItIsHandedBackAndEndsWithoutAPopiconView() throws Exception {
        AdPOPcornSDKVer2 sdk = launchWithList();
        // Handing the SDK its own list with the changed flag set keeps the same four campaigns.
        sdk.setIsChanged(true);
        sdk.setCampaignListArray(sdk.getCampaignListArray());
        assertEquals(4, sdk.getCampaignListArray().size());
        // setUp cleared the popicon view, so this ends the SDK with none set.
        sdk.endAdpopcorn();
    }

    @Test
    public void eachCampaignListAnswerIsParsedAfresh() throws Exception {
        // Works on copies, so the server's list is untouched. The broken copy drops Items from the
        // second campaign, and the parser refuses it with a JSONException.
        JSONObject answer = new JSONObject(server.campaignList().toString());
        answer.getJSONArray("Campaigns").getJSONObject(0).put("IsStampEvent", true);
        JSONObject broken = new JSONObject(answer.toString());
        broken.getJSONArray("Campaigns").getJSONObject(1).remove("Items");
        try {
            parse(broken);
            fail("a campaign without items is refused");
        } catch (JSONException expected) {
        }
        assertEquals("cmp-visit", parse(answer).get(0).getCampaignKey());
        // An empty Campaigns array parses to an empty list, not to the campaigns of the earlier
        // parse.
        answer.put("Campaigns", new JSONArray());
        assertTrue(parse(answer).isEmpty());
    }

    @Test
    public void eventViewsAndBannersOpenTheirPages() throws Exception {
        launchWithList();
        nextStarted();
        // The int array {1, 4} comes out as customView=5 appended to the link, which opens in the
        // web bridge.
        AdPOPcornLauncher.openEventView(activity, "http://live.service.example/adpopcorn/event/x?a=1", null, "t", new int[] { 1, 4 });
        Intent event = nextStarted();
        assertEquals(ApBridgeActivity.class.getName(), event.getComponent().getClassName());
        assertEquals("http://live.service.example/adpopcorn/event/x?a=1&customView=5", event.getStringExtra("adpopcorn_link_url"));

        AdPOPcornLauncher.openBanner(activity, "cmp-visit");
        assertTrue(nextStarted().getStringExtra("adpopcorn_link_url").startsWith(APConfiguration.Route.GetEventPageUrl));

        // showPopicon picks a campaign, and openEventViewForNativeBridge then opens the native
        // bridge for it, cmp-visit.
        AdPOPcornLauncher.showPopicon(activity, "custom");
        Unity.until(() -> events.size() == 2);
        AdPOPcornLauncher.openEventViewForNativeBridge(activity, "http://x/?a=1", null, "t");
        assertEquals("cmp-visit", nextStarted().getStringExtra("campaignKey"));
    }
}
