/*
 * Shows the supported-bank list as route page 40, which can also be reached by its alternate path.
 * getView inflates the layout and attaches a vertical LinearLayoutManager and the page's
 * SupportBankListAdapter. Each time the page becomes visible it requests the list from the trade
 * API through FundHttpManager. The subscriber passes the result to the adapter and redraws the
 * whole list; it is registered through addSubscription before the request starts.
 */
package com.sollenex.fund.account.opentrade;

import com.sollenex.fund.account.R;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sollenex.fund.annotation.anno.DJRouteNode;
import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.fundwindow.FunctionPage;
import com.sollenex.fund.commonlib.fundwindow.TitleBar;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.http.HttpSubscriber;
import com.sollenex.fund.commonlib.manager.FundHttpManager;
import com.sollenex.fund.commonlib.model.SupportBank;

import java.util.ArrayList;

@DJRouteNode(pageId = 40, desc = "银行卡列表页", path = "/bankLimit", alternate = "/openaccount/bankLimit")
public class SupportBankCardPage extends FunctionPage {

    private SupportBankListAdapter adapter = new SupportBankListAdapter();

    public SupportBankCardPage(WindowController windowController, Bundle paramsBundle) {
        super(windowController, paramsBundle);
        // The adapter gets the window controller at construction, before getView attaches it to
        // the RecyclerView.
        adapter.setWindowController(mWindowController);
    }

    @Override
    public int getPageID() {
        return 40;
    }

    @Override
    public TitleBar.TitleBarConfig getTitlebarParams() {
        return TitleBar.createTitleConfig("银行卡");
    }

    @Override
    public View getView() {
        View view = ViewInflater.inflate(R.layout.page_support_bank, null);
        setupList(view);
        return view;
    }

    private void bindBankList(View view) {
        bankList = view.findViewById(R.id.rv_bank_list);
    }

    RecyclerView bankList;

    private void setupList(View root) {
        bindBankList(root);
        bankList.setLayoutManager(new LinearLayoutManager(getHostActivity(), LinearLayoutManager.VERTICAL, false));
        bankList.setAdapter(adapter);
    }

    @Override
    public void visible() {
        super.visible();
        // Loads on every visible call, so returning to the page fetches the list again.
        loadBankList();
    }

    private void loadBankList() {
        HttpSubscriber subscriber = new HttpSubscriber() {
            @Override
            public void onNext(Object o) {
                // Unchecked cast: the response object must be an ArrayList of SupportBank, or a
                // ClassCastException is thrown here.
                ArrayList<SupportBank> list = (ArrayList) o;
                updateBanks(list);
            }

            public void updateBanks(ArrayList<SupportBank> list) {
                adapter.setBanks(list);
                // Redraws every row, because the whole list may have changed.
                adapter.notifyDataSetChanged();

            }
        };
        addSubscription(subscriber);
        FundHttpManager.getInstance().getTradeApi().getSupportBanks(subscriber);
    }
}
