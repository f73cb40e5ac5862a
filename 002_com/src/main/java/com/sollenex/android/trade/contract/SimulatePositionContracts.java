package com.sollenex.android.trade.contract;

import com.sollenex.android.trade.model.SimulateAccount;
import com.sollenex.android.trade.model.SimulatePosition;
import com.sollenex.android.trade.model.SimulateRecordResult;
import com.sollenex.temp.classes.Presenter;

import java.util.ArrayList;

/**
 * Views for a simulated account's summary and its positions. Only the account view extends
 * Presenter.
 */
public interface SimulatePositionContracts {

    interface SimulateAccountView extends Presenter {
        void showAccountSummary(SimulateAccount simulateAccount);
        void showAccountError(String errorMessage);
        void refreshAccountSummary();
    }

    interface SimulatePositionView {
        void showPositions(ArrayList<SimulatePosition> positions);
        /**
         * A result and an error message arrive together in one call.
         */
        void showRecordResult(SimulateRecordResult simulateRecordResult, String errorMessage);
        void setPositionLoading(boolean isLoading);
    }
}
