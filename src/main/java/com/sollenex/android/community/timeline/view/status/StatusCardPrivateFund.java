/*
 * Shows a private fund as a card with name, rate, manager, follower count, follow buttons and an
 * optional notice row. bindCard, bindFund and the bindFundWithUser variants all store their inputs
 * in fields and end in bindFundWithStyle, which fills the views and attaches the click listeners.
 * Those listeners read the stored fund, card, user and fromId at click time. Follow and unfollow
 * call the HTTP client, flip the fund's follow flag and refresh the buttons. They report the
 * result through an optional state listener or a toast, and post a FollowStateEvent when a card
 * was bound.
 */
package com.sollenex.android.community.timeline.view.status;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.rensara.framework.base.GsonHolder;
import com.rensara.framework.router.DefaultUrlOpener;
import com.sollenex.android.R;
import com.sollenex.android.base.AppEngine;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.util.IntentFactory;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.commonui.notice.SNBNoticeManager;
import com.sollenex.business.community.model.Card;
import com.sollenex.android.community.model.User;
import com.sollenex.android.community.timeline.event.FollowStateEvent;
import com.sollenex.android.event.EventFacade;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.foundation.http.ResponseListener;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.live.superplayer.comments.OnStateChangeListener;
import com.sollenex.android.stockmodule.model.SimplePrivateFund;
import com.sollenex.gear.common.net.RequestResult2;
import com.sollenex.gear.util.TextFormatter;
import com.sollenex.temp.stock.Stock;
import com.sollenex.util.PrivilegeConfig;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

public class StatusCardPrivateFund extends FrameLayout {

    /**
     * Style value for list rows; any other value, such as the 0 that bindFund passes, selects the
     * default style that manages the notice row.
     */
    public static int TYPE_LIST = 1;

    @BindView(R.id.fund_name)
    TextView fundNameTv;
    @BindView(R.id.fund_percent_tag)
    TextView percentTagTv;
    @BindView(R.id.fund_percent_container)
    ViewGroup percentContainer;
    @BindView(R.id.fund_percent)
    TextView percentTv;
    @BindView(R.id.fund_follower_count)
    TextView followerCountTv;
    @BindView(R.id.tv_state)
    TextView tvState;
    @BindView(R.id.private_root)
    LinearLayout privateCardRootView;
    @BindView(R.id.qualified_investor_tip)
    TextView tipView;
    @BindView(R.id.follow_btn)
    TextView followBtn;
    @BindView(R.id.followed_btn)
    TextView followedBtn;

    /**
     * Fund shown now; each bind path that reaches bindFundWithStyle with a non-null fund replaces
     * it, and every click listener reads it.
     */
    private SimplePrivateFund fund;

    @BindView(R.id.fund_type)
    TextView typeTv;
    @BindView(R.id.fund_strategy)
    TextView strategyTv;
    @BindView(R.id.fund_user_name)
    TextView userNameTv;
    @BindView(R.id.tv_user_name_manager)
    TextView userNameTvManager;
    /**
     * card and fromId are set only by bindCard and user only by the bindFundWithUser methods; the
     * other entry points leave them as an earlier bind left them.
     */
    private Card card;
    private User user;
    private long fromId;
    private LayoutInflater inflater;
    private View contentView;
    /**
     * Optional; when set, it receives follow results, follow errors and item clicks, and it
     * replaces the success toast.
     */
    OnStateChangeListener stateChangeListener;
    /**
     * Notice row that setPrivateFundNotice adds to privateCardRootView; kept so the next call can
     * remove it.
     */
    View noticeView;
    TextView noticeTextView;
    public StatusCardPrivateFund(@NonNull Context context) {
        this(context, null);
    }

    public StatusCardPrivateFund(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StatusCardPrivateFund(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflater = LayoutInflater.from(context);
        // Inflated without a parent, so addView supplies MATCH_PARENT params before ButterKnife
        // looks up the ids.
        contentView = inflater.inflate(R.layout.private_equity_list_item, null);
        addView(contentView, new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
        ButterKnife.bind(this);
    }

    /**
     * Default style, type 0, so the follow buttons keep their layout colors and the notice row is
     * managed.
     */
    public void bindFund(PrivilegeConfig config, SimplePrivateFund fund) {
        bindFundWithStyle(config, fund, 0);
    }

    public void bindFundWithStyle(PrivilegeConfig config, SimplePrivateFund fund, int type) {
        // A null fund hides the whole card and returns before any field or view is touched.
        if (fund == null) {
            this.setVisibility(View.GONE);
            return;
        }
        this.setVisibility(View.VISIBLE);

        this.fund = fund;

        // The front name is used only in list style and only when it is non-null; otherwise the
        // full name is shown.
        if (type == TYPE_LIST && fund.getFrontName() != null) {
            fundNameTv.setText(fund.getFrontName());
        } else {
            fundNameTv.setText(fund.getName());
        }
        // Only qualified investors see the rate. A rate of 0.1234 becomes 12.34, shown as "12.34"
        // with two decimals, and config picks the container background for that value. Others get
        // a masked value, a fixed background and the tip view.
        if (fund.isQualifiedInvestor()) {
            double percent = fund.getRate() * 100;
            percentContainer.setBackgroundResource(config.resolveTertiaryCode(percent));
            percentTv.setText(String.format(Locale.CHINA, "%.2f", percent));
            percentTagTv.setVisibility(View.VISIBLE);
            tipView.setVisibility(View.GONE);
            // Empty type or strategy is cleared as well as hidden.
            if(!TextFormatter.isEmpty(fund.getStrutType())) {
                typeTv.setVisibility(View.VISIBLE);
                typeTv.setText(fund.getStrutType());
            } else {
                typeTv.setVisibility(View.GONE);
                typeTv.setText("");
            }

            if(!TextFormatter.isEmpty(fund.getStrategy())) {
                strategyTv.setVisibility(View.VISIBLE);
                strategyTv.setText(fund.getStrategy());
            } else {
                strategyTv.setVisibility(View.GONE);
                strategyTv.setText("");
            }
        } else {
            percentTagTv.setVisibility(View.GONE);
            percentContainer.setBackgroundResource(R.drawable.bg_gradient_gld_circle);
            percentTv.setText("****");
            tipView.setVisibility(View.VISIBLE);
        }
        // Manager name and its companion label are shown or hidden together.
        if (TextUtils.isEmpty(fund.getManager())) {
            userNameTv.setVisibility(View.GONE);
            userNameTvManager.setVisibility(View.GONE);
        } else {
            userNameTv.setVisibility(View.VISIBLE);
            userNameTvManager.setVisibility(View.VISIBLE);
            userNameTv.setText(fund.getManager());
        }
        followerCountTv.setText(String.format(Locale.CHINA, "%s人", TextFormatter.formatCountInt(fund.getFollowerCount())));

        // A card bound through bindCard may override the fund's follow flag before the buttons
        // refresh; the order matters because refreshFollowState reads that flag.
        if (card != null) {
            setFollowClientData(card);
        }
        refreshFollowState();

        // List style recolors the follow buttons, and in night mode sets the state badge to alpha
        // 128 of 255. mutate gives the badge its own drawable state so other views sharing that
        // drawable are not dimmed. The default style builds the notice row instead.
        if (type == TYPE_LIST) {
            followBtn.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
            followBtn.setBackgroundResource(R.drawable.bg_register_code_blue);
            if (AppEngine.getInstance().isNightMode()) {
                followedBtn.setTextColor(ContextCompat.getColor(getContext(), R.color.color666666));
                tvState.getBackground().mutate().setAlpha(128);
            } else {
                followedBtn.setTextColor(ContextCompat.getColor(getContext(), R.color.color_DDDDDD));
            }
        } else{
            setPrivateFundNotice(fund);
        }
        // Listeners are reattached on each bind but read the fields at click time, so they act on
        // whatever was bound last.
        followedBtn.setOnClickListener(unfollowClickListener);
        followBtn.setOnClickListener(followClickListener);
        contentView.setOnClickListener(stockClickListener);
    }

    private void setPrivateFundNotice(SimplePrivateFund fund) {
        String noticeTitle = fund.getNoticeTitle();
        String noticeUrl   = fund.getNoticeUrl();
        // Shown only to qualified investors whose fund has a notice title or URL; with only a URL
        // the row shows empty text.
        boolean displayThisNotice = (!TextUtils.isEmpty(noticeTitle) || !TextUtils.isEmpty(noticeUrl)) && fund.isQualifiedInvestor();
        // Removing the previous row first keeps repeated binds of the same card from stacking
        // notice rows.
        if (noticeView != null) {
            privateCardRootView.removeView(noticeView);
            noticeView.setVisibility(View.GONE);
        }
        if (displayThisNotice) {
            // Inflated against this view for its layout params but not attached here; it is then
            // added to privateCardRootView.
            noticeView = inflater.inflate(R.layout.private_equity_list_item_notice, this, false);
            noticeView.setVisibility(View.VISIBLE);
            noticeTextView = (TextView) noticeView.findViewById(R.id.private_fund_notice);
            privateCardRootView.addView(noticeView);
            noticeTextView.setText(TextUtils.isEmpty(noticeTitle) ? "" : noticeTitle);
            noticeView.setOnClickListener(noticeClickListener);
        }
    }

    public void bindCard(PrivilegeConfig config, Card card, long fromId) {
        this.card = card;
        this.fromId = fromId;
        // parseFund may return null, in which case bindFund hides the card.
        this.fund = parseFund(card);
        bindFund(config, this.fund);
    }

    /**
     * Stores the user for tracking properties before binding.
     */
    public void bindFundWithUser(PrivilegeConfig config, SimplePrivateFund fund, User user) {
        this.user = user;
        bindFund(config, fund);
    }

    public void bindFundWithUserStyle(PrivilegeConfig config, SimplePrivateFund fund, User user, int type) {
        this.user = user;
        bindFundWithStyle(config, fund, type);
    }

    /**
     * Opens the stock page for the fund's name and symbol and tells the state listener. It then
     * reports a tracking event whose ids depend on whether bindCard supplied a positive fromId;
     * uid is added only when a user was bound.
     */
    private View.OnClickListener stockClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = IntentFactory.createStockIntent(getContext(), new Stock(fund.getName(), fund.getSymbol()));
            getContext().startActivity(intent);
            if (stateChangeListener != null) {
                stateChangeListener.viewClick(v, StatusCardPrivateFund.this);
            }
            if(fromId > 0){
                TrackEvent event = new TrackEvent(1300, 10);
                event.addProperty("symbol", fund.getSymbol());
                EventFacade.report(event);
            }else{
                TrackEvent event = new TrackEvent(2700, 16);
                if(user!=null)
                    event.addProperty("uid", String.valueOf(user.getUserId()));
                event.addProperty("symbol", fund.getSymbol());
                EventFacade.report(event);
            }


        }
    };

    private View.OnClickListener followClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Snapshots the fund, card and fromId at click time, so the callback marks and reports
            // the fund that was clicked even if the card is rebound before the response arrives.
            final SimplePrivateFund clickedFund = fund;
            final Card clickedCard = card;
            final long clickedFromId = fromId;
            String symbol = clickedFund.getSymbol();

            // Asynchronous follow request with the fixed argument 1. On success, a card-bound item
            // also posts a FollowStateEvent with value 1 on the default EventBus.
            ApiManager.getHttpClient().followStock(symbol, 1, new ResponseListener<RequestResult2>() {
                @Override
                public void onResponse(RequestResult2 result) {
                    if (result.getSuccess()) {
                        clickedFund.setHasexist(true);
                        refreshFollowState();
                        if(stateChangeListener != null){
                            stateChangeListener.followState(true);
                        }else if (getContext() instanceof Activity) {
                            // Without a state listener the success notice needs an Activity
                            // context; any other context shows nothing.
                            SNBNoticeManager.INSTANCE.showToast((Activity) getContext(), 3, getContext().getString(R.string.ok_follow_success));
                        }

                        if (clickedCard != null) {
                            EventBus.getDefault().post(new FollowStateEvent(clickedCard.param, 1, clickedFromId));
                        }
                    } else {
                        // A server-side failure goes to the listener or a toast, while a client
                        // exception always shows a toast through ToastUtils.showError.
                        if(stateChangeListener != null ){
                            stateChangeListener.followError(result.getMessage());
                        }else{
                            ToastUtils.show(result.getMessage());
                        }
                    }
                }

                @Override
                public void onErrorResponse(SNBFClientException error) {
                    ToastUtils.showError(error);
                }
            });
        }
    };

    private OnClickListener unfollowClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Same snapshot as the follow listener; success clears the flag and posts -1 instead
            // of 1.
            final SimplePrivateFund clickedFund = fund;
            final Card clickedCard = card;
            final long clickedFromId = fromId;
            String symbol = clickedFund.getSymbol();

            ApiManager.getHttpClient().unfollowStock(symbol, new ResponseListener<RequestResult2>() {
                @Override
                public void onResponse(RequestResult2 result) {
                    if (result.getSuccess()) {
                        clickedFund.setHasexist(false);
                        refreshFollowState();
                        if(stateChangeListener != null){
                            stateChangeListener.followState(false);
                        }else if (getContext() instanceof Activity) {
                            SNBNoticeManager.INSTANCE.showToast((Activity) getContext(), 3, getContext().getString(R.string.cancel_follow_success));
                        }
                        if (clickedCard != null) {
                            EventBus.getDefault().post(new FollowStateEvent(clickedCard.param, -1, clickedFromId));
                        }
                    } else {
                        if(stateChangeListener != null ){
                            stateChangeListener.followError(result.getMessage());
                        }else{
                            ToastUtils.show(result.getMessage());
                        }
                    }
                }

                @Override
                public void onErrorResponse(SNBFClientException error) {
                    ToastUtils.showError(error);
                }
            });
        }
    };

    private View.OnClickListener noticeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Does nothing unless a fund is bound and has a notice URL, so a row built from a
            // title alone opens nothing.
            if(fund!= null && !TextUtils.isEmpty(fund.getNoticeUrl())) {
                DefaultUrlOpener.INSTANCE.open(getContext(), fund.getNoticeUrl());
                TrackEvent event = new TrackEvent(2700, 36);
                // symbol and uid are added only when present.
                if(!TextUtils.isEmpty(fund.getSymbol()))
                    event.addProperty("symbol", fund.getSymbol());
                if(user!=null)
                    event.addProperty("uid", String.valueOf(user.getUserId()));
                EventFacade.report(event);
            }

        }
    };

    /**
     * Reads only the first element of a "quotes" array in the card's JSON; empty data, a missing
     * key, a non-array value or an empty array all give null.
     */
    public SimplePrivateFund parseFund(Card dataCard) {
        if (TextUtils.isEmpty(dataCard.data)) {
            return null;
        }

        JsonObject cardObj = GsonHolder.GsonProvider.getGson().fromJson(dataCard.data, JsonObject.class);

        if (cardObj.has("quotes") && cardObj.get("quotes").isJsonArray()) {
            JsonArray quotesArray = cardObj.get("quotes").getAsJsonArray();
            if (quotesArray.size() > 0) {
                return SimplePrivateFund.getPrivateFundFromJson(quotesArray.get(0).getAsJsonObject());
            }
        }

        return null;
    }

    private void setFollowClientData(Card clientData) {
        // A clientFollow of 0 means no override; 1 marks the fund as followed, and any other
        // value, for example -1, marks it as not followed.
        if (clientData.clientFollow == 0) {
            return;
        }
        fund.setHasexist(clientData.clientFollow == 1);
    }

    public void refreshFollowState() {
        // Exactly one of the two buttons ends up visible; a fund must already be bound.
        if (fund.isHasexist()) {
            followedBtn.setVisibility(View.VISIBLE);
            followBtn.setVisibility(View.GONE);
        } else {
            followedBtn.setVisibility(View.GONE);
            followBtn.setVisibility(View.VISIBLE);
        }
    }

    public SimplePrivateFund getSimplePrivateFund() {
        return fund;
    }

    /**
     * The follow, unfollow and item listeners check this listener when the click happens, so it
     * can be set after binding.
     */
    public void setOnStateLinistener(OnStateChangeListener stateLinistener) {
        this.stateChangeListener = stateLinistener;
    }
}
