/*
 * Declares the contract between the fixed-income product detail page and its presenter. The page
 * supplies a host context and renders the model and the buy button. The presenter parses
 * arguments, loads data, shares and places orders.
 */
package com.sollenex.fund.quoation.detail.licai;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.sollenex.fund.commonlib.basePages.mvp.BasePresenter;
import com.sollenex.fund.commonlib.basePages.mvp.BaseView2;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.model.FixedincomeModel;

public interface FixedincomeContract {

    abstract class FixedincomePresenter extends BasePresenter<FixedincomeView> {

        abstract void loadDetail();

        abstract void share(Activity activity);

        /**
         * Must run before loadDetail, since it sets the product code that the load uses.
         */
        abstract void parseArguments(Bundle bundle);

        abstract void buy(WindowController windowController);
    }

    interface FixedincomeView extends BaseView2 {

        public Context getHostContext();

        public void showModel(FixedincomeModel model);

        public void updateBuyButton(boolean isEnable, String buyString, String message);
    }
}
