/*
 * Connects the plugin host to the Kochava tracker. init builds a Feature from appId and an
 * optional currency, activity resume and pause start and end its sessions, app events are turned
 * into codes through the ppa mapping, and completed purchases are sent as events when trackIap is
 * on. The limit-tracking flag is derived from envars and the opt-out service. It is re-applied
 * whenever envars load or update or the opt-out state changes. The tracker field is the only state
 * these callbacks share.
 */
package galnofen.android.plugins;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.kochava.android.tracker.Feature;
import com.kochava.android.tracker.ReferralCapture;

import java.util.HashMap;
import java.util.Map;

import galnofen.android.appevent.AppEventCallback;
import galnofen.android.appevent.impl.TrackIapCallback;
import galnofen.android.appevent.impl.TrackIapInfo;
import galnofen.android.core.plugin.BasePlugin;
import galnofen.android.core.plugin.anotations.Plugin;
import galnofen.android.core.plugin.callbacks.ActivityLifecycleCallback;
import galnofen.android.core.plugin.callbacks.EnvarsLifecycleCallback;
import galnofen.android.core.plugin.interfaces.InstallReferralPlugin;
import galnofen.android.optout.OptOutChangeCallback;
import galnofen.android.util.Logger;
import galnofen.android.util.Mappings;

@Plugin(preload = true, version = "1.2")
public class KochavaPlugin extends BasePlugin implements
        galnofen.android.core.plugin.interfaces.Plugin,
        InstallReferralPlugin,
        ActivityLifecycleCallback,
        AppEventCallback,
        TrackIapCallback,
        OptOutChangeCallback,
        EnvarsLifecycleCallback {
    /**
     * Envars switch, default false, that enables purchase reporting.
     */
    private static final String KEY_IAPTRACKING = "trackIap";
    private static final Logger log = new Logger(KochavaPlugin.class);
    /**
     * Set in init; the session, event and limit-tracking paths skip their call while it is null.
     */
    private Feature tracker;

    @Override
    public void init() {
        // appId has no default and is required, while currency is optional and selects which
        // constructor is used.
        final String appId = this.getEnvars().optString("appId", null);
        final String currency = this.getEnvars().optString("currency", null);
        final boolean isDebugMode = this.getEnvars().optBoolean("debug", false);
        if (appId == null) {
            throw new IllegalArgumentException("invalid appId");
        }
        if (currency == null) {
            tracker = new Feature(this.getGalnofenContext().getContext(), appId);
        } else {
            tracker = new Feature(this.getGalnofenContext().getContext(), appId, currency);
        }
        // Applied as soon as the tracker exists, so the limit flag is in place before any session
        // starts.
        setAppLimitTracking();
        Feature.setErrorDebug(isDebugMode);
    }

    @Override
    public void onInstall(Context context, Intent intent) {
        // Forwards the referral broadcast to the SDK's own capture receiver.
        new ReferralCapture().onReceive(context, intent);
        log.d("installation referred");
    }

    @Override
    public void onResume(Activity activity) {
        // Each resume opens a session and each pause closes one, so sessions follow the activity
        // in the foreground.
        super.onResume(activity);
        if (tracker != null) {
            tracker.startSession();
        }
    }

    @Override
    public void onPause(Activity activity) {
        super.onPause(activity);
        if (tracker != null) {
            tracker.endSession();
        }
    }

    @Override
    public void onEvent(String eventName, Map<String, String> args, Activity activity) {
        // Events are dropped silently while the plugin is disabled.
        if (this.isEnabled()) {
            if (eventName == null) {
                log.w("kochava reportEvent key: %s mapping not found.", eventName);
            } else {
                // Only event names with an entry in the ppa mapping are sent; the mapped string
                // becomes the event name and the data is empty.
                final String ppaCodes = getPpaCodes(eventName);
                if (ppaCodes != null) {
                    log.d("kochava reportEvent %s.", ppaCodes);
                    if (tracker != null) {
                        tracker.event(ppaCodes, "");
                    }
                } else {
                    log.w("kochava reportEvent key: %s mapping not found.", eventName);
                }
            }
        }
    }

    private String getPpaCodes(String key) {
        // The mapping is rebuilt from envars on each call, so ppa changes take effect at the next
        // event.
        return new Mappings(getEnvars().optJSONObject("ppa")).map(key);
    }

    @Override
    public void onPurchaseEventRequest(TrackIapInfo trackIapInfo) {
    }

    @Override
    public void onPurchaseEventComplete(TrackIapInfo trackIapInfo) {
        if (getEnvars().optBoolean(KEY_IAPTRACKING, false)) {
            // The SKU is the event name and the price is sent as its decimal string, for example
            // 0.99 becomes "0.99".
            tracker.event(trackIapInfo.getAppStoreSku(), String.valueOf(trackIapInfo.getPrice()));
            log.d("Kochava payment sent");
        }
    }

    @Override
    public void onPurchaseEventCancel(TrackIapInfo trackIapInfo) {
    }

    @Override
    public void onPurchaseEventFail(TrackIapInfo trackIapInfo, HashMap<String, String> error) {
    }

    @Override
    public void onRestoreEventRequest() {
    }

    @Override
    public void onRestoreEventComplete(HashMap<String, String> params) {
    }

    @Override
    public void onRestoreEventFail(HashMap<String, String> error) {
    }

    @Override
    public void onChanged() {
        // Opt-out changes and both envars callbacks all re-apply the same limit flag.
        this.setAppLimitTracking();
    }

    private void setAppLimitTracking() {
        if (tracker != null) {
            // True only when supportOptOut, which defaults to true, is on and the usage tracking
            // flag is true.
            tracker.setAppLimitTracking(this.getEnvars().optBoolean("supportOptOut", true)
                    && this.getGalnofenServices().getOptOut().getUsageTracking());
        }
    }

    @Override
    public void onEnvarsUpdate() {
        this.setAppLimitTracking();
    }

    @Override
    public void onEnvarsLoaded() {
        this.setAppLimitTracking();
    }

}
