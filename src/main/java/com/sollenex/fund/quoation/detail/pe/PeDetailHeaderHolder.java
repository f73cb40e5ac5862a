/*
 * Fills a header section of a detail screen from a PeDetailRsp response: a gain rate shown as a
 * signed percentage, start amount, manager name, avatar and follower count, and a formatted end
 * date. createView must run first, because it inflates the layout and stores the holder in the
 * inherited view field; bindView writes to that field and ignores its own viewHolder argument.
 * Tapping the manager container logs an event and opens a profile URL built from managerXueqiuId.
 * When that id is empty, the arrow and follower count are hidden and the manager views are made
 * unclickable.
 */
package com.sollenex.fund.quoation.detail.pe;

import com.sollenex.fund.quoation.R;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.fundutils.EventUtils;
import com.sollenex.fund.commonlib.fundutils.FundStringUtil;
import com.sollenex.fund.commonlib.fundutils.FundUrlUtils;
import com.sollenex.fund.commonlib.model.pe.PeDetailRsp;
import com.sollenex.fund.commonlib.ui.uiRouter.RouteManager;
import com.sollenex.fund.djbasiclib.utils.DateUtils;
import com.sollenex.fund.djbasiclib.utils.FundViewUtils;
import com.sollenex.fund.quoation.detail.widget.DetailViewHolder;
import com.sollenex.fund.quoation.detail.widget.DetailWidget;

import java.math.BigDecimal;

public class PeDetailHeaderHolder extends DetailWidget<PeDetailHeaderHolder.PeDetailHeaderViewHolder> {

    public PeDetailHeaderHolder(ViewGroup view) {
        super(view);
    }

    @Override
    public void createView(ViewGroup parent) {
        // The layout is inflated into parent itself, so the holder below is built on parent and
        // its lookups search the children inflated there.
        ViewInflater.inflate(R.layout.layout_pe_detail_header, parent);

        view = new PeDetailHeaderViewHolder(parent);
    }

    @Override
    public void bindView(PeDetailHeaderViewHolder viewHolder, final Object data) {
        // Any data other than a non-null PeDetailRsp leaves the views as they were, without
        // clearing earlier values.
        if (data == null || !(data instanceof PeDetailRsp)) {
            return;
        }

        final PeDetailRsp detailRsp = (PeDetailRsp) data;
        if (detailRsp.rateType.equalsIgnoreCase("0")
                ||  detailRsp.rateType.equalsIgnoreCase("2")) {
            view.recentYearText.setText("");
        } else {
            view.recentYearText.setText("");
        }
        if (detailRsp.rate != null) {
            // The fraction is scaled to percent and rounded to four places with half-even
            // rounding; for example, 0.123456789 becomes 12.3456789 and then 12.3457. Zero and
            // negative rates go through the same path, and a null rate leaves the gain text
            // untouched.
            Double rate = (new BigDecimal(detailRsp.rate * 100)).setScale(4, BigDecimal.ROUND_HALF_EVEN).doubleValue();
            FundViewUtils.setSignedPercentSpans(view.rootView.getContext(), view.recentYearGainText, rate, 1, 0.5f);
        }
        view.navNumText.setText(String.format("", detailRsp.netValue));
        view.startAmountText.setText(detailRsp.purchaseAmount);
        view.managerNameText.setText(detailRsp.managerNickName);

        view.followerNumText.setText(detailRsp.followsNum + "");

        /** 基金经理昵称点击跳转对应用户页面 */

        view.managerAvatar.getHierarchy().setRoundingParams(RoundingParams.asCircle());
        view.managerAvatar.getHierarchy().setPlaceholderImage(ResourceUtil.getDrawable(R.drawable.common_avatar_default));
        view.managerAvatar.setImageURI(detailRsp.managerPhotoUrl);
        // When tapped, the listener reads fdCode and managerXueqiuId from the captured data, and
        // it opens the profile only if a controller is set.
        view.managerContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventUtils.trackEventWithProperties(10760, 1, new Pair<String, String>("symbol", ((PeDetailRsp)data).fdCode));
                if (controller != null) {
                    RouteManager.getInstance().openUrlSimple(controller, FundUrlUtils.buildProfileUrl(((PeDetailRsp)data).managerXueqiuId));
                }
            }
        });

        /** 净值date */
        if (FundStringUtil.isEmpty(detailRsp.endDate)) {
            view.navText.setText("");
        } else {
            try {
                // endDate is parsed to milliseconds and reformatted with the month-day pattern; a
                // parse failure is caught and leaves navText unchanged.
                String date = DateUtils.formatMillis(DateUtils.parseDateMillis(((PeDetailRsp)data).endDate), DateUtils.monthDayPattern);
                view.navText.setText("" + date +")");
            } catch (Exception e) {

            }
        }

        // This must run after the listener is attached, because View.setOnClickListener marks the
        // view clickable, so turning clickability off earlier would be undone.
        if (FundStringUtil.isEmpty(detailRsp.managerXueqiuId)) { // 基金经理不可点击
            view.arrowIcon.setVisibility(View.GONE);
            view.managerAvatar.setClickable(false);
            view.managerContainer.setClickable(false);
            view.followerNumText.setVisibility(View.GONE);
        }
    }


    /**
     * Looks up the header's child views once by id so that bindView can set them directly; an id
     * not found in the inflated layout leaves that field null.
     */
    public class PeDetailHeaderViewHolder extends DetailViewHolder {

        ImageView arrowIcon; // 基金经理箭头
        TextView recentYearText; // 近一年
        TextView recentYearGainText; // 近一年涨幅
        TextView navNumText; // 净值
        TextView startAmountText; // 起购金额
        TextView managerNameText; // 经理昵称
        TextView followerNumText; // 跟随人数
        SimpleDraweeView managerAvatar; // 经理头像
        LinearLayout managerContainer; // 包含经理信息的容器
        TextView navText; // 净值date

        public PeDetailHeaderViewHolder(View view) {
            super(view);
            arrowIcon = (ImageView) view.findViewById(R.id.iv_arrow_right);
            recentYearText = (TextView) view.findViewById(R.id.tv_recent_year);
            recentYearGainText = (TextView) view.findViewById(R.id.tv_recent_year_gain);
            navNumText = (TextView) view.findViewById(R.id.tv_nav_num);
            startAmountText = (TextView) view.findViewById(R.id.tv_start_amount_num);
            managerNameText = (TextView) view.findViewById(R.id.tv_manager_name);
            followerNumText = (TextView) view.findViewById(R.id.tv_follower_num);
            managerAvatar = (SimpleDraweeView) view.findViewById(R.id.iv_manager_avatar);
            managerContainer = (LinearLayout) view.findViewById(R.id.ll_manager_container);
            navText = (TextView) view.findViewById(R.id.tv_nav);

        }
    }
}
