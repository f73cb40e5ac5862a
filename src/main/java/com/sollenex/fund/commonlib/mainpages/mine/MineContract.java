/*
 * Declares the presenter/view pair for the mine page. The presenter takes lifecycle calls and user
 * actions: refresh, resume, opening a fund window, the user-info check and marking a message read.
 * View2 receives the loading and refreshing flags and each loaded result to display.
 */
package com.sollenex.fund.commonlib.mainpages.mine;

import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.model.AIPTopRsp;
import com.sollenex.fund.commonlib.model.CheckUserInfo;
import com.sollenex.fund.commonlib.model.HoldUnconfirmRsp;
import com.sollenex.fund.commonlib.model.InnerMsg;
import com.sollenex.fund.commonlib.model.MineWrap;

interface MineContract {

    interface Presenter {
        void refresh();

        void openFundWindow(WindowController windowController, MineFundAdapter.MineFundItem value);

        void onResume();

        void loadUserInfoCheck();

        void markMessageRead(String messageId);
    }
    interface View2 {
        void setLoading(boolean b);

        void setRefreshing(boolean b);

        void showMine(MineWrap mine);

        void showInnerMsg(InnerMsg innerMsg);

        void showAipTop(AIPTopRsp aipTopRsp);

        void showUserInfo(CheckUserInfo checkUserInfoRsp);

        void showUnconfirmed(HoldUnconfirmRsp holdUnconfirmRsp);

        void showCount(int count);

        /**
         * Gives the presenter the WindowController that openFundWindow expects as its first
         * argument.
         */
        WindowController getWindowController();
    }

}
