package galnofen.android.core.callback;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import galnofen.android.util.Logger;

/**
 * Keeps the callbacks registered on each channel and dispatches to them. Callbacks are held
 * weakly: whoever registers one keeps it alive (ObjectManager does so for Unity's proxies).
 */
public class CallbackCenter {
	private static final Logger log = new Logger(CallbackCenter.class);
	private static final CallbackCenter INSTANCE = new CallbackCenter();
	private final ChannelManager channelManager = new ChannelManager();
	/**
	 * Guarded by this object's lock. Each channel's set is made on its first register.
	 */
	private final Map<String, Set<GalnofenCallback>> channels = new HashMap<String, Set<GalnofenCallback>>();

	/**
	 * One per process, so that callbacks can be registered before the SDK starts.
	 */
	public static CallbackCenter getInstance() {
		return INSTANCE;
	}

	public ChannelManager getChannelManager() {
		return channelManager;
	}

	public synchronized void register(GalnofenCallback callback, String channel) {
		Set<GalnofenCallback> set = channels.get(channel);
		if (set == null) {
			// Weak keys let a callback that nothing else references drop out. Callbacks that are
			// equal by equals count once.
			set = Collections.newSetFromMap(new WeakHashMap<GalnofenCallback, Boolean>());
			channels.put(channel, set);
		}
		set.add(callback);
	}

	public synchronized void unregister(GalnofenCallback callback, String channel) {
		Set<GalnofenCallback> set = channels.get(channel);
		if (set != null) {
			set.remove(callback);
		}
	}

	private synchronized List<Object> getCallbacks(Class<?> type, String... channelNames) {
		// Ordered and deduplicated, so a callback on several channels gets one call, in channel
		// order.
		Set<Object> found = new LinkedHashSet<Object>();
		for (String channel : channelNames) {
			Set<GalnofenCallback> set = channels.get(channel);
			if (set != null) {
				for (GalnofenCallback callback : set) {
					if (type.isInstance(callback)) {
						found.add(callback);
					}
				}
			}
		}
		// A copy, so callbacks can register or unregister while dispatch runs outside the lock.
		return new ArrayList<Object>(found);
	}

	/**
	 * One object of the given type that hands each call to every callback of that type registered
	 * on the given channels. A callback that throws is logged and the others are still called.
	 */
	@SuppressWarnings("unchecked")
	public <T extends GalnofenCallback> T getCallback(final Class<T> type, final String... channelNames) {
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, new InvocationHandler() {
			@Override
			public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
				// equals, hashCode and toString answer for this handler and are not passed to the
				// callbacks.
				if (method.getDeclaringClass() == Object.class) {
					return method.invoke(this, args);
				}
				// Looked up on every call, so callbacks registered after the proxy was made are
				// still reached.
				for (Object callback : getCallbacks(type, channelNames)) {
					try {
						method.invoke(callback, args);
					} catch (InvocationTargetException e) {
						log.e(e.getCause());
					}
				}
				// Always null, so only methods returning void or an object fit; a primitive return
				// would fail.
				return null;
			}
		});
	}
}
