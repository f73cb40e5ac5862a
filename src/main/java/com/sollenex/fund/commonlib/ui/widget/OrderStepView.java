/*
 * Builds a vertical list of up to three order-progress rows from an OrderResp. desc supplies a
 * title and a subtitle per step in pairs, step says how many steps are reached, and status, ttype
 * and channel choose the icons. setOrderData clears the old rows and routes by order type, then by
 * status, to a style method that passes three content icon ids and a red flag to renderSteps; only
 * renderSteps inflates and adds rows. A zero icon id leaves that step's content image unset, and
 * some style methods replace order.desc on the caller's object before rendering.
 */
package com.sollenex.fund.commonlib.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.sollenex.fund.commonlib.R;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.model.OrderResp;

/**
 * desc 订单进度视图，根据 desc 的条数(2/4/6)显示 1-3 个步骤，step 决定哪些步骤已完成
 */
public class OrderStepView extends LinearLayout {


    /**
     * Circle backgrounds behind a step's content image: grey for unreached steps, blue for reached
     * ones, red for a failed first step.
     */
    public Drawable greyIcon;
    public Drawable blueIcon;
    public Drawable redIcon;

    /**
     * Connector line colors, blue beside reached steps and grey beside unreached ones.
     */
    public int blueLineColor;
    public int grayLineColor;

    public int activeTextColor;
    public int inactiveTextColor;

    public OrderStepView(Context context) {
        super(context);
        initViews();
    }

    public OrderStepView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public OrderStepView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    private void initViews() {
        // Vertical orientation makes the rows added by renderSteps stack top to bottom.
        setOrientation(VERTICAL);
        greyIcon = ResourceUtil.getDrawable(R.drawable.tradeinfor_icon_grey);
        blueIcon = ResourceUtil.getDrawable(R.drawable.tradeinfor_icon_blue);
        redIcon = ResourceUtil.getDrawable(R.drawable.tradeinfor_icon_red);
        blueLineColor = ResourceUtil.getColor(R.color.progressline_blue);
        grayLineColor = ResourceUtil.getColor(R.color.progressline_gray);
        inactiveTextColor = ResourceUtil.getColor(R.color.dj_text_level1_color);
        activeTextColor = ResourceUtil.getColor(R.color.dj_text_level1_color);
    }


    public void setOrderData(String orderType, OrderResp order) {
        // Old rows are always cleared first, so a null or empty desc leaves the view blank.
        removeAllViews();

        if (null == order.desc || order.desc.length == 0) {
            return;
        }

        // Types 022, 023 and 039 use the buy styles, 020 first buy, 024 sale, and any other type
        // the step-based default; orderType must be non-null because a String switch calls
        // hashCode.
        switch (orderType) {
            case "022":
            case "023":
            case "039": {
                setOrderBuyByStatus(order);
                break;
            }
            case "020": {
                setOrderFirstBuyOrFail(order);
                break;
            }
            case "024": {
                setOrderSaleByStatus(order);
                break;
            }
            default: {//其他类型直接显示默认样式
                setOrderProgress(order);
                break;
            }
        }
    }

    public void setOrderFirstBuyOrFail(OrderResp order) {
        // status must be non-null; only "failed" gets the red failure row, any other value the
        // first-buy style.
        if (order.status.equals("failed")) {
            setOrderFail(order);
        } else {
            setOrderFirstBuy(order);
        }
    }

    public void setOrderSaleByStatus(OrderResp order) {
        // Statuses not listed, such as pay_wait, match no case, so the view stays empty after
        // removeAllViews.
        switch (order.status) {
            case "new":
            case "wait":
            case "success":
            case "real_confirm_success":
            case "confirm_success": {
                setOrderSale(order);
                break;
            }
            case "undo":
                setOrderUndo(order);
                break;
            case "failed":
                setOrderFail(order);
                break;
        }
    }


    public void setOrderBuyByStatus(OrderResp order) {
        // pay_fail and failed share the failure style, pay_wait gets its own trimmed layout, and
        // unlisted statuses leave the view empty.
        switch (order.status) {
            case "undo":
                setOrderUndo(order);
                break;
            case "new":
            case "wait":
            case "pay_success":
            case "confirm_success":
            case "success": {
                setOrderBuy(order);
                break;
            }
            case "pay_wait":
                setOrderPayWait(order);
                break;
            case "pay_fail":
            case "failed":
                setOrderFail(order);
                break;
        }
    }

    // 默认样式
    private void setOrderProgress(OrderResp order) {
        if (null == order.desc || order.desc.length == 0) {
            return;
        }
        // Every step starts as confirming and only the entry for order.step becomes a check, e.g.
        // step 2 gives confirming, check, confirming; renderSteps draws reached steps with the
        // check anyway, so unreached steps show confirming.
        int[] imageId = new int[]{R.drawable.tradeinfor_icon_confirming, R.drawable.tradeinfor_icon_confirming, R.drawable.tradeinfor_icon_confirming};
        if (order.step >= 1 && order.step <= 3) {
            imageId[order.step - 1] = R.drawable.tradeinfor_icon_check;
        }
        renderSteps(order, imageId[0], imageId[1], imageId[2], false);
    }

    //现金宝 --购买
    public void setOrderCashBuy(OrderResp order) {
        renderSteps(order,
                R.drawable.tradeinfor_icon_check,
                R.drawable.tradeinfor_icon_confirming,
                R.drawable.tradeinfor_icon_confirming,
                false);
    }

    //现金宝 --赎回
    public void setOrderCashSale(OrderResp order) {
        // Same icon set as setOrderCashBuy and setOrderSale.
        renderSteps(order,
                R.drawable.tradeinfor_icon_check,
                R.drawable.tradeinfor_icon_confirming,
                R.drawable.tradeinfor_icon_confirming,
                false);
    }

    // 首次购买
    private void setOrderFirstBuy(OrderResp order) {
        // All three ids are confirming, so every unreached step shows the confirming icon.
        renderSteps(order,
                R.drawable.tradeinfor_icon_confirming,
                R.drawable.tradeinfor_icon_confirming,
                R.drawable.tradeinfor_icon_confirming, false);
    }

    //等待跳转支付
    private void setOrderPayWait(OrderResp order) {
        // Keeps only desc[0] and desc[1], so at most one row is drawn; this changes the caller's
        // order object.
        if (order.desc.length > 2) {
            order.desc = new String[]{
                    order.desc[0],
                    order.desc[1]
            };

        }

        // ttype pf, compared ignoring case, passes a second icon id, which renderSteps uses for a
        // reached first step: the confirming icon on grey instead of the check on blue.
        if ("pf".equalsIgnoreCase(order.ttype)) {
            renderSteps(order,
                    R.drawable.tradeinfor_icon_confirming,
                    R.drawable.tradeinfor_icon_confirming,
                    0,
                    false);
        } else {
            renderSteps(order,
                    R.drawable.tradeinfor_icon_confirming,
                    0,
                    0,
                    false);
        }
    }

    private void setOrderBuy(OrderResp order) {
        // ttype xjb, compared exactly, uses the cash style, whose unreached first step shows a
        // check instead of confirming.
        if ("xjb".equals(order.ttype)) {
            setOrderCashBuy(order);
        } else {
            renderSteps(order,
                    R.drawable.tradeinfor_icon_confirming,
                    R.drawable.tradeinfor_icon_confirming,
                    R.drawable.tradeinfor_icon_confirming, false);
        }
    }

    private void setOrderSale(OrderResp order) {
        renderSteps(order,
                R.drawable.tradeinfor_icon_check,
                R.drawable.tradeinfor_icon_confirming,
                R.drawable.tradeinfor_icon_confirming,
                false);
    }

    private void setOrderUndo(OrderResp order) {
        // Channel f draws the first step as failed in red; other channels use the sale icon set.
        if ("f".equals(order.channel)) {
            if (order.desc.length == 1) {
                // Padding a lone title with an empty subtitle makes renderSteps take the two-entry
                // branch, which respects order.step, rather than the single-line branch.
                order.desc = new String[]{order.desc[0], ""};
            }
            renderSteps(order,
                    R.drawable.tradeinfor_icon_failure,
                    R.drawable.tradeinfor_icon_confirming,
                    R.drawable.tradeinfor_icon_confirming, true);
        } else {
            renderSteps(order,
                    R.drawable.tradeinfor_icon_check,
                    R.drawable.tradeinfor_icon_confirming,
                    R.drawable.tradeinfor_icon_confirming, false);
        }
    }

    // 失败：第一步显示失败图标
    private void setOrderFail(OrderResp order) {
        // With order.step 0 the first step shows the failure icon on grey rather than red; steps
        // two and three get no content image unless reached.
        renderSteps(order,
                R.drawable.tradeinfor_icon_failure,
                0,
                0, true);
    }


    ////////////////////////// 每步显示 ////////////////////////////////////////////////
    public static class StepViewHolder {
        public View rootView;
        public View topLine;
        public ImageView icon;
        public SimpleDraweeView contentImage;
        public TextView descText;
        public TextView subText;
        public View bottomLine;

        public StepViewHolder() {
            rootView = ViewInflater.inflate(R.layout.view_order_step, null, false);
            topLine = rootView.findViewById(R.id.line_top);
            icon = (ImageView) rootView.findViewById(R.id.iv_bg);
            contentImage = (SimpleDraweeView) rootView.findViewById(R.id.iv_content);
            descText = (TextView) rootView.findViewById(R.id.tv_desc);
            subText = (TextView) rootView.findViewById(R.id.tv_sub);
            bottomLine = rootView.findViewById(R.id.line_bottom);
        }
    }

    /**
     * desc sizes map to rows as follows: 1 entry gives a title-only row, 2 or 3 give one row, 4 or
     * 5 give two, and 6 or more give three. Step i counts as reached when order.step >= i, and
     * each row's own connector segments are blue only when that row is reached.
     */
    private void renderSteps(OrderResp order, int icon1ResId, int icon2ResId, int icon3ResId, boolean isRed) {
        // All three holders are inflated up front even when fewer rows are added.
        StepViewHolder stepViewHolder1 = new StepViewHolder();
        StepViewHolder stepViewHolder2 = new StepViewHolder();
        StepViewHolder stepViewHolder3 = new StepViewHolder();
        if (order.desc.length >= 2) {
            // The first row has nothing above it, so its top connector is hidden.
            stepViewHolder1.topLine.setVisibility(View.GONE);
            if (order.step >= 1) {
                // isRed only affects the first step; later rows use blue or grey alone.
                if (isRed) {
                    stepViewHolder1.icon.setImageDrawable(redIcon);
                    if (icon1ResId != 0) {
                        // Fresco loads a drawable through a res URI whose path is the numeric
                        // resource id.
                        Uri uri = new Uri.Builder()
                                .scheme("res")
                                .path(String.valueOf(R.drawable.tradeinfor_icon_failure)).build();
                        stepViewHolder1.contentImage.setImageURI(uri);
                    }
                } else {
                    stepViewHolder1.icon.setImageDrawable(blueIcon);
                    if (icon1ResId != 0) {
                        //等待支付且有第二个图标时，第一步显示灰色背景和第二个图标
                        boolean isShowGrey = (order.status.equalsIgnoreCase("pay_wait") && icon2ResId != 0);
                        // For example, a pay_wait status with a non-zero icon2ResId shows that
                        // icon on grey; any other status shows the check on blue.
                        Uri uri = new Uri.Builder()
                                .scheme("res")
                                .path(String.valueOf(isShowGrey ? icon2ResId : R.drawable.tradeinfor_icon_check))
                                .build();
                        if (isShowGrey) {
                            stepViewHolder1.icon.setImageDrawable(greyIcon);
                        }
                        stepViewHolder1.contentImage.setImageURI(uri);
                    }
                }
                stepViewHolder1.descText.setTextColor(activeTextColor);
            } else {
                // Unreached first step: grey background, inactive text and the caller's icon if it
                // is non-zero.
                stepViewHolder1.icon.setImageDrawable(greyIcon);
                stepViewHolder1.descText.setTextColor(inactiveTextColor);
                if (icon1ResId != 0) {
                    Uri uri = new Uri.Builder()
                            .scheme("res")
                            .path(String.valueOf(icon1ResId)).build();
                    stepViewHolder1.contentImage.setImageURI(uri);
                }
            }
            stepViewHolder1.descText.setText(order.desc[0]);
            stepViewHolder1.subText.setText(order.desc[1]);

            // The bottom connector is shown only when a second row follows, i.e. at least four
            // entries.
            if (order.desc.length >= 4) {
                stepViewHolder1.bottomLine.setVisibility(View.VISIBLE);
                if (order.step >= 1) {
                    stepViewHolder1.bottomLine.setBackgroundColor(blueLineColor);
                } else {
                    stepViewHolder1.bottomLine.setBackgroundColor(grayLineColor);
                }
            } else {
                stepViewHolder1.bottomLine.setVisibility(View.GONE);
            }
            addView(stepViewHolder1.rootView);
        } else {//只有一行描述
            // Zero entries add nothing; with one entry the row always gets active styling whatever
            // order.step is, and it has neither connector.
            if (order.desc.length < 1) {
                return;
            }
            stepViewHolder1.topLine.setVisibility(View.GONE);
            stepViewHolder1.bottomLine.setVisibility(View.GONE);
            stepViewHolder1.descText.setText(order.desc[0]);
            if (isRed) {
                stepViewHolder1.icon.setImageDrawable(redIcon);
                if (icon1ResId != 0) {
                    Uri uri = new Uri.Builder()
                            .scheme("res")
                            .path(String.valueOf(R.drawable.tradeinfor_icon_failure)).build();
                    stepViewHolder1.contentImage.setImageURI(uri);
                }
            } else {
                stepViewHolder1.icon.setImageDrawable(blueIcon);
                if (icon1ResId != 0) {
                    boolean isShowGrey = (order.status.equalsIgnoreCase("pay_wait") && icon2ResId != 0);
                    Uri uri = new Uri.Builder()
                            .scheme("res")
                            .path(String.valueOf(isShowGrey ? icon2ResId : R.drawable.tradeinfor_icon_check))
                            .build();
                    if (isShowGrey) {
                        stepViewHolder1.icon.setImageDrawable(greyIcon);
                    }
                    stepViewHolder1.contentImage.setImageURI(uri);
                }
            }
            stepViewHolder1.descText.setTextColor(activeTextColor);
            addView(stepViewHolder1.rootView);
        }

        // A reached second step always shows the check, even when icon2ResId is 0.
        if (order.desc.length >= 4) {
            if (order.step >= 2) {
                stepViewHolder2.topLine.setBackgroundColor(blueLineColor);
                stepViewHolder2.icon.setImageDrawable(blueIcon);
                stepViewHolder2.descText.setTextColor(activeTextColor);
                Uri uri = new Uri.Builder()
                        .scheme("res")
                        .path(String.valueOf(R.drawable.tradeinfor_icon_check))
                        .build();
                stepViewHolder2.contentImage.setImageURI(uri);
            } else {
                stepViewHolder2.topLine.setBackgroundColor(grayLineColor);
                stepViewHolder2.icon.setImageDrawable(greyIcon);
                stepViewHolder2.descText.setTextColor(inactiveTextColor);
                if (icon2ResId != 0) {
                    Uri uri = new Uri.Builder()
                            .scheme("res")
                            .path(String.valueOf(icon2ResId)).build();
                    stepViewHolder2.contentImage.setImageURI(uri);
                }

            }
            stepViewHolder2.descText.setText(order.desc[2]);
            stepViewHolder2.subText.setText(order.desc[3]);

            if (order.desc.length >= 6) {
                stepViewHolder2.bottomLine.setVisibility(View.VISIBLE);
                if (order.step >= 2) {
                    stepViewHolder2.bottomLine.setBackgroundColor(blueLineColor);
                } else {
                    stepViewHolder2.bottomLine.setBackgroundColor(grayLineColor);
                }
            } else {
                stepViewHolder2.bottomLine.setVisibility(View.GONE);
            }
            addView(stepViewHolder2.rootView);

            // The third row needs six entries; anything after desc[5] is ignored.
            if (order.desc.length >= 6) {
                if (order.step >= 3) {
                    stepViewHolder3.topLine.setBackgroundColor(blueLineColor);
                    stepViewHolder3.icon.setImageDrawable(blueIcon);
                    stepViewHolder3.descText.setTextColor(activeTextColor);
                    // Unlike step two, a reached third step shows the check only when icon3ResId
                    // is non-zero.
                    if (icon3ResId != 0) {
                        Uri uri = new Uri.Builder()
                                .scheme("res")
                                .path(String.valueOf(R.drawable.tradeinfor_icon_check))
                                .build();
                        stepViewHolder3.contentImage.setImageURI(uri);
                    }
                } else {
                    stepViewHolder3.topLine.setBackgroundColor(grayLineColor);
                    stepViewHolder3.icon.setImageDrawable(greyIcon);
                    stepViewHolder3.descText.setTextColor(inactiveTextColor);
                    if (icon3ResId != 0) {
                        Uri uri = new Uri.Builder()
                                .scheme("res")
                                .path(String.valueOf(icon3ResId)).build();
                        stepViewHolder3.contentImage.setImageURI(uri);
                    }
                }
                stepViewHolder3.descText.setText(order.desc[4]);
                stepViewHolder3.subText.setText(order.desc[5]);
                // The last row never has a connector below it.
                stepViewHolder3.bottomLine.setVisibility(View.GONE);
                addView(stepViewHolder3.rootView);
            }
        }
    }
}
