package com.sollenex.fund.commonlib.data;

import com.sollenex.fund.commonlib.prefs.AppPreferences;

/**
 * The funds the user has looked at: each fund whose detail page opens goes into the fund history
 * of AppPreferences, which the conversion search lists under its history tab.
 */
public class FundDataManager {
    private static FundDataManager instance;

    public static synchronized FundDataManager getInstance() {
        if (instance == null) {
            instance = new FundDataManager();
        }
        return instance;
    }

    public void onFundOpened(String fdCode) {
        AppPreferences.getInstance().addHistoryFund(fdCode);
    }
}
