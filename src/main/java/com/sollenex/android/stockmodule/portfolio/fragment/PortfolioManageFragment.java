/*
 * Hosts two tabs for managing a portfolio page: a stock-management fragment and
 * GroupManageFragment. It switches between them by adding, showing and hiding them in the
 * activity's fragment manager, and passes the caller's arguments on to both. A portfolio with id
 * -8 is kept off the stock tab. The close button asks both children to save, and the activity
 * finishes after two EditFinishEvents arrive on EventBus; the fragment is registered there from
 * onViewCreated until onDestroyView.
 */
package com.sollenex.android.stockmodule.portfolio.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;

import com.sollenex.android.commonui.widget.IndicatorTabLayout;
import com.sollenex.android.commonui.widget.IndicatorTabView;
import com.sollenex.android.commonui.widget.AlertDialogBuilder.DialogBuilder;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.model.Portfolio;
import com.sollenex.android.stockmodule.util.TabIndicatorStyler;
import com.sollenex.temp.AppBaseFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.jetbrains.annotations.NotNull;

/**
 * 组合页面管理
 */

public class PortfolioManageFragment extends AppBaseFragment implements IndicatorTabLayout.OnTabChangeListener {
    private int category;
    private Portfolio portfolio;
    private String groupName;

    private IndicatorTabLayout tabLayout;
    private IndicatorTabView title1;
    private IndicatorTabView title2;

    /**
     * The index matches the tab position: 0 is stock management and 1 is groups.
     */
    private AppBaseFragment[] fragments = new AppBaseFragment[2];
    ManagePortfolioStockFragment stockFragment;
    GroupManageFragment groupFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_manage_portflio, container, false);
    }

    @Override
    public void onViewCreated(@NotNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        EventBus.getDefault().register(this);

        category = getArguments().getInt("extra_category");
        portfolio = getArguments().getParcelable("extra_portfolio");
        groupName = getArguments().getString("extra_group_name");

        tabLayout = (IndicatorTabLayout) findViewInLayout(R.id.indicatorTabLayout);
        title1 = (IndicatorTabView) findViewInLayout(R.id.title1);
        title2 = (IndicatorTabView) findViewInLayout(R.id.title2);

        tabLayout.setOnTabChangeListener(this);

        // Only categories 1 to 3 set a title; any other value keeps the text from the layout.
        if (category == 1) {
            title1.setText("管理本页股票");
        } else if (category == 2) {
            title1.setText("管理本页基金");
        } else if (category == 3) {
            title1.setText("管理本页组合");
        }

        stockFragment = new ManagePortfolioStockFragment();
        groupFragment = new GroupManageFragment();

        Bundle data = new Bundle();
        data.putInt("extra_category", category);
        data.putParcelable("extra_portfolio", portfolio);
        data.putString("extra_group_name", groupName);
        stockFragment.setArguments(data);

        // A fresh Bundle for the group fragment, which reads its category under
        // extra_portfolio_category rather than extra_category.
        data = new Bundle();
        data.putParcelable("extra_portfolio", portfolio);
        data.putInt("extra_portfolio_category", category);
        groupFragment.setArguments(data);

        fragments[0] = stockFragment;
        fragments[1] = groupFragment;

        // A portfolio with id -8 starts with tab index 1 styled as selected.
        if (isSystemPortfolio()) {
            TabIndicatorStyler.styleTabLayoutSelected(tabLayout, 1);
        } else {
            TabIndicatorStyler.styleTabLayout(tabLayout);
        }

        findViewInLayout(R.id.action_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both children are asked to save. The EditFinishEvents counted in
                // receiveEditFinishEvent then decide when the activity closes.
                stockFragment.submitChanges();
                groupFragment.saveOrder();
            }
        });
    }

    private boolean isSystemPortfolio() {
        return portfolio != null && portfolio.getId() == -8;
    }

    /**
     * Hides every other child that is already added, then shows the target, or adds it to
     * portfolio_manager_container the first time, all in one commit. For example, the first
     * selection of tab 1 hides the stock fragment if it was added and adds the group fragment.
     */
    private void showFragment(int pos) {
        AppBaseFragment fragment = fragments[pos];
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        for (int i = 0, len = fragments.length; i < len; ++i) {
            AppBaseFragment frag = fragments[i];
            if (frag.isAdded() && frag != fragment) {
                transaction.hide(frag);
            }
        }

        if (fragment.isAdded()) {
            transaction.show(fragment);
        } else {
            transaction.add(R.id.portfolio_manager_container, fragment);
        }

        transaction.commit();
    }


    @Override
    public void onTabSelected(String s, int pos) {
        //系统默认组合不允许批量管理本页股票
        if (isSystemPortfolio() && pos == 0) {
            // The selection moves back to the second title, and the tip method runs instead of a
            // fragment switch.
            title1.setSelected(false);
            title2.setSelected(true);
            showBatchUnsupportedTip();
            return;
        }

        showFragment(pos);
    }

    @Subscribe
    public void receiveEditFinishEvent(EditFinishEvent event) {
        editFinishCount++;
        // Finishes only when the count is exactly two; later events push it past two and do
        // nothing. The transition override comes after finish, so the closing uses these
        // animations.
        if (editFinishCount == 2) {
            getActivity().finish();
            // change anim
            getActivity().overridePendingTransition(R.anim.default_fade_in, R.anim.push_bottom_out);
        }
    }

    private int editFinishCount = 0;

    public static class EditFinishEvent {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Balances the EventBus register call in onViewCreated.
        EventBus.getDefault().unregister(this);
    }


    private void showBatchUnsupportedTip() {
        DialogBuilder
                .with(getContext())
                .setMessage((CharSequence) "该分组不支持批量管理")
                .setCancelButton("我知道了");
    }
}
