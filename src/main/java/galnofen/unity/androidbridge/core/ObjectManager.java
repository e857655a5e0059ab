/*
 * Process-wide registry that lets Unity refer to Java objects by string id. Objects sit in one
 * concurrent map under random UUID ids, and lists of callback proxies sit in another under
 * caller-chosen group ids. Entries stay until the matching release call removes them.
 */
package galnofen.unity.androidbridge.core;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import galnofen.android.core.callback.GalnofenCallback;

public class ObjectManager {
    private static ObjectManager INSTANCE = new ObjectManager();
    private ConcurrentMap<String, List<GalnofenCallback>> callbackProxies = new ConcurrentHashMap<String, List<GalnofenCallback>>();
    private ConcurrentMap<String, Object> objects = new ConcurrentHashMap<String, Object>();

    public static ObjectManager getInstance() {
        return INSTANCE;
    }

    /**
     * Replaces any list already stored for the group; a null group id is ignored.
     */
    public void retainCallbackProxies(String objectGroupId, List<GalnofenCallback> proxies) {
        if(objectGroupId != null) {
            callbackProxies.put(objectGroupId, proxies);
        }
    }

    public void releaseCallbackProxies(String objectGroupId) {
        if(objectGroupId != null) {
            callbackProxies.remove(objectGroupId);
        }
    }
    
    /**
     * Returns the existing id when this exact instance is already stored, so retaining an object
     * twice gives the same id, also from two threads at once.
     */
    public synchronized String retainObject(Object o) {
        if(o == null)
            throw new IllegalArgumentException("object can not be null");
        
        // Identity lookup that scans every entry, so its cost grows with the number of retained
        // objects. An equal but distinct object gets a new id.
        String objectId = getKeyByValue(o);
        
        if(objectId == null) {
            objectId = UUID.randomUUID().toString();
            this.retainObject(objectId, o);
        }
        
        return objectId;
    }
    
    public boolean containsObject(Object o) {
        if(o != null) {
            // containsValue compares with equals, unlike the identity comparison that retainObject
            // uses.
            return objects.containsValue(o);
        }
        return false;
    }

    /**
     * An unknown group id yields null, while a null group id yields a new empty list.
     */
    public List<GalnofenCallback> getCallbackProxies(String objectGroupId) {
        if(objectGroupId != null) {
            return callbackProxies.get(objectGroupId);
        }
        return new ArrayList<GalnofenCallback>();
    }
    
    private void retainObject(String objectId, Object o) {
        if(objectId != null) {
            objects.put(objectId, o);
        }
    }

    public void releaseObject(String objectId) {
        if(objectId != null) {
            objects.remove(objectId);
        }
        // Logs even when objectId is null or was never stored.
        Log.d("GalnofenUnityAndroidBridge", "Object released, objectId = " + objectId);
    }
    
    public Object getObject(String objectId) {
        if(objectId != null) {
            return objects.get(objectId);
        }
        return null;
    }
    
    private String getKeyByValue(Object value) {
        for (String key: objects.keySet())
        {
            if (objects.get(key) == value)
            {
                return key;
            }
        }

        return null;
    }
}
