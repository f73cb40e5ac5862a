/*
 * Tags an outgoing Intent with an "extra_come_from_type" extra that records where navigation
 * started, chosen from the calling Context's class or from the source URL's query parameter, with
 * the codes taken from StockCodeMapper. getComeFromType returns such a code directly instead of
 * attaching it.
 */
package com.sollenex.android.base;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.sollenex.android.community.StatusDetailActivity;
import com.sollenex.android.message.ChatActivity;
import com.sollenex.android.stock.portfolio.NewsReportNoticeListActivity;
import com.sollenex.android.stockmodule.StockCodeMapper;

public class ComeFromIntents {


    /**
     * Returns the same intent it was given; with a null context, or a context that is neither
     * listed activity, no extra is set.
     */
    public static Intent attachComeFromType(Context context, Intent intent) {
        if (context != null) {
            if (context instanceof ChatActivity) {
                intent.putExtra("extra_come_from_type", "0601");
            } else if (context instanceof NewsReportNoticeListActivity) {
                intent.putExtra("extra_come_from_type", StockCodeMapper.getPortfolioCode("portfolio_news"));
            }
        }
        return intent;
    }

    public static Intent attachSourceType(Context context, Intent intent, String url, String sourceType) {
        // An empty or null url returns the intent untouched, even when sourceType alone would have
        // matched the first case below.
        if (TextUtils.isEmpty(url)) {
            return intent;
        }
        Uri uri = Uri.parse(url);
        String query = uri.getQueryParameter("xueqiu_status_source");

        // The checks are ordered: a status_stock_match source inside StatusDetailActivity wins
        // over the URL's query, so even xueqiu_status_source=statusdetail gets range code 6 there
        // rather than 5.
        if (!TextUtils.isEmpty(sourceType) && TextUtils.equals(sourceType, "status_stock_match")
                && context instanceof StatusDetailActivity) {
            intent.putExtra("extra_come_from_type", StockCodeMapper.getRangeCode(6));
        } else if (!TextUtils.isEmpty(query) && TextUtils.equals(query, "statusdetail")) {
            intent.putExtra("extra_come_from_type", StockCodeMapper.getRangeCode(5));
        } else if (!TextUtils.isEmpty(query) && (TextUtils.equals(query, "hotstuff") || TextUtils.equals(query, "ptl_recommend")
                || TextUtils.equals(query, "htl") || TextUtils.equals(query, "httl")
                || TextUtils.equals(query, "httl_hot") || TextUtils.equals(query, "sktl")
                || TextUtils.equals(query, "sktl_new") || TextUtils.equals(query, "sktl_hot")
                ||  TextUtils.equals(query, "sktl_rec") || TextUtils.equals(query, "utl")
                || TextUtils.equals(query, "utl_hot") || TextUtils.equals(query, "utl_pm")
                || TextUtils.equals(query, "fvtl")
                )) {
            intent.putExtra("extra_come_from_type", StockCodeMapper.getRangeCode(2));
        }
        return intent;
    }

    public static String getComeFromType(Context context) {
        if (context instanceof NewsReportNoticeListActivity) {
            return StockCodeMapper.getPortfolioCode("portfolio_news");
        }
        // Any other context, including null since instanceof fails on it, falls back to range code
        // 3.
        return StockCodeMapper.getRangeCode(3);
    }
}
