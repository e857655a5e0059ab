/*
 * Offerwall screen that fills the hooks of ApAbstractOfferwallActivity: it locks the current
 * orientation, sets a white window without a title, and builds a top bar holding a refresh button,
 * a title and a close button. The refresh button starts unclickable and is re-enabled by
 * doAfterRequestList and doAfterRequestListError, and a click made while a network is available
 * disables it again until one of those hooks runs. Every bitmap decoded for the bar is kept in
 * bitmaps so onDestroy can recycle them before recycling the window's view tree.
 */
package com.igaworks.adpopcorn.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.igaworks.adpopcorn.cores.common.APConfigHelper;
import com.igaworks.adpopcorn.cores.common.RecycleUtils;
import com.igaworks.adpopcorn.cores.listview.APListJsonParser;
import com.igaworks.adpopcorn.style.AdPOPcornStyler;

import java.util.ArrayList;
import java.util.List;

public class ApOfferwallActivity extends ApAbstractOfferwallActivity {

	private ImageView refreshButton;

	/**
	 * Collects the bitmaps decoded in makeTopBarView; onDestroy recycles each entry.
	 */
	private List<Bitmap> bitmaps = new ArrayList<Bitmap>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Fetched here only when the base class has not set it; the title falls back to this
		// parser's offerWallTitle.
		if (jsonParser == null) {
			jsonParser = (APListJsonParser.getAPListJsonParser());
		}
	}

	@Override
	protected void initOfferwallAttr() {

		// requestWindowFeature below only takes effect if it is called before any content is set
		// on the window.
		setConfiguration();

		getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));

		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	@Override
	protected void initOfferwallTopLayout() {
		parentLayout.addView(makeTopBarView());
	}

	@Override
	protected void initOfferwallBottomLayout() {

	}

	@Override
	protected void openBridge(Intent i) {
		// Bridge intents are started directly from the activity context, with no extra flags
		// added.
		context.startActivity(i);

	}

	@Override
	protected void doAfterRequestList() {
		// Re-enables refresh after a successful list load, since the button starts unclickable and
		// a refresh click disables it.
		if (!refreshButton.isClickable())
			refreshButton.setClickable(true);
	}

	@Override
	protected void doAfterRequestListError() {
		refreshButton.setClickable(true);
	}

	/**
	 * Pins the activity to the orientation it has now, so the screen does not rotate afterwards;
	 * any other configuration value leaves the request unchanged.
	 */
	private void setConfiguration() {
		Configuration config = getResources().getConfiguration();
		switch (config.orientation) {
		case Configuration.ORIENTATION_LANDSCAPE:
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			break;
		case Configuration.ORIENTATION_PORTRAIT:
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			break;
		default:
			break;
		}
	}

	private RelativeLayout makeTopBarView() {
		int f_w = width;
		int f_h = height;
		// The local height shadows the field and holds the longer display side, so the bar size is
		// the same in portrait and landscape.
		int height;
		if (f_w > f_h) {

			height = f_w;
		} else {
			height = f_h;
		}

		RelativeLayout topBarLayout = new RelativeLayout(context);

		// The bar height is 8% of the longer side times the inverse scale, capped at 60 times that
		// scale. Example: a 1280-pixel longer side with an inverse scale of 1 gives 102, which the
		// cap cuts to 60.
		RelativeLayout.LayoutParams rowParams = new RelativeLayout.LayoutParams(f_w,
				(int) ((height * 0.08 * ApDisplaySetter.getInverseOfScale(this))));
		if (rowParams.height > 60.00 * ApDisplaySetter.getInverseOfScale(this)) {
			rowParams.height = (int) (60.00 * ApDisplaySetter.getInverseOfScale(this));
		}
		topBarLayout.setLayoutParams(rowParams);

		// A style background colour takes precedence over a style background image, and the
		// bundled PNG is used only when neither is set.
		if (AdPOPcornStyler.offerwall.BackgroundColor != 0) {
			topBarLayout.setBackgroundColor(AdPOPcornStyler.offerwall.BackgroundColor);
		} else {
			if (AdPOPcornStyler.offerwall.BackgroundImage != 0) {
				topBarLayout.setBackgroundResource(AdPOPcornStyler.offerwall.BackgroundImage);
				bitmaps.add(BitmapFactory.decodeResource(getResources(), AdPOPcornStyler.offerwall.BackgroundImage));
			} else {
				Bitmap topBgBitmap = BitmapFactory.decodeStream(getClassLoader().getResourceAsStream(
						"com/igaworks/adpopcorn/res/adpopcorn_topbar_bg.png"));
				Drawable topBgDrawable = new BitmapDrawable(topBgBitmap);
				topBarLayout.setBackgroundDrawable(topBgDrawable);
				bitmaps.add(topBgBitmap);
			}
		}

		refreshButton = new ImageView(this);
		if (AdPOPcornStyler.offerwall.RefleshButtonImage != 0) {
			refreshButton.setImageResource(AdPOPcornStyler.offerwall.RefleshButtonImage);
			bitmaps.add(BitmapFactory.decodeResource(getResources(), AdPOPcornStyler.offerwall.RefleshButtonImage));
		} else {

			Bitmap bi = BitmapFactory.decodeStream(getClassLoader().getResourceAsStream(
					"com/igaworks/adpopcorn/res/adpopcorn_topbar_refresh_bt_45.png"));

			bi.setDensity(DisplayMetrics.DENSITY_HIGH);

			refreshButton.setImageBitmap(bi);
			bitmaps.add(bi);
		}
		RelativeLayout.LayoutParams refreshParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		refreshParam.addRule(RelativeLayout.CENTER_VERTICAL);
		refreshParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		refreshParam.leftMargin = 5;
		refreshButton.setLayoutParams(refreshParam);
		refreshButton.setScaleType(ScaleType.FIT_XY);
		refreshButton.setOnClickListener(mClickListener);
		// Starts unclickable; doAfterRequestList or doAfterRequestListError enables it once a list
		// request finishes.
		refreshButton.setClickable(false);

		ImageView adpopcornLogo = new ImageView(context);
		RelativeLayout.LayoutParams aIvParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		aIvParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		aIvParams.addRule(RelativeLayout.CENTER_VERTICAL);
		adpopcornLogo.setLayoutParams(aIvParams);

		adpopcornLogo.setMaxHeight((int) (height * 0.08));

		Bitmap logoBitmap;
		adpopcornLogo.setBackgroundColor(Color.TRANSPARENT);
		BitmapFactory.Options options = new BitmapFactory.Options();

		logoBitmap = BitmapFactory.decodeStream(context.getClassLoader().getResourceAsStream(
				"com/igaworks/adpopcorn/res/adpopcorn_logo_g35.png"), null, options);
		logoBitmap.setDensity(DisplayMetrics.DENSITY_HIGH);

		adpopcornLogo.setImageBitmap(logoBitmap);
		adpopcornLogo.setScaleType(ScaleType.FIT_XY);
		bitmaps.add(logoBitmap);

		TextView listTitleTv = new TextView(context);
		if (AdPOPcornStyler.offerwall.BackgroundColor == 0) {
			listTitleTv.setBackgroundColor(Color.TRANSPARENT);
		} else {
			listTitleTv.setBackgroundColor(AdPOPcornStyler.offerwall.BackgroundColor);
		}

		// OFFERWALL_NO_TITLE shows a single space, an empty style title shows the parsed
		// offerWallTitle, and any other value is shown as given.
		if (AdPOPcornStyler.offerwall.Title.equals(AdPOPcornStyler.offerwall.OFFERWALL_NO_TITLE)) {
			listTitleTv.setText(" ");
		} else if (AdPOPcornStyler.offerwall.Title.equals("")) {
			// No custom title: use the title from the campaign list
			listTitleTv.setText(jsonParser.offerWallTitle);
		} else {
			listTitleTv.setText(AdPOPcornStyler.offerwall.Title);
		}

		// A TitleColor of 0 means no style colour, so white text is used.
		if (AdPOPcornStyler.offerwall.TitleColor == 0) {
			listTitleTv.setTextColor(Color.WHITE);
		} else {
			listTitleTv.setTextColor(AdPOPcornStyler.offerwall.TitleColor);
		}

		listTitleTv.setTextSize(22);
		listTitleTv.setTypeface(null, Typeface.BOLD);
		// aIvParams centres the title both horizontally and vertically in the bar.
		listTitleTv.setLayoutParams(aIvParams);

		ImageView closeImageButton = new ImageView(this);
		if (AdPOPcornStyler.offerwall.CloseButtonImage != 0) {
			closeImageButton.setImageResource(AdPOPcornStyler.offerwall.CloseButtonImage);
			bitmaps.add(BitmapFactory.decodeResource(getResources(), AdPOPcornStyler.offerwall.CloseButtonImage));
		} else {
			Bitmap bi = BitmapFactory.decodeStream(getClassLoader().getResourceAsStream(
					"com/igaworks/adpopcorn/res/adpopcorn_topbar_close_bt_45.png"));
			bi.setDensity(DisplayMetrics.DENSITY_HIGH);

			closeImageButton.setImageBitmap(bi);
			bitmaps.add(bi);
		}
		RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		closeParams.addRule(RelativeLayout.CENTER_VERTICAL);
		closeParams.rightMargin = 5;
		closeImageButton.setLayoutParams(closeParams);
		closeImageButton.setScaleType(ScaleType.FIT_XY);
		closeImageButton.setOnClickListener(closeButtonClick);

		// Publishes the final, possibly capped, bar height to the base class through topbar_h.
		topbar_h = rowParams.height;

		// The title is added first, so the buttons added after it are drawn above it where they
		// overlap.
		topBarLayout.addView(listTitleTv);
		topBarLayout.addView(refreshButton);
		topBarLayout.addView(closeImageButton);

		return topBarLayout;
	}

	View.OnClickListener mClickListener = new View.OnClickListener() {

		// refreshListView runs on every click, but the button is disabled only when a network is
		// available, so a click made offline leaves it clickable for a retry.
		public void onClick(View v) {
			refreshListView();
			if (APConfigHelper.getNetworkState(context)) {
				refreshButton.setClickable(false);
			}
		}
	};

	View.OnClickListener closeButtonClick = new View.OnClickListener() {
		public void onClick(View v) {
			finish();
		}
	};

	@Override
	protected void onDestroy() {

		try {
			// Recycling runs before super.onDestroy, and any exception is printed rather than
			// thrown, so super.onDestroy is still reached.
			for (int i = 0; i < bitmaps.size(); i++) {
				bitmaps.get(i).recycle();
			}

			if (this.getWindow() != null)
				RecycleUtils.recursiveRecycle(this.getWindow().getDecorView());

			System.gc();
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}
}
