/*
 * Builds, in code, the view tree of one row of the ad list from an ApListJsonArrayModel; it sets
 * no texts or images itself. The constructor copies badge type, tag, completion and remaining days
 * from the model, then nests layouts: a thumbnail box, a column with title, info and reward texts,
 * and a right-hand column. The right-hand column depends on the badge type.
 * APConstant.SOCIAL_CPI_TYPE or 111 gives a social layout with a coupon image, a friend text, an
 * optional day text and, once complete, an overlay; other badge types get a badge icon before the
 * title and an arrow image. Child views get fixed numeric ids (1 to 17, 99, 100) that findViewById
 * can look up, and MakeRowListView wraps the row in list layout params.
 */
package com.igaworks.adpopcorn.cores.listview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.igaworks.adpopcorn.activity.ApDisplaySetter;
import com.igaworks.adpopcorn.interfaces.APConstant;

import java.util.ArrayList;
import java.util.List;

/**
 * 광고 리스트의 각 Item View 객체
 */
public class RowListView extends FrameLayout {

    private String TAG = RowListView.class.getSimpleName();
    private Context context;
    private int width;
    private int height;
    private int badgeType;
    private String tag;
    private boolean isComplete;
    private int remainDay;
    public List<Bitmap> bitmaps = new ArrayList<Bitmap>();

    /**
     * The model's tag must not be null, since it is compared with "0" below. Sizes given in units
     * are multiplied by ApDisplaySetter.getInverseOfScale(context). With a factor of 1.0 the row
     * is 130 pixels high, the thumbnail 105 square and the badge icon 23 square.
     */
    public RowListView(Context mcontext, int w, int h, ApListJsonArrayModel ADInfo, APListJsonParser jsonParser) {
        super(mcontext);
        context = mcontext;
        width = w;
        height = h;
        badgeType = ADInfo.getBadgeType();
        tag = ADInfo.getTag();
        isComplete = ADInfo.getIsComplete();
        remainDay = ADInfo.getRemainDay();
        FrameLayout rootLayout = new FrameLayout(context);
        // rootLayout is fixed at the given width and 130 units high, the same size as the row
        // inside it.
        FrameLayout.LayoutParams rootParams = new FrameLayout.LayoutParams(width, (int)(130 * ApDisplaySetter.getInverseOfScale(context)), Gravity.NO_GRAVITY);
        rootLayout.setLayoutParams(rootParams);

        LinearLayout listRowParentLayout = new LinearLayout(context);
        LinearLayout.LayoutParams parentRowParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        listRowParentLayout.setBackgroundColor(Color.GRAY);
        listRowParentLayout.setLayoutParams(parentRowParams);
        listRowParentLayout.setOrientation(LinearLayout.VERTICAL);

        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(width, (int)(130 * ApDisplaySetter.getInverseOfScale(context)), 0.0f);

        // Every row whose tag is not "0" gets a 1-pixel top margin, leaving a gap above it over
        // the gray background of listRowParentLayout.
        if(!tag.equals("0")) {
            rowParams.topMargin = 1;
        }

        // The coupon image is square at 70% of the row height: a row 130 high gives (int)(130 *
        // 0.7) = 91.
        RelativeLayout.LayoutParams couponParams = new RelativeLayout.LayoutParams((int)(rowParams.height * 0.7), (int)(rowParams.height * 0.7));
        LinearLayout.LayoutParams ivLinearParams = new LinearLayout.LayoutParams((int)(105 * ApDisplaySetter.getInverseOfScale(context)), (int)(105 * ApDisplaySetter.getInverseOfScale(context)));
        LinearLayout.LayoutParams ivParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        LinearLayout.LayoutParams bParams = new LinearLayout.LayoutParams((int)(23 * ApDisplaySetter.getInverseOfScale(context)), (int)(23 * ApDisplaySetter.getInverseOfScale(context)));
        bParams.rightMargin = 3;
        FrameLayout.LayoutParams rewardLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams tvLinearParams = new LinearLayout.LayoutParams((int)(45 * ApDisplaySetter.getInverseOfScale(context)), ViewGroup.LayoutParams.MATCH_PARENT);
        LinearLayout listRowLinearLayout = new LinearLayout(context);
        listRowLinearLayout.setLayoutParams(rowParams);
        listRowLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
        listRowLinearLayout.setGravity(Gravity.CENTER_VERTICAL);
        listRowLinearLayout.setTag(tag);
        listRowLinearLayout.setPadding(15, 5, 5, 5);
        listRowLinearLayout.setId(1);

        RelativeLayout socialLayout = new RelativeLayout(context);
        socialLayout.setId(2);

        ImageView couponBadgeImageView = new ImageView(context);
        // Social rows (SOCIAL_CPI_TYPE or 111) get socialLayout sized like the row, with the
        // coupon image aligned to its left edge.
        if ((badgeType == APConstant.SOCIAL_CPI_TYPE) || (badgeType == 111)) {
            FrameLayout.LayoutParams slParam = new FrameLayout.LayoutParams(rowParams.width, rowParams.height);
            socialLayout.setLayoutParams(slParam);
            couponBadgeImageView = new ImageView(context);
            couponBadgeImageView.setId(3);
            couponParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            couponBadgeImageView.setLayoutParams(couponParams);
            couponBadgeImageView.setScaleType(ImageView.ScaleType.FIT_XY);
            couponBadgeImageView.setBackgroundColor(Color.TRANSPARENT);
        }

        LinearLayout ivLinearLayout = new LinearLayout(context);
        ivLinearLayout.setLayoutParams(ivLinearParams);
        ivLinearLayout.setGravity(Gravity.CENTER);
        ivLinearLayout.setId(4);
        ImageView thumbImageView = new ImageView(context);
        thumbImageView.setLayoutParams(ivParams);
        thumbImageView.setTag("thumb");
        thumbImageView.setId(5);
        ivLinearLayout.addView(thumbImageView);

        LinearLayout campaignTitleLayout = new LinearLayout(context);
        campaignTitleLayout.setOrientation(LinearLayout.HORIZONTAL);
        campaignTitleLayout.setPadding(0, 0, 0, 3);
        campaignTitleLayout.setGravity(Gravity.CENTER_VERTICAL);
        ImageView badgeIv = new ImageView(context);
        badgeIv.setLayoutParams(bParams);
        // The small badge icon comes before the title only for non-social rows; social rows show
        // the coupon image.
        if ((badgeType != APConstant.SOCIAL_CPI_TYPE) && (badgeType != 111)) {
            campaignTitleLayout.addView(badgeIv);
        }
        badgeIv.setId(6);

        TextView campaignNameText = new TextView(context);
        campaignNameText.setId(7);
        campaignTitleLayout.addView(campaignNameText);
        TextView campaignInfoText = new TextView(context);
        campaignInfoText.setId(8);

        LinearLayout rewardLayout = new LinearLayout(context);
        rewardLayout.setOrientation(LinearLayout.HORIZONTAL);
        rewardLayout.setBackgroundColor(Color.TRANSPARENT);
        rewardLayout.setLayoutParams(rewardLayoutParams);

        TextView campaignRewardInfo1 = new TextView(context);
        campaignRewardInfo1.setId(9);
        TextView campaignRewardInfo2 = new TextView(context);
        campaignRewardInfo2.setId(10);
        TextView campaignRewardText = new TextView(context);
        campaignRewardText.setId(11);
        rewardLayout.addView(campaignRewardInfo1);
        rewardLayout.addView(campaignRewardText);
        LinearLayout typeLinearLayout = new LinearLayout(context);
        typeLinearLayout.setOrientation(LinearLayout.VERTICAL);
        typeLinearLayout.setId(100);

        // Width of the right-hand column: 45 units by default, height * 0.3 units for a completed
        // row, and 90 units for a social row not yet completed. For a completed non-social row,
        // this width is replaced by 120 units further down.
        if (isComplete) {
            tvLinearParams.width = (int)(height * 0.3 * ApDisplaySetter.getInverseOfScale(context));
        } else {
            if ((badgeType == APConstant.SOCIAL_CPI_TYPE) || (badgeType == 111)) {
                tvLinearParams.width = (int)(90 * ApDisplaySetter.getInverseOfScale(context));
            }
        }

        typeLinearLayout.setGravity(Gravity.CENTER);
        typeLinearLayout.setLayoutParams(tvLinearParams);
        if ((badgeType != APConstant.SOCIAL_CPI_TYPE) && (badgeType != 111)) {
            ImageView arrowIv = new ImageView(context);
            arrowIv.setId(17);
            FrameLayout.LayoutParams arrowParams;
            if (isComplete) {
            	
            	arrowParams = new FrameLayout.LayoutParams((int)(120 * ApDisplaySetter.getInverseOfScale(context)), (int)(120 * ApDisplaySetter.getInverseOfScale(context)*0.6135));
                // getLayoutParams returns tvLinearParams itself, so this changes that object, and
                // the info width computed later sees the 120-unit column. With a factor of 1.0 the
                // arrow is 120 by (int)(73.62) = 73.
                typeLinearLayout.getLayoutParams().width = (int)(120 * ApDisplaySetter.getInverseOfScale(context)); 
                arrowIv.setMaxWidth((int)(120 * ApDisplaySetter.getInverseOfScale(context)));
                arrowIv.setMaxHeight((int)((120 * ApDisplaySetter.getInverseOfScale(context)*0.6135)));

            } else {
                // Arrow for a non-social row that is not completed: 40 units square.
                arrowParams = new FrameLayout.LayoutParams((int)(40 * ApDisplaySetter.getInverseOfScale(context)), (int)(40 * ApDisplaySetter.getInverseOfScale(context)));
            }
            arrowIv.setLayoutParams(arrowParams);
            typeLinearLayout.addView(arrowIv);
        } else {
            LinearLayout socialFriendLayout = new LinearLayout(context);
            socialFriendLayout.setGravity(Gravity.CENTER);
            // One params object is shared by the friend layout and the day layout, both as wide as
            // the right-hand column.
            FrameLayout.LayoutParams socialParams = new FrameLayout.LayoutParams(tvLinearParams.width, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL);
            socialFriendLayout.setPadding(0, 10, 0, 0);
            socialFriendLayout.setLayoutParams(socialParams);
            TextView friendText = new TextView(context);
            friendText.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
            // Friend text height is 45% of the thumbnail box. With factor 1.0 and a column 90
            // wide, this gives a height of (int)(47.25) = 47, right padding 90 / 8 = 11 and bottom
            // padding (int)(47 * 0.22) = 10.
            FrameLayout.LayoutParams ftParams = new FrameLayout.LayoutParams(tvLinearParams.width, (int)(ivLinearLayout.getLayoutParams().height * 0.45));
            ftParams.setMargins(0, 0, 0, 0);
            friendText.setPadding(0, 0, (int)(ftParams.width / 8), (int)(ftParams.height * 0.22));
            friendText.setLayoutParams(ftParams);
            // Text size follows the column width: (int)(90 * 0.11 * scale) gives 9 at a scale of
            // 1.0.
            friendText.setTextSize((int)(ftParams.width * 0.11 * ApDisplaySetter.getScale(context)));
            friendText.setId(12);
            socialFriendLayout.addView(friendText);
            typeLinearLayout.addView(socialFriendLayout);
            // The day text (id 13) is built only when remainDay is 0 or more; the model's default
            // of -1 leaves it out.
            if (remainDay >= 0) {
                LinearLayout socialD_dayLayout = new LinearLayout(context);
                socialD_dayLayout.setGravity(Gravity.CENTER);
                socialD_dayLayout.setLayoutParams(socialParams);
                TextView d_dayText = new TextView(context);
                d_dayText.setPadding(0, -5, 0, 0);
                d_dayText.setGravity(Gravity.CENTER);
                FrameLayout.LayoutParams tParams = new FrameLayout.LayoutParams(tvLinearParams.width, (int)(ivLinearLayout.getLayoutParams().height * 0.45));
                d_dayText.setLayoutParams(tParams);
                d_dayText.setTextSize((int)(tParams.width * 0.2 * ApDisplaySetter.getScale(context)));
                socialD_dayLayout.addView(d_dayText);
                typeLinearLayout.addView(socialD_dayLayout);
                d_dayText.setId(13);
            }
            // Only completed social rows get this overlay; a completed non-social row gets just
            // the larger arrow image.
            if (isComplete) {
                // This completion layout, ids 14 to 16, is laid over the whole row; the row itself
                // is put below it at the end.
                LinearLayout completeLayout = new LinearLayout(context);
                FrameLayout.LayoutParams completeLayoutParam = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                completeLayout.setOrientation(LinearLayout.VERTICAL);
                completeLayout.setLayoutParams(completeLayoutParam);
                completeLayout.setGravity(Gravity.CENTER);
                completeLayout.setId(14);
                FrameLayout.LayoutParams completeTvParam1 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                FrameLayout.LayoutParams completeTvParam2 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                TextView completeTv1 = new TextView(context);
                completeTv1.setLayoutParams(completeTvParam1);
                completeTv1.setGravity(Gravity.CENTER);
                completeTv1.setId(15);
                TextView completeTv2 = new TextView(context);
                completeTv2.setLayoutParams(completeTvParam2);
                completeTv2.setGravity(Gravity.CENTER);
                completeTv2.setId(16);
                completeLayout.addView(completeTv1);
                completeLayout.addView(completeTv2);
                addView(completeLayout);
            }
        }
        LinearLayout infoLayout = new LinearLayout(context);
        infoLayout.setOrientation(LinearLayout.VERTICAL);
        infoLayout.setGravity(Gravity.CENTER_VERTICAL);
        infoLayout.setPadding(10, 0, 5, 0);
        infoLayout.setId(99);

        // Sums the horizontal paddings around the info column. That is 15 + 5 from the row, 5 from
        // infoLayout's right side and 0 + 0 from typeLinearLayout, so 25; infoLayout's left
        // padding of 10 is not counted.
        int totalPadding = listRowLinearLayout.getPaddingLeft() + listRowLinearLayout.getPaddingRight() + infoLayout.getPaddingRight() + 
        		typeLinearLayout.getPaddingLeft() + typeLinearLayout.getPaddingRight();
        // The info column takes the width left over. For a non-social, incomplete row 720 wide
        // with factor 1.0, that is 720 - 105 - 45 - 25 = 545.
        LinearLayout.LayoutParams infoParams = new LinearLayout.LayoutParams(width - ivLinearLayout.getLayoutParams().width - typeLinearLayout.getLayoutParams().width - totalPadding, ViewGroup.LayoutParams.MATCH_PARENT);
        infoLayout.setLayoutParams(infoParams);
        infoLayout.addView(campaignTitleLayout);
        infoLayout.addView(campaignInfoText);
    	infoLayout.addView(rewardLayout);

        listRowLinearLayout.addView(ivLinearLayout);
        listRowLinearLayout.addView(infoLayout);
        listRowLinearLayout.addView(typeLinearLayout);

        // In socialLayout, a RelativeLayout, the coupon image is added after the row, so it is
        // drawn over the row's left edge.
        if ((badgeType == APConstant.SOCIAL_CPI_TYPE) || (badgeType == 111)) {
            socialLayout.addView(listRowLinearLayout);
            socialLayout.addView(couponBadgeImageView);
            listRowParentLayout.addView(socialLayout);
        } else {
            listRowParentLayout.addView(listRowLinearLayout);
        }
        rootLayout.addView(listRowParentLayout);
        addView(rootLayout, 0);
    }

    /**
     * Builds a row and gives it AbsListView params filling the parent both ways, the params type a
     * ListView uses for its item views.
     */
    public static RowListView MakeRowListView(Context context, int width, int height, ApListJsonArrayModel ADInfo,
                                              APListJsonParser jsonParser) {
        RowListView mRowView = new RowListView(context, width, height, ADInfo, jsonParser);
        AbsListView.LayoutParams mParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mRowView.setLayoutParams(mParams);
        return mRowView;
    }
}
