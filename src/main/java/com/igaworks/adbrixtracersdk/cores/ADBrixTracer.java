/*
 * Sends four kinds of ADBrix requests: tracking, campaign complete, demographic and referrer. Each
 * one encrypts a parameter string, posts it as a form on a daemon thread, and routes the response
 * body back through HttpThreadHandler to the matching callback. The request-type constant also
 * serves as Message.what, so the thread and the handler switch must agree on 0, 1, 2 and 5. The
 * callbacks keep SharedPreferences in step: tracking activities are stored when a send fails,
 * while completed activities and demographic data are removed when the server reports success.
 * Campaign state is held per instance in isLiveCampaign and, across all instances, in the static
 * completeCampaignList.
 */
package com.igaworks.adbrixtracersdk.cores;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ADBrixTracer extends AdPOPcornTracer2{
	private final String TAG = "ADBrixTracer";
	/**
	 * ADBrix tracing using TRACKING_REQUEST_URL_FOR_ADBrix
	 */
	private final String TRACKING_REQUEST_URL_FOR_ADBrix = "http://api.ad-brix.com/v1/tracking";
	/**
	 * ADBrix using DEMOGRAPHIC_REQUEST_URL_FOR_ADBrix
	 */
	private final String DEMOGRAPHIC_REQUEST_URL_FOR_ADBrix = "http://api.ad-brix.com/v1/tracking/SetUserDemographic";
	/**
	 * ADBrix complete Campaign using COMPLETE_REQUEST_URL_FOR_ADBrix on the test server, and
	 * COMPLETE_REQUEST_URL_FOR_ADBrix_LIVE otherwise
	 */
	private final String COMPLETE_REQUEST_URL_FOR_ADBrix = "http://staging.igaworks.com/adpopcorn/2/api/mobile/mobileservice.svc/eventcomplete";
	private final String COMPLETE_REQUEST_URL_FOR_ADBrix_LIVE = "http://live.service.example/adpopcorn/2/api/mobile/mobileservice.svc/eventcomplete";
	/**
	 * Set once in the constructor; completeCallForADBrix uses it to pick the staging or live
	 * complete endpoint.
	 */
	private final boolean test_server_enable;
	/**
	 * Conversion tracing using REFERRER_REQUEST_URL_FOR_ADBrix
	 */
	private final String REFERRER_REQUEST_URL_FOR_ADBrix = "http://api.ad-brix.com/v1/conversion/GetReferral";
	
	/**
	 * JSON keys of the server responses
	 */
	private final String RESULT = "Result";
	private final String DATA = "Data";
	private final String CONVERSION_KEY_LIST = "conversion_key_list";
	private final String REFERRALKEY = "referralKey";
	private final String ADBRIX_USER_NO = "user_no";
	
	/**
	 * set ADBrix tracing callback <br/>
	 * switch(Callback)<br/>
	 */
	private static final int TRACKING_CALLBACK = 0;
	private static final int COMPLETE_CALLBACK = 1;
	private static final int DEMOGRAPHIC_CALLBACK = 2;
	/**
	 * These values travel as Message.what from the request thread to HttpThreadHandler, so each
	 * must stay distinct. The thread's log line also prints them.
	 */
	private static final int REFERRER_CALLBACK = 5;
	private static final int NETWORK_ERROR = 3;
	private static final int RESPONSE_ERROR = 4;
	
	/**
	 * used in ADBrix Complete campaign.<br/>
	 * is LiveCampaign?<br/>
	 * if do not show campaign in this app, set BasicValue NO_LIVE(101).<br>
	 * UNKNWON(102) for default 
	 */
	private int isLiveCampaign;
	/**
	 * isLiveCampaign moves between these three values. It is UNKNWON at construction and after any
	 * complete failure, and becomes LIVE or NO_LIVE only after a successful complete response.
	 */
	private final int LIVE = 100;
	private final int NO_LIVE = 101;
	private final int UNKNWON = 102;
	
	/**
	 * AdBrix <br/>
	 * log 
	 */
	private static ATLogger adv_Log = new ATLogger();
	/**
	 * Static, so every tracer instance sees the list stored by the latest successful complete
	 * response that carried campaign activities. It stays null until then.
	 */
	private static List<String> completeCampaignList;
	
	public List<String> getCompleteCampaignList(){
		return completeCampaignList;
	}

	public static void setCompleteCampaignList(List<String> completeCampaignList) {
		ADBrixTracer.completeCampaignList = completeCampaignList;
	}

	/**
	 * Built with the default constructor, so it is bound to the Looper of the thread that
	 * constructs the tracer. The callbacks therefore run on that thread, not on the HTTP thread,
	 * and that thread must have a Looper.
	 */
	Handler HttpThreadHandler = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case TRACKING_CALLBACK: 
				
				// "save" is true only when the thread got no answer, which tells the callback to
				// store the activities for a later send.
				callbackTrackingADBrix(msg.obj.toString()
						, msg.getData().getStringArrayList("data")
						, msg.getData().getBoolean("save"));
				
				break;
			case COMPLETE_CALLBACK: 
				callbackCompleteADBrix(msg.obj.toString()
						, msg.getData().getStringArrayList("data"));
				
				break;
			case DEMOGRAPHIC_CALLBACK: 
				callbackDemographicADBrix(msg.obj.toString());
				break;
			case REFERRER_CALLBACK:
				callbackReferrerADBrix(msg.obj.toString());
			}
		}
	};
	
	public ADBrixTracer(String appkey, String hashkey, String vendor, boolean security_enable, boolean test_server_enable,Context context){
		super(appkey, hashkey, vendor, security_enable, test_server_enable, context);
		this.test_server_enable = test_server_enable;

		// default value
		setIsLiveCampaign(UNKNWON);

	}
	
	public void trackingForADBrix(ATRequestParameter parameter,Context context, ArrayList<String> activity_info_list){
		
		String url = TRACKING_REQUEST_URL_FOR_ADBrix; 
		
		try {
			Log.d(TAG, "trackingForADBrix");
			// Uses encrypt, while the complete and referrer calls use encrypt_hashkey; every call
			// passes the request's hashkey. If building or encrypting the parameter throws,
			// nothing is sent and the error is only logged.
			String param = ATAESGetTrackParam.encrypt(
					parameter.getTrackingParameterForADBrix(activity_info_list),
					parameter.getHashkey());
			Thread thread = new HttpThreadForPostTracking(url,param,
							parameter.getAppkey(),activity_info_list,TRACKING_CALLBACK);
			// A daemon thread does not keep the VM running while its request is still pending.
			thread.setDaemon(true);
			thread.start();
		}catch (Exception e) {
			e.printStackTrace();
			StackTraceElement[] Trace = new Throwable().getStackTrace();
			adv_Log.Logging(TAG,Trace, e.getMessage(), 0);
		}
	}
	
	public void completeCallForADBrix(ATRequestParameter parameter,Context context, ArrayList<String> activity_info_list){
		
		String url = test_server_enable ? COMPLETE_REQUEST_URL_FOR_ADBrix : COMPLETE_REQUEST_URL_FOR_ADBrix_LIVE; // ADBrix
		try {
			Log.d(TAG, "completeCallForADBrix");
			String param = ATAESGetTrackParam.encrypt_hashkey(
					parameter.getCompleteParameterForADBrix(activity_info_list),
					parameter.getHashkey());
			Thread thread = new HttpThreadForPostTracking(url,param,
							parameter.getAppkey(),activity_info_list, COMPLETE_CALLBACK);
			thread.setDaemon(true);
			thread.start();
		}catch (Exception e) {
			// A failure before the request is sent resets the campaign state to unknown, the same
			// as a failed complete answer.
			setIsLiveCampaign(UNKNWON);   
			e.printStackTrace();
			StackTraceElement[] Trace = new Throwable().getStackTrace();
			adv_Log.Logging(TAG,Trace, e.getMessage(), 0);
		}
	}

	public void demographicCallForADBrix(ATRequestParameter parameter, Context context) {
		
		String url = DEMOGRAPHIC_REQUEST_URL_FOR_ADBrix; 
		
		try {
			String param = ATAESGetTrackParam.encrypt(parameter.getDemographicParameter(),parameter.getHashkey());
			// Demographic requests pass no activity list. The callback only needs the body to
			// decide whether to clear the stored demographic data.
			Thread thread = new HttpThreadForPostTracking(url,param, parameter.getAppkey(), null, DEMOGRAPHIC_CALLBACK);
			thread.setDaemon(true);
			thread.start();
		}catch (Exception e) {
			e.printStackTrace();
			StackTraceElement[] Trace = new Throwable().getStackTrace();
			adv_Log.Logging(TAG,Trace, e.getMessage(), 0);
		}
	}
	
	public void referrerCallForADBrix(ATRequestParameter parameter, Context context, ArrayList<String> activity_info_list){
		
		String url = REFERRER_REQUEST_URL_FOR_ADBrix; 
		
		try {
			Log.d(TAG, "referrerCallForADBrix");
			// The parameter is encrypted before the key check below, so it is built even when the
			// request is then skipped.
			String param = ATAESGetTrackParam.encrypt_hashkey(
					parameter.getReferrerTrackingParameter(activity_info_list),
					parameter.getHashkey());
			
			// only request while no referral key has been saved yet
			if (parameter.getReferralKey().equals("unknown") || parameter.getReferralKey().equals("-1")) {
				Log.d("IGAW_QA", "referrerCallForADBrix > referral call send.");
				Thread thread = new HttpThreadForPostTracking(url,param,
								parameter.getAppkey(),activity_info_list, REFERRER_CALLBACK);
				thread.setDaemon(true);
				thread.start();
			} else {
				Log.d("IGAW_QA", "ADBrixTracer > referrerCallForADBrix() : referral call info already saved.");
			}
			
		}catch (Exception e) {
			e.printStackTrace();
			StackTraceElement[] Trace = new Throwable().getStackTrace();
			adv_Log.Logging(TAG,Trace, e.getMessage(), 0);
		}
	}
	
	/**
	 * Runs on the handler thread with the raw body. When the body is empty and save is true, the
	 * thread got no answer. In that case each activity is written to the activityForTracking
	 * preferences with its own string as both key and value, so duplicates collapse into one
	 * entry.
	 */
	public void callbackTrackingADBrix(String responseString, ArrayList<String> activity_info_list, boolean save){

		try {
			
			// An empty body with save false means the server answered with no content. Nothing is
			// stored, and the thrown exception is only logged by the catch below.
			if (responseString == null || responseString.equals("") ) {
				// storing
				if (save) {
					SharedPreferences Pref = context.getSharedPreferences("activityForTracking",Context.MODE_PRIVATE);
					SharedPreferences.Editor Editor = Pref.edit();
	
					for (int i = 0; i < activity_info_list.size(); i++) {
						String tempActivity = activity_info_list.get(i);
						Editor.putString(tempActivity, tempActivity);
					}
					
					Editor.commit();
				}
				
				// responseString is null or empty
				throw new Exception("responseResult null Error");
			}
			// An answer that is not JSON (such as an error page) counts as a failed one.
			boolean result;
			try {
				// A body that is not JSON or lacks Result counts as false. Example:
				// {"Result":true} stores nothing, while {"Result":false} or an HTML page stores
				// the sent activities, as long as the list is non-empty.
				result = new JSONObject(responseString).getBoolean(RESULT);
			} catch (JSONException e) {
				result = false;
			}
			
			// 실패했으면서 요청했던 activity_info_list 가 있는 경우
			if(!result && activity_info_list != null && activity_info_list.size() != 0){
				// 실패한 경우에 대한 callbackData에 대한 로그
				adv_Log.Logging(TAG, "responseResult " + responseString, 3);	
	
				// activity 리스트에 대한 유실방지를 위한 저장
				SharedPreferences Pref = context.getSharedPreferences("activityForTracking",Context.MODE_PRIVATE);
				SharedPreferences.Editor Editor = Pref.edit();
				
				for (int i = 0; i < activity_info_list.size(); i++) {
					String tempActivity = activity_info_list.get(i);
					Editor.putString(tempActivity, tempActivity);
				}
				Editor.commit();
			}
		} catch (Exception e) {
			e.printStackTrace();
			StackTraceElement[] Trace = new Throwable().getStackTrace();
			adv_Log.Logging(TAG,Trace, e.getMessage(), 0);
		}
	}
	
	/**
	 * Parses the complete response with ATCampaignJsonParser. A null body or any parse exception
	 * ends in the catch, which sets the state to UNKNWON.
	 */
	public void callbackCompleteADBrix(String responseString, ArrayList<String> activity_info_list){
		
		try {
			// responseString check
			if(responseString == null ) throw new Exception("responseResult null Error");
			adv_Log.Logging(TAG, "responseResult " + responseString, 3);		
			
			ATCampaignJsonParser campaign_Json = parsingCompleteActivityJSON(responseString);
			boolean result = campaign_Json.getResult();

			if(result){
				// is LiveCampaign ?
				if(campaign_Json.getCampaignActivity() != null && campaign_Json.getCampaignActivity().size() > 0){
					
					// Replaces the static list that all instances share.
					setCompleteCampaignList(campaign_Json.getCampaignActivity());
					setIsLiveCampaign(LIVE);
				}else{
					setIsLiveCampaign(NO_LIVE);
				}
				
				// delete the sent activity_info
				if(activity_info_list != null && activity_info_list.size()>0){
					
					// Sent activities are removed from activityForComplete only on success, so
					// after a failure they stay stored. Keys not present in the preferences are
					// skipped.
					SharedPreferences Pref = context.getSharedPreferences("activityForComplete",Context.MODE_PRIVATE);
					SharedPreferences.Editor Editor = Pref.edit();
					
					for (int i = 0; i < activity_info_list.size(); i++) {
						String tempActivity = activity_info_list.get(i);
						
						if(Pref.contains(tempActivity)){
							Editor.remove(tempActivity);
						}
					}
					Editor.commit();
				}
				
				// popup
				boolean isPopup = campaign_Json.getIsPopUp();
				String popupTitle = campaign_Json.getTitle();
				String popupMessage = campaign_Json.getMessage();

				int max = campaign_Json.getMaxStep();
				int current = campaign_Json.getCurrentStep();
				
				// The popup appears only when the server asks for it. Title, message and step
				// counts are passed through unchanged, for example current 2 of max 5.
				if(isPopup){
					makeToastPopup(isPopup, popupTitle, popupMessage, max, current);
				}
			}else{
				setIsLiveCampaign(UNKNWON);
			}
		} catch (Exception e) {
			setIsLiveCampaign(UNKNWON);
			e.printStackTrace();
			StackTraceElement[] Trace = new Throwable().getStackTrace();
			adv_Log.Logging(TAG,Trace, e.getMessage(), 0);
		}
	}
	
	/**
	 * When Result is true, the whole demoForTracking preferences file is cleared. When it is
	 * false, the stored data is kept and the failure is logged.
	 */
	public void callbackDemographicADBrix(String responseString){
		try {
			// responseString check
			if(responseString == null ) throw new Exception("responseResult null Error");
			
			// A body that is not JSON or has no Result field throws here and is only logged.
			JSONObject jsonObject = new JSONObject(responseString);
			boolean result = jsonObject.getBoolean(RESULT);
			
			if(result){
				// delete
				SharedPreferences Pref = context.getSharedPreferences("demoForTracking",Context.MODE_PRIVATE);
				SharedPreferences.Editor Editor = Pref.edit();
				Editor.clear();
				Editor.commit();
			}else{
				adv_Log.Logging(TAG, "callbackDemographicADBrix " + " false", 3);
			}
		} catch (Exception e) {
			e.printStackTrace();
			StackTraceElement[] Trace = new Throwable().getStackTrace();
			adv_Log.Logging(TAG,Trace, e.getMessage(), 0);
		}
	}
	
	
	/**
	 * Handles the referral lookup. Conversion keys other than "-1" are cached, and the referral
	 * key is saved unless it is "-1". The user number is saved with the current time in
	 * milliseconds whatever its value.
	 */
	public void callbackReferrerADBrix(String responseString){

		try {
			// responseString check
			if(responseString == null ) throw new Exception("responseResult null Error");
			Log.d("IGAW_QA", TAG + ", callbackReferrerADBrix > responseString : " + responseString);
			
			ATRequestParameter atParam = ATRequestParameter.getATRequestParameter(context);
			
			JSONObject jsonObject = new JSONObject(responseString);
			boolean result = jsonObject.getBoolean(RESULT);
			
			if(result){
				
				// User no.
				String adbrix_user_no;
				
				// conversion_key_list
				String conversion_key;
				JSONArray conversionArray;
				
				// If Data is missing or null, nothing is changed even though Result is true.
				if(!jsonObject.isNull(DATA)){
					String dataInfo = jsonObject.getString(DATA);
					JSONObject dataObject = new JSONObject(dataInfo);
					
					// conversion_key_list
					conversionArray = new JSONArray(
							dataObject.getString(CONVERSION_KEY_LIST));
					for (int i = 0; i < conversionArray.length(); i++) {
						conversion_key = conversionArray.getString(i);
						Log.d("IGAW_QA", TAG + ", callbackReferrerADBrix > key : " + conversion_key);
						
						if(!conversion_key.equals("-1")){
							atParam.setConversionCache(conversion_key);
						}
					}
					
					// referralKey
					String referralKey = dataObject.getString(REFERRALKEY);
					Log.d("IGAW_QA", TAG + ", callbackReferrerADBrix > referralKey : " + referralKey);
					
					if (!referralKey.equals("-1")) {
						atParam.setADBrixUserInfo_ReferralKey(referralKey);
					}
					
					// User No.
					adbrix_user_no = dataObject.getString(ADBRIX_USER_NO);
					Log.d("IGAW_QA", TAG + ", callbackReferrerADBrix > adbrix_user_no : " + adbrix_user_no);
					
					// saving
					atParam.setADBrixUserInfo(adbrix_user_no, System.currentTimeMillis());
				}
			}else{
				adv_Log.Logging(TAG, "callbackReferrerADBrix " + " false", 3);
			}
		} catch (Exception e) {
			e.printStackTrace();
			StackTraceElement[] Trace = new Throwable().getStackTrace();
			adv_Log.Logging(TAG,Trace, e.getMessage(), 0);
		}
	}
	
	/**
	 * Each instance makes one request. It holds the URL, encrypted parameter, appkey and activity
	 * list, and reports back only by posting to HttpThreadHandler.
	 */
	class HttpThreadForPostTracking extends Thread{

		private String url="";
		private String param="";
		private String appkey = "";
		private String httpResponseString="";
		private ArrayList<String> activity_info_list;
		private int requestType=0;
		
		public HttpThreadForPostTracking(String url_,String param,String appkey,ArrayList<String> activity_info_list, int requestType){
			this.url = url_;
			this.param = param;
			this.requestType = requestType;
			this.appkey = appkey;
			this.activity_info_list = activity_info_list;
		}
		
		public void run(){

			HttpClient httpClient = null;
			try{
				
				HttpParams httpParameters = new BasicHttpParams();
				// Connect and read timeouts are set to the same value: 10 seconds for tracking, 20
				// for referrer, and 5 for complete and demographic.
				if(requestType == TRACKING_CALLBACK){
					HttpConnectionParams.setConnectionTimeout(
							httpParameters, 10000);
					HttpConnectionParams.setSoTimeout(
							httpParameters, 10000);
				}else if(requestType == REFERRER_CALLBACK){
					HttpConnectionParams.setConnectionTimeout(
							httpParameters, 20000);
					HttpConnectionParams.setSoTimeout(
							httpParameters, 20000);
				}else{
					HttpConnectionParams.setConnectionTimeout(
							httpParameters, 5000);
					HttpConnectionParams.setSoTimeout(
							httpParameters, 5000);
				}
				
				httpClient = new DefaultHttpClient(httpParameters);
				HttpPost post = new HttpPost(url);
	
				List<NameValuePair> paramValuePair = new ArrayList<NameValuePair>();
				// The complete request sends the appkey as "appkey" and the referrer request sends
				// it as "k"; tracking and demographic send no appkey. Every request carries the
				// encrypted parameter as "j".
				if(requestType == COMPLETE_CALLBACK){
					paramValuePair.add(new BasicNameValuePair("appkey",appkey));
				}// referrer
				else if(requestType == REFERRER_CALLBACK){
					paramValuePair.add(new BasicNameValuePair("k",appkey));
				}
				
				
				paramValuePair.add(new BasicNameValuePair("j",param));
				
				Log.d("IGAW_QA", "ADBrix HTTP thread > param : " + param);
				
				UrlEncodedFormEntity ent = new UrlEncodedFormEntity(paramValuePair,"UTF-8");
				post.setEntity(ent);
	
				HttpResponse responsePOST = httpClient.execute(post);
				HttpEntity httpEntity = responsePOST.getEntity();
	
				// The HTTP status code is not read, so any response that has a body, an error page
				// included, reaches the callback as text.
				if(httpEntity != null){
					
					httpResponseString = EntityUtils.toString(httpEntity);
					Log.d("IGAW_QA", TAG + ", HTTP_thread > requestType : " + requestType + " (0: tracking, 2: demo, 5: referrer)" );
					Log.d("IGAW_QA", TAG + ", HTTP_thread > responseResult : " + httpResponseString);
					
					if(requestType == TRACKING_CALLBACK){
						
						Message message = new Message();
						message.what = requestType;
						message.obj = httpResponseString;

						Bundle data = new Bundle();
						data.putStringArrayList("data", activity_info_list);
						//송신했던 데이터 중 응답이 온 데이터이므로, "save" 는 false
						data.putBoolean("save", false);
						message.setData(data);
						
						HttpThreadHandler.sendMessage(message);
					}// DEMOGRAPHIC
					else if(requestType == DEMOGRAPHIC_CALLBACK){
						
						Message message = new Message();
						message.what = requestType;
						message.obj = httpResponseString;
	
						HttpThreadHandler.sendMessage(message);
					}
					// complete
					else if(requestType == COMPLETE_CALLBACK){
						
						Message message = new Message();
						message.what = requestType;
						message.obj = httpResponseString;
	
						Bundle data = new Bundle();
						data.putStringArrayList("data", activity_info_list);
						message.setData(data);
						
						HttpThreadHandler.sendMessage(message);
					}
					// referrer
					else if(requestType == REFERRER_CALLBACK){
						
						Message message = new Message();
						message.what = requestType;
						message.obj = httpResponseString;
	
						HttpThreadHandler.sendMessage(message);
					}					
				}else{
					Log.d(TAG, "HttpThreadForPostTracking >> httpEntity == null");
					// With no body, tracking activities are handed back for storage; other request
					// types end with no callback.
					saveForRetry();
				}
			}catch(Exception e){
				
				if(e != null){
					e.printStackTrace();
					StackTraceElement[] Trace = new Throwable().getStackTrace();
					adv_Log.Logging(TAG, Trace,e.getMessage(), 0);
				}
				
				//network error, connect and read timeouts included
				saveForRetry();
			 }finally{
				// Shutting down the connection manager releases the client's connections whether
				// the request succeeded or failed. httpClient is still null if setup failed before
				// the client was created.
				if(httpClient != null){
					httpClient.getConnectionManager().shutdown();
				}
			 }
		}

		/**
		 * A tracking request that got no answer hands its activities back to be stored, so the
		 * next session sends them again.
		 */
		private void saveForRetry(){
			// The empty obj together with save true sends callbackTrackingADBrix into its storing
			// branch. Its thrown exception then logs the failure. The other request types post
			// nothing from here.
			if(requestType == TRACKING_CALLBACK){
				
				Message message = new Message();
				message.what = requestType;
				message.obj = "";

				Bundle data = new Bundle();
				data.putStringArrayList("data", activity_info_list);
				
				//광고 유입 네트워크 과정에서의 유실 리스트 생성에 따른 변수 set
				data.putBoolean("save", true);
				
				message.setData(data);
				HttpThreadHandler.sendMessage(message);
			}
		}
	}
	
	/**
	 * Creates the parser and runs AnalyzeCampaignActivityResponse before returning it. Any
	 * exception propagates to the catch in callbackCompleteADBrix, which sets the state to
	 * UNKNWON.
	 */
	private ATCampaignJsonParser parsingCompleteActivityJSON(String responseString) throws Exception,JSONException{

		ATCampaignJsonParser activity_Json = new ATCampaignJsonParser(responseString);
		activity_Json.AnalyzeCampaignActivityResponse();
		return activity_Json;
	}
	
	public void setIsLiveCampaign(int f){
		isLiveCampaign = f;
	}
	
	/**
	 * Returns the last value given to setIsLiveCampaign. Within this class that is LIVE (100),
	 * NO_LIVE (101) or UNKNWON (102).
	 */
	public int getIsLiveCampaign(){

		return isLiveCampaign;
	}
	
}
