/*
 * Page routed at "/select/sort" that hosts SelfSelectListView for editing the followed funds and
 * then submits their order. Funds come from the "key_data" argument; if reading that throws, the
 * page reads the cached list and also requests it from the server, and each result is parsed and
 * passed to the view. Tapping finish sends the view's current order as comma-separated codes,
 * caches it on success, and returns to the previous page whatever the outcome. The cache key
 * "selectfund" plus the access token is the same one SelfSelectListView writes after removals.
 */
package com.sollenex.fund.quoation.selfselect;

import com.sollenex.fund.quoation.R;
import com.sollenex.fund.djbasiclib.net.parser.PagedGroupParser;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.logging.core.Logger;
import com.sollenex.fund.annotation.anno.DJRouteNode;
import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.fundutils.FundViewUtils;
import com.sollenex.fund.commonlib.fundwindow.FunctionPage;
import com.sollenex.fund.commonlib.fundwindow.TitleBar;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.http.HttpSubscriber;
import com.sollenex.fund.commonlib.manager.FundHttpManager;
import com.sollenex.fund.commonlib.manager.LoginManager2;
import com.sollenex.fund.commonlib.model.PortfolioRsp;
import com.sollenex.fund.commonlib.model.SelfSelectFundItem;
import com.sollenex.fund.djbasiclib.model.PagedGroup;
import com.sollenex.fund.djbasiclib.utils.CacheManager;
import com.sollenex.fund.djbasiclib.utils.callback.ResultCallback;

import java.util.List;

@DJRouteNode(desc = "", path = "/select/sort", pageId = 144)
public class SelfSelectManagePage extends FunctionPage implements View.OnClickListener {

    FrameLayout container;
    TextView finishButton;

    View contentView;
    SelfSelectListView selfSelectView;
    private PagedGroup<SelfSelectFundItem> funds;

    public SelfSelectManagePage(WindowController windowController, Bundle arguments) {
        super(windowController, arguments);
        // Arguments are read before initView, so funds available at that point are handed to the
        // view when it is built.
        this.loadArguments(arguments);
        this.initView();

    }

    private void loadArguments(Bundle arguments) {
        try {
            // Loading falls back to cache and network only when reading or casting here throws,
            // for example when arguments is null.
            this.funds = (PagedGroup<SelfSelectFundItem>) (List) arguments.getParcelableArrayList("key_data");
        } catch (Exception ignored) {
            loadFunds();
        }
    }

    private void loadFunds() {
        ResultCallback<JsonObject> readCacheCallback = new ResultCallback<JsonObject>() {
            @Override
            public void onSuccess(JsonObject item) {
                SelfSelectManagePage.this.showFunds(item);

            }
            @Override
            public void onFailure(Exception exception) {
            }
        };
        // The cache read and the server request both end in showFunds, so whichever result arrives
        // later is the one shown.
        CacheManager.getInstance(getHostActivity().getApplicationContext()).getWithCallback("selectfund" + LoginManager2.getInstance().getAccessToken(),
                JsonObject.class, readCacheCallback);

        requestFunds();

    }

    /**
     * 从网络获取自选基金
     */
    private void requestFunds() {
        HttpSubscriber subscriber = new HttpSubscriber() {
            @Override
            public void onNext(Object jsonObject) {
                saveAndShow(((JsonObject) jsonObject));
            }

            @Override
            public void onCompleted() {
            }

            @Override
            public void onRspError(int errorCode, String errorMessage) {
                super.onRspError(errorCode, errorMessage);
            }

            @Override
            public void onHttpError(VolleyError error) {
                super.onHttpError(error);
            }

            public void saveAndShow(JsonObject jsonObject) {
                //缓存自选基金数据
                CacheManager.getInstance(SelfSelectManagePage.this.getHostActivity().getApplicationContext()).put("selectfund" + LoginManager2.getInstance().getAccessToken(), jsonObject);
                //展示自选基金
                showFunds(jsonObject);
            }
        };
        addSubscription(subscriber);
        // The subscription is registered with the page before the request is sent.
        FundHttpManager.getInstance().getSnsApi().loadWatchlist(subscriber);
    }

    /**
     * 显示自选基金
     */
    private void showFunds(JsonObject fundJson) {
        // Parses the "items" array of the response into SelfSelectFundItem objects.
        PagedGroup allFunds = new PagedGroupParser("items", new TypeToken<List<SelfSelectFundItem>>() {
        }.getType()).parse(fundJson.toString());
        this.funds = allFunds;
        // A result can arrive before initView has created the view; it is then only stored, and
        // initView passes it on.
        if (selfSelectView != null) {
            selfSelectView.setFunds(allFunds);
        }
    }

    private void initView() {
        contentView = ViewInflater.inflate(R.layout.layout_manage_select_page, null);
        View statusBar = contentView.findViewById(R.id.status_bar);
        ViewGroup.LayoutParams statusBarParams = statusBar.getLayoutParams();
        // Sizes the status bar spacer to the status bar height.
        statusBarParams.height = FundViewUtils.getFundStatusBarHeight();
        statusBar.setLayoutParams(statusBarParams);
        container = contentView.findViewById(R.id.self_select_manager_container);
        finishButton = contentView.findViewById(R.id.tv_finish);
        // Passes this page as host, so stop-following requests are registered here too.
        selfSelectView = new SelfSelectListView(getHostActivity(), this);
        if (funds != null) {
            selfSelectView.setFunds(funds);
        }
        container.addView(selfSelectView);
        finishButton.setOnClickListener(this);

    }

    @Override
    public View getView() {
        return contentView;
    }

    @Override
    public int getPageID() {
        return 144;
    }

    @Override
    public TitleBar.TitleBarConfig getTitlebarParams() {
        return null;
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.tv_finish)
        {
            this.submitSort();
        }
    }

    private void submitSort() {
        // The dialog is dismissed in onCompleted or in either error callback.
        showLoadingDialog();
        List<SelfSelectFundItem> sortedItems = this.selfSelectView.getSortedList();
        // Joins codes in their displayed order, e.g. after dragging, [C, A, B] → "C,A,B".
        StringBuffer itemCodeStringBuffer = new StringBuffer();
        for (SelfSelectFundItem fundItem : sortedItems) {
            itemCodeStringBuffer.append(fundItem.code);
            if (sortedItems.indexOf(fundItem) < sortedItems.size() - 1) {
                itemCodeStringBuffer.append(",");
            }
        }
        String fundCodes = itemCodeStringBuffer.toString();

        HttpSubscriber subscriber = new HttpSubscriber() {
            @Override
            public void onNext(Object jsonObject) {
                handleSubmitResult(((JsonObject) jsonObject));
            }

            @Override
            public void onCompleted() {
                // After a completed request, the page closes and returns to the previous one.
                dismissLoadingDialog();
                mWindowController.showPrevious();
            }

            @Override
            public void onRspError(int errorCode, String errorMessage) {
                super.onRspError(errorCode, errorMessage);
                dismissLoadingDialog();
                mWindowController.showPrevious();
            }

            @Override
            public void onHttpError(VolleyError error) {
                super.onHttpError(error);
                dismissLoadingDialog();
                mWindowController.showPrevious();
            }

            public void handleSubmitResult(JsonObject jsonObject) {
                try {
                    boolean succ = jsonObject.get("success").getAsBoolean();
                    if (succ) {
                        PortfolioRsp rsp = new PortfolioRsp();
                        // Caches the view's live list, which is already in the submitted order.
                        rsp.items = sortedItems;
                        CacheManager.getInstance(SelfSelectManagePage.this.getHostActivity()).put("selectfund" + LoginManager2.getInstance().getAccessToken(), rsp);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.d(e.toString());
                }
            }
        };
        addSubscription(subscriber);
        FundHttpManager.getInstance().getSnsApi().modifyOrder(fundCodes, LoginManager2.getInstance().getAccessToken(), subscriber);
    }
}
