/*
 * Drives the app under Robolectric from the Unity side: it creates the launch and access callback
 * proxies, builds WizardDefenseActivity, then polls the main looper until authorization and the
 * ADBrix session report are seen. It then calls the bridge for the device id, the ad-tracking
 * opt-out, a generic API call, and a membership create followed by a find using the created
 * member's objectId. After each bridge call, waitForMessages waits for a set number of new
 * UnityPlayer messages. Last, it calls the adPOPcorn launcher and waits for the popicon callback.
 * All waits go through waitFor, which stops quietly at its limit, so a missed condition only shows
 * up later as a failure or an odd printed value.
 */
package com.bririrel.google.wizarddefense;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;

import com.igaworks.adpopcorn.interfaces.AdPOPcornLauncher;
import com.igaworks.adpopcorn.interfaces.IAdPOPcornEventListener;
import com.igaworks.adpopcorn.interfaces.IRequestGetPopiconResult;

import java.util.function.BooleanSupplier;

import com.unity3d.player.UnityPlayer;

import galnofen.android.Galnofen;
import galnofen.unity.androidbridge.core.GalnofenBridge;
import galnofen.unity.androidbridge.core.app.AppLaunchCallbackProxy;
import galnofen.unity.androidbridge.core.app.UnauthorizedAccessCallbackProxy;
import galnofen.unity.androidbridge.membership.MembershipBridge;
import galnofen.unity.androidbridge.membership.MembershipCallbackProxy;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandIns;

/**
 * Starts the program under Robolectric and plays the part of Unity's C# scripts: it creates
 * callback proxies and calls the bridge and the adPOPcorn launcher. UnityPlayer's stand-in prints
 * each message Unity receives.
 */
@RunWith(RobolectricTestRunner.class)
public class WizardDefenseExample {

    @Test
    public void run() throws Exception {
        StandIns.start();
        // Both proxies are created before the activity is built, so they already exist when
        // onCreate runs Galnofen.start.
        new AppLaunchCallbackProxy("example", "AppLaunchHandler");
        new UnauthorizedAccessCallbackProxy("example", "AccessHandler");

        WizardDefenseActivity activity = Robolectric.buildActivity(WizardDefenseActivity.class).setup().get();
        System.out.println("isReady: " + GalnofenBridge.isReady());
        // waitFor returns without error at its limit, so the next line prints the real state
        // rather than assuming authorization happened.
        waitFor(() -> Galnofen.getInstance().getGalnofenContext().isApplicationAuthorized());
        System.out.println("authorized: " + Galnofen.getInstance().getGalnofenContext().isApplicationAuthorized());
        System.out.println("cargo: " + GalnofenBridge.getCargo());
        waitFor(() -> !StandIns.adbrix().referrals().isEmpty());
        // If the wait above ran out, the referral list is still empty and get(0) throws
        // IndexOutOfBoundsException.
        System.out.println("ADBrix stand-in received the session start: " + StandIns.adbrix().referrals().get(0).get("activity_info"));
        System.out.println("deviceId: " + GalnofenBridge.getDeviceId());
        GalnofenBridge.setOptOutAdTracking(true);
        System.out.println("optOut: " + GalnofenBridge.getOptOut());

        // The handler name is registered before executeApi uses the same name; waitForMessages(1)
        // then waits for one message beyond those already received.
        GalnofenBridge.registerApiHanlder("memberCreate");
        GalnofenBridge.executeApi("memberCreate", "{\"cargo\":{\"from\":\"example\"}}");
        waitForMessages(1);

        new MembershipCallbackProxy("example", "MembershipHandler");
        MembershipBridge.create("{\"from\":\"membership\"}");
        waitForMessages(2);
        // Every message so far is scanned and message[2] is parsed as JSON; if several have method
        // onMemberCreate, the last one's objectId is kept, and if none does, objectId stays null
        // and is passed on unchanged.
        String objectId = null;
        for (String[] message : UnityPlayer.getMessages()) {
            JSONObject json = new JSONObject(message[2]);
            if ("onMemberCreate".equals(json.optString("method"))) {
                objectId = json.getJSONObject("params").getJSONObject("member").getString("objectId");
            }
        }
        // Looks up the member that was just created by its objectId, then waits for one more Unity
        // message.
        MembershipBridge.findWithId(MembershipBridge.MemberBridge.memberId(objectId), "{\"from\":\"find\"}");
        waitForMessages(1);

        // The game's adPOPcorn calls: the user, the device's identifier, and a popicon that the
        // game draws itself.
        AdPOPcornLauncher.setUsn(activity, "player-1");
        System.out.println("adPOPcorn identifier: " + AdPOPcornLauncher.getAdPOPcornIdentifier(activity));
        // A one-element array lets the anonymous listener store a result that this method reads,
        // since inner classes can only capture effectively final locals.
        final String[] popicon = new String[1];
        // Only Onpopicon_info records anything; the other four callbacks do nothing.
        AdPOPcornLauncher.setAdEventListener(activity, new IAdPOPcornEventListener() {
            public void OnRequestedGetPopicon(IRequestGetPopiconResult result) {
            }

            public void OnClickedPopicon() {
            }

            public void OnCompletedEvent() {
            }

            public void OnClosedAdPage() {
            }

            public void Onpopicon_info(String redirectUrl, Bitmap bmImg) {
                popicon[0] = redirectUrl + " (" + bmImg.getWidth() + "x" + bmImg.getHeight() + ")";
            }
        });
        AdPOPcornLauncher.showPopicon(activity, "example");
        waitFor(() -> popicon[0] != null);
        System.out.println("popicon: " + popicon[0]);
    }

    /**
     * Counts from the number of messages present now, so earlier messages cannot satisfy the wait:
     * with 3 already received and more = 2, it waits until there are at least 5.
     */
    private static void waitForMessages(int more) throws InterruptedException {
        int received = UnityPlayer.getMessages().size();
        waitFor(() -> UnityPlayer.getMessages().size() >= received + more);
    }

    /**
     * Runs the main looper until the condition holds, or 10 s pass.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 1000 rounds of idle plus a 10 ms sleep, about 10 s; the condition is checked
        // first, so a condition that already holds skips the loop entirely. Idling runs tasks
        // posted to the main looper, and the sleep gives other threads time to post more.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // One last idle runs anything posted after the condition became true or the limit was
        // reached; a timeout raises no exception.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
