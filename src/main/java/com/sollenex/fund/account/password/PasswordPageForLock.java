/*
 * Turns the inherited trade-password entry page into an unlock screen. It restyles the inherited
 * content view, checks each submitted password with the server through checkTradePassword, and
 * reports resultCode to mResultListener when the page is removed. setGestureMode switches between
 * two modes. In the default mode the page shows "forgot password" and "switch user" links, and a
 * successful check returns to the previous page. In gesture mode the page is restyled as a
 * confirmation, and a successful check opens page 32 with key_type 1. returnToMain decides whether
 * back goes to the main page, and the window's gesture requirement is switched off only while this
 * page is visible.
 */
package com.sollenex.fund.account.password;

import com.sollenex.fund.account.R;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.VolleyError;
import com.sollenex.fund.annotation.anno.DJRouteNode;
import com.sollenex.fund.commonlib.basePages.password.SafeTradePasswordPage;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.db.account.AccountDaoHelper;
import com.sollenex.fund.commonlib.fundutils.FundViewUtils;
import com.sollenex.fund.commonlib.fundwindow.ActivityHandler;
import com.sollenex.fund.commonlib.fundwindow.TitleBar;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.http.HttpSubscriber;
import com.sollenex.fund.commonlib.manager.FundHttpManager;
import com.sollenex.fund.commonlib.manager.LoginManager;
import com.sollenex.fund.commonlib.manager.lock.lock.LockManager;
import com.sollenex.fund.commonlib.model.CheckPasswordRsp;
import com.sollenex.fund.commonlib.ui.uiRouter.RouteManager;
import com.logging.core.Logger;

/**
 * @description:密码解锁页
 */
@DJRouteNode(path = "/pwd/lock",
        pageId = 174,
        desc = "交易密码解锁页面")
public class PasswordPageForLock extends SafeTradePasswordPage {
    /**
     * Set only through setGestureMode. It changes both what a successful check does and how error
     * code 100021 is handled.
     */
    private boolean keyPwdForGesture;
    /**
     * Sent in onRemoved under "result". It becomes 0 when the server returns a signature, 1 when
     * the signature is empty, and is set back to 2 in reVisible. For example, one failed attempt
     * followed by the page being closed reports 1.
     */
    private int resultCode = 2;

    /**
     * Defaults to true. When it is true, both the nav back button and the system back key go to
     * the main page without verifying.
     */
    private boolean returnToMain = true;

    //    region lock view
    LinearLayout llChangeTime;
    /**
     * Looked up from the inherited contentView in initLockViews. setGestureMode changes several of
     * them afterwards.
     */
    TextView tvExplain;
    TextView tvPwdTitle;
    TextView tvPwdSubtitle;
    TextView tvTips;
    ImageView ivChangeTimeArrow;
    View topBlank;
    FrameLayout flNavBar;
    ImageView ivBack;
    TextView tvNavTitle;
    FrameLayout btnBack;
    //    endregion



    public PasswordPageForLock(WindowController windowController, Bundle bundle) {
        // initLockViews runs after super because it reads contentView, which it uses as already
        // populated once super returns.
        super(windowController, bundle);
        initLockViews();
    }

    @Override
    public void visible() {
        super.visible();
        // Gestures stay off while this page is visible; invisible turns them back on.
        mWindowController.needGesture(false);
        // The prompt appears only when there is a current account and it has no trade password;
        // with no current account nothing is shown.
        if (LoginManager.getInstance().getCurrentAccount() != null &&
                !LoginManager.getInstance().getCurrentAccount().getSetTradePwd()) {
            showSetTradePwdDialog(mWindowController);
        }
    }

    void showSetTradePwdDialog(final WindowController windowController) {
        // The dialog is built on ActivityHandler's base activity, not on the host activity used
        // elsewhere in this page.
        AlertDialog.Builder builder = new AlertDialog.Builder(ActivityHandler.getInstance().getBaseActivity());
        builder.setMessage("您还没有设置交易密码，请先设置交易密码");
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                openSetPwdPage(windowController);
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    public void setReturnToMain(boolean returnToMain) {
        this.returnToMain = returnToMain;
    }

    /**
     * The parameter is only checked for null; the route itself uses the mWindowController field
     * and an empty bundle, and passes false as the flag.
     */
    private void openSetPwdPage(WindowController windowController) {
        Bundle bundle = new Bundle();
        if (windowController != null) {
            RouteManager.getInstance().openPageWithFlag(mWindowController, Integer.valueOf(26),
                    bundle, false);
        }
    }

    @Override
    public void invisible() {
        super.invisible();
        mWindowController.needGesture(true);
    }

    @Override
    public void reVisible() {
        super.reVisible();
        // If the lock no longer needs checking when the page comes back into view, it reports 2
        // and closes itself.
        if (!LockManager.getInstance().isNeedCheckLock()) {
            resultCode = 2;
            mWindowController.showPrevious();
        }
    }

    private void initLockViews() {
        llChangeTime = contentView.findViewById(R.id.ll_change_time);
        contentView.findViewById(R.id.fl_root).setBackgroundColor(Color.WHITE);
        topBlank = contentView.findViewById(R.id.top_blank);
        tvExplain = contentView.findViewById(R.id.tv_explain);
        ivChangeTimeArrow = contentView.findViewById(R.id.iv_change_time_arrow);
        flNavBar = contentView.findViewById(R.id.fl_nav_bar);
        ivBack = contentView.findViewById(R.id.iv_back);
        tvNavTitle = contentView.findViewById(R.id.tv_nav_title);
        btnBack = contentView.findViewById(R.id.btn_back);
        // The arrow is hidden, while the row containing it is made visible further down.
        ivChangeTimeArrow.setVisibility(View.GONE);


        // Casting the layout params assumes the title sits in a LinearLayout. The top margin is 32
        // here and becomes 120 in gesture mode, and requestLayout applies the change.
        tvPwdTitle = contentView.findViewById(R.id.tv_pwd_title);
        ((LinearLayout.LayoutParams) tvPwdTitle.getLayoutParams()).topMargin = (int) FundViewUtils.getFundDimension(32);
        tvPwdTitle.requestLayout();

        tvPwdSubtitle = contentView.findViewById(R.id.tv_pwd_subtitle);

        tvPwdTitle.setTypeface(Typeface.DEFAULT_BOLD);
        tvPwdTitle.setLineSpacing(0, 1.2f);

        tvTips = contentView.findViewById(R.id.tv_tips);
        tvTips.setText(buildTipsText());
        // Without LinkMovementMethod, taps on the ClickableSpans in the tips text would not reach
        // their onClick.
        tvTips.setMovementMethod(LinkMovementMethod.getInstance());
        tvTips.setVisibility(View.VISIBLE);

        tvPwdTitle.setText(ResourceUtil.getString(R.string.lock_pwd_title));
        tvPwdTitle.setTextSize(22);
        tvPwdSubtitle.setText(ResourceUtil.getString(R.string.lock_pwd_sub_title));

        tvPwdSubtitle.setVisibility(View.VISIBLE);

        tvExplain.setText(ResourceUtil.getString(R.string.trade_set_pwd_for_lock_explain));
        llChangeTime.setVisibility(View.VISIBLE);

        topBlank.setVisibility(View.VISIBLE);
        // The blank strip is sized to the top padding from FundViewUtils and painted with the
        // theme's nav color, so the page's own nav bar sits below it.
        topBlank.getLayoutParams().height = FundViewUtils.getFundTopPadding();
        topBlank.requestLayout();
        topBlank.setBackgroundColor(ResourceUtil.getThemeColor(R.attr.attr_nav_color, getHostActivity()));
        flNavBar.setVisibility(View.VISIBLE);

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (returnToMain) {
                    mWindowController.returnToMainPageWithoutVerify(PasswordPageForLock.this);
                } else {
                    mWindowController.showPrevious();
                }

            }
        });
    }

    /**
     * Builds "forgot | switch" with two tappable ranges. The first runs from 0 to
     * forgetPwd.length(); the second runs from the first occurrence of the switch text to the end.
     * For example, with 4 characters in each part the text is 11 long, and the spans cover 0–4 and
     * 7–11.
     */
    private SpannableString buildTipsText() {
        String forgetPwd = ResourceUtil.getString(R.string.forget_pwd);
        String switchUser = ResourceUtil.getString(R.string.switch_user);
        int mobileStartIndex = 0;
        int mobileEndIndex = forgetPwd.length();
        final String tipText = forgetPwd + " | " + switchUser;
        SpannableString ss = new SpannableString(tipText);
        ss.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(ResourceUtil.getColor(R.color.common_support_color));
                ds.setUnderlineText(false);
                // Making the highlight transparent during drawing means a tapped link gets no
                // selection color.
                tvTips.setHighlightColor(ResourceUtil.getColor(R.color.transparent));
            }

            @Override
            public void onClick(View widget) {
                RouteManager.getInstance().openPageSimple(mWindowController, 24);
            }
        }, mobileStartIndex, mobileEndIndex, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(ResourceUtil.getColor(R.color.common_support_color));
                ds.setUnderlineText(false);
                tvTips.setHighlightColor(ResourceUtil.getColor(R.color.transparent));
            }

            @Override
            public void onClick(View widget) {
                // Opens login with the gift flag set to false, and both callbacks return false.
                LoginManager.getInstance().openLoginWindowWithGift(mWindowController, false, new LoginManager.LoginWindowCallback() {
                    @Override
                    public boolean onLoginSuccess() {
                        return false;
                    }

                    @Override
                    public boolean onLoginCancel() {
                        return false;
                    }
                });
            }
        }, tipText.indexOf(switchUser), tipText.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        Logger.log(tipText);
        return ss;
    }

    /**
     * When returnToMain is true, the page first jumps to the main page and then still hands the
     * key to super and returns its answer.
     */
    @Override
    public boolean onBackPressed() {
        if(returnToMain){
            mWindowController.returnToMainPageWithoutVerify(this);
        }
        return super.onBackPressed();
    }

    @Override
    protected void onPasswordSubmit(String password) {
        // Empty input shows a toast and sends no request.
        if (TextUtils.isEmpty(password)) {
            Toast.makeText(getHostActivity(), R.string.trade_input_right_pwd, Toast.LENGTH_SHORT).show();
            return;
        }
        verifyPassword(password);
    }

    private void verifyPassword(final String password) {
        // The loading dialog appears in onStart and is dismissed on an HTTP error, on completion,
        // on a response error and when a result is handled.
        HttpSubscriber subscriber = new HttpSubscriber<CheckPasswordRsp>() {
            @Override
            public void onNext(CheckPasswordRsp checkPasswordRsp) {
                handleCheckResult(checkPasswordRsp);
            }

            @Override
            public void onStart() {
                super.onStart();
                showLoadingDialog();
            }

            @Override
            public void onHttpError(VolleyError error) {
                super.onHttpError(error);
                dismissLoadingDialog();
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
                dismissLoadingDialog();
            }

            @Override
            public void onRspError(int errorCode, String errorMsg) {
                dismissLoadingDialog();
                // Code 100021 in gesture mode goes to onTradeError and clears the input. Outside
                // gesture mode it opens the over-times dialog with re-login. Code 100018 opens
                // that dialog without re-login, and any other code clears the input and goes to
                // onTradeError.
                if (errorCode == 100021) {
                    if (keyPwdForGesture) {
                        onTradeError(errorCode, errorMsg, null);
                        clearInput();
                    } else {
                        showOverTimesDialog(true);
                    }
                } else if (errorCode == 100018) {
                    showOverTimesDialog(false);
                } else {
                    clearInput();
                    onTradeError(errorCode, errorMsg, null);
                }
            }

            public void handleCheckResult(CheckPasswordRsp result) {
                dismissLoadingDialog();
                // An empty trade_pwd_sign is treated as a wrong password: resultCode becomes 1 and
                // a toast is shown, and the input is left as typed.
                if (TextUtils.isEmpty(result.trade_pwd_sign)) {
                    resultCode = 1;
                    Toast.makeText(getHostActivity(), "交易密码错误，请重试", Toast.LENGTH_LONG).show();
                } else {
                    resultCode = 0;
                    if (keyPwdForGesture) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("key_type", 1);
                        RouteManager.getInstance().openPage(mWindowController, Integer.valueOf(32), bundle);
                    } else {
                        // Going back removes this page, and onRemoved then reports resultCode 0.
                        mWindowController.showPrevious();
                    }
                }
            }
        };
        FundHttpManager.getInstance().getSearchApi().checkTradePassword(password, subscriber);
    }

    /**
     * The dialog cannot be cancelled, so its single button is the only way out. With relogin, the
     * user is logged out and sent to the login window, which returns to the previous page on
     * success. Without it, page 24 opens with the stored account for the current user and the
     * gesture flag.
     */
    private void showOverTimesDialog(final boolean relogin) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getHostActivity());
        builder.setMessage(ResourceUtil.getString(relogin ? R.string.pwd_error_over_times_relogin :
                R.string.pwd_error_over_times_modify_pwd));
        builder.setCancelable(false);
        builder.setNegativeButton(ResourceUtil.getString(R.string.ok_i_know), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (relogin) {
                    LoginManager.getInstance().logout();
                    LoginManager.getInstance().openLoginWindow(mWindowController, new LoginManager.LoginWindowCallback() {
                        @Override
                        public boolean onLoginSuccess() {
                            Logger.log("loginByLoginPage success");
                            mWindowController.showPrevious(false);
                            return false;
                        }

                        @Override
                        public boolean onLoginCancel() {
                            return false;
                        }
                    });
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("key_account", AccountDaoHelper.getInstance().getAccount(LoginManager.getInstance().getUid()));
                    bundle.putBoolean("key_pwd_for_gesture", keyPwdForGesture);
                    RouteManager.getInstance().openPage(mWindowController, Integer.valueOf(24), bundle);
                }
            }
        });
        builder.show();
    }

    /**
     * The result is delivered only if the superclass set mResultListener; the bundle key is
     * "result", not "result_code".
     */
    @Override
    public void onRemoved() {
        super.onRemoved();
        if (mResultListener != null) {
            Bundle result = new Bundle();
            result.putInt("result", resultCode);
            mResultListener.onResult(result);
        }
    }

    /**
     * Only true changes the views: it hides the tips and explanation, swaps the back icon for a
     * close icon, and moves the title down. false just stores the flag. It must be called after
     * construction because the views come from initLockViews.
     */
    public void setGestureMode(boolean keyPwdForGesture) {
        this.keyPwdForGesture = keyPwdForGesture;
        if (keyPwdForGesture) {
            tvNavTitle.setText("验证交易密码");
            tvNavTitle.setTextColor(Color.WHITE);
            tvTips.setVisibility(View.GONE);
            tvExplain.setVisibility(View.GONE);
            contentView.findViewById(R.id.fl_root).setBackgroundColor(ResourceUtil.getColor(R.color.background_gray));
            ivBack.setImageDrawable(ResourceUtil.getDrawable(R.drawable.icon_nav_close));
            ivBack.setImageTintList(null);
            tvPwdTitle.setText("请输入交易密码，确认本次操作");
            ((LinearLayout.LayoutParams) tvPwdTitle.getLayoutParams()).topMargin = (int) FundViewUtils.getFundDimension(120);
            tvPwdTitle.requestLayout();
            flNavBar.setBackgroundColor(ResourceUtil.getColor(R.color.nav_background));
        }
    }

    @Override
    public int getPageID() {
        return 174;
    }

    /**
     * No title bar config is returned; the page shows its own nav bar, which initLockViews makes
     * visible.
     */
    @Override
    public TitleBar.TitleBarConfig getTitlebarParams() {
        return null;
    }
}
