/*
 * Builds the AdPOPcorn screens directly with Robolectric, each from the intent extras it reads. It
 * checks their views and what they send to the AdpopcornServer from StandIns: the native and
 * styled offer walls, the native and web bridges, the full-screen image and the support form.
 * Private views are reached through reflection or found by walking the decor view tree by type.
 * setUp takes the SDK for the application context and marks no list download in progress. Native
 * bridges are built from the server's campaign JSON and the SDK's parsed reward items for the same
 * key.
 */
package com.igaworks.adpopcorn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.igaworks.adpopcorn.activity.ApBridgeActivity;
import com.igaworks.adpopcorn.activity.ApBridgeActivity_NT;
import com.igaworks.adpopcorn.activity.ApCSActivity_NT;
import com.igaworks.adpopcorn.activity.ApFullScreenActivity;
import com.igaworks.adpopcorn.activity.ApOfferWallActivity_NT;
import com.igaworks.adpopcorn.activity.ApOfferwallActivity;
import com.igaworks.adpopcorn.cores.AdPOPcornSDKVer2;
import com.igaworks.adpopcorn.cores.jsonparser.RewardItemInfo;
import com.igaworks.adpopcorn.cores.listview.APListJsonParser;
import com.igaworks.adpopcorn.cores.listview.APListViewAdapter;
import com.igaworks.adpopcorn.cores.listview.ApListJsonArrayModel;
import com.igaworks.adpopcorn.interfaces.AdPOPcornLauncher;
import com.igaworks.adpopcorn.interfaces.IAdPOPcornEventListener;
import com.igaworks.adpopcorn.interfaces.IRequestGetPopiconResult;
import com.igaworks.adpopcorn.style.AdPOPcornStyler;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import galnofen.testing.Unity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.AdpopcornServer;
import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class AdPOPcornScreensTest {
    private AdpopcornServer server;
    private AdPOPcornSDKVer2 sdk;
    /**
     * The parser singleton also holds the label strings the screens show, such as error messages,
     * and these serve as expected text.
     */
    private final APListJsonParser labels = APListJsonParser.getAPListJsonParser();

    @Before
    public void setUp() throws Exception {
        Unity.reset();
        server = StandIns.adpopcorn();
        server.reset();
        sdk = AdPOPcornLauncher.getAdPOPcornSDKVer2(RuntimeEnvironment.getApplication());
        // The flag lives on the shared parameter object, so it is cleared to start each test with
        // no download marked in progress.
        sdk.getParameter().setCampaignListDownloading(false);
    }

    @After
    public void tearDown() throws Exception {
        Unity.settle();
        // AdPOPcornStyler.offerwall is static, so the values set by the styled test are put back
        // here.
        AdPOPcornStyler.offerwall.BackgroundColor = 0;
        AdPOPcornStyler.offerwall.Title = "";
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(owner);
    }

    /**
     * Searches depth first, parent before children, so get(0) is the first match in that order.
     */
    private static <T extends View> List<T> views(View root, Class<T> type) {
        List<T> found = new ArrayList<T>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(views(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }

    /**
     * Joins each TextView's text with " | "; Buttons and EditTexts are included because both are
     * TextViews.
     */
    private static String texts(View root) {
        StringBuilder sb = new StringBuilder();
        for (TextView text : views(root, TextView.class)) {
            sb.append(text.getText()).append(" | ");
        }
        return sb.toString();
    }

    private int requests(String method) {
        int n = 0;
        for (Map<String, String> request : server.requests()) {
            n += method.equals(request.get("method")) ? 1 : 0;
        }
        return n;
    }

    private static Intent started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    private ActivityController<ApOfferWallActivity_NT> offerwall() throws Exception {
        // The offer wall reads the campaign list URL from this extra, and setup carries the
        // activity to the visible state.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ApOfferWallActivity_NT.class)
                .putExtra("adpopcorn_json_list_url", sdk.getParameter().getCampaignJsonListUrl());
        return Robolectric.buildActivity(ApOfferWallActivity_NT.class, intent).setup();
    }

    private static ListView listOf(Activity activity) {
        return views(activity.getWindow().getDecorView(), ListView.class).get(0);
    }

    @Test
    public void theOfferWallShowsTheCampaignsWithTheSocialOnesInThePagerAndRefreshesAndCloses() throws Exception {
        ActivityController<ApOfferWallActivity_NT> controller = offerwall();
        ApOfferWallActivity_NT offerwall = controller.get();
        // Four campaigns fill the list, and the pager holds one page.
        Unity.until(() -> listOf(offerwall).getAdapter().getCount() == 4);
        assertTrue(texts(offerwall.getWindow().getDecorView()).contains("Visit the Wizard Shop"));
        ViewPager pager = views(offerwall.getWindow().getDecorView(), ViewPager.class).get(0);
        assertEquals(1, pager.getAdapter().getCount());

        // The refresh button triggers exactly one more campaign data query than were sent before
        // the click.
        int loads = requests("getcampaigndatabyencodedquery");
        ((ImageView) field(offerwall, "refreshButton")).performClick();
        Unity.until(() -> requests("getcampaigndatabyencodedquery") == loads + 1);
        ViewGroup topBar = field(offerwall, "topBarLayout");
        // The third child of the top bar finishes the activity.
        topBar.getChildAt(2).performClick();
        assertTrue(offerwall.isFinishing());
    }

    @Test
    public void aCampaignOpensItsBridgeTheFooterTheSupportFormAndACompletedOneOnlyAToast() throws Exception {
        // The second campaign (index 1) is marked complete before the wall loads it.
        server.campaignList().getJSONArray("Campaigns").getJSONObject(1).put("IsComplete", true);
        ApOfferWallActivity_NT offerwall = offerwall().get();
        Unity.until(() -> listOf(offerwall).getAdapter().getCount() == 4);
        ListView list = listOf(offerwall);
        // Drops any start left from setup.
        started(offerwall);

        // Row 0 opens the native bridge, row 2 the web bridge and row 3 the support form. The
        // completed row 1 starts nothing and only shows error_campaign_complete_msg as a toast.
        shadowOf(list).performItemClick(0);
        Intent nativeBridge = started(offerwall);
        assertEquals(ApBridgeActivity_NT.class.getName(), nativeBridge.getComponent().getClassName());
        assertEquals("cmp-visit", nativeBridge.getStringExtra("campaignKey"));
        shadowOf(list).performItemClick(2);
        Intent webBridge = started(offerwall);
        assertEquals(ApBridgeActivity.class.getName(), webBridge.getComponent().getClassName());
        assertTrue(webBridge.getStringExtra("adpopcorn_link_url").contains("cmp-like"));
        shadowOf(list).performItemClick(3);
        assertEquals(ApCSActivity_NT.class.getName(), started(offerwall).getComponent().getClassName());
        shadowOf(list).performItemClick(1);
        assertNull(started(offerwall));
        assertEquals(labels.error_campaign_complete_msg, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void listRowsAreReusedOnlyForCampaignsOfTheSameLayout() throws Exception {
        JSONObject answer = new JSONObject(server.campaignList().toString());
        JSONObject coupon = answer.getJSONArray("Campaigns").getJSONObject(3);
        // Appends a fifth campaign, a copy of the fourth marked complete with RemainDay -1.
        answer.getJSONArray("Campaigns").put(new JSONObject(coupon.toString()).put("IsComplete", true).put("RemainDay", -1));
        labels.setJsonString(answer.toString());
        // visit, install, like, the social coupon with 5 days left, and a completed social coupon
        APListViewAdapter adapter = new APListViewAdapter(RuntimeEnvironment.getApplication(), 720, 1280,
                labels.adListJsonParser(RuntimeEnvironment.getApplication()), labels);
        ListView list = new ListView(RuntimeEnvironment.getApplication());
        // Each getView passes the previous row in as convertView. Row 0 built from the social row
        // still has view 17. The completed row 4 shows the end text and has no view 13. Row 3
        // built from the completed row drops that text and shows D-5 for its five days left.
        View social = adapter.getView(3, null, list);
        assertNotNull(adapter.getView(0, social, list).findViewById(17));
        View completed = adapter.getView(4, social, list);
        assertTrue(texts(completed).contains("이벤트가 종료되었습니다."));
        assertNull(completed.findViewById(13));
        View active = adapter.getView(3, completed, list);
        assertFalse(texts(active).contains("이벤트가 종료되었습니다."));
        assertTrue(texts(active).contains("D-5"));
    }

    @Test
    public void aServerErrorShowsTheErrorDialog() throws Exception {
        // With the server failing, the wall shows an alert whose message is labels.error_default.
        server.setFailing(true);
        offerwall();
        Unity.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && labels.error_default.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    private ArrayList<RewardItemInfo> rewards(String campaignKey) throws Exception {
        // Returns the parsed reward items for the key, or null if no campaign has that key.
        for (ApListJsonArrayModel campaign : campaigns()) {
            if (campaign.getCampaignKey().equals(campaignKey)) {
                return campaign.getRewardItem();
            }
        }
        return null;
    }

    private List<ApListJsonArrayModel> campaigns() throws Exception {
        // Starts the SDK only when it has no list yet; later calls reuse the list already
        // downloaded.
        if (sdk.getCampaignListArray() == null) {
            AdPOPcornLauncher.initAdPOPcorn(RuntimeEnvironment.getApplication());
            sdk = AdPOPcornLauncher.getAdPOPcornSDKVer2(RuntimeEnvironment.getApplication());
            Unity.until(() -> sdk.getCampaignListArray() != null);
        }
        return sdk.getCampaignListArray();
    }

    private ActivityController<ApBridgeActivity_NT> nativeBridge(String key) throws Exception {
        JSONObject campaign = null;
        JSONArray all = server.campaignList().getJSONArray("Campaigns");
        // Keeps the last campaign whose Key matches. The intent extras copy its Auth,
        // BridgeConstructor, badge type and package name.
        for (int i = 0; i < all.length(); i++) {
            campaign = all.getJSONObject(i).getString("Key").equals(key) ? all.getJSONObject(i) : campaign;
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ApBridgeActivity_NT.class)
                .putParcelableArrayListExtra("rewardItem", rewards(key))
                .putExtra("campaignKey", key)
                .putExtra("auth", campaign.getString("Auth"))
                .putExtra("bridgeConstructor", campaign.getString("BridgeConstructor"))
                .putExtra("badgeType", campaign.getJSONObject("Badge").getInt("Type"))
                .putExtra("packageName", campaign.getString("PackageName"));
        ActivityController<ApBridgeActivity_NT> controller = Robolectric.buildActivity(ApBridgeActivity_NT.class, intent).setup();
        // Returns only after the bridge has sent its one getparticipationinfo request.
        Unity.until(() -> requests("getparticipationinfo") == 1);
        return controller;
    }

    private static void awaitClickable(final ApBridgeActivity_NT bridge) throws Exception {
        final View button = field(bridge, "campaignButton");
        // Tests click the campaign button only after it reports itself clickable.
        Unity.until(() -> button.isClickable());
    }

    @Test
    public void theNativeBridgeJoinsOpensTheRedirectAndClaimsTheReward() throws Exception {
        ApBridgeActivity_NT bridge = nativeBridge("cmp-visit").get();
        final List<String> events = new ArrayList<String>();
        AdPOPcornLauncher.setAdEventListener(RuntimeEnvironment.getApplication(), new IAdPOPcornEventListener() {
            public void OnRequestedGetPopicon(IRequestGetPopiconResult result) {
            }

            public void OnClickedPopicon() {
            }

            public void OnCompletedEvent() {
                events.add("completed");
            }

            public void OnClosedAdPage() {
            }

            public void Onpopicon_info(String redirectUrl, Bitmap bmImg) {
            }
        });
        awaitClickable(bridge);
        View button = field(bridge, "campaignButton");
        // The first click opens the campaign's redirect link as a VIEW intent.
        button.performClick();
        Unity.until(() -> shadowOf(bridge).peekNextStartedActivity() != null);
        Intent redirect = started(bridge);
        assertEquals(Intent.ACTION_VIEW, redirect.getAction());
        assertEquals("http://live.service.example/adpopcorn/redirect/cmp-visit", redirect.getDataString());

        // The second click completes the event, which reaches the listener, and shows a popup. Its
        // last ImageView is clicked, and idling the looper in half-second steps lets the popup
        // show 50 Gems. The server then has the first campaign marked complete.
        button.performClick();
        Unity.until(() -> events.contains("completed"));
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        List<ImageView> lotButtons = views(popup.getWindow().getDecorView(), ImageView.class);
        lotButtons.get(lotButtons.size() - 1).performClick();
        Unity.until(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return texts(popup.getWindow().getDecorView()).contains("50 Gems");
        });
        assertTrue(server.campaignList().getJSONArray("Campaigns").getJSONObject(0).getBoolean("IsComplete"));
    }

    @Test
    public void theInstallBadgeChecksThePackageAndReportsTheSignedInstallBeforeTheReward() throws Exception {
        ApBridgeActivity_NT bridge = nativeBridge("cmp-install").get();
        awaitClickable(bridge);
        View button = field(bridge, "campaignButton");
        // The first click opens the install redirect, which is read here only to clear it.
        button.performClick();
        Unity.until(() -> shadowOf(bridge).peekNextStartedActivity() != null);
        started(bridge);

        // Without the package installed, the second click shows no_history_about_participation and
        // sends no scheme reward request.
        button.performClick();
        Unity.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(labels.no_history_about_participation, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(0, requests("requestappschemerewardencode"));

        // Once com.example.dragontamer is installed through the shadow package manager, the next
        // click sends one requestappschemerewardencode and one getrewardeditem. After that, the
        // second campaign is marked complete.
        PackageInfo game = new PackageInfo();
        game.packageName = "com.example.dragontamer";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(game);
        button.performClick();
        Unity.until(() -> requests("getrewardeditem") == 1);
        assertEquals(1, requests("requestappschemerewardencode"));
        Unity.until(() -> server.campaignList().getJSONArray("Campaigns").getJSONObject(1).getBoolean("IsComplete"));
    }

    @Test
    public void theNativeBridgesListCloseAndSupportButtonsDoWhatTheySay() throws Exception {
        ActivityController<ApBridgeActivity_NT> controller = nativeBridge("cmp-visit");
        ApBridgeActivity_NT bridge = controller.get();
        awaitClickable(bridge);
        List<ImageView> images = views(bridge.getWindow().getDecorView(), ImageView.class);
        for (ImageView image : images) {
            // Clicks each clickable bitmap image except the campaign button until one starts the
            // support form; any other start is read and dropped.
            if (image.hasOnClickListeners() && image != field(bridge, "campaignButton") && image.getParent() instanceof ViewGroup
                    && image.getDrawable() instanceof BitmapDrawable && image.getLayoutParams() != null) {
                image.performClick();
                Intent cs = started(bridge);
                if (cs != null && ApCSActivity_NT.class.getName().equals(cs.getComponent().getClassName())) {
                    assertEquals("cmp-visit", cs.getStringExtra("campaignKey"));
                    // When the form returns RESULT_OK with bridgeFinish true, the bridge finishes
                    // too.
                    shadowOf(bridge).receiveResult(cs, Activity.RESULT_OK, new Intent().putExtra("bridgeFinish", true));
                    assertTrue(bridge.isFinishing());
                    return;
                }
            }
        }
        // Reached only when no image opened the support form.
        throw new AssertionError("no support link");
    }

    @Test
    public void theNativeBridgeCloseButtonFinishesTheOfferWallToo() throws Exception {
        ApBridgeActivity_NT bridge = nativeBridge("cmp-visit").get();
        awaitClickable(bridge);
        ViewGroup bar = (ViewGroup) views(bridge.getWindow().getDecorView(), android.widget.RelativeLayout.class).get(0);
        // The last child of the first RelativeLayout finishes the bridge, and its result intent
        // carries offerWallFinish true so the caller closes the offer wall as well.
        bar.getChildAt(bar.getChildCount() - 1).performClick();
        assertTrue(bridge.isFinishing());
        assertTrue(shadowOf(bridge).getResultIntent().getBooleanExtra("offerWallFinish", false));

    }

    @Test
    public void theNativeBridgeListButtonSlidesThePageOut() throws Exception {
        ApBridgeActivity_NT bridge = nativeBridge("cmp-visit").get();
        awaitClickable(bridge);
        ViewGroup bar = (ViewGroup) views(bridge.getWindow().getDecorView(), android.widget.RelativeLayout.class).get(0);
        // The first child starts the slide-out. The bridge finishes only after the main looper is
        // idled in 200 ms steps.
        bar.getChildAt(0).performClick();
        Unity.until(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return bridge.isFinishing();
        });
    }

    @Test
    public void theWebBridgeLoadsTheLink() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ApBridgeActivity.class)
                .putExtra("adpopcorn_link_url", "http://live.service.example/adpopcorn/event/cmp-like?view=bridge");
        ApBridgeActivity bridge = Robolectric.buildActivity(ApBridgeActivity.class, intent).setup().get();
        WebView web = views(bridge.getWindow().getDecorView(), WebView.class).get(0);
        // The bridge loads the given link as it is and has three ImageViews.
        assertEquals("http://live.service.example/adpopcorn/event/cmp-like?view=bridge", shadowOf(web).getLastLoadedUrl());
        assertEquals(3, views(bridge.getWindow().getDecorView(), ImageView.class).size());
    }

    @Test
    public void theStyledOfferwallShowsItsTopBarRefreshesClosesAndOpensBridges() throws Exception {
        // The style values are set before the activity is built; tearDown restores them.
        AdPOPcornStyler.offerwall.BackgroundColor = Color.rgb(10, 20, 30);
        AdPOPcornStyler.offerwall.Title = "Wizard offers";
        ActivityController<ApOfferwallActivity> controller = Robolectric.buildActivity(ApOfferwallActivity.class).setup();
        ApOfferwallActivity offerwall = controller.get();
        ViewGroup topBar = (ViewGroup) views(offerwall.getWindow().getDecorView(), android.widget.RelativeLayout.class).get(0);
        assertEquals(Color.rgb(10, 20, 30), ((ColorDrawable) topBar.getBackground()).getColor());
        assertTrue(texts(topBar).contains("Wizard offers"));
        ListView list = listOf(offerwall);
        Unity.until(() -> list.getAdapter().getCount() == 4);

        // The second child refreshes the list. It is clicked only once it is clickable, and it
        // triggers one more data query.
        View refresh = topBar.getChildAt(1);
        Unity.until(() -> refresh.isClickable());
        int loads = requests("getcampaigndatabyencodedquery");
        refresh.performClick();
        Unity.until(() -> requests("getcampaigndatabyencodedquery") == loads + 1);

        shadowOf(list).performItemClick(0);
        assertEquals(ApBridgeActivity_NT.class.getName(), started(offerwall).getComponent().getClassName());
        // The third child closes the wall.
        topBar.getChildAt(2).performClick();
        assertTrue(offerwall.isFinishing());
    }

    @Test
    public void theFullScreenShowsItsImageClosesInTheCornerAndOpensTheRedirectElsewhere() throws Exception {
        Bitmap image = Bitmap.createBitmap(48, 32, Bitmap.Config.ARGB_8888);
        // The screen reads its image from the SDK, and view 2 shows that same bitmap.
        sdk.setFullCampaignImage(image);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ApFullScreenActivity.class)
                .putExtra("redirectURL", "http://live.service.example/adpopcorn/redirect/cmp-visit");
        ApFullScreenActivity screen = Robolectric.buildActivity(ApFullScreenActivity.class, intent).setup().get();
        ImageView content = screen.findViewById(2);
        assertEquals(image, ((BitmapDrawable) content.getDrawable()).getBitmap());
        // The image view's grandparent takes the touches. Laying it out at 480 by 800 gives the
        // touch coordinates a size to fall within.
        View root = (View) content.getParent().getParent();
        root.layout(0, 0, 480, 800);
        // A touch at (200, 400), away from the corner, opens the redirect URL.
        root.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 200, 400, 0));
        assertEquals("http://live.service.example/adpopcorn/redirect/cmp-visit", started(screen).getDataString());

        ApFullScreenActivity again = Robolectric.buildActivity(ApFullScreenActivity.class, intent).setup().get();
        View root2 = (View) again.findViewById(2).getParent().getParent();
        root2.layout(0, 0, 480, 800);
        // A touch at (470, 10), near the top-right corner of the 480-wide layout, finishes the
        // screen and starts nothing.
        root2.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 470, 10, 0));
        assertTrue(again.isFinishing());
        assertNull(started(again));
    }

    @Test
    public void theSupportFormChecksItsFieldsAndSendsAGoodOneReturningBridgeFinish() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ApCSActivity_NT.class).putExtra("campaignKey", "cmp-visit");
        ApCSActivity_NT form = Robolectric.buildActivity(ApCSActivity_NT.class, intent).setup().get();
        List<EditText> fields = views(form.getWindow().getDecorView(), EditText.class);
        Button send = views(form.getWindow().getDecorView(), Button.class).get(0);
        // A bad address shows email_form_error and an empty message shows no_message; in neither
        // case does the form send anything or finish.
        fields.get(0).setText("not an address");
        fields.get(1).setText("Where are my gems?");
        send.performClick();
        assertTrue(texts(form.getWindow().getDecorView()).contains(labels.email_form_error));
        fields.get(0).setText("player@example.com");
        fields.get(1).setText("");
        send.performClick();
        assertTrue(texts(form.getWindow().getDecorView()).contains(labels.no_message));
        assertFalse(form.isFinishing());

        fields.get(1).setText("Where are my gems?");
        send.performClick();
        // The started intent wraps the mail intent under EXTRA_INTENT. Its subject names the
        // campaign key and its text holds the address, and the form finishes with bridgeFinish
        // true.
        Intent mail = started(form).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).contains("cmp-visit"));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("player@example.com"));
        assertNotNull(shadowOf(form).getResultIntent());
        assertTrue(shadowOf(form).getResultIntent().getBooleanExtra("bridgeFinish", false));
        assertTrue(form.isFinishing());
    }
}
