/*
 * Records app usage events and user demographics as small JSON text records and hands them to one
 * shared tracer built from manifest meta-data. startSession must run before the event APIs and
 * endSession, because they use the application context it stores. Each event is kept in the
 * "activityForTracking" preferences. startSession, or the endSession that closes the last open
 * start, reads all records, clears the store and passes them as one batch to trackingForADBrix.
 * Nested start and end pairs are counted, and a restart within a minute of the last end continues
 * the previous session instead of opening a new one.
 */
package com.igaworks.adbrixtracersdk.interfaces;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.igaworks.adbrixtracersdk.cores.ADBrixTracer;
import com.igaworks.adbrixtracersdk.cores.ATRequestParameter;
import com.igaworks.adbrixtracersdk.cores.ATUpdateLog;
import com.igaworks.adbrixtracersdk.cores.AdPOPcornTracer2;
import com.igaworks.adpopcorn.org.openudid.OpenUDID_manager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class ADBrixManager {
	private static String TAG = "ADBrixManager";
	private static ADBrixTracer tracerInstance = null;
	private static ATRequestParameter parameter;
	private static Context appContext;
	private static String appkey = "";
	private static String hashkey = "";
	private static String marketInfo = "";
	private static boolean security_enable = false;
	private static boolean test_server_enable = false;
	/**
	 * Session clock in epoch milliseconds. startSession is when the current session began and
	 * endSession when the outermost end ran. endTimer holds that end time while the app is away,
	 * and is 0 once a session is open or the end was nested. endSessionParam is the last session
	 * length, used to find its end record again.
	 */
	private static long startSession=0L, endSession=0L, endTimer=0L,endSessionParam=0L;
	/**
	 * Gap after which a restart counts as a new session: 60000 ms is one minute.
	 */
	private static long ContinueSessionMillis=60000L;
	/**
	 * Set only by startSession; true when a new session begins, which raises the launch count on
	 * the parameter.
	 */
	private static boolean shouldSendCompleteCall = false;
	/**
	 * Demographic records set before any startSession, held here until the next endSession writes
	 * them to preferences.
	 */
	private static List<String> localDemographicInfo;
	/**
	 * Open startSession calls not yet matched by endSession. It grows only when enableDetailAdbrix
	 * is true, so otherwise it stays 0 and every call is treated as the outermost.
	 */
	private static int session_stack_count = 0;
	/**
	 * Set from meta-data: the flag's own value in the first branch, false in the media-key branch,
	 * true when tracer or adbrix keys are used.
	 */
	private static boolean enableDetailAdbrix = false;
	
	/**
	 * Builds the tracer and a request parameter from the meta-data values. Unlike startSession it
	 * creates the parameter with the constructor rather than getATRequestParameter, and it does
	 * not set appContext.
	 */
	private static void init(Context context) {
		Log.d("TracerLauncher", "init");
		
		tracerInstance = createTracerInstance(context);
		
		parameter = new ATRequestParameter(context);
		parameter.setAppKey(appkey);
		parameter.setMc(appkey);
		parameter.setActivityName("start");
		parameter.setMarketPlace(marketInfo);
		parameter.setSecurity_enable(security_enable);
		parameter.setHashkey(hashkey);
	}
	
	/**
	 * Tags the shared tracer with an activity id; the assignment compiles only because
	 * ADBrixTracer is an AdPOPcornTracer2.
	 */
	private static void activity(String activityName, Context context) {
		AdPOPcornTracer2 tracer2 = createTracerInstance(context);
		tracer2.setActivityId(activityName);
		tracer2.initCustomIcon();
	}
	
	/**
	 * Returns the one cached tracer, only refreshing its context after the first call, so
	 * meta-data is read once per process. Any failure, such as a missing package, an absent
	 * meta-data bundle or a value of the wrong type in a cast, is rethrown unchecked.
	 */
	private static ADBrixTracer createTracerInstance(Context context) {
		if(tracerInstance != null) {
			tracerInstance.setContext(context);
			return tracerInstance;
		}
		
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			// Three layouts are tried in order: the tracking flag with the media keys, the media
			// keys alone, then tracer_ or adbrix_ keys. In the last layout tracer_ wins over
			// adbrix_, and a missing pair leaves the previous value, initially empty.
			if (ai.metaData.containsKey("adPOPcorn_enable_adbrix_tracking")) {
				appkey = (String) ai.metaData.get("adPOPcorn_media_key");
				hashkey = (String) ai.metaData.get("adPOPcorn_hash_key");
				marketInfo = (String) ai.metaData.get("adPOPcorn_market_info");
				enableDetailAdbrix = (Boolean) ai.metaData.get("adPOPcorn_enable_adbrix_tracking");
				Log.d("IGAW_QA", "ADBrixManager > 1. ADPOPCORN meta-data used in sdk instead of adbrix meta-data.");
			}else if (ai.metaData.containsKey("adPOPcorn_media_key")) {
				appkey = (String) ai.metaData.get("adPOPcorn_media_key");
				hashkey = (String) ai.metaData.get("adPOPcorn_hash_key");
				marketInfo = (String) ai.metaData.get("adPOPcorn_market_info");
				enableDetailAdbrix = false;
				Log.e("IGAW_QA", "ADBrixManager > 2. ADPOPCORN meta-data used in sdk instead of adbrix meta-data.");
			}else {
				if (ai.metaData.containsKey("tracer_app_key")) {
					// String.valueOf accepts non-text values such as a number, where the casts in
					// the branches above would fail.
					appkey = String.valueOf(ai.metaData.get("tracer_app_key"));
				}else if (ai.metaData.containsKey("adbrix_app_key")) {
					appkey = String.valueOf(ai.metaData.get("adbrix_app_key"));
				}
				
				if (ai.metaData.containsKey("tracer_hash_key")) {
					hashkey = String.valueOf(ai.metaData.get("tracer_hash_key"));
				}else if (ai.metaData.containsKey("adbrix_hash_key")) {
					hashkey = String.valueOf(ai.metaData.get("adbrix_hash_key"));
				}
				
				if (ai.metaData.containsKey("tracer_market_info")) {
					marketInfo = String.valueOf(ai.metaData.get("tracer_market_info"));
				}else if (ai.metaData.containsKey("adbrix_market_info")) {
					marketInfo = String.valueOf(ai.metaData.get("adbrix_market_info"));
				}
				enableDetailAdbrix = true;
				Log.e("IGAW_QA", "ADBrixManager > 3. ADBRIX meta-data used in sdk.");
			}
			
			// High security defaults to off, and a true use_test_server forces it off again.
			if(ai.metaData.containsKey("tracer_high_security")){
				security_enable = (Boolean) ai.metaData.get("tracer_high_security");
			}else{
				security_enable = false;
			}
			
			if(ai.metaData.containsKey("use_test_server")){
				test_server_enable = (Boolean) ai.metaData.get("use_test_server");
				if(test_server_enable) security_enable = false;
			}else{
				test_server_enable = false;
			}
			
			tracerInstance = new ADBrixTracer(appkey, hashkey, marketInfo, security_enable, test_server_enable, context);
			OpenUDID_manager.sync(context);
			
			// A new tracer starts with no open sessions, so the nesting count is reset with it.
			session_stack_count=0;
			Log.d("IGAW_QA", "ADBrixManager > version : " + ATUpdateLog.VERSION);
			Log.d("IGAW_QA", "ADBrixManager > appkey : " + appkey);
			Log.d("IGAW_QA", "ADBrixManager > marketInfo : " + marketInfo);
			Log.d("IGAW_QA", "ADBrixManager > enableDetailAdbrix : " + enableDetailAdbrix);
			
			return tracerInstance;
			
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
	}
	
	/**
	 * Group and name of the last recorded event, chained into the next record; startSession clears
	 * them when it opens a new session.
	 */
	private static String prev_activity = "";
	private static String prev_group = "";
	/**
	 * Formats one event as JSON fields without the outer braces and stores it; only a session
	 * start is sent from here. When startSession has never run, the event is logged and dropped,
	 * not queued.
	 */
	private static void activity(String group, String activityName, String param, Context context) {
		String activity_info = "";
		String created_at = "";
		String dateFormat = "yyyyMMddHHmmss";
		Log.d(TAG, "activity() API >> group : " + group + " activityName : " + activityName);
		
		if(appContext == null){
			Log.e("IGAW_QA","ADBrixManager > application context error, please check context value. startSession() should be called at least once.");
		}else{
			ADBrixTracer adBrixTracer = createTracerInstance(appContext);
			Calendar mDateAndTime = Calendar.getInstance();
				
			Date date = mDateAndTime.getTime();
			// Fourteen-digit local time stamp with second resolution.
			SimpleDateFormat sdf = new SimpleDateFormat(dateFormat,Locale.KOREA);
			created_at = sdf.format(date);
			
			Log.d("IGAW_QA","ADBrixManager > called activity() : prev_activity :" + prev_activity + " prev_group : "+prev_group);
			Log.d("IGAW_QA","ADBrixManager > called activity() : activity :" + activityName + " param : "+param+" created_at : "+created_at);
			
			// A null param is written as an empty string, so every record has the same six fields
			// in the same order. startSession matches end records on this exact layout. The texts
			// are quoted as JSON strings, so quotes and backslashes in them keep the record valid.
			if(param != null){
				activity_info += "\"prev_group\":" + JSONObject.quote(prev_group) + ","
						+ "\"prev_activity\":" + JSONObject.quote(prev_activity) + ","
						+ "\"group\":" + JSONObject.quote(group) + ","
						+ "\"activity\":" + JSONObject.quote(activityName) + ","
						+ "\"param\":" + JSONObject.quote(param) + ","
						+ "\"created_at\":" + "\"" + created_at + "\"";
			}else{
				activity_info += "\"prev_group\":" + JSONObject.quote(prev_group) + ","
						+ "\"prev_activity\":" + JSONObject.quote(prev_activity) + ","
						+ "\"group\":" + JSONObject.quote(group) + ","
						+ "\"activity\":" + JSONObject.quote(activityName) + ","
						+ "\"param\":" + "\"" + "\"" + ","
						+ "\"created_at\":" + "\"" + created_at + "\"";
			}
			
			//store activity data for tracking
			SharedPreferences trackingSP = context.getSharedPreferences("activityForTracking", Context.MODE_PRIVATE);
			SharedPreferences.Editor trackingEditor = trackingSP.edit();
			// The record is both key and value. Writing an identical record, such as the same
			// event with the same prev fields within one second, replaces the stored one rather
			// than adding a second.
			trackingEditor.putString(activity_info, activity_info);
			trackingEditor.commit();
			
			
			//seuqence 생각해야 할 것: 다른 액티비티 트래킹 이후에 시작 액티비티 트래킹이 나가서는 안된다.
			if(group.equals("session") && activityName.equals("start")){
				ArrayList<String> activity_info_list = new ArrayList<String>();
				activity_info_list.add(activity_info);
				
                adBrixTracer.referrerCallForADBrix(parameter, appContext, activity_info_list);
			}
			
			// The end record leaves the prev fields unchanged, so after a continued session the
			// next record still points at the last event before the end.
			if(group.equals("session") && activityName.equals("end")){
				/*
				endSession 호출 시에는 어차피 이전 start, env activity정보는 갱신이 필요 없지만, 구조 분리를 위해 따로 선언해주지 않는다.
				*/
			}else{
				prev_activity = activityName;
				prev_group = group;
			}
		}
	}
	
	/**
	 * Stores the context the other APIs use, refreshes the shared request parameter and decides
	 * whether a new session begins. It then flushes queued records and, for a new session, records
	 * a session start.
	 */
	public static void startSession(Context context) {
		boolean session_continue=false;
		
		appContext = context;
		tracerInstance = createTracerInstance(appContext);
		
		Log.d("IGAW_QA","ADBrixManager > startSession() : statck_count :" + session_stack_count);
		
		parameter = ATRequestParameter.getATRequestParameter(appContext);
		parameter.setAppKey(appkey);
		parameter.setMc(appkey);
		parameter.setActivityName("start");
		parameter.setMarketPlace(marketInfo);
		parameter.setSecurity_enable(security_enable);
		parameter.setHashkey(hashkey);
		tracerInstance.initCustomIcon();
		
		//too many startSession calls without endSession: reset the stack
		if(session_stack_count >= 4){
			Log.e(TAG, "The startSession API is called continuously without endSession API. Please make sure that the startSession and endSession API is called as a pair of an activity unit");
			Log.e("IGAW_QA", "ADBrixManager > startSession() : The startSession API is called continuously without endSession API. Please make sure that the startSession and endSession API is called as a pair of an activity unit");
			// Dropping both the count and the end time makes this call behave like a first launch
			// below.
			session_stack_count = 0;
			endTimer = 0L;
		}
		
		// Only the outermost call measures the background gap. Example: endSession at time T sets
		// endTimer to T. A call at T+30000 gives 30000 ≤ 60000, so the session continues with no
		// launch count and no new start record. At T+90000 a new session starts and startSession
		// becomes the current time.
		if(session_stack_count ==0){
			long background_time = 0;
			if(endTimer > 0L){	//check if user's session is the first session after 1 minute
				
				//get the time that app is in background
				background_time = System.currentTimeMillis()-endTimer;
				
				if(background_time <= ContinueSessionMillis){
					// A continued session keeps the old startSession, so the next session length
					// spans both visits.
					session_continue = true;
					shouldSendCompleteCall = false;
				}else {
					shouldSendCompleteCall = true;
					//startSession using current time
					startSession = System.currentTimeMillis();
				}

			}else{
				//This is the first startSession() call after app is killed.
				//endTimer was initailized so that background_time cannot be calculated
				//thus startSession was set using current time
				shouldSendCompleteCall = true;
				startSession = System.currentTimeMillis();
			}
				
		}else{
			//If multiple startSession calls are detected, session_continue should be set as true regardless of the background time.
			session_continue = true;
			shouldSendCompleteCall = false;
		}
		
		

		// The launch count rises once per new session, not for nested or continued calls.
		if ( shouldSendCompleteCall) {
			parameter.increaseAppLaunchCount();
		}
		
		
		//보내지 못한 액티비티 트래킹 일단 보내준다.
		SharedPreferences tracerSP = appContext.getSharedPreferences("activityForTracking", Context.MODE_PRIVATE);
		// Each stored value is one record from activity(). All are read and the store is cleared,
		// then the kept ones go out in one batch.
		Collection<?> trackingCollection = tracerSP.getAll().values();
		int save_num = trackingCollection.size();
		
		if (save_num != 0) {
			Iterator<?> itForRetry = trackingCollection.iterator();
			ArrayList<String> activity_info_list = new ArrayList<String>();
			
			while (itForRetry.hasNext()) {
				String activity = (String) itForRetry.next();
				
				/*
				1. 만일 현재 액티비티 트래킹을 보내는데, sessionContinue가 true
				2. 그렇다면, end세션 data를 어차피 버려야 되는데, 버릴지 말지를 확정할 수없다
				3. 일단 activityForTracking에서 뺏다가 의심가는 놈은 일단 넣고
				4. 확정되면 넣지 않는다.
				*/
				if(session_stack_count==0&&session_continue){
					// 닫혀 있을때 startSession 호출 부분만 영향 받음.
					if(activity.contains("\"group\":\"session\",\"activity\":\"end\",\"param\":\""+endSessionParam+"\"")){
						Log.d("IGAW_QA", "ADBrixManager > startSession : keep session!!!");
					}else{
						activity_info_list.add(activity);
					}
				}else{
					activity_info_list.add(activity);
					
					//새로운 session이 시작되었기 때문에 endSessionParam값은 초기화 해주어야한다.
					endSessionParam = 0L;
				}
			}
			
			SharedPreferences.Editor trackingEditor = tracerSP.edit();
			// The store is emptied before the batch is handed over, so a record is flushed once.
			trackingEditor.clear();
			trackingEditor.commit();
			
			if(activity_info_list.size() > 0){
				tracerInstance.trackingForADBrix(parameter, appContext, activity_info_list);
			}
		}
		
		
		
		// A new session clears the prev chain, so its start record has empty prev fields. The
		// start is recorded after the flush, so it is not in this batch.
		if(session_continue == false){
			prev_activity = "";
			prev_group = "";
			activity("session", "start", null, appContext);
		}
		
		// An open session has no background time to measure.
		endTimer = 0;
		
		if(enableDetailAdbrix)
			session_stack_count++;
		
	}
	
	/**
	 * Closes one startSession. Only when the count returns to 0 does it record the end time and
	 * length, flush queued records and store the session end record. Demographic data are handled
	 * on every call.
	 */
	public static void endSession() {
	
		long sessionTime=0;
		
		Log.d(TAG, "endSession : statck_count : " + session_stack_count);
		
		if(appContext == null){
			Log.e("IGAW_QA","ADBrixManager > application context error, please check context value. startSession() should be called at least once.");
		}else{
			ADBrixTracer adBrixTracer = createTracerInstance(appContext);
			
			//get session's end time
			endSession = System.currentTimeMillis();
			
			//session stack count control
			if(session_stack_count>0) session_stack_count--;
			
			if(session_stack_count ==0){
				//save current time as timer for startSession
				endTimer = endSession;
				
				// Example: a start at 1000 and an end at 46000 give sessionTime 45000.
				// endSessionParam keeps it so the next startSession can find this end record.
				sessionTime = (endSession-startSession);
				
				endSessionParam = sessionTime;
			}else{
				// A nested end leaves the session open, so a following startSession takes the
				// multiple-call branch rather than measuring a gap.
				endTimer = 0;
			}
				
			if(session_stack_count==0){
				
				//send activity data for tracking
				SharedPreferences tracerSP = appContext.getSharedPreferences("activityForTracking", Context.MODE_PRIVATE);
				Collection<?> trackingCollection = tracerSP.getAll().values();
				if (trackingCollection.size() != 0) {
					Iterator<?> itForRetry = trackingCollection.iterator();
					ArrayList<String> activity_info_list = new ArrayList<String>();
					while (itForRetry.hasNext()) {
						String activity = (String) itForRetry.next();
						
						Log.d("IGAW_QA", "ADBrixManager > endSession >> send activity : "+activity);
						
						activity_info_list.add(activity);
					}
					
					SharedPreferences.Editor trackingEditor = tracerSP.edit();
					trackingEditor.clear();
					trackingEditor.commit();
					
					if(activity_info_list.size() > 0){
						adBrixTracer.trackingForADBrix(parameter, appContext, activity_info_list);
					}
				}
			}
			
			//send demographic data for tracking
			SharedPreferences demoPref = appContext.getSharedPreferences("demoForTracking", Context.MODE_PRIVATE);

			
			// Demographics set before any startSession move into preferences now. The record is
			// its own key, so the same key and value stored twice collapse to one.
			if (localDemographicInfo != null && localDemographicInfo.size() > 0) {
				SharedPreferences.Editor demoEditor = demoPref.edit();
				for (int i=0;i<localDemographicInfo.size();i++) {
					String demo = localDemographicInfo.get(i);
					demoEditor.putString(demo, demo);
				}
				demoEditor.commit();
				
				localDemographicInfo.clear();
			}
			
			Collection<?> demographicCollection = demoPref.getAll().values();
			if (demographicCollection.size() != 0) {
				// Runs whenever any demographic record is stored, on every endSession and not only
				// the outermost.
				adBrixTracer.demographicCallForADBrix(parameter, appContext);
			}
			
			// The end record is stored after the flush above. It waits for the next startSession,
			// which sends it or drops it when the session continues, or for the next outermost
			// endSession.
			if(session_stack_count==0){
				//store session end activity for tracking
				activity("session", "end", Long.toString(sessionTime), appContext);
			}
		}
	}
	
	/**
	 * 초심사
	 * @param activityName
	 */
	public static void firstTimeExperience(String activityName) {
		// Records under group "fte" with an empty param; like every event API it only logs when
		// startSession has not run.
		activity("fte", activityName, null,appContext);
	}

	/**
	 * 초심사
	 * @param activityName
	 * @param activityParameter
	 */
	public static void firstTimeExperience(String activityName, String activityParameter) {
		activity("fte", activityName, activityParameter, appContext);
	}
	
	/**
	 * 바이럴
	 * @param activityName
	 */
	public static void viral(String activityName) {
		// Records under group "viral" with an empty param.
		activity("viral", activityName, null, appContext);
	}

	/**
	 * 바이럴
	 * @param activityName
	 * @param activityParameter
	 */
	public static void viral(String activityName, String activityParameter) {
		activity("viral", activityName, activityParameter, appContext);
	}
	
	/**
	 * 재사용
	 * @param activityName
	 */
	public static void retention(String activityName) {
		// Records under group "ret" with an empty param.
		activity("ret", activityName, null, appContext);
	}
	
	/**
	 * 재사용
	 * @param activityName
	 * @param activityParameter
	 */
	public static void retention(String activityName, String activityParameter) {
		activity("ret", activityName, activityParameter, appContext);
	}

	/**
	 * 결제
	 * @param activityName
	 */
	public static void buy(String activityName) {
		// Records under group "buy" with an empty param.
		activity("buy", activityName, null, appContext);
	}

	/**
	 * 결제
	 * @param productId
	 * @param price
	 */
	public static void buy(String productId, String price) {
		// The product id fills the activity field and the price the param field.
		activity("buy", productId, price, appContext);		
	}

	/**
	 * 오류
	 * @param activityName
	 * @param errorMessage
	 */
	public static void error(String activityName, String errorMessage) {
		activity("error", activityName, errorMessage, appContext);
	}

	/**
	 * 오류
	 * @param activityName
	 * @param exception
	 */
	public static void error(String activityName, Exception exception) {
		// A null message is written as an empty param; the exception itself must not be null.
		activity("error", activityName, exception.getMessage(), appContext);
	}
	
	/**
	 * 사용자창의
	 * @param activityName
	 */
	public static void custom(String activityName) {
		activity("custom", activityName, null, appContext);
	}

	/**
	 * 사용자창의
	 * @param group
	 * @param activityName
	 */
	public static void custom(String group, String activityName) {
		// Any group is accepted, including "session"; custom("session", "start") would also take
		// the referrer path in activity().
		activity(group, activityName, null, appContext);
	}
	
	/**
	 * 사용자창의
	 * @param group
	 * @param activityName
	 * @param activityParameter
	 */
	public static void custom(String group, String activityName, String activityParameter) {
		activity(group, activityName, activityParameter, appContext);
	}
	
	//----------------------------Demo
	public class Gender {
		/**
		 * Gender codes for setGender, stored as the text "1" or "2".
		 */
		public static final int FEMALE = 1;
		public static final int MALE = 2;
	}
	/**
	 * set age
	 * @param age
	 */
	public static void setAge(int age) {
		// Age is stored as its decimal text, e.g. 30 becomes "30".
		save_demographic("age", Integer.toString(age));
	}
	
	/**
	 * set gender
	 * @param gender
	 */
	public static void setGender(int gender) {	//Gender의 static상수 값을 가져옴
		save_demographic("gender", Integer.toString(gender));
	}

	/**
	 * set userId
	 * @param userId
	 */
	public static void setUserId(String userId) {
		save_demographic("userId", userId);
	}
	
	/**
	 * set demographic info
	 * @param key
	 * @param value
	 */
	public static void setDemographic(String key, String value) {
		save_demographic(key, value);
	}
	
	/**
	 * Builds one {"demo_key":…,"demo_value":…} object with both texts quoted. Before startSession
	 * the object waits in memory; afterwards it goes to preferences at once and is picked up by
	 * the next endSession.
	 */
	private static void save_demographic(String key, String value) {
		
		String demo = "";
		Log.d("IGAW_QA","ADBrixManager > save_demographic() >> key " + key + " value : " + value);
		
		// Setting the same key again with a new value stores a second record, since the whole
		// record text is the preference key.
		demo += "{\"demo_key\":" + JSONObject.quote(key) + ",";
		demo += "\"demo_value\":" + JSONObject.quote(value) + "}";
		
		if (appContext == null) {
			if (localDemographicInfo == null) localDemographicInfo = new ArrayList<String>();
			localDemographicInfo.add(demo);
		} else {
			SharedPreferences demoPref = appContext.getSharedPreferences("demoForTracking", Context.MODE_PRIVATE);
			SharedPreferences.Editor demoEditor = demoPref.edit();
			demoEditor.putString(demo, demo);
			demoEditor.commit();	
		}
	}
}
