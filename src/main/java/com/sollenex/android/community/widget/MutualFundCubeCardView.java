/*
 * Shows one fund or fund-portfolio entry as a card and handles taps on it. A host calls setData
 * with a PrivilegeConfig and a MutualFundInfo. That call fills the bound views, shows either a buy
 * button or the follow/followed pair, and attaches the click listeners, which all read the
 * fundInfo field saved by the latest call. Taps open a URL or a stock detail page and report
 * TrackEvents. Follow and unfollow send a request whose callback updates the model, then tells the
 * optional OnStateChangeListener or shows a toast, and redraws the buttons only if the card still
 * shows the same fund.
 */
package com.sollenex.android.community.widget;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.sollenex.android.ComponentLoader;
import com.sollenex.android.R;
import com.sollenex.android.base.AppEngine;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.common.UrlRouter;
import com.sollenex.android.commonui.notice.SNBNoticeManager;
import com.sollenex.android.community.model.MutualFundInfo;
import com.sollenex.android.event.EventFacade;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.foundation.http.ResponseListener;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.live.superplayer.comments.OnStateChangeListener;
import com.sollenex.gear.common.net.RequestResult2;
import com.sollenex.stock.StockDetailNavigator;
import com.sollenex.temp.stock.Stock;
import com.sollenex.util.PrivilegeConfig;

/**
 * 基金型组合/基金卡片
 */
public class MutualFundCubeCardView extends FrameLayout {

    // 关注展示模式
    public static int MODE_FOLLOW = 1;

    @BindView(R.id.fund_percent_container)
    ViewGroup percentContainer;
    @BindView(R.id.fund_percent)
    TextView percentTv;
    @BindView(R.id.fund_percent_tag)
    TextView percentTagTv;
    @BindView(R.id.fund_type)
    TextView typeTv;
    @BindView(R.id.fund_name)
    TextView fundNameTv;
    @BindView(R.id.fund_user_name)
    TextView fundFollowTv;
    @BindView(R.id.nav_name_tv)
    TextView navNameTv;
    @BindView(R.id.buy_btn)
    TextView buyTv;
    @BindView(R.id.follow_btn)
    TextView followBtn;
    @BindView(R.id.followed_btn)
    TextView followedBtn;
    @BindView(R.id.card_label_1)
    TextView cardLabel1;
    @BindView(R.id.card_label_2)
    TextView cardLabel2;
    @BindView(R.id.card_label_3)
    TextView cardLabel3;
    @BindView(R.id.mutual_fund_card)
    FrameLayout mutualFundCard;

    /**
     * Optional. When it is null, click callbacks are skipped and follow results fall back to
     * toasts. It is set through setOnStateLinistener.
     */
    OnStateChangeListener stateChangeListener;
    /**
     * Kept from the last setData call with non-null data. A later null call hides the card but
     * leaves this value and the attached listeners in place.
     */
    private MutualFundInfo fundInfo;
    private View contentView;
    private Context context;
    /**
     * Mode from the last setData call with data. cardClickListener reads it to choose between
     * opening the URL and opening the stock detail page.
     */
    private int displayMode;
    /**
     * The type label's original background, kept so it can be put back after an empty type clears
     * it with resource 0.
     */
    private Drawable typeBackground;

    public MutualFundCubeCardView(@NonNull Context context) {
        this(context, null);
    }

    public MutualFundCubeCardView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MutualFundCubeCardView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating with a null root drops the layout_* attributes of the layout's root, so
        // addView supplies MATCH_PARENT params explicitly.
        contentView = inflater.inflate(R.layout.mutual_fund_combine_list_item, null);
        addView(contentView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Binding runs after addView because the views are looked up inside this view's own
        // hierarchy.
        ButterKnife.bind(this);
        // Captured once, before any setData call can replace it, so every later call restores the
        // same drawable.
        typeBackground = typeTv.getBackground();
    }

    /**
     * 设置列表项数据
     *
     * @param config   规则
     * @param fundInfo 基金信息
     */
    public void setData(PrivilegeConfig config, MutualFundInfo fundInfo) {
        // Mode 0 is not MODE_FOLLOW, so the follow button colors stay as inflated and card taps
        // open the stock detail page.
        setData(config, fundInfo, 0);
    }

    /**
     * 设置列表项数据，并且设置模式
     *
     * @param config   规则
     * @param fundInfo 基金信息
     * @param mode     展示模式 参考 {@link #MODE_FOLLOW}
     */
    public void setData(PrivilegeConfig config, MutualFundInfo fundInfo, int mode) {
        // Null data only hides the card. The previous fundInfo, mode and listeners stay unchanged.
        if (fundInfo == null) {
            setVisibility(GONE);
            return;
        } else {
            displayMode = mode;
            this.fundInfo = fundInfo;
            setVisibility(VISIBLE);
        }

        try {
            // The background comes from the numeric nav. A null nav (NullPointerException) or a
            // non-numeric one (NumberFormatException) is caught, falls back to the background for
            // 0 and hides the tag view.
            percentContainer.setBackgroundResource(config.resolveTertiaryCode(Double.valueOf(fundInfo.getNav())));
            percentTagTv.setVisibility(VISIBLE);
        } catch (Exception ex) {
            percentContainer.setBackgroundResource(config.resolveTertiaryCode(0D));
            percentTagTv.setVisibility(GONE);
        }

        // percentTv is written only when nav is non-empty.
        if (!TextUtils.isEmpty(fundInfo.getNav())) {
                               String nav = fundInfo.getNav();
                               // Text with a dot is cut, not rounded, to two decimals. "1.2345"
                               // becomes "1.23", "1.5" is padded to "1.50", and "12" has no dot
                               // and is shown as is.
                               if(nav.indexOf(".")!=-1){
                                   String[] navarr=nav.split("\\.");
                                   // For "1." the split drops the trailing empty part and leaves
                                   // one element, so the text is shown unchanged. For "1.2.3" only
                                   // the second part counts, giving "1.20".
                                   if (navarr!=null&&navarr.length>1&& !TextUtils.isEmpty(navarr[1])){
                                       String tmp;
                                       if (navarr[1].length()>=2){
                                           tmp=navarr[1].substring(0,2);
                                       }else{
                                           tmp=navarr[1]+"0";
                                       }
                                       nav=navarr[0]+"."+tmp;
                                   }
                                   percentTv.setText(nav);
                               }else{
                                   percentTv.setText(fundInfo.getNav());
                               }
        }


        // An empty type blanks the label and removes its background. The next non-empty type
        // restores the drawable saved in the constructor.
        if (!TextUtils.isEmpty(fundInfo.getType())) {
            typeTv.setText(fundInfo.getType());
            typeTv.setBackground(typeBackground);
        } else {
            typeTv.setText("");
            typeTv.setBackgroundResource(0);
        }
        fundNameTv.setText(fundInfo.getPlanName());

        fundFollowTv.setText(fundInfo.getManagerName());
        navNameTv.setText(fundInfo.getNavName());
        setCardLabels(fundInfo.getCardLabel());

        // A non-empty buy URL shows only the buy button. Otherwise updateFollowState chooses
        // between follow and followed from the model.
        if (!TextUtils.isEmpty(fundInfo.getXqUrl())) {
            buyTv.setVisibility(VISIBLE);
            followBtn.setVisibility(GONE);
            followedBtn.setVisibility(GONE);
        } else {
            buyTv.setVisibility(GONE);
            updateFollowState();
        }

        // Only MODE_FOLLOW restyles the follow buttons. Night mode also half-fades the type label
        // background (alpha 128 of 255).
        if (mode == MODE_FOLLOW) {
            followBtn.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
            followBtn.setBackgroundResource(R.drawable.bg_register_code_blue);
            if(AppEngine.getInstance().isNightMode()){
                followedBtn.setTextColor(ContextCompat.getColor(getContext(), R.color.color_0d1014));
                // 类型为空时背景已被清除
                if (typeTv.getBackground() != null) {
                    // mutate() gives this view its own drawable state, so the alpha change does
                    // not spread to other views that share the same drawable resource.
                    typeTv.getBackground().mutate().setAlpha(128);
                }
            }else{
                followedBtn.setTextColor(ContextCompat.getColor(getContext(), R.color.color_DDDDDD));
            }
        }

        // Listeners are reattached on every call, and they read fundInfo and displayMode when
        // clicked, so they always act on the latest data.
        buyTv.setOnClickListener(buyClickListener);
        followBtn.setOnClickListener(followClickListener);
        followedBtn.setOnClickListener(unfollowClickListener);

        // A tap anywhere on the content acts as a buy tap. A tap inside mutualFundCard goes to its
        // own listener instead, because Android gives a touch to the deepest clickable view under
        // it.
        contentView.setOnClickListener(buyClickListener);
        mutualFundCard.setOnClickListener(cardClickListener);
    }

    /**
     * 标签
     */
    private void setCardLabels(String labels) {
        // All three labels are hidden first, so labels from earlier data never stay visible.
        cardLabel1.setVisibility(GONE);
        cardLabel2.setVisibility(GONE);
        cardLabel3.setVisibility(GONE);
        if (!TextUtils.isEmpty(labels)) {
            // Up to three comma-separated parts are shown. For "a,b" labels 1 and 2 show "a" and
            // "b" and label 3 stays hidden; for "a,b,c,d" the part "d" is dropped.
            String[] labelsParts = labels.split(",");
            if (labelsParts.length >= 1) {
                cardLabel1.setText(labelsParts[0]);
                cardLabel1.setVisibility(VISIBLE);
            }
            if (labelsParts.length >= 2) {
                cardLabel2.setText(labelsParts[1]);
                cardLabel2.setVisibility(VISIBLE);
            }
            if (labelsParts.length >= 3) {
                cardLabel3.setText(labelsParts[2]);
                cardLabel3.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * Opens the buy URL, notifies the listener, then reports two events. Each event carries the
     * fund's plan code, plus the user id when an app bridge is present.
     */
    private View.OnClickListener buyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            UrlRouter.open(fundInfo.getXqUrl(), context);
            if (stateChangeListener != null) {
                stateChangeListener.viewBuyClick(view);
            }

            TrackEvent event1 = new TrackEvent(2700, 16);
            if (ComponentLoader.getAppBridge() != null) {
                event1.addProperty("uid", String.valueOf(com.sollenex.gear.account.AccountSession.getInstance().getUserId()));
            }
            event1.addProperty("symbol", fundInfo.getPlanCode());
            EventFacade.report(event1);

            TrackEvent event2 = new TrackEvent(2700, 40);
            if (ComponentLoader.getAppBridge() != null) {
                event2.addProperty("author_id", String.valueOf(com.sollenex.gear.account.AccountSession.getInstance().getUserId()));
            }
            event2.addProperty("symbol", fundInfo.getPlanCode());
            EventFacade.report(event2);
        }
    };




    /**
     * In MODE_FOLLOW a card tap opens the same URL as buy. Otherwise it opens the stock detail
     * page for the plan code. In both cases one event is reported.
     */
    private View.OnClickListener cardClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (displayMode == MODE_FOLLOW) {
                UrlRouter.open(fundInfo.getXqUrl(), context);
            } else {
                if (!TextUtils.isEmpty(fundInfo.getPlanCode())) {
                    // The detail page is skipped when the plan code is empty, but the listener
                    // callback and the event still run.
                    StockDetailNavigator.openStockDetail(getContext(), new Stock(fundInfo.getPlanCode()), "extra_come_from_type", "00", null);
                }
            }
            if (stateChangeListener != null) {
                stateChangeListener.viewClick(view, MutualFundCubeCardView.this);
            }

            TrackEvent event = new TrackEvent(2700, 16);
            if (ComponentLoader.getAppBridge() != null) {
                event.addProperty("uid", String.valueOf(com.sollenex.gear.account.AccountSession.getInstance().getUserId()));
            }
            event.addProperty("symbol", fundInfo.getPlanCode());
            EventFacade.report(event);
        }
    };

    /**
     * 关注基金/组合
     */
    private View.OnClickListener followClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The fund is captured at tap time, so the callback updates that fund's model even if
            // setData rebinds the card to another fund first.
            final MutualFundInfo info = fundInfo;
            String code = info.getPlanCode();
            ApiManager.getHttpClient().follow(code, 3, new ResponseListener() {
                @Override
                public void onResponse(Object response) {
                    // The response is cast directly, so the client is expected to deliver a
                    // RequestResult2 here.
                    handleFollowResult((RequestResult2) response);
                }

                @Override
                public void onErrorResponse(SNBFClientException exception) {
                    ToastUtils.showError(exception);
                }

                public void handleFollowResult(RequestResult2 result) {
                    // On success the model is marked followed before anyone is notified, so
                    // listeners and updateFollowState see the new state.
                    if (result.getSuccess()) {
                        info.setFollowing(true);
                        if (stateChangeListener != null) {
                            stateChangeListener.followState(true);
                        } else {
                            // With no listener set, the success toast needs an Activity context.
                            // Any other context gets no success message.
                            if (context instanceof Activity) {
                                SNBNoticeManager.INSTANCE.showToast((Activity) context, 3, context.getString(R.string.ok_follow_success));
                            }
                        }

                        TrackEvent event = new TrackEvent(2700, 41);
                        if (ComponentLoader.getAppBridge() != null) {
                            event.addProperty("author_id", String.valueOf(com.sollenex.gear.account.AccountSession.getInstance().getUserId()));
                        }
                        event.addProperty("symbol", info.getPlanCode());
                        EventFacade.report(event);

                        // The comparison is by reference. If the card now shows a different fund,
                        // its buttons are left alone and only the captured model changes.
                        if (info == fundInfo) {
                            updateFollowState();
                        }
                    } else {
                        // A failure leaves the model and buttons unchanged and passes the server
                        // message to the listener, or shows it as a toast.
                        if (stateChangeListener != null) {
                            stateChangeListener.followError(result.getMessage());
                        } else {
                            ToastUtils.show(result.getMessage());
                        }
                    }
                }
            });
        }
    };

    /**
     * 取消关注
     */
    private View.OnClickListener unfollowClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The unfollow request is sent only from the positive button. Cancelling just closes
            // the dialog.
            new MaterialDialog.Builder(context)
                    .content(context.getString(R.string.confirm_delete_attention, fundInfo.getPlanName()))
                    .positiveText(R.string.confirm)
                    .negativeText(R.string.cancel)
                    .onPositive((dialog1, which) -> onDeleteConfirmed(dialog1, which)).show();

        }

        private void onDeleteConfirmed(MaterialDialog dialog, DialogAction which) {
            unfollow();
        }
    };

    /**
     * 更新关注显示
     */
    private void updateFollowState() {
        // Exactly one of the two follow buttons ends up visible, based on the current fundInfo. It
        // must only be called after setData has stored a fund.
        if (fundInfo.isFollowing()) {
            followedBtn.setVisibility(VISIBLE);
            followBtn.setVisibility(GONE);
        } else {
            followedBtn.setVisibility(GONE);
            followBtn.setVisibility(VISIBLE);
        }
    }

    /**
     * 取消关注
     */
    private void unfollow() {
        // Captured like in the follow flow, so a later setData cannot redirect this callback's
        // model update.
        final MutualFundInfo info = fundInfo;
        String code = info.getPlanCode();
        ApiManager.getHttpClient().unfollow(code, new ResponseListener() {
            @Override
            public void onResponse(Object response) {
                handleUnfollowResult((RequestResult2) response);
            }

            @Override
            public void onErrorResponse(SNBFClientException exception) {
                ToastUtils.showError(exception);
            }

            public void handleUnfollowResult(RequestResult2 result) {
                if (result.getSuccess()) {
                    info.setFollowing(false);
                    if (stateChangeListener != null) {
                        stateChangeListener.followState(false);
                    }else{
                        // Unlike the follow flow, this fallback toast needs no Activity context.
                        ToastUtils.show("取消关注");
                    }

                    TrackEvent event = new TrackEvent(2700, 42);
                    if (ComponentLoader.getAppBridge() != null) {
                        event.addProperty("author_id", String.valueOf(com.sollenex.gear.account.AccountSession.getInstance().getUserId()));
                    }
                    event.addProperty("symbol", info.getPlanCode());
                    EventFacade.report(event);

                    // The buttons are redrawn only if the card still shows the fund that was
                    // unfollowed.
                    if (info == fundInfo) {
                        updateFollowState();
                    }
                } else {
                    if (stateChangeListener != null) {
                        stateChangeListener.followError(result.getMessage());
                    } else {
                        ToastUtils.show(result.getMessage());
                    }
                }
            }
        });
    }

    /**
     * Replaces any earlier listener. Passing null switches the follow results back to toasts.
     */
    public void setOnStateLinistener(OnStateChangeListener onStateLinistener) {
        this.stateChangeListener = onStateLinistener;
    }

}
