package com.sollenex.android.trade.contract;

import com.sollenex.android.trade.model.SimulateAccount;
import com.sollenex.android.trade.model.SimulatePosition;
import com.sollenex.android.trade.model.SimulateRecordResult;
import com.sollenex.temp.classes.Presenter;

import java.util.ArrayList;

/**
 * A simulated account's positions and transaction history: the presenter that loads them and the
 * view that shows them.
 */
public interface SimulatePositionContracts {

    interface SimulatePositionPresenter extends Presenter {
        void setAccount(SimulateAccount simulateAccount);
        void loadTransactions(String date);
        void loadPositions();
    }

    interface SimulateAccountView {
        void showPositions(ArrayList<SimulatePosition> positions);
        /**
         * date is the month asked for ("yyyy年MM月"), empty when all months were loaded.
         */
        void showRecordResult(SimulateRecordResult simulateRecordResult, String date);
        void setAccountLoading(boolean isLoading);
    }
}
