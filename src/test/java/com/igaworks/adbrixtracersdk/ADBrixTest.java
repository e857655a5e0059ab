/*
 * Drives the game activity through Robolectric launch, pause and resume cycles. It checks what
 * ADBrixManager sends to the AdbrixServer from StandIns, and what it keeps in shared preferences
 * between attempts. Each test starts from Unity.reset, a cleared server and Unity.resetAdbrix, and
 * ends with Unity.settle so background work finishes first. Sent records are compared as chained
 * strings of previous and current event. A session gap is made by moving the manager's static end
 * timer back, so each case can tell a continued session from a new one.
 */
package com.igaworks.adbrixtracersdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.bririrel.google.wizarddefense.WizardDefenseActivity;
import com.igaworks.adbrixtracersdk.cores.ADBrixReceiver;
import com.igaworks.adbrixtracersdk.cores.ATRequestParameter;
import com.igaworks.adbrixtracersdk.interfaces.ADBrixManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import galnofen.testing.Unity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.AdbrixServer;
import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class ADBrixTest {
    private AdbrixServer server;

    @Before
    public void setUp() throws Exception {
        Unity.reset();
        server = StandIns.adbrix();
        server.clear();
        Unity.resetAdbrix();
    }

    @After
    public void tearDown() throws Exception {
        Unity.settle();
    }

    /** As if the app had been in the background for over a minute. */
    private static void backgroundForOverAMinute() throws Exception {
        // endTimer is a static field reached through reflection. Setting it 61 000 ms in the past
        // makes the next resume see a gap of over one minute.
        Field endTimer = ADBrixManager.class.getDeclaredField("endTimer");
        endTimer.setAccessible(true);
        endTimer.set(null, System.currentTimeMillis() - 61000L);
    }

    private void awaitRecords(final int count) throws Exception {
        Unity.until(() -> server.records().size() >= count);
    }

    private List<String> events() throws Exception {
        List<String> events = new ArrayList<String>();
        for (JSONObject r : server.records()) {
            // Each record becomes prev_group/prev_activity > group/activity(param). The first
            // record of a session has empty previous fields, which gives strings such as "/ >
            // session/start()".
            events.add(r.getString("prev_group") + "/" + r.getString("prev_activity") + " > " + r.getString("group") + "/"
                    + r.getString("activity") + "(" + r.getString("param") + ")");
        }
        return events;
    }

    private static int stored(String prefs) {
        // Counts the entries kept in the named preferences file, opened in private mode (0).
        return RuntimeEnvironment.getApplication().getSharedPreferences(prefs, 0).getAll().size();
    }

    @Test
    public void aSessionIsStartedReferredTrackedAndEndedWithItsLength() throws Exception {
        ActivityController<WizardDefenseActivity> app = Unity.launch();
        // Launching makes exactly one referral request, and its first activity_info entry is
        // session/start. The referral key then changes from "unknown" to a value beginning with
        // ref-.
        Unity.until(() -> server.referrals().size() == 1);
        JSONObject referral = server.referrals().get(0);
        assertEquals("session", referral.getJSONArray("activity_info").getJSONObject(0).getString("group"));
        assertEquals("start", referral.getJSONArray("activity_info").getJSONObject(0).getString("activity"));
        ATRequestParameter parameter = ATRequestParameter.getATRequestParameter(app.get());
        Unity.until(() -> !"unknown".equals(parameter.getReferralKey()));
        assertTrue(parameter.getReferralKey().startsWith("ref-"));

        // Records go out on pause, so nothing is awaited before it; the first session reports
        // launch_count 1.
        app.pause();
        awaitRecords(1);
        assertEquals("/ > session/start()", events().get(0));
        assertEquals(1, server.tracking().get(0).getInt("launch_count"));

        // After the one-minute gap, resuming yields a session/end record whose param is a
        // non-negative length. The next pause starts a new session with launch_count 2, and no
        // second referral request is made.
        backgroundForOverAMinute();
        app.resume();
        awaitRecords(2);
        JSONObject end = server.records().get(1);
        assertEquals("end", end.getString("activity"));
        assertTrue(Long.parseLong(end.getString("param")) >= 0);
        app.pause();
        awaitRecords(3);
        assertEquals("/ > session/start()", events().get(2));
        assertEquals(2, server.tracking().get(server.tracking().size() - 1).getInt("launch_count"));
        assertEquals(1, server.referrals().size());
    }

    @Test
    public void comingBackWithinAMinuteContinuesTheSession() throws Exception {
        ActivityController<WizardDefenseActivity> app = Unity.launch();
        // Resuming without moving endTimer continues the session. The retention event chains from
        // session/start and no end record is sent, so only two records exist and launch_count
        // stays 1.
        app.pause();
        awaitRecords(1);
        app.resume();
        ADBrixManager.retention("back");
        app.pause();
        awaitRecords(2);
        assertEquals("session/start > ret/back()", events().get(1));
        assertEquals(2, server.records().size());
        assertEquals(1, server.tracking().get(server.tracking().size() - 1).getInt("launch_count"));
    }

    @Test
    public void recordsThatCouldNotBeSentAreSentAtTheNextSession() throws Exception {
        // With the server unreachable, the pause leaves two entries in activityForTracking instead
        // of sending them.
        server.setReachable(false);
        ActivityController<WizardDefenseActivity> app = Unity.launch();
        app.pause();
        Unity.until(() -> stored("activityForTracking") == 2);
        server.setReachable(true);
        // The server now answers but reports failure, so no record counts as received even though
        // the request goes through.
        server.setResult(false);
        backgroundForOverAMinute();
        app.resume();
        // startSession sent and cleared the kept records; the false answer keeps them again
        Unity.until(() -> RuntimeEnvironment.getApplication().getSharedPreferences("activityForTracking", 0).getAll().toString()
                .contains("\"activity\":\"end\""));
        assertTrue(server.records().isEmpty());
        // Once results succeed, the next pause delivers the kept records, including the session
        // end and the first session's opening start.
        server.setResult(true);
        app.pause();
        Unity.until(() -> events().toString().contains("session/start > session/end("));
        assertTrue(events().contains("/ > session/start()"));
    }

    @Test
    public void recordsOfATrackingRequestThatTimesOutAreKept() throws Exception {
        server.setStalling(true);
        ActivityController<WizardDefenseActivity> app = Unity.launch();
        app.pause();
        // The server holds the request for ten seconds of real time before the check that both
        // records are still kept.
        Thread.sleep(10000);
        Unity.until(() -> stored("activityForTracking") == 2);
    }

    @Test
    public void eventsReachTheServerWithTheirGroupParamAndPreviousEvent() throws Exception {
        // Called before launch. The chain below starts from session/start, so viral/beforeStart is
        // not the previous event of any listed record.
        ADBrixManager.viral("beforeStart");
        ActivityController<WizardDefenseActivity> app = Unity.launch();
        ADBrixManager.firstTimeExperience("tutorial");
        ADBrixManager.firstTimeExperience("tutorial2", "step2");
        ADBrixManager.viral("invite", "friend");
        ADBrixManager.retention("daily");
        ADBrixManager.retention("weekly", "w1");
        ADBrixManager.buy("sword");
        ADBrixManager.buy("gems", "1.99");
        ADBrixManager.error("save", "disk full");
        // The exception's message becomes the param unchanged, with its quotes and backslash.
        ADBrixManager.error("load", new Exception("no \"save.dat\" in C:\\saves"));
        ADBrixManager.custom("c1");
        ADBrixManager.custom("grp", "c2");
        ADBrixManager.custom("grp", "c3", "p");
        app.pause();
        awaitRecords(13);
        List<String> events = events();
        for (String expected : new String[] { "session/start > fte/tutorial()", "fte/tutorial > fte/tutorial2(step2)",
                "fte/tutorial2 > viral/invite(friend)", "viral/invite > ret/daily()", "ret/daily > ret/weekly(w1)",
                "ret/weekly > buy/sword()", "buy/sword > buy/gems(1.99)", "buy/gems > error/save(disk full)",
                "error/save > error/load(no \"save.dat\" in C:\\saves)", "error/load > custom/c1()", "custom/c1 > grp/c2()", "grp/c2 > grp/c3(p)" }) {
            assertTrue(expected + " in " + events, events.contains(expected));
        }
        // The twelve listed chains plus one more record make up the 13 sent.
        assertEquals(13, events.size());
    }

    @Test
    public void demographicsAreSentAtEndSessionAndClearedWhenAccepted() throws Exception {
        // Age and gender are set before launch, and the user id and level after it. Right after
        // the later two calls, demoForTracking holds two entries. The single request at session
        // end carries four demographics, one per setter call, and the file is then emptied.
        ADBrixManager.setAge(30);
        ADBrixManager.setGender(ADBrixManager.Gender.MALE);
        ActivityController<WizardDefenseActivity> app = Unity.launch();
        ADBrixManager.setUserId("u1");
        ADBrixManager.setDemographic("level", "12");
        assertEquals(2, stored("demoForTracking"));
        app.pause();
        Unity.until(() -> server.demographics().size() == 1);
        assertEquals(4, server.demographics().get(0).getJSONArray("demographics").length());
        Unity.until(() -> stored("demoForTracking") == 0);
    }

    @Test
    public void theInstallReferrerIsCarriedByTheNextReferralRequest() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The install referrer broadcast reaches the receiver before launch, and its referrer
        // extra supplies the conversion_key and session_no of the first referral request.
        new ADBrixReceiver().onReceive(context,
                new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "ck%3Dconv42%26sn%3D7%26clickid%3Dsnack"));
        Unity.launch();
        Unity.until(() -> server.referrals().size() == 1);
        assertEquals("conv42", server.referrals().get(0).getString("conversion_key"));
        assertEquals("7", server.referrals().get(0).getString("session_no"));
    }
}
