/*
 * About page that shows the app name and a fixed version, with hidden gestures: quick repeated
 * logo taps show short tips and finally open page 55, a long press on the bottom text toasts
 * channel details, and a long press on the content opens page 220.
 */
package com.sollenex.fund.account.setting;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.sollenex.fund.account.R;
import com.sollenex.fund.annotation.anno.DJRouteNode;
import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.fundutils.ApkChannelUtils;
import com.sollenex.fund.commonlib.fundwindow.FunctionPage;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.fundwindow.TitleBar;
import com.sollenex.fund.commonlib.ui.uiRouter.RouteManager;

@DJRouteNode(path = "/about/us", desc = "关于蛋卷", pageId = 54)
public class AboutPage extends FunctionPage {
    /**
     * Number of taps since the last reset. It goes up only when the gap to the previous tap is
     * under 5000 ms.
     */
    private int clickCount;
    private long lastClickTime;

    private View logoView;
    private TextView chatText;

    /**
     * Used only to hide the tip text one second after it is shown.
     */
    private Handler handler = new Handler();
    private Runnable hideChatRunnable = new Runnable() {
        @Override
        public void run() {
            chatText.setVisibility(View.GONE);
        }
    };

    public AboutPage(WindowController mWindowController, Bundle bundle) {
        super(mWindowController, bundle);
    }

    @Override
    public int getPageID() {
        return 54;
    }

    @Override
    public TitleBar.TitleBarConfig getTitlebarParams() {
        TitleBar.TitleBarConfig titleBarConfig = TitleBar.createTitleConfig("关于蛋卷");
        return titleBarConfig;
    }

    @Override
    public View getView() {
        // Each call inflates a new view and rebinds logoView and chatText to it.
        View view = ViewInflater.inflate(R.layout.page_about_us, null, false);

        TextView name = (TextView) view.findViewById(R.id.tv_name);
        name.setText(String.format("%s %s", "蛋卷", getVersionName()));

        logoView = view.findViewById(R.id.iv_logo);
        chatText = (TextView) view.findViewById(R.id.tv_chat);

        logoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLogoClick();
            }
        });

        view.findViewById(R.id.tv_bottom).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Toast.makeText(getHostActivity(), ApkChannelUtils.getDefaultChannel() + " release " + ApkChannelUtils.getCachedChannel(), Toast.LENGTH_SHORT).show();
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });

        view.findViewById(R.id.content).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                RouteManager.getInstance().startPageById(getHostActivity(), 220);
                return false;
            }
        });

        return view;
    }

    private void onLogoClick() {
        long now = System.currentTimeMillis();
        // The first tap always resets the count to 0, because lastClickTime starts at 0. Example:
        // taps at 0, 1, 2 and 3 s give counts 0, 1, 2 and 3, so the first tip appears on the
        // fourth tap.
        if (now - lastClickTime < 5000) {
            clickCount++;
        } else {
            clickCount = 0;
        }
        lastClickTime = now;

        switch (clickCount) {
            case 3:
                showTip("点啥呢");
                break;
            case 5:
                showTip("点了也没啥东西给你看");
                break;
            case 7:
                showTip("别闹~~");
                break;
            case 10:
                showTip("痛痛痛");
                break;
            case 13:
                showTip("真的没有彩蛋啦");
                break;
            case 16:
                showTip("不骗你");
                break;
            default:
                // Count 20 needs 21 quick taps. After opening page 55 the count resets, so another
                // 21 quick taps are needed.
                if (clickCount >= 20) {
                    RouteManager.getInstance().openPageSimple(mWindowController, 55);
                    clickCount = 0;
                }
        }
    }

    private void showTip(String tips) {
        chatText.setText(tips);
        chatText.setVisibility(View.VISIBLE);
        // Removing the pending hide first restarts the one-second timer, so each new tip stays up
        // for a full second.
        handler.removeCallbacks(hideChatRunnable);
        handler.postDelayed(hideChatRunnable,1000);
    }

    private String getVersionName() {
        // The version is a fixed string, not read from the package.
        return "6.42.0";
    }
}
