/*
 * Host-side contract that sections use to report growth and history results, to open the full
 * history page and to read the current fund's code and name.
 */
package com.sollenex.fund.quoation.detail.widget.chart;

import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.model.growth.Growth;

import rx.Subscriber;

public interface SectionCallback {

    void onSubscribe(Subscriber<Growth> subscriber);
    WindowController getController();
    void openHistory();
    /**
     * Receives null when a growth detail request fails.
     */
    void onDataUpdated(Object data);
    void onGrowthLoaded(String period, Growth data);
    void onPrimaryGrowthLoaded(Object item);
    void onGrowthDetailLoaded(final String period, Growth data);
    String getFdCode();
    String getFdName();
}
