package galnofen.unity.androidbridge.core;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import galnofen.android.core.callback.CallbackCenter;
import galnofen.android.core.callback.GalnofenCallback;

/**
 * Base of the callback proxies that Unity creates. A new proxy is registered on the callback
 * center's default channel and kept by ObjectManager in its object group, until Unity releases the
 * group.
 */
public abstract class BaseGalnofenCallbackProxy implements GalnofenCallback {
    private final String objectGroupId;
    private final String handlerClass;

    public BaseGalnofenCallbackProxy(String objectGroupId, String handlerClass) {
        // The fields are set before this is handed out below, so anyone who receives it sees them.
        this.objectGroupId = objectGroupId;
        this.handlerClass = handlerClass;
        ObjectManager objectManager = ObjectManager.getInstance();
        // Holding the manager's lock makes get, add and retain one step. Two proxies of one group
        // built at once therefore cannot each create a list and drop the other.
        synchronized (objectManager) {
            List<GalnofenCallback> proxies = objectManager.getCallbackProxies(objectGroupId);
            if (proxies == null) {
                // Copy-on-write lets the list be iterated while proxies are added.
                proxies = new CopyOnWriteArrayList<GalnofenCallback>();
            }
            proxies.add(this);
            objectManager.retainCallbackProxies(objectGroupId, proxies);
        }
        CallbackCenter center = CallbackCenter.getInstance();
        center.register(this, center.getChannelManager().getDefaultChannel());
    }

    public String getObjectGroupId() {
        return objectGroupId;
    }

    public String getHandlerClass() {
        return handlerClass;
    }
}
