/*
 * Routed entry page for a plan: it resolves the plan id from its arguments, shows a loading view
 * and, on first visibility, loads the plan from both the local cache and the network. Each result
 * goes through showPlanInfo, which creates the content page once and afterwards only updates it.
 * It picks PlanDetailPage2 for isNormal plans and GroupPlanDetailPage otherwise. The dataShown
 * flag makes the network result final: a cached plan may be shown and then replaced, but nothing
 * is shown after the network plan. Errors give a retry screen while no plan is shown and a toast
 * afterwards.
 */
package com.sollenex.fund.quoation.detail.group;

import com.sollenex.fund.quoation.R;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.logging.core.Logger;
import com.sollenex.fund.annotation.anno.DJRouteNode;
import com.sollenex.fund.commonlib.fundutils.FundStringUtil;
import com.sollenex.fund.commonlib.fundwindow.FunctionPage;
import com.sollenex.fund.commonlib.fundwindow.TitleBar;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.http.HttpSubscriber;
import com.sollenex.fund.commonlib.manager.FundHttpManager;
import com.sollenex.fund.commonlib.manager.ProductTypeManager;
import com.sollenex.fund.commonlib.model.plan.PlanInfo;
import com.sollenex.fund.djbasiclib.utils.CacheManager;
import com.sollenex.fund.djbasiclib.utils.callback.ResultCallback;

@DJRouteNode(path = "/plan", pageId = 42, desc = "组合详情页(策略组合+大V组合)",
        alternate = {"^/strategy/(?<id>\\S+)", "^/plan/(?<id>\\S+)", "/groupplan/(?<id>\\S+)"})
public class PlanDetailPage extends FunctionPage {
    // Shell returned by getView for the page's whole life; only the contents of its container
    // change.
    View loadingView;
    FrameLayout container;
    View contentView;
    AbstractPlanPage contentPage;
    // Becomes true once network data is shown; every later showPlanInfo call returns at once.
    boolean dataShown = false;


    String planRefId;
    // Last plan shown; the error handlers use null here to choose the retry screen over a toast.
    PlanInfo planInfo;
    String source;

    public PlanDetailPage(WindowController wc, Bundle arguments) {
        super(wc, arguments);
        planRefId = extractPlanRefId(arguments);
        source = extractSource(arguments);
        initViews();
    }

    private void initViews() {
        loadingView = LayoutInflater.from(getHostActivity()).inflate(R.layout.layout_plan_loading, null);
        container = (FrameLayout) loadingView.findViewById(R.id.fl_container);
        container.removeAllViews();
        container.addView(createLoadingView());
    }

    private View createLoadingView() {
        View view = LayoutInflater.from(getHostActivity()).inflate(R.layout.v_detail_loading, null);
        view.setTag("loading");
        return view;
    }


    // Bundle.getString yields null when the key is absent, so only null arguments are guaranteed
    // an empty string.
    private String extractSource(Bundle args) {
        if (args == null) {
            return "";
        }
        return args.getString("source");
    }

    // Tries the keys in order and stops at the first value FundStringUtil.isEmpty does not reject.
    // For arguments holding only id="abc", the first key is empty, so "abc" is returned. Null
    // arguments, or every key empty, leave null as the plan id.
    private String extractPlanRefId(Bundle args) {
        String code = null;
        if (args != null) {
            code = args.getString("key_plan_ref_id");
            if (FundStringUtil.isEmpty(code)) {
                code = args.getString("id");
            }
            if (FundStringUtil.isEmpty(code)) {
                code = args.getString("key_code");
            }
            if (FundStringUtil.isEmpty(code)) {
                code = args.getString("key_fd_code");
            }
            if (FundStringUtil.isEmpty(code)) {
                code = args.getString("key_plan_code");
            }
        }
        return code;
    }

    @Override
    public void firstVisible() {
        super.firstVisible();
        // Loading starts on first visibility, not in the constructor.
        loadPlanInfo();
    }


    private void loadPlanInfo() {
        // Built before queryPlanName can replace planRefId, so the cache stays keyed by the id
        // taken from the arguments while the network request uses the resolved one.
        final String cacheKey = "PlanInfo_" + planRefId;
        ProductTypeManager.queryPlanName(planRefId, new ProductTypeManager.ProductTypeCallback() {
            @Override
            public void onResult(String result) {
                if (!TextUtils.isEmpty(result)) {
                    planRefId = result;
                }
                // The cache read and the network request start together, so either may reach
                // showPlanInfo first; a cache failure does nothing.
                CacheManager.getInstance(getHostActivity()).getWithCallback(cacheKey, PlanInfo.class, new ResultCallback<PlanInfo>() {
                    @Override
                    public void onSuccess(PlanInfo value) {
                        Logger.log("刷新测试->缓存中取到数据");
                        showPlanInfo(value, true);
                    }

                    @Override
                    public void onFailure(Exception e) {

                    }
                });
                HttpSubscriber httpSubscriber = new HttpSubscriber<PlanInfo>() {
                    @Override
                    public void onNext(PlanInfo planInfo) {
                        onPlanLoaded(planInfo);
                    }

                    @Override
                    public void onHttpError(VolleyError volleyError) {
                        showNetworkError();
                    }

                    @Override
                    public void onRspError(int errCode, String errMsg) {
                        super.onRspError(errCode, errMsg);
                        showError(errMsg);
                    }

                    public void onPlanLoaded(PlanInfo planInfo) {
                        // The network plan is stored under the same key the cache read uses, so
                        // the next load can show it before its own request returns.
                        CacheManager.getInstance(getHostActivity()).put(cacheKey, planInfo);
                        Logger.log("刷新测试->网络请求取到数据");
                        showPlanInfo(planInfo, false);
                    }
                };
                FundHttpManager.getInstance().getRankApi().getPlanInfo(planRefId, httpSubscriber);
            }
        });
    }

    private void showError(String errMsg) {
        if (planInfo == null) {
            // Retrying reruns the whole load, including the name lookup and the cache read.
            showErroView("", "", new WindowController.RetryListener() {
                @Override
                public void onRetry() {
                    loadPlanInfo();
                }
            }, false, false);
        } else {
            Toast.makeText(getHostActivity(), errMsg, Toast.LENGTH_SHORT).show();
        }

    }

    private void showNetworkError() {
        if (planInfo == null) {
            showErroView("", "", new WindowController.RetryListener() {
                @Override
                public void onRetry() {
                    loadPlanInfo();
                }
            }, false, false);
        } else {
            Toast.makeText(getHostActivity(), R.string.network_erro, Toast.LENGTH_SHORT).show();
        }

    }


    private void showPlanInfo(final PlanInfo planInfo, final boolean fromCache) {
        Logger.log("刷新测试->填充ui");
        if (dataShown) {
            return;
        }

        // While the page is animating, the same call is retried every 100 ms on a Handler for the
        // current thread's looper. The retry re-checks dataShown, so a delayed cached plan is
        // dropped if network data got through meanwhile.
        if (isInAnimation()) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showPlanInfo(planInfo, fromCache);
                }
            }, 100);
            return;
        }
        // network data wins over cached data once shown
        if (!fromCache) {
            dataShown = true;
        }
        this.planInfo = planInfo;
        // Example: cache first, then network. The cached call creates the content page and leaves
        // dataShown false; the network call sets it true and reaches this branch, updating the
        // existing page in place.
        if (contentPage != null && contentView != null) {
            contentPage.updatePlanData(planInfo, fromCache);
            return;
        }
        Bundle args = new Bundle();
        args.putString("source", this.source);
        // The page type is chosen once, from the first plan shown; a later plan with a different
        // isNormal value still goes to the existing page.
        if (this.planInfo.isNormal()) {
            contentPage = new PlanDetailPage2(mWindowController, args);
        } else {
            contentPage = new GroupPlanDetailPage(mWindowController, args);
        }
        contentPage.updatePlanData(planInfo, fromCache);
        contentView = contentPage.getView();
        // Replaces the loading view in the container with the content page's view.
        container.removeAllViews();
        container.addView(contentView);
    }

    @Override
    public View getView() {
        return loadingView;
    }

    @Override
    protected boolean isEnableSwipeBack() {
        return true;
    }

    @Override
    public void onRemoved() {
        super.onRemoved();
        // Drops the reference to the content page once this page is removed.
        if (contentPage != null) {
            contentPage = null;
        }
    }

    @Override
    public int getPageID() {
        return 42;
    }

    @Override
    public TitleBar.TitleBarConfig getTitlebarParams() {
        return null;
    }
}
