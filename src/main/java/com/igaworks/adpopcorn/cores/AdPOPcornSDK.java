package com.igaworks.adpopcorn.cores;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.igaworks.adpopcorn.activity.ApBridgeActivity;
import com.igaworks.adpopcorn.activity.ApOfferWallActivity_NT;
import com.igaworks.adpopcorn.cores.common.APConfiguration;
import com.igaworks.adpopcorn.cores.common.APLog;
import com.igaworks.adpopcorn.cores.jsonparser.APGetRewardPendingJsonParserModel;
import com.igaworks.adpopcorn.cores.notification.APNotificationManager;
import com.igaworks.adpopcorn.cores.notification.APNotificationMessageModel;
import com.igaworks.adpopcorn.interfaces.IAdPOPcornEventListener;
import com.igaworks.adpopcorn.interfaces.IAdPOPcornParameter;
import com.igaworks.adpopcorn.interfaces.IAdPOPcornRewardItem;
import com.igaworks.adpopcorn.interfaces.IAdPOPcornRewardItemCallbackListener;
import com.igaworks.adpopcorn.interfaces.IRequestGetPopiconResult;
import com.igaworks.adpopcorn.org.openudid.OpenUDID_manager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The adPOPcorn SDK's core: its parameters, the popicon view, the app's listeners, and the calls to
 * the ad server (impressions, notification messages, pending reward items). Replies are handled on
 * the main thread. The last SDK made receives the static page events.
 */
public class AdPOPcornSDK implements IAdPOPcornEventListener, IAdPOPcornRewardItemCallbackListener {
	private static final String TAG = "[ADPOPCORN]";
	/** Whether the server runs as a test server; the campaign list says so. */
	public static boolean IS_DEV = false;
	/**
	 * Each constructor overwrites this, so the static onClosedAdPage and onCompletedEvent reach
	 * only the last SDK made. Before any SDK is made, those events are dropped.
	 */
	private static AdPOPcornSDK current;

	protected Context context;
	protected AdPOPcornParameter parameter;
	protected ImageView popiconImageView;
	protected View.OnClickListener adPOPcornIamgeOnClickListener;
	protected Animation customAnimation;
	protected boolean isPopiconHide;
	protected boolean isActiveAdPOPcorn;
	protected float lastX;
	protected float lastY;
	protected boolean lastIsRelative;

	private IAdPOPcornEventListener eventListener;
	private IAdPOPcornRewardItemCallbackListener rewardItemCallbackListener;
	private boolean clientReward;
	private String popiconTrackId = "default";
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final APLog log = new APLog();

	public AdPOPcornSDK(Context context, IAdPOPcornParameter parameter) {
		this.context = context;
		// Any other IAdPOPcornParameter type fails here with a ClassCastException.
		this.parameter = (AdPOPcornParameter) parameter;
		// The app hears of the click first, then the offer wall opens. The track id is the view's
		// tag, which showPopicon sets; a missing tag becomes the text "null".
		this.adPOPcornIamgeOnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				OnClickedPopicon();
				showAdList(true, String.valueOf(v.getTag()));
			}
		};
		current = this;
	}

	public AdPOPcornParameter getParameter() {
		return parameter;
	}

	public void setEventListener(IAdPOPcornEventListener eventListener) {
		this.eventListener = eventListener;
	}

	public void setRewardItemCallbackListener(IAdPOPcornRewardItemCallbackListener listener) {
		this.rewardItemCallbackListener = listener;
	}

	public boolean isSetRewardItemCallbackListner() {
		return rewardItemCallbackListener != null;
	}

	/**
	 * Whether the app gives the rewards itself ("client" reward server type).
	 */
	public void activeClientReward(boolean active) {
		this.clientReward = active;
	}

	/**
	 * Asks the server for the user's pending reward items, with a fresh verify value that the
	 * reply must echo, and hands them to the app's reward listener.
	 */
	public void tryToGetRewardItem() {
		// Without client rewards and a listener, nothing is requested and nothing is called back.
		if (!clientReward || rewardItemCallbackListener == null) {
			return;
		}
		// The verify value is stored statically before the request goes out. A second call before
		// the first reply replaces it.
		final String clientVerify = UUID.randomUUID().toString();
		APGetRewardPendingJsonParserModel.clienSendCv = clientVerify;
		String route = IS_DEV ? APConfiguration.Route.GetPendingRewardItemsURL_Dev : APConfiguration.Route.GetPendingRewardItemsURL;
		get(parameter.getUrl(route, "&cv=" + clientVerify), new Reply() {
			public void onReply(String body) throws Exception {
				// This runs on the main thread. A null result reaches no listener.
				List<IAdPOPcornRewardItem> items = new APGetRewardPendingJsonParserModel(body, AdPOPcornSDK.this).AnalyeHttpResponse();
				if (items != null) {
					OnGetRewardItems(items);
				}
			}
		});
	}

	/**
	 * Tells the server that the app gave the reward item of this RTID.
	 */
	public void didGiveRewardItem(String rtid) {
		get(parameter.getUrl(APConfiguration.Route.CompletedRewardItemURL, "&rtid=" + rtid), null);
	}

	/**
	 * No reply is handled, and a failure is only logged.
	 */
	public void popiconImpression() {
		get(parameter.getUrl(APConfiguration.Route.TrackingUrl, "&category=popicon_impression"), null);
	}

	/**
	 * Fetches the user's unread notification messages and shows them one after another.
	 */
	public void showNotificationMessage() {
		get(parameter.getUrl(APConfiguration.Route.MessageRequestURL, ""), new Reply() {
			public void onReply(String body) throws Exception {
				JSONObject json = new JSONObject(body);
				JSONArray messages = json.optJSONArray("Messages");
				// Nothing is shown when Result is false or absent, or when Messages is missing or
				// empty.
				if (json.optBoolean("Result") && messages != null && messages.length() > 0) {
					List<APNotificationMessageModel> list = new ArrayList<APNotificationMessageModel>();
					for (int i = 0; i < messages.length(); i++) {
						list.add(new APNotificationMessageModel(messages.getJSONObject(i)));
					}
					// Each reply gets its own manager and queue.
					APNotificationManager manager = new APNotificationManager(AdPOPcornSDK.this);
					manager.SetNotificationQueue(list);
					manager.ShowNotification(context);
				}
			}
		});
	}

	public void notificationMessageRead(APNotificationMessageModel message) {
		get(parameter.getUrl(APConfiguration.Route.MessageReadURL, "&messageKey=" + message.getMessageKey()), null);
	}

	/**
	 * Connects the app's marketing to adPOPcorn.
	 */
	public void adpopcornConnect() {
		get(parameter.getUrl(IS_DEV ? APConfiguration.Route.GetAdpopcornUrl_dev : APConfiguration.Route.GetAdpopcornUrl, ""), null);
	}

	public void onResume() {
		getPopicon();
	}

	/**
	 * Shows the popicon again after a resume; the SDK's versions say where.
	 */
	protected void getPopicon() {
	}

	public void setUsn(String usn) {
		parameter.setUsn(usn);
	}

	public void setMarket(String market) {
		parameter.setMarketPlace(market);
	}

	/**
	 * The device's identifier for adPOPcorn, its OpenUDID.
	 */
	public String getAdpopcornIdentifier() {
		OpenUDID_manager.sync(context);
		return OpenUDID_manager.getOpenUDID();
	}

	public String getCampaignListJsonUrl() {
		return parameter.getCampaignJsonListUrl();
	}

	/**
	 * Opens the link in the web bridge, with the custom logo.
	 */
	public void showADPage(String linkUrl, String logoUrl, String trackId, boolean isFromOpenEventView) {
		context.startActivity(new Intent(context, ApBridgeActivity.class)
				.putExtra("adpopcorn_link_url", linkUrl)
				.putExtra("adpopcorn_json_list_url", parameter.getCampaignJsonListUrl())
				.putExtra("calledByOtherActivity", isFromOpenEventView)
				.putExtra("isInlineMode", parameter.getIsDisableListButton())
				.putExtra("logo", logoUrl)
				.putExtra("adpopocorn_bridge_tracking_id", trackId));
	}

	/**
	 * Opens the event page of the campaign in the web bridge.
	 */
	public void openBanner(Context context, String campaignKey) {
		// Every later call that starts an activity uses this context.
		this.context = context;
		showADPage(parameter.getUrl(APConfiguration.Route.GetEventPageUrl, "&campaignKey=" + campaignKey), null, "banner", true);
	}

	/**
	 * Opens the offer wall.
	 */
	public void showAdList(boolean isFromPopicon, String trackId) {
		// The status bar height is always sent as 0.
		context.startActivity(new Intent(context, ApOfferWallActivity_NT.class)
				.putExtra("adpopcorn_statusbar_h", 0)
				.putExtra("adpopcorn_json_list_url", parameter.getCampaignJsonListUrl()));
	}

	public void showPopicon(String trackId) {
		popiconTrackId = trackId;
		// The track id is kept for later calls to showPopicon().
		isActiveAdPOPcorn = true;
		showPopicon();
	}

	/**
	 * Shows the popicon view, animated, for the last track id.
	 */
	public void showPopicon() {
		// With no popicon view, nothing happens and isPopiconHide keeps its value.
		if (popiconImageView != null) {
			isPopiconHide = false;
			// The click listener reads this tag back as the track id.
			popiconImageView.setTag(popiconTrackId);
			popiconImageView.setVisibility(View.VISIBLE);
			if (customAnimation != null) {
				popiconImageView.startAnimation(customAnimation);
			}
		}
	}

	public static void onClosedAdPage() {
		if (current != null) {
			current.OnClosedAdPage();
		}
	}

	public static void onCompletedEvent() {
		if (current != null) {
			current.OnCompletedEvent();
		}
	}

	/**
	 * The events below are forwarded only when the app set a listener; otherwise they are dropped.
	 */
	@Override
	public void OnRequestedGetPopicon(IRequestGetPopiconResult result) {
		if (eventListener != null) {
			eventListener.OnRequestedGetPopicon(result);
		}
	}

	@Override
	public void OnClickedPopicon() {
		if (eventListener != null) {
			eventListener.OnClickedPopicon();
		}
	}

	@Override
	public void OnCompletedEvent() {
		if (eventListener != null) {
			eventListener.OnCompletedEvent();
		}
	}

	@Override
	public void OnClosedAdPage() {
		if (eventListener != null) {
			eventListener.OnClosedAdPage();
		}
	}

	@Override
	public void Onpopicon_info(String redirectUrl, Bitmap bmImg) {
		if (eventListener != null) {
			eventListener.Onpopicon_info(redirectUrl, bmImg);
		}
	}

	@Override
	public void OnGetRewardItems(List<IAdPOPcornRewardItem> rewardItems) {
		if (rewardItemCallbackListener != null) {
			rewardItemCallbackListener.OnGetRewardItems(rewardItems);
		}
	}

	private interface Reply {
		void onReply(String body) throws Exception;
	}

	/**
	 * GETs the URL in the background and hands the body to the reply on the main thread.
	 */
	private void get(final String url, final Reply reply) {
		// Each request gets its own thread, with no retry and no queue.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
					connection.setConnectTimeout(APConfiguration.Http.TimeOut);
					connection.setReadTimeout(APConfiguration.Http.TimeOut);
					// For an HTTP error status this throws, so the reply is never called and only
					// a log line remains.
					InputStream in = connection.getInputStream();
					ByteArrayOutputStream body = new ByteArrayOutputStream();
					byte[] buffer = new byte[4096];
					// read returns -1 at the end of the stream, which ends the loop.
					for (int n; (n = in.read(buffer)) > 0;) {
						body.write(buffer, 0, n);
					}
					in.close();
					// The body is decoded as UTF-8 whatever charset the server names.
					final String text = body.toString("UTF-8");
					if (reply != null) {
						// The reply is posted to the main looper so that it may touch views.
						handler.post(new Runnable() {
							@Override
							public void run() {
								// A failing reply is logged at level 0 and does not crash the main
								// thread.
								try {
									reply.onReply(text);
								} catch (Exception e) {
									log.logging(TAG, "reply of " + url + " failed: " + e, 0);
								}
							}
						});
					}
				} catch (Exception e) {
					log.logging(TAG, "request " + url + " failed: " + e, 0);
				}
			}
		}).start();
	}
}
