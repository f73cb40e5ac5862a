/*
 * State 8, run on the main thread. When the main fund activity exists, it turns on the lock check
 * for a stored version of 155 or higher, then lets the secondary window controller handle the
 * activity's intent and choose the main page from it.
 */
package com.sollenex.fund.commonlib.statemachine;

import android.content.Context;

import com.sollenex.fund.commonlib.FundMainActivity;
import com.sollenex.fund.commonlib.fundwindow.ActivityHandler;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.manager.lock.lock.LockManager;
import com.sollenex.fund.commonlib.prefs.AppPreferences;

public class RunningState extends StateBase {
    public RunningState(Context context) {
        super(context);
    }

    @Override
    public void onEnter() {
        resumeMainPage();
    }

    private void resumeMainPage() {
        FundMainActivity activity = ActivityHandler.getInstance().getFundMainActivity();
        if (activity == null) {
            return;
        }
        WindowController controller = activity.getSecondaryWindowController();
        // Example: a stored version of 154 leaves the lock check alone, while 155 or 160 turns it
        // on.
        if (AppPreferences.getInstance().getCurrentVersion() > 0 && 155 <= AppPreferences.getInstance().getCurrentVersion()) {
            LockManager.getInstance().setNeedCheckLock(true);
        }
        if (controller != null) {
            controller.handleIntent(activity.getIntent());
            controller.switchMainPageByUrl(activity.getIntent());
        }
    }

    @Override
    public void onExit() {

    }
}
