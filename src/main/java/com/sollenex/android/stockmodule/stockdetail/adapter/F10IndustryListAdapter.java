/*
 * A list adapter that shows one header row followed by one row per stock quote. Position 0 always
 * uses the header layout, and every later position maps to quotes[position - 1]. Each quote row
 * shows the name, the symbol (with a delay label in some cases), the price, a coloured percent or
 * suspended label, and a market tag. Tapping a row turns every quote into a Stock and opens the
 * detail list at that row's index. When quotes is null or empty the count is 0, so not even the
 * header is shown.
 */
package com.sollenex.android.stockmodule.stockdetail.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollenex.android.commonui.widget.AutoResizeTextView;
import com.sollenex.android.base.util.DensityUtils;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.click.DebouncedClickListener;
import com.sollenex.gear.util.TextFormatter;
import com.sollenex.util.PrivilegeConfig;
import com.sollenex.util.StockUtils;
import com.sollenex.privilege.model.UserPrivilegeManager;
import com.sollenex.stock.StockDetailNavigator;
import com.sollenex.temp.stock.Stock;
import com.sollenex.temp.stock.StockQuote;
import com.sollenex.temp.stock.StockStatus;

import java.util.ArrayList;
import java.util.List;

public class F10IndustryListAdapter extends BaseAdapter {
    private Context context;
    private List<StockQuote> quotes;
    private List<String> delayedSymbols;
    private LayoutInflater inflater;
    private PrivilegeConfig quoteConfig;
    private final UserPrivilegeManager accountManager;

    /**
     * Number of leading header rows. getCount adds it, and getItem and the click handler subtract
     * it to map a list position to a quote index, e.g. position 3 -> quotes.get(2).
     */
    private final int headerCount = 1;

    public F10IndustryListAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        quoteConfig = PrivilegeConfig.getInstance();
        accountManager = UserPrivilegeManager.getInstance();
    }

    @Override
    public int getViewTypeCount() {
        // There are two layouts, the header (type 0) and the quote row (type 1). These must match
        // getItemViewType so the list only recycles a view into a row of the same layout.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        if (type == 0) {
            // The header has no data to bind, so a recycled header view is returned unchanged.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.stock_list_f10_industry_header, parent, false);
                HeaderViewHolder holder = new HeaderViewHolder(convertView);
                convertView.setTag(holder);
            }
        } else {
            if (type == 1) {
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_stock_f10_industry_list, parent, false);
                    ItemViewHolder holder = new ItemViewHolder(convertView);
                    convertView.setTag(holder);
                }
                ItemViewHolder holder = (ItemViewHolder) convertView.getTag();
                // position - 1 turns the list position into a quote index, which assumes the
                // single header sits at position 0.
                holder.bind(convertView, quotes.get(position - 1), position);
            } else {
                return null;
            }

        }
        return convertView;
    }

    @Override
    public int getCount() {
        // An empty or null quote list hides the header too, because the count drops to 0 rather
        // than 1.
        if (quotes == null || quotes.isEmpty()) {
            return 0;
        } else {
            return quotes.size() + headerCount;
        }
    }

    @Override
    public Object getItem(int position) {
        // Header positions and empty lists have no backing quote, so they yield null.
        if (quotes != null && quotes.size() > 0 && position >= headerCount) {
            return quotes.get(position - headerCount);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public class HeaderViewHolder {
        public HeaderViewHolder(View convertView) {
        }
    }

    /**
     * Caches the row's child views, looked up once when the row is inflated and reused each time
     * the row is recycled.
     */
    public class ItemViewHolder {
        AutoResizeTextView nameView;
        TextView codeView;
        TextView changeView;
        TextView percentView;
        ImageView tagView;

        public ItemViewHolder(View converView) {
            nameView = converView.findViewById(R.id.stock_name);
            codeView = converView.findViewById(R.id.stock_code);
            changeView = converView.findViewById(R.id.column_two);
            percentView = converView.findViewById(R.id.column_three);
            tagView = converView.findViewById(R.id.stockTag);
        }

        public void bind(View converView, final StockQuote quote, final int position) {
            // update theme color
            TypedArray typedArray = context.getTheme().obtainStyledAttributes(new int[]{R.attr.attr_text_level1_color});
            // The theme's level-1 text colour is resolved from the attribute's resource id on
            // every bind and applied to both value columns before the change colour is set.
            int defaultColor = context.getResources().getColor(typedArray.getResourceId(0, 0));
            typedArray.recycle();
            changeView.setTextColor(defaultColor);
            percentView.setTextColor(defaultColor);

            changeView.setVisibility(TextView.VISIBLE);
            percentView.setVisibility(TextView.VISIBLE);
            // set the initial text size to 16sp
            nameView.setTextSize(16.0F);
            // The name restarts from 16 on each bind, with a floor of 12dp converted to pixels, so
            // a recycled row does not keep the size used for an earlier name.
            nameView.resetTextSize();
            nameView.setMinTextSize(DensityUtils.dp2px(context, 12.0F));
            nameView.setText(quote.name);

            // The delay label applies only to HK quotes when the account is not realtime and
            // delayedSymbols is set but lacks this symbol. A null delayedSymbols shows the plain
            // symbol.
            if (StockUtils.isHk(quote.type) && !accountManager.isRealtime() &&
                    delayedSymbols != null && !delayedSymbols.contains(quote.symbol)) {
                codeView.setText(String.format("%s 延时", quote.symbol));
            } else {
                codeView.setText(quote.symbol);
            }

            // The price is formatted with the quote's own tick size.
            changeView.setText(StockUtils.formatPrice(quote.tickSize, quote.current));
            // One colour, chosen from the sign of the percent, is used for both the price and the
            // percent columns.
            int changeColor = quoteConfig.resolveCode(quote.percent);

            changeView.setTextColor(changeColor);

            // A suspended quote shows a suspended label instead of the percent, but it is still
            // coloured by its percent.
            if (quote.status == StockStatus.SUSPEND.value()) {
                percentView.setText("停牌");
            } else {
                percentView.setText(TextFormatter.formatPercent(quote.percent, 2));
            }

            percentView.setTextColor(changeColor);

            // The US check runs before the HK check. Any other market hides the tag so that a
            // recycled row does not keep a stale icon.
            if (StockUtils.isUs(quote.type)) {
                tagView.setVisibility(View.VISIBLE);
                tagView.setImageResource(R.drawable.tag_us);
            } else if (StockUtils.isHk(quote.type)) {
                tagView.setVisibility(View.VISIBLE);
                tagView.setImageResource(R.drawable.tag_hk);
            } else {
                tagView.setVisibility(View.GONE);
            }

            // A new listener is set on each bind so the captured position always matches the row
            // currently shown.
            converView.setOnClickListener(new DebouncedClickListener() {

                @Override
                protected void onSingleClick(View v) {
                    // Guards against the list having been emptied between binding and the click.
                    if (quotes == null || quotes.size() <= 0) {
                        return;
                    }

                    // The whole list is passed so the detail screen can page between stocks,
                    // starting at the tapped quote (position - headerCount). The caller's class
                    // name is passed under the come-from extra.
                    ArrayList<Stock> stocks = new ArrayList<Stock>();
                    for (StockQuote quote : quotes) {
                        Stock stock = new Stock(quote);
                        stocks.add(stock);
                    }
                    StockDetailNavigator.openStockDetailList(context, stocks,
                            position - headerCount, "extra_come_from_activity", context.getClass().getName(), null);
                }
            });
        }
    }
}
