/*
 * Shows a login result screen whose confirm button opens a recommended plan once it has loaded.
 * The plan is fetched each time the page becomes visible. A failed fetch shows a retry view that
 * repeats the same load.
 */
package com.sollenex.fund.account.login;

import com.sollenex.fund.account.R;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.sollenex.fund.annotation.anno.DJRouteNode;
import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.fundutils.FundRouter;
import com.sollenex.fund.commonlib.fundwindow.FunctionPage;
import com.sollenex.fund.commonlib.fundwindow.TitleBar;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.http.HttpSubscriber;
import com.sollenex.fund.commonlib.manager.FundHttpManager;
import com.sollenex.fund.commonlib.model.plan.PlanRecommand;

@DJRouteNode(desc = "登录结果页", pageId = 51, path = "/login/result")
public class LoginResultPage extends FunctionPage {

    /**
     * Filled by findViews from the inflated layout; both are used only after getView has run.
     */
    ImageView closeButton;
    Button confirmButton;

    /**
     * Null until the first successful load, which is why the confirm button starts out not
     * clickable.
     */
    private PlanRecommand planRecommand;

    private void findViews(View view) {
        closeButton = (ImageView) view.findViewById(R.id.iv_close);
        confirmButton = (Button) view.findViewById(R.id.btn_confirm);
    }

    public LoginResultPage(WindowController controller, Bundle bundle) {
        super(controller, bundle);
    }

    @Override
    public View getView() {
        View loginResultView = ViewInflater.inflate(R.layout.page_login_result, null);
        initViews(loginResultView);
        return loginResultView;
    }

    private void initViews(View view) {
        findViews(view);
        // Confirm only becomes clickable in onPlanLoaded, so the click handler below only runs
        // once planRecommand is set.
        confirmButton.setClickable(false);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FundRouter.routePlanCode(mWindowController, planRecommand.planId);
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mWindowController.showPrevious();
            }
        });
    }

    @Override
    public int getPageID() {
        return 51;
    }

    @Override
    public TitleBar.TitleBarConfig getTitlebarParams() {
        return null;
    }

    @Override
    public void visible() {
        super.visible();
        // The plan is reloaded every time the page becomes visible, not just once.
        loadPlanRecommend();
    }

    private void loadPlanRecommend() {
        // The dialog is closed by onPlanLoaded on success or by onLoadFailed on either error path.
        showLoadingDialog();
        HttpSubscriber subscriber = new HttpSubscriber() {
            @Override
            public void onRspError(int code, String msg) {
                super.onRspError(code, msg);
                onLoadFailed();
            }

            @Override
            public void onHttpError(VolleyError error) {
                super.onHttpError(error);
                onLoadFailed();
            }

            @Override
            public void onNext(Object o) {
                onPlanLoaded((PlanRecommand) o);
            }

            public void onPlanLoaded(PlanRecommand response) {
                dismissLoadingDialog();
                planRecommand = response;
                // Confirm can route to the plan now that planRecommand holds the response.
                confirmButton.setClickable(true);
            }
        };

        addSubscription(subscriber);
        FundHttpManager.getInstance().getRankApi().getRecommendPlan(subscriber);
    }


    private void onLoadFailed() {
        dismissLoadingDialog();
        // The retry listener runs the same load again, which opens a new loading dialog.
        showErroView(new WindowController.RetryListener() {
            @Override
            public void onRetry() {
                loadPlanRecommend();
            }
        });
    }

}
