/*
 * Checks the API path of GalnofenBridge. A method name is registered with registerApiHanlder, and
 * executeApi sends a JSON parameter string. The reply reaches Unity as a HandleMessage message
 * whose apiMethod matches and whose method is handleResponse or handleFailure. Each test starts
 * from Unity.reset and ends with Unity.settle, so message counts begin at zero and no AsyncTask
 * result lands in another test. The last two tests cover the start reply: the app cargo when the
 * server lists the app, and an access-deny callback with empty cargo when it does not.
 */
package galnofen.unity.androidbridge.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.UUID;

import galnofen.android.Galnofen;
import galnofen.testing.Unity;
import galnofen.unity.androidbridge.core.app.UnauthorizedAccessCallbackProxy;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class ApiBridgeTest {

    @Before
    public void setUp() throws Exception {
        Unity.reset();
    }

    @After
    public void tearDown() throws Exception {
        // Without this wait, a reply still in flight could be recorded among the next test's
        // messages and break its counts.
        Unity.settle();
    }

    @Test
    public void eachRegisteredMethodGetsItsOwnReplyWithTheEchoedCargo() throws Exception {
        Unity.launchAuthorized();
        GalnofenBridge.registerApiHanlder("memberCreate");
        GalnofenBridge.registerApiHanlder("memberFindOrCreate");
        // The cargo is expected back unchanged inside payload.params, with call 1 and call 2
        // telling the two replies apart.
        GalnofenBridge.executeApi("memberCreate", "{\"cargo\":{\"call\":1}}");
        GalnofenBridge.executeApi("memberFindOrCreate", "{\"identity\":{\"provider\":\"tinyid\",\"id\":\"7\"},\"cargo\":{\"call\":2}}");

        // Messages are filtered by apiMethod, so the memberFindOrCreate reply cannot satisfy this
        // wait, even if it arrives first.
        JSONObject created = Unity.await("memberCreate", "handleResponse");
        assertEquals(1, created.getJSONObject("payload").getJSONObject("params").getJSONObject("cargo").getInt("call"));
        assertFalse(created.has("exceptions"));
        JSONObject found = Unity.await("memberFindOrCreate", "handleResponse");
        JSONObject params = found.getJSONObject("payload").getJSONObject("params");
        assertEquals(2, params.getJSONObject("cargo").getInt("call"));
        assertTrue(params.getBoolean("isNew"));
        // Exactly one reply per call, so a duplicated response would fail here.
        assertEquals(1, Unity.messages("memberCreate", "handleResponse").size());
    }

    @Test
    public void errorRepliesUnknownMethodsAndFailedRequestsGiveFailuresAndBadParamsSendNothing() throws Exception {
        Unity.launchAuthorized();
        GalnofenBridge.registerApiHanlder("memberFind");
        GalnofenBridge.registerApiHanlder("noSuchMethod");
        // Text that is not JSON is expected to send nothing, so the single handleFailure counted
        // below belongs to the nobody lookup.
        GalnofenBridge.executeApi("memberFind", "not json");
        GalnofenBridge.executeApi("memberFind", "{\"id\":\"nobody\",\"cargo\":{\"c\":3}}");
        // The name is registered but the server has no such method, which gives UNKNOWN_METHOD
        // rather than silence.
        GalnofenBridge.executeApi("noSuchMethod", "{}");

        JSONObject notFound = Unity.await("memberFind", "handleFailure");
        assertEquals("MEMBER_NOT_FOUND: memberFind failed", notFound.getJSONArray("exceptions").getString(0));
        assertEquals(3, notFound.getJSONObject("payload").getJSONObject("params").getJSONObject("cargo").getInt("c"));
        JSONObject unknown = Unity.await("noSuchMethod", "handleFailure");
        assertTrue(unknown.getJSONArray("exceptions").getString(0).startsWith("UNKNOWN_METHOD"));
        assertEquals(1, Unity.messages("memberFind", "handleFailure").size());
        assertTrue(Unity.messages("memberFind", "handleResponse").isEmpty());

        // The finally block restores reachability even if the wait times out, so later tests are
        // not left offline.
        StandIns.galnofen().setReachable(false);
        try {
            GalnofenBridge.executeApi("memberFind", "{\"id\":\"m\",\"cargo\":{\"c\":4}}");
            // Waits on the count instead of using await, because await returns the first
            // handleFailure, which is already the MEMBER_NOT_FOUND one.
            Unity.until(() -> Unity.messages("memberFind", "handleFailure").size() == 2);
        } finally {
            StandIns.galnofen().setReachable(true);
        }
        // Messages keep the order received, so index 1 is this newest failure.
        JSONObject failed = Unity.messages("memberFind", "handleFailure").get(1);
        assertTrue(failed.getJSONArray("exceptions").getString(0).startsWith("REQUEST_FAILED"));
        assertEquals(4, failed.getJSONObject("payload").getJSONObject("params").getJSONObject("cargo").getInt("c"));
    }

    @Test
    public void theStartReplyCarriesTheAppCargo() throws Exception {
        Unity.launchAuthorized();
        JSONObject cargo = new JSONObject(GalnofenBridge.getCargo());
        // Both sides are compared as serialized text, so the keys must also come out in the same
        // order.
        assertEquals(StandIns.galnofen().apps().getJSONObject("wizarddefense").getJSONObject("cargo").toString(), cargo.toString());
    }

    @Test
    public void anAppThatTheServerDoesNotKnowIsDenied() throws Exception {
        // A random group keeps callbacks registered by other tests from matching.
        String group = UUID.randomUUID().toString();
        new UnauthorizedAccessCallbackProxy(group, "DenyHandler");
        // Removing the app from the server's list makes the start reply a denial, and the finally
        // block puts back the same object.
        JSONObject app = (JSONObject) StandIns.galnofen().apps().remove("wizarddefense");
        try {
            // Uses launch, not launchAuthorized, since authorization never comes and that wait
            // would fail after 10 seconds.
            Unity.launch();
            assertEquals("{}", GalnofenBridge.getCargo());
            JSONObject denied = Unity.await(group, "onAccessDeny");
            assertEquals("UnauthorizedAccessCallback", denied.getString("callbackType"));
            assertFalse(Galnofen.getInstance().getGalnofenContext().isApplicationAuthorized());
        } finally {
            StandIns.galnofen().apps().put("wizarddefense", app);
        }
    }
}
