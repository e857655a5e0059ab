/*
 * Shows a full-screen campaign image taken from the SDK instance, sized to the display minus a
 * status-bar height passed in the launching intent. onCreate reads the intent extras and the
 * bitmap, computes width and height, installs a gray root FrameLayout, then calls
 * showFullScreenAd, which stacks the image layout and a right-aligned close icon inside it. A
 * touch listener on the root uses the press coordinates to decide whether to close the screen or
 * open redirectURL with ACTION_VIEW and then close.
 */
package com.igaworks.adpopcorn.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;

import com.igaworks.adpopcorn.cores.AdPOPcornSDKVer2;
import com.igaworks.adpopcorn.interfaces.AdPOPcornLauncher;

public class ApFullScreenActivity extends Activity{

	
	private String TAG = "ApFullScreenActivity";
	
	private Context context;
	private Intent receivedIntent;
	private Bitmap screenBitmap;
	private FrameLayout rootLayout;
	private LinearLayout closeLayout;
	private LinearLayout fullScreenLayout;
	private ImageView closeButton;
	private int statusBarHeight;
	private String redirectURL;
	private int height;
	private int width;

	private final static int CLOSE_BTN = 1;
	private final static int FULL_SCREEN  = 2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate() : ApFullScreenActivity");
		this.context = this;
		receivedIntent = getIntent();
		// A missing extra yields 0, which leaves height unchanged and also switches the window to
		// fullscreen mode below.
		statusBarHeight = receivedIntent.getIntExtra("adpopcorn_statusbar_h", 0);
		redirectURL = receivedIntent.getStringExtra("redirectURL");
		AdPOPcornSDKVer2 sdkInstance = AdPOPcornLauncher.getAdPOPcornSDKVer2(context);
		screenBitmap = sdkInstance.getFullCampaignImage();
		
		/* Display height and width */
		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		if(display.getOrientation() == Surface.ROTATION_0)
        {
			height = display.getHeight();
			width = display.getWidth();
        }else
        {
        	height = display.getHeight();
			width = display.getWidth();
        }
		
		getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);
		// Example: a 1280-pixel display height with a 50-pixel status bar gives a 1230-pixel
		// layout height, which the root and the image layouts both use.
		height -= statusBarHeight;
		// With no status bar height reported, the window hides the status bar so the whole display
		// height is available for the image.
		if(statusBarHeight == 0){
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,      
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		
		rootLayout = new FrameLayout(context);
		FrameLayout.LayoutParams rootParams = new FrameLayout.LayoutParams(width, height);
		rootLayout.setLayoutParams(rootParams);
		rootLayout.setBackgroundColor(Color.GRAY);
		setContentView(rootLayout);
		
		
		// Must run after rootLayout is set as content, because showFullScreenAd adds its children
		// to rootLayout and sizes them from width and height.
		showFullScreenAd();
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	private void showFullScreenAd() {

		fullScreenLayout = new LinearLayout(context);
		LinearLayout.LayoutParams fullParams = new LinearLayout.LayoutParams(width, height);
		// The 10-pixel padding leaves the gray root background visible as a border around the
		// image.
		fullScreenLayout.setPadding(10, 10, 10, 10);
		fullScreenLayout.setLayoutParams(fullParams);
		
		ImageView screenContents = new ImageView(context);
		screenContents.setLayoutParams(fullParams);
		screenContents.setImageBitmap(screenBitmap);
		// FIT_XY stretches the bitmap to the view bounds, ignoring its aspect ratio.
		screenContents.setScaleType(ScaleType.FIT_XY);
		screenContents.setId(FULL_SCREEN);
		fullScreenLayout.addView(screenContents);
		rootLayout.addView(fullScreenLayout);
		// Touches are handled on the root, not on the close icon, so the icon's area is recognised
		// only by coordinates inside mTouchListener.
		rootLayout.setOnTouchListener(mTouchListener);
		
		
		
		// Added to the FrameLayout after the image layout, so it is drawn on top of the image
		// along the top edge with the icon pushed to the right.
		closeLayout = new LinearLayout(context);
		closeLayout.setGravity(Gravity.RIGHT);
		closeLayout.setBackgroundColor(Color.TRANSPARENT);
		LinearLayout.LayoutParams closeParams = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
		closeLayout.setLayoutParams(closeParams);
		
		closeButton = new ImageView(context);
		LinearLayout.LayoutParams closeBtParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		closeButton.setLayoutParams(closeBtParams);
		Bitmap closeBitmap = BitmapFactory.decodeStream(context.getClassLoader().getResourceAsStream("com/igaworks/adpopcorn/res/adpopcorn_topbar_close_bt_45.png"));
		// Marking the decoded PNG as high density makes it scale as an hdpi image rather than at
		// the default density.
		closeBitmap.setDensity(DisplayMetrics.DENSITY_HIGH);
		closeButton.setImageBitmap(closeBitmap);
		closeButton.setId(CLOSE_BTN);
		closeLayout.addView(closeButton);
		rootLayout.addView(closeLayout);
	}
	
	View.OnTouchListener mTouchListener = new View.OnTouchListener() {
		
		// Only ACTION_DOWN is acted on, and returning false leaves the event unconsumed.
		public boolean onTouch(View v, MotionEvent event) {
			int w = v.getWidth();
			int h = v.getHeight();
			int areaX = 30;
			int areaY = 40;
			float x = event.getX();
			float y = event.getY();
			Log.d(TAG, "w : " + w + " h : " + h + " x : " + x + " y : " + y);
			switch(event.getAction()){
			case MotionEvent.ACTION_DOWN:
				// A touch in the top-right corner acts as the close button
				if (w-areaX < x && w > x && y > 0 && y < areaY) {
					Log.d(TAG, "close button clicked");
					finish();
				}else{
					// With no redirectURL, a press outside the corner does nothing and the screen
					// stays open.
					if(redirectURL != null){
						Intent goToMarket = new Intent(Intent.ACTION_VIEW);
						Uri u = Uri.parse(redirectURL);
						goToMarket.setData(u);
						context.startActivity(goToMarket);
						finish();
					}
				}
				break;
			}
			return false;
		}
	};

	OnClickListener mClickListener = new OnClickListener() {
		
		// Dispatches on the CLOSE_BTN and FULL_SCREEN ids assigned in showFullScreenAd, with the
		// same close and redirect behaviour as the touch listener.
		public void onClick(View v) {
			switch(v.getId()){
			case CLOSE_BTN:
				finish();
			break;
			case FULL_SCREEN:
				if(redirectURL != null){
					Intent goToMarket = new Intent(Intent.ACTION_VIEW);
					Uri u = Uri.parse(redirectURL);
					goToMarket.setData(u);
					context.startActivity(goToMarket);
					finish();
				}
			break;
			}
		}
	};
}
