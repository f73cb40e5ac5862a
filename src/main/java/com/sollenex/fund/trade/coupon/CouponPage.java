/*
 * Shows the coupons (titled "奖学金") that apply to an order passed in the page arguments, lets the
 * user pick one or opt out, and hands the choice back through the result listener when the page is
 * removed. The constructor reads the order and builds the list, and the request is sent the first
 * time the page becomes visible: an AIPOrder uses the auto-invest endpoint and any other order
 * uses the normal one. The response fills the adapter with the order's current coupon id
 * pre-marked. A row tap or the title bar's opt-out item sets selectedCoupon and couponNotUsed,
 * then schedules a return to the previous page after 300 ms.
 */
package com.sollenex.fund.trade.coupon;

import com.sollenex.fund.trade.R;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollenex.fund.annotation.anno.DJRouteNode;
import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.fundutils.FundStringUtil;
import com.sollenex.fund.commonlib.fundwindow.FunctionPage;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.fundwindow.TitleBar;
import com.sollenex.fund.commonlib.http.HttpSubscriber;
import com.sollenex.fund.commonlib.manager.FundHttpManager;
import com.sollenex.fund.commonlib.model.CouponItem;
import com.sollenex.fund.commonlib.model.trade.AIPOrder;
import com.sollenex.fund.commonlib.model.trade.Order;
import com.logging.core.Logger;

import java.util.List;

/**
 * 优惠券列表页面
 */
@DJRouteNode(pageId = 79, path = "/coupon", desc = "优惠券页面")
public class CouponPage extends FunctionPage {

    @Override
    public int getPageID() {
        return 79;
    }

    /**
     * Parcelable read from "key_order". Its runtime type picks the endpoint, and its coupon field
     * seeds both selectedCoupon and the adapter's preselected id.
     */
    Order order;

    /**
     * Starts as the order's own coupon. If the page is left without a tap, the result therefore
     * carries the coupon the order already had.
     */
    CouponItem selectedCoupon;

    /**
     * Set to true only by the title bar's opt-out item. A row selection sets it back to false.
     */
    boolean couponNotUsed;

    CouponListAdapter adapter;

    View contentView;

    /**
     * When arguments are present, "key_order" must hold an order, because its coupon field is read
     * straight away.
     */
    public CouponPage(WindowController windowController, Bundle arguments) {
        super(windowController, arguments);
        if (arguments != null) {
            order = arguments.getParcelable("key_order");
            selectedCoupon = order.coupon;
        }
        // The view is built here rather than on first visibility, so getView returns a non-null
        // view as soon as the page exists.
        initView();
    }

    @Override
    public void firstVisible() {
        super.firstVisible();
        // The network request waits for the first time the page is shown; construction alone sends
        // nothing.
        loadCoupons();
    }

    private void initView() {
        contentView = ViewInflater.inflate(R.layout.coupon_page, null);
        ListView listView = (ListView) contentView.findViewById(R.id.list);
        adapter = new CouponListAdapter();
        listView.setAdapter(adapter);
    }

    @Override
    public TitleBar.TitleBarConfig getTitlebarParams() {
        final TitleBar.TitleBarConfig config = TitleBar.createTitleConfig("奖学金");
        TitleBar.TitleBarItem item = TitleBar.createTitleItem("不使用奖学金");
        item.clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields change before navigateBack, so the result built in onRemoved reports
                // a null coupon with the opt-out flag set.
                selectedCoupon = null;
                couponNotUsed = true;
                navigateBack();
            }
        };
        config.rightItems.add(item);
        return config;
    }

    @Override
    public View getView() {
        return contentView;
    }

    /**
     * The result is delivered on removal, so a plain back navigation also reports. In that case it
     * carries the initial coupon and couponNotUsed as false.
     */
    @Override
    public void onRemoved() {
        super.onRemoved();
        if (mResultListener != null) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("key_coupon_item", selectedCoupon);
            bundle.putBoolean("key_not_use", couponNotUsed);
            mResultListener.onResult(bundle);
        }
    }

    /**
     * The previous page is shown 300 ms later on the main looper. By then a row tap has already
     * called notifyDataSetChanged.
     */
    public void navigateBack() {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                mWindowController.showPrevious();
            }
        }, 300);
    }

    /**
     * An AIPOrder uses the auto-invest request, and any other order type, including a null order,
     * takes the normal request path.
     */
    void loadCoupons() {
        if (order instanceof AIPOrder) {
            loadAipCoupons();
        } else {
            loadNormalCoupons();
        }
    }

    private void loadAipCoupons() {
        // Casts the raw response to a coupon list without checking, so the endpoint must deliver a
        // List of CouponItem to onNext.
        HttpSubscriber httpSubscriber = new HttpSubscriber() {

            @SuppressWarnings("unchecked")
            @Override
            public void onNext(Object o) {
                onCouponsLoaded((List<CouponItem>) o);
            }

            public void onCouponsLoaded(List<CouponItem> data) {
                // 传递已有选择的优惠券
                adapter.setCoupons(data, order.coupon == null ? "" : order.coupon.couponId, new CouponSelectListener() {
                    @Override
                    public void onCouponSelected(CouponItem couponItem) {
                        selectedCoupon = couponItem;
                        couponNotUsed = false;
                        navigateBack();
                    }
                });
            }
        };
        // The subscriber is registered with the page before the request is issued with it.
        addSubscription(httpSubscriber);

        // Sends the same order fields as the normal request plus the AIPOrder cycle, which is why
        // the order is cast here.
        FundHttpManager.getInstance().getLogApi().fetchAutoInvestCouponList(order.fd_code, order.code_type, order.count, order.channel
                , ((AIPOrder) order).cycle, httpSubscriber);
    }

    private void loadNormalCoupons() {
        HttpSubscriber httpSubscriber = new HttpSubscriber() {

            @SuppressWarnings("unchecked")
            @Override
            public void onNext(Object o) {
                onCouponsLoaded((List<CouponItem>) o);
            }

            public void onCouponsLoaded(List<CouponItem> data) {
                // 传递已有选择的优惠券
                adapter.setCoupons(data, order.coupon == null ? "" : order.coupon.couponId, new CouponSelectListener() {
                    @Override
                    public void onCouponSelected(CouponItem couponItem) {
                        selectedCoupon = couponItem;
                        couponNotUsed = false;
                        navigateBack();
                    }
                });
            }
        };
        addSubscription(httpSubscriber);

        // Same request shape as the auto-invest path but without a cycle.
        FundHttpManager.getInstance().getLogApi().fetchCouponList(order.fd_code, order.code_type, order.count, order.channel
                , httpSubscriber);
    }

    /**
     * Holds the current list, the id of the checked coupon and the selection callback. Rows are
     * rebound from these on every notifyDataSetChanged.
     */
    public class CouponListAdapter extends BaseAdapter {

        public List<CouponItem> coupons;

        public String selectedCouponId;

        public CouponSelectListener listener;

        /**
         * A null or empty input first clears the old list in place, and a non-null input then
         * replaces the reference. For example, with 3 old items, null leaves the old list object
         * with 0 items, while an empty list clears the old one and then takes its place.
         */
        public void setCoupons(List<CouponItem> aCoupons, String selectId, CouponSelectListener aListener) {
            this.listener = aListener;
            this.selectedCouponId = selectId;

            if (aCoupons == null || aCoupons.size() == 0) {
                if (coupons != null) {
                    coupons.clear();
                }
            }
            if (aCoupons != null) {
                coupons = aCoupons;
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // Before the first load the list is null, so the adapter reports 0 rows.
            return coupons == null ? 0 : coupons.size();
        }

        @Override
        public Object getItem(int position) {
            return coupons.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, which is why bindCouponView resets every listener, colour and
            // check state on each bind.
            View itemView = convertView;
            if (itemView == null) {
                itemView = ViewInflater.inflate(R.layout.coupon_item_new, parent, false);
            }
            // A binding failure is only logged, and the recycled or freshly inflated row is still
            // returned.
            try {
                bindCouponView(itemView, coupons.get(position));
            } catch (Exception ex) {
                Logger.d(ex);
            }
            return itemView;
        }

        void bindCouponView(final View view, final CouponItem couponItem) {
            LinearLayout corner_top = view.findViewById(R.id.ll_coupon_header);
            LinearLayout corner_bottom = view.findViewById(R.id.ll_coupon_bottom);
            RelativeLayout expand_rel = view.findViewById(R.id.rl_expand);
            final TextView tv_rules_content = view.findViewById(R.id.tv_rules_content);
            final ImageView expand_iv =  view.findViewById(R.id.iv_expand);
            final CheckBox checkBox = view.findViewById(R.id.cb_coupon);

            TextView couponName = view.findViewById(R.id.coupon_name);
            TextView couponAmount = view.findViewById(R.id.coupon_amount);
            TextView couponAmountExplain = (TextView) view.findViewById(R.id.coupon_amount_explain);
            final TextView couponUseExplain = (TextView) view.findViewById(R.id.coupon_use_explian);
            couponName.setText(couponItem.name);
            couponUseExplain.setText(couponItem.restrictDesc);

            // Normal coupons show value1 with its unit and limit text. Auto-invest coupons show
            // cycleTimes with their unit, defaulting to "次", so 3 with no unit gives "3次".
            long amount = 0;
            String unit = "";
            if (!couponItem.isAipCoupon()) {
                amount = couponItem.value1;
                unit = couponItem.value1Unit;
                couponAmountExplain.setText(couponItem.couponLimitDesc);
            } else {
                amount = couponItem.cycleTimes;
                unit = FundStringUtil.isEmpty(couponItem.cycleTimeUnit) ? "次" : couponItem.cycleTimeUnit;
                couponAmountExplain.setText(couponItem.couponDesc);
            }

            // The unit part is drawn at the 14 size from its first occurrence in the text. For
            // amount 5 and a one-character unit the text is "5" plus the unit, and the span covers
            // indexes 1 to 2. An empty unit gives a zero-length span at 0.
            SpannableString spannableString = new SpannableString(amount + unit);
            spannableString.setSpan(new AbsoluteSizeSpan(ResourceUtil.getDimensionPixelSize(R.dimen.common_fontsize_14)), spannableString.toString().indexOf(unit),
                    spannableString.toString().indexOf(unit) + unit.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            couponAmount.setText(spannableString);

            // Tapping the header toggles the rules text and flips the arrow. Tapping the rules
            // text itself always collapses it.
            expand_rel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (tv_rules_content.getVisibility() == View.VISIBLE) {
                        expand_iv.setImageDrawable(ResourceUtil.getDrawable(R.drawable.icon_common_arrow_down));
                        tv_rules_content.setVisibility(View.GONE);
                    } else {
                        tv_rules_content.setVisibility(View.VISIBLE);
                        expand_iv.setImageDrawable(ResourceUtil.getDrawable(R.drawable.icon_common_arrow_up));
                    }
                }
            });

            tv_rules_content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    expand_iv.setImageDrawable(ResourceUtil.getDrawable(R.drawable.icon_common_arrow_down));
                    tv_rules_content.setVisibility(View.GONE);
                }
            });

            // Auto-invest coupons get separate top and bottom backgrounds plus the rule detail
            // text. Other coupons use one white background with the bottom part hidden.
            if (couponItem.isAipCoupon()) {
                corner_bottom.setVisibility(View.VISIBLE);
                corner_top.setBackground(ResourceUtil.getDrawable(R.drawable.image_bg_coupons_top));
                corner_bottom.setBackground(ResourceUtil.getDrawable(R.drawable.image_bg_coupons_bottom));
                tv_rules_content.setText(couponItem.ruleDetail);
            } else {
                corner_top.setBackground(ResourceUtil.getDrawable(R.drawable.rect15_white_ffffff));
                corner_bottom.setVisibility(View.GONE);
            }
            final TextView couponUseTime = (TextView) view.findViewById(R.id.coupon_use_time);
            // The listener is detached before the programmatic setChecked calls, so restoring the
            // state of a recycled row cannot fire performClick.
            checkBox.setOnCheckedChangeListener(null);
            // This value from item.selected stands for inactive rows. Active rows are overridden
            // below by comparing ids with selectedCouponId.
            checkBox.setChecked(couponItem.selected);
            // Inactive coupons are greyed, show the expiry text with no highlight, and get neither
            // a clickable box nor a row click listener.
            if (!couponItem.active) {
                couponName.setTextColor(ResourceUtil.getColor(R.color.dj_text_level4_color));
                couponAmount.setTextColor(ResourceUtil.getColor(R.color.dj_text_level4_color));
                couponAmountExplain.setTextColor(ResourceUtil.getColor(R.color.dj_text_level4_color));
                couponUseExplain.setTextColor(ResourceUtil.getColor(R.color.dj_text_level4_color));
                couponUseTime.setTextColor(ResourceUtil.getColor(R.color.dj_text_level4_color));
                String notAvailable = String.format(ResourceUtil.getString(R.string.coupon_use_time), couponItem.expiredAt);
                couponUseTime.setText(notAvailable);
                if (checkBox != null) {
                    checkBox.setClickable(false);
                }
                view.setOnClickListener(null);
            } else {
                checkBox.setClickable(true);
                couponName.setTextColor(ResourceUtil.getColor(R.color.dj_text_level1_color));
                // Auto-invest and normal active coupons differ only in the colour of the amount
                // and its explanation.
                if (couponItem.isAipCoupon()) {
                    couponAmount.setTextColor(ResourceUtil.getColor(R.color.common_support_color));
                    couponAmountExplain.setTextColor(ResourceUtil.getColor(R.color.common_support_color));
                } else {
                    couponAmount.setTextColor(ResourceUtil.getColor(R.color.orange));
                    couponAmountExplain.setTextColor(ResourceUtil.getColor(R.color.orange));
                }
                couponUseExplain.setTextColor(ResourceUtil.getColor(R.color.dj_text_level2_color));
                couponUseTime.setTextColor(ResourceUtil.getColor(R.color.dj_text_level3_color));
                String available = String.format(ResourceUtil.getString(R.string.coupon_use_time), couponItem.expiredAt);
                SpannableString useTimeText = new SpannableString(available);
                // The expiry value is coloured orange at its first occurrence in the formatted
                // string.
                useTimeText.setSpan(new ForegroundColorSpan(ResourceUtil.getColor(R.color.orange)),
                        available.indexOf(couponItem.expiredAt), available.indexOf(couponItem.expiredAt) + couponItem.expiredAt.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                couponUseTime.setText(useTimeText);
                // For active rows the check mark follows only selectedCouponId, so after a tap the
                // list refresh leaves exactly the row with the tapped id checked.
                if (!TextUtils.isEmpty(selectedCouponId) && selectedCouponId.equals(couponItem.couponId)) {
                    checkBox.setChecked(true);
                    selectedCouponId = couponItem.couponId;
                } else {
                    checkBox.setChecked(false);
                }

                // A row tap marks this coupon, records its id, reports it to the listener and
                // refreshes the list so the other rows redraw unchecked.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Detaching first keeps this setChecked from re-entering the checkbox
                        // listener and calling performClick again.
                        checkBox.setOnCheckedChangeListener(null);
                        checkBox.setChecked(true);
                        // Only active items lose their selected flag, and inactive ones keep
                        // whatever value they had.
                        for (CouponItem item : coupons) {
                            if (item.active) {
                                item.selected = false;
                            }
                        }
                        selectedCouponId = couponItem.couponId;
                        couponItem.selected = true;
                        if (listener != null) {
                            listener.onCouponSelected(couponItem);
                        }
                        notifyDataSetChanged();

                    }
                });
            }
            // This listener is attached after the box state is set above, so only tapping the box
            // runs performClick on the row.
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Only a change to checked is forwarded to the row click, and unchecking the
                    // box does nothing. On inactive rows the row has no click listener, so the
                    // forwarded click has no effect.
                    if (isChecked) {
                        view.performClick();
                    }
                }
            });
        }
    }

    /**
     * Called once per row tap with the tapped item. The adapter has already updated its state and
     * calls notifyDataSetChanged right after.
     */
    public interface CouponSelectListener {
        void onCouponSelected(CouponItem couponItem);
    }
}
