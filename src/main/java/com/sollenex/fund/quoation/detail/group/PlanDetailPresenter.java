/*
 * Drives a plan detail screen. It holds the current PlanInfo, fetches growth data per fund symbol
 * into an in-memory cache, and reads and toggles the plan's stored state through the store API. It
 * also loads banners and a notice URL, and routes buy, auto-invest and article actions through the
 * window controller. Network replies arrive in HttpSubscriber subclasses that call getView() again
 * before touching the view, so view updates are skipped once detachView has run. Call showPlanInfo
 * first: several methods do nothing or return false while planInfo is null, and showSymbol reads
 * it directly on a cache miss.
 */
package com.sollenex.fund.quoation.detail.group;

import com.sollenex.fund.quoation.R;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.config.AppConfig;
import com.sollenex.fund.commonlib.fundutils.EventUtils;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.http.HttpSubscriber;
import com.sollenex.fund.commonlib.manager.FundHttpManager;
import com.sollenex.fund.commonlib.manager.LoginManager2;
import com.sollenex.fund.commonlib.manager.ProductTypeManager;
import com.sollenex.fund.commonlib.manager.order.AutoInvestManager;
import com.sollenex.fund.commonlib.manager.order.PlanOrderDispatcher;
import com.sollenex.fund.commonlib.model.growth.Growth;
import com.sollenex.fund.commonlib.model.plan.PlanInfo;
import com.sollenex.fund.commonlib.model.trade.PlanOrder;
import com.sollenex.fund.commonlib.ui.uiRouter.RouteManager;
import com.sollenex.fund.djbasiclib.model.RequestResult;

import java.util.HashMap;

public class PlanDetailPresenter implements GroupPlanDetailContract.GroupPlanDetailPresenter {
    GroupPlanDetailContract.GroupPlanDetailView view;
    /**
     * Growth replies keyed by the exact symbol string passed to showSymbol; entries are only added
     * or overwritten here, never removed.
     */
    HashMap<String,Growth> growthCache;
    /**
     * Last symbol passed to showSymbol; growth callbacks compare against it to decide whether a
     * late reply is still the one on screen.
     */
    public String currentFundCode;
    /**
     * Read from the "source" extra of the constructor bundle and copied onto buy orders and
     * auto-invest routing.
     */
    String source;
    WindowController windowController;
    /**
     * Plan code that getPlanCode returns while planInfo is null.
     */
    String fallbackPlanCode;
    PlanInfo planInfo;
    /**
     * The bundle must be non-null because getString is called on it; a missing "source" extra
     * leaves source null.
     */
    public PlanDetailPresenter(WindowController windowController, Bundle arg) {
        this.windowController=windowController;
        source=arg.getString("source");
        growthCache=new HashMap<>();
    }
    /**
     * Example: after showPlanInfo with planCode "P1" this returns "P1"; before that it returns
     * fallbackPlanCode.
     */
    public String getPlanCode(){
        return planInfo!=null?planInfo.planCode:fallbackPlanCode;
    }

    @Override
    public void showPlanInfo(PlanInfo planInfo) {
        this.planInfo=planInfo;
    }


    @Override
    public void attachView(GroupPlanDetailContract.GroupPlanDetailView view) {
        this.view = view;
    }

    @Override
    public void detachView() {
        if(view!=null){
            view=null;
        }
    }

    /**
     * Returns the attached view or null after detachView; callbacks call this each time instead of
     * keeping a reference, so they notice detachment.
     */
    public GroupPlanDetailContract.GroupPlanDetailView getView() {
        if (view != null) {
            return view;
        } else {
            return null;
        }
    }

    /**
     * Serves growth from the cache when possible, otherwise requests it and fills the cache from
     * the reply.
     */
    @Override
    public void showSymbol(String symbol) {
        currentFundCode = symbol;

        // A hit needs both a cached entry and an attached view; with no view attached the request
        // is sent again and a successful reply overwrites the cache entry.
        if (null!=growthCache.get(symbol) && getView() !=null) {
            getView().showGrowth(growthCache.get(symbol));
        } else {
            // On HTTP or response errors the view receives null growth, so it can clear or reset
            // its display.
            HttpSubscriber resultHttpSubscriber =
                    new HttpSubscriber<Growth>(){
                        @Override
                        public void onNext(Growth growth) {
                            cacheGrowth(growth);
                        }
                        @Override
                        public void onHttpError(VolleyError volleyError) {
                            super.onHttpError(volleyError);

                            if (getView() != null) {
                                getView().showGrowth(null);
                            }
                        }

                        @Override
                        public void onRspError(int errorCode, String errorMsg) {
                            super.onRspError(errorCode, errorMsg);
                            if (getView() != null) {
                                getView().showGrowth(null);
                            }
                        }

                        // Caches even when the user has already moved to another symbol, so
                        // switching back later is served from the cache. Example: request A, then
                        // select B before A replies; A is cached but not shown.
                        public void cacheGrowth(Growth result){
                            growthCache.put(symbol, result);
                            // only show the result if the symbol is still the selected one
                            if (currentFundCode.equalsIgnoreCase(symbol)) {
                                if (getView() != null) {
                                    getView().showGrowth(result);
                                }
                            }
                        }
                    };
            // The third argument is "1" when planInfo.isNormal() and "2" otherwise; planInfo must
            // be set here or this line throws.
            FundHttpManager.getInstance().getPlanApi().getGrowth(getPlanCode(), symbol, planInfo.isNormal() ? "1" : "2", resultHttpSubscriber);
        }


    }

    /**
     * Despite its name, this reads the plan's stored state from the store API once
     * ProductTypeManager returns a key for the plan code.
     */
    @Override
    public void refreshHoldings() {
        if(planInfo==null)return;
        ProductTypeManager.queryPlanKey(getPlanCode(), new ProductTypeManager.ProductTypeCallback() {
            @Override
            public void onResult(String type) {
                // An empty or null key ends the flow without any store request.
                if (TextUtils.isEmpty(type)) {
                    return;
                }


                HttpSubscriber resultHttpSubscriber = new HttpSubscriber<JsonObject>() {
                    @Override
                    public void onNext(JsonObject jsonObject) {
                        handleLikeStatus(jsonObject);
                    }

                    public void handleLikeStatus(JsonObject jsonObject) {

                        if (jsonObject.has(getPlanCode())
                                && getView() != null) {
                            // Example: a value of 0 shows the bottom bar; any other value hides
                            // it.
                            int isCancel = jsonObject.get(planInfo.planCode).getAsInt();
                            if (getView() != null) {
                                getView().setBottomVisible(isCancel == 0);
                            }
                        }

                    }
                };
                FundHttpManager.getInstance().getStoreApi().loadStoreStatus(getPlanCode(),
                        LoginManager2.getInstance().getAccessToken(),
                        resultHttpSubscriber);
            }
        });
    }

    /**
     * Example: planInfo null, or status Optional empty, or status "0" all give false; only a
     * present status equal to "1" gives true.
     */
    @Override
    public boolean isLoggedIn() {
        return planInfo!=null?(planInfo.status.isPresent()&&planInfo.status.get().equals("1")):false;


    }

    /**
     * Despite its name, this tracks an event and then starts a purchase of the plan.
     */
    @Override
    public  void refreshIncome() {
        if (planInfo == null) return;
        // The event id follows ProductTypeManager's type checks, always with position 3; when
        // neither check matches no event is sent, but the order is still built.
        if (ProductTypeManager.isTypeThree(planInfo.type)) {
            EventUtils.trackEventWithProperties(10750,
                    3,
                    new Pair<>("symbol", getPlanCode()));
        } else if (ProductTypeManager.isTypeTwo(planInfo.type)) {
            EventUtils.trackEventWithProperties(10740,
                    3,
                    new Pair<>("symbol", getPlanCode()));
        }
        if (planInfo != null) {
            // Order for the plan code with code type "plan", action "022", the screen's source and
            // the plan's type.
            PlanOrder planOrder = new PlanOrder();
            planOrder.fd_code = getPlanCode();
            planOrder.source = source;
            planOrder.code_type = "plan";
            planOrder.action = "022";
            planOrder.type = planInfo.type;
            // Group plans go straight to buyPlan; any other plan goes through buyPlanWithCheck.
            if(planOrder.isGroupPlan()) {
                PlanOrderDispatcher.getInstance().buyPlan(planOrder, windowController);
            }else{
                PlanOrderDispatcher.getInstance().buyPlanWithCheck(planOrder, windowController);
            }
        }
    }

    /**
     * Has no planInfo check, so before showPlanInfo it routes with fallbackPlanCode.
     */
    @Override
    public  void onAipClick() {
        AutoInvestManager.getInstance().routeByCodeType(getPlanCode(),"plan",source,null,windowController);
    }

    /**
     * Despite its name, this loads banner data for the plan and passes it to the view.
     */
    @Override
    public  void refreshRank() {

        if (planInfo != null) {
            HttpSubscriber resultHttpSubscriber = new HttpSubscriber<JsonObject>() {
                @Override
                public void onNext(JsonObject object) {
                    handleBanners(object);
                }

                public void handleBanners(JsonObject object) {
                    try {
                        // Banners reach only views that also implement GroupPlanDetailExtraView; a
                        // null body or a plain view is ignored.
                        if (object != null && getView() instanceof GroupPlanDetailContract.GroupPlanDetailExtraView) {
                            ((GroupPlanDetailContract.GroupPlanDetailExtraView) getView()).showBanners(object);
                        }
                    } catch (JsonParseException e) {
                        e.printStackTrace();
                    }
                }

                // Response errors get only the base handling; the view is left unchanged.
                @Override
                public void onRspError(int errorCode, String errorMsg) {
                    super.onRspError(errorCode, errorMsg);

                }
            };
           FundHttpManager.getInstance().getPlanApi()
                    .getBanners(resultHttpSubscriber, planInfo.planCode);
        }
    }

    /**
     * Opens a fixed article for type "2" or "3"; any other type opens a per-plan page whose path
     * uses the lowercased plan code.
     */
    @Override
    public  void refreshHeader() {


        if(planInfo==null)return;
        if (planInfo.type.equalsIgnoreCase("2")) {
           RouteManager.getInstance().openUrlSimple(windowController,"https://site.example/article/544.html");
        }else if(planInfo.type.equalsIgnoreCase("3")){
            RouteManager.getInstance().openUrlSimple(windowController,"https://site.example/article/541.html");
        }else{
            RouteManager.getInstance().openUrlSimple(windowController,"https://site.example/app/plandetail/" + getPlanCode().toLowerCase() + "/plan_qa.html");
        }

    }

    /**
     * Reports position 1 first; reportEvent returns on null planInfo itself, so nothing is tracked
     * then.
     */
    @Override
    public  void refreshAds() {
        reportEvent(1);
        if(planInfo==null)return;
        if (planInfo.type.equalsIgnoreCase("2")) {
            RouteManager.getInstance().openUrlSimple(windowController,"https://site.example/article/542.html");
        }else if(planInfo.type.equalsIgnoreCase("3")){
            RouteManager.getInstance().openUrlSimple(windowController,"https://site.example/article/543.html");
        }else{
            RouteManager.getInstance().openUrlSimple(windowController,"https://site.example/app/plandetail/" + getPlanCode().toLowerCase() + "/plan.html");
        }
    }
    /**
     * Type "2" reports under one event id; every other type, "3" included, reports under the
     * other.
     */
    private void reportEvent(int pos){
        if(planInfo==null)return ;
        switch (planInfo.type){
            case "2":
                EventUtils.trackEventWithProperties(10740,pos,
                        new Pair<>("symbol",getPlanCode()));

                break;
            default:
                EventUtils.trackEventWithProperties(10750,pos,
                        new Pair<>("symbol",getPlanCode()));

                break;
        }

    }
    /**
     * Despite its name, this asks the server for a notice URL and hands it to the view together
     * with the plan type.
     */
    @Override
    public  void refreshChart() {

        HttpSubscriber resultHttpSubscriber = new HttpSubscriber<JsonObject>() {
            @Override
            public void onNext(JsonObject object) {
                openUrlFromResponse(object);
            }

            public void openUrlFromResponse(JsonObject object) {
                // The notice is shown only when the reply has a "url" key and both planInfo and
                // the view are present.
                if (object.has("url") && planInfo!=null&& getView() != null) {
                    getView().showPlanNotice(object.get("url").getAsString(),planInfo.type);
                }
            }

            // Response errors are overridden without calling super, unlike the other subscribers
            // in this class.
            @Override
            public void onRspError(int errorCode, String errorMsg) {
                // response errors are ignored here
            }
        };
        FundHttpManager.getInstance().getPlanApi().queryUrl(getPlanCode(),resultHttpSubscriber);
    }

    /**
     * Despite its name, true adds the plan to the store and false removes it, with the bottom bar
     * updated before the reply.
     */
    @Override
    public  void setLoading(boolean isLoading) {
        if (planInfo == null)return;
        // Both toast texts are picked by the brand flag and resolved before the request, so the
        // callbacks capture final values.
        final String likeToast = ResourceUtil.getString(AppConfig.getInstance().isAlternateBrand() ? R.string.xq_like_succ_toast : R.string.dj_like_succ_toast);
        final String cancelLikeToast = ResourceUtil.getString(AppConfig.getInstance().isAlternateBrand() ? R.string.xq_cancel_like_succ_toast : R.string.dj_cancel_like_succ_toast);

        if (isLoading) {
            HttpSubscriber resultHttpSubscriber =
                    new HttpSubscriber<RequestResult>() {
                        @Override
                        public void onNext(RequestResult object) {
                            handleLikeResult(object);
                        }

                        public void handleLikeResult(RequestResult object) {
                            if (object.isSuccess() && getView() != null) {
                                Toast.makeText(getView().getActivity(),
                                        likeToast,
                                        Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onHttpError(VolleyError volleyError) {
                            super.onHttpError(volleyError);
                            // revert the optimistic state change
                            if (getView() != null) {
                                // Example: an add fails, so isLoading is true and the bottom bar
                                // is set back to hidden.
                                getView().setBottomVisible(!isLoading);
                            }
                        }

                        @Override
                        public void onRspError(int errorCode, String errorMsg) {
                            super.onRspError(errorCode, errorMsg);
                            if (getView() != null) {
                                getView().setBottomVisible(!isLoading);
                            }

                        }
                    };
            FundHttpManager.getInstance().getStoreApi().addStore(getPlanCode(),
                    LoginManager2.getInstance().getAccessToken(),
                    resultHttpSubscriber);
        } else {
            // As on the add path, the error handlers restore the bottom bar when a cancel fails.
            HttpSubscriber resultHttpSubscriber =
                    new HttpSubscriber<RequestResult>() {
                        @Override
                        public void onNext(RequestResult object) {
                            handleCancelLikeResult(object);
                        }

                        public void handleCancelLikeResult(RequestResult object) {
                            // Any exception while showing the cancel toast is printed and
                            // swallowed, so the callback never throws.
                            try {
                                if (object.isSuccess() && getView() != null) {
                                    Toast.makeText(getView().getActivity(),
                                            cancelLikeToast,
                                            Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onHttpError(VolleyError volleyError) {
                            super.onHttpError(volleyError);
                            if (getView() != null) {
                                // Example: a remove fails, so isLoading is false and the bottom
                                // bar is shown again.
                                getView().setBottomVisible(!isLoading);
                            }
                        }

                        @Override
                        public void onRspError(int errorCode, String errorMsg) {
                            super.onRspError(errorCode, errorMsg);
                            if (getView() != null) {
                                getView().setBottomVisible(!isLoading);
                            }
                        }
                    };
            FundHttpManager.getInstance().getStoreApi().removeStore(getPlanCode(),
                    LoginManager2.getInstance().getAccessToken(),
                    resultHttpSubscriber);

        }
        // This runs right after the request is sent, before any reply, and is the state change
        // that both paths' error handlers undo with !isLoading.
        if (getView() != null) {
            getView().setBottomVisible(isLoading);
        }
    }

}
