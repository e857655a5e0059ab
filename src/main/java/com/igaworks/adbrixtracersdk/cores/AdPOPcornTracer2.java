package com.igaworks.adbrixtracersdk.cores;

import android.content.Context;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Base of the tracer: the context it reports from, the activity it tracks, and the popup that
 * shows a campaign's progress. The keys and flags travel in ATRequestParameter.
 */
public class AdPOPcornTracer2 {
	protected Context context;
	private String activityId;
	private int customIcon;

	/**
	 * Only the context is kept; the keys and flags are not stored here.
	 */
	public AdPOPcornTracer2(String appkey, String hashkey, String vendor, boolean security_enable, boolean test_server_enable, Context context) {
		this.context = context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public void setActivityId(String activityId) {
		this.activityId = activityId;
	}

	/**
	 * Takes the app's icon for the popup.
	 */
	public void initCustomIcon() {
		// Must run before makeToastPopup. Until then the icon id is 0, which draws no icon.
		customIcon = context.getApplicationInfo().icon;
	}

	/**
	 * Shows the popup as a toast: the icon, the title, the message and the step reached.
	 */
	@SuppressWarnings("deprecation")
	public void makeToastPopup(boolean isPopup, String title, String message, int max, int current) {
		if (!isPopup) {
			return;
		}
		TextView view = new TextView(context);
		// With max 5 and current 2 the text is "title\nmessage (2/5)"; a max of 0 or less leaves
		// the step out.
		view.setText(title + "\n" + message + (max > 0 ? " (" + current + "/" + max + ")" : ""));
		view.setCompoundDrawablesWithIntrinsicBounds(customIcon, 0, 0, 0);
		// A toast with a custom view is the deprecated form, hence the suppressed warning. It must
		// be shown from a thread with a looper.
		Toast toast = new Toast(context);
		toast.setView(view);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.show();
	}
}
