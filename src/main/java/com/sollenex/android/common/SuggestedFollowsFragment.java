/*
 * Shows a grid of recommended users, stocks and cubes, lets the user toggle each one, and on
 * completion follows whatever is still selected. Loading waits on two flags set through a Handler:
 * one once the adapter is attached in onActivityCreated, and one 300 ms after a successful
 * onLoadResult. loadIfReady fetches only when both are set. A fetched response clears the three
 * selection lists and then preselects every item in it, so everything recommended starts selected.
 * Adapter callbacks add or remove entries in the lists, and the complete button turns each
 * non-empty list into a follow request before telling the listener.
 */
package com.sollenex.android.common;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.rensara.framework.base.GsonHolder;
import com.rensara.framework.log.debug.LogManager;
import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.client.HostBoundListener;
import com.sollenex.android.commonui.notice.SNBNoticeManager;
import com.sollenex.android.community.adapter.UserGuideRecommendAdapter;
import com.sollenex.android.community.model.RecommendStock;
import com.sollenex.android.community.model.User;
import com.sollenex.android.cube.model.RecommendCube;
import com.sollenex.android.event.EventFacade;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.foundation.http.ResponseListener;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stockmodule.model.ResultBean;
import com.sollenex.gear.common.net.RequestResult2;
import com.sollenex.gear.util.JsonFieldReader;
import com.sollenex.temp.AppBaseFragment;

import java.util.ArrayList;
import java.util.List;

public class SuggestedFollowsFragment extends AppBaseFragment implements View.OnClickListener {

    private GridView gridView;

    private UserGuideRecommendAdapter adapter;

    private LinearLayout networkErrorLayout;

    private TextView completeButton;
    private TextView previousButton;

    private SuggestedFollowsListener listener;

    /**
     * Current selections, kept free of duplicates by the update methods, filled from each response
     * and read by onClick.
     */
    private List<Long> selectedUserIds = new ArrayList<Long>();
    private List<String> selectedStockSymbols = new ArrayList<String>();
    private List<String> selectedCubeSymbols = new ArrayList<String>();

    private View rootView;
    /**
     * Both flags must be true before loadIfReady requests data; they are set only from the handler
     * and never reset.
     */
    private boolean initialized = false;
    private boolean delayElapsed = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogManager.INSTANCE.debug("onCreateView");
        // Returns the cached view when the view is recreated, so the layout is inflated and
        // bindViews runs only the first time.
        if (null != rootView)
            return rootView;
        rootView = inflater.inflate(R.layout.fragment_suggested_follows, container, false);
        bindViews(rootView);
        return rootView;
    }

    /**
     * Looks up the grid, the error panel and both buttons; this fragment handles both clicks in
     * onClick.
     */
    private void bindViews(View view) {
        gridView = view.findViewById(R.id.gv_recommend);
        networkErrorLayout = view.findViewById(R.id.ll_network_error);
        completeButton = view.findViewById(R.id.tv_complete);
        completeButton.setOnClickListener(this);
        previousButton = view.findViewById(R.id.tv_previous);
        previousButton.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        LogManager.INSTANCE.debug("onActivityCreated");
        super.onActivityCreated(savedInstanceState);
        // Built here with getActivity(); each toggle updates the matching selection list, and
        // refresh then redraws the grid so it reflects the new state.
        adapter = new UserGuideRecommendAdapter(getActivity());
        adapter.setListener(new UserGuideRecommendAdapter.OnRecommendActionListener() {
            @Override
            public void onUserAction(long uid, boolean selected) {
                updateSelectedUser(uid, selected);
                adapter.refresh();
            }

            @Override
            public void onStockAction(String symbol, boolean selected) {
                updateSelectedStock(symbol, selected);
                adapter.refresh();
            }

            @Override
            public void onCubeAction(String symbol, boolean selected) {
                updateSelectedCube(symbol, selected);
                adapter.refresh();
            }
        });
        gridView.setAdapter(adapter);

        // Marks initialization through the handler rather than setting the flag directly; if the
        // delay message was already handled, this message starts the fetch.
        Message msg = handler.obtainMessage(LifeCycleHandler.MSG_INIT_COMPLETE);
        handler.sendMessage(msg);
    }

    @Override
    public void onResume() {
        super.onResume();
        LogManager.INSTANCE.debug("onResume");
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        LogManager.INSTANCE.debug("onHiddenChanged " + "hidden = " + hidden);
    }

    /**
     * On failure the error panel shows at once; on success a message is posted 300 ms later that
     * sets delayElapsed and may start the fetch. Each successful call posts another message, so
     * repeated calls fetch again once initialized.
     */
    public void onLoadResult(boolean isSuccess, SNBFClientException error) {
        if (!isSuccess) {
            showNetworkError(error);
        } else {
            Message msg = handler.obtainMessage(LifeCycleHandler.MSG_DELAY_MS_COMPLETE);
            handler.sendMessageDelayed(msg, 300);
        }
    }

    // Requests the recommendations only once the adapter is set up and the delay has passed.
    public void loadIfReady() {
        // Returning early loses nothing, because the message for the missing flag calls this
        // method again when it is handled.
        if (!delayElapsed || !initialized) {
            return;
        }
        ApiManager.getInstance().getHttpClient().getRecommendFollows(createRecommendCallback());
    }

    private Handler handler = new LifeCycleHandler();

    /**
     * Both readiness signals arrive on the same message queue, so whichever of the two messages is
     * handled second finds both flags true and starts the request.
     */
    private class LifeCycleHandler extends Handler {
        public final static int MSG_INIT_COMPLETE = 0xa;
        public final static int MSG_DELAY_MS_COMPLETE = 0xb;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_INIT_COMPLETE:
                    initialized = true;
                    loadIfReady();
                    break;
                case MSG_DELAY_MS_COMPLETE:
                    delayElapsed = true;
                    loadIfReady();
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    }

    /**
     * This fragment always passes true for refresh in both calls.
     */
    public interface SuggestedFollowsListener {
        void onComplete(boolean refresh);

        void onPrevious(boolean refresh);
    }

    public void setListener(SuggestedFollowsListener listener) {
        this.listener = listener;
    }

    /**
     * Adds only when absent and removes only when present, so the list never holds duplicates;
     * selecting uid 42 twice leaves one entry, and deselecting an absent uid changes nothing.
     */
    private void updateSelectedUser(long uid, boolean selected) {
        if (selected) {
            if (!selectedUserIds.contains(uid)) {
                selectedUserIds.add(uid);
            }
        } else {
            if (selectedUserIds.contains(uid)) {
                selectedUserIds.remove(uid);
            }
        }
    }

    /**
     * Applies the same add-if-absent and remove-if-present rule as updateSelectedUser, keyed by
     * stock symbol.
     */
    private void updateSelectedStock(String symbol, boolean selected) {
        if (selected) {
            if (!selectedStockSymbols.contains(symbol)) {
                selectedStockSymbols.add(symbol);
            }
        } else {
            if (selectedStockSymbols.contains(symbol)) {
                selectedStockSymbols.remove(symbol);
            }
        }
    }

    /**
     * Applies the same rule again, keyed by cube symbol.
     */
    private void updateSelectedCube(String symbol, boolean selected) {
        if (selected) {
            if (!selectedCubeSymbols.contains(symbol)) {
                selectedCubeSymbols.add(symbol);
            }
        } else {
            if (selectedCubeSymbols.contains(symbol)) {
                selectedCubeSymbols.remove(symbol);
            }
        }
    }

    /**
     * Used for a failed onLoadResult and for recommendation request errors; the grid stays hidden
     * until a later successful response swaps the views back.
     */
    private void showNetworkError(SNBFClientException error) {
        ToastUtils.showError(error);
        gridView.setVisibility(View.GONE);
        networkErrorLayout.setVisibility(View.VISIBLE);
    }

    private ResponseListener<JsonObject> createRecommendCallback() {
        return new HostBoundListener<JsonObject>(this) {

            @Override
            public void onResponse(JsonObject response) {
                handleResponse(response);
            }

            @Override
            public void onErrorResponse(SNBFClientException error) {
                showNetworkError(error);
            }

            public void handleResponse(JsonObject response) {
                LogManager.INSTANCE.debug("response = " + (response != null ? response.toString() : ""));

                // Old selections are cleared first, so after a reload only the new recommendations
                // count as selected.
                selectedUserIds.clear();
                selectedStockSymbols.clear();
                selectedCubeSymbols.clear();

                // Restores the grid in case an earlier error hid it.
                gridView.setVisibility(View.VISIBLE);
                networkErrorLayout.setVisibility(View.GONE);

                List<User> userList = null;
                List<RecommendStock> stockList = null;
                List<RecommendCube> cubeList = null;

                // Each section is parsed only when its key is present; a missing key leaves its
                // list null, and that null is passed to adapter.setData.
                if (!JsonFieldReader.isAbsent(response, "users")) {
                    // The users value is read explicitly as a JSON array, while stocks and cubes
                    // hand the raw element to Gson.
                    userList = (GsonHolder.GsonProvider.getGson()).fromJson(response.get("users").getAsJsonArray(), new TypeToken<List<User>>() {
                    }.getType());
                    if (userList != null) {
                        for (User user : userList) {
                            if (user != null) {
                                // Every recommended user is preselected, so pressing complete
                                // follows all of them unless some are deselected.
                                updateSelectedUser(user.getUserId(), true);
                            }
                        }
                    }
                }

                if (!JsonFieldReader.isAbsent(response, "stocks")) {
                    stockList = (GsonHolder.GsonProvider.getGson()).fromJson(response.get("stocks"), new TypeToken<List<RecommendStock>>() {
                    }.getType());
                    if (stockList != null) {
                        for (RecommendStock stock : stockList) {
                            if (stock != null) {
                                updateSelectedStock(stock.getSymbol(), true);
                            }
                        }
                    }
                }

                if (!JsonFieldReader.isAbsent(response, "cubes")) {
                    cubeList = (GsonHolder.GsonProvider.getGson()).fromJson(response.get("cubes"), new TypeToken<List<RecommendCube>>() {
                    }.getType());
                    if (cubeList != null) {
                        for (RecommendCube cube : cubeList) {
                            // Cubes are keyed by the nested cube's symbol, so entries without a
                            // nested cube still reach the adapter but are not preselected.
                            if (cube != null && cube.getCube() != null) {
                                updateSelectedCube(cube.getCube().getSymbol(), true);
                            }
                        }
                    }
                }

                // Data is handed over last, after the selection lists are filled.
                adapter.setData(userList, stockList, cubeList);
            }
        };
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // Each non-empty selection becomes its own request, sent independently. The listener
        // callback and the tracking event fire right away, without waiting for any response, so
        // request failures surface only as toasts.
        if (viewId == R.id.tv_complete) {
            //关注用户
            Long[] userArray = new Long[selectedUserIds.size()];
            selectedUserIds.toArray(userArray);
            if (userArray != null && userArray.length > 0) {
                // The host is getActivity() cast to UserGuideActivity, so this fragment must be
                // hosted by that activity or the cast throws.
                ApiManager.getInstance().getHttpClient().batchFollowUsers(userArray, new HostBoundListener<RequestResult2>((UserGuideActivity) getActivity()) {
                    @Override
                    public void onResponse(RequestResult2 response) {
                        handleResponse(response);
                    }

                    @Override
                    public void onErrorResponse(SNBFClientException error) {
                        ToastUtils.showError(error);
                    }

                    public void handleResponse(RequestResult2 response) {
                        LogManager.INSTANCE.debug("onResponse " + "isSuccess = " + response.getSuccess());
                    }
                });
            }
            //关注股票
            String[] stockArray = new String[selectedStockSymbols.size()];
            selectedStockSymbols.toArray(stockArray);
            if (stockArray != null && stockArray.length > 0) {
                // Stocks and cubes both go through followStocks and differ only in the second
                // argument: 1 here and 3 for cubes.
                ApiManager.getInstance().getHttpClient().followStocks(stockArray, 1, new HostBoundListener<ResultBean>((UserGuideActivity) getActivity()) {
                    @Override
                    public void onResponse(ResultBean response) {
                        handleResponse(response);
                    }

                    @Override
                    public void onErrorResponse(SNBFClientException error) {
                        ToastUtils.showError(error);
                    }

                    public void handleResponse(ResultBean resultBean) {
                        LogManager.INSTANCE.debug("onResponse " + "isSuccess = " + resultBean.isData());
                        // The success toast is skipped if the fragment has no activity by the time
                        // the reply arrives.
                        if (resultBean.isData() && getActivity() != null) {
                            SNBNoticeManager.INSTANCE.showToast(getActivity(),
                                    3, getString(R.string.ok_follow_success));
                        }
                    }
                });
            }
            //关注组合
            String[] cubeArray = new String[selectedCubeSymbols.size()];
            selectedCubeSymbols.toArray(cubeArray);
            if (cubeArray != null && cubeArray.length > 0) {
                ApiManager.getInstance().getHttpClient().followStocks(cubeArray, 3, new HostBoundListener<ResultBean>((UserGuideActivity) getActivity()) {
                    @Override
                    public void onResponse(ResultBean response) {
                        handleResponse(response);
                    }

                    @Override
                    public void onErrorResponse(SNBFClientException error) {
                        ToastUtils.showError(error);
                    }

                    public void handleResponse(ResultBean resultBean) {
                        LogManager.INSTANCE.debug("onResponse " + "isSuccess = " + resultBean.isData());
                        if (resultBean.isData() && getActivity() != null) {
                            SNBNoticeManager.INSTANCE.showToast(getActivity(),
                                    3, getString(R.string.ok_follow_success));
                        }
                    }
                });
            }
            if (listener != null) {
                listener.onComplete(true);
            }
            EventFacade.report(new TrackEvent(2600, 6));
        } else if (viewId == R.id.tv_previous) {
            if (listener != null) {
                listener.onPrevious(true);
            }
        }
    }

}
