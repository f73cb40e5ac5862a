/*
 * Adapter for search-result and history rows, backed by a single PagedGroup. updateResults merges
 * pages of server results, and replaceItems swaps in a whole list. Each row highlights the keyword
 * in its name and code, shows a yield with a label that depends on the product type, and shows a
 * like button whose state comes from storeStatus. Row and button clicks go to the listener.
 */
package com.sollenex.fund.search;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.config.AppConfig;
import com.sollenex.fund.commonlib.fundutils.FundStringUtil;
import com.sollenex.fund.commonlib.fundutils.RateFormatUtils;
import com.sollenex.fund.commonlib.manager.ProductTypeManager;
import com.sollenex.fund.commonlib.model.StoreStatus;
import com.sollenex.fund.commonlib.model.trade.SearchItemRsp;
import com.sollenex.fund.djbasiclib.model.PagedGroup;
import com.sollenex.fund.djbasiclib.utils.FundViewUtils;

import java.util.List;

public class SearchResultAdapter extends BaseAdapter {
    /**
     * updateResults and replaceItems both change this same instance rather than replacing it.
     */
    public PagedGroup<SearchItemRsp> items = new PagedGroup<>();
    boolean showYield = false;
    SearchResultListener listener;
    /**
     * Used only for highlighting. replaceItems leaves it unchanged, so history rows keep the
     * highlight of the last search.
     */
    private String keyword;

    public SearchResultAdapter() {
    }

    /**
     * A null response clears the list. A page number higher than the current page is appended, and
     * page 1 replaces the list. Example: on page 1, page 2 is appended; page 2 arriving again is
     * ignored; page 1 clears and reloads. When page 1 arrives while the list is on a lower page,
     * the first branch appends it and the second clears and re-adds it, so it appears once.
     */
    public void updateResults(PagedGroup<SearchItemRsp> rsp, boolean showYield, String keyword) {
        this.showYield = showYield;
        this.keyword = keyword;
        if (rsp == null) {
            items.clear();
            notifyDataSetChanged();
            return;
        } else {
            if (rsp.getCurrentPage() > items.getCurrentPage()) {
                items.addAll(rsp);
                items.setCurrentPage(rsp.getCurrentPage());
            }
            if (rsp.getCurrentPage() == 1) {
                items.clear();
                items.addAll(rsp);
                items.setCurrentPage(rsp.getCurrentPage());
            }
        }
        notifyDataSetChanged();
    }


    public void replaceItems(List<SearchItemRsp> list) {
        items.clear();
        items.addAll(list);
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View reused, ViewGroup viewGroup) {
        if (reused == null) {
            // Inflated with the parent but not attached, so the parent's layout params apply.
            reused = ViewInflater.inflate(R.layout.dj_search_item, viewGroup, false);
        }
        bindItem(items.get(position), reused);
        return reused;
    }

    private void bindItem(final SearchItemRsp item, View view) {
        TextView title = view.findViewById(R.id.title);

        String name = item.sname;
        // Only the first occurrence is highlighted, and the match is case-sensitive. For example,
        // name "ABC Fund" with keyword "BC" gives colorStart 1 and colorEnd 3. sname must not be
        // null once a keyword is set.
        if (!FundStringUtil.isEmpty(keyword) && name.contains(keyword)) {
            int colorStart = name.indexOf(keyword);
            int colorEnd = keyword.length() + colorStart;
            title.setText(FundViewUtils.createColoredText(view.getContext(), name, colorStart, colorEnd, R.color.orange));
        } else {
            title.setText(name);
        }

        TextView code = view.findViewById(R.id.code);
        String code_search = item.scode;
        if (!FundStringUtil.isEmpty(keyword) && code_search.contains(keyword)) {
            int colorStart = code_search.indexOf(keyword);
            int colorEnd = keyword.length() + colorStart;
            code.setText(FundViewUtils.createColoredText(view.getContext(), code_search, colorStart, colorEnd, R.color.orange));
        } else {
            code.setText(code_search);
        }

        TextView yield = view.findViewById(R.id.yeild);
        yield.setTextColor(RateFormatUtils.getRateColor(item.yield));

        View coupon = view.findViewById(R.id.coupon);

        Button like = view.findViewById(R.id.btn_focus);
        LinearLayout ll_yield = view.findViewById(R.id.ll_yield);

        if (showYield) {
            ll_yield.setVisibility(View.VISIBLE);
        } else {
            ll_yield.setVisibility(View.GONE);
        }

        boolean hasCoupon = ProductTypeManager.hasCoupon(item.scode);
        if (hasCoupon) {
            coupon.setVisibility(View.VISIBLE);
        } else {
            coupon.setVisibility(View.GONE);
        }
        // NaN shows "--", and positive values get a plus sign, for example 3.456 becomes "+3.46%"
        // and -1.2 becomes "-1.20%". Zero shows "0.00%".
        if (Double.isNaN(item.yield)) {
            yield.setText("--");
        } else if (item.yield > 0) {
            yield.setText("+" + String.format("%.2f", item.yield) + "%");
        } else {
            yield.setText(String.format("%.2f", item.yield) + "%");
        }

        // A missing type is filled into the item itself from its code, so later binds skip the
        // lookup.
        if (TextUtils.isEmpty(item.stype)) {
            item.stype = ProductTypeManager.getProductType(item.scode);
        }

        // The label depends on the product type. The licai category blanks both the label and the
        // value formatted above. When none of the four types matches, yeild_text and the code's
        // visibility stay as the reused row had them.
        if (ProductTypeManager.isFundType(item.stype)) {
            code.setVisibility(View.VISIBLE);
            TextView yeild_text = view.findViewById(R.id.yeild_text);
            yeild_text.setText("近1年");
        } else if (ProductTypeManager.isPlanType(item.stype)) {
            code.setVisibility(View.VISIBLE);
            TextView yeild_text = view.findViewById(R.id.yeild_text);
            yeild_text.setText("近1年");
        } else if (ProductTypeManager.isXjbType(item.stype)) {
            code.setVisibility(View.GONE);
            TextView yeild_text = view.findViewById(R.id.yeild_text);
            yeild_text.setText("近7日年化");
        } else if (ProductTypeManager.isLicaiCategory(item.stype)) {
            code.setVisibility(View.VISIBLE);
            TextView yeild_text = view.findViewById(R.id.yeild_text);
            yeild_text.setText("");
            yield.setText("");
        }

        final String cancelLike = ResourceUtil.getString(AppConfig.getInstance().isXqApp() ? R.string.xq_cancel_like : R.string.dj_cancel_like);
        final String like_text = ResourceUtil.getString(AppConfig.getInstance().isXqApp() ? R.string.xq_like : R.string.dj_like);

        // Three states: focused shows the cancel text; not focused shows the like text in blue;
        // any other status shows a disabled like button.
        if (item.storeStatus == StoreStatus.HAS_FOCUSED.getStatus()) {
            like.setText(cancelLike);
            like.setTextColor(ResourceUtil.getColor(R.color.dj_text_level3_color));
            like.setBackgroundResource(R.drawable.bg_round_border_white);
            like.setEnabled(true);
        } else if (item.storeStatus == StoreStatus.NOT_FOCUSED.getStatus()) {
            like.setText(like_text);
            like.setTextColor(ResourceUtil.getColor(R.color.button_blue));
            like.setBackgroundResource(R.drawable.bg_round_button_blue_board);
            like.setEnabled(true);
        } else {
            like.setText(like_text);
            like.setTextColor(ResourceUtil.getColor(R.color.dj_text_level3_color));
            like.setBackgroundResource(R.drawable.bg_round_border_white);
            like.setEnabled(false);
        }
        // Listeners are set again on every bind so a recycled row reports the item it now shows.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(item);
                }
            }
        });

        like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // isLiked is read at click time, so once toggleLike has updated storeStatus
                    // the next click takes the opposite action.
                    listener.onLikeClick(item, item.storeStatus == StoreStatus.HAS_FOCUSED.getStatus());
                }
            }
        });

    }


    public void setItemListener(SearchResultListener listener) {
        this.listener = listener;
    }

    /**
     * Package-private; SearchHeaderView implements it to handle history clicks and like toggles.
     */
    interface SearchResultListener {
        void onItemClick(SearchItemRsp item);

        void onLikeClick(SearchItemRsp item, boolean isLiked);
    }
}
