/*
 * Renders one fund quote from a feed card as a clickable card view and lets the user follow or
 * unfollow that fund. The constructor inflates the row layout and binds its child views through
 * ButterKnife. bind parses the card's JSON, stores the first quote as the current fund, fills the
 * text views and attaches three click listeners. The follow and unfollow listeners call the HTTP
 * client, flip the fund's followed flag on success, swap which of the two buttons is visible and
 * post a message to the dispatcher set by setMsgDispatcher. Clicking anywhere else opens the stock
 * page and reports a tracking event, and bind must run before any click because every listener
 * reads the fund it stores.
 */
package com.sollenex.android.status.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.rensara.framework.base.GsonHolder;
import com.sollenex.android.R;
import com.sollenex.android.base.util.ChartScaler;
import com.sollenex.gear.util.TextFormatter;
import com.sollenex.util.PrivilegeConfig;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.util.IntentFactory;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.base.util.WeakHandler;
import com.sollenex.android.commonui.notice.SNBNoticeManager;
import com.sollenex.business.community.model.Card;
import com.sollenex.android.event.EventFacade;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.foundation.http.ResponseListener;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stockmodule.model.SimplePrivateFund;
import com.sollenex.gear.common.net.RequestResult2;
import com.sollenex.temp.stock.Stock;

import java.util.Locale;

/**
 * Holds the bound child views plus the fund and card from the latest bind; the three listeners are
 * created once per view and reused across binds.
 */
public class StatusCardPrivateFund extends FrameLayout {
    @BindView(R.id.fund_name)
    TextView fundNameTv;
    @BindView(R.id.fund_percent)
    TextView percentTv;
    @BindView(R.id.fund_user_name)
    TextView userNameTv;
    @BindView(R.id.fund_type)
    TextView typeTv;
    @BindView(R.id.fund_follower_count)
    TextView followerCountTv;
    @BindView(R.id.fund_strategy)
    TextView strategyTv;
    @BindView(R.id.fund_percent_container)
    ViewGroup percentContainer;
    @BindView(R.id.fund_percent_tag)
    TextView percentTagTv;
    @BindView(R.id.follow_btn)
    TextView followBtn;
    @BindView(R.id.qualified_investor_tip)
    TextView tipView;
    @BindView(R.id.followed_btn)
    TextView followedBtn;

    /**
     * Parsed from the first quote in the latest bind and read by refreshFollowState and every
     * listener, so it stays null until a card with quotes is bound.
     */
    private SimplePrivateFund fund;
    /**
     * Root of the inflated layout; clicks on it open the stock page rather than following.
     */
    private View itemView;
    /**
     * Receives the follow-change messages; only setMsgDispatcher assigns it.
     */
    private WeakHandler msgDispatcher;

    public StatusCardPrivateFund(@NonNull Context context) {
        this(context, null);
    }

    public StatusCardPrivateFund(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StatusCardPrivateFund(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflated with no parent, so the layout's own root params are dropped; addView supplies
        // MATCH_PARENT on both axes instead.
        itemView = LayoutInflater.from(context).inflate(R.layout.private_equity_list_item, null);
        addView(itemView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Must come after addView, because the generated binding looks up the children under this
        // view and throws for any required id the layout lacks.
        ButterKnife.bind(this);
    }

    /**
     * Applies the card's client follow flag over the value parsed from JSON: 0 keeps the parsed
     * value, 1 marks followed, and any other value, e.g. 2 or -1, marks not followed.
     */
    private void setFollowClientData(Card card) {
        if (card.clientFollow == 0) {
            return;
        }
        fund.setHasexist(card.clientFollow == 1);
    }

    /**
     * Shows exactly one of the two buttons, so a tap always reaches the listener that matches the
     * current followed state.
     */
    private void refreshFollowState() {
        if (fund.isHasexist()) {
            followedBtn.setVisibility(View.VISIBLE);
            followBtn.setVisibility(View.GONE);
        } else {
            followedBtn.setVisibility(View.GONE);
            followBtn.setVisibility(View.VISIBLE);
        }
    }

    public void setMsgDispatcher(WeakHandler msgDispatcher) {
        this.msgDispatcher = msgDispatcher;
    }

    /**
     * Card from the latest bind; the follow and unfollow listeners post to the dispatcher only
     * when it is non-null.
     */
    private Card card;

    /**
     * Shows the private fund of a "private_fund" card (the first entry of its "quotes"); a card
     * without one hides the view. The rate shows only to qualified investors.
     */
    public void bind(ChartScaler clickHandler, Card card, long statusId) {
        this.card = card;
        // Null or empty data skips Gson entirely; a "quotes" value that is missing or not an array
        // counts as an empty list and hides the view.
        JsonObject data = TextUtils.isEmpty(card.data) ? null : GsonHolder.getGson().fromJson(card.data, JsonObject.class);
        JsonArray quotes = data != null && data.has("quotes") && data.get("quotes").isJsonArray() ? data.getAsJsonArray("quotes") : null;
        if (quotes == null || quotes.size() == 0) {
            setVisibility(View.GONE);
            return;
        }
        setVisibility(View.VISIBLE);
        // Any quotes after the first are ignored.
        fund = SimplePrivateFund.getPrivateFundFromJson(quotes.get(0).getAsJsonObject());
        fundNameTv.setText(fund.getName());
        if (fund.isQualifiedInvestor()) {
            // The rate is a fraction: 0.1234 becomes 12.34, which both picks the background
            // resource and is printed with two decimals as "12.34".
            double percent = fund.getRate() * 100;
            percentContainer.setBackgroundResource(PrivilegeConfig.getInstance().resolveTertiaryCode(percent));
            percentTv.setText(String.format(Locale.CHINA, "%.2f", percent));
            percentTagTv.setVisibility(View.VISIBLE);
            tipView.setVisibility(View.GONE);
        } else {
            percentTagTv.setVisibility(View.GONE);
            percentTv.setText("****");
            tipView.setVisibility(View.VISIBLE);
        }
        typeTv.setText(fund.getStrutType());
        strategyTv.setText(fund.getStrategy());
        userNameTv.setText(fund.getManager());
        // The count is formatted by TextFormatter first, then a fixed suffix is appended.
        followerCountTv.setText(String.format(Locale.CHINA, "%s人", TextFormatter.formatCountInt(fund.getFollowerCount())));
        // The client flag has to be applied before refreshFollowState reads it.
        setFollowClientData(card);
        refreshFollowState();
        // The same listener objects are attached on every bind; they read fund and card when
        // clicked, not when bound.
        followBtn.setOnClickListener(followListener);
        followedBtn.setOnClickListener(unfollowListener);
        itemView.setOnClickListener(openStockListener);
    }
    private View.OnClickListener followListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Capturing the fund at click time makes the response update the fund that was tapped,
            // even if bind swaps in another fund before the request returns.
            final SimplePrivateFund clickedFund = fund;
            final String fundSymbol = clickedFund.getSymbol();
            ApiManager.getHttpClient().followStock(fundSymbol, 1, new ResponseListener<RequestResult2>() {
                @Override
                public void onResponse(RequestResult2 response) {
                    handleResult(response);
                }

                @Override
                public void onErrorResponse(SNBFClientException error) {
                    ToastUtils.showError(error);
                }

                void handleResult(RequestResult2 result) {
                    // Only a successful result changes state; a failed one shows the server's
                    // message and leaves both buttons as they were.
                    if (result.getSuccess()) {
                        clickedFund.setHasexist(true);
                        refreshFollowState();
                        // The notice manager takes an Activity, so the toast is skipped when the
                        // view's context is any other kind of Context.
                        if (getContext() instanceof Activity) {
                            SNBNoticeManager.INSTANCE.showToast((Activity) getContext(), 3, getContext().getString(R.string.ok_follow_success));
                        }
                        if (card != null) {
                            // Tell the dispatcher that this fund is now followed
                            Message msg = new Message();
                            // Code 112 is shared with the unfollow path; arg1 tells them apart (1
                            // here, -1 there) and obj carries the fund symbol.
                            msg.what = 112;
                            msg.arg1 = 1;
                            msg.obj = fundSymbol;
                            msgDispatcher.sendMessage(msg);
                        }
                    } else {
                        ToastUtils.showMessage(result.getMessage());
                    }
                }
            });
        }
    };

    private OnClickListener unfollowListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            final SimplePrivateFund clickedFund = fund;
            final String fundSymbol = clickedFund.getSymbol();
            ApiManager.getHttpClient().unfollowStock(fundSymbol, new ResponseListener<RequestResult2>() {
                @Override
                public void onResponse(RequestResult2 response) {
                    handleResult(response);
                }

                @Override
                public void onErrorResponse(SNBFClientException error) {
                    ToastUtils.showError(error);
                }

                void handleResult(RequestResult2 result) {
                    if (result.getSuccess()) {
                        // Mirrors the follow path: clears the flag, shows the follow button again
                        // and posts code 112 with arg1 = -1.
                        clickedFund.setHasexist(false);
                        refreshFollowState();
                        if (getContext() instanceof Activity) {
                            SNBNoticeManager.INSTANCE.showToast((Activity) getContext(), 3, getContext().getString(R.string.cancel_follow_success));
                        }
                        if (card != null) {
                            // Tell the dispatcher that this fund is no longer followed
                            Message msg = new Message();
                            msg.what = 112;
                            msg.arg1 = -1;
                            msg.obj = fundSymbol;
                            msgDispatcher.sendMessage(msg);
                        }
                    } else {
                        ToastUtils.showMessage(result.getMessage());
                    }
                }
            });
        }
    };

    private OnClickListener openStockListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Builds the stock intent from the current fund's name and symbol, starts it, then
            // reports tracking event 1300/10 tagged with the same symbol.
            Intent intent = IntentFactory.createStockIntent(getContext(), new Stock(fund.getName(), fund.getSymbol()));
            getContext().startActivity(intent);
            TrackEvent trackEvent = new TrackEvent(1300, 10);
            trackEvent.addProperty("symbol", fund.getSymbol());
            EventFacade.report(trackEvent);
        }
    };

}
