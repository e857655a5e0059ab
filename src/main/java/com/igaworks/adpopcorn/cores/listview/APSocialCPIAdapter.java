/*
 * Pages social campaign items in a ViewPager. Each instantiateItem call builds a fresh row with
 * RowListView.MakeRowListView and styles it with social colours, the coupon background and badge,
 * the friend count and an optional D-day label. It then adds the row to the pager and returns the
 * view itself as the page key; destroyItem removes it again and isViewFromObject matches by
 * identity, so nothing is recycled. The row's tag holds its position, which a click posts to the
 * handler as SOCIAL_CPI_LIST_CLICK. Bundled images come from a static per-code cache, and every
 * bitmap set is also appended to the public bitmaps list.
 */
package com.igaworks.adpopcorn.cores.listview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.PaintDrawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.igaworks.adpopcorn.interfaces.APConstant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class APSocialCPIAdapter extends PagerAdapter {


	private String TAG = "socialCPIAdapter";
	
	private List<ApListJsonArrayModel> data;
	
	private Context context;
	
	private int width;
	private int height;
	
	/**
	 * May be null, in which case a click is only logged.
	 */
	private Handler clickHandler;
	
	private String imageUrl;
	private String campaignName;
	private String campaignInfo;
	private String campaignRewardInfo;
	
	private boolean isComplete;
	
	private APListJsonParser jsonParser;
	/**
	 * Text views of the most recently built page, overwritten on every instantiateItem call.
	 */
	private TextView campaignNameText;
	private TextView campaignInfoText;
	private TextView campaignRewardInfo1;
	private TextView campaignRewardText;
	
	
	private int remainDay;
	private int completeCount;
	private String earnRewardString;
	
	
	
	/**
	 * The list must be non-null, since getCount calls size on it with no check.
	 */
	public APSocialCPIAdapter(Context c, int width, int height,
			ArrayList<ApListJsonArrayModel> data, APListJsonParser jsonParser, Handler handler) {
	
		this.context = c;
		this.data = data;
		this.jsonParser = jsonParser;
		
		this.width = width;
		this.height = height;
		
		this.clickHandler = handler;
		
	}
	
	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public boolean isViewFromObject(View pager, Object obj) {
		// A page's key object is its own view, as returned from instantiateItem.
		return pager == obj;
	}

	/**
	 * Receives the view returned by instantiateItem and detaches it from the pager.
	 */
	@Override
	public void destroyItem(View container, int position, Object view) {
		((ViewPager) container).removeView((View) view);
	}

	/**
	 * Bitmaps are appended on every page build, so the same cached bitmap appears once per page.
	 */
	public List<Bitmap> bitmaps = new ArrayList<Bitmap>();
	@Override
	public Object instantiateItem(View pager, int position) {
		final ApListJsonArrayModel am = data.get(position);
		
		Log.d(TAG, "instantiateItem : pager = " + pager + " position >> " + position);
		View v = RowListView.MakeRowListView(this.context, this.width, this.height, am, jsonParser);
		// The tag carries the position to the click listener below, which reads it back from the
		// clicked view.
		v.setTag(position);
		this.imageUrl = am.getImageUrl();
		this.campaignName = am.getCampaignName();
		this.campaignInfo = am.getCampaignInfo();
		this.campaignRewardInfo = am.getCampaignRewardInfo();
		
		this.isComplete = am.getIsComplete();
		
		// FriendList remainD day set
		this.remainDay = am.getRemainDay();
		// Friends Complete Layout Set
		this.completeCount = am.getCompleteCount();
		this.earnRewardString = am.getEarnRewardString();

		//전체 Row를 담고 있는 부분
		LinearLayout listRowLinearLayout = (LinearLayout) 
				v.findViewById(1);
		RelativeLayout socialLayout = 
				(RelativeLayout) v.findViewById(2);
		ImageView couponBadgeImageView = 
				(ImageView) v.findViewById(3);
		LinearLayout ivLinearLayout = 
				(LinearLayout) v.findViewById(4);
		ImageView thumbImageView = 
				(ImageView) v.findViewById(5);
		// The grey set here is overwritten by transparent on the next line, so pages end up
		// transparent.
		listRowLinearLayout.setBackgroundColor(Color.parseColor("#F3F3F3"));

		
		listRowLinearLayout.setBackgroundColor(Color.TRANSPARENT);

		// Codes 96 and 97 give the coupon list background and the coupon badge from the shared
		// cache.
		Bitmap socialLayoutBG = getImageByCode(96);
		Bitmap couponBadgeImg = getImageByCode(97);
		socialLayout.setBackgroundDrawable(new BitmapDrawable(socialLayoutBG));
		bitmaps.add(socialLayoutBG);
		couponBadgeImageView.setImageBitmap(couponBadgeImg);
		bitmaps.add(couponBadgeImg);
		
		ivLinearLayout.setBackgroundColor(Color.TRANSPARENT);

		PaintDrawable ivpd = new PaintDrawable();
		ivpd.setCornerRadius(15F);
		ivpd.setAlpha(10);
		thumbImageView.setBackgroundDrawable(ivpd);
		
		//캠페인명을 담고 있는 부분
		campaignNameText = (TextView) v.findViewById(7);
		//캠페인 광고을 담고 있는 부분
		campaignInfoText = (TextView) v.findViewById(8);
		//리워드 명을 담고 있는 부분
		campaignRewardInfo1 = (TextView) v.findViewById(9);
		//리워드를 담고 있는 부분
		campaignRewardText = (TextView) v.findViewById(11);
		
		//for Social Campaign

			makeTextView(campaignNameText, this.campaignName, 15, 0,
					Color.parseColor("#4c332d"), null, 1, true,
					TextUtils.TruncateAt.END);
			
			makeTextView(campaignInfoText, this.campaignInfo, 12, 0,
					Color.parseColor("#5c4c48"), null, 0, true,
					TextUtils.TruncateAt.END);
			// The reward label is capped at a tenth of the width and the reward at four tenths:
			// with width 720 that is 72 and 288 pixels.
			makeTextView(campaignRewardInfo1, this.jsonParser.rewardInfo1, 12,
					(int) (this.width * 0.1), Color.parseColor("#1668E4"), null, 1,
					true, TextUtils.TruncateAt.END);
			makeTextView(campaignRewardText, this.campaignRewardInfo, 13,
					(int) (this.width * 0.4), Color.parseColor("#E5566A"), null, 1,
					true, TextUtils.TruncateAt.END);

			// 추천친구 (Begin)
			TextView friendText = (TextView) v.findViewById(12);
		
				Bitmap friendBG = getImageByCode(94);

				// Shows the completion count, e.g. 3 becomes "+3".
				friendText.setText("+"
						+ String.valueOf(completeCount));
				friendText.setBackgroundDrawable(new BitmapDrawable(friendBG));
				friendText.setTextColor(Color.WHITE);

				friendText.setTypeface(null, Typeface.BOLD);
				bitmaps.add(friendBG);
			

			// D-Day (Begin)

			if (this.remainDay >= 0) {
				// The D-day view is looked up only when remainDay is not negative; 0 shows "D-0".
				TextView d_dayText = (TextView) v.findViewById(13);
				d_dayText.setText("D-"
						+ String.valueOf(remainDay));

				Bitmap dDayBG = getImageByCode(95);
				d_dayText.setLines(1);
				
				d_dayText
						.setBackgroundDrawable(new BitmapDrawable(dDayBG));
				d_dayText.setTextColor(Color.parseColor("#5B4D43"));
				d_dayText.setTypeface(null, Typeface.BOLD);
				bitmaps.add(dDayBG);
			}
		/*
		 * D-Day (End)
		 */
		((ViewPager) pager).addView(v, 0);
		
		
		// One listener per page; it takes the position from the tag of the clicked view rather
		// than capturing a variable.
		v.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int position = (Integer)v.getTag();
				Log.d(TAG, "position : " + position + "clicked");
				// The message carries the position in arg1 and 0 in arg2.
				if(clickHandler != null)
					clickHandler.sendMessage(Message.obtain(clickHandler, APConstant.SOCIAL_CPI_LIST_CLICK, position, 0));
			}
		});
		
		return v;
	}
	

	/**
	 * Same styling as the list adapter's helper: maxWidth 0 leaves the width limit unchanged, and
	 * isBold is the typeface style, 1 bold and 0 normal.
	 */
	private void makeTextView(TextView v, String text, int textSize,
			int maxWidth, int color, Typeface typeface, int isBold,
			boolean singleLine, TextUtils.TruncateAt truncatAt) {

		v.setText(text);
		v.setTextSize(textSize);
		if (maxWidth != 0)
			v.setMaxWidth(maxWidth);

		v.setTextColor(color);
		v.setTypeface(typeface, isBold);
		v.setSingleLine(singleLine);
		v.setEllipsize(truncatAt);

	}
	/**
	 * A cache separate from the list adapter's, shared by all instances of this class; entries are
	 * never removed.
	 */
	private static HashMap<Integer, Bitmap> mImageCache = new HashMap<Integer, Bitmap>();

	// Using BadgeType in LinearLayout
	private Bitmap getImageByCode(int badgeType) {
			// Only the four social codes 94 to 97 have paths; any other code decodes from an empty
			// path and that result is cached as well.
			String path = "";

			Bitmap bm = null;
			if (mImageCache.containsKey(badgeType)) {
				bm = mImageCache.get(badgeType);
			} else {
				switch (badgeType) {
				case 94: // friend_icon
					path = "com/igaworks/adpopcorn/res/social/adpopcorn_friend_icon.png";
					break;
				case 95: // d-day bg
					path = "com/igaworks/adpopcorn/res/social/adpopcorn_d_day_bg.png";
					break;
				case 96: // list
					path = "com/igaworks/adpopcorn/res/social/adpopcorn_coupon_list_bg.png";
					break;
				case 97: // coupon badge
					path = "com/igaworks/adpopcorn/res/social/adpopcorn_coupon_badge.png";
					break;

				default:
					break;
				}
				bm = BitmapFactory.decodeStream(this.context
						.getClassLoader().getResourceAsStream(path));
				mImageCache.put(badgeType, bm);
			}

			return bm;
	}
}
