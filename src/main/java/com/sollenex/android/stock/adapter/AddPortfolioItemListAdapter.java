/*
 * List adapter for adding stocks or cubes to a portfolio, where mode picks the data source: 1 and
 * 2 read the stocks list, 3 reads cubes, and any other mode shows nothing. The caller sets mode
 * and data through the setters. getView then inflates or reuses a row, fills a ViewHolder once,
 * and hands the row to bindStock or bindCube. Rows already followed show the added label, and the
 * rest show an add button that forwards the item to the ItemActionListener. Tapping a row opens
 * the stock or cube detail screen.
 */
package com.sollenex.android.stock.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.util.IntentFactory;
import com.sollenex.android.cube.CubeActivity;
import com.sollenex.android.cube.model.Cube;
import com.sollenex.android.cube.model.Market;
import com.sollenex.market.MarketUtil;
import com.sollenex.temp.stock.Stock;

import java.util.List;

public class AddPortfolioItemListAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<Stock> stocks;
    private List<Cube> cubes;
    private ItemActionListener listener;
    private Context context;
    /**
     * Selects the data set: 1 or 2 for stocks, 3 for cubes. The default of 0 gives an empty list.
     */
    private int mode;

    /**
     * The setters only replace references and do not notify, so the caller has to call
     * notifyDataSetChanged before the list redraws.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setStocks(List<Stock> stocks) {
        this.stocks = stocks;
    }

    public void setCubes(List<Cube> cubes) {
        this.cubes = cubes;
    }

    public void setListener(ItemActionListener listener) {
        this.listener = listener;
    }

    public AddPortfolioItemListAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    public int getCount() {
        // For example, mode 2 with 5 stocks gives 5, and mode 3 with cubes null gives 0.
        if ((mode == 1 || mode ==2) && stocks != null) {
            return stocks.size();
        }
        if (mode == 3 && cubes != null) {
            return cubes.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        if ((mode == 1 || mode ==2) && stocks != null) {
            return  stocks.get(position);
        }
        if (mode == 3 && cubes != null) {
            return cubes.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The item's hashCode serves as the id when the position is in range. The inner check only
        // adds the negative-position case, which falls back to the position itself. A position
        // past the end, or a mode with no data, gives 0.
        if ((mode == 1 || mode ==2) && stocks != null && stocks.size() > position) {
            if (position >= 0 && position < stocks.size()) {
                return stocks.get(position).hashCode();
            }
            return position;
        }
        if (mode == 3 && cubes != null && cubes.size() > position) {
            if (position >= 0 && position < cubes.size()) {
                return cubes.get(position).hashCode();
            }
            return position;
        }
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Subviews are looked up once per new row. The holder is stored as the row's tag, so a
        // reused row skips the findViewById calls.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.stock_list_item_portfolio_add, parent, false);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.container  = convertView.findViewById(R.id.container);
            viewHolder.nameText = (TextView) convertView.findViewById(R.id.stockName);
            viewHolder.codeText = (TextView) convertView.findViewById(R.id.stockCode);
            viewHolder.addButton = (ImageView) convertView.findViewById(R.id.add_attention);
            viewHolder.addedText = (TextView) convertView.findViewById(R.id.added);
            viewHolder.typeIcon = (ImageView) convertView.findViewById(R.id.stock_type_icon);

            convertView.setTag(viewHolder);

        }
        ViewHolder viewHolder = (ViewHolder) convertView.getTag();

        // Modes other than 1 and 2 take the cube branch.
        if (mode == 1 || mode == 2) {
            bindStock((Stock) getItem(position), viewHolder);
        } else {
            bindCube((Cube) getItem(position), viewHolder);
        }
        return convertView;
    }

    private void bindStock(final Stock stock, ViewHolder viewHolder) {
        viewHolder.nameText.setText(stock.getName());
        viewHolder.codeText.setText(stock.getCode());

        // Listeners are set on every bind and replace those from the row's previous item, so a
        // recycled row acts on the stock it now shows.
        viewHolder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = IntentFactory.createStockIntent(context, stock);
                context.startActivity(intent);
            }
        });
        // Each branch sets both visibilities, because a recycled row may still carry the other
        // state.
        if (stock.isFollowing()) {
            viewHolder.addedText.setVisibility(View.VISIBLE);
            viewHolder.addButton.setVisibility(View.GONE);
        } else {
            viewHolder.addButton.setVisibility(View.VISIBLE);
            viewHolder.addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onAddStock(stock);
                    }
                }
            });
            viewHolder.addedText.setVisibility(View.GONE);
        }
        // Mode 1 marks HK and US stocks by their type with a tag icon, and mode 2 always hides the
        // icon.
        if (mode == 1) {
            if (MarketUtil.isHK(stock.getType())) {
                viewHolder.typeIcon.setVisibility(View.VISIBLE);
                viewHolder.typeIcon.setImageResource(R.drawable.tag_hk);
            } else if (MarketUtil.isUS(stock.getType())) {
                viewHolder.typeIcon.setVisibility(View.VISIBLE);
                viewHolder.typeIcon.setImageResource(R.drawable.tag_us);
            } else {
                viewHolder.typeIcon.setVisibility(View.GONE);
            }
        } else if (mode == 2) {
            viewHolder.typeIcon.setVisibility(View.GONE);
        }
    }

    private void bindCube(final Cube cube, ViewHolder viewHolder) {
        viewHolder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens CubeActivity with the cube's symbol and id as extras.
                Intent intent = new Intent(context, CubeActivity.class);
                intent.putExtra("extra_cube_symbol", cube.getSymbol());
                intent.putExtra("extra_cube_id", cube.getId());
                context.startActivity(intent);
            }
        });
        viewHolder.nameText.setText(cube.getName());
        viewHolder.codeText.setText(cube.getSymbol());
        if (cube.isFollowing()) {
            viewHolder.addedText.setVisibility(View.VISIBLE);
            viewHolder.addButton.setVisibility(View.GONE);
        } else {
            viewHolder.addButton.setVisibility(View.VISIBLE);
            viewHolder.addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onAddCube(cube);
                    }
                }
            });
            viewHolder.addedText.setVisibility(View.GONE);
        }

        // The market string is upper-cased before it goes to Market.valueOf.
        Market market =  Market.valueOf(cube.getMarket().toUpperCase());
        if (market.isHK()) {
            viewHolder.typeIcon.setVisibility(View.VISIBLE);
            viewHolder.typeIcon.setImageResource(R.drawable.tag_hk);
        } else if (market.isUS()) {
            viewHolder.typeIcon.setVisibility(View.VISIBLE);
            viewHolder.typeIcon.setImageResource(R.drawable.tag_us);
        } else {
            viewHolder.typeIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Called only from the add button, which appears only on rows that are not yet followed.
     */
    public interface ItemActionListener {
        void onAddStock(Stock stock);
        void onAddCube(Cube cube);
    }

    /**
     * Holds the row's subviews. Being static, it keeps no reference to the adapter.
     */
    static class ViewHolder {
        View container;
        TextView nameText;
        TextView codeText;
        ImageView addButton;
        TextView addedText;
        ImageView typeIcon;
    }
}
