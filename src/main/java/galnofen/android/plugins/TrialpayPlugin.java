/*
 * Serves offerwall takeovers through the TrialPay SDK. init registers one touchpoint with the
 * integration code and sets this plugin as the SDK's event listener. loadTakeover reports the
 * load, opens the offerwall and queues the request. When the SDK reports the offerwall closed,
 * onEvent removes the oldest queued request and fires its dismiss callback. setDefaultValues fills
 * a missing feature with offerwall, which both isAvailable and loadTakeover require.
 */
package galnofen.android.plugins;

import com.trialpay.android.base.TrialpayManager;

import java.util.concurrent.ConcurrentLinkedQueue;

import galnofen.android.GalnofenException;
import galnofen.android.core.plugin.BasePlugin;
import galnofen.android.core.plugin.anotations.Plugin;
import galnofen.android.takeover.impl.TakeoverRequest;
import galnofen.android.takeover.impl.plugin.interfaces.TakeoverPlugin;
import galnofen.android.util.Logger;

/**
 * A plugin used for takeover that utilizes trialpay android sdk.
 */
@Plugin(version = "1.2")
public class TrialpayPlugin extends BasePlugin implements TakeoverPlugin,
    galnofen.android.core.plugin.interfaces.Plugin,
    TrialpayManager.EventListener {

    /**
     * The single touchpoint name, used both to register the integration code and to open the
     * offerwall.
     */
    private static final String DEFAULT_TOUCHPOINT = "_";
    private static final Logger log = new Logger(TrialpayPlugin.class);
    private static final String KEY_INTEGRATION_CODE = "integrationCode";
    /**
     * Requests whose offerwall has been opened; loadTakeover adds to it and onEvent removes one
     * request per close event, oldest first.
     */
    private final ConcurrentLinkedQueue<TakeoverRequest> takeoverRequests =
        new ConcurrentLinkedQueue<TakeoverRequest>();

    @Override
    public void init() {
        String intergrationCode = this.getEnvars().optString(KEY_INTEGRATION_CODE, null);
        // Missing integration code stops init with an exception, because the touchpoint cannot be
        // registered without it.
        if (intergrationCode == null) {
            throw new IllegalArgumentException("invalid integration code");
        }
        // The SDK instance is obtained with whichever activity is current at init time.
        final TrialpayManager trialpayManager = TrialpayManager.getInstance(this
            .getGalnofenServices()
            .getActivityLifecycleHandler()
            .getCurrentActivity());
        // The install id from the device id is used as the SDK's sid.
        trialpayManager.setSid(this.getGalnofenContext().getDeviceId()
            .getInstallId());
        trialpayManager.registerVic(DEFAULT_TOUCHPOINT, intergrationCode);
        trialpayManager.setOnEventListener(this);
    }

    @Override
    public boolean isAvailable(TakeoverRequest takeoverRequest) {
        return takeoverRequest.getFeature().equals("offerwall");
    }

    @Override
    public void loadTakeover(TakeoverRequest takeoverRequest) {
        if (takeoverRequest.getFeature().equals("offerwall")) {
            // The load callback fires before the view decision, so a request can receive
            // onTakeoverLoad followed by onTakeoverFail.
            takeoverRequest.getCallback().onTakeoverLoad(takeoverRequest.getTakeoverEvent(),
                takeoverRequest.getTakeoverResponse());
            if (takeoverRequest.getTakeoverResponse().isShowBuiltInView()) {// display offerwall by
                                                                            // default
                TrialpayManager.getInstance(takeoverRequest.getTakeoverEvent().getActivity())
                    .openOfferwall(DEFAULT_TOUCHPOINT);
                this.takeoverRequests.offer(takeoverRequest);
            } else {
                // Fails with a null exception when the built-in view is off, unlike the
                // non-offerwall branch, which passes one.
                takeoverRequest.getCallback().onTakeoverFail(takeoverRequest.getTakeoverEvent(),
                    null);
            }
        } else {
            GalnofenException e = new GalnofenException("feature is not offerwall");
            takeoverRequest.getTakeoverEvent().addException(e);
            takeoverRequest.getCallback().onTakeoverFail(takeoverRequest.getTakeoverEvent(), e);
        }
    }

    @Override
    public TakeoverRequest setDefaultValues(TakeoverRequest takeoverRequest) {
        // Only a null feature is replaced; any other value is left for isAvailable and
        // loadTakeover to reject.
        if (takeoverRequest.getFeature() == null) {
            takeoverRequest.setFeature("offerwall");
        }
        return takeoverRequest;
    }

    @Override
    public void onEvent(String eventMessage) {
        // Other SDK messages are ignored, and a close event with an empty queue does nothing.
        if ("offerwall_close".equals(eventMessage)) {
            final TakeoverRequest takeoverRequest = takeoverRequests.poll();
            if (takeoverRequest != null) {
                takeoverRequest.getCallback().onTakeoverDismiss(takeoverRequest.getTakeoverEvent());
            }
        }
    }
}
