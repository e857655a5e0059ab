/*
 * Holds the current member for the membership API, persists it locally and expires it after a
 * configurable session length. setCurrentMember stamps an expiry, keeps the member in memory and
 * notifies the API. Depending on sessionExpiry, it also resumes the expiry task and saves the JSON
 * under cMember. getCurrentMember restores from that entry when memory is empty. The recurring
 * sessionTask shares the instance lock with the set and unset methods, fires the expire callback
 * and unsets an expired member. The remaining methods build JSON parameters and hand them to the
 * API manager for find, create, find-or-create, link and unlink.
 */
package galnofen.android.plugins;

import galnofen.android.core.api.exception.ApiException;
import galnofen.android.core.callback.ChannelManager;
import galnofen.android.core.plugin.BaseSystemPlugin;
import galnofen.android.core.plugin.anotations.Plugin;
import galnofen.android.core.plugin.callbacks.EnvarsLifecycleCallback;
import galnofen.android.core.plugin.interfaces.SystemPlugin;
import galnofen.android.core.task.RecurringCountdown;
import galnofen.android.core.task.Task;
import galnofen.android.membership.Identity;
import galnofen.android.membership.Member;
import galnofen.android.membership.MembershipCallback;
import galnofen.android.membership.MembershipException;
import galnofen.android.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

@Plugin(preload = true, version = "1.2")
public class MembershipPlugin extends BaseSystemPlugin implements
    galnofen.android.core.plugin.interfaces.Plugin,
    SystemPlugin,
    EnvarsLifecycleCallback {

    private static Logger log = Logger.getLogger(MembershipPlugin.class, "membership");
    /**
     * Guarded by the instance lock in setCurrentMember, unsetCurrentMember and the expiry task;
     * getCurrentMember reads it without that lock.
     */
    private Member currentMember = null;
    /**
     * Expiry checker whose countdown stays paused unless a member is set with a positive
     * sessionExpiry; unsetCurrentMember pauses it again.
     */
    private Task sessionTask = new Task(new RecurringCountdown(2)) {

        @Override
        public String getName() {
            return "MembershipSessionExpiry";
        }

        @Override
        protected void execute() {
            // On expiry the callback is fired before the member is cleared, so the callback still
            // sees the expired member. The check and the unset hold the plugin's lock, so a member
            // set meanwhile is not the one cleared.
            synchronized (MembershipPlugin.this) {
                if (currentMember != null && currentMember.isExpired()) {
                    try {
                        log.d("current member expired");
                        final ChannelManager cm = getCallbackCenter().getChannelManager();
                        final MembershipCallback cb = getCallbackCenter().getCallback(
                            MembershipCallback.class,
                            cm.getDefaultChannel(), cm.getSystemChannel());
                        cb.onMemberExpire(currentMember);
                        unsetCurrentMember();
                    } catch (Throwable t) {
                        log.e(t);
                    }
                }
            }
        }
    };

    @Override
    public void init() {
        // Paused before it is started, so no expiry check runs until setCurrentMember resumes it.
        sessionTask.getCountdown().pause();
        runTask(sessionTask);
        // Restores a member saved in an earlier run, if one exists.
        getCurrentMember();
    }

    /**
     * sessionExpiry is in seconds, and a missing (-1), zero or negative value means no expiry,
     * returned as Long.MAX_VALUE. For example, 3600 gives the current time plus 3,600,000 ms.
     */
    private long getEnvarsSessionExpiry() {
        long exp = getEnvars().optLong("sessionExpiry", -1);
        return (exp <= 0) ? Long.MAX_VALUE : System.currentTimeMillis() + exp * 1000;

    }

    private boolean shouldPersistMember() {
        // Only an explicit 0 disables persistence, so -1 persists with no expiry, 0 neither
        // persists nor expires, and 3600 both persists and expires.
        return !(getEnvars().optLong("sessionExpiry", -1) == 0);
    }

    private boolean shouldCheckExpiry() {
        // Only a positive sessionExpiry enables the expiry task.
        return getEnvars().optLong("sessionExpiry", -1) > 0;
    }

    /**
     * A null member fails at setExpiry; like every failure here, it is wrapped in a
     * MembershipException.
     */
    public synchronized void setCurrentMember(Member member) throws MembershipException {
        try {
            member.setExpiry(getEnvarsSessionExpiry());
            // The field is set before the API call, so if that call fails the member stays current
            // in memory even though the method throws.
            this.currentMember = member;
            getGalnofenServices().getApiManager().execute(
                "memberSetCurrent",
                member.toJson()
            );
            log.e("set expiry %d", getEnvarsSessionExpiry());

            if (shouldCheckExpiry()) {
                sessionTask.getCountdown().resume();
            }

            if (shouldPersistMember()) {
                log.d("saving current member: %s", member.getId());
                saveCurrentMember(member);
            }

        } catch (Exception e) {
            log.e("Failed to save current User", e);
            throw new MembershipException("Internal Error", e);
        }

    }

    /**
     * Stores the member JSON under cMember; failures are only logged, and a member that could not
     * be saved is not restored later.
     */
    public void saveCurrentMember(final Member member) {
        try {
            save("cMember", member.toJson().toString());
        } catch (Exception e) {
            log.d(e);
        }
    }

    public synchronized void unsetCurrentMember() {
        try {
            // The countdown is paused before anything is cleared, so the expiry task does not act
            // on a member that is being removed.
            sessionTask.getCountdown().pause();
            final Member m = this.currentMember;
            this.currentMember = null;
            // The stored "cMember" entry goes first, so a failing API call (or no current member)
            // cannot bring the member back at the next getCurrentMember.
            remove("cMember");
            getGalnofenServices().getApiManager().execute(
                "memberUnsetCurrent", m.toJson());

        } catch (Exception e) {
            log.d("Failed to unset current User", e);
        }

    }

    /**
     * Memory is checked first. Otherwise the stored cMember JSON is parsed and passed through
     * setCurrentMember, which gives the member a fresh expiry from now, sends memberSetCurrent
     * again and saves it again. Any failure, such as malformed JSON, returns null.
     */
    public Member getCurrentMember() {
        try {
            if (currentMember != null) {
                return currentMember;
            } else {

                String userJsonString = (String) get("cMember");
                if (userJsonString != null) {
                    setCurrentMember(new Member(new JSONObject(userJsonString)));
                }
            }

            return currentMember;

        } catch (Exception e) {
            log.e("Failed to load current User", e);
            return null;
        }
    }

    /**
     * Sends memberFind with the id and optional cargo; no result is returned from this method.
     */
    public void find(String id, JSONObject cargo) throws JSONException,
        MembershipException, ApiException {

        if (id == null) {
            throw new MembershipException("Invalid argument, id null");
        }

        JSONObject params = new JSONObject();
        params.put("id", id);
        if (cargo != null) {
            params.put("cargo", cargo);
        }

        getGalnofenServices().getApiManager().execute(
            "memberFind", params);

    }

    /**
     * Same request as the id lookup, but keyed by the identity's JSON.
     */
    public void find(Identity identity, JSONObject cargo)
        throws JSONException, MembershipException, ApiException {
        JSONObject params = new JSONObject();
        params.put("identity", identity.toJson());
        if (cargo != null) {
            params.put("cargo", cargo);
        }
        getGalnofenServices().getApiManager().execute(
            "memberFind", params);
    }

    /**
     * With null cargo, the request carries an empty JSON object.
     */
    public void create(JSONObject cargo) throws JSONException,
        MembershipException, ApiException {
        JSONObject params = new JSONObject();
        if (cargo != null) {
            params.put("cargo", cargo);
        }
        getGalnofenServices().getApiManager().execute(
            "memberCreate", params);
    }

    public void findOrCreate(Identity identity, JSONObject cargo)
        throws JSONException,
        MembershipException, ApiException {
        // Unlike the identity-based find, a null identity is rejected here before any parameters
        // are built.
        if (identity == null) {
            throw new MembershipException("Identity null");
        }
        JSONObject params = new JSONObject();
        params.put("identity", identity.toJson());
        if (cargo != null) {
            params.put("cargo", cargo);
        }
        getGalnofenServices().getApiManager().execute(
            "memberFindOrCreate", params);

    }

    public void link(Member member, Identity identity, JSONObject cargo)
        throws JSONException, ApiException,
        MembershipException {

        if (identity == null) {
            throw new MembershipException("Invalid Argument");
        }

        if (member == null) {
            throw new MembershipException("Invalid Argument");
        }

        // Params start as the member's own JSON, with identity and optional cargo added on top, so
        // those two keys override any same-named fields of the member.
        JSONObject params = member.toJson();
        params.put("identity", identity.toJson());
        if (cargo != null) {
            params.put("cargo", cargo);
        }
        getGalnofenServices().getApiManager().execute("memberLink", params);

    }

    public void unlink(Member member, Identity identity, JSONObject cargo)
        throws JSONException, ApiException,
        MembershipException {

        if (identity == null) {
            throw new MembershipException("Invalid Argument");
        }

        if (member == null) {
            throw new MembershipException("Invalid Argument");
        }

        // Same parameter shape as link, sent as memberUnlink.
        JSONObject params = member.toJson();
        params.put("identity", identity.toJson());
        if (cargo != null) {
            params.put("cargo", cargo);
        }
        getGalnofenServices().getApiManager().execute("memberUnlink", params);

    }

    @Override
    public JSONObject getDefaultEnvars() throws JSONException {
        return null;
    }

    @Override
    public void onEnvarsUpdate() {
        // When sessionExpiry is 0, the stored member is deleted but the in-memory current member
        // is kept.
        if (!shouldPersistMember()) {
            remove("cMember");
        }
    }

    @Override
    public void onEnvarsLoaded() {
        onEnvarsUpdate();

    }

}
