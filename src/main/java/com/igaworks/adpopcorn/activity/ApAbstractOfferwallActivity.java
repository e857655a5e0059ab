/*
 * Builds the offer wall in onCreate in a fixed order: the subclass's window setup before any
 * content, then the top layout, the list and the bottom layout, and finally the first campaign
 * load. The adapter shares the campaigns list with this class; listHandler refills that list when
 * ApGetCampaignListTask reports success and tells the subclass through doAfterRequestList, or
 * calls doAfterRequestListError for any other result. A tap finds the campaign by its list
 * position. A completed campaign only gets a toast; otherwise the badge type decides between an
 * intent for the native bridge and one for the web bridge, and the subclass's openBridge launches
 * it.
 */
package com.igaworks.adpopcorn.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.igaworks.adpopcorn.cores.AdPOPcornSDKVer2;
import com.igaworks.adpopcorn.cores.listview.APListJsonParser;
import com.igaworks.adpopcorn.cores.listview.APListViewAdapter;
import com.igaworks.adpopcorn.cores.listview.ApListJsonArrayModel;
import com.igaworks.adpopcorn.interfaces.APConstant;
import com.igaworks.adpopcorn.interfaces.AdPOPcornLauncher;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of an offer wall: the campaign list under the top and above the bottom layouts that the
 * subclass makes. A click on a campaign opens its bridge, native or web by badge type, through the
 * subclass's openBridge.
 */
public abstract class ApAbstractOfferwallActivity extends Activity {
	protected Context context;
	protected APListJsonParser jsonParser;
	protected LinearLayout parentLayout;
	protected int width;
	protected int height;
	protected int topbar_h;
	private AdPOPcornSDKVer2 sdk;
	private APListViewAdapter adapter;
	/**
	 * A single list owned by the activity and handed to the adapter, so it is changed in place and
	 * never replaced; the adapter picks up changes only after notifyDataSetChanged.
	 */
	private final List<ApListJsonArrayModel> campaigns = new ArrayList<ApListJsonArrayModel>();

	/** Window features and look, before any content is set. */
	protected abstract void initOfferwallAttr();

	protected abstract void initOfferwallTopLayout();

	protected abstract void initOfferwallBottomLayout();

	protected abstract void openBridge(Intent i);

	/** After the list has loaded. */
	protected abstract void doAfterRequestList();

	/** After the list could not be loaded. */
	protected abstract void doAfterRequestListError();

	/**
	 * A Handler created with no looper binds to the thread that builds the activity, so the task's
	 * results are handled on the UI thread where the adapter can be updated.
	 */
	private final Handler listHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Any what value other than the success code is treated as an error.
			if (msg.what == APConstant.SUCCESS_TO_GET_CAMPAIGN_INT) {
				campaigns.clear();
				// A null campaign array leaves the wall empty but still counts as success.
				if (sdk.getCampaignListArray() != null) {
					campaigns.addAll(sdk.getCampaignListArray());
				}
				adapter.notifyDataSetChanged();
				doAfterRequestList();
			} else {
				doAfterRequestListError();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		sdk = AdPOPcornLauncher.getAdPOPcornSDKVer2(this);
		jsonParser = APListJsonParser.getAPListJsonParser();
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		width = metrics.widthPixels;
		height = metrics.heightPixels;
		// Must run before setContentView, because window features such as requestWindowFeature are
		// rejected once content is set.
		initOfferwallAttr();
		parentLayout = new LinearLayout(this);
		parentLayout.setOrientation(LinearLayout.VERTICAL);
		// parentLayout becomes the content before the subclass builds its top layout, so the order
		// of addView calls fixes the order top, list, bottom.
		setContentView(parentLayout);
		initOfferwallTopLayout();
		ListView listView = new ListView(this);
		// Height 0 with weight 1 lets the list fill whatever height the top and bottom layouts
		// leave.
		listView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		adapter = new APListViewAdapter(this, width, height, campaigns, jsonParser);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes campaigns directly, because the list has no header rows.
				openCampaign(campaigns.get(position));
			}
		});
		parentLayout.addView(listView);
		initOfferwallBottomLayout();
		// The first load starts last, once sdk, adapter and the subclass layouts all exist for
		// listHandler to use.
		refreshListView();
	}

	/**
	 * Loads the campaign list again.
	 */
	protected void refreshListView() {
		// Each call starts a new task, and the results arrive through listHandler.
		new ApGetCampaignListTask(sdk.getParameter().getCampaignJsonListUrl(), true, this, listHandler).execute();
	}

	private void openCampaign(ApListJsonArrayModel campaign) {
		// A completed campaign shows the parser's message and opens no bridge.
		if (campaign.getIsComplete()) {
			Toast.makeText(this, jsonParser.error_campaign_complete_msg, Toast.LENGTH_SHORT).show();
			return;
		}
		// The first four badge types open the native bridge with the campaign's keys, reward items
		// and package; the next four open the web bridge with its link URL and title; any other
		// badge type does nothing.
		switch (campaign.getBadgeTypeNew()) {
			case APConstant.PAGE_TYPE:
			case APConstant.REGISTER_TYPE:
			case APConstant.EXECUTE_TYPE:
			case APConstant.INSTALL_TYPE:
				// isInlineMode carries the disable-list-button setting; ApBridgeActivity hides its
				// list button when this is true.
				openBridge(new Intent(this, ApBridgeActivity_NT.class)
						.putParcelableArrayListExtra("rewardItem", campaign.getRewardItem())
						.putExtra("campaignKey", campaign.getCampaignKey())
						.putExtra("auth", campaign.getAuthKey())
						.putExtra("bridgeConstructor", campaign.getBridgeConstructor())
						.putExtra("badgeType", campaign.getBadgeTypeNew())
						.putExtra("packageName", campaign.getPackageName())
						.putExtra("isInlineMode", sdk.getParameter().getIsDisableListButton())
						.putExtra("isOfferWallExist", true));
				break;
			case APConstant.WATCH_TYPE:
			case APConstant.LIKE_TYPE:
			case APConstant.FOLLOW_TYPE:
			case APConstant.SOCIAL_CPI_TYPE:
				openBridge(new Intent(this, ApBridgeActivity.class)
						.putExtra("adpopcorn_link_url", campaign.getLinkedUrl())
						.putExtra("title", campaign.getCampaignName())
						.putExtra("isInlineMode", sdk.getParameter().getIsDisableListButton())
						.putExtra("calledByOtherActivity", true)
						.putParcelableArrayListExtra("rewardItem", campaign.getRewardItem()));
				break;
			default:
				break;
		}
	}
}
