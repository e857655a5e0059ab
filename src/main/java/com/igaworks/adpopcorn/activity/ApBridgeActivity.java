/*
 * Reads the intent extras in onCreate and builds a vertical layout with the top bar above a
 * full-size WebView, then loads adpopcorn_link_url. The bar's images load from the class loader's
 * resources at high density. The logo is the bundled image when there is no logo extra, a download
 * when the extra is non-empty, and blank when it is empty. The list button returns to the offer
 * wall in popicon mode and otherwise just closes; the close button sets an offerWallFinish result,
 * and Back steps through WebView history first. onDestroy notifies AdPOPcornSDK that the page
 * closed, however the activity ends.
 */
package com.igaworks.adpopcorn.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.igaworks.adpopcorn.cores.AdPOPcornSDK;
import com.igaworks.adpopcorn.cores.listview.APListImageDownloader;

/**
 * The web bridge: a campaign's or an event's link page in a WebView, under the bridges' top bar
 * (list button, logo, close button).
 */
public class ApBridgeActivity extends Activity {
	private WebView webView;
	private boolean isPopiconMode;
	private String campaignJsonUrl;
	private int statusBarHeight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Has to come before setContentView, which the window feature request requires.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Intent intent = getIntent();
		isPopiconMode = intent.getBooleanExtra("isPopiconMode", false);
		// The list URL and status bar height are used only by the list button in popicon mode,
		// which passes them on to the offer wall.
		campaignJsonUrl = intent.getStringExtra("adpopcorn_json_list_url");
		statusBarHeight = intent.getIntExtra("adpopcorn_statusbar_h", 0);

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.addView(makeTopBar(intent.getBooleanExtra("isInlineMode", false), intent.getStringExtra("logo")));
		webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());
		webView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		root.addView(webView);
		setContentView(root);
		// The page loads only after the layout is set, so the WebView is already attached.
		webView.loadUrl(intent.getStringExtra("adpopcorn_link_url"));
	}

	private Bitmap image(String name) {
		// Setting HIGH density makes drawing scale these 240-dpi images to the device's density,
		// matching ApDisplaySetter's design pixels.
		Bitmap bitmap = BitmapFactory.decodeStream(getClassLoader().getResourceAsStream("com/igaworks/adpopcorn/res/" + name));
		bitmap.setDensity(DisplayMetrics.DENSITY_HIGH);
		return bitmap;
	}

	@SuppressWarnings("deprecation")
	private RelativeLayout makeTopBar(boolean isInlineMode, String logoUrl) {
		double scale = ApDisplaySetter.getInverseOfScale(this);
		RelativeLayout bar = new RelativeLayout(this);
		// 60 design pixels scaled to the device: on a 480-dpi screen the inverse scale is 2.0, so
		// the bar is 120 px tall.
		bar.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (60 * scale)));
		bar.setBackgroundDrawable(new BitmapDrawable(getResources(), image("adpopcorn_topbar_bg.png")));

		ImageView listButton = new ImageView(this);
		listButton.setImageBitmap(image("adpopcorn_topbar_adlist_bt_45.png"));
		// Inline mode makes the list button INVISIBLE rather than GONE, so it still takes up its
		// place in the bar.
		listButton.setVisibility(isInlineMode ? View.INVISIBLE : View.VISIBLE);
		listButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isPopiconMode) {
					// SINGLE_TOP reuses the offer wall if it is already on top of the stack
					// instead of stacking a second copy.
					startActivity(new Intent(ApBridgeActivity.this, ApOfferWallActivity_NT.class)
							.putExtra("adpopcorn_statusbar_h", statusBarHeight)
							.putExtra("adpopcorn_json_list_url", campaignJsonUrl)
							.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
				}
				finish();
			}
		});
		bar.addView(listButton, rule(RelativeLayout.ALIGN_PARENT_LEFT));

		ImageView logo = new ImageView(this);
		if (logoUrl == null) {
			logo.setImageBitmap(image("adpopcorn_logo_g35.png"));
		} else if (!logoUrl.isEmpty()) {
			APListImageDownloader.download(logoUrl, logo);
		}
		bar.addView(logo, rule(RelativeLayout.CENTER_HORIZONTAL));

		ImageView closeButton = new ImageView(this);
		closeButton.setImageBitmap(image("adpopcorn_topbar_close_bt_45.png"));
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Returns RESULT_OK with offerWallFinish = true to an activity that started this
				// one for a result.
				setResult(RESULT_OK, new Intent().putExtra("offerWallFinish", true));
				finish();
			}
		});
		bar.addView(closeButton, rule(RelativeLayout.ALIGN_PARENT_RIGHT));
		return bar;
	}

	private static RelativeLayout.LayoutParams rule(int verb) {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.addRule(verb);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		// The margins are raw pixels and are not scaled by density.
		params.leftMargin = 5;
		params.rightMargin = 5;
		return params;
	}

	@Override
	public void onBackPressed() {
		// Back walks the WebView's history first and closes the activity only when there is no
		// earlier page.
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		// Runs on every destroy, whether the user pressed close, list or Back.
		AdPOPcornSDK.onClosedAdPage();
		super.onDestroy();
	}
}
