/*
 * Holds one live SDK instance, which start rebuilds from scratch. Start retires the previous
 * instance's lifecycle handler and plugins, then builds the context and services from the asset
 * settings and a Store, and publishes the new instance. After that it records the launch, loads
 * plugins, boots modules, replays the launcher's creation and sends appStart. Every static
 * accessor reads that published instance; all but isReady, getInstance and getCargo need start to
 * have succeeded.
 */
package galnofen.android;

import android.app.Activity;
import android.app.Application;

import android.os.Bundle;

import java.io.InputStream;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Scanner;

import galnofen.android.app.AppLaunchCallback;
import galnofen.android.app.UnauthorizedAccessCallback;
import galnofen.android.core.api.Api;
import galnofen.android.core.api.ApiHandler;
import galnofen.android.core.api.ApiPayload;
import galnofen.android.core.api.exception.ApiException;
import galnofen.android.core.api.handlers.BaseApiHandler;
import galnofen.android.core.callback.CallbackCenter;
import galnofen.android.core.callback.ChannelManager;
import galnofen.android.core.exception.ModuleNotFoundException;
import galnofen.android.core.module.Module;
import galnofen.android.core.plugin.PluginManager;
import galnofen.android.core.services.DeviceId;
import galnofen.android.core.services.Store;
import galnofen.android.extensions.MembershipModule;
import galnofen.android.optout.OptOut;
import galnofen.android.util.Logger;

import org.json.JSONObject;

/**
 * The SDK's entry point. The app starts it from its launcher activity with {@link #start(Activity, Bundle)},
 * which reads the settings file {@value #SETTINGS_FILE} from the assets.
 */
public class Galnofen {
	public static final String SETTINGS_FILE = "galnofen.json";
	private static final String KEY_LAST_LAUNCH = "lastLaunchTs";
	private static final String KEY_TOTAL_LAUNCHES = "totalLaunches";
	private static final Logger log = new Logger(Galnofen.class);
	/**
	 * Volatile because the static accessors read it without the lock that start holds while
	 * replacing it.
	 */
	private static volatile Galnofen instance;

	private GalnofenContext galnofenContext;
	private GalnofenServices galnofenServices;
	private PluginManager pluginManager;
	/**
	 * Keyed by each module's class in boot order; booting another module of the same class
	 * replaces the entry.
	 */
	private final Map<Class<? extends Module>, Module> modules = new LinkedHashMap<Class<? extends Module>, Module>();

	/**
	 * Starts the SDK for the app of the given activity: records the launch, tells the
	 * AppLaunchCallbacks of it, loads the plugins, boots the modules, follows the app's activities
	 * and asks the server to start the app. A later start begins anew.
	 */
	public static synchronized void start(Activity activity, Bundle savedInstanceState) {
		try {
			Galnofen previous = instance;
			// Cleared first so isReady reports false during the rebuild; if any step before
			// publication throws, it stays null and the catch below only logs.
			instance = null;
			Application application = activity.getApplication();
			if (previous != null) {
				// The old handler must be unregistered, or both instances would keep receiving
				// activity callbacks.
				application.unregisterActivityLifecycleCallbacks(previous.galnofenServices.getActivityLifecycleHandler());
				previous.pluginManager.unload();
			}
			Galnofen galnofen = new Galnofen();
			Store store = new Store(application);
			JSONObject settings = readSettings(activity);
			galnofen.galnofenContext = new GalnofenContext(application, settings, store);
			galnofen.galnofenServices = new GalnofenServices(galnofen.galnofenContext, store, activity);
			application.registerActivityLifecycleCallbacks(galnofen.galnofenServices.getActivityLifecycleHandler());
			// Published before the launch record, plugin load and module boot, so calls they make
			// through the static accessors reach the new instance.
			instance = galnofen;
			galnofen.recordLaunch();
			galnofen.pluginManager = new PluginManager(galnofen, settings.optJSONObject("plugins"));
			galnofen.pluginManager.load();
			galnofen.boot(new MembershipModule());
			// The launcher activity was created before the handler was registered, so its creation
			// is forwarded by hand.
			galnofen.galnofenServices.getActivityLifecycleHandler().onActivityCreated(activity, savedInstanceState);
			galnofen.startApp();
		} catch (Exception e) {
			log.e("Galnofen could not start", e);
		}
	}

	private static JSONObject readSettings(Activity activity) throws Exception {
		InputStream in = activity.getAssets().open(SETTINGS_FILE);
		try {
			// The \A delimiter makes the whole stream one token; an empty file throws, which start
			// catches and logs.
			return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
		} finally {
			in.close();
		}
	}

	private void boot(Module module) {
		modules.put(module.getClass(), module);
		module.boot(this);
	}

	private void recordLaunch() {
		Store store = galnofenServices.getStore();
		long now = System.currentTimeMillis();
		String last = (String) store.get(KEY_LAST_LAUNCH, this);
		String total = (String) store.get(KEY_TOTAL_LAUNCHES, this);
		// On the first launch both values are missing, so lastLaunch is 0, totalLaunches is 1 and
		// the new-day flag is true.
		long lastLaunch = last != null ? Long.parseLong(last) : 0;
		long totalLaunches = (total != null ? Long.parseLong(total) : 0) + 1;
		store.save(KEY_LAST_LAUNCH, String.valueOf(now), this);
		store.save(KEY_TOTAL_LAUNCHES, String.valueOf(totalLaunches), this);
		ChannelManager cm = CallbackCenter.getInstance().getChannelManager();
		// The flag is true when no launch was recorded or the last one fell on another calendar
		// day; a launch at 23:50 followed by one at 00:10 counts as a new day.
		CallbackCenter.getInstance().getCallback(AppLaunchCallback.class, cm.getDefaultChannel(), cm.getSystemChannel())
				.onAppLaunch(lastLaunch, totalLaunches, last == null || !sameDay(lastLaunch, now));
	}

	/**
	 * Asks the server to start the app with its app id. The reply authorizes the app, or not, and
	 * carries the app's cargo.
	 */
	private void startApp() throws Exception {
		galnofenServices.getApiHandlerRegistry().registerApiHandler(new BaseApiHandler() {
			@Override
			public String getApiMethod() {
				return "appStart";
			}

			@Override
			public void handleResponse(Api api, ApiPayload apiPayload) {
				// A reply without the flag counts as unauthorized, a missing cargo becomes an
				// empty object, and missing envars reach the plugin manager as null.
				boolean authorized = apiPayload.getApiParams().getParamTraverse("authorized").asBoolean(false);
				galnofenContext.setCargo(apiPayload.getApiParams().getParamTraverse("cargo").asJSONObject(new JSONObject()));
				galnofenContext.setApplicationAuthorized(authorized);
				pluginManager.updateEnvars(apiPayload.getApiParams().getParamTraverse("envars").asJSONObject(null));
				if (!authorized) {
					ChannelManager cm = CallbackCenter.getInstance().getChannelManager();
					CallbackCenter.getInstance().getCallback(UnauthorizedAccessCallback.class, cm.getDefaultChannel(),
							cm.getSystemChannel()).onAccessDeny();
				}
			}

			@Override
			public void handleFailure(Api api, ApiPayload apiPayload) {
				log.w("app start failed: %s", api.getExceptions());
			}
		});
		// The handler is registered first so it is in place for appStart when the call is sent.
		galnofenServices.getApiManager().execute("appStart", new JSONObject().put("appId", galnofenContext.getAppId()));
	}

	private static boolean sameDay(long a, long b) {
		Calendar ca = Calendar.getInstance();
		ca.setTimeInMillis(a);
		Calendar cb = Calendar.getInstance();
		cb.setTimeInMillis(b);
		// Compares year and day of year in the device's default time zone, so the answer depends
		// on that zone.
		return ca.get(Calendar.YEAR) == cb.get(Calendar.YEAR) && ca.get(Calendar.DAY_OF_YEAR) == cb.get(Calendar.DAY_OF_YEAR);
	}

	public static boolean isReady() {
		return instance != null;
	}

	/**
	 * The started SDK, or null before the start.
	 */
	public static Galnofen getInstance() {
		return instance;
	}

	public static DeviceId getDeviceId() {
		// Dereferences instance directly, so calling it before a successful start throws
		// NullPointerException; the same holds for getOptOut, executeApi and registerApiHandler.
		return instance.galnofenContext.getDeviceId();
	}

	public static OptOut getOptOut() {
		return instance.galnofenServices.getOptOut();
	}

	/**
	 * The app's cargo from the server's start reply; an empty object before it.
	 */
	public static JSONObject getCargo() {
		return instance != null ? instance.galnofenContext.getCargo() : new JSONObject();
	}

	/**
	 * Sends the API call; its replies go to the handlers registered for the method.
	 */
	public static void executeApi(String method, JSONObject params) {
		try {
			// An ApiException is logged here, not thrown, so the caller gets no sign of it.
			instance.galnofenServices.getApiManager().execute(method, params);
		} catch (ApiException e) {
			log.e(e);
		}
	}

	public static void registerApiHandler(ApiHandler handler) {
		instance.galnofenServices.getApiHandlerRegistry().registerApiHandler(handler);
	}

	public GalnofenContext getGalnofenContext() {
		return galnofenContext;
	}

	public GalnofenServices getGalnofenServices() {
		return galnofenServices;
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public Module getModule(Class<? extends Module> type) throws ModuleNotFoundException {
		Module module = modules.get(type);
		// Only modules passed through boot are found; start boots just MembershipModule, so asking
		// for any other class throws.
		if (module == null) {
			throw new ModuleNotFoundException("module not booted: " + type.getName());
		}
		return module;
	}
}
