package galnofen.testing;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import com.bririrel.google.wizarddefense.WizardDefenseActivity;
import com.igaworks.adbrixtracersdk.cores.ATRequestParameter;
import com.igaworks.adbrixtracersdk.interfaces.ADBrixManager;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import galnofen.android.Galnofen;
import galnofen.unity.androidbridge.core.GalnofenBridge;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import standin.StandIns;

/**
 * Plays Unity's side in tests: starts the stand-ins and the launcher activity, and reads the
 * messages that Unity receives.
 */
public class Unity {

    /**
     * Forgets the SDK of an earlier test and the messages sent so far.
     */
    public static void reset() throws Exception {
        StandIns.start();
        // Clearing the static instance by reflection makes the next launch build a new SDK.
        Field instance = Galnofen.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // There is no instance to unload before the first launch. Unloading first keeps the old
        // plugins' listeners from outliving their SDK.
        if (Galnofen.isReady()) {
            Galnofen.getInstance().getPluginManager().unload();
        }
        instance.set(null, null);
        UnityPlayer.clearMessages();
    }

    /**
     * Forgets the ADBrix session and request parameters of an earlier test.
     */
    public static void resetAdbrix() throws Exception {
        // ADBrix keeps its session in static fields. They go back to null and zero so sessions
        // don't carry between tests.
        for (String name : new String[] { "tracerInstance", "appContext", "localDemographicInfo" }) {
            set(ADBrixManager.class, name, null);
        }
        for (String name : new String[] { "startSession", "endSession", "endTimer", "endSessionParam" }) {
            set(ADBrixManager.class, name, 0L);
        }
        set(ADBrixManager.class, "session_stack_count", 0);
        set(ATRequestParameter.class, "instance", null);
    }

    private static void set(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    public static ActivityController<WizardDefenseActivity> launch() {
        return Robolectric.buildActivity(WizardDefenseActivity.class).setup();
    }

    /**
     * Launches and waits for the server's start reply.
     */
    public static ActivityController<WizardDefenseActivity> launchAuthorized() throws Exception {
        ActivityController<WizardDefenseActivity> controller = launch();
        // Runs the main looper while waiting, and fails the test after 10 seconds.
        until(new Callable<Boolean>() {
            public Boolean call() {
                return Galnofen.getInstance().getGalnofenContext().isApplicationAuthorized();
            }
        });
        return controller;
    }

    /**
     * The messages of the given group id or API method, with the given method, as received.
     */
    public static List<JSONObject> messages(String groupOrApi, String method) throws Exception {
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (String[] m : UnityPlayer.getMessages()) {
            JSONObject json = new JSONObject(m[2]);
            // Only messages to the bridge's game object and handler method count. They match on
            // either objectGroupId or apiMethod.
            if (GalnofenBridge.GalnofenGameObject.equals(m[0]) && GalnofenBridge.HandleMessageMethod.equals(m[1])
                    && (groupOrApi.equals(json.optString("objectGroupId")) || groupOrApi.equals(json.optString("apiMethod")))
                    && method.equals(json.optString("method"))) {
                found.add(json);
            }
        }
        return found;
    }

    /**
     * Waits for the first such message, running the main looper meanwhile.
     */
    public static JSONObject await(final String groupOrApi, final String method) throws Exception {
        until(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return !messages(groupOrApi, method).isEmpty();
            }
        });
        // The earliest matching message, in the order received.
        return messages(groupOrApi, method).get(0);
    }

    /**
     * Waits for the background work that a test started (AsyncTasks and their results), so that
     * none of it lands in the next test.
     */
    public static void settle() throws Exception {
        final ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        final int[] quiet = { 0 };
        until(new Callable<Boolean>() {
            public Boolean call() {
                // Five quiet checks in a row are needed, because a finished task can post results
                // that queue more work. Any busy check starts the count again.
                quiet[0] = pool.getActiveCount() == 0 && pool.getQueue().isEmpty() ? quiet[0] + 1 : 0;
                return quiet[0] >= 5;
            }
        });
    }

    public static void until(Callable<Boolean> condition) throws Exception {
        // Fails the test after 10 seconds. The main looper is idled before each check so posted
        // work runs.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out");
    }
}
