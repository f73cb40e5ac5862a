/*
 * Shows a dismissible banner over a portfolio list when its quotes include qualifying Hong Kong
 * stocks and the account lacks Hong Kong level-2 access. updateQuotes decides visibility and keeps
 * the list so refreshTip can rerun the check. Closing the banner saves a flag that keeps it hidden
 * from then on.
 */
package com.sollenex.android.stock.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.sollenex.android.R;
import com.sollenex.android.base.data.prefs.PreferenceHelper;
import com.sollenex.android.common.UrlRouter;
import com.sollenex.android.stock.fragment.CategoryFragment;
import com.sollenex.base.MarketUtil;
import com.sollenex.base.account.AccountManager;
import com.sollenex.temp.stock.StockQuote;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class PortfolioHKDelayTipView extends FrameLayout {
    private TextView tips;
    /**
     * Last list given to updateQuotes, reused by refreshTip.
     */
    private List<StockQuote> stocks;

    public PortfolioHKDelayTipView(Context context) {
        this(context, null);
    }

    public PortfolioHKDelayTipView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_portfolio_hk_delay_tip, this);
        tips = findViewById(R.id.tips);
        findViewById(R.id.closeBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides at once and saves the closed flag so later updateQuotes calls keep the
                // banner hidden, then posts a CategoryFragment.RefreshEvent on the default
                // EventBus.
                setVisibility(GONE);
                PreferenceHelper.setHkTipClosed(true);
                EventBus.getDefault().post(new CategoryFragment.RefreshEvent());
            }
        });

        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UrlRouter.open("https://broker.stockapp.example/activity/level/setting?action=hk_lv2&r=30005003&utm_campaign=sy&utm_medium=gdw&utm_source=app&utm_term=gggg-mfjihuo", getContext());
            }
        });

        // Starts hidden until updateQuotes finds a reason to show it.
        setVisibility(GONE);
    }

    public void updateQuotes(List<StockQuote> stocks) {
        this.stocks = stocks;
        // The saved closed flag is checked first, so once dismissed the banner stays hidden
        // whatever the quotes; a null or empty list also hides it.
        if (PreferenceHelper.isHkTipClosed(false) || stocks == null || stocks.size() == 0) {
            setVisibility(GONE);
        } else {
            // Show the tip only for delayed Hong Kong quotes when the account lacks level-2 access.
            boolean canShow = false;
            for (StockQuote stockQuote : stocks) {
                // One Hong Kong quote whose stock type is not 31 is enough, and the loop stops at
                // the first.
                if (MarketUtil.isHongKong(stockQuote.getStockType()) && stockQuote.getStockType() != 31) {
                    canShow = true;
                    break;
                }
            }
            if (canShow && !AccountManager.getInstance().hasHkLevel2()) {
                setVisibility(VISIBLE);
            } else {
                setVisibility(GONE);
            }
        }
    }

    public void refreshTip() {
        // With no earlier list, stocks is null and the banner hides.
        updateQuotes(stocks);
    }

    public void hide() {
        setVisibility(GONE);
    }
}
