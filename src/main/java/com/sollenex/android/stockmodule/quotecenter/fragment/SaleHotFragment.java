/*
 * Lists hot-selling funds in a ListView. loadPage calls the /search/sale_hot endpoint through
 * MultiRankFragment.request, parses the items into SaleData and stores them in items, which
 * SaleHotAdapter renders. Row 0 is a header row backed by a placeholder entry added whenever the
 * response reports page 1. currentPage comes from the response and reload reuses it. Tapping a
 * fund row opens a page for its fdCode.
 */
package com.sollenex.android.stockmodule.quotecenter.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.rensara.framework.base.GsonHolder;
import com.rensara.framework.log.debug.LogManager;
import com.rensara.framework.router.DefaultUrlOpener;
import com.sollenex.android.common.format.NetworkUtils;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.model.SaleData;
import com.sollenex.android.stockmodule.quotecenter.topliststore.EmptyStateManager;
import com.sollenex.android.stockmodule.view.BaseLazyTabFragment;
import com.sollenex.gear.util.TextFormatter;
import com.sollenex.temp.AppBaseActivity;
import com.sollenex.util.PrivilegeConfig;

import java.util.ArrayList;
import java.util.List;

public class SaleHotFragment extends BaseLazyTabFragment {
    ListView listView;
    /**
     * Updated from the response's current_page; a value of 1 resets items.
     */
    int currentPage = 1;
    SaleHotAdapter saleAdapter;
    String market = "";
    /**
     * Shared between loadPage and the adapter; once a page-1 response arrives, index 0 holds the
     * header placeholder.
     */
    List<SaleData> items = new ArrayList<>();
    PrivilegeConfig colorProvider = PrivilegeConfig.getInstance();

    public static SaleHotFragment newInstance(String market) {
        SaleHotFragment f = new SaleHotFragment();
        Bundle b = new Bundle();
        b.putString("args_market", market);
        f.setArguments(b);
        return f;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // The market key, used only to cancel the empty state in EmptyStateManager after a
            // successful load; defaults to an empty string.
            market = getArguments().getString("args_market", "");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The ListView outlives view recreation, so the adapter is built and the first load
        // started only once; later calls return the same list.
        if (listView == null) {
            listView = new ListView(getContext());
            listView.setDividerHeight(0);
            saleAdapter = new SaleHotAdapter();
            listView.setAdapter(saleAdapter);
            loadPage(currentPage);
        }
        return listView;
    }

    public void reload() {
        loadPage(currentPage);
    }

    void loadPage(int page) {
        // The request always carries an empty parameter object.
        JsonObject param = new JsonObject();
        MultiRankFragment.request("/search/sale_hot", "get", param, new MultiRankFragment.ResultCallback() {
            @Override
            public void onSuccess(JsonElement element) {
                // Every successful callback cancels the empty state before the body is checked.
                EmptyStateManager.Companion.getInstance().cancel(market);
                if (element.isJsonObject()) {
                    JsonObject object = element.getAsJsonObject();
                    // Only result_code 0 is applied; other codes or a body that is not an object
                    // leave the list unchanged.
                    if (object.has("result_code") && object.get("result_code").getAsInt() == 0) {
                        JsonObject data = object.get("data").getAsJsonObject();
                        if (data.has("current_page")) {
                            currentPage = data.get("current_page").getAsInt();
                        }
                        List<SaleData> sale = GsonHolder.INSTANCE.getGson().fromJson(data.get("items"), new TypeToken<List<SaleData>>() {
                        }.getType());
                        // Page 1 replaces the contents and reinserts the header placeholder with
                        // fType "title"; any other page is appended after the existing items.
                        if (currentPage == 1) {
                            items.clear();
                            SaleData item = new SaleData();
                            item.fType = "title";
                            items.add(item);
                        }
                        items.addAll(sale);
                        saleAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onFailure() {
                // The error message appears only when the device is offline and the host activity
                // implements IErrorMessageHolder; other failures are silent.
                if (!NetworkUtils.isConnected(getContext())) {
                    if (getActivity() instanceof QuoteCenterContainerFragment.IErrorMessageHolder) {
                        ((QuoteCenterContainerFragment.IErrorMessageHolder) getActivity()).showErrorMessage(ResourceUtil.getString(R.string.net_error));
                    }
                }
            }
        }, (AppBaseActivity) getActivity());
    }

    /**
     * Renders items directly, so getCount includes the header placeholder.
     */
    public class SaleHotAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View cell;
            // Relies on the placeholder sitting at index 0 of items; a new row is inflated on
            // every call.
            if (position == 0) {
                //第一个是表头
                cell = LayoutInflater.from(parent.getContext()).inflate(R.layout.stock_rank_list_title, parent, false);
                ((TextView) cell.findViewById(R.id.title_colum_one)).setText("名称");
                ((TextView) cell.findViewById(R.id.title_colum_two)).setText("净值");
                ((TextView) cell.findViewById(R.id.title_colum_three)).setText("日涨幅");
            } else {
                cell = LayoutInflater.from(parent.getContext()).inflate(R.layout.quote_center_fund_list_item, parent, false);
                final SaleData saleData = items.get(position);
                ((TextView) cell.findViewById(R.id.stock_name)).setText(saleData.fdName);
                ((TextView) cell.findViewById(R.id.stock_code)).setText(saleData.fdCode);
                // If reading navGrtd throws, the error is logged and value stays 0, so the row
                // shows a zero change with its matching color.
                double value = 0;
                try {
                    value = saleData.navGrtd;
                } catch (Exception e) {
                    LogManager.instance.error(e);
                }
                final TextView twoTv = cell.findViewById(R.id.column_two);
                if (!TextFormatter.isEmpty(saleData.unitNav)) {
                    twoTv.setText(saleData.unitNav);
                } else {
                    twoTv.setText("--");
                }
                final TextView textView = cell.findViewById(R.id.column_three);
                // The color is resolved before the NaN check, so a NaN value still goes through
                // resolveCode while its text becomes "--".
                textView.setTextColor(colorProvider.resolveCode(value));
                if (Double.isNaN(value)) {
                    textView.setText("--");
                } else {
                    textView.setText(TextFormatter.formatSignedPercent(value, 2));
                }
                cell.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Builds a fund page address from fdCode and opens it through
                        // DefaultUrlOpener with the fragment's context.
                        String url = "https://fund-shop.example/info/" + saleData.fdCode + "?channel=YOUR_CHANNEL_ID";
                        DefaultUrlOpener.INSTANCE.open(getContext(), url);
                    }
                });
            }
            return cell;
        }
    }
}
