/*
 * Holds the display data of one ad campaign in the list: texts, image URLs, badge and campaign
 * type, completion state, reward items and a few counters. Each value is read and written through
 * plain accessors. The one setter with logic is setBridgeConstructor. It parses a JSON text and
 * picks from its "Data" array the entry whose "Language" matches the device language, falling back
 * to "en" and then to the first entry, and keeps only that entry as text. Fields no setter has
 * touched keep Java defaults, with DisplayType starting at 0 and remainDay at -1.
 */
package com.igaworks.adpopcorn.cores.listview;

import android.util.Log;

import com.igaworks.adpopcorn.cores.jsonparser.RewardItemInfo;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApListJsonArrayModel {
    // private variable
    private int DisplayType = 0;
    private String campaignInfo; // 광고 문구
    private String campaignKey; //캠페인 키 

    
    private String packageName;
    
    public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	private String campaignName; // 광고 명
    private String campaignRewardInfo;
    private String bannerImageURL;
    private String eventPageDescription; // 이벤트 페이지 설명
    private String redirectURL;
    private String linkedUrl; // 연결될 URL 정보
    private String imageUrl; // 아이콘 이미지 주소
    private String campaignType;
    private int badgeType;
    private String popupMessage;
    private boolean isComplete; // 미션완료 유무
    private String tag;
    private boolean isSnsType;
    private ArrayList<RewardItemInfo> rewardItem;
    /**
     * -1 means there is no remaining-day count; RowListView builds its day text only when this is
     * 0 or more.
     */
    private int remainDay = -1;
    private int completeCount;
    private String earnRewardString;
    private int badgeTypeNew;
    private String authKey;
    /**
     * Holds either one entry of the "Data" array as JSON text or, when the input had no "Data"
     * key, the input text unchanged; see setBridgeConstructor.
     */
    private String bridgeConstructor;
    private String popiconImageUrl;

  
    public String getBannerImageURL() {
        return bannerImageURL;
    }

    public void setBannerImageURL(String bannerImageURL) {
        this.bannerImageURL = bannerImageURL;
    }

    public String getEventPageDescription() {
        return eventPageDescription;
    }

    public void setEventPageDescription(String eventPageDescription) {
        this.eventPageDescription = eventPageDescription;
    }

    public String getRedirectURL() {
        return redirectURL;
    }

    public void setRedirectURL(String redirectURL) {
        this.redirectURL = redirectURL;
    }

    public String getPopupMessage() {
        return popupMessage;
    }

    /**
     * Despite the parameter name, the value is stored as popupMessage and comes back from
     * getPopupMessage.
     */
    public void setPopupDescription(String popupDescription) {
        this.popupMessage = popupDescription;
    }



	public String getCampaignName() {
		return campaignName;
	}

	public void setCampaignName(String campaignName) {
		this.campaignName = campaignName;
	}

    public String getCampaignInfo() {
        return campaignInfo;
    }

    public void setCampaignInfo(String campaignInfo) {
        this.campaignInfo = campaignInfo;
    }

    public String getCampaignRewardInfo() {
		return campaignRewardInfo;
	}

	public void setCampaignRewardInfo(String campaignRewardInfo) {
		this.campaignRewardInfo = campaignRewardInfo;
	}

	public String getCampaignType() {
        return campaignType;
    }

    public void setCampaignType(String campaignType) {
        this.campaignType = campaignType;
    }

    public int getBadgeType() {
        return badgeType;
    }

    public void setBadgeType(int badgeType) {
        this.badgeType = badgeType;
    }

    public boolean getIsComplete() {
        return isComplete;
    }

    public void setIsComplete(boolean isComplete) {
        this.isComplete = isComplete;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getLinkedUrl() {
        return linkedUrl;
    }

    public void setLinkedUrl(String linkedUrl) {
        this.linkedUrl = linkedUrl;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setIsSnsType(boolean isSNStype) {
        this.isSnsType = isSNStype;
    }

    public boolean getIsSNSType() {
        return this.isSnsType;
    }

    public void setRemainDay(int remainday) {
        this.remainDay = remainday;
    }

    public int getRemainDay() {
        return this.remainDay;
    }

    public void setCompleteCount(int completecount) {
        this.completeCount = completecount;
    }

    public int getCompleteCount() {
        return this.completeCount;
    }

    public void setEarnRewardString(String earnrewardstring) {
        this.earnRewardString = earnrewardstring;
    }

    public String getEarnRewardString() {
        return this.earnRewardString;
    }

    public ArrayList<RewardItemInfo> getRewardItem() {
        return rewardItem;
    }

    public void setRewardItem(ArrayList<RewardItemInfo> rewardItem) {
        this.rewardItem = rewardItem;
    }

    public String getAuthKey() {
        return authKey;
    }

    public void setAuthKey(String authKey) {
        this.authKey = authKey;
    }

    public int getBadgeTypeNew() {
        return badgeTypeNew;
    }

    public void setBadgeTypeNew(int badgeTypeNew) {
        this.badgeTypeNew = badgeTypeNew;
    }

    public String getCampaignKey() {
        return campaignKey;
    }

    public void setCampaignKey(String campaignKey) {
        this.campaignKey = campaignKey;
    }

    public String getBridgeConstructor() {
        return bridgeConstructor;
    }
    
    /**
     * Stores one language entry of a JSON object shaped like {"Data":[{"Language":...}, ...]}. The
     * field keeps its earlier value on null, on the text "null", on an empty "Data" array and on a
     * parse error. Example: on a Korean device with Data [{Language:"en"},{Language:"ko"}], the
     * loop reaches "ko", stores that object and returns. On a French device the key stays "fr",
     * nothing matches, and the "en" object is stored.
     */
    public void setBridgeConstructor(String bridgeConstructor) {
    	Log.d("ApListJsonArrayModel", "bridgeConstructor : " + bridgeConstructor);
    	String en_bridgeConstructor = "";
        if(bridgeConstructor!=null && !bridgeConstructor.equals("null")){
        	/*
        	 각 언어별 설정된 값 사용 
        	 각 언어별로 값이 있는 경우 해당 값을 사용하며, 값이 없는 경우 en 언어를 사용한다. 
        	 en값도 없는 경우 Data의 첫번째 개체로 한다.
        	 */
        	Locale defaultLocale = Locale.getDefault();
        	// Maps the device language to the key compared with each entry's "Language". Languages
        	// containing ko, en or ja become those codes, and zh becomes zh-CN or zh-TW by
        	// country. Any other value, including zh with another country, stays unchanged.
        	String locale = defaultLocale.getLanguage();
        	Log.d("ApListJsonArrayModel", "defaultLocale : " +locale);
        	if(locale.contains("ko")){
        		locale = "ko";
        	}else{
        		if(locale.contains("en")){
        			locale = "en";
        		}
        		else if(locale.contains("ja")){
        			locale = "ja";
        		}else if(locale.contains("zh")){
        			// For Chinese the key also carries the region: a country of cn gives zh-CN and
        			// tw gives zh-TW.
        			String country = defaultLocale.getCountry().toLowerCase();
        			Log.d("ApListJsonArrayModel", "Locale country : " +country);
        			if(country.equals("cn")){
        				locale = "zh-CN";
        			}else if(country.equals("tw")){
        				locale = "zh-TW";
        			}
        		}
        	}
        	
        	try {
        		JSONObject bridgeObject = new JSONObject(bridgeConstructor);
        		if(bridgeObject.has("Data")){
        			JSONArray bridgeArray = bridgeObject.getJSONArray("Data");
        			
        			if(bridgeArray.length() > 0){
        				// The first exact match wins and ends the method at once. An "en" entry is
        				// only remembered, and if several are present the last one seen is kept.
        				for(int i=0; i<bridgeArray.length(); i++){
	        				JSONObject bObject = bridgeArray.getJSONObject(i);
	        				if(bObject.has("Language")){
	        					String language = bObject.getString("Language");
	        					if(language.equals(locale)){
	        						Log.d("ApListJsonArrayModel", "EXIST!!");
	        						this.bridgeConstructor = bObject.toString(); 
	        						return;
	        					}else if(language.equals("en")){
	        						en_bridgeConstructor = bObject.toString();
	        					}
	        				}
	        			}
        				
        				// en_bridgeConstructor starts as an empty string, so a length above one
        				// means an "en" entry was found. Otherwise the first array entry is
        				// stored.
        				if(en_bridgeConstructor.length() > 1){
    						Log.d("ApListJsonArrayModel", "en_bridgeConstructor use!");
    						this.bridgeConstructor = en_bridgeConstructor;
    						return;
    					}else{
    						Log.d("ApListJsonArrayModel", "firstObject array use!");
    						JSONObject firstObject = bridgeArray.getJSONObject(0); 
    						this.bridgeConstructor = firstObject.toString(); 
    					}
        			}
        		}else{
        			Log.d("ApListJsonArrayModel", "Data is not exist");
        			// Without a "Data" key the whole input text is kept as it is.
        			this.bridgeConstructor = bridgeConstructor;
        		}
        		
        		
        	} catch (JSONException e) {
				// On a parse error the exception is only printed, and the field keeps its earlier
				// value.
				e.printStackTrace();
			} 
        }
    }

    
    public String getPopiconImageUrl() {
		return popiconImageUrl;
	}

	public void setPopiconImageUrl(String popiconImageUrl) {
		this.popiconImageUrl = popiconImageUrl;
	}
    
	
	 /**
     * 광고리스트 타입
     * 
     * @return
     */
    public int getDisplayType() {
        return DisplayType;
    }

    /**
     * 광고리스트 타입
     */
    public void setDisplayType(int DisplayType) {
    	this.DisplayType = DisplayType;
    }
    
}
