package com.igaworks.adpopcorn.cores.jsonparser;

import com.igaworks.adpopcorn.cores.AdPOPcornSDK;
import com.igaworks.adpopcorn.cores.common.APLog;
import com.igaworks.adpopcorn.cores.reward.pending.APRewardPendingModel;
import com.igaworks.adpopcorn.cores.reward.pending.APRewardPendingResult;
import com.igaworks.adpopcorn.interfaces.IAdPOPcornRewardItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Class APGetRewardPendingJsonParserModel.
 */
public class APGetRewardPendingJsonParserModel {

	/** The Constant AP_REWARD_JSON_TAG. */
	private final String AP_REWARD_JSON_TAG = "[REWARD]";
	
	// Response Field
	
	/** The Constant RESULT. */
	private final String RESULT = "Result";
	
	/** The Constant RESULTCODE. */
	private final String RESULTCODE = "ResultCode";
	
	/** The Constant MESSAGE. */
	private final String MESSAGE = "ResultMsg";
	
	/** The Constant CLIENTVERIFY. */
	private final String CLIENTVERIFY = "ClientVerify";
	private final String GUSN = "GUSN";
	
	/** The Constant REWARD_INFOS. */
	private final String REWARD_INFOS = "RewardInfos";
	
	/** The Constant CAMPAIGN_KEY. */
	private final String CAMPAIGN_KEY = "CampaignKey";
	
	/** The Constant CAMPAIGN_NAME. */
	private final String CAMPAIGN_NAME = "CampaignName";
	
	/** The Constant ITEM_KEY. */
	private final String ITEM_KEY = "ItemKey";
	
	/** The Constant ITEM_NAME. */
	private final String ITEM_NAME = "ItemName";
	
	/** The Constant QUANTITY. */
	private final String QUANTITY = "Quantity";
	
	/** The Constant RTID. */
	private final String RTID = "RTID";
	
	/** The Constant SIGNED. */
	private final String SIGNED = "Signed";
	
	/** The Constant USN. */
	private final String USN = "USN";
	
	// JSON, HTTP Field
	
	/** The mResult. */
	private boolean mResult;
	
	/** The m result code. */
	private int mResultCode;
	
	/** The m result msg. */
	private String mResultMsg;
	
	/**
	 * This is static and must hold the value the client sent before parsing. If it is null, equals
	 * is always false and every response is rejected.
	 */
	public static String clienSendCv = null;
	
	/** The m client verify. */
	private String mClientVerify;
	private String mGUSN;
	
	/** The m signed. */
	private String mSigned;
	
	/** The m usn. */
	private String mUSN;
	
	/** The m http response. */
	private String mHttpResponse;
	
	/** The m quantity. */
	private int mQuantity=0;
	
	/** The ad pO pcorn log. */
	private APLog adPOPcornLog;
	
	/** The Trace. */
	private StackTraceElement Trace[];
	
	/** The log message. */
	private String logMessage;
	
	/** The param. */
	APRewardPendingResult param = new APRewardPendingResult();
	
	private AdPOPcornSDK sdk;
	
	/**
	 * Instantiates a new aP get reward pending json parser model.
	 */
	public APGetRewardPendingJsonParserModel() {
		
	}
    
	/**
	 * Instantiates a new aP get reward pending json parser model.
	 *
	 * @param HttpResponse the http response
	 * @param sdk the sdk
	 */
	public APGetRewardPendingJsonParserModel(String HttpResponse, AdPOPcornSDK sdk) 
    {  
		this.sdk = sdk;
		// Wrapping the body in brackets lets a single JSON object parse as a one-element array.
		mHttpResponse = '[' + HttpResponse + ']';
    	
    	adPOPcornLog = new APLog();
    	logMessage = "HTTP Response = " + mHttpResponse;
    	Trace = new Throwable().getStackTrace();
    	adPOPcornLog.logging(AP_REWARD_JSON_TAG, Trace, logMessage, 3);
    	
    }	
    
	/**
	 * Analye http response.
	 *
	 * @return the pending reward items, or null on failure
	 * @throws JSONException the jSON exception
	 */
	public List<IAdPOPcornRewardItem> AnalyeHttpResponse() throws JSONException {
    	try {
    		
    		JSONArray jsonArrary = new JSONArray(mHttpResponse);	
        	JSONObject jsonObj = new JSONObject();   
        	
    		// Only the last object is kept. If the array is empty, jsonObj stays an empty object
    		// and the next read throws JSONException.
    		for (int i = 0; i < jsonArrary.length(); i++) {
    			jsonObj = jsonArrary.getJSONObject(i);
    		}
    		
    		// Result, ResultCode, ResultMsg, ClientVerify, GUSN, Signed and USN are all required;
    		// a missing one throws. Fields read before the failure keep their new values.
    		mResult = jsonObj.getBoolean(RESULT);
    		mResultCode = jsonObj.getInt(RESULTCODE);
    		mResultMsg = jsonObj.getString(MESSAGE);
    		mClientVerify = jsonObj.getString(CLIENTVERIFY);  
    		mGUSN = jsonObj.getString(GUSN);  
    		mSigned = jsonObj.getString(SIGNED);
    		mUSN = jsonObj.getString(USN);
    		
    		// Quantity is optional; without it the field keeps its initial value of 0.
    		if (jsonObj.has(QUANTITY)) {
				mQuantity = jsonObj.getInt(QUANTITY);
			}
    		
    		List<IAdPOPcornRewardItem> pendingModelList = null;

    		// null is returned when Result is false or ClientVerify differs from clienSendCv,
    		// before ResultCode is looked at.
    		if(mResult == false || mClientVerify.equals(clienSendCv) == false) {
    			logMessage = "Result" + String.valueOf(mResult);
    			Trace = new Throwable().getStackTrace();
    			adPOPcornLog.logging(AP_REWARD_JSON_TAG, Trace, logMessage, 3);
    			// Error code 100 is logged here whatever ResultCode the response carried.
    			logMessage = "Error Code = " + String.valueOf(100);
    			adPOPcornLog.logging(AP_REWARD_JSON_TAG, Trace, logMessage, 3);
    			return null;
    		}
    		else
    		{
    			logMessage = "Result = " + String.valueOf(mResult);
    			Trace = new Throwable().getStackTrace();
    			adPOPcornLog.logging(AP_REWARD_JSON_TAG,Trace, logMessage, 3);
    		}
    		
    		// Only code 1 builds a list. Codes 100, 1000, 1100, 5000 and any other code leave it
    		// null, so callers get null for every non-success code.
    		switch(mResultCode) {
    		case 1:
    			// For code 1, RewardInfos is required and each entry needs CampaignKey,
    			// CampaignName, ItemKey, ItemName and RTID. An empty array yields an empty list,
    			// not null.
    			JSONArray pendingJsons = jsonObj.getJSONArray(REWARD_INFOS);    			
    			pendingModelList = new ArrayList<IAdPOPcornRewardItem>(pendingJsons.length());
    			for(int i = 0; i < pendingJsons.length(); i++) {
    				JSONObject pendingJson = pendingJsons.getJSONObject(i);
    				
    				// An item without its own Quantity takes the response's, not the previous item's.
    				int quantity = pendingJson.has(QUANTITY) ? pendingJson.getInt(QUANTITY) : mQuantity;
    				// For example, with a response Quantity of 5, an item carrying Quantity 2 gets
    				// 2 and the next item without one gets 5.
    				IAdPOPcornRewardItem pendingModel = new APRewardPendingModel(this.sdk, pendingJson.getString(CAMPAIGN_KEY), pendingJson.getString(CAMPAIGN_NAME), pendingJson.getString(ITEM_KEY), pendingJson.getString(ITEM_NAME), pendingJson.getString(RTID), quantity);
    				pendingModelList.add(pendingModel);
    			}

    			logMessage = "Result Code = " + String.valueOf(mResultCode);
    			Trace = new Throwable().getStackTrace();
    			adPOPcornLog.logging(AP_REWARD_JSON_TAG, Trace, logMessage, 3);
    			break;  
    		case 100:
    		case 1000:
    		case 1100:
    		case 5000:
    			logMessage = "Error Code = " + String.valueOf(mResultCode);
    			Trace = new Throwable().getStackTrace();
    			adPOPcornLog.logging(AP_REWARD_JSON_TAG, Trace, logMessage, 3);
    			break;
    		default:
    			logMessage = "Undefined Error Code";
    			Trace = new Throwable().getStackTrace();
    			adPOPcornLog.logging(AP_REWARD_JSON_TAG, Trace, logMessage, 3);
    			logMessage = "Error Code = " + String.valueOf(100);  			
    			adPOPcornLog.logging(AP_REWARD_JSON_TAG, Trace, logMessage, 3);
    			break;
    		}
    		return pendingModelList;
    		
    	} catch (JSONException e) {
    		// The exception is logged at level 0 and rethrown, so callers must handle it as well
    		// as a null return.
    		e.printStackTrace();
    		logMessage = "JSONException";
			Trace = new Throwable().getStackTrace();
			adPOPcornLog.logging(AP_REWARD_JSON_TAG, Trace, logMessage, 0);
    		throw e;
    	}
    	
    }
    
	/**
	 * Gets the p pending reward result.
	 *
	 * @return the p pending reward result
	 */
	public boolean GetPendingRewardResult() {  	
    	// The getters report what the last AnalyeHttpResponse call parsed. Before that they return
    	// false, 0 or null, and each call writes a log line.
    	logMessage = "mResult = " + String.valueOf(mResult);
		Trace = new Throwable().getStackTrace();
		adPOPcornLog.logging(AP_REWARD_JSON_TAG, Trace, logMessage, 3);
		return mResult;   
    }
    
	/**
	 * Gets the p pending reward result code.
	 *
	 * @return the p pending reward result code
	 */
	public int GetPendingRewardResultCode() {
    	logMessage = "mResultCode = " + String.valueOf(mResultCode);
		Trace = new Throwable().getStackTrace();
		adPOPcornLog.logging(AP_REWARD_JSON_TAG, Trace, logMessage, 3);
		return mResultCode;   	
    }

	/**
	 * Gets the p pending response message.
	 *
	 * @return the p pending response message
	 */
	public String GetPendingResponseMessage() {
    	logMessage = "mMessage = " + mResultMsg;
		Trace = new Throwable().getStackTrace();
		adPOPcornLog.logging(AP_REWARD_JSON_TAG, Trace, logMessage, 3);
		return mResultMsg;   
    }
	
    /**
	 * Gets the p pending reward client verify.
	 *
	 * @return the p pending reward client verify
	 */
    public String GetPendingRewardClientVerify() {    	
    	logMessage = "mClientVerify = " + mClientVerify;
    	Trace = new Throwable().getStackTrace();
    	adPOPcornLog.logging(AP_REWARD_JSON_TAG, Trace, logMessage, 3);
		return mClientVerify;   
    }
    
    /**
	 * Gets the p pending reward signed.
	 *
	 * @return the p pending reward signed
	 */
    public String GetPendingRewardSigned() {
    	logMessage = "mSigned = " + mSigned;
    	Trace = new Throwable().getStackTrace();
    	adPOPcornLog.logging(AP_REWARD_JSON_TAG, Trace, logMessage, 3);
		return mSigned;    	
    }
    
    /**
	 * Gets the p pending reward usn.
	 *
	 * @return the p pending reward usn
	 */
    public String GetPendingRewardUSN() {
    	logMessage = "mUSN = " + mUSN;
    	Trace = new Throwable().getStackTrace();
    	adPOPcornLog.logging(AP_REWARD_JSON_TAG, Trace, logMessage, 3);
		return mUSN;    	
    }
    
    public String GetPendingGUSN() {
    	logMessage = "mGUSN = " + mGUSN;
    	Trace = new Throwable().getStackTrace();
    	adPOPcornLog.logging(AP_REWARD_JSON_TAG, Trace, logMessage, 3);
		return mGUSN;    	
    }
    
    /**
	 * Gets the quantity.
	 *
	 * @return the quantity
	 */
    public int GetQuantity() {
    	logMessage = "mQuantity = " + mQuantity;
    	Trace = new Throwable().getStackTrace();
    	adPOPcornLog.logging(AP_REWARD_JSON_TAG, Trace, logMessage, 3);
		return mQuantity;    	
    }
    
}
