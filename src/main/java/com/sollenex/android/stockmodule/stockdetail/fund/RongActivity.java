/*
 * Lists margin-trading data for one quote in a paged RecyclerView. onCreate reads the quote and
 * title from the intent extras, builds a RongAdapter and wires load-more to a
 * FundMarginTradingLoader. initDataLoader gives that loader the same items list and adapter.
 * RongAdapter gives the first element of items a header layout and every other element an item
 * layout, each with its own MarginTradingHolder class.
 */
package com.sollenex.android.stockmodule.stockdetail.fund;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.util.MultiTypeDelegate;
import com.sollenex.android.stockmodule.R;
import com.sollenex.stock.StockModuleBaseActivity;
import com.sollenex.android.stockmodule.model.FundBaseBean;
import com.sollenex.android.stockmodule.quotecenter.fundlist.FundMarginTradingLoader;
import com.sollenex.android.stockmodule.quotecenter.subpage.MarginTradingHolder;
import com.sollenex.android.stockmodule.quotecenter.widget.CommonLinearLayoutManager;
import com.sollenex.android.stockmodule.view.CustomLoadMoreView;
import com.sollenex.temp.stock.StockQuote;

import java.util.ArrayList;

public class RongActivity extends StockModuleBaseActivity {
    private StockQuote quote;
    private RecyclerView recyclerView;
    /**
     * These are the type ids returned by the delegate and matched in bindHolder.
     */
    private final int headerType = 3;
    private final int itemType = 4;
    FundMarginTradingLoader dataLoader;
    /**
     * The loader, the adapter and the header rule in itemTypeOf all share this list.
     */
    ArrayList<FundBaseBean> items = new ArrayList<>();
    RongAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stock_detail_page_list_fragment);
        // Without extras, quote stays null and is passed on as null to the loader and the holders.
        if (getIntent() != null && getIntent().getExtras() != null) {
            quote = getIntent().getExtras().getParcelable("quote");
            this.setTitle(getIntent().getExtras().getString("title"));
        }

        recyclerView = findViewById(R.id.nested_list_view);
        recyclerView.setLayoutManager(new CommonLinearLayoutManager(this));
        adapter = new RongAdapter(this);
        adapter.setLoadMoreView(new CustomLoadMoreView());
        adapter.setEmptyView(R.layout.empty_view, recyclerView);
        // Keeps the header visible even while the empty view is shown.
        adapter.setHeaderAndEmpty(true);
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // dataLoader is assigned in initDataLoader, which runs later in this same
                // onCreate, before any load-more callback can fire.
                dataLoader.loadNextPage();
            }
        }, recyclerView);
        recyclerView.setAdapter(adapter);
        initDataLoader();
    }
    private void initDataLoader() {
        // On a second call the existing loader is reused, and the first page is requested only
        // while items is still empty.
        if (dataLoader==null){
            dataLoader=new FundMarginTradingLoader(items,quote,adapter);
        }
        adapter.setNewData(items);
        if (items.size()==0){
            dataLoader.loadFirstPage();
        }

    }

    public class RongAdapter extends BaseQuickAdapter {
        Context context;
        public RongAdapter(Context context) {
            super(null);
            this.context=context;
            setMultiTypeDelegate(new MultiTypeDelegate<FundBaseBean>() {
                @Override
                protected int getItemType(FundBaseBean data) {
                    return itemTypeOf(data);
                }

                protected int itemTypeOf(FundBaseBean data) {
                    // indexOf matches by equals and returns the first match, so the element at
                    // position 0, and any element equal to it, is typed as a header.
                    if (items.indexOf(data) == 0) {
                        return headerType;
                    } else {
                        return itemType;
                    }
                }
            });
            // Each type id is tied to a layout, and the delegate supplies that layout id when a
            // holder is created.
            getMultiTypeDelegate().registerItemType(headerType, R.layout.item_fund_margin_trading_header)
                    .registerItemType(itemType, R.layout.item_fund_margin_trading);
        }

        @Override
        protected BaseViewHolder createBaseViewHolder(ViewGroup parent, int viewType) {
            // This int is both inflated by getItemView and compared with a layout id, so it is a
            // layout resource id, not the 3 or 4 type id. Any other layout gets a Header holder.
            View view = getItemView(viewType, parent);
            if (viewType == R.layout.item_fund_margin_trading) {
                return new MarginTradingHolder.Item(context, view, quote);
            } else {
                return new MarginTradingHolder.Header(context, view, quote);
            }
        }

        @Override
        protected void convert(BaseViewHolder helper, Object item) {
            bindHolder(helper, (FundBaseBean) item);
        }

        protected void bindHolder(BaseViewHolder viewHolder, FundBaseBean data) {
            // getItemViewType returns the delegate's type id, 3 or 4.
            int position = viewHolder.getItemViewType();
            switch (position) {
                case headerType:
                    if (viewHolder instanceof MarginTradingHolder.Header  && data != null) {
                        MarginTradingHolder.Header header = (MarginTradingHolder.Header) viewHolder;
                        // The header binds from the whole items list, not from its own element.
                        header.bindData(items, null, false);
                    }
                    break;
                case itemType:
                    // A null element or a holder of another class is left unbound, so its view
                    // keeps its previous content.
                    if (viewHolder instanceof MarginTradingHolder.Item && data != null) {
                        MarginTradingHolder.Item holder = (MarginTradingHolder.Item) viewHolder;
                        holder.bind(data);
                    }
                    break;
            }
        }
    }
}
