/*
 * A banner shown over the portfolio list when the list holds Hong Kong quotes and the user lacks
 * the Hong Kong privilege. The host passes the current quotes to updateQuotes, which stores them
 * and decides visibility. refresh reruns that decision on the stored list without new data. The
 * close button hides the banner and saves a closed flag in StockPreferences, which updateQuotes
 * checks first, then posts PortfolioFragment.HKDelayTipsCloseEvent. The open link hands a web
 * address to DefaultUrlOpener.
 */
package com.sollenex.android.stockmodule.portfolio.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import com.rensara.framework.router.DefaultUrlOpener;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.chartsetting.StockPreferences;
import com.sollenex.android.stockmodule.portfolio.fragment.PortfolioFragment;
import com.sollenex.util.StockUtils;
import com.sollenex.privilege.model.UserPrivilegeManager;
import com.sollenex.temp.stock.StockQuote;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

public class PortfolioHKDelayTipView extends FrameLayout {

    /**
     * Last list given to updateQuotes, kept so refresh can recompute visibility; it may be null.
     */
    private List<StockQuote> quotes;

    public PortfolioHKDelayTipView(Context context) {
        this(context, null);
    }

    public PortfolioHKDelayTipView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_portfolio_hk_delay_tip, this);
        this.findViewById(R.id.closeBtn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setVisibility(View.GONE);
                // The flag is the first check in updateQuotes, so every later updateQuotes or
                // refresh call keeps the banner hidden.
                StockPreferences.setHKDelayTipClosed(true);
                EventBus.getDefault().post(new PortfolioFragment.HKDelayTipsCloseEvent());
            }
        });

        this.findViewById(R.id.tv_open).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                DefaultUrlOpener.INSTANCE.open(PortfolioHKDelayTipView.this.getContext(), "https://broker.example/activity/level/setting?action=hk_lv2&r=30005003&utm_campaign=sy&utm_medium=gdw&utm_source=example&utm_term=gggg-mfjihuo");
            }
        });

        // 消费点击，避免穿透到下层视图
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // Starts hidden; in this class only updateQuotes ever makes it visible.
        setVisibility(View.GONE);
    }

    /**
     * 列表中有港股（类型 31 除外）且用户没有港股权限时显示提示
     */
    public void updateQuotes(List<StockQuote> list) {
        this.quotes = list;
        // The list is stored before this check, so refresh reuses it even when this branch hides
        // the banner. A set closed flag hides the banner whatever the data; a null or empty list
        // hides it too.
        if (StockPreferences.isHKDelayTipClosed(false) || list == null || list.size() == 0) {
            setVisibility(View.GONE);
            return;
        }
        boolean hasHKStock = false;
        for (StockQuote quote : list) {
            // One match is enough, so the scan stops at the first Hong Kong quote whose type isn't
            // 31. A list whose only Hong Kong quotes are type 31 leaves hasHKStock false.
            if (StockUtils.isHKStock(quote.getType()) &&
                    quote.getType() != 31) {
                hasHKStock = true;
                break;
            }
        }

        // Example: a list holding one Hong Kong stock shows the banner for a user without the
        // privilege and hides it for a user who has it.
        if (hasHKStock && !UserPrivilegeManager.getInstance().hasHkPrivilege()) {
            setVisibility(View.VISIBLE);
        } else {
            setVisibility(View.GONE);
        }
    }

    public void refresh() {
        updateQuotes(this.quotes);
    }

    public void hide() {
        setVisibility(View.GONE);
    }
}
