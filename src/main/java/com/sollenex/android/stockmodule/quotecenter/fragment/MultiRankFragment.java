/*
 * Shows fund rankings as an expandable list with one group per fund category. onViewCreated builds
 * the adapter, registers an observer that expands the first group on each data change, and
 * requests the filter config. Each category in the config becomes a group and starts its own
 * request for the top five funds. Those rows are stored in the adapter under the category name,
 * with a title row in front. The static request method turns a JSON parameter object into a string
 * map, sends it as GET or POST through the shared HTTP service and reports back through
 * ResultCallback. Pull-to-refresh repeats the whole chain.
 */
package com.sollenex.android.stockmodule.quotecenter.fragment;

import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import androidx.annotation.Nullable;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.rensara.framework.base.GsonHolder;
import com.rensara.framework.log.debug.LogManager;
import com.sollenex.android.client.HostBoundListener;
import com.sollenex.android.client.parser.ResponseParser;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.commonui.widget.Callback;
import com.sollenex.android.common.widget.ptr.PullToRefreshBase;
import com.sollenex.android.common.widget.ptr.PullToRefreshExpandableListView;
import com.sollenex.android.common.format.NetworkUtils;
import com.sollenex.android.foundation.FoundationConfig;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.foundation.http.SNBFNetworkException;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.common.ui.fragment.ThemedFragment;
import com.sollenex.android.stockmodule.model.RankFilterConf;
import com.sollenex.android.stockmodule.model.RankItem;
import com.sollenex.android.stockmodule.quotecenter.adapter.RankExpandableAdapter;
import com.sollenex.android.stockmodule.quotecenter.topliststore.EmptyStateManager;
import com.sollenex.android.stockmodule.util.FundApi;
import com.sollenex.temp.AppBaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class MultiRankFragment extends ThemedFragment implements Callback {

    /**
     * Ranking kind from the arguments, sent as the type of the filter-config request.
     */
    String rankType;
    PullToRefreshExpandableListView listView;

    /**
     * onCreate reads back the type and args_market entries.
     */
    public static MultiRankFragment newInstance(String rankType, String param, String market) {
        MultiRankFragment fragment = new MultiRankFragment();
        Bundle bundle = new Bundle();
        bundle.putString("type", rankType);
        bundle.putString("arg_page_title", param);
        bundle.putString("args_market", market);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        rankType = getArguments().getString("type");
        // market defaults to empty and is the key passed to EmptyStateManager.cancel on each
        // successful response.
        market = getArguments().getString("args_market", "");

    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return themedInflater.inflate(R.layout.stock_multi_ranks_list_view, container, false);
    }

    @Override
    public void onViewCreated(@NotNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = (PullToRefreshExpandableListView) getView().findViewById(R.id.stock_list);
        listView.setVerticalScrollBarEnabled(false);
        // The adapter must exist before expandFirstGroupOnChange runs, because that method
        // registers its observer on it.
        adapter = new RankExpandableAdapter(getActivity(), themedInflater);
        ExpandableListView refreshExp = (ExpandableListView) listView.getRefreshableView();
        refreshExp.setGroupIndicator(null);
        refreshExp.setAdapter(adapter);

        expandFirstGroupOnChange();
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh reloads the config, which refetches every group. The refresh
                // indicator is ended in the loadFundRanks callbacks, or in the config callbacks
                // when no group is requested.
                reload();
            }
        });
        loadFilterConf();
    }

    /**
     * Result contract for request: the raw JSON body on success, and no detail on failure.
     */
    public interface ResultCallback {
        void onSuccess(JsonElement response);

        void onFailure();
    }


    public void reload() {
        loadFilterConf();
    }

    /**
     * Asks for the category config. Only a JSON object with result_code 0 is parsed, from its data
     * object into RankFilterConf.
     */
    void loadFilterConf() {
        JsonObject param = new JsonObject();
        param.addProperty("type", rankType);

        MultiRankFragment.request("/v3/filter/conf", "get", param, new MultiRankFragment.ResultCallback() {
            @Override
            public void onSuccess(JsonElement response) {

                EmptyStateManager.Companion.getInstance().cancel(market);
                boolean groupsRequested = false;
                if (response.isJsonObject()) {
                    JsonObject responseObject = response.getAsJsonObject();
                    if (responseObject.has("result_code") && responseObject.get("result_code").getAsInt() == 0) {
                        RankFilterConf filterConf = GsonHolder.GsonProvider.getGson().fromJson(responseObject.get("data").getAsJsonObject(), RankFilterConf.class);
                        applyFilterConf(filterConf);
                        // When at least one category was found, the group requests end the refresh
                        // indicator; otherwise it ends here.
                        groupsRequested = filterConf != null && filterConf.typeModel != null && filterConf.typeModel.length > 0;
                    }
                }
                if (!groupsRequested) {
                    listView.onRefreshComplete();
                }

            }

            @Override
            public void onFailure() {
                LogManager.instance.debug("  faild ");
                MultiRankFragment.this.listView.onRefreshComplete();
                // The network error message is shown only when the device has no network and the
                // host activity implements IErrorMessageHolder. Other failures just end the
                // refresh.
                if (!NetworkUtils.isNetworkAvailable(MultiRankFragment.this.getContext())) {
                    if (MultiRankFragment.this.getActivity() instanceof QuoteCenterContainerFragment.IErrorMessageHolder) {
                        ((QuoteCenterContainerFragment.IErrorMessageHolder) MultiRankFragment.this.getActivity()).showErrorMessage(ResourceUtil.getString(R.string.net_error));
                    }
                }
            }

        }, (AppBaseActivity) MultiRankFragment.this.getActivity());
    }

    /**
     * Primitive values are sent as their string form, and any other value is sent as its JSON
     * text. With a null or JSON-null parameter object, no parameters are sent. Example: page "1"
     * and size "5" become the entries page=1 and size=5.
     */
    public static void request(String url, String method, final JsonObject paramsMap, final MultiRankFragment.ResultCallback callback, final AppBaseActivity appBaseActivity) {
        url = FundApi.buildUrl(url);

        final Map<String, String> params = new HashMap<>();
        if (paramsMap != null && !paramsMap.isJsonNull()) {
            for (Map.Entry<String, JsonElement> entry : paramsMap.entrySet()) {
                if (entry.getValue() != null && entry.getValue().isJsonPrimitive()) {
                    params.put(entry.getKey(), entry.getValue().getAsString());
                } else {
                    params.put(entry.getKey(), GsonHolder.GsonProvider.getGson().toJson(entry.getValue()));
                }
            }
        }
        final Map<String, String> headers = FundApi.getHeaders();


        HostBoundListener listener = new HostBoundListener(appBaseActivity) {
            @Override
            public void onResponse(Object result) {
                deliverSuccess((JsonElement) result);
            }

            @Override
            public void onErrorResponse(SNBFClientException error) {
                String errorText = error.toString();
                if (error instanceof SNBFNetworkException) {
                    errorText = "网络出错，请检查后再试";
                }
                if (errorText != null) {
                    errorText.indexOf("404 Not Found");
                }

                // The error text is not passed on; callers see only onFailure.
                if (callback != null) {
                    callback.onFailure();
                }
            }

            public void deliverSuccess(JsonElement result) {
                if (callback != null) {
                    callback.onSuccess(result);
                }

            }

        };
        // Any method other than post, in any letter case, is sent as GET.
        if (method.equalsIgnoreCase("post")) {
            FoundationConfig.getInstance().getHttpService().post(url, params, headers, listener, new ResponseParser(JsonElement.class));
        } else {
            FoundationConfig.getInstance().getHttpService().get(url, params, headers, listener, new ResponseParser(JsonElement.class));
        }
    }


    /**
     * Requests page 1 with five items for one category and stores them under name, so a repeated
     * name replaces the earlier group's rows.
     */
    void loadFundRanks(final String name, String type) {
        JsonObject param = new JsonObject();
        param.addProperty("page", String.valueOf(1));
        param.addProperty("size", String.valueOf(5));
        param.addProperty("type", type);
        param.addProperty("order_by", "td");
        MultiRankFragment.request("/v3/filter/fund", "get", param, new MultiRankFragment.ResultCallback() {
            @Override
            public void onSuccess(JsonElement response) {

                EmptyStateManager.Companion.getInstance().cancel(market);

                // Every group response ends the indicator, so it stops at the first reply even if
                // other requests are still pending.
                listView.onRefreshComplete();

                if (response.isJsonObject()) {
                    JsonObject responseObject = response.getAsJsonObject();
                    if (responseObject.has("result_code") && responseObject.get("result_code").getAsInt() == 0) {
                        JsonObject dataObject = responseObject.get("data").getAsJsonObject();
                        List<RankItem> rankItems = GsonHolder.GsonProvider.getGson().fromJson(dataObject.get("items"), new TypeToken<ArrayList<RankItem>>() {
                        }.getType());
                        RankItem titleItem = new RankItem();
                        titleItem.f_type = "title";
                        // A title row is put at index 0, so each group holds its fund rows plus
                        // one.
                        rankItems.add(0, titleItem);

                        adapter.childrenByGroup.put(name, rankItems);
                        adapter.notifyDataSetChanged();
                    }
                }

            }

            @Override
            public void onFailure() {
                LogManager.instance.debug("  faild ");
                MultiRankFragment.this.listView.onRefreshComplete();
            }

        }, (AppBaseActivity) MultiRankFragment.this.getActivity());
    }

    /**
     * Created in onViewCreated and null before then.
     */
    RankExpandableAdapter adapter = null;
    final String fundType = "fund";
    String market = "";

    /**
     * One request is started per category, in config order, and the adapter receives the group
     * list after all requests are sent. A null or empty config leaves the adapter's existing
     * groups.
     */
    void applyFilterConf(RankFilterConf filterConf) {

        List<RankFilterConf.TypeModel> groupList = new ArrayList<>();

        if (filterConf != null && filterConf.typeModel != null && filterConf.typeModel.length > 0) {

            for (RankFilterConf.TypeModel typeModel : filterConf.typeModel) {
                groupList.add(typeModel);
                loadFundRanks(typeModel.name, typeModel.k);
            }

            adapter.setGroups(groupList);
        }

    }

    /**
     * Every data change, including the arrival of each group's rows, expands group 0 again.
     */
    private void expandFirstGroupOnChange() {
        final ExpandableListView expandableListView = listView.getRefreshableView();
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                expandableListView.expandGroup(0);
            }

            @Override
            public void onInvalidated() {
                super.onInvalidated();
            }
        });
    }

    /**
     * Only logs when invoked.
     */
    @Override
    public void onAction() {
        LogManager.instance.debug("  onPageVisible  : ");
    }
}
