/*
 * Shows queued notification messages one at a time as a centered custom toast.
 * SetNotificationQueue copies a list into the queue that the other methods share, and until it is
 * called ShowNotification does nothing. ShowNotification only peeks at the head and passes its
 * title and body to showMessageAlert. When the three-second toast timer finishes, or the dialog is
 * closed, ReadNotification removes that head and reports it to the SDK, then ShowNotification runs
 * again, so the chain ends once the queue is empty.
 */
package com.igaworks.adpopcorn.cores.notification;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.igaworks.adpopcorn.cores.AdPOPcornSDK;

import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class APNotificationManager {
	
	/**
	 * Shared by all three public methods; it is null until SetNotificationQueue runs, and its head
	 * is the message currently on screen.
	 */
	private Queue<APNotificationMessageModel> notificationQueue = null;
	private AdPOPcornSDK sdk =null;
	
	public APNotificationManager(AdPOPcornSDK sdk) {
		this.sdk = sdk;
	}

	public void SetNotificationQueue(List<APNotificationMessageModel> notificationMessageModels) {
		// Copies into a new LinkedList, so later changes to the caller's list do not reach the
		// queue; calling again replaces any messages still waiting.
		notificationQueue = new LinkedList<APNotificationMessageModel>(notificationMessageModels);
	}
	
	public void ShowNotification(Context context){
		if( notificationQueue != null ) {
			// Uses peek, not poll: the message stays at the head while it is displayed and is
			// removed only by ReadNotification after it has been shown.
			APNotificationMessageModel notificationModel = notificationQueue.peek();
			if( notificationModel != null ) {
				showMessageAlert(notificationModel.getTitle() , notificationModel.getBody() , context);
			}
		}
	}
	
	public void ReadNotification() {
		try {
			// Removes the message that ShowNotification peeked at. If the queue was never set, the
			// resulting exception is printed and swallowed, so the caller still goes on to
			// ShowNotification.
			APNotificationMessageModel notificationModel = notificationQueue.poll();
			sdk.notificationMessageRead(notificationModel);
			
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public void showMessageAlert(String title, String body, final Context context) {
		try {
			boolean useToast = true;
			if (useToast) {
				int width,height, toast_width,body_height;
				WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
				Display display = wm.getDefaultDisplay();
				width = display.getWidth();
				height = display.getHeight();
				// The toast width is 80% of the screen width and the body height is 10% of the
				// screen height; on a 1080x1920 display that gives 864 and 192 pixels, truncated
				// by the int cast.
				toast_width = (int) ((double) width * 0.8);
				body_height = (int) ((double) height * 0.1);

				Log.d("APNotificationManager" , "make Toast popup");
				// This lighter drawable (alpha 100 of 255) is reused as the background of the
				// title layer, the body row and the body text, while the outer layout gets its own
				// darker one (alpha 150).
				GradientDrawable gd = new GradientDrawable();
				gd.setShape(GradientDrawable.RECTANGLE);
				gd.setColor(Color.BLACK);
				gd.setAlpha(100);
				gd.setSize(toast_width,WindowManager.LayoutParams.WRAP_CONTENT);
				gd.setCornerRadius(5);

				LinearLayout toastLayout = new LinearLayout(context);
				toastLayout.setOrientation(LinearLayout.VERTICAL);
				LinearLayout.LayoutParams toastParams = new LinearLayout.LayoutParams(toast_width,
						WindowManager.LayoutParams.WRAP_CONTENT);
				toastLayout.setLayoutParams(toastParams);
				toastLayout.setPadding(5,5,5,5);

				GradientDrawable gd_toastLayout = new GradientDrawable();
				gd_toastLayout.setShape(GradientDrawable.RECTANGLE);
				gd_toastLayout.setColor(Color.BLACK);
				gd_toastLayout.setAlpha(150);
				gd_toastLayout.setSize(toast_width,WindowManager.LayoutParams.WRAP_CONTENT);
				gd_toastLayout.setCornerRadius(5);
				toastLayout.setBackgroundDrawable(gd_toastLayout);

				LinearLayout titleLayer = new LinearLayout(context);
				titleLayer.setOrientation(LinearLayout.VERTICAL);
				LinearLayout.LayoutParams titleLayerParams = new LinearLayout.LayoutParams(toast_width,
						WindowManager.LayoutParams.WRAP_CONTENT);
				titleLayer.setPadding(3,3,3,0);
				titleLayer.setLayoutParams(titleLayerParams);
				titleLayer.setBackgroundDrawable(gd);

				LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(toast_width,
						WindowManager.LayoutParams.WRAP_CONTENT);
				TextView titleView = new TextView(context);
				titleView.setLayoutParams(titleParams);
				titleView.setTextColor(Color.WHITE);
				titleView.setText(title);
				titleView.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
				titleView.setPadding(5,3,5,3);
				titleLayer.addView(titleView);

				ImageView border = new ImageView(context);
				LinearLayout.LayoutParams borderParams = new LinearLayout.LayoutParams(toast_width, 1);
				border.setLayoutParams(borderParams);
				border.setBackgroundColor(Color.GRAY);
				titleLayer.addView(border);

				toastLayout.addView(titleLayer);

				LinearLayout FirstLayer = new LinearLayout(context);
				FirstLayer.setOrientation(LinearLayout.HORIZONTAL);
				LinearLayout.LayoutParams firstParams = new LinearLayout.LayoutParams(toast_width,
						WindowManager.LayoutParams.WRAP_CONTENT);

				FirstLayer.setPadding(3,3,3,3);
				FirstLayer.setLayoutParams(firstParams);
				FirstLayer.setBackgroundDrawable(gd);

				TextView ToastMessage = new TextView(context);
				// The body text fills the row width but has a fixed height of body_height, so the
				// body row does not grow with longer text.
				LinearLayout.LayoutParams msgParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
						body_height);

				ToastMessage.setBackgroundDrawable(gd);
				ToastMessage.setGravity(Gravity.CENTER_VERTICAL);
				ToastMessage.setLayoutParams(msgParams);
				ToastMessage.setPadding(10,10,10,10);
				ToastMessage.setTextColor(Color.WHITE);
				ToastMessage.setText(body);
				FirstLayer.addView(ToastMessage);
				toastLayout.addView(FirstLayer);

				final Toast popupToast = new Toast(context);

				popupToast.setView(toastLayout);
				popupToast.setGravity(Gravity.CENTER, 0, 0);
				popupToast.show();

				// Re-show the toast on every tick so it stays visible for the whole timer duration
				CountDownTimer popupTimer;
				// Ticks every 100 ms for 3000 ms, about 30 re-shows. onFinish must call
				// ReadNotification before ShowNotification, or the same head would be peeked and
				// shown again.
				popupTimer = new CountDownTimer(3000, 100) {
					public void onTick(long millisUntilFinished) {
						popupToast.show();
					}
					public void onFinish() {
						Log.d("APNotificationManager", "onFinish");
						ReadNotification();
						ShowNotification(context);
					}
				};
				popupTimer.start();
			}else{
				AlertDialog.Builder showMessageAlert = new AlertDialog.Builder(context);
				
				showMessageAlert.setTitle(title);
				showMessageAlert.setMessage(body);
				showMessageAlert.setCancelable(true);
				
				// Closing the dialog advances the queue the same way the toast timer's onFinish
				// does.
				showMessageAlert.setNegativeButton("Close", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						ReadNotification();
						ShowNotification(context);
						
					}
				});
				
				showMessageAlert.show();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
