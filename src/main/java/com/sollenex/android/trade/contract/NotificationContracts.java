/*
 * Declares the notification list contract: the view shows and clears TradeNotification lists and
 * flags loading, and the presenter, which extends Presenter, marks an item read by list index or
 * sets a state by mid.
 */
package com.sollenex.android.trade.contract;

import com.sollenex.android.trade.model.TradeNotification;
import com.sollenex.temp.classes.Presenter;

import java.util.ArrayList;

public interface NotificationContracts {

    interface NotificationView {
        void showNotifications(ArrayList<TradeNotification> notifications);
        void setNotificationLoading(boolean flag);
        void clearNotifications();
    }

    interface NotificationPresenter extends Presenter {
        void markNotificationRead(int index);
        void updateNotificationState(long mid, int state);
    }
}
