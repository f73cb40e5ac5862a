/*
 * Lets the user choose how long the app stays online in the background, from four fixed durations:
 * 5 seconds, 15 minutes, 60 minutes or 180 minutes. The view is built in the constructor and
 * marked with LockManager's current lock timeout. Tapping a row records its duration, moves the
 * check mark, shows a toast and returns to the previous page after 300 ms. The chosen value, in
 * milliseconds, is not saved in this class. It is passed to the result listener under
 * "key_online_time" when the page is removed.
 */
package com.sollenex.fund.account.setting;

import com.sollenex.fund.account.R;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.sollenex.fund.annotation.anno.DJRouteNode;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.fundwindow.FunctionPage;
import com.sollenex.fund.commonlib.fundwindow.TitleBar;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.manager.lock.lock.LockManager;

@DJRouteNode(desc = "设置后台在线时长页面", path = "/online/time/setting", pageId = 173)
public class OnlineTimeSettingPage extends FunctionPage {

    /**
     * 15分钟
     */
    protected ImageView check15MinIcon;
    protected RelativeLayout row15Min;
    /**
     * 60分钟
     */
    protected ImageView check60MinIcon;
    protected RelativeLayout row60Min;
    /**
     * 180分钟
     */
    protected ImageView check180MinIcon;
    protected RelativeLayout row180Min;
    /**
     * Check mark and row for the 5-second option, bound in bindViews like the others.
     */
    protected ImageView check5SecIcon;
    protected RelativeLayout row5Sec;
    View rootView;

    /**
     * Duration in milliseconds. It starts as LockManager's current lock timeout and is changed
     * only through selectDuration.
     */
    private long onlineTime = LockManager.getInstance().getLockTimeout();

    public OnlineTimeSettingPage(WindowController windowController, Bundle args) {
        super(windowController, args);
        // Inflation happens here in the constructor, so getView returns this same rootView every
        // time.
        setupViews();
    }

    private void setupViews() {
        rootView = ViewInflater.inflate(R.layout.layout_online_time_setting, null);
        bindViews(rootView);
        // If the stored timeout matches none of the four options, every check mark stays hidden.
        selectDuration(onlineTime);

        row15Min.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 15 × 60000 = 900000 ms. The same values are tested in selectDuration, so the
                // tapped row gets the check mark.
                selectDuration(15 * 60000L);
                saveAndExit();
            }
        });

        row60Min.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectDuration(60 * 60000L);
                saveAndExit();
            }
        });

        row180Min.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectDuration(180 * 60000L);
                saveAndExit();
            }
        });
        row5Sec.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectDuration(5 * 1000L);
                saveAndExit();
            }
        });
    }

    private void saveAndExit() {
        Toast.makeText(getHostActivity(), ResourceUtil.getString(R.string.user_account_online_time_committed), Toast.LENGTH_SHORT).show();
        // new Handler() binds to the calling thread's looper, which is the UI thread inside a
        // click listener. The page goes back 300 ms after the tap, while the toast is already
        // showing.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mWindowController.showPrevious();
            }
        }, 300);
    }

    /**
     * The argument is a boxed Long, and equals compares it with boxed long constants, e.g. 60 *
     * 60000L = 3600000. All four icons are hidden first, so at most one check mark is visible, and
     * none for any other value.
     */
    private void selectDuration(Long onlineTime) {
        this.onlineTime = onlineTime;
        check15MinIcon.setVisibility(View.GONE);
        check5SecIcon.setVisibility(View.GONE);
        check60MinIcon.setVisibility(View.GONE);
        check180MinIcon.setVisibility(View.GONE);

        if (onlineTime.equals(15 * 60000L)) {
            check15MinIcon.setVisibility(View.VISIBLE);
        } else if (onlineTime.equals(60 * 60000L)) {
            check60MinIcon.setVisibility(View.VISIBLE);
        } else if (onlineTime.equals(180 * 60000L)) {
            check180MinIcon.setVisibility(View.VISIBLE);
        } else if (onlineTime.equals(5 * 1000L)) {
            check5SecIcon.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public TitleBar.TitleBarConfig getTitlebarParams() {
        return TitleBar.createTitleConfig("设置后台在线时长");
    }

    @Override
    public int getPageID() {
        return 173;
    }

    @Override
    public View getView() {
        return rootView;
    }

    @Override
    public void onRemoved() {
        super.onRemoved();
        // Reports the final selection to the listener. If no row was tapped, this is the unchanged
        // starting timeout. Nothing is sent when no listener is set.
        if (mResultListener != null) {
            Bundle result = new Bundle();
            result.putLong("key_online_time",onlineTime);
            mResultListener.onResult(result);
        }
    }

    private void bindViews(View rootView) {

        check5SecIcon = (ImageView) rootView.findViewById(R.id.iv_check_5sec);
        row5Sec = (RelativeLayout) rootView.findViewById(R.id.rl_5_sec);

        check15MinIcon = (ImageView) rootView.findViewById(R.id.iv_check_15min);
        row15Min = (RelativeLayout) rootView.findViewById(R.id.rl_15_min);

        check60MinIcon = (ImageView) rootView.findViewById(R.id.iv_check_60min);
        row60Min = (RelativeLayout) rootView.findViewById(R.id.rl_60_min);

        check180MinIcon = (ImageView) rootView.findViewById(R.id.iv_check_180min);
        row180Min = (RelativeLayout) rootView.findViewById(R.id.rl_180_min);
    }

}
