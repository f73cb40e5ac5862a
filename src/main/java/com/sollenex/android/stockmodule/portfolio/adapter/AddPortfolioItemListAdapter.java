/*
 * Backs a list of stocks or cubes where each row offers an add button and opens a detail page when
 * tapped. Callers pick the data through setListType and the list setters. No setter calls
 * notifyDataSetChanged, so the caller must call it after changing data. getView reuses row views
 * through a ViewHolder tag and hands each row to bindStock or bindCube. Those methods fill name,
 * code, percent and market tag, and either show an added, disabled button or forward the item to
 * OnItemSelectListener.
 */
package com.sollenex.android.stockmodule.portfolio.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rensara.framework.router.DefaultUrlOpener;
import com.sollenex.android.commonui.theme2.DisplayUtils;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.model.Market;
import com.sollenex.android.stockmodule.model.manageportfolio.Cube;
import com.sollenex.gear.util.TextFormatter;
import com.sollenex.stock.StockDetailNavigator;
import com.sollenex.temp.stock.Stock;
import com.sollenex.util.PrivilegeConfig;
import com.sollenex.util.StockUtils;

import java.util.List;

public class AddPortfolioItemListAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    /**
     * 1 and 2 select the stocks list and 3 selects the cubes list; any other value makes getCount
     * return 0.
     */
    private int listType;
    private List<Stock> stocks;
    private List<Cube> cubes;
    private OnItemSelectListener listener;
    /**
     * When false the percent view is INVISIBLE rather than GONE, so it still takes its space in
     * the row, and binding skips filling its text.
     */
    private boolean showPercent = true;
    private Context context;

    public void setListType(int listType) {
        this.listType = listType;
    }

    public void setStocks(List<Stock> stocks) {
        this.stocks = stocks;
    }

    public void setCubes(List<Cube> cubes) {
        this.cubes = cubes;
    }

    public void setListener(OnItemSelectListener listener) {
        this.listener = listener;
    }

    public void setShowPercent(boolean showPercent) {
        this.showPercent = showPercent;
    }

    public AddPortfolioItemListAdapter(Context ctx) {
        this.inflater = LayoutInflater.from(ctx);
        this.context = ctx;
    }

    @Override
    public int getCount() {
        // Stocks and cubes are held separately; only the list that matches listType is counted,
        // and a null list counts as empty.
        if ((listType == 1 || listType == 2) && stocks != null) {
            return stocks.size();
        }

        if (listType == 3 && cubes != null) {
            return cubes.size();
        }


        return 0;
    }

    @Override
    public Object getItem(int position) {

        if ((listType == 1 || listType == 2) && stocks != null) {
            return stocks.get(position);
        }

        if (listType == 3 && cubes != null) {
            return cubes.get(position);
        }


        return null;
    }

    @Override
    public long getItemId(int position) {
        // Ids are element hash codes when the position is in range. Example with 3 stocks:
        // position 1 returns stocks.get(1).hashCode(); position -1 passes the size check, fails
        // the range check and returns -1; position 5 returns 0.
        if ((listType == 1 || listType == 2) && stocks != null && stocks.size() > position) {
            if (position >= 0 && position < stocks.size()) {
                return stocks.get(position).hashCode();
            }
            return position;
        }
        if (listType == 3 && cubes != null && cubes.size() > position) {
            if (position >= 0 && position < cubes.size()) {
                return cubes.get(position).hashCode();
            }
            return position;
        }
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.stock_list_item_portfolio_add, parent, false);

            ViewHolder holder = new ViewHolder();
            holder.container = convertView.findViewById(R.id.container);
            holder.nameView = (TextView) convertView.findViewById(R.id.stockName);
            holder.codeView = (TextView) convertView.findViewById(R.id.stockCode);
            holder.percentView = (TextView) convertView.findViewById(R.id.percent);
            holder.addedView = (TextView) convertView.findViewById(R.id.added);
            convertView.setTag(holder);
        }

        ViewHolder holder = (ViewHolder) convertView.getTag();
        // Visibility is set before binding because bindStock and bindCube check it to decide
        // whether to fill the percent text.
        holder.percentView.setVisibility(showPercent ? View.VISIBLE : View.INVISIBLE);
        final int type = listType;
        // Any type other than 1 or 2 is bound as a cube.
        if (type == 1 || type == 2) {
            final Stock stock = (Stock) getItem(position);
            bindStock(stock, holder);

        } else {
            final Cube cube = (Cube) getItem(position);
            bindCube(cube, holder);

        }
        return convertView;
    }

    private void bindStock(final Stock stock, ViewHolder holder) {
        holder.nameView.setText(stock.getName());
        holder.codeView.setText(stock.getSymbol());
        if (holder.percentView.getVisibility() == View.VISIBLE) {
            // Signed percentage with two decimals; the text color comes from PrivilegeConfig for
            // the same value.
            holder.percentView.setText(TextFormatter.formatSignedPercent(stock.getPercentage(), 2));
            holder.percentView.setTextColor(PrivilegeConfig.getInstance()
                    .resolveCode(Double.valueOf(stock.getPercentage())));
        }
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StockDetailNavigator.openStockDetail(context, stock, "extra_come_from_type", "00", null);
            }
        });

        // Rows are recycled, so both branches set the text, enabled state and color; nothing
        // carries over from the row's previous item.
        if (stock.isFollowing()) {
            holder.addedView.setText("已添加");
            holder.addedView.setEnabled(false);
            holder.addedView.setTextColor(DisplayUtils.getThemeColor(R.attr.attr_text_level4_color, context));
        } else {
            holder.addedView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onStockSelected(stock);
                        // The button is disabled only when a listener received the stock.
                        // isFollowing is not changed here, so a later rebind re-enables the button
                        // unless the caller updates the item.
                        holder.addedView.setEnabled(false);
                    }
                }
            });
            holder.addedView.setText("加自选");
            holder.addedView.setEnabled(true);
            holder.addedView.setTextColor(context.getResources().getColor(R.color.blu_level3));
        }

        // 若普通的股票，则需要添加市场icon
        if (listType == 1) {
            // The market tag is drawn as a left compound drawable on the code text. The last else
            // clears it so a recycled row does not keep an old tag, and type 2 rows always clear
            // it.
            if (StockUtils.isHK(stock.getType())) {
                holder.codeView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.tag_hk, 0, 0, 0);
            } else if (StockUtils.isUS(stock.getType())) {
                holder.codeView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.tag_us, 0, 0, 0);
            } else if (StockUtils.isFutures(stock.getType())) {
                holder.codeView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.tag_futures, 0, 0, 0);
            } else {
                holder.codeView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
        } else if (listType == 2) {
            holder.codeView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
    }

    private void bindCube(final Cube cube, ViewHolder holder) {
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("extra_cube_symbol", cube.getSymbol());
                bundle.putLong("extra_cube_id", cube.getId());
                DefaultUrlOpener.INSTANCE.open(context, "/cube", bundle);
            }
        });

        holder.nameView.setText(cube.getName());
        holder.codeView.setText(cube.getSymbol());
        if (holder.percentView.getVisibility() == View.VISIBLE) {
            holder.percentView.setText(TextFormatter.formatSignedPercent(cube.getPercentage(), 2));
            holder.percentView.setTextColor(PrivilegeConfig.getInstance()
                    .resolveCode(Float.valueOf(cube.getPercentage())));
        }
        if (cube.isFollowing()) {
            holder.addedView.setText("已添加");
            holder.addedView.setEnabled(false);
            holder.addedView.setTextColor(DisplayUtils.getThemeColor(R.attr.attr_text_level4_color, context));
        } else {
            holder.addedView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onCubeSelected(cube);
                    }
                }
            });

            holder.addedView.setText("加自选");
            holder.addedView.setEnabled(true);
            holder.addedView.setTextColor(context.getResources().getColor(R.color.blu_level3));
        }
        // The cube's market string is upper-cased and resolved with Market.valueOf, so it must be
        // non-null and name a known market. Cubes get only HK or US tags, never a futures tag.
        Market market = Market.valueOf(cube.getMarket().toUpperCase());
        if (market.isHK()) {
            holder.codeView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.tag_hk, 0, 0, 0);
        } else if (market.isUS()) {
            holder.codeView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.tag_us, 0, 0, 0);
        } else {
            holder.codeView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
    }

    /**
     * Child views of one row, stored as the row view's tag so the findViewById lookups run only
     * when a row is inflated.
     */
    static class ViewHolder {
        View container;
        TextView nameView;
        TextView codeView;
        TextView percentView;
        TextView addedView;
    }

    /**
     * Receives add-button clicks: onStockSelected for stock rows and onCubeSelected for cube rows.
     */
    public interface OnItemSelectListener {

        void onStockSelected(Stock stock);

        void onCubeSelected(Cube cube);
    }
}
