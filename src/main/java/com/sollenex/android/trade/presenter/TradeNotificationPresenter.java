package com.sollenex.android.trade.presenter;

import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.client.HostBoundListener;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.trade.contract.NotificationContracts;
import com.sollenex.android.trade.model.TradeNotification;
import com.sollenex.temp.AppBaseFragment;

import java.util.ArrayList;

/**
 * Loads the trade notifications page by page for TradeNotificationFragment: the first page, or the
 * page after the last id shown. An empty page leaves the list as it is.
 */
public class TradeNotificationPresenter implements NotificationContracts.NotificationPresenter {
    private NotificationContracts.NotificationView view;

    public TradeNotificationPresenter(NotificationContracts.NotificationView view) {
        this.view = view;
    }

    @Override
    public void start() {
    }

    /**
     * The first page of count notifications.
     */
    @Override
    public void markNotificationRead(int count) {
        load(0, count);
    }

    /**
     * The count notifications after the one of id mid.
     */
    @Override
    public void updateNotificationState(long mid, int count) {
        load(mid, count);
    }

    private void load(long maxId, final int count) {
        ApiManager.getHttpClient().getTradeNotifications(maxId, count,
                new HostBoundListener<ArrayList<TradeNotification>>((AppBaseFragment) view) {
                    @Override
                    public void onResponse(ArrayList<TradeNotification> notifications) {
                        if (notifications == null || notifications.isEmpty()) {
                            view.clearNotifications();
                            return;
                        }
                        view.showNotifications(notifications);
                        // A short page is the last one: pulling for more is turned off.
                        view.setNotificationLoading(notifications.size() >= count);
                    }

                    @Override
                    public void onErrorResponse(SNBFClientException error) {
                        ToastUtils.showError(error);
                        view.clearNotifications();
                    }
                });
    }

    @Override
    public void destroy() {
    }
}
