/*
 * Binds each campaign model in a list to a row view for a list widget. getView copies the item's
 * fields into adapter fields. It then either builds a new row with RowListView.MakeRowListView and
 * keeps its child views, found by fixed numeric ids, in an APListViewHolder set as the row's tag,
 * or reuses a recycled row and resets its thumbnail and, for non-social items, its widths. Next it
 * styles texts and images on a social or a regular branch chosen by badge type, takes bundled
 * images from a static per-code bitmap cache, and finally requests the thumbnail download.
 */
package com.igaworks.adpopcorn.cores.listview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.PaintDrawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.igaworks.adpopcorn.activity.ApDisplaySetter;
import com.igaworks.adpopcorn.interfaces.APConstant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class APListViewAdapter extends BaseAdapter {

	private String TAG = "APListViewAdapter";

	private List<ApListJsonArrayModel> data;

	private Context context;

	/**
	 * Row width in pixels; the info column width and the text maximum widths are derived from it,
	 * while height is only passed on to the row builder.
	 */
	private int width;
	private int height;

	/**
	 * These per-item fields are overwritten from the current model at the start of every getView
	 * call and read later in that same call, so they only ever hold the item being bound.
	 */
	private String imageUrl;
	private String campaignName;
	private String campaignInfo;
	private String campaignRewardInfo;
	private String campaignType;
	private int badgeType;
	
	private String tag;
	private String linkedUrl;
	private boolean isComplete;
	private String popupMessage;
	
	/**
	 * Supplies rewardInfo1, the reward label text used on every row, and is also handed to the row
	 * builder.
	 */
	private APListJsonParser jsonParser;

	/**
	 * A negative remainDay means no D-day label is filled in for a social row.
	 */
	private int remainDay;
	private int completeCount;
	private String earnRewardString;

	/**
	 * The list is stored by reference and read on every getCount and getView, so it must not
	 * change size without the widget being told.
	 */
	public APListViewAdapter(Context context, int width, int height,
			List<ApListJsonArrayModel> data, APListJsonParser jsonParser) {
		this.context = context;
		this.data = data;
		this.jsonParser = jsonParser;

		this.width = width;
		this.height = height;
	}

	/**
	 * Swaps the backing list without calling notifyDataSetChanged, so callers must notify the
	 * widget themselves for the rows to change.
	 */
	public void setList(List<ApListJsonArrayModel> datalist) {
		data = datalist;
	}

	/**
	 * A null list counts as empty, so the widget gets zero rows instead of failing.
	 */
	public int getCount() {
		return (data == null) ? 0 : data.size();
	}

	/**
	 * Every position reports a null item and id 0, so nothing may rely on getItem or getItemId to
	 * tell rows apart.
	 */
	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Static cache keyed by image code and shared by all instances; each bundled image is decoded
	 * once per code, and a decode that returned null stays cached as null.
	 */
	private static HashMap<Integer, Bitmap> mImageCache = new HashMap<Integer, Bitmap>();

	
	/**
	 * Every bitmap set in getView is appended here, cached ones again on each bind, so the list
	 * can hold the same bitmap many times.
	 */
	public List<Bitmap> bitmaps = new ArrayList<Bitmap>();
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View RowLV = convertView;
		APListViewHolder LVHolder = null;

		// Position must be below getCount, since the list is indexed directly.
		final ApListJsonArrayModel am = data.get(position);

		this.imageUrl = am.getImageUrl();
		this.campaignName = am.getCampaignName();
		this.campaignInfo = am.getCampaignInfo();
		this.campaignRewardInfo = am.getCampaignRewardInfo();

		this.campaignType = am.getCampaignType();
		this.badgeType = am.getBadgeType();
		this.IsSNSType = am.getIsSNSType();
		
		this.tag = am.getTag();
		this.linkedUrl = am.getLinkedUrl();
		this.isComplete = am.getIsComplete();
		this.popupMessage = am.getPopupMessage();

		// FriendList remainD day set
		this.remainDay = am.getRemainDay();
		// Friends Complete Layout Set
		this.completeCount = am.getCompleteCount();
		this.earnRewardString = am.getEarnRewardString();

		// A new row is laid out for this item by MakeRowListView; a recycled row keeps the layout
		// of whatever item first created it, so it is reused only for an item of the same layout:
		// social or not and, when social, with the same day counter and completion overlay.
		if (RowLV != null) {
			// The tag must be the holder set below when the row was built, or this cast fails.
			APListViewHolder built = (APListViewHolder) RowLV.getTag();
			// Badge types SOCIAL_CPI_TYPE and 111 both select the social layout everywhere in
			// getView.
			boolean social = this.badgeType == APConstant.SOCIAL_CPI_TYPE || this.badgeType == 111;
			// For example, if the recycled row has a non-null d_dayText and the new social item
			// has remainDay -1, true != false holds and the row is discarded and rebuilt.
			if (social != (built.badgeType == APConstant.SOCIAL_CPI_TYPE || built.badgeType == 111) || social
					&& ((built.d_dayText != null) != (remainDay >= 0) || (built.completeLayout != null) != isComplete)) {
				RowLV = null;
			}
		}
		if (RowLV == null) {

			LVHolder = new APListViewHolder();

			// The builder receives the model, so the row's structure depends on this item; ids the
			// builder did not create come back null from findViewById.
			RowLV = RowListView.MakeRowListView(this.context, this.width,
					this.height, am, jsonParser);
			// 전체 Row를 담고 있는 부분
			LVHolder.listRowLinearLayout = (LinearLayout) RowLV
					.findViewById(1);
			LVHolder.socialLayout = (RelativeLayout) RowLV
					.findViewById(2);
			LVHolder.couponBadgeImageView = (ImageView) RowLV
					.findViewById(3);
			LVHolder.ivLinearLayout = (LinearLayout) RowLV
					.findViewById(4);
			LVHolder.thumbImageView = (ImageView) RowLV
					.findViewById(5);
			// 전체 타입(뱃지)을 담고 있는 부분
			LVHolder.badgeIv = (ImageView) RowLV
					.findViewById(6);
			// 캠페인명을 담고 있는 부분
			LVHolder.campaignNameText = (TextView) RowLV
					.findViewById(7);
			// 캠페인 광고을 담고 있는 부분
			LVHolder.campaignInfoText = (TextView) RowLV
					.findViewById(8);
			// 리워드 명을 담고 있는 부분
			LVHolder.campaignRewardInfo1 = (TextView) RowLV
					.findViewById(9);
			// 리워드를 담고 있는 부분
			LVHolder.campaignRewardText = (TextView) RowLV
					.findViewById(11);

			LVHolder.friendText = (TextView) RowLV
					.findViewById(12);
			LVHolder.d_dayText = (TextView) RowLV
					.findViewById(13);
			LVHolder.completeLayout = (LinearLayout) RowLV
					.findViewById(14);
			LVHolder.completeTv1 = (TextView) RowLV
					.findViewById(15);
			LVHolder.completeTv2 = (TextView) RowLV
					.findViewById(16);

			
			LVHolder.arrowIv = (ImageView) RowLV
					.findViewById(17);
			LVHolder.socialFriendLayout = (LinearLayout) RowLV
					.findViewById(21);
			LVHolder.socialD_dayLayout = (LinearLayout) RowLV
					.findViewById(22);

			LVHolder.typeLinearLayout = (LinearLayout) RowLV
					.findViewById(100);
			LVHolder.infoLayout = (LinearLayout) RowLV
					.findViewById(99);

			// Position and the cached view are recorded only when the row is built and are not
			// refreshed when it is reused; badgeType is what the recycling check compares.
			LVHolder.cached_view = RowLV;
			LVHolder.position = position;
			LVHolder.badgeType = this.badgeType;

			RowLV.setTag(LVHolder);

		} else {

			LVHolder = (APListViewHolder) RowLV.getTag();
			// A reused row still shows the previous item's thumbnail, so it is set to the bundled
			// loading image, decoded anew here rather than through mImageCache, until the download
			// below replaces it.
			LVHolder.thumbImageView.setImageBitmap(APListImageDownloaderTask
					.getRoundedCornerBitmap(BitmapFactory
							.decodeStream(APListViewAdapter.this.context
									.getClassLoader()
									.getResourceAsStream(
											"com/igaworks/adpopcorn/res/adpopcorn_loading.png"))));

			// 소셜이 아닐 때 재사용된 뷰의 레이아웃 크기를 다시 설정
			if(this.badgeType != APConstant.SOCIAL_CPI_TYPE && this.badgeType != 111){
				LinearLayout.LayoutParams params;
				// A completed regular item gets a wide cell for the event-complete image, others a
				// 45 by 40 arrow cell; with getInverseOfScale 1.5 the complete cell is 180 wide
				// and (int)(180 * 0.6135) = 110 high.
				if (isComplete) {
					LVHolder.typeLinearLayout.getLayoutParams().width = (int)(120.0 * ApDisplaySetter.getInverseOfScale(this.context));
					params = new LinearLayout.LayoutParams((int)(120.0 * ApDisplaySetter.getInverseOfScale(this.context)),
							(int)(120.0 * ApDisplaySetter.getInverseOfScale(this.context) * 0.6135));

				} else {
					LVHolder.typeLinearLayout.getLayoutParams().width = (int)(45.0 * ApDisplaySetter.getInverseOfScale(this.context));
					params = new LinearLayout.LayoutParams((int)(45.0 * ApDisplaySetter.getInverseOfScale(this.context)), (int)(40.0 * ApDisplaySetter.getInverseOfScale(this.context)));
				}
				LVHolder.arrowIv.setLayoutParams(params);

				// Horizontal padding that is not part of the info column.
				int widthMod = LVHolder.listRowLinearLayout.getPaddingLeft()
						+ LVHolder.listRowLinearLayout.getPaddingRight()
						+ LVHolder.infoLayout.getPaddingRight()
						+ LVHolder.typeLinearLayout.getPaddingLeft()
						+ LVHolder.typeLinearLayout.getPaddingRight();

				// The info column takes what is left of the row, e.g. width 720 minus a 150
				// thumbnail cell, a 180 type cell and 30 padding leaves 360.
				LinearLayout.LayoutParams infoParams = new LinearLayout.LayoutParams(
						this.width
								- LVHolder.ivLinearLayout.getLayoutParams().width
								- LVHolder.typeLinearLayout.getLayoutParams().width
								- widthMod, LinearLayout.LayoutParams.FILL_PARENT);

				LVHolder.infoLayout.setLayoutParams(infoParams);
			}

		}

		// Grey is the default and is replaced with transparent just below for social items.
		LVHolder.listRowLinearLayout.setBackgroundColor(Color
				.parseColor("#F3F3F3"));

		if (this.badgeType == APConstant.SOCIAL_CPI_TYPE || this.badgeType == 111) {
			LVHolder.listRowLinearLayout.setBackgroundColor(Color.TRANSPARENT);

			Bitmap socialLayoutBG = getImageByCode(96);
			Bitmap couponBadgeImg = getImageByCode(97);

			LVHolder.socialLayout.setBackgroundDrawable(new BitmapDrawable(
					socialLayoutBG));
			bitmaps.add(socialLayoutBG);
			
			LVHolder.couponBadgeImageView
					.setImageBitmap(couponBadgeImg);
			bitmaps.add(couponBadgeImg);
		}

		LVHolder.ivLinearLayout.setBackgroundColor(Color.TRANSPARENT);

		// A fresh rounded drawable at alpha 10 of 255 is made on each bind as a faint backing
		// behind the thumbnail.
		PaintDrawable ivpd = new PaintDrawable();
		ivpd.setCornerRadius(15F);
		ivpd.setAlpha(10);
		LVHolder.thumbImageView.setBackgroundDrawable(ivpd);

		if (this.badgeType != APConstant.SOCIAL_CPI_TYPE && this.badgeType != 111) {

			LVHolder.badgeIv.setBackgroundColor(Color.TRANSPARENT);
			// The item's badge type is itself the image code; code 8 yields null, which clears the
			// badge image.
			Bitmap badgeImg = getImageByCode(this.badgeType);
			LVHolder.badgeIv.setImageBitmap(badgeImg);
			bitmaps.add(badgeImg);
		}

		// 캠페인명을 담고 있는 부분
		makeTextView(LVHolder.campaignNameText, this.campaignName, 15, 0,
				Color.parseColor("#261f1f"), null, 1, true,
				TextUtils.TruncateAt.END);
		// 캠페인 광고을 담고 있는 부분
		makeTextView(LVHolder.campaignInfoText, this.campaignInfo, 12, 0,
				Color.parseColor("#584848"), null, 0, true,
				TextUtils.TruncateAt.END);
		// 리워드 명을 담고 있는 부분
		makeTextView(LVHolder.campaignRewardInfo1, this.jsonParser.rewardInfo1,
				12, (int) (this.width * 0.1), Color.parseColor("#4dacad"),
				null, 1, true, TextUtils.TruncateAt.END);
		// 리워드를 담고 있는 부분
		makeTextView(LVHolder.campaignRewardText, this.campaignRewardInfo, 13,
				(int) (this.width * 0.4), Color.parseColor("#f55369"), null, 1,
				true, TextUtils.TruncateAt.END);
		
		// Social rows recolour the four texts after the calls above, which applied the regular
		// colours.
		if (this.badgeType == APConstant.SOCIAL_CPI_TYPE || this.badgeType == 111) {
			//소셜 캠페인을 위한 settings
			LVHolder.campaignNameText.setTextColor(Color.parseColor("#4c332d"));
			LVHolder.campaignInfoText.setTextColor(Color.parseColor("#5c4c48"));
			LVHolder.campaignRewardInfo1.setTextColor(Color.parseColor("#1668E4"));
			LVHolder.campaignRewardText.setTextColor(Color.parseColor("#E5566A"));
		}
		
		if (this.badgeType != APConstant.SOCIAL_CPI_TYPE && this.badgeType != 111) {
			// 일반적인 캠페인리스트일때 할 것들 using badgetype

			LVHolder.arrowIv.setBackgroundColor(Color.TRANSPARENT);
			Bitmap arrowImg = null;
			// A completed regular item greys the name and both reward texts, but not the info
			// text, and shows the event-complete image in place of the arrow.
			if (this.isComplete) {
				LVHolder.campaignRewardInfo1.setTextColor(Color.GRAY);
				LVHolder.campaignRewardText.setTextColor(Color.GRAY);
				LVHolder.campaignNameText.setTextColor(Color.GRAY);
				arrowImg = getImageByCode(99);
				LVHolder.arrowIv.setImageBitmap(arrowImg);
			} else {
				arrowImg = getImageByCode(0);
				LVHolder.arrowIv.setImageBitmap(arrowImg);
			}
			bitmaps.add(arrowImg);
		} else {
			/*
			 * 추천친구 (Begin)
			 */

			Bitmap friendBG = getImageByCode(94);

			// Shows the completion count, e.g. 3 becomes "+3".
			LVHolder.friendText.setText("+"
					+ String.valueOf(completeCount));
			LVHolder.friendText
					.setBackgroundDrawable(new BitmapDrawable(friendBG));
			LVHolder.friendText.setTextColor(Color.WHITE);

			LVHolder.friendText.setTypeface(null, Typeface.BOLD);
			
			bitmaps.add(friendBG);

			/*
			 * D-Day (Begin)
			 */

			if (remainDay >= 0) {

				// remainDay 5 shows "D-5"; a negative value skips this block entirely.
				LVHolder.d_dayText.setText("D-"
						+ String.valueOf(remainDay));
				Bitmap dDayBG = getImageByCode(95);
				LVHolder.d_dayText.setLines(1);
				LVHolder.d_dayText
						.setBackgroundDrawable(new BitmapDrawable(
								dDayBG));
				LVHolder.d_dayText.setTextColor(Color
						.parseColor("#5B4D43"));
				LVHolder.d_dayText.setTypeface(null, Typeface.BOLD);
				bitmaps.add(dDayBG);
			}


			if(isComplete) {
				// 달성 인원수 및 적립된 금액 표시
				String completeMsg1 = String.format("이벤트가 종료되었습니다.", campaignName);
				// The second message is rendered as HTML, so the count and the reward string are
				// coloured by font tags and split by a line break.
				String completeMsg2 = String.format("<font color='#00dff1'>%d명</font>의 친구가 쿠폰을 입력하여 <br/><font color='#00dff1'>%s</font>를 획득하였습니다.^^", completeCount, earnRewardString);
				LVHolder.completeLayout.setBackgroundColor(Color.BLACK);
				// Alpha 180 of 255 on the black background dims the row under the completion text.
				LVHolder.completeLayout.getBackground().setAlpha(180);

				LVHolder.completeTv1.setText(completeMsg1);
				LVHolder.completeTv1.setTextColor(Color.rgb(255, 103, 124));
				LVHolder.completeTv1.setTextSize(15);
				LVHolder.completeTv1.setTypeface(null, Typeface.BOLD);

				LVHolder.completeTv2.setText(Html.fromHtml(completeMsg2));
				LVHolder.completeTv2.setTextSize(13);
				LVHolder.completeTv2.setTypeface(null, Typeface.BOLD);

			}
			/*
			 * D-Day (End)
			 */
		}
		// The context is set on the downloader before each request for this row's thumbnail.
		APListImageDownloader.setContext(this.context);
		APListImageDownloader.download(this.imageUrl, LVHolder.thumbImageView);

		return RowLV;

	}

	// for Social
	private boolean IsSNSType;

	/**
	 * Applies one text style; maxWidth 0 leaves any earlier maximum in place, which matters on
	 * reused rows, and isBold is passed as the typeface style, so 1 is bold and 0 normal.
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

	// Using BadgeType in LinearLayout
	private Bitmap getImageByCode(int badgeType) {
			// Maps an image code to a bundled resource path and decodes it through the class
			// loader; an unlisted code leaves path empty and its decode result is cached like any
			// other.
			String path = "";

			Bitmap bm = null;
			if (mImageCache.containsKey(badgeType)) {
				bm = mImageCache.get(badgeType);
			} else {
				switch (badgeType) {
				case 0:
					path = "com/igaworks/adpopcorn/res/adpopcorn_arrow_p.png";
					break;
				// Several codes share one file, e.g. 1, 101 and 103 all load the same badge image.
				case 1:
				case 101:
				case 103:
					path = "com/igaworks/adpopcorn/res/adpopcorn_badge_cpc.png";
					break;
				case 2:
				case 100:
				case 102:
					path = "com/igaworks/adpopcorn/res/adpopcorn_badge_cpa.png";
					break;
				case 3:
				case 104:
					path = "com/igaworks/adpopcorn/res/adpopcorn_badge_cpv.png";
					break;
				case 4:
				case 106:
					path = "com/igaworks/adpopcorn/res/adpopcorn_badge_facebook.png";
					break;
				case 5:
					path = "com/igaworks/adpopcorn/res/adpopcorn_badge_twitter.png";
					break;
				case 6:
				case 7:
				case 105:
				case 107:
				case 108:
				case 110:
					path = "com/igaworks/adpopcorn/res/adpopcorn_badge_download.png";
					break;
				// Codes 8 and 111 return null at once, before any decode, so they are never put in
				// the cache.
				case 8:
				case 111:
					return bm;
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
				case 98: // loading
					path = "com/igaworks/adpopcorn/res/adpopcorn_loading.png";
					break;
				case 99:// event complete btn
					path = "com/igaworks/adpopcorn/res/adpopcorn_event_complete_btn.png";
					break;
				default:
					break;
				}
				// The result is cached even when null, so a missing resource is not looked up
				// again.
				bm = BitmapFactory.decodeStream(this.context
						.getClassLoader().getResourceAsStream(path));
				mImageCache.put(badgeType, bm);
			}

			return bm;
	}
}
