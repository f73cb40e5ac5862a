/*
 * A login chooser that slides in from the bottom with no title bar. Its close button returns to
 * the previous page. One button checks that the Weixin app is installed and then starts a bind
 * flow with this page as the listener; another opens the user service's login page with the stored
 * callback. The view is built in the constructor, so getView returns the same root every time.
 * When the page becomes invisible, it schedules its own removal from the window controller.
 */
package com.sollenex.fund.account.login;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;

import com.sollenex.fund.account.R;
import com.sollenex.fund.annotation.anno.DJRouteNode;
import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.fundutils.FundViewUtils;
import com.sollenex.fund.commonlib.fundwindow.FunctionPage;
import com.sollenex.fund.commonlib.fundwindow.TitleBar;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.manager.LoginManager2;
import com.sollenex.fund.commonlib.manager.ServiceRegistry;
import com.sollenex.fund.commonlib.manager.ShareManager;

/**
 * 登录页面
 */
@DJRouteNode(desc = "选择雪球登录方式", pageId = 81, path = "/choose/login")
public class ChooseLoginPage extends FunctionPage implements LoginManager2.WxBindListener {

    View root;

    LoginManager2.LoginCallback loginCallback;

    final int modeDefault = 0;
    final int modeAlt = 1;
    int state = modeDefault;

    View weixinButton;

    public ChooseLoginPage(WindowController windowController, Bundle data) {

        super(windowController, data);
        initViews();
    }

    private void initViews() {

        root = ViewInflater.inflate(R.layout.choose_login_page, null, false);
        ImageView closeButton = (ImageView)root.findViewById(R.id.iv_close);


        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)closeButton.getLayoutParams();
        // Sets the close button's top margin to getFundTopPadding(); requestLayout makes the
        // edited LayoutParams take effect.
        lp.topMargin = FundViewUtils.getFundTopPadding();
        closeButton.requestLayout();

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mWindowController.showPrevious();
            }
        });

        weixinButton = root.findViewById(R.id.login_weixin);
        weixinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // If the app is missing, a dialog is shown instead of starting the bind. Otherwise
                // a loading dialog appears first, and this page is passed as the WxBindListener
                // for the result.
                if (!ShareManager.getInstance().isWechatInstalled(getHostActivity().getApplicationContext())) {
                    showWeixinMissingDialog();
                } else {
                    showLoadingDialog();
                    LoginManager2.getInstance().bindWeChat(ChooseLoginPage.this);
                }
            }
        });
        weixinButton.setEnabled(true);

        root.findViewById(R.id.login_xueqiu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The stored callback is handed to the login page once and then cleared, so a
                // later tap passes null unless setLoginCallback is called again.
                ServiceRegistry.getInstance().getUserService().showLoginPage(mWindowController, loginCallback);
                loginCallback = null;
            }
        });
    }
    public void showWeixinMissingDialog() {
        // A message dialog whose single OK button only dismisses it; the page stays open.
        AlertDialog.Builder builder = new AlertDialog.Builder(getHostActivity());
        builder.setMessage("请先安装微信");
        builder.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    public void setLoginCallback(LoginManager2.LoginCallback callback) {
        // Must be called before the second login button is tapped for the callback to reach the
        // login page.
        loginCallback = callback;
    }

    @Override
    public View getView() {
        return root;
    }

    @Override
    public int getSlideInAnimation() {
        return R.anim.slide_bottom_in;
    }

    @Override
    public int getSlideOutAnimation() {
        return R.anim.slide_bottom_out;
    }

    @Override
    public int getPageID() {
        return 81;
    }

    @Override
    public TitleBar.TitleBarConfig getTitlebarParams() {
        return null;
    }



    @Override
    public void onRemoved() {
        super.onRemoved();
    }


    @Override
    public void invisible() {
        super.invisible();
        // Removal is posted to the main looper to run 20 ms later rather than inside invisible(),
        // so the page leaves the controller only after this callback has returned.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                mWindowController.removePage(ChooseLoginPage.this);
            }
        }, 20);
    }
}
