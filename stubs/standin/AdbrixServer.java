package standin;

import com.sun.net.httpserver.HttpExchange;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the ADBrix tracking server (not rebuilt). It decrypts the `j` field with the hash
 * key of one of the apps in its data file, keeps the records it received, and answers Result true;
 * GetReferral also gives the conversion keys, referral key and user number computed from what it
 * holds. Tests can make it unreachable, stall or answer false.
 */
public class AdbrixServer extends StandIns.Handler {
    private final JSONObject hashKeys;
    private final List<JSONObject> tracking = new ArrayList<JSONObject>();
    private final List<JSONObject> demographics = new ArrayList<JSONObject>();
    private final List<JSONObject> referrals = new ArrayList<JSONObject>();
    private final Map<String, Integer> userNumbers = new HashMap<String, Integer>();
    private volatile boolean reachable = true;
    private volatile boolean result = true;
    private volatile boolean stalling;

    AdbrixServer(String appsFile) throws Exception {
        hashKeys = new JSONObject(new String(Files.readAllBytes(Paths.get(appsFile)), StandardCharsets.UTF_8));
    }

    public void setReachable(boolean reachable) {
        this.reachable = reachable;
    }

    public void setResult(boolean result) {
        this.result = result;
    }

    /**
     * Makes it hold each request for 11 s, past the tracker's 10 s read timeout, then close it
     * unanswered.
     */
    public void setStalling(boolean stalling) {
        this.stalling = stalling;
    }

    /**
     * The tracking requests received, each with its "activity_info" records.
     */
    public synchronized List<JSONObject> tracking() {
        return new ArrayList<JSONObject>(tracking);
    }

    /**
     * Every activity record received, in order, each with group, activity, param, prev_group and
     * prev_activity.
     */
    public synchronized List<JSONObject> records() {
        List<JSONObject> records = new ArrayList<JSONObject>();
        for (JSONObject request : tracking) {
            JSONArray info = request.optJSONArray("activity_info");
            for (int i = 0; info != null && i < info.length(); i++) {
                records.add(info.optJSONObject(i));
            }
        }
        return records;
    }

    public synchronized List<JSONObject> demographics() {
        return new ArrayList<JSONObject>(demographics);
    }

    public synchronized List<JSONObject> referrals() {
        return new ArrayList<JSONObject>(referrals);
    }

    public synchronized void clear() {
        tracking.clear();
        demographics.clear();
        referrals.clear();
        reachable = true;
        result = true;
        stalling = false;
    }

    @Override
    void serve(HttpExchange exchange) throws Exception {
        // read once, so a request held past a later test's clear() still goes unanswered
        boolean stall = stalling;
        if (stall) {
            Thread.sleep(11000);
        }
        if (!reachable || stall) {
            exchange.close();
            return;
        }
        Map<String, String> form = new HashMap<String, String>();
        for (String pair : StandIns.readBody(exchange).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        JSONObject payload = decrypt(form.get("j"));
        JSONObject reply = new JSONObject().put("Result", result);
        String path = exchange.getRequestURI().getPath();
        synchronized (this) {
            if (result && path.endsWith("/v1/tracking")) {
                tracking.add(payload);
            } else if (result && path.endsWith("/SetUserDemographic")) {
                demographics.add(payload);
            } else if (result && path.endsWith("/GetReferral")) {
                referrals.add(payload);
                String device = payload.getJSONObject("device").optString("openudid");
                Integer userNo = userNumbers.get(device);
                if (userNo == null) {
                    userNo = userNumbers.size() + 1;
                    userNumbers.put(device, userNo);
                }
                String conversionKey = payload.optString("conversion_key");
                reply.put("Data", new JSONObject()
                        .put("conversion_key_list", new JSONArray().put(conversionKey.isEmpty() ? "-1" : conversionKey))
                        .put("referralKey", "ref-" + userNo)
                        .put("user_no", String.valueOf(userNo)));
            }
        }
        StandIns.reply(exchange, 200, "application/json", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Tries the hash key of each app it knows.
     */
    private JSONObject decrypt(String j) throws Exception {
        byte[] data = Base64.getDecoder().decode(j);
        for (Iterator<String> apps = hashKeys.keys(); apps.hasNext();) {
            byte[] key = new byte[16];
            byte[] hash = hashKeys.getString(apps.next()).getBytes(StandardCharsets.UTF_8);
            System.arraycopy(hash, 0, key, 0, Math.min(hash.length, key.length));
            try {
                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(key));
                return new JSONObject(new String(cipher.doFinal(data), StandardCharsets.UTF_8));
            } catch (Exception wrongKey) {
                // try the next app's key
            }
        }
        throw new IllegalArgumentException("no known hash key decrypts the payload");
    }
}
