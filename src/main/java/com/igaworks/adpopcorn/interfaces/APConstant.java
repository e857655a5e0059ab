/*
 * Holds shared constants: numeric codes for campaign types and message results, string keys and
 * values, market identifiers, and locale-specific image resource paths. The image paths in BRG_IMG
 * are built from getLocaleValue, which maps the default locale's language to a folder prefix and a
 * file-name suffix. They are computed when BRG_IMG is first initialized and rebuilt only when
 * setIMGFilePATH is called, so a locale change in between leaves the old paths in place.
 */
package com.igaworks.adpopcorn.interfaces;

import android.util.Log;

import java.util.ArrayList;
import java.util.Locale;

public class APConstant {

	public static final String QA_TAG = "IGAW_QA";
	
	/**
	 * Campaign type codes, numbered 1 to 8.
	 */
	public static final int PAGE_TYPE = 1;
	public static final int REGISTER_TYPE = 2;
	public static final int WATCH_TYPE = 3;
	public static final int LIKE_TYPE = 4;
	public static final int FOLLOW_TYPE = 5;
	public static final int EXECUTE_TYPE = 6;
	public static final int INSTALL_TYPE = 7;
	public static final int SOCIAL_CPI_TYPE = 8;
	
	public static final int SHOW_ITEM_BOX = 50;

	public static final int BANNER_IMAGE_LOAD_SUCCESS = 201;
	public static final int BANNER_IMAGE_LOAD_FAIL = 202;
	
	public static final int SUCCESS_TO_GET_CAMPAIGN_INT = 101;
	public static final int FAIL_TO_GET_CAMPAIGN_INT = 102;
	public static final int SHOW_ERROR_DIALOG_INT = 103;
	
	public static final int SOCIAL_CPI_LIST_CLICK = 301;
	
	public class Key {
		public static final String GENDER = "gender";
		public static final String AGE = "age";
	}
	
	public class Value {
		public static final String MALE = "male";
		public static final String FEMALE = "female";
	}
	
	public class MARKET {
		public static final String GOOGLE = "google";
		public static final String KT = "olleh";
		public static final String SKT = "tstore";
		public static final String UPLUS = "uplus";
	}
	
	public class VIEW {
		
		public static final int DISABLE_MORE_EVENT_BUTTON = 1;
	}
	
	/**
	 * The fields are static but not final so setIMGFilePATH can reassign them; each localized
	 * initializer evaluates getLocaleValue twice.
	 */
	public static class BRG_IMG {
		
		/**
		 * With an English locale this resolves to
		 * com/igaworks/adpopcorn/res/en/event_join_bt_gray_en.png; with Korean both parts are
		 * empty, giving com/igaworks/adpopcorn/res/event_join_bt_gray.png.
		 */
		public static String EVENT_BEFORE_JOIN_BTN = "com/igaworks/adpopcorn/res/" + getLocaleValue().get(0) + "event_join_bt_gray" + getLocaleValue().get(1) + ".png";
		public static String EVENT_JOIN_BTN = "com/igaworks/adpopcorn/res/" + getLocaleValue().get(0) + "event_join_bt" + getLocaleValue().get(1) + ".png";
		public static String CPI_BEFORE_JOIN_BTN = "com/igaworks/adpopcorn/res/" + getLocaleValue().get(0) + "cpi_event_join_bt_before" + getLocaleValue().get(1) + ".png";
		public static String CPI_JOIN_BTN = "com/igaworks/adpopcorn/res/" + getLocaleValue().get(0) + "cpi_event_join_bt" + getLocaleValue().get(1) + ".png";
		public static String ITEM_NOTICE = "com/igaworks/adpopcorn/res/" + getLocaleValue().get(0) + "cpc_item_notice" + getLocaleValue().get(1) + ".png";
		public static String EVENT_CHECK_BTN = "com/igaworks/adpopcorn/res/" + getLocaleValue().get(0) + "event_join_check_bt" + getLocaleValue().get(1) + ".png";
		public static String CPI_EXECUTE_CHECK_BTN = "com/igaworks/adpopcorn/res/" + getLocaleValue().get(0) + "cpi_action_check_bt" + getLocaleValue().get(1) + ".png";
		public static String CPI_INSTALL_CHECK_BTN = "com/igaworks/adpopcorn/res/" + getLocaleValue().get(0) + "cpi_install_check_bt" + getLocaleValue().get(1) + ".png";
		public static String CS_LINK = "com/igaworks/adpopcorn/res/" + getLocaleValue().get(0) + "cs_link" + getLocaleValue().get(1) + ".png";
		public static String CS_LINK_LAND = "com/igaworks/adpopcorn/res/" + getLocaleValue().get(0) + "cs_link_landscape" + getLocaleValue().get(1) + ".png";
		public static String RWD_LOT_BTN = "com/igaworks/adpopcorn/res/" + getLocaleValue().get(0) + "reward_lot_bt_landscape" + getLocaleValue().get(1) + ".png";
		public static String RWD_CLOSE_BTN = "com/igaworks/adpopcorn/res/" + getLocaleValue().get(0) + "reward_popup_close_bt_landscape" + getLocaleValue().get(1) + ".png";
		public static String RWD_MORE_BTN = "com/igaworks/adpopcorn/res/" + getLocaleValue().get(0) + "reward_popup_more_bt_landscape" + getLocaleValue().get(1) + ".png";
		/**
		 * These three paths have no locale prefix or suffix, and setIMGFilePATH leaves them
		 * untouched.
		 */
		public static String ITEM_BG = "com/igaworks/adpopcorn/res/item_bg.png";
		public static String RWD_POPUP_BG_01 = "com/igaworks/adpopcorn/res/reward_popup_bg01_landscape.png";
		public static String RWD_POPUP_BG_02 = "com/igaworks/adpopcorn/res/reward_popup_bg02_landscape.png";
		public static String GIFT_BOX = "com/igaworks/adpopcorn/res/gift_box_landscape.png";

		/**
		 * Always returns exactly two entries: index 0 is a directory prefix ending in '/' and
		 * index 1 is a file-name suffix starting with '_', or both are empty strings.
		 */
		public static ArrayList<String> getLocaleValue(){
			ArrayList<String> arrResult = new ArrayList<String>();
			String lang = "";

			try{
				Locale locale = Locale.getDefault();
				lang = locale.getLanguage().toLowerCase();

				Log.d("APConstant", "1. Locale language : " + lang);

				// Matching uses contains on the lowercased language code, checked in this order:
				// ko, en, ja, zh. Any other language, and any exception, falls back to en.
				if(lang.contains("ko")){
					lang = "";
				}else if(lang.contains("en")){
					lang = "en";
				}else if(lang.contains("ja")){
					lang = "ja";

				}else if(lang.contains("zh")){
					// For Chinese the country picks the variant: cn gives zh_cn, tw gives zh_tw,
					// and any other country keeps the lowercased language code as it is, for
					// example zh, which yields zh/ and _zh.
					String country = locale.getCountry().toLowerCase();

					Log.d("APConstant", "Locale country : " + country);

					if(country.equals("cn")){
						lang = "zh_cn";
					}else if(country.equals("tw")){
						lang = "zh_tw";
					}
				}else{
					lang = "en";
				}

				Log.d("APConstant", "2. Locale language : " + lang);

			}catch(Exception e){
				lang = "en";
			}

			// The length check turns the Korean mapping into no prefix or suffix. Every other
			// result is at least two characters, such as en, which gives en/ and _en.
			if(lang != null && lang.length() > 1){
				arrResult.add(0, lang + "/");
				arrResult.add(1, "_" + lang);
			}else{
				arrResult.add(0, "");
				arrResult.add(1, "");
			}

			return arrResult;
		}

		/**
		 * Call this after the default locale changes to recompute the localized paths; it resolves
		 * the locale once per index instead of once per field.
		 */
		public static void setIMGFilePATH(){
			String result0 = getLocaleValue().get(0);
			String result1 = getLocaleValue().get(1);

			EVENT_BEFORE_JOIN_BTN = "com/igaworks/adpopcorn/res/" + result0 + "event_join_bt_gray" + result1 + ".png";
			EVENT_JOIN_BTN = "com/igaworks/adpopcorn/res/" + result0 + "event_join_bt" + result1 + ".png";
			CPI_BEFORE_JOIN_BTN = "com/igaworks/adpopcorn/res/" + result0 + "cpi_event_join_bt_before" + result1 + ".png";
			CPI_JOIN_BTN = "com/igaworks/adpopcorn/res/" + result0 + "cpi_event_join_bt" + result1 + ".png";
			ITEM_NOTICE = "com/igaworks/adpopcorn/res/" + result0 + "cpc_item_notice" + result1 + ".png";
			EVENT_CHECK_BTN = "com/igaworks/adpopcorn/res/" + result0 + "event_join_check_bt" + result1 + ".png";
			CPI_EXECUTE_CHECK_BTN = "com/igaworks/adpopcorn/res/" + result0 + "cpi_action_check_bt" + result1 + ".png";
			CPI_INSTALL_CHECK_BTN = "com/igaworks/adpopcorn/res/" + result0 + "cpi_install_check_bt" + result1 + ".png";
			CS_LINK = "com/igaworks/adpopcorn/res/" + result0 + "cs_link" + result1 + ".png";
			CS_LINK_LAND = "com/igaworks/adpopcorn/res/" + result0 + "cs_link_landscape" + result1 + ".png";
			RWD_LOT_BTN = "com/igaworks/adpopcorn/res/" + result0 + "reward_lot_bt_landscape" + result1 + ".png";
			RWD_CLOSE_BTN = "com/igaworks/adpopcorn/res/" + result0 + "reward_popup_close_bt_landscape" + result1 + ".png";
			RWD_MORE_BTN = "com/igaworks/adpopcorn/res/" + result0 + "reward_popup_more_bt_landscape" + result1 + ".png";
		}
	}
}
