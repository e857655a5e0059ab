package standin;

import com.sun.net.httpserver.HttpExchange;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the game-services server (a game's server is not rebuilt). It knows the app ids of
 * its data file, keeps members in memory, and echoes each request's cargo in its reply (tests can
 * also make it unreachable):
 * {"method", "params", and "error" {"code", "message"} for a failure}.
 */
public class GalnofenServer extends StandIns.Handler {
    private final JSONObject apps;
    private final Map<String, JSONObject> members = new LinkedHashMap<String, JSONObject>();
    private final Map<String, String> currentMembers = new LinkedHashMap<String, String>();
    private final AtomicInteger nextId = new AtomicInteger(1);
    private volatile boolean reachable = true;

    GalnofenServer(String appsFile) throws Exception {
        apps = new JSONObject(new String(Files.readAllBytes(Paths.get(appsFile)), StandardCharsets.UTF_8));
    }

    /**
     * The registered apps by id, each with its cargo and plugin envars.
     */
    public JSONObject apps() {
        return apps;
    }

    /**
     * An unreachable server closes each connection without a reply.
     */
    public void setReachable(boolean reachable) {
        this.reachable = reachable;
    }

    /**
     * The id of the member that the install has set current, or null.
     */
    public synchronized String currentMember(String installId) {
        return currentMembers.get(installId);
    }

    @Override
    void serve(HttpExchange exchange) throws Exception {
        if (!reachable) {
            exchange.close();
            return;
        }
        JSONObject request = new JSONObject(StandIns.readBody(exchange));
        String method = request.getString("method");
        JSONObject params = request.optJSONObject("params");
        if (params == null) {
            params = new JSONObject();
        }
        JSONObject reply = new JSONObject().put("method", method);
        JSONObject out = new JSONObject();
        String error;
        synchronized (this) {
            error = answer(method, params, request.optString("installId"), out);
        }
        if (params.has("cargo")) {
            out.put("cargo", params.get("cargo"));
        }
        reply.put("params", out);
        if (error != null) {
            reply.put("error", new JSONObject().put("code", error).put("message", method + " failed"));
        }
        StandIns.reply(exchange, 200, "application/json", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Fills the reply's params; gives an error code, or null on success.
     */
    private String answer(String method, JSONObject params, String installId, JSONObject out) throws Exception {
        JSONObject member;
        switch (method) {
            case "appStart":
                JSONObject app = apps.optJSONObject(params.optString("appId"));
                out.put("authorized", app != null);
                if (app != null) {
                    out.put("cargo", app.optJSONObject("cargo"));
                    out.put("envars", app.optJSONObject("envars"));
                }
                return null;
            case "memberCreate":
                out.put("member", create(null));
                return null;
            case "memberFind":
                member = params.has("identity") ? findByIdentity(params.getJSONObject("identity")) : members.get(params.optString("id"));
                break;
            case "memberFindOrCreate":
                member = findByIdentity(params.getJSONObject("identity"));
                out.put("isNew", member == null);
                if (member == null) {
                    member = create(params.getJSONObject("identity"));
                }
                break;
            case "memberLink":
                member = members.get(params.optString("id"));
                if (member != null && findByIdentity(params.getJSONObject("identity")) == null) {
                    member.getJSONArray("identities").put(params.getJSONObject("identity"));
                }
                break;
            case "memberUnlink":
                member = members.get(params.optString("id"));
                if (member != null) {
                    member.put("identities", without(member.getJSONArray("identities"), params.getJSONObject("identity")));
                }
                break;
            case "memberSetCurrent":
                member = members.get(params.optString("id"));
                if (member != null) {
                    currentMembers.put(installId, member.getString("id"));
                }
                break;
            case "memberUnsetCurrent":
                member = members.get(params.optString("id"));
                if (member != null) {
                    currentMembers.remove(installId);
                }
                break;
            default:
                return "UNKNOWN_METHOD";
        }
        if (member == null) {
            return "MEMBER_NOT_FOUND";
        }
        out.put("member", member);
        return null;
    }

    private JSONObject create(JSONObject identity) throws Exception {
        String id = "member-" + nextId.getAndIncrement();
        JSONObject member = new JSONObject().put("id", id).put("identities", new JSONArray());
        if (identity != null) {
            member.getJSONArray("identities").put(identity);
        }
        members.put(id, member);
        return member;
    }

    private JSONObject findByIdentity(JSONObject identity) throws Exception {
        for (JSONObject member : members.values()) {
            if (without(member.getJSONArray("identities"), identity).length() < member.getJSONArray("identities").length()) {
                return member;
            }
        }
        return null;
    }

    private static JSONArray without(JSONArray identities, JSONObject identity) throws Exception {
        JSONArray rest = new JSONArray();
        for (int i = 0; i < identities.length(); i++) {
            JSONObject each = identities.getJSONObject(i);
            if (!(each.optString("provider").equals(identity.optString("provider")) && each.optString("id").equals(identity.optString("id")))) {
                rest.put(each);
            }
        }
        return rest;
    }
}
