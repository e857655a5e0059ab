/*
 * Holds the child views of one list row, found once by numeric id when the row is built, plus the
 * badge type it was built for, so a later recycle can check whether its layout fits a new item.
 */
package com.igaworks.adpopcorn.cores.listview;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class APListViewHolder {
	public LinearLayout listRowLinearLayout;
	public RelativeLayout socialLayout; //2
	public ImageView couponBadgeImageView; //3
	public LinearLayout ivLinearLayout; //4
	public ImageView thumbImageView; //5
	public ImageView badgeIv;//6
	public TextView campaignNameText;//7
	public TextView campaignInfoText;//8
	public TextView campaignRewardInfo1;//9
	public TextView campaignRewardText;//11
	public TextView friendText;
	public TextView completeTv1;
	public TextView completeTv2;
	public TextView d_dayText;
	public LinearLayout completeLayout;
	public LinearLayout socialFriendLayout;
	public LinearLayout socialD_dayLayout;
	public ImageView arrowIv;	
	
	public LinearLayout typeLinearLayout;
	public LinearLayout infoLayout;
	
	public View cached_view;

	public int position;
	/**
	 * Compared with the next item's badge type before this row is reused.
	 */
	public int badgeType;

}
