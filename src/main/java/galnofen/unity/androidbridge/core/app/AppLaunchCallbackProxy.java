/*
 * Forwards the SDK's app-launch event to Unity as a callback message tagged with the proxy's group
 * id and handler class.
 */
package galnofen.unity.androidbridge.core.app;

import java.util.HashMap;

import galnofen.android.app.AppLaunchCallback;
import galnofen.unity.androidbridge.core.BaseGalnofenCallbackProxy;
import galnofen.unity.androidbridge.core.GalnofenBridge;
import galnofen.unity.androidbridge.core.UnityMessageFactory;

import org.json.JSONObject;

public class AppLaunchCallbackProxy extends BaseGalnofenCallbackProxy implements AppLaunchCallback {

    public AppLaunchCallbackProxy(String objectGroupId, String handlerClass) {
        super(objectGroupId, handlerClass);
    }

    @SuppressWarnings("serial")
    @Override
    public void onAppLaunch(final long lastLaunchTime, final long totalLaunches, final boolean isNewDay) {
        // The anonymous HashMap subclass fills itself in its initializer, hence the serial warning
        // suppression. The launch time is sent under the key "lastLaunchTs", not under the
        // parameter's name.
        JSONObject msgJson = UnityMessageFactory.createCallbackMessage(getObjectGroupId(), getHandlerClass(), "onAppLaunch", "AppLaunchCallback", new HashMap<String, Object>(){{
            try {
                put("lastLaunchTs", lastLaunchTime);
                put("totalLaunches", totalLaunches);
                put("isNewDay", isNewDay);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }});
        GalnofenBridge.sendMessageToUnity(msgJson);
    }

}
