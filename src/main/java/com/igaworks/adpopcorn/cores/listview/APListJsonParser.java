/*
 * Parses the offer-wall campaign response into a list of ApListJsonArrayModel entries and holds
 * the user-facing label strings used for them, all in one lazily created shared instance. Callers
 * pass the raw response to setJsonString and then call adListJsonParser. That method records the
 * status fields, pushes version data to the SDK object obtained from AdPOPcornLauncher, and builds
 * the campaign list with stamp events moved to the front. Labels start from the device locale in
 * the constructor and can later be overwritten by getStringFromServer, whose background fetch
 * hands the body to getStringInfoFromJson when it completes. Status and version fields persist
 * between parses, so the getters report whatever the latest parse managed to set.
 */
package com.igaworks.adpopcorn.cores.listview;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.igaworks.adpopcorn.cores.AdPOPcornSDK;
import com.igaworks.adpopcorn.cores.common.APLog;
import com.igaworks.adpopcorn.cores.jsonparser.RewardItemInfo;
import com.igaworks.adpopcorn.interfaces.APConstant;
import com.igaworks.adpopcorn.interfaces.AdPOPcornLauncher;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds parse results and localized labels in one instance, reached through getAPListJsonParser;
 * all state lives in instance fields that later parses overwrite.
 */
public class APListJsonParser {

	/**
	 * Campaigns array from the last parse that reached the campaign step; parses that return early
	 * leave the previous array in place.
	 */
	private JSONArray campaignArray ;
	private APLog aplog = new APLog();
	private static APListJsonParser singletonObject ;
	
	/**
	 * Wrapped response text built by setJsonString; the empty default is not the "[]" marker, so
	 * parsing before setJsonString is called goes to the JSON parser and throws.
	 */
	private String jsonString 			= "";  
	/**
	 * Key names read from the top-level response object in adListJsonParser.
	 */
	private String IS_TEST 				= "IsTest";
	private String RESULT 				= "Result";
	private String RESULT_CODE 			= "ResultCode"; 
	private String RESULT_MSG 			= "ResultMsg";
	private String CAMPAIGNS 			= "Campaigns";
	private String IS_POINT_ENABLE 	= "IsPointEnable";
	private String MEDIA_KEY 			= "MediaKey";
	private String VERSION_CHANGED 	= "IsChanged";
	private String GLOBAL_VERSION		= "GlobalVersion";
	private String PRIVATE_VERSION		= "PrivateVersion";
	private String INTEGRATION_VERSION = "IntegrationVersion";
	
	/**
	 * Status values copied from the response; they survive into the next call and are only
	 * replaced when that call reaches their assignment.
	 */
	private String resultMsg			= "";
	private int integrationVersion 	= 0;
	private String mediaKey 			= "";
	private int globalVersion;
	private int privateVersion;
	private boolean IsChanged;
	
	/**
	 * Localized labels set by setMessageByLocale, optionally overridden by getStringInfoFromJson,
	 * and read by getCType; cType also receives the most recent getCType result.
	 */
	public String cType, cpc_type, like_type, cpi_type, cpv_type, cpa_type,
			tweeter_type, sns_type, social_couponType, twitter_string, offerWallTitle, refresh_string, rewardInfo1, rewardInfo2;
	public String follow_string;
	
	public String noti_list_loading, noti_webview_loading, noti_cs_loading;
	public String reward_des1, reward_des2, sns_des, sns_confirm, openEventConfirm,
			completeInfo, error_default, error_cannotJoinInfo, error_network_connection, error_alert_close_btn, error_campaign_complete_msg, error_need_to_refresh_campaignlist;
	public String email_address, qa_request, send_email, show_ad_list, email_form_error,
			no_message, send_success, error;
	public String participate_check, no_history_about_participation, success_to_get_item,
			loading, checking, error_already_install, check_again, go_to_campaign_page, ivalid_redirect_url, server_error_has_occurred ;
	
	public String get_reward_info_text, item_obtain, reward_obatain_success;
	public String move_page, connect_to_sns, go_to_exit;

	/**
	 * Loading labels in the constructor means the locale is read once, at the first
	 * getAPListJsonParser call, unless setMessageByLocale is called again.
	 */
	private APListJsonParser(){
		setMessageByLocale();
	}

	/**
	 * Creates the instance on first use with an unsynchronized null check, then returns that same
	 * object on every later call.
	 */
	public static APListJsonParser getAPListJsonParser(){

		if(singletonObject == null){
			singletonObject = new APListJsonParser();
		}
		return singletonObject;
	}

	public void setJsonString(String respondString){
		
		// Brackets turn a single JSON object into a one-element array, for example {"Result":true}
		// becomes [{"Result":true}]; an empty respondString becomes "[]", which adListJsonParser
		// treats as no data.
		this.jsonString = "[" + respondString + "]";
	}
	
	private boolean isTest;
	
	/**
	 * Reflects the IsTest value from the last parse, unless setTest changed it afterwards.
	 */
	public boolean isTest() {
		return isTest;
	}

	public void setTest(boolean isTest) {
		this.isTest = isTest;
	}

	private boolean result;
	private int resultCode;
	private boolean isSNSType;
	private boolean isPointEnable;
	/**
	 * Returns null when there is no data, when IsChanged is false, or when Result is false;
	 * otherwise it returns the built list. Malformed or incomplete JSON is logged and rethrown.
	 */
	public List<ApListJsonArrayModel> adListJsonParser(Context activityContext) throws JSONException{
		JSONObject jObject = new JSONObject();
		
		try{
			// Only the exact "[]" produced from an empty response skips parsing; the comparison
			// ignores case, which has no effect on brackets.
			if(!jsonString.equalsIgnoreCase("[]")){
				JSONArray summaryArray = new JSONArray(jsonString);
				// The loop keeps only the last element, so if the response held several
				// comma-separated objects, only the final one is read. An empty array leaves
				// jObject empty, and the getBoolean below then throws.
				for(int i=0; i< summaryArray.length(); i++){
					jObject = summaryArray.getJSONObject(i);
				}
				
				// IsTest, Result, ResultCode, ResultMsg, IsPointEnable, MediaKey and IsChanged are
				// required: each getter throws JSONException when its key is missing, and the
				// exception reaches the catch below.
				this.isTest = jObject.getBoolean(IS_TEST);
				// Copies the test flag into a static on AdPOPcornSDK, so the effect reaches beyond
				// this parser.
				AdPOPcornSDK.IS_DEV = isTest;
				this.result = jObject.getBoolean(RESULT);
				this.resultCode = jObject.getInt(RESULT_CODE);
				this.resultMsg = jObject.getString(RESULT_MSG);
				this.isPointEnable = jObject.getBoolean(IS_POINT_ENABLE);
				this.mediaKey = jObject.getString(MEDIA_KEY);
				
				// Optional keys: when absent, the field keeps its value from an earlier parse
				// (integrationVersion starts at 0), and no version is pushed to the SDK.
				if(jObject.has(INTEGRATION_VERSION)){
					this.integrationVersion = jObject.getInt(INTEGRATION_VERSION);
				}
				if(jObject.has(GLOBAL_VERSION)){
					this.globalVersion = jObject.getInt(GLOBAL_VERSION);
					// The version is handed to the object returned by
					// AdPOPcornLauncher.getAdPOPcornSDKVer2, so it is recorded there as well as in
					// this field.
					AdPOPcornLauncher.getAdPOPcornSDKVer2(activityContext).setGlobalCampaignVersion(globalVersion);
				}
				if(jObject.has(PRIVATE_VERSION)){
					this.privateVersion = jObject.getInt(PRIVATE_VERSION);
					AdPOPcornLauncher.getAdPOPcornSDKVer2(activityContext).setPrivateCamapignVersion(privateVersion);
				}
				
				this.IsChanged = jObject.getBoolean(VERSION_CHANGED);
				// The changed flag is pushed before the early return, so the SDK learns it even
				// when no list is built.
				AdPOPcornLauncher.getAdPOPcornSDKVer2(activityContext).setIsChanged(IsChanged);
				Log.d("APListJsonParser", "IsChanged : " + IsChanged);
				
				// An unchanged list returns null before Campaigns is read; campaignArray and the
				// Result handling are then skipped entirely.
				if(!IsChanged){
					return null;
				}
				
				if(result){
					// Campaigns must be an array or getJSONArray throws. A non-empty one is
					// rebuilt from its text into a new JSONArray, and an empty one becomes a fresh
					// empty array.
					if(jObject.getJSONArray(CAMPAIGNS).length() > 0){
						campaignArray = new JSONArray(jObject.getString(CAMPAIGNS));
					}else{
						campaignArray = new JSONArray();
					}
					
					// Sized to the campaign count; stamp events are inserted at index loc and all
					// others appended.
					List<ApListJsonArrayModel> jsonArray = new ArrayList<ApListJsonArrayModel>(campaignArray.length());
					// Each parse places its stamp events from index 0.
					int loc = 0;
					for(int i=0; i< campaignArray.length(); i++) {
						ApListJsonArrayModel listJsonArray = new ApListJsonArrayModel();
						// isSNSType is a field, so it is reset for each campaign before the badge
						// type decides it.
						isSNSType = false;
						JSONObject cObject = campaignArray.getJSONObject(i);
						JSONArray rArray = cObject.getJSONArray("Items");

						ArrayList<RewardItemInfo> mRewardItemInfo = new ArrayList<RewardItemInfo>(rArray.length());
						// Each reward item needs ImageUrl, Name and ItemKey, while Quantity is set
						// only when present.
						if(rArray.length() > 0){
							for(int j = 0 ; j < rArray.length() ; j ++){
								RewardItemInfo mTempRewardInfo = new RewardItemInfo();
								JSONObject sObject = rArray.getJSONObject(j);
								mTempRewardInfo.setImageUrl(sObject.getString("ImageUrl"));
								mTempRewardInfo.setName(sObject.getString("Name"));
								mTempRewardInfo.setItemKey(sObject.getString("ItemKey"));
								if(sObject.has("Quantity"))
									mTempRewardInfo.setQuantity(sObject.getString("Quantity"));
								mRewardItemInfo.add(mTempRewardInfo);
							}
						}
						listJsonArray.setRewardItem(mRewardItemInfo);
						
						// isNull is true both for a missing key and for a JSON null, so either
						// case leaves the popicon URL unset.
						if(!cObject.isNull("PopiconImage")){
							JSONObject pObject = cObject.getJSONObject("PopiconImage");
							listJsonArray.setPopiconImageUrl(pObject.getString("ImageURL"));
						}
						
						// Requires Items to hold at least one entry: with an empty array,
						// getJSONObject(0) throws JSONException, which ends the whole parse.
						JSONObject rObject = rArray.getJSONObject(0);
						JSONObject iObject = cObject.getJSONObject("Icon");
						int ctype = 0;
						// A JSON null Badge comes back from getString as text containing "null",
						// so such a campaign takes the BadgeType branch. Otherwise the Badge text
						// is wrapped in brackets and parsed as an array.
						if( cObject.has("Badge") && !cObject.getString("Badge").contains("null")){
							String badgeTypeJsonString = "["+cObject.getString("Badge")+"]"; 
							JSONArray badgeTypeArray = new JSONArray(badgeTypeJsonString);
							if(badgeTypeArray.length() > 0){
								// When the badge array has several objects, each iteration
								// overwrites ctype, so the last one wins; when an entry lacks
								// Type, BadgeType is parsed with Integer.valueOf instead.
								for(int j = 0 ; j < badgeTypeArray.length() ; j++){
									JSONObject sObject = badgeTypeArray.getJSONObject(j);
									if( sObject.has("Type") && String.valueOf(sObject.getInt("Type")).length() != 0){
										ctype = sObject.getInt("Type");
									}else{
										ctype = Integer.valueOf(cObject.getString("BadgeType"));
									}
								}
							}else{
								ctype = Integer.valueOf(cObject.getString("BadgeType"));
							}
							listJsonArray.setBadgeType(ctype);
						}else
						{
							// In this branch ctype stays 0, so the SNS check and getCType below
							// receive 0 even though the model's badge type comes from BadgeType.
							listJsonArray.setBadgeType(Integer.valueOf(cObject.getString("BadgeType")));
						}
						
						listJsonArray.setCampaignKey(cObject.getString("Key"));
						listJsonArray.setAuthKey(cObject.getString("Auth"));
						listJsonArray.setBridgeConstructor(cObject.getString("BridgeConstructor"));
						
						// Sets the second badge field only when Badge is not null; getJSONObject
						// throws if Badge is present but not an object.
						if(!cObject.isNull("Badge")){
							JSONObject bObject = cObject.getJSONObject("Badge");
							listJsonArray.setBadgeTypeNew(bObject.getInt("Type"));
						}
						listJsonArray.setDisplayType(cObject.getInt("DisplayType"));
						listJsonArray.setPackageName(cObject.getString("PackageName"));

						String title = cObject.getString("Title");
						listJsonArray.setCampaignName(title);
						String des = cObject.getString("Description");
						
						listJsonArray.setCampaignInfo(des); 
						// Watch, like and follow badges mark the campaign as SNS-type; every other
						// ctype leaves the flag false.
						if(ctype == APConstant.WATCH_TYPE || ctype == APConstant.LIKE_TYPE || ctype == APConstant.FOLLOW_TYPE ){
							isSNSType = true;
						}
						// The reward text shown for the campaign is the Name of the first reward
						// item.
						listJsonArray.setCampaignRewardInfo(rObject.getString("Name")); 
						// If ctype matches no case, getCType returns whatever label cType already
						// holds from an earlier call or from the locale default.
						listJsonArray.setCampaignType(getCType(ctype));
						listJsonArray.setIsSnsType(isSNSType);
						listJsonArray.setImageUrl(iObject.getString("CampaignIcon"));
						listJsonArray.setLinkedUrl(cObject.getString("LinkUrl"));
						listJsonArray.setIsComplete(cObject.getBoolean("IsComplete"));
						// The tag is the campaign's index in the server array, not its final list
						// position. For example, a stamp event at index 3 can sit at list position
						// 0 but still carries tag "3".
						listJsonArray.setTag(String.valueOf(i));

						// PopupMessage, RedirectURL and RemainDay are optional; when a key is
						// absent, the model keeps its own default.
						if(cObject.has("PopupMessage"))
							listJsonArray.setPopupDescription(cObject.getString("PopupMessage"));
						
						if(cObject.has("RedirectURL"))
							listJsonArray.setRedirectURL(cObject.getString("RedirectURL"));
						
						if(cObject.has("RemainDay"))
							listJsonArray.setRemainDay(cObject.getInt("RemainDay"));
						
						// Stamp follows the same null-text test and bracket wrapping as Badge;
						// with several stamp objects, the last one's CompleteCount and
						// EarnRewardString remain.
						if(cObject.has("Stamp") && !cObject.getString("Stamp").contains("null")){
							String stampJsonString = "["+cObject.getString("Stamp")+"]";
							JSONArray stampArray = new JSONArray(stampJsonString);
							if(stampArray.length() > 0){
								for(int j = 0 ; j < stampArray.length() ; j++){
									JSONObject sObject = stampArray.getJSONObject(j);
									listJsonArray.setCompleteCount(sObject.getInt("CompleteCount"));
									listJsonArray.setEarnRewardString(sObject.getString("EarnRewardString"));
								}
							}
						}
						
						if(cObject.has("Key"))
							listJsonArray.setCampaignKey(cObject.getString("Key"));
						
						// stamp events are kept at the front of the list, in arrival order
						if(cObject.has("IsStampEvent")){
							// With campaigns A (normal), B (stamp), C (stamp) and D (normal), the
							// list grows as [A], then [B,A] with loc=1, then [B,C,A] with loc=2,
							// then [B,C,A,D].
							boolean isStampEvent = cObject.getBoolean("IsStampEvent");
							if(isStampEvent ){
								jsonArray.add(loc, listJsonArray);
								loc ++ ;
							}else{
								jsonArray.add(listJsonArray);
							}
						}else{
							jsonArray.add(listJsonArray);
						}
					}
					return jsonArray;
				}
				else{
					// resultCode and resultMsg were stored above, so callers can still read them
					// through the getters after this null return.
					aplog.logging("[ADPOPCORN]", "Can not to parse Campaign Data Json : resultcode = "+resultCode+ "resultMsg = "+resultMsg, 0);
					return null;
				}
			}
			else{
				return null;
			}
		}
		catch(JSONException e){
			
			// Fields assigned before the failing key, such as isTest and AdPOPcornSDK.IS_DEV, keep
			// their new values when the exception is rethrown to the caller.
			aplog.logging("[ADPOPCORN]", "Exception!! : resultcode = "+resultCode+ "resultMsg = "+resultMsg, 0);
			if(jsonString != null){
 				aplog.logging("[ADPOPCORN]", "jsonString = "+jsonString, 0);	
			}
			throw e;
			
		}

	}
	
	/**
	 * Maps a badge type to its localized action label. Execute and install types both use
	 * cpi_type. The result is stored in the cType field as well as returned, so an unmatched type
	 * returns the previous label.
	 */
	public String getCType(int ctype){
		switch(ctype){
		case APConstant.PAGE_TYPE:
			cType = cpc_type;
			break;
		case APConstant.REGISTER_TYPE:
			cType = cpa_type;
			break;
		case APConstant.WATCH_TYPE: 
			cType = cpv_type;
			break;
		case APConstant.LIKE_TYPE:
			cType = like_type;
			break;
		case APConstant.FOLLOW_TYPE:
			cType = tweeter_type;
			break;
		case APConstant.EXECUTE_TYPE:
			cType = cpi_type;
			break;
		case APConstant.INSTALL_TYPE:
			cType = cpi_type;
			break;
		case APConstant.SOCIAL_CPI_TYPE:
			cType = social_couponType;
			break;
		}	
		return cType;
	}
	
	
	/**
	 * These getters return values from the most recent parse, including a parse that stopped early
	 * or threw partway through.
	 */
	public boolean GetResult(){
		return result;
	}
	
	public int GetResultCode(){
		return resultCode;
	}
	
	public String GetResultMsg(){
		return resultMsg;
	}
	
	public String GetMediaKey(){
		return mediaKey;
	}
	
	public boolean GetIsPointEnable(){
		return isPointEnable;
	}
	
	/**
	 * Returns the stored array itself, so callers share the same instance the parser holds.
	 */
	public JSONArray GetCampaignArray(){
		return campaignArray;
	}
	
	/**
	 * Stays 0 until a response carries IntegrationVersion, then keeps the last value received.
	 */
	public int getIntegrationVersion() {
		return this.integrationVersion;
	}
		
	/**
	 * Picks one label set by the default locale's language code: Korean, Japanese or Chinese by
	 * substring, otherwise English. Chinese also needs country cn or tw; any other Chinese country
	 * matches neither inner branch, so on a first call every label stays null.
	 */
	public void setMessageByLocale(){
		Locale locale = Locale.getDefault();
		String langCode = locale.getLanguage();
		if(langCode.contains("ko")){
			// Only the Korean set assigns error_need_to_refresh_campaignlist; under the other
			// locales that field is never assigned here.
			cType = "참여하기";
			cpc_type = "방문하기";
			like_type = " 좋아요 ";
			cpi_type = "설치하기";
			cpv_type = "시청하기";
			cpa_type = "가입하기";
			tweeter_type = "Follow!";
			sns_type = "게시하기";
			social_couponType = "";
			twitter_string = "트위터";
			follow_string = "팔로우";
			refresh_string = "새로고침";
			offerWallTitle = "이벤트";
			
			noti_list_loading = "이벤트를 불러 오는 중입니다.";
			noti_webview_loading = "잠시만 기다려 주세요.";
			noti_cs_loading = "잠시만 기다려 주세요.";
			rewardInfo1 = "최대 ";
			rewardInfo2 = " 보상!";
			reward_des1 = "최대 ";
			reward_des2 = "을(를) 드립니다.";
			sns_des = "웹브라우져로 이동합니다."; 
			sns_confirm = "참여";
			openEventConfirm = "상세보기";
			completeInfo = "참여완료!";
			error_default = "문제가 발생 했습니다. 다시 시도해 주세요.";
			error_cannotJoinInfo = "참여가능한 캠페인이 없습니다.";
			error_network_connection = "네트워크 연결 중에 문제가 발생 했습니다.  모바일 네트워크 상태를 확인 해 주세요.";
			error_alert_close_btn = "닫기";
			error_campaign_complete_msg = "이미 참여 하셨습니다.";
			error_need_to_refresh_campaignlist = "최신 캠페인 리스트 정보가 아닙니다. 새로고침 하시기 바랍니다.";

			email_address = "회신 받을 이메일";
			qa_request = "문의 내용";
			send_email = "문의하기";
			show_ad_list = "광고 리스트 보기";
			email_form_error = "메일 형식이 잘 못 되었습니다. 다시 입력해 주세요";
			no_message = "문의 내용을 입력해 주세요";
			send_success = "보내기 성공";
			error = "오류 발생";
			participate_check = "참여 확인";
			no_history_about_participation = "아직 캠페인에 참여하지 않았습니다";
			success_to_get_item = "를 획득하셨습니다!"; 
			loading = "로딩 중...";
			checking = "확인";
			error_already_install = "어플리케이션이 이미 설치되어 있습니다.";
			check_again = "다시 확인하기";
			go_to_campaign_page = "다시 참여하기";
			ivalid_redirect_url = "잘못된 참여주소가 입력되었습니다.";
			server_error_has_occurred = "서버 에러가 발생하였습니다.";
		
			get_reward_info_text  = "네트웍 사정에 따라 아이템 지급은<br/>최대 6분까지 걸릴 수 있습니다.";
			item_obtain = "<font color='#e97685'>%s</font> 획득";
			reward_obatain_success = "선물이 정상적으로 지급되었습니다.";
			
			move_page = "%s 으로 이동 중입니다.";
			
			go_to_exit = "참여 결과가 아직 확인되지 않았습니다. 그래도 나가시겠어요?";
			connect_to_sns = "SNS와 연동 중입니다.";
		}else if(langCode.contains("ja")){
			cType = "参加する";
			cpc_type = "訪問する";
			like_type = "いいね";
			cpi_type = "ﾀﾞｳﾝﾛｰﾄﾞ";
			cpv_type = "申請する";
			cpa_type = "登録する";
			tweeter_type = "フォロー";
			sns_type = "掲載する";
			social_couponType = "";
			twitter_string = "ツイッター";
			follow_string = "フォロー";
			refresh_string = "更新";
			offerWallTitle = "イベント";
			
			noti_list_loading = "イベントページをローディング中です.";
			noti_webview_loading = "しばらくお待ち下さい.";
			noti_cs_loading = "しばらくお待ち下さい.";
			rewardInfo1 = "最大  ";
			rewardInfo2 = " 補償!";
			reward_des1 = "最大  "; 
			reward_des2 = "が当たります.";
			sns_des = "ウェブブラウザーに移動します."; 
			sns_confirm = "参加";
			openEventConfirm = "参加";
			completeInfo = "完了!";
			error_default = "問題が発生しました。もう一度起動してください.";
			error_cannotJoinInfo = "参加可能なキャンペーンがありません.";
			error_network_connection = "ネットワーク接続エラー.";
			error_alert_close_btn = "閉じる";
			error_campaign_complete_msg = "既に参加しました.";
			email_address = "メールアドレス";
			qa_request = "お問い合わせ内容";
			send_email = "問い合わせる";
			show_ad_list = "広告リストを見る";
			email_form_error = "メール形式が間違っています。もう一度入力し直して下さい。";
			no_message = "お問い合わせ内容を入力してください。";
			send_success = "送信に成功";
			error = "エラー発生";
			participate_check = "参加(確認)";
			no_history_about_participation = "下記の広告には参加してません";
			success_to_get_item = "を獲得しました!"; 
			loading = "ローディング中";
			checking = "確認";
			error_already_install = "該当のアプリは既にインストールされております。";
			check_again = "もう一度確認する";
			go_to_campaign_page = "再度参加する";
			
			ivalid_redirect_url = "間違ったアドレスが入力されています。";
			server_error_has_occurred = "サーバーエラーが発生しました。";
			
			get_reward_info_text  = "ネットワーク事情によりアイテムの配布に<br/>最大6分程度かかります。";
			item_obtain = "<font color='#e97685'>%s</font> 獲得!";
			reward_obatain_success = "プレゼントが正常に配布されました。";
			move_page = "%s に移動中です。";
			
			go_to_exit = "参加した結果がまだ確認できてません。それでも出ますか?";
			connect_to_sns = "SNSと連携中です。";		
		}else if(langCode.contains("zh")){
			// The country code is lowercased before comparison, so "CN" and "cn" select the same
			// simplified set.
			String country = locale.getCountry().toLowerCase();
			if(country.equals("cn")){
				cType = "参与";
				cpc_type = "访问";
				like_type = "赞";
				cpi_type = "安装";
				cpv_type = "申请";
				cpa_type = "加入";
				tweeter_type = "Follow!";
				sns_type = "公告";
				social_couponType = "";
				twitter_string = "twitter";
				follow_string = "follow";
				refresh_string = "更新";
				
				rewardInfo1 = "最大  ";
				rewardInfo2 = " 补偿!";
				
				offerWallTitle = "活动";
				noti_list_loading = "活动页面加载中";
				noti_webview_loading = " 请稍候";
				noti_cs_loading = " 请稍候";
				
				reward_des1 = "给您  "; 
				reward_des2 = ".";
				sns_des = "移动至web浏览器"; 
				
				sns_confirm = "参与";
				openEventConfirm = "详细说明!";
				completeInfo = "完成参与!";
				error_default = "发生问题。请再次尝试。";
				error_cannotJoinInfo = "没有可参与的广告行销活动";
				error_network_connection = "网络连接的过程发生问题。请再次确认网路状态。";
				error_alert_close_btn = "关闭";
				error_campaign_complete_msg = "您已经参与过了";
				
				email_address = "联络电子邮件";
				qa_request = "发问内容";
				send_email = "发问";
				show_ad_list = "浏览广告清单";
				email_form_error = "电子信件格式错误。请再输入一次";
				no_message = "请填写发问内容";
				send_success = "发送成功";
				error = "发生错误";
				participate_check = "确认参加";
				no_history_about_participation = "您尚未参与广告策划";
				success_to_get_item = "您已获得 "; 
				loading = "加载中";
				checking = "确认";
				error_already_install = "您已成功安装应用程序";
				check_again = "请再次确认!";
				go_to_campaign_page = "再次参与";
				
				ivalid_redirect_url = "您输入的地址有误";
				server_error_has_occurred = "服务器发生错误";
				
				get_reward_info_text  = "道具发放根据网络状况，<br/>最长可能需花费6分钟的时间。 ";
				item_obtain = "<font color='#e97685'>%s</font> 获得!";
				reward_obatain_success = "礼物发放正常";
				move_page = "%s 移动至   中";
				
				go_to_exit = "参与结果尚未确认。您确定要离开吗?";
				connect_to_sns = "与SNS连动中";
			}else if(country.equals("tw")){
				cType = "參與";
				cpc_type = "訪問";
				like_type = "讚";
				cpi_type = "安裝";
				cpv_type = "申請";
				cpa_type = "加入";
				tweeter_type = "Follow!";
				sns_type = "公告";
				social_couponType = "";
				twitter_string = "twitter";
				follow_string = "follow";
				refresh_string = "更新";
				rewardInfo1 = "最大 ";
				rewardInfo2 = " 補償!";
				
				offerWallTitle = "活動";
				noti_list_loading = "活動頁面載入中";
				noti_webview_loading = "請稍候";
				noti_cs_loading = "請稍候";
				
				reward_des1 = "給您 "; 
				reward_des2 = ".";
				sns_des = "移動至web瀏覽器"; 
				
				sns_confirm = "參與";
				openEventConfirm = "詳細說明";
				completeInfo = "完成參與!";
				error_default = "發生問題。請再次嘗試。";
				error_cannotJoinInfo = "沒有可參與的廣告行銷活動";
				error_network_connection = "網絡連接的過程發生問題。請再次確認網路狀態。";
				error_alert_close_btn = "關閉";
				error_campaign_complete_msg = "您已經參與過了";
				
				email_address = "聯絡電子信箱";
				qa_request = "提問內容";
				send_email = "提問";
				show_ad_list = "瀏覽廣告清單";
				email_form_error = "電子信箱格式錯誤。請再輸入一次";
				no_message = "請填寫提問內容";
				send_success = "發送成功";
				error = "發生錯誤";
				participate_check = "確認參加";
				no_history_about_participation = "您尚未參與廣告企劃";
				success_to_get_item = "您已獲得 "; 
				loading = "載入中";
				checking = "確認";
				error_already_install = "您已成功安裝該應用程式";
				check_again = "請再次確認";
				go_to_campaign_page = "再次參與";
				
				ivalid_redirect_url = "您輸入的地址有誤";
				server_error_has_occurred = "伺服器發生錯誤";
				
				get_reward_info_text  = "道具發放根據網絡狀況，<br/>最長可能需花費6分鐘的時間。";
				item_obtain = "<font color='#e97685'>%s</font> 獲得!";
				reward_obatain_success = "禮物發放正常";
				move_page = "%s 移動至   中";
				
				go_to_exit = "參與結果尚未確認。您確定要離開嗎?";
				connect_to_sns = "與SNS連動中";
			}
		}else{
			cType = "Participate";
			cpc_type = "Visit";
			like_type = "Like";
			cpi_type = "Install";
			cpv_type = "Watch";
			cpa_type = "Sign-up";
			tweeter_type = "Follow!";
			sns_type = "Post on SNS";
			social_couponType = "";
			twitter_string = "twitter";
			follow_string = "follow";
			refresh_string = "Refresh";
			rewardInfo1 = "Max ";
			rewardInfo2 = " Reward!";
			offerWallTitle = "Reward List";
			noti_list_loading = "Loading events.";
			noti_webview_loading = "Please Wait.";
			noti_cs_loading = "Please Wait.";
			
			reward_des1 = "Earn Max "; 
			reward_des2 = ".";
			sns_des = "Opening web browser"; 
			sns_confirm = "Participate";
			openEventConfirm = "See details";
			completeInfo = "Participation complete!";
			error_default = "Problem has occurred. \nPlease try again.";
			error_cannotJoinInfo = "There are no available campaigns.";
			error_network_connection = "Network error occurred. Please check your network connection.";
			error_alert_close_btn = "Close";
			error_campaign_complete_msg = "You have already participated in this campaign.";
			
			email_address = "Your email";
			qa_request = "Your question";
			send_email = "Submit question";
			show_ad_list = "Back to reward list";
			email_form_error = "Invalid email. Please enter again.";
			no_message = "Please enter your message.";
			send_success = "Message sent";
			error = "Error";
			participate_check = "Confirm participation";
			no_history_about_participation = "You haven't participated in the campaign yet.";
			success_to_get_item = "You have received "; 
			loading = "Loading...";
			checking = "Submit";
			error_already_install = "You have already installed the application.";
			check_again = "Try again!";
			go_to_campaign_page = "Participate again";
			ivalid_redirect_url = "Wrong participation address";
			server_error_has_occurred = "Server error has occurred.";
			
			get_reward_info_text  = "It may take up to 6 minutes to receive your<br/>reward depending on the network conditions.";
			item_obtain = "You got <font color='#e97685'>%s</font>";
			reward_obatain_success = "Your reward was successfully processed.";
			move_page = "Redirecting to %s";
			
			go_to_exit = "Your participation has not been confirmed yet. Do you really want to quit?";
			connect_to_sns = "Connecting with SNS";
		}
	}
	
	/**
	 * Fetches the label overrides on a background thread. A non-static inner class, it needs an
	 * outer parser instance and applies the result to that instance.
	 */
	public class getStringFromServer extends AsyncTask<Void, Object, String>{
		
		private String stringJsonUrl;
		private String httpResponseString = "";
		
		protected getStringFromServer(String campaignJsonUrl) {
			stringJsonUrl = campaignJsonUrl;
		}

		/**
		 * A 3000 ms connection timeout and a 3000 ms socket timeout bound the request. The body is
		 * read whatever the HTTP status, and any exception yields null.
		 */
		@Override
		protected String doInBackground(Void... params) {
			try{

				HttpClient httpClient = new DefaultHttpClient();
				HttpGet httpGet = new HttpGet(stringJsonUrl);
				Log.d("APListJsonParser", "start : ");
				HttpParams httpParams = httpClient.getParams();
				HttpConnectionParams.setConnectionTimeout(httpParams, 3000);
				HttpConnectionParams.setSoTimeout(httpParams, 3000);
				HttpResponse response = httpClient.execute(httpGet);
				HttpEntity httpEntity = response.getEntity();

				httpResponseString = EntityUtils.toString(httpEntity);
			}
			catch(Exception e){
				e.printStackTrace();
				return null;
			}
			return httpResponseString;
		}

		@Override
		protected void onPostExecute(String httpResponseString) {
			super.onPostExecute(httpResponseString);
			if(httpResponseString != null){
				getStringInfoFromJson(httpResponseString);
				Log.d("APListJsonParser", "finish : ");
			}
		}
		
	}
	
	/**
	 * Expects an object with Result true and LocaleString, whose value is re-parsed from its text
	 * into an object. Only keys present in it override the matching label. Labels not listed here,
	 * such as noti_cs_loading or email_address, keep their locale defaults. Parse errors are
	 * printed and swallowed, keeping any overrides applied before the failure.
	 */
	private void getStringInfoFromJson(String jsonString){
		try{
			Log.d("APListJsonParser", "jsonString : " + jsonString);
			JSONObject jObj = new JSONObject(jsonString);
			boolean result = jObj.getBoolean("Result");
			if(result){
				JSONObject lObject = new JSONObject(jObj.getString("LocaleString"));
				if(lObject.has("cType")) this.cType = lObject.getString("cType");
				if(lObject.has("cpc_type")) this.cpc_type = lObject.getString("cpc_type");
				if(lObject.has("like_type")) this.like_type = lObject.getString("like_type");
				if(lObject.has("cpi_type")) this.cpi_type = lObject.getString("cpi_type");
				if(lObject.has("cpv_type")) this.cpv_type = lObject.getString("cpv_type");
				if(lObject.has("cpa_type")) this.cpa_type = lObject.getString("cpa_type");
				if(lObject.has("tweeter_type")) this.tweeter_type = lObject.getString("tweeter_type");
				if(lObject.has("sns_type")) this.sns_type = lObject.getString("sns_type");
				if(lObject.has("twitter_string")) this.twitter_string = lObject.getString("twitter_string");
				if(lObject.has("follow_string")) this.follow_string = lObject.getString("follow_string");
				if(lObject.has("refresh_string")) this.refresh_string = lObject.getString("refresh_string");
				if(lObject.has("rewardInfo1")) this.rewardInfo1 = lObject.getString("rewardInfo1");
				if(lObject.has("rewardInfo2")) this.rewardInfo2 = lObject.getString("rewardInfo2");
				if(lObject.has("offerWallTitle")) this.offerWallTitle = lObject.getString("offerWallTitle");
				if(lObject.has("noti_list_loading")) this.noti_list_loading = lObject.getString("noti_list_loading");
				if(lObject.has("noti_webview_loading")) this.noti_webview_loading = lObject.getString("noti_webview_loading");
				if(lObject.has("reward_des1")) this.reward_des1 = lObject.getString("reward_des1");
				if(lObject.has("reward_des2")) this.reward_des2 = lObject.getString("reward_des2");
				if(lObject.has("sns_des")) this.sns_des = lObject.getString("sns_des");
				if(lObject.has("sns_confirm")) this.sns_confirm = lObject.getString("sns_confirm");
				if(lObject.has("openEventConfirm")) this.openEventConfirm = lObject.getString("openEventConfirm");
				if(lObject.has("completeInfo")) this.completeInfo = lObject.getString("completeInfo");
				if(lObject.has("error_default")) this.error_default = lObject.getString("error_default");
				if(lObject.has("error_cannotJoinInfo")) this.error_cannotJoinInfo = lObject.getString("error_cannotJoinInfo");
				if(lObject.has("error_network_connection")) this.error_network_connection = lObject.getString("error_network_connection");
				if(lObject.has("error_alert_close_btn")) this.error_alert_close_btn = lObject.getString("error_alert_close_btn");
				if(lObject.has("error_campaign_complete_msg")) this.error_campaign_complete_msg = lObject.getString("error_campaign_complete_msg");
			}
		}
		catch(JSONException e){
			e.printStackTrace();
		}
	}

}
