package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsExchange;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the adPOPcorn ad server (not rebuilt). It serves the campaign list of its data file
 * and the images beside it, records tracking, impressions and connects, serves the notification
 * messages each device has not read, and the reward items pending for each user (echoing the
 * client's verify value) until they are completed. Over https it keeps each campaign's
 * participation: its info, the join (with the redirect), the signed install report and the reward
 * claim, which completes the campaign. The requests' parameters are the URL-safe Base64 query
 * strings that the SDK sends, beside plain ones.
 */
public class AdpopcornServer extends StandIns.Handler {
    private final String dataFile;
    private JSONObject data;
    private final Path images;
    private final List<Map<String, String>> requests = new ArrayList<Map<String, String>>();
    private final Set<String> readMessages = new HashSet<String>();
    private final Set<String> completedRewards = new HashSet<String>();
    private final Set<String> joined = new HashSet<String>();
    private final Set<String> installed = new HashSet<String>();
    private volatile boolean failing;

    AdpopcornServer(String dataFile, String imageFolder) throws Exception {
        this.dataFile = dataFile;
        this.images = Paths.get(imageFolder);
        reset();
    }

    /**
     * The campaign list it serves; tests may change it.
     */
    public JSONObject campaignList() throws Exception {
        return data.getJSONObject("CampaignList");
    }

    /**
     * Makes every API call answer with a server error (HTTP 500).
     */
    public void setFailing(boolean failing) {
        this.failing = failing;
    }

    /**
     * The API calls received so far, each as its decoded parameters with "method" and "https"
     * (whether it came over https).
     */
    public synchronized List<Map<String, String>> requests() {
        return new ArrayList<Map<String, String>>(requests);
    }

    /**
     * Back to the data file's campaigns, with nothing received, read, joined or completed.
     */
    public synchronized void reset() throws Exception {
        data = new JSONObject(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
        requests.clear();
        readMessages.clear();
        completedRewards.clear();
        joined.clear();
        installed.clear();
        failing = false;
    }

    @Override
    void serve(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/adpopcorn/images/")) {
            Path file = images.resolve(path.substring("/adpopcorn/images/".length()).replace("/", ""));
            if (Files.exists(file)) {
                StandIns.reply(exchange, 200, "image/png", Files.readAllBytes(file));
            } else {
                StandIns.reply(exchange, 404, "text/plain", new byte[0]);
            }
            return;
        }
        String method = path.substring(path.lastIndexOf('/') + 1).toLowerCase(Locale.US);
        Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
        query.putAll(form(StandIns.readBody(exchange)));
        Map<String, String> params = new HashMap<String, String>(query);
        for (String key : new String[] { "q", "querystring" }) {
            if (query.containsKey(key)) {
                for (String pair : new String(Base64.getUrlDecoder().decode(query.get(key)), StandardCharsets.UTF_8).split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) {
                        params.put(pair.substring(0, eq), pair.substring(eq + 1));
                    }
                }
            }
        }
        params.put("method", method);
        params.put("https", String.valueOf(exchange instanceof HttpsExchange));
        synchronized (this) {
            requests.add(params);
        }
        if (failing) {
            StandIns.reply(exchange, 500, "text/plain", "server error".getBytes(StandardCharsets.UTF_8));
            return;
        }
        StandIns.reply(exchange, 200, "application/json", answer(method, params).toString().getBytes(StandardCharsets.UTF_8));
    }

    private synchronized JSONObject answer(String method, Map<String, String> params) throws Exception {
        String device = params.get("puid");
        String usn = params.containsKey("usn") ? params.get("usn") : "";
        switch (method) {
            case "getcampaigndatabyencodedquery":
                return campaignList();
            case "getmessagebyreceiverencode":
                JSONArray unread = new JSONArray();
                JSONArray messages = data.getJSONArray("Messages");
                for (int i = 0; i < messages.length(); i++) {
                    if (!readMessages.contains(device + "/" + messages.getJSONObject(i).getString("MessageKey"))) {
                        unread.put(messages.getJSONObject(i));
                    }
                }
                return new JSONObject().put("Result", true).put("Messages", unread);
            case "readmessageencode":
                readMessages.add(device + "/" + params.get("messageKey"));
                return new JSONObject().put("Result", true);
            case "getpendingrewarditems":
                JSONArray pending = new JSONArray();
                JSONArray rewards = data.getJSONArray("PendingRewards");
                for (int i = 0; i < rewards.length(); i++) {
                    JSONObject reward = new JSONObject(rewards.getJSONObject(i).toString());
                    reward.put("RTID", reward.getString("RTID") + "-" + usn);
                    if (!completedRewards.contains(reward.getString("RTID"))) {
                        pending.put(reward);
                    }
                }
                return new JSONObject().put("Result", true).put("ResultCode", 1).put("ResultMsg", "success")
                        .put("ClientVerify", params.get("cv")).put("GUSN", "g-" + usn).put("USN", usn)
                        .put("Signed", Integer.toHexString((params.get("cv") + usn).hashCode())).put("RewardInfos", pending);
            case "completependingrewarditem":
                completedRewards.add(params.get("rtid"));
                return new JSONObject().put("Result", true);
            case "getparticipationinfo":
                JSONObject campaign = campaign("Auth", params.get("authKey"));
                if (campaign == null || campaign.getBoolean("IsComplete")) {
                    return new JSONObject().put("Result", false).put("ResultCode", campaign == null ? 404 : 2000).put("ResultMsg", "not open");
                }
                String key = campaign.getString("Key");
                return new JSONObject().put("Result", true).put("ResultCode", 1).put("ResultMsg", "success")
                        .put("Auth", "pt-" + key).put("Status", joined.contains(key) ? 50 : 0);
            case "participateevent":
                campaign = byPtid(params.get("authKey"));
                if (campaign == null) {
                    return new JSONObject().put("Result", false).put("ResultCode", 404).put("ResultMsg", "unknown campaign").put("RedirectURL", "");
                }
                joined.add(campaign.getString("Key"));
                return new JSONObject().put("Result", true).put("ResultCode", 1).put("ResultMsg", "success")
                        .put("RedirectURL", campaign.getString("RedirectURL")).put("Auth", params.get("authKey")).put("Status", 50);
            case "requestappschemerewardencode":
                campaign = byPtid(params.get("ptid"));
                boolean signed = campaign != null && hmac(campaign.getString("Key"), params.get("puid") + params.get("ptid")).equals(params.get("sign"));
                if (signed) {
                    installed.add(campaign.getString("Key"));
                }
                return new JSONObject().put("Result", signed).put("ResultCode", signed ? 1 : 300).put("ResultMsg", signed ? "success" : "bad signature");
            case "getrewardeditem":
                campaign = byPtid(params.get("tpid"));
                if (campaign == null || !joined.contains(campaign.getString("Key"))
                        || (campaign.getJSONObject("Badge").getInt("Type") == 7 && !installed.contains(campaign.getString("Key")))) {
                    return new JSONObject().put("Result", false).put("ResultCode", 100).put("ResultMsg", "participation not confirmed");
                }
                campaign.put("IsComplete", true);
                JSONObject item = campaign.getJSONArray("Items").getJSONObject(0);
                return new JSONObject().put("Result", true).put("ResultCode", 1).put("ResultMsg", "success")
                        .put("Item", new JSONObject().put("ImageURL", item.getString("ImageUrl")).put("ItemName", item.getString("Name"))
                                .put("ItemKey", item.getString("ItemKey")).put("Quantity", item.getString("Quantity")));
            case "tracking":
            case "getadpopcorn":
                return new JSONObject().put("Result", true);
            default:
                return new JSONObject().put("Result", false).put("ResultCode", 404).put("ResultMsg", "unknown method " + method);
        }
    }

    private JSONObject campaign(String field, String value) throws Exception {
        JSONArray campaigns = campaignList().getJSONArray("Campaigns");
        for (int i = 0; i < campaigns.length(); i++) {
            if (campaigns.getJSONObject(i).getString(field).equals(value)) {
                return campaigns.getJSONObject(i);
            }
        }
        return null;
    }

    private JSONObject byPtid(String ptid) throws Exception {
        return ptid != null && ptid.startsWith("pt-") ? campaign("Key", ptid.substring(3)) : null;
    }

    private static String hmac(String key, String text) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        StringBuilder hex = new StringBuilder();
        for (byte b : mac.doFinal(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    private static Map<String, String> form(String text) throws Exception {
        Map<String, String> map = new HashMap<String, String>();
        if (text != null && !text.isEmpty()) {
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return map;
    }
}
