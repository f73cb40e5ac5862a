/*
 * Drives a plan detail page's bottom bar: a buy button, an auto-invest button, a comment entry
 * with a count badge, a like toggle and a tip strip. initView inflates the layout, binds the views
 * and starts everything disabled: buy greyed and unclickable, the tip hidden and auto-invest
 * disabled. setData then applies a PlanInfo's status, auto-invest flag and comment count. It also
 * wires the like and comment taps to the PlanDetailListener given through setPage. The like state
 * lives in the liked field, which the tap handler flips before reporting it and setLiked
 * overwrites.
 */
package com.sollenex.fund.quoation.detail.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollenex.android.base.EventTracker;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.config.AppConfig;
import com.sollenex.fund.commonlib.fundutils.FundStringUtil;
import com.sollenex.fund.commonlib.model.DJEvent;
import com.sollenex.fund.commonlib.model.plan.PlanInfo;
import com.sollenex.fund.djbasiclib.optional.Optional;
import com.sollenex.fund.quoation.R;
import com.sollenex.fund.quoation.detail.group.PlanGroupCallbacks;

public class PlanDetailBottomView extends FrameLayout {
    protected ImageView tipIcon;
    protected TextView tipText;
    protected LinearLayout tipContainer;

    protected TextView statusNumText;
    protected LinearLayout commentButton;

    ImageView likeIcon;
    protected TextView likeText;
    protected LinearLayout likeContainer;
    /**
     * Each like tap flips this value and passes it to onLikeChanged, and setLiked overwrites it.
     * The icon and label change only through setLiked.
     */
    boolean liked = false;
    protected TextView buyButton;
    protected TextView autoInvestButton;

    protected LinearLayout bottomContainer;
    private PlanGroupCallbacks.PlanDetailListener page;

    public void setData(Object data) {
        setData((PlanInfo) data);
    }

    public void setPage(Object data) {
        setPage((PlanGroupCallbacks.PlanDetailListener) data);
    }

    public PlanDetailBottomView(Context context) {
        super(context);
        initView();
    }

    public PlanDetailBottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public PlanDetailBottomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_plan_detail_bottom, this, true);
        bindViews(this);
        // Buy and auto-invest stay disabled and the tip stays hidden until setData supplies the
        // real state.
        updateTipAndBuyState(false, "");
        setAutoInvestState(false);
    }

    private void bindViews(View root) {
        tipIcon = root.findViewById(R.id.iv_tip_icon);
        tipText = root.findViewById(R.id.tv_pay_channel_block_tips);
        tipContainer = root.findViewById(R.id.tip_container);

        statusNumText = root.findViewById(R.id.status_num);
        commentButton = root.findViewById(R.id.btn_comment);

        likeIcon = root.findViewById(R.id.like);
        likeText = root.findViewById(R.id.like_text);
        likeContainer = root.findViewById(R.id.like_container);
        autoInvestButton = root.findViewById(R.id.btn_dingtou);
        buyButton = root.findViewById(R.id.btn_buy);
        bottomContainer = root.findViewById(R.id.vg_bottom);
        // Under this config flag the comment entry is hidden. setData still attaches its click
        // listener, but the listener cannot be reached while the button is gone.
        if (AppConfig.getInstance().isXueqiuApp()) {
            commentButton.setVisibility(GONE);
        }
    }

    public View getAutoInvestButton() {
        return autoInvestButton;
    }

    public void setOnBuyButtonClickListener(final OnClickListener listener) {
        buyButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //防止重复点击，1秒后恢复可点击
                buyButton.setClickable(false);
                // The re-enable is posted to the button's own queue, so it runs on the UI thread
                // about 1000 ms later. The wrapped listener is called at once with the original
                // view.
                buyButton.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        buyButton.setClickable(true);
                    }
                }, 1000);
                listener.onClick(v);
            }
        });
    }

    public void setOnAipButtonClickListener(final OnClickListener listener) {
        autoInvestButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //防止重复点击，1秒后恢复可点击
                autoInvestButton.setClickable(false);
                // The auto-invest button gets the same one-second guard as the buy button.
                autoInvestButton.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        autoInvestButton.setClickable(true);
                    }
                }, 1000);
                listener.onClick(v);
            }
        });
    }


    /**
     * 根据基金的可购状态更新页面上的购买按钮弹幕状态
     *
     * @param isAbleBuy     是否可购
     * @param blockMessage  弹幕的内容
     */
    public void updateTipAndBuyState(boolean isAbleBuy, String blockMessage) {
        if (isAbleBuy) {
            buyButton.setClickable(true);
            buyButton.setBackgroundColor(ResourceUtil.getColor(R.color.button_blue));
        } else {
            buyButton.setClickable(false);
            buyButton.setBackgroundColor(ResourceUtil.getColor(R.color.line));
        }
        // TextUtils.isEmpty treats null as empty. A missing status description therefore hides the
        // tip strip instead of showing blank text.
        if (TextUtils.isEmpty(blockMessage)) {
            tipContainer.setVisibility(View.GONE);
        } else {
            tipContainer.setVisibility(View.VISIBLE);
            tipText.setText(blockMessage);
        }
    }

    public void setAutoInvestState(boolean isSubscribed) {
        // The label is reset on every call, and the subscribed flag sets both the colour and the
        // enabled state. A disabled button receives no clicks, so the tap guard above only comes
        // into play when the button is enabled.
        autoInvestButton.setText("定投");
        if (isSubscribed) {
            autoInvestButton.setTextColor(ResourceUtil.getColor(R.color.button_blue));
            autoInvestButton.setEnabled(true);
        } else {
            autoInvestButton.setTextColor(ResourceUtil.getColor(R.color.dj_text_level4_color));
            autoInvestButton.setEnabled(false);
        }
    }


    public void setStatusCallBack(OnClickListener callback) {
        commentButton.setOnClickListener(callback);
    }

    public void setStatusNum(int num) {
        // A count of zero or less hides the badge. A positive count is shown in the form produced
        // by FundStringUtil.formatCount.
        if (num <= 0) {
            statusNumText.setVisibility(View.GONE);
        } else {
            statusNumText.setVisibility(View.VISIBLE);
            statusNumText.setText(FundStringUtil.formatCount(num));

        }
    }

    public void setLikeCallBack(OnClickListener callback) {
        likeContainer.setOnClickListener(callback);
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
        // Both labels come from the string resources chosen by the config flag. When the plan is
        // liked the label offers to cancel, and otherwise it offers to like.
        String like = ResourceUtil.getString(AppConfig.getInstance().isXueqiuApp() ? R.string.xq_like : R.string.dj_like);

        String cancelLike = ResourceUtil.getString(AppConfig.getInstance().isXueqiuApp() ? R.string.xq_cancel_like : R.string.dj_cancel_like);
        if (liked) {
            likeIcon.setImageDrawable(ResourceUtil.getDrawable(R.drawable.icon_toolbar_followed));
            likeText.setText(cancelLike);
        } else {
            likeIcon.setImageDrawable(ResourceUtil.getDrawable(R.drawable.icon_toolbar_follow));
            likeText.setText(like);
        }
    }


    public void setData(final PlanInfo planInfo) {
        if (planInfo == null) {
            return;
        }
        // Plans where isNormal() is false have the auto-invest button hidden. Its enabled state is
        // still set below.
        if (!planInfo.isNormal()) {
            getAutoInvestButton().setVisibility(View.GONE);
        }
        // Any non-zero autoInvestStatus counts as subscribed. For example, 0 disables the button,
        // while 1 or 2 enables it.
        if (planInfo.autoInvestStatus == 0) {
            setAutoInvestState(false);
        } else {
            setAutoInvestState(true);
        }
        setStatusNum(planInfo.statusCount);
        updateStatusTip(planInfo.status, planInfo.statusDesc);
        // Both listeners are replaced on every setData call and capture the latest planInfo.
        // setPage must have been called before a tap reaches these handlers, because they call
        // page directly.
        setLikeCallBack(new OnClickListener() {
            @Override
            public void onClick(View v) {
                liked = !liked;
                page.onLikeChanged(liked);
            }
        });
        setStatusCallBack(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // An aip plan and an allocation plan each log their own DJEvent, and any other
                // plan type logs nothing. planInfo was checked for null on entry, so
                // onCommentClick fires in every case.
                if (planInfo != null && planInfo.isAip()) {
                    DJEvent djEvent = new DJEvent(10740, 10);
                    EventTracker.getInstance().track(djEvent);
                } else if (planInfo != null && planInfo.isAllocation()) {
                    DJEvent djEvent = new DJEvent(10750, 10);
                    EventTracker.getInstance().track(djEvent);
                }
                if (planInfo != null) {
                    page.onCommentClick();
                }
            }
        });
    }

    private void updateStatusTip(Optional<String> stateOptional, Optional<String> statusDescOptional) {
        // Buying is enabled only when the status is present and equals "1", ignoring case. An
        // absent status or any other value, such as "0", disables it. orNull turns an absent
        // description into null, which hides the tip.
        boolean buyEnable = stateOptional.isPresent() && stateOptional.get().equalsIgnoreCase("1");
        String blockMessage = statusDescOptional.orNull();
        updateTipAndBuyState(buyEnable, blockMessage);
    }

    /**
     * This stores the listener that the like and comment handlers from setData call back into.
     */
    public void setPage(PlanGroupCallbacks.PlanDetailListener page) {
        this.page = page;
    }
}
