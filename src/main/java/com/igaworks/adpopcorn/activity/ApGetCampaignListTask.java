/*
 * Downloads the campaign list in the background by posting a Base64 query string as a form field
 * to a URL from the SDK parameter object, then parses the JSON on the UI thread into the SDK
 * instance and reports the outcome. doInBackground sets the parameter object's downloading flag
 * and onPostExecute clears it. Each outcome goes out twice: as a broadcast with one of the action
 * strings, and as a Handler message when a Handler was given. A null result or a JSONException
 * counts as failure, and ErrorPopup together with serverTimeout selects which failure signal is
 * sent.
 */
package com.igaworks.adpopcorn.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.igaworks.adpopcorn.cores.AdPOPcornParameter;
import com.igaworks.adpopcorn.cores.listview.APListJsonParser;
import com.igaworks.adpopcorn.interfaces.APConstant;
import com.igaworks.adpopcorn.interfaces.AdPOPcornLauncher;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;

public class ApGetCampaignListTask extends AsyncTask<Void, Object, String> {
	
	private APListJsonParser jsonParser;
	private Context context;
	private AdPOPcornParameter params;
	private String TAG = "ApGetCampaignListTask";
	private String campaignJsonUrl;
	/**
	 * Starts empty, so a response with no entity returns an empty string rather than null and
	 * still goes through parsing.
	 */
	private String httpResponseString = "";
	private boolean ErrorPopup = false;
	/**
	 * May be null; every send below checks it before posting a message.
	 */
	private Handler mHandler;
	/**
	 * Set only when the connection attempt times out; onPostExecute uses it to choose SERVER_ERROR
	 * over ALERT.
	 */
	private boolean serverTimeout = false;
	
	/**
	 * Action strings for the broadcasts sent in onPostExecute; receivers must register for these
	 * exact values.
	 */
	private String SUCCESS_TO_GET_CAMPAIGN = "com.IGAWorks.AdPOPcorn.SUCCESS";
	private String FAIL_TO_GET_CAMPAIGN = "com.IGAWorks.AdPOPcorn.FAIL";
	private String SHOW_ERROR_DIALOG = "com.IGAWorks.AdPOPcorn.ALERT";
	private String SERVER_RESPONSE_ERROR = "com.IGAWorks.AdPOPcorn.SERVER_ERROR";
	
	public ApGetCampaignListTask(String campaignJsonUrl, boolean ErrorPopup, Context context, Handler h){
		super();
		this.campaignJsonUrl = campaignJsonUrl;
		this.ErrorPopup = ErrorPopup;
		jsonParser = APListJsonParser.getAPListJsonParser();
		this.context = context;
		// Taken from the SDK instance for the given context; it supplies the post URL, the encoded
		// query string and the downloading flag.
		params = AdPOPcornLauncher.getAdPOPcornSDKVer2(this.context).getParameter();
		mHandler = h;
	}
	
	
	/**
	 * Returns the response body, or null when any exception is thrown, including a timeout.
	 */
	protected String doInBackground(Void... unused) {
		String s = null;
		try{
			params.setCampaignListDownloading(true);
			
			/***
			 * DefaultHTTPClient, HTTP Post Method
			 */
			HttpClient httpClient = new DefaultHttpClient();
			
			/*** HTTPclient 5초 timeOut 설정 */
			httpClient.getParams().setParameter("http.connection.timeout",5000);
			// Both connect and socket timeouts are 5000 ms, but only a connect timeout is caught
			// separately and marks serverTimeout; a socket timeout falls into the generic catch.
			httpClient.getParams().setParameter("http.socket.timeout",5000);
			
			String postURL = params.getGetCampaignJsonListUrlForPost();
			Log.d("IGAW_QA","ApGetCampaignListTask: URL for getCampaignList : "+postURL);
			
			HttpPost post = new HttpPost(postURL);
			String ParamString = params.getPostBase64HttpParam(context);
			List<NameValuePair> paramValuePair = new ArrayList<NameValuePair>();
			// The whole parameter set travels as one form field named querystring, URL-encoded as
			// UTF-8.
			paramValuePair.add(new BasicNameValuePair("querystring",ParamString));
			Log.d("IGAW_QA","ApGetCampaignListTask: querystring : "+ParamString);
			
			UrlEncodedFormEntity ent = new UrlEncodedFormEntity(paramValuePair, HTTP.UTF_8);
			post.setEntity(ent);
			
			HttpResponse responsePOST = httpClient.execute(post);
			
			HttpEntity httpEntity = responsePOST.getEntity();
			
			if (httpEntity != null){
				httpResponseString = EntityUtils.toString(httpEntity);
				Log.i(TAG, httpResponseString);
			}
			s = httpResponseString;
		}catch(ConnectTimeoutException e){
			serverTimeout = true;
		}catch(Exception e){
			e.printStackTrace();
		}
		return s;
	}

	
	protected void onPostExecute(String httpResponseString) {
		super.onPostExecute(httpResponseString);
		Log.d(TAG, "onPostExecute");
		// Cleared before any branch, so a failed or unparseable download does not leave the flag
		// set.
		params.setCampaignListDownloading(false);
		
		if(httpResponseString != null){
			jsonParser.setJsonString(httpResponseString);
			Log.d("IGAW_QA","ApGetCampaignListTask: httpResponseString : "+httpResponseString);
			try{
				// A JSONException from parsing skips the success broadcast and message and falls
				// into the failure branch below.
				AdPOPcornLauncher.getAdPOPcornSDKVer2(context).setCampaignListArray(jsonParser.adListJsonParser(context));
				
					Intent successIntent = new Intent();
					successIntent.setAction(SUCCESS_TO_GET_CAMPAIGN);
					context.sendBroadcast(successIntent);
					
					if(mHandler != null){
						mHandler.sendMessage(Message.obtain(mHandler, APConstant.SUCCESS_TO_GET_CAMPAIGN_INT));
					}
			}catch(JSONException e){
				e.printStackTrace();
				
				// Without ErrorPopup a parse failure broadcasts FAIL; with it, SERVER_ERROR is
				// broadcast instead, while the Handler receives FAIL_TO_GET_CAMPAIGN_INT in both
				// cases.
				if(ErrorPopup == false){
					Intent failIntent = new Intent();
					failIntent.setAction(FAIL_TO_GET_CAMPAIGN);
					context.sendBroadcast(failIntent);
					
					if(mHandler != null){
						mHandler.sendMessage(Message.obtain(mHandler, APConstant.FAIL_TO_GET_CAMPAIGN_INT));
					}
				}else{
					Intent showAlertDialogIntent = new Intent();
					showAlertDialogIntent.setAction(SERVER_RESPONSE_ERROR);
					context.sendBroadcast(showAlertDialogIntent);
					if(mHandler != null){
						mHandler.sendMessage(Message.obtain(mHandler, APConstant.FAIL_TO_GET_CAMPAIGN_INT));
					}
				}
			}
		}else{
			// A null result means the request threw. Without ErrorPopup this reports FAIL; with
			// it, a non-timeout error sends ALERT with SHOW_ERROR_DIALOG_INT, and a connect
			// timeout sends SERVER_ERROR with FAIL_TO_GET_CAMPAIGN_INT.
			if(ErrorPopup == false){
				Intent failIntent = new Intent();
				failIntent.setAction(FAIL_TO_GET_CAMPAIGN);
				context.sendBroadcast(failIntent);
				if(mHandler != null){
					mHandler.sendMessage(Message.obtain(mHandler, APConstant.FAIL_TO_GET_CAMPAIGN_INT));
				}
			}else{
				if(serverTimeout == false){
					Intent showAlertDialogIntent = new Intent();
					showAlertDialogIntent.setAction(SHOW_ERROR_DIALOG);
					context.sendBroadcast(showAlertDialogIntent);
					
					if(mHandler != null){
						mHandler.sendMessage(Message.obtain(mHandler, APConstant.SHOW_ERROR_DIALOG_INT));
					}
				}else{
					Intent showAlertDialogIntent = new Intent();
					showAlertDialogIntent.setAction(SERVER_RESPONSE_ERROR);
					context.sendBroadcast(showAlertDialogIntent);
					if(mHandler != null){
						mHandler.sendMessage(Message.obtain(mHandler, APConstant.FAIL_TO_GET_CAMPAIGN_INT));
					}
				}
			}
		}
	}
}
