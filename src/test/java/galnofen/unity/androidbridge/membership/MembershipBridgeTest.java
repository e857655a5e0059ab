/*
 * Drives MembershipBridge calls and checks the callbacks that reach Unity for the group of the
 * MembershipCallbackProxy made in setUp. Members travel as objectIds, and MemberBridge turns an
 * objectId into the member id, expiry and expired flag. Server state held by StandIns outlives
 * each test, so identities use a random id and tearDown clears the app's envars after tests that
 * set a session expiry. Current-member tests relaunch within one test to see what comes back from
 * the server and how sessionExpiry limits it.
 */
package galnofen.unity.androidbridge.membership;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.UUID;

import galnofen.android.Galnofen;
import galnofen.testing.Unity;
import galnofen.unity.androidbridge.core.GalnofenBridge;
import galnofen.unity.androidbridge.core.app.UnauthorizedAccessCallbackProxy;
import galnofen.unity.androidbridge.membership.MembershipBridge.MemberBridge;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class MembershipBridgeTest {
    /**
     * A random id per test instance keeps findOrCreate from finding a member that another test
     * linked to the same identity.
     */
    private final String FACEBOOK_42 = "{\"provider\":\"facebook\",\"id\":\"" + UUID.randomUUID() + "\"}";
    private final String group = UUID.randomUUID().toString();

    @Before
    public void setUp() throws Exception {
        Unity.reset();
        new MembershipCallbackProxy(group, "MembershipHandler");
    }

    @After
    public void tearDown() throws Exception {
        Unity.settle();
        // Restores empty envars so a sessionExpiry set by one test does not change membership in
        // the next.
        StandIns.galnofen().apps().getJSONObject("wizarddefense").put("envars", new JSONObject());
    }

    private static JSONObject params(JSONObject message) throws Exception {
        return message.getJSONObject("params");
    }

    /**
     * A member's objectId sits at params.member.objectId in each membership message.
     */
    private String memberObjectId(JSONObject message) throws Exception {
        return params(message).getJSONObject("member").getString("objectId");
    }

    @Test
    public void createThenFindWithIdAndIdentityBringBackTheMemberAndCargo() throws Exception {
        Unity.launchAuthorized();
        MembershipBridge.create("{\"n\":1}");
        JSONObject created = Unity.await(group, "onMemberCreate");
        assertEquals(1, params(created).getJSONObject("cargo").getInt("n"));
        // A newly created member has no linked identities yet.
        assertEquals(0, params(created).getJSONArray("identities").length());
        // Later messages are compared by this server member id.
        String id = MemberBridge.memberId(memberObjectId(created));

        MembershipBridge.findWithId(id, "{\"n\":2}");
        JSONObject found = Unity.await(group, "onMemberFind");
        assertEquals(2, params(found).getJSONObject("cargo").getInt("n"));
        assertEquals(id, MemberBridge.memberId(memberObjectId(found)));

        // Linking the identity lets the findWithIdentity below reach the same member.
        MembershipBridge.link(memberObjectId(created), FACEBOOK_42, "{}");
        Unity.await(group, "onMemberLink");
        MembershipBridge.findWithIdentity(FACEBOOK_42, "{\"n\":3}");
        // Waits for the second onMemberFind, since await would return the first one from
        // findWithId.
        Unity.until(() -> Unity.messages(group, "onMemberFind").size() == 2);
        assertEquals(id, MemberBridge.memberId(memberObjectId(Unity.messages(group, "onMemberFind").get(1))));
    }

    @Test
    public void findOrCreateCreatesOnceThenFinds() throws Exception {
        Unity.launchAuthorized();
        MembershipBridge.findOrCreate(FACEBOOK_42, "{}");
        JSONObject created = Unity.await(group, "onMemberCreate");
        assertEquals(new JSONObject(FACEBOOK_42).toString(), params(created).getJSONArray("identities").getJSONObject(0).toString());
        MembershipBridge.findOrCreate(FACEBOOK_42, "{}");
        JSONObject found = Unity.await(group, "onMemberFind");
        assertEquals(MemberBridge.memberId(memberObjectId(created)), MemberBridge.memberId(memberObjectId(found)));
        // Only one create: the second findOrCreate found the member linked by the first.
        assertEquals(1, Unity.messages(group, "onMemberCreate").size());
    }

    @Test
    public void linkAndUnlinkReportTheMembersIdentities() throws Exception {
        Unity.launchAuthorized();
        MembershipBridge.create("{}");
        String member = memberObjectId(Unity.await(group, "onMemberCreate"));
        MembershipBridge.link(member, FACEBOOK_42, "{\"step\":\"link\"}");
        JSONObject linked = Unity.await(group, "onMemberLink");
        assertEquals(1, params(linked).getJSONArray("identities").length());
        assertEquals("link", params(linked).getJSONObject("cargo").getString("step"));
        MembershipBridge.unlink(member, FACEBOOK_42, "{}");
        JSONObject unlinked = Unity.await(group, "onMemberUnlink");
        assertEquals(0, params(unlinked).getJSONArray("identities").length());
    }

    @Test
    public void anUnknownIdGivesTheExceptionWithTheCargoAndABadIdentitySendsNothing() throws Exception {
        Unity.launchAuthorized();
        // An identity without a provider is expected to send nothing, so the count of one below
        // proves that only findWithId replied.
        MembershipBridge.findWithIdentity("{\"id\":\"no provider\"}", "{}");
        MembershipBridge.findWithId("nobody", "{\"n\":9}");
        JSONObject failed = Unity.await(group, "onMemberFind");
        assertTrue(params(failed).getString("membershipException").contains("MEMBER_NOT_FOUND"));
        assertEquals(9, params(failed).getJSONObject("cargo").getInt("n"));
        // A failed find still carries an identities array, left empty.
        assertEquals(0, params(failed).getJSONArray("identities").length());
        assertEquals(1, Unity.messages(group, "onMemberFind").size());
    }

    @Test
    public void theCurrentMemberIsSetUnsetAndRestoredAfterARestart() throws Exception {
        Unity.launchAuthorized();
        assertNull(MembershipBridge.getCurrentMember());
        MembershipBridge.create("{}");
        String member = memberObjectId(Unity.await(group, "onMemberCreate"));
        String id = MemberBridge.memberId(member);
        // The local change is immediate, but the server records it for this device's install id
        // asynchronously, hence the wait.
        assertTrue(MembershipBridge.setCurrentMember(member));
        String installId = Galnofen.getDeviceId().getInstallId();
        Unity.until(() -> id.equals(StandIns.galnofen().currentMember(installId)));

        // The relaunch keeps server state, so the restored current member must be the same and not
        // expired.
        Unity.launchAuthorized();
        String current = new JSONObject(MembershipBridge.getCurrentMember()).getJSONObject("member").getString("objectId");
        assertEquals(id, MemberBridge.memberId(current));
        assertFalse(MemberBridge.isExpired(current));

        // Unsetting clears the local value at once, while the server update is again waited for
        // before relaunching.
        MembershipBridge.unsetCurrentMember();
        assertNull(MembershipBridge.getCurrentMember());
        Unity.until(() -> StandIns.galnofen().currentMember(installId) == null);
        Unity.launchAuthorized();
        assertNull(MembershipBridge.getCurrentMember());
    }

    @Test
    public void aSessionExpiryOfZeroKeepsTheMemberForThisRunOnly() throws Exception {
        // sessionExpiry 0 keeps the member current for this run, but a relaunch restores none.
        StandIns.galnofen().apps().getJSONObject("wizarddefense").put("envars", new JSONObject("{\"membership\":{\"sessionExpiry\":0}}"));
        Unity.launchAuthorized();
        MembershipBridge.create("{}");
        assertTrue(MembershipBridge.setCurrentMember(memberObjectId(Unity.await(group, "onMemberCreate"))));
        assertNotEquals(null, MembershipBridge.getCurrentMember());
        Unity.launchAuthorized();
        assertNull(MembershipBridge.getCurrentMember());
    }

    @Test
    public void aPositiveSessionExpiryExpiresTheMember() throws Exception {
        StandIns.galnofen().apps().getJSONObject("wizarddefense").put("envars", new JSONObject("{\"membership\":{\"sessionExpiry\":1}}"));
        Unity.launchAuthorized();
        MembershipBridge.create("{}");
        String member = memberObjectId(Unity.await(group, "onMemberCreate"));
        assertTrue(MembershipBridge.setCurrentMember(member));
        long expiry = MemberBridge.expiry(member);
        // With sessionExpiry 1 the expiry, in milliseconds, lands within the next 1000 ms.
        assertTrue(expiry > System.currentTimeMillis() && expiry <= System.currentTimeMillis() + 1000);

        // The real sleep passes the wall-clock expiry, and idleFor then runs main-looper work
        // posted up to 2 seconds ahead.
        Thread.sleep(1100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        JSONObject expired = Unity.await(group, "onMemberExpire");
        assertEquals(MemberBridge.memberId(member), MemberBridge.memberId(memberObjectId(expired)));
        assertTrue(MemberBridge.isExpired(member));
        assertNull(MembershipBridge.getCurrentMember());
    }

    @Test
    public void memberBridgeReadsAndResetsExpiryAndFallsBackForUnknownIds() throws Exception {
        Unity.launchAuthorized();
        MembershipBridge.create("{}");
        String member = memberObjectId(Unity.await(group, "onMemberCreate"));
        // Without a sessionExpiry envar, the expiry is Long.MAX_VALUE.
        assertEquals(Long.MAX_VALUE, MemberBridge.expiry(member));
        // A negative reset makes the member expired at once.
        MemberBridge.resetExpiry(member, -10);
        assertTrue(MemberBridge.isExpired(member));
        assertNull(MemberBridge.memberId("unknown"));
        // Unknown ids fall back to a null id, expiry -1 and expired.
        assertEquals(-1, MemberBridge.expiry("unknown"));
        assertTrue(MemberBridge.isExpired("unknown"));
    }

    @Test
    public void membershipDoesNothingWhenTheAppIsNotAuthorized() throws Exception {
        new UnauthorizedAccessCallbackProxy(group, "DenyHandler");
        JSONObject app = (JSONObject) StandIns.galnofen().apps().remove("wizarddefense");
        try {
            Unity.launch();
            Unity.await(group, "onAccessDeny");
            MembershipBridge.create("{}");
            GalnofenBridge.registerApiHanlder("memberFind");
            GalnofenBridge.executeApi("memberFind", "{\"id\":\"nobody\"}");
            // Waiting for this failure gives the earlier create time to run, so the empty
            // onMemberCreate check below is meaningful.
            Unity.await("memberFind", "handleFailure");
            assertTrue(Unity.messages(group, "onMemberCreate").isEmpty());
            assertNull(MembershipBridge.getCurrentMember());
        } finally {
            StandIns.galnofen().apps().put("wizarddefense", app);
        }
    }
}
