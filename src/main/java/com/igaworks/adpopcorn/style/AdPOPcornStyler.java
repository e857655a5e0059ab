package com.igaworks.adpopcorn.style;

/**
 * The app's styling of the adPOPcorn screens. A colour or resource of 0 means the bundled one.
 */
public class AdPOPcornStyler {

	/**
	 * The offer wall's top bar and margins.
	 */
	public static class offerwall {
		/** A title that shows no title at all. */
		public static final String OFFERWALL_NO_TITLE = "__ADPOPCORN_NO_TITLE__";
		/**
		 * These fields are static, so a value set here holds for every screen opened after it,
		 * across all SDK instances.
		 */
		public static int BackgroundColor = 0;
		public static int BackgroundImage = 0;
		public static String Title = "";
		public static int TitleColor = 0;
		public static int RefleshButtonImage = 0;
		public static int CloseButtonImage = 0;
		public static int topPadding = 0;
		public static int bottomPadding = 0;
		public static int leftPadding = 0;
		public static int rightPadding = 0;
	}

	/**
	 * The bridge pages' top bar.
	 */
	public static class eventView {
		public static final int ENABLE_LOGO_IMAGE = 100;
		public static final int DISABLE_LOGO_IMAGE = 101;
		public static int BackgroundColor = 0;
		public static int BackgroundImage = 0;
		public static int LogoImage = 0;
		public static int ListButtonImage = 0;
		public static int CloseButtonImage = 0;
		public static int EnableLogoImage = 0;
	}
}
