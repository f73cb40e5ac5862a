/*
 * Lets the user pick the plan to convert into. The presenter is built from the TransformOrder in
 * the page bundle and is asked to load the candidate plans the first time the page becomes
 * visible. Its answer reaches the list through showItems and PlanConvertListAdapter. When a plan
 * is picked, its code and name are written into the same order, the order is marked as a plan
 * target and passed to OrderDispatcher.
 */
package com.sollenex.fund.trade.transform;

import com.sollenex.fund.trade.R;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sollenex.fund.annotation.anno.DJRouteNode;
import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.basePages.mvp.BasePresenter;
import com.sollenex.fund.commonlib.basePages.mvp.MVPPage;
import com.sollenex.fund.commonlib.fundwindow.TitleBar;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.manager.order.OrderDispatcher;
import com.sollenex.fund.commonlib.model.plan.PlanConvertItem;
import com.sollenex.fund.commonlib.model.trade.TransformOrder;

import java.util.List;

@DJRouteNode(desc = "组合转换选择列表", path = "/plan/trans/list", pageId = 75)
public class PlanConvertListPage extends MVPPage implements TransformContract.TransformView {

    private RecyclerView recyclerView;
    /**
     * Created during field initialisation, so it takes whatever host activity is available once
     * the superclass constructor has run.
     */
    private PlanConvertListAdapter adapter = new PlanConvertListAdapter(getHostActivity());

    private TransformOrder order;

    @Override
    protected BasePresenter getPresenter() {
        return createPresenter();
    }

    public PlanConvertListPage(WindowController windowController, Bundle data) {
        super(windowController, data);
        adapter.setSelectListener(new PlanConvertListAdapter.PlanSelectListener() {
            @Override
            public void onPlanSelected(String target_code, String target_name) {
                // order is assigned only in createPresenter, so a selection relies on the
                // presenter having been created first.
                order.target_code = target_code;
                order.target_name = target_name;
                order.target_type = "plan";
                OrderDispatcher.getInstance().placeOrder(order, mWindowController);
            }
        });
    }

    protected TransformContract.TransformPresenter createPresenter() {
        // The bundle must hold a TransformOrder under "key_order"; its origin_code is what the
        // presenter is built with.
        order = getData().getParcelable("key_order");
        return new TransformConvertPresenter(order.origin_code);
    }

    @Override
    public TitleBar.TitleBarConfig getTitlebarParams() {
        return TitleBar.createTitleConfig("选择转入组合");
    }

    @Override
    public View getView() {
        View rootView = ViewInflater.inflate(R.layout.page_plan_convert_list, null);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_list);
        initRecyclerView();
        return rootView;
    }

    private void initRecyclerView() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getHostActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void firstVisible() {
        super.firstVisible();
        ((TransformContract.TransformPresenter) presenter).loadItems();
    }

    @Override
    public void showItems(List<PlanConvertItem> list) {
        adapter.updateItems(list);
    }

    @Override
    public int getPageID() {
        // Same id as the pageId in the route annotation.
        return 75;
    }
}
