/*
 * Drives a slide-in "add to custom" card and a shortcut entrance view for the stock detail screen.
 * openQuoteSheet inflates the hidden card and keeps the activity only through a weak reference.
 * reset and setVisible either show the card at once, when the symbol is already recorded on the
 * StockDetailActivity, or start a handler countdown that ticks every five seconds. When the
 * countdown ends, the card slides in unless the user already follows the stock. Closing the card
 * removes the symbol from the activity's recorded list and raises a stored show count that caps
 * later countdowns. openQuoteSheet must run first, because it loads followConfig, which reset and
 * setVisible read.
 */
package com.sollenex.android.stock;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.rensara.framework.AppContext;
import com.rensara.framework.image.view.NetImageView;
import com.sollenex.android.R;
import com.sollenex.android.base.legacy.SnowballPrefs;
import com.sollenex.android.base.util.RemoteConfigSync;
import com.sollenex.android.common.widget.AddCustomView;
import com.sollenex.android.commonui.theme2.DisplayUtils;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.community.model.UserOrStockFollowConfig;
import com.sollenex.android.event.EventFacade;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.stock.stockdetail.ShortcutManager;
import com.sollenex.android.stock.view.StockShortcutEntranceView;
import com.sollenex.android.stockmodule.model.StockFollowInfo;
import com.sollenex.android.stockmodule.stockdetail.StockDetailActivity;
import com.sollenex.android.stockmodule.stockdetail.stockdetail.StockDetailFragment;
import com.sollenex.community.CommunityCallback;
import com.sollenex.community.StockCommunityCallback;
import com.sollenex.temp.stock.StockQuote;

import java.lang.ref.WeakReference;
import java.util.List;

public class StockFollowCardPresenter implements StockCommunityCallback {

    AddCustomView addCustomView;
    /**
     * Set to true once the countdown has slid the card in, so reset and setVisible stop scheduling
     * again; only setVisible(false) clears it.
     */
    private boolean cardDismissed = false;
    private StockQuote stockQuote;
    private StockFollowInfo followInfo = new StockFollowInfo();
    private WeakReference<Activity> activityRef;
    private CommunityCallback listener;
    private UserOrStockFollowConfig followConfig;
    private StockShortcutEntranceView shortcutView;

    /**
     * Each tick subtracts five seconds, so the delay rounds up to a multiple of five. For example,
     * a stock time of 12 gives 7, then 2, then -3, so the card appears on the third tick, 15
     * seconds after scheduling.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            remainingSeconds -= 5;
            if (remainingSeconds <= 0) {
                onCountdownEnd(); // 倒计时结束回调
                return;
            }
            handler.sendEmptyMessageDelayed(0, 5 * 1000); // 继续发送消息
        }
    };
    /**
     * Loaded from followConfig.getStockTime() in scheduleCountdown and counted down only by the
     * handler.
     */
    private int remainingSeconds;

    @Override
    public View openQuoteSheet(StockQuote stockQuote, Activity activity, CommunityCallback listener) {
        followConfig =  RemoteConfigSync.getInstance().getUserOrStockFollowConfig();
        this.stockQuote = stockQuote;

        // The old reference is dropped when the sheet is reopened, possibly for a different
        // activity.
        if (activityRef != null) {
            activityRef.clear();
        }
        activityRef = new WeakReference<>(activity);
        this.listener = listener;

        addCustomView = (AddCustomView) LayoutInflater.from(activity).inflate(
                R.layout.stock_detail_community_widget_add_customer_view, null);

        NetImageView view = addCustomView.getHeaderView();
        view.setCircle(false);
        view.setFailImage(ResourceUtil.getDrawable(R.drawable.profile_stock_90));
        view.setPlaceHolderImage(ResourceUtil.getDrawable(R.drawable.profile_stock_90));
        view.applyImageOptions();
        // The card starts hidden; reset or setVisible decides later whether it shows.
        addCustomView.setVisibility(View.GONE);
        return addCustomView;
    }

    @Override
    public void setQuote(StockQuote stockQuote) {
        this.stockQuote = stockQuote;
    }

    @Override
    public void reset() {
        if(addCustomView == null){
            return;
        }
        if(cardDismissed){
            return;
        }
        if(!followConfig.isShouldShow()){
            return;
        }

        // A recorded symbol means the card was already visible for this stock in this activity, so
        // it is shown again without a new countdown.
        if(isSymbolInDetailList()) {
            addCustomView.setVisibility(View.VISIBLE);
            showAddCustomDialog();
        }else {
            addCustomView.setVisibility(View.GONE);
            scheduleCountdown();
        }
    }

    @Override
    public void refresh() {
        // Any pending countdown is cancelled before a visible card's symbol is recorded.
        handler.removeCallbacksAndMessages(null);
        if (this.addCustomView == null) {
            return;
        }
        addSymbolToDetailList();
    }

    @Override
    public void setVisible(boolean visible) {
        // Hiding clears cardDismissed, so the next visible call can schedule a countdown again.
        if(!visible) {
            hideCard();
            cardDismissed = false;
        }
        if (this.addCustomView == null) {
            return;
        }
        if(cardDismissed){
            return;
        }
        if(!followConfig.isShouldShow()){
            return;
        }

        if (visible) {
            if(isSymbolInDetailList()) {
                showAddCustomDialog();
                addCustomView.setVisibility(View.VISIBLE);
            }else {
                addCustomView.setVisibility(View.GONE);
                scheduleCountdown();
            }
        } else {
            // Hiding a visible card records its symbol, so returning to this stock shows the card
            // at once.
            handler.removeCallbacksAndMessages(null);
            addSymbolToDetailList();
        }
    }

    @Override
    public void onSelect(String stockSymbol, boolean isFollow, int followCount) {
        // Follow updates for any symbol other than the current quote are ignored.
        if (stockQuote == null || !TextUtils.equals(stockSymbol, stockQuote.symbol)) {
            return;
        }
        followInfo.isFollowing = isFollow;
        followInfo.followCount = followCount;
        // Rebinding refreshes the follow-count text with the new numbers.
        showAddCustomDialog();
    }

    @Override
    public void release() {
        handler.removeCallbacksAndMessages(null);
        if(addCustomView != null && addCustomView.getVisibility() == View.VISIBLE){
            hideCard();
        }
    }

    private boolean isSymbolInDetailList(){
        if(stockQuote == null){
            return false;
        }
        Activity activity = activityRef.get();
        if (activity != null && activity instanceof StockDetailActivity) {
            return  ((StockDetailActivity)activity).getRecordedItems().contains(stockQuote.symbol);
        }
        return false;
    }

    private void addSymbolToDetailList() {
        // Only a card that is currently visible gets its symbol recorded; a hidden card leaves the
        // list unchanged.
        if(addCustomView != null && addCustomView.getVisibility() == View.VISIBLE){
            if(stockQuote == null){
                return;
            }

            Activity activity = activityRef.get();
            if (activity != null && activity instanceof StockDetailActivity) {
                StockDetailActivity activityT = (StockDetailActivity)activity;
                List<String> stocks =  activityT.getRecordedItems();
                if (!stocks.contains(stockQuote.symbol)) {
                    activityT.recordItem(stockQuote.getSymbol());
                }
            }
        }
    }

    private void onCountdownEnd() {
        // If the user already follows, nothing is shown and cardDismissed stays false.
        if (!followInfo.isFollowing) {
            showAddCustomDialog();
            addCustomView.slideIn(DisplayUtils.dipToPxFloat(124.0F));
            cardDismissed = true;
        } else {
            cardDismissed = false;
        }

        // The tracking event is reported in both branches.
        TrackEvent event = new TrackEvent(1600, 142);
        event.addProperty("symbol", stockQuote.symbol);
        EventFacade.report(event);
    }

    private void showAddCustomDialog() {
        String imageUrl = String.format("https://images.example/stocks/%s-100x100.gif", stockQuote.getSymbol());
        // Binds the title, the configured alert text, the follow-count text and the per-symbol
        // image URL, plus callbacks that forward follow and close actions to the listener.
        addCustomView.bind(activityRef.get().getString(R.string.add_to_custom), followConfig.getStockAlertInfo(), getFollowCountText(), imageUrl, new AddCustomView.Listener() {
            @Override
            public void onFollow() {
                if (listener != null) {
                    listener.onStart();
                }
            }

            @Override
            public void onClose() {
                hideCard();
                // Removing the symbol stops a later reset or show from bringing the card back at
                // once.
                Activity activity = activityRef.get();
                if (activity != null && activity instanceof StockDetailActivity) {
                    StockDetailActivity activityT = (StockDetailActivity)activity;
                    List<String> stocks =  activityT.getRecordedItems();
                    if (stocks.contains(stockQuote.symbol)) {
                        stocks.remove(stockQuote.symbol);
                    }
                }
                if (AppContext.AppContextHolder.getApplicationContext() != null) {
                    // This persisted count is the one scheduleCountdown compares with
                    // getStockMaxCount, so each close brings the cap nearer.
                    int count = SnowballPrefs.getInt(AppContext.AppContextHolder.getApplicationContext(),
                            "stock_follow_card_show_count", 0);
                    SnowballPrefs.setInt(AppContext.AppContextHolder.getApplicationContext(), "stock_follow_card_show_count", count + 1);
                }
                if (listener != null) {
                    listener.onStop();
                }
            }
        });

    }

    private String getFollowCountText() {
        // Below 10000 the exact count is shown. At 25000, integer division gives 2, so the text
        // reads 2万 and the remainder is dropped.
        if (followInfo.followCount < 10000) {
            return String.format("%s位球友关注这只股票", followInfo.followCount);
        } else {
            return String.format("%s万球友关注这只股票", followInfo.followCount / 10000);
        }
    }

    private void hideCard() {
        if(addCustomView != null){
            addCustomView.slideOut(DisplayUtils.dipToPxFloat(124.0F));
        }
    }

    public void scheduleCountdown() {
        if (activityRef == null) {
            return;
        }

        Activity activity = activityRef.get();
        if (activity == null) {
            return;
        }

        // Once the user has closed the card the configured maximum number of times, no further
        // countdown starts.
        int count = SnowballPrefs.getInt(activity, "stock_follow_card_show_count", 0);
        if (count >= followConfig.getStockMaxCount()) {
            return;
        }

        remainingSeconds = followConfig.getStockTime();
        // Earlier messages are cleared so only one countdown chain runs at a time.
        handler.removeCallbacksAndMessages(null);
        handler.sendEmptyMessageDelayed(0, 5 * 1000);
    }

    @Override
    public View createView(Context context, StockQuote quote) {
        shortcutView = new StockShortcutEntranceView(context);
        shortcutView.setStockQuote(quote);
        return shortcutView;
    }

    @Override
    public void setEnabledFor(boolean enabled, final StockQuote quote) {
        if(shortcutView != null) {
            int v = enabled ? View.VISIBLE : View.GONE;
            shortcutView.setVisibility(v);

            // A tracking event is reported only when the shortcut view is enabled.
            if(enabled) {
                TrackEvent event = new TrackEvent(1600, 145);
                event.addProperty("symbol", quote.getSymbol());
                EventFacade.report(event);
            }
        }
    }

    @Override
    public void bindFragment(View parent, Fragment f, final StockQuote stockQuote, boolean fullScreen, final boolean selected, int totalStocks) {
        if(shortcutView == null){
            return;
        }
        // The shortcut is added only when the fragment is attached and selected, and only when its
        // quote matches the activity's current stock.
        if(f.isAdded() && selected && f.getActivity() instanceof StockDetailActivity
                && stockQuote != null && stockQuote.getSymbol() != null
                && ((StockDetailActivity) f.getActivity()).getCurrentStock() != null
                && stockQuote.getSymbol().equals(((StockDetailActivity) f.getActivity()).getCurrentStock().getSymbol())) {
            ShortcutManager.StockDetailNavigator.addShortcut(f.getActivity(), stockQuote);
        }
    }

    @Override
    public void showQuote(FragmentActivity activity, StockQuote stockQuote) {
        if(stockQuote == null){
            return;
        }
        // A null quote is skipped; otherwise the shortcut is added directly.
        ShortcutManager.StockDetailNavigator.addShortcut(activity, stockQuote);
    }
}
