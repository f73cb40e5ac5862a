/*
 * Lists share-holding data for one quote in a paged RecyclerView. onCreate reads the quote and
 * title from the intent extras, builds a TongAdapter and wires load-more to a ShareHoldingLoader.
 * initDataLoader gives that loader the same items list and adapter. The first element of items is
 * typed as a header and bound from the whole list by a TongHolder.HeaderHolder. Every other
 * element is bound from its shareHolding field by a TongHolder.Holder.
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
import com.sollenex.android.stockmodule.quotecenter.widget.CommonLinearLayoutManager;
import com.sollenex.android.stockmodule.view.CustomLoadMoreView;
import com.sollenex.temp.stock.StockQuote;

import java.util.ArrayList;

public class TongActivity extends StockModuleBaseActivity {
    private StockQuote quote;
    private RecyclerView recyclerView;
    /**
     * These are the type ids returned by the delegate and matched in bindHolder.
     */
    private final int headerType = 8;
    private final int itemType = 9;
    /**
     * The loader fills this list, and the adapter, itemTypeOf and the header holder read it.
     */
    ArrayList<FundBaseBean> items = new ArrayList<>();
    TongAdapter adapter;
    ShareHoldingLoader dataLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stock_detail_page_list_fragment);
        // Without extras, quote stays null and is passed on as null to the loader and to every
        // holder.
        if (getIntent() != null && getIntent().getExtras() != null) {
            quote = getIntent().getExtras().getParcelable("quote");
            this.setTitle(getIntent().getExtras().getString("title"));
        }
        recyclerView = findViewById(R.id.nested_list_view);
        recyclerView.setLayoutManager(new CommonLinearLayoutManager(this));
        adapter = new TongAdapter(this);
        adapter.setLoadMoreView(new CustomLoadMoreView());
        adapter.setEmptyView(R.layout.empty_view, recyclerView);
        // Keeps the header visible even while the empty view is shown.
        adapter.setHeaderAndEmpty(true);
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // dataLoader is assigned in initDataLoader later in this onCreate, before any
                // load-more callback.
                dataLoader.loadMore();
            }
        }, recyclerView);
        recyclerView.setAdapter(adapter);
        initDataLoader();
    }

    private void initDataLoader() {
        // On a second call the existing loader is reused, and refresh runs only while items is
        // empty, so loaded data is not fetched again.
        if (dataLoader == null) {
            dataLoader = new ShareHoldingLoader(items, quote, adapter);
        }
        adapter.setNewData(items);
        if (items.size() == 0) {
            dataLoader.refresh();
        }

    }

    public class TongAdapter extends BaseQuickAdapter {
        Context context;

        public TongAdapter(Context context) {
            super(null);
            this.context = context;
            setMultiTypeDelegate(new MultiTypeDelegate<FundBaseBean>() {
                @Override
                protected int getItemType(FundBaseBean data) {
                    return itemTypeOf(data);
                }

                protected int itemTypeOf(FundBaseBean data) {
                    // indexOf uses equals and the first match, so position 0, and any element
                    // equal to it, gets the header type.
                    if (items.indexOf(data) == 0) {
                        return headerType;
                    } else {
                        return itemType;
                    }
                }
            });
            // Each type id maps to a layout, and the delegate supplies that layout id when a
            // holder is created.
            getMultiTypeDelegate().registerItemType(headerType, R.layout.item_fund_share_holding_header)
                    .registerItemType(itemType, R.layout.item_fund_share_holding);
        }

        @Override
        protected BaseViewHolder createBaseViewHolder(ViewGroup parent, int viewType) {
            View view = getItemView(viewType, parent);
            // This int is a layout resource id: it is inflated by getItemView and compared with
            // the item layout. Any other layout gets the header holder.
            if (viewType == R.layout.item_fund_share_holding) {
                return new TongHolder.Holder(context, view, quote);
            } else {
                // The header holder receives the loader. Holders are created only after onCreate
                // has run initDataLoader, so it is already assigned.
                return new TongHolder.HeaderHolder(context, view, quote, dataLoader);
            }
        }

        @Override
        protected void convert(BaseViewHolder helper, Object item) {
            bindHolder(helper, (FundBaseBean) item);
        }

        protected void bindHolder(BaseViewHolder viewHolder, FundBaseBean data) {
            // getItemViewType returns the delegate's type id, 8 or 9.
            int position = viewHolder.getItemViewType();
            switch (position) {
                case headerType:
                    if (viewHolder instanceof TongHolder.HeaderHolder && data != null) {
                        TongHolder.HeaderHolder header = (TongHolder.HeaderHolder) viewHolder;
                        // The header always binds from the full items list, not only from its own
                        // element.
                        header.bindData(items);
                    }
                    break;
                case itemType:
                    // A null element or a holder of another class is skipped, so its view keeps
                    // its previous content.
                    if (viewHolder instanceof TongHolder.Holder && data != null) {
                        TongHolder.Holder holder = (TongHolder.Holder) viewHolder;
                        // Only the shareHolding field of the element is handed to the holder.
                        holder.bindHolding(data.shareHolding);
                    }
                    break;
            }
        }
    }
}
