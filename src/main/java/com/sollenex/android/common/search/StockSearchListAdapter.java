/*
 * Renders Stock items as list rows, each showing the name, the symbol and a market tag. The name
 * and symbol are highlighted against the keyword stored through setKeyword. Each row's views are
 * found once and kept in a holder on the row, so recycled rows skip the lookups.
 */
package com.sollenex.android.common.search;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.util.DensityUtils;
import com.sollenex.gear.common.BaseGroupAdapter;
import com.sollenex.util.StockUtils;
import com.sollenex.temp.stock.Stock;

public class StockSearchListAdapter extends BaseGroupAdapter<Stock> {

    private LayoutInflater inflater;
    private String keyword;

    public StockSearchListAdapter(Context context) {
        super(context);
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated only when there is no recycled view, and its holder is stored as
        // the view's tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.trade_search_stock_item, parent, false);
            ViewHolder holder = new ViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.stock_name);
            holder.tagView = (ImageView) convertView.findViewById(R.id.stock_tag);
            holder.codeView = (TextView) convertView.findViewById(R.id.stock_code);
            convertView.setTag(holder);
        }

        Stock item = (Stock) getItem(position);
        ViewHolder holder = (ViewHolder) convertView.getTag();
        CharSequence name;
        CharSequence symbol;
        // A non-empty keyword highlights both name and symbol; otherwise plain spans are used.
        if (!TextUtils.isEmpty(keyword)) {
            name = DensityUtils.highlight(item.getName(), keyword);
            symbol = DensityUtils.highlight(item.getSymbol(), keyword);
        } else {
            name = new SpannableString(item.getName());
            symbol = new SpannableString(item.getSymbol());
        }
        holder.nameView.setText(name);
        holder.codeView.setText(symbol);

        // The US market is checked first, then HK. Otherwise the tag is set to GONE so that a
        // recycled row does not keep the previous item's tag.
        if (StockUtils.isUsMarket(item.getType())) {
            holder.tagView.setVisibility(View.VISIBLE);
            holder.tagView.setImageResource(R.drawable.tag_us);
        } else if (StockUtils.isHkMarket(Integer.valueOf(item.getType()))) {
            holder.tagView.setVisibility(View.VISIBLE);
            holder.tagView.setImageResource(R.drawable.tag_hk);
        } else {
            holder.tagView.setVisibility(View.GONE);
        }

        return convertView;
    }

    private class ViewHolder {
        TextView nameView;
        ImageView tagView;
        TextView codeView;
    }

    /**
     * Only stores the keyword. Rows already drawn keep their old highlighting until getView runs
     * for them again.
     */
    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }
}
