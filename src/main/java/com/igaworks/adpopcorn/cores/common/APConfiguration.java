package com.igaworks.adpopcorn.cores.common;

/**
 * The Class APConfiguration.
 */
public class APConfiguration
{
	
	/**
	 * The Class Http.
	 */
	public class Http
	{
		
		/** The Constant TimeOut. */
		public static final int TimeOut = 3000;		
	}	
	
	/**
	 * The Class Route.
	 */
	public class Route
	{
		/** The Constant GetAdpopcornUrl. */
		public static final String GetAdpopcornUrl = "http://live.service.example/AdPOPcorn/2/api/Media/MediaService.svc/Getadpopcorn?querystring=";
        
		/** The Constant GetAdpopcornUrl_dev. */
		public static final String GetAdpopcornUrl_dev = "http://staging.service.example/AdPOPcorn/2/api/Media/MediaService.svc/Getadpopcorn?querystring=" ;
		
		/** The Constant GetCampaignListUrl_dev. */
		public static final String GetCampaignListUrl_dev= "http://staging.service.example/AdPOPcorn/2/api/Media/MediaService.svc/GetCampaignListByEncodedQuery?encode=true&q=";
		
		/** The Constant GetCampaignListSrcUrl. */
		public static final String GetCampaignListSrcUrl = "http://live.service.example/AdPOPcorn/2/api/Media/MediaService.svc/GetCampaignList?";
		
		/** The Constant GetAdListURL. */
		public static final String GetAdListURL = "http://contents.service.example/adpopcorn/2/web/contents/view/Event/77e9656535cf42749d4aabe88dc70088/env_live?encode=true&q=";
		
		/** The Constant TrackingUrl. */
		public static final String TrackingUrl="http://live.service.example/adpopcorn/2/api/media/mediaservice.svc/Tracking?q=";
		
		/** The Constant CompletedRewardItemURL. */
		public static final String CompletedRewardItemURL = "https://live.service.example/AdPOPcorn/2/api/Media/MediaService.svc/CompletePendingRewardItem?q="; 
		
		/** The Constant GET_REWARD_URL_DEV. */
		public static final String GET_REWARD_URL_DEV = "http://staging.service.example/AdPOPcorn/2/api/Media/MediaService.svc/GetRewardedItem?tpid=";
		
		/** The Constant GET_REWARD_URL_LIVE. */
		public static final String GET_REWARD_URL_LIVE = "http://live.service.example/AdPOPcorn/2/api/Media/MediaService.svc/GetRewardedItem?tpid=";
		
		/** The Constant GET_PARTICIPATE_URL_DEV. */
		public static final String GET_PARTICIPATE_URL_DEV = "http://staging.service.example/AdPOPcorn/2/api/Media/MediaService.svc/participateevent?authKey=";
		
		/** The Constant GET_PARTICIPATE_URL_LIVE. */
		public static final String GET_PARTICIPATE_URL_LIVE = "http://live.service.example/AdPOPcorn/2/api/Media/MediaService.svc/participateevent?authKey=";
		
		
		/** The Constant GET_INSTALLATION_URL_DEV. */
		public static final String GET_INSTALLATION_URL_DEV = "http://staging.service.example/adpopcorn/2/api/Mobile/mobileservice.svc/RequestAppSchemeRewardEncode?q=";
        
		/** The Constant GET_INSTALLATION_URL_LIVE. */
		public static final String GET_INSTALLATION_URL_LIVE = "http://live.service.example/adpopcorn/2/api/Mobile/mobileservice.svc/RequestAppSchemeRewardEncode?q=";

		/** The Constant GetCampaignListUrl. */
		public static final String GetCampaignListUrl = "http://live.service.example/AdPOPcorn/2/api/Media/MediaService.svc/GetCampaignListByEncodedQuery?encode=true&q=";
		
		/** The Constant GetEventPageUrl. */
		public static final String GetEventPageUrl = "http://live.service.example/adpopcorn/2/api/media/mediaservice.svc/GetEventPageByEncodedQuery?querystring=";
		
        /** The Constant POST_CAMPAIGN_LIST_URL_DEV. */
        public static final String POST_CAMPAIGN_LIST_URL_DEV = "http://staging.service.example/AdPOPcorn/2/api/Media/MediaService.svc/GetCampaignDataByEncodedQuery";
        
        /** The Constant POST_CAMPAIGN_LIST_URL_LIVE. */
        public static final String POST_CAMPAIGN_LIST_URL_LIVE = "http://live.service.example/AdPOPcorn/2/api/Media/MediaService.svc/GetCampaignDataByEncodedQuery";
        
        /** The Constant GetPendingRewardItemsURL. */
        public static final String GetPendingRewardItemsURL = "https://live.service.example/AdPOPcorn/2/api/Media/MediaService.svc/GetPendingRewardItems?q="; 
        
        /** The Constant GetPendingRewardItemsURL_Dev. */
        public static final String GetPendingRewardItemsURL_Dev = "https://dev.service.example/adpopcorn/2/api/Media/MediaService.svc/GetPendingRewardItems?q="; 
        
        /**************message*********************/
        
        /** The Constant MessageRequestURL. */
        public static final String MessageRequestURL = "http://live.service.example/AdPOPcorn/2/Api/Message/messageService.svc/GetMessageByReceiverEncode?querystring=";
        
        /** The Constant MessageReadURL. */
        public static final String MessageReadURL = "http://live.service.example/AdPOPcorn/2/Api/Message/messageService.svc/ReadMessageEncode?querystring=";
        
        /**************GetParticipationInfo*********************/
        
        /** The Constant GET_PARTICIPATIONINFO_URL_LIVE. */
        public static final String GET_PARTICIPATIONINFO_URL_LIVE = "http://live.service.example/AdPOPcorn/2/api/Media/MediaService.svc/getparticipationinfo?authKey=";
        
        /** The Constant GET_PARTICIPATIONINFO_URL_DEV. */
        public static final String GET_PARTICIPATIONINFO_URL_DEV = "http://staging.service.example/AdPOPcorn/2/api/Media/MediaService.svc/getparticipationinfo?authKey=";
        
	}
	
}
