/*
 * Shows one stock row in search results and lets the user follow or unfollow that stock. The
 * setters for price, follow area, highlight and adapter source only store flags, which bindStock
 * and the follow click read later, so they must be set before bindStock. The constructor inflates
 * the layout, binds the views and reads the up/down color scheme from preferences once. bindStock
 * writes the name, code, type tag, follow state and price, and wires the follow area to
 * toggleFollow. toggleFollow sends a follow or unfollow request and, on success, flips the stock's
 * followed flag, updates the buttons and broadcasts the change.
 */
package com.sollenex.android.common.search.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.rensara.framework.log.debug.LogManager;
import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.legacy.SnowballPrefs;
import com.sollenex.android.base.util.DensityUtils;
import com.sollenex.android.base.util.DialogHelper;
import com.sollenex.android.base.util.RatingPrompt;
import com.sollenex.android.commonui.notice.SNBNoticeManager;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.event.EventFacade;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.foundation.http.ResponseListener;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stockmodule.StockEventReporter;
import com.sollenex.gear.common.net.RequestResult2;
import com.sollenex.temp.stock.Stock;
import com.sollenex.util.StockUtils;

import java.util.Locale;

/**
 * 搜索页面使用的股票信息显示与关注功能的控件
 * 用于匹配 stock_list_item_search_new.xml
 */
public class StockSearchView extends FrameLayout {

    @BindView(R.id.stock_type_icon)
    ImageView stockTypeIcon;
    @BindView(R.id.stockName)
    TextView stockName;
    @BindView(R.id.stockCode)
    TextView stockCode;
    @BindView(R.id.add_attention)
    LinearLayout addAttention;
    @BindView(R.id.follow_btn)
    TextView followBtn;
    @BindView(R.id.followed_btn)
    TextView followedBtn;
    @BindView(R.id.price_layout)
    ViewGroup priceLayout;
    @BindView(R.id.current_price)
    TextView currentPrice;
    @BindView(R.id.change_percentage)
    TextView changePercentage;
    private Context context;
    private View rootView;

    /**
     * When false, bindStock hides the whole price area and skips price formatting.
     */
    private boolean showPrice = true;

    /**
     * Controls only whether the follow area is visible; bindStock still sets its click listener
     * either way.
     */
    private boolean displayFollow = true;

    private boolean highlight;
    private String keyword;
    /**
     * Used only to pick the search tab name sent with the follow tracking event.
     */
    private boolean inAdapter = false;

    public void setShowPrice(boolean showPrice) {
        this.showPrice = showPrice;
    }

    public void setDisplayFollow(boolean displayFollow) {
        this.displayFollow = displayFollow;
    }

    public void setHighlight(boolean highlight, String keyword) {
        this.highlight = highlight;
        this.keyword = keyword;
    }

    public void setInAdapter(boolean inAdapter) {
        this.inAdapter = inAdapter;
    }

    /**
     * initColors always replaces this color resource with a theme attribute, which bindStock
     * resolves through getThemeColor when the change is zero.
     */
    private int blackColor = R.color.blk_level2;

    /**
     * Color resources for rising and falling prices, set by initColors; each is 0 until that
     * method runs.
     */
    private int upColor = 0;

    private int downColor = 0;

    /**
     * The preference defaults to the red-down-green-up value. With nothing stored, a rise
     * therefore uses R.color.grn and a fall uses R.color.red; any other stored value swaps the
     * two. This runs only from the constructor, so a later preference change affects only newly
     * built views.
     */
    private void initColors() {
        // 股市涨跌颜色方案
        String upDownColor = SnowballPrefs.getString(context,
                context.getString(R.string.key_stock_color), context.getString(R.string.value_red_down_green_up));
        if (upDownColor.equals(context.getString(R.string.value_red_down_green_up))) {
            upColor = R.color.grn;
            downColor = R.color.red;
        } else {
            upColor = R.color.red;
            downColor = R.color.grn;
        }

        blackColor = R.attr.attr_blk_level2;
    }

    public StockSearchView(Context context) {
        this(context, null);
    }

    public StockSearchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StockSearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.context = context;
        rootView = LayoutInflater.from(context).inflate(R.layout.stock_list_item_search_new, null);
        addView(rootView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        ButterKnife.bind(this, rootView);

        // Reads preferences and strings through context, so it has to run after the context field
        // is set.
        initColors();
    }

    public void bindStock(final Stock stock) {
        // Name and symbol are highlighted with the same keyword, and only when highlighting is on
        // and the keyword is non-empty.
        if (highlight && !TextUtils.isEmpty(keyword)) {
            stockName.setText(DensityUtils.highlightKeyword((stock.getName()), keyword));
            stockCode.setText(DensityUtils.highlightKeyword((stock.getSymbol()), keyword));
        } else {
            stockName.setText(stock.getName());
            stockCode.setText(stock.getSymbol());
        }
        // Passing false means binding a row never shows the follow or unfollow toast; only a
        // completed toggle does.
        setFollowState(stock.isFollowed(), false);

        // Fallback type for updateTypeIcon when getType throws NumberFormatException; the error is
        // logged and binding continues.
        int type = 11;
        try {
            type = stock.getType();
        } catch (NumberFormatException ex) {
            LogManager.INSTANCE.error(ex);
        }
        updateTypeIcon(type);

        addAttention.setVisibility(displayFollow ? VISIBLE : GONE);

        // The listener captures this stock object, so a toggle flips the flag on the same instance
        // the caller passed in.
        addAttention.setOnClickListener(v -> onAddAttentionClick(stock, v));

        if (!showPrice) {
            priceLayout.setVisibility(GONE);
        } else {
            priceLayout.setVisibility(View.VISIBLE);

            currentPrice.setText(String.valueOf(stock.getCurrent()));

            // The sign of the change picks both text and color. For example, 1.234 becomes
            // "+1.23%" in the up color, -0.5 becomes "-0.50%" in the down color, and 0 becomes
            // "0.00%" in the themed neutral color. Only the positive branch adds a sign because
            // the minus already comes from the number itself.
            if (stock.getPercentage() > 0) {
                changePercentage.setText(String.format(Locale.CHINA, "+%.2f%%", stock.getPercentage()));
                changePercentage.setTextColor(ResourceUtil.getColor(upColor));
                currentPrice.setTextColor(ResourceUtil.getColor(upColor));
            } else if (stock.getPercentage() < 0) {
                changePercentage.setText(String.format(Locale.CHINA, "%.2f%%", stock.getPercentage()));
                changePercentage.setTextColor(ResourceUtil.getColor(downColor));
                currentPrice.setTextColor(ResourceUtil.getColor(downColor));
            } else {
                changePercentage.setText(String.format(Locale.CHINA, "%.2f%%", stock.getPercentage()));
                changePercentage.setTextColor(ResourceUtil.getThemeColor(blackColor, context.getTheme()));
                currentPrice.setTextColor(ResourceUtil.getThemeColor(blackColor, context.getTheme()));
            }
        }

    }

    private void onAddAttentionClick(final Stock stock, View view) {
        toggleFollow(stock);
    }

    private void toggleFollow(final Stock stock) {
        // The followed flag changes only on a successful response, so the request chosen below
        // depends on the state from before the click.
        ResponseListener responseListener = new ResponseListener() {
            @Override
            public void onResponse(Object o) {
                onFollowResult((RequestResult2) o);
            }

            @Override
            public void onErrorResponse(SNBFClientException error) {
                // Casts the context to Activity, and shows the error dialog only while that window
                // has focus.
                if (((Activity)StockSearchView.this.context).hasWindowFocus()) {
                    DialogHelper.showErrorDialog(error, (Activity) StockSearchView.this.context);
                }
            }

            public void onFollowResult(RequestResult2 result) {
                if (result.getSuccess()) {
                    // Order matters here. The list broadcast goes out first, then the flag is
                    // flipped, and every step after that reads the new state. As a result, the
                    // toast and the followStock broadcast both report the result of this toggle.
                    Intent intent = new Intent("com.sollenex.android.action.CUSTOM_STOCK_FOLLOWED_LIST");
                    intent.putExtra("extra_portfolio_category", 1);
                    LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                    stock.setFollowed(!stock.isFollowed());

                    if (stock.isFollowed()) {
                        // The rating prompt and the stock event report run only after a follow,
                        // never after an unfollow.
                        RatingPrompt.maybeShowRatingPrompt((Activity) StockSearchView.this.context);
                    }
                    setFollowState(stock.isFollowed(), true);
                    if (stock.isFollowed()) {
                        StockEventReporter.reportStockEvent(stock.getSymbol(), stock.getType(), "02");
                    }

                    // 发送关注的Event
                    Intent notifyIntent = new Intent("com.sollenex.android.action.followStock");
                    notifyIntent.putExtra("extra_symbol", stock.getSymbol());
                    notifyIntent.putExtra("extra_followed", stock.isFollowed());
                    LocalBroadcastManager.getInstance(getContext()).sendBroadcast(notifyIntent);
                } else {
                    // A response that arrives without success leaves the flag and the buttons
                    // unchanged, and shows the server's message.
                    DialogHelper.showMessageDialog(result.getMessage(), (Activity) StockSearchView.this.context);
                }
            }
        };

        // An already-followed stock is unfollowed. Only a follow is tracked, as soon as the
        // request is sent, with the tab name "综合" when inAdapter is set and "股票" otherwise.
        if (stock.isFollowed()) {
            ApiManager.getHttpClient().unfollowStock(stock.getSymbol(), responseListener);
        } else {
            ApiManager.getHttpClient().followStock(stock.getSymbol(), 1,
                    responseListener);
            TrackEvent event = new TrackEvent(2200, 24);
            String source = "股票";
            if (inAdapter) {
                source = "综合";
            }
            event.addProperty("search_tab_name", source);
            event.addProperty("click_symbol", stock.getSymbol());
            EventFacade.report(event);
        }
    }

    /**
     * Checks run in the order futures, Hong Kong, US, and the first match decides the tag. A US
     * type of 80, or a type that matches no check, hides the icon.
     */
    private void updateTypeIcon(int stockType) {
        if (StockUtils.isFutures(stockType)) {
            stockTypeIcon.setVisibility(VISIBLE);
            stockTypeIcon.setImageResource(R.drawable.tag_futures);
        } else if (StockUtils.isHongKong(stockType)) {
            stockTypeIcon.setVisibility(VISIBLE);
            stockTypeIcon.setImageResource(R.drawable.tag_hk);
        } else if (StockUtils.isUs(stockType)) {
            if (80 == stockType) {
                stockTypeIcon.setVisibility(GONE);
            } else {
                stockTypeIcon.setVisibility(VISIBLE);
                stockTypeIcon.setImageResource(R.drawable.tag_us);
            }
        } else {
            stockTypeIcon.setVisibility(GONE);
        }
    }

    /**
     * getTag returns this int field, 0 until setTag(int) is called, instead of the Object that
     * View itself stores.
     */
    private int tag = 0;

    public void setTag(int tag) {
        this.tag = tag;
    }

    @Override
    public Integer getTag() {
        return this.tag;
    }

    /**
     * followed shows followedBtn and hides followBtn, and the reverse otherwise. The toast appears
     * only when showTips is true and the context is an Activity.
     */
    public void setFollowState(boolean followed, boolean showTips) {

        if (followed) {
            followedBtn.setVisibility(VISIBLE);
            followBtn.setVisibility(GONE);
            if (showTips && context instanceof Activity) {
                SNBNoticeManager.INSTANCE.showToast((Activity) context, 3, context.getString(R.string.ok_follow_success));
            }
        } else {
            followedBtn.setVisibility(GONE);
            followBtn.setVisibility(VISIBLE);
            if (showTips && context instanceof Activity) {
                SNBNoticeManager.INSTANCE.showToast((Activity) context, 3, context.getString(R.string.cancel_follow_success));
            }
        }
    }
}
