/*
 * Gesture-pattern page that either records a new pattern (modes 1 and 3) or checks one against the
 * stored one (mode 2), with the mode read from the bundle key "key_type". Each drawn pattern
 * becomes a row/column digit string; setting asks for it twice and saves it encrypted under the
 * current uid, while verifying decrypts the stored one and compares. Wrong or short input shows
 * the error state, disables input and re-enables it a second later through the handler. resultCode
 * goes back to the caller in onRemoved: 1 by default, 0 after a save or a match, 2 after a login
 * with another account.
 */
package com.sollenex.fund.account.password.lock;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.logging.core.Logger;
import com.sollenex.fund.annotation.anno.DJRouteNode;
import com.sollenex.fund.commonlib.R;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.db.lock.LockDaoHelper;
import com.sollenex.fund.commonlib.fundwindow.FunctionPage;
import com.sollenex.fund.commonlib.fundwindow.TitleBar;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.manager.CryptoHelper;
import com.sollenex.fund.commonlib.manager.LoginManager;
import com.sollenex.fund.commonlib.model.LockData;
import com.sollenex.fund.commonlib.ui.widget.HeadIcon;
import com.sollenex.fund.commonlib.ui.widget.LockPatternView;
import com.sollenex.fund.djbasiclib.utils.FundViewUtils;
import com.sollenex.fund.djbasiclib.utils.statusbar.StatusBarUtil;

import java.util.List;

@DJRouteNode(desc = "手势解锁页", path = "/gesture/lock", pageId = 32)
public class LockPage extends FunctionPage implements LoginManager.LoginListener {

    View rootView;

    LockPatternView patternView;
    View bottomContainer;
    TextView setLockText;
    View topBlank;
    TextView wrongTimeText;
    HeadIcon headIcon;
    LockPatternView smallPatternView;
    FrameLayout verifyTitleBar;
    FrameLayout backButton;
    /**
     * Uid taken when the login window opens, compared after login to tell the same account from
     * another.
     */
    private String loginUid;

    /**
     * Milliseconds an error or success state stays on screen before input is re-enabled.
     */
    final int refreshDelay = 1000;
    int mode = 2;// 1:set,2:verify,3:reset
    final int modeSet = 1;

    /**
     * Reported under "result" in onRemoved; stays 1 unless a pattern is saved or matched (0) or
     * another account logs in (2).
     */
    private int resultCode = 1;

    /**
     * Message 1 is the reset signal: it re-enables input and clears the drawn pattern, sent either
     * after refreshDelay or at once from setMode.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                patternView.enableInput();
                patternView.clearPattern();
            }
        }
    };

    /**
     * Wrong guesses left before the lockout dialog, shown to the user and then decremented. Trace:
     * wrong attempts one to four show 4, 3, 2, 1 and leave it at 0, so the fifth wrong attempt
     * opens the dialog.
     */
    private int remainingTries = 4;
    /**
     * Set flow position: 0 waits for the first drawing, 1 for the confirmation, 2 once a match has
     * been saved, after which further drawings hit no case.
     */
    private int step = 0;
    /**
     * Digit string of the first drawing, matched against the confirmation.
     */
    private String firstPattern = null;

    public LockPage(WindowController windowController, Bundle bundle) {
        super(windowController, bundle);
        // Without a bundle no views are built and the login listener is not registered.
        if (bundle == null) {
            return;
        }
        mode = bundle.getInt("key_type");

        initViews();
        // Registered so onLogout can close this page; removed again in onRemoved.
        LoginManager.getInstance().addListener(this);
        StatusBarUtil.setDarkStatusBar(getHostActivity(), true);
    }

    private void initViews() {
        rootView = ViewInflater.inflate(R.layout.lock_page, null);

        wrongTimeText = (TextView) rootView.findViewById(R.id.wrong_time);
        patternView = (LockPatternView) rootView.findViewById(R.id.lock_patter_view);
        bottomContainer = rootView.findViewById(R.id.bottom_container);
        setLockText = (TextView) rootView.findViewById(R.id.set_lock);
        topBlank = rootView.findViewById(R.id.top_blank);

        headIcon = (HeadIcon) rootView.findViewById(R.id.header_icon);
        smallPatternView = (LockPatternView) rootView.findViewById(R.id.lock_small_view);
        verifyTitleBar = (FrameLayout) rootView.findViewById(R.id.verify_title_bar);
        backButton = (FrameLayout) rootView.findViewById(R.id.btn_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mWindowController.returnToMainPageWithoutVerify(LockPage.this);
            }
        });
        rootView.findViewById(R.id.forget_pwd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginByAccount(false);
            }
        });
        rootView.findViewById(R.id.login_with_other_account).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginByAccount(false);
            }
        });

        // Only the detected callback acts; the other callbacks just log.
        patternView.setOnPatternListener(new LockPatternView.PatternListener() {
            @Override
            public void onPatternStart() {
                Logger.info("onPatternStart");
            }

            @Override
            public void onPatternCleared() {
                Logger.info("onPatternCleared");
            }

            @Override
            public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
                Logger.info("onPatternCellAdded");
            }

            @Override
            public void onPatternDetected(List<LockPatternView.Cell> pattern) {
                Logger.info("onPatternDetected");
                LockPage.this.onPatternDetected(pattern);
            }

        });

        updateViewsForMode();
    }

    void updateViewsForMode() {
        switch (mode) {
            // Set and reset share one layout: the prompt text and a small preview grid replace the
            // avatar and bottom links. The preview draws no line (transparent colour), and its
            // cell size follows the gray default bitmap.
            case modeSet:// set lock
            case 3:
                setLockText.setVisibility(View.VISIBLE);
                topBlank.setVisibility(View.GONE);
                bottomContainer.setVisibility(View.GONE);
                wrongTimeText.setVisibility(View.INVISIBLE);
                smallPatternView.setVisibility(View.VISIBLE);
                headIcon.setVisibility(View.GONE);

                smallPatternView.clearPattern();
                Bitmap defaultBitmap = ResourceUtil.getBitmap(R.drawable.account_gesture_image_ciclesmall_gray);
                smallPatternView.setBitmapBtnDefault(defaultBitmap);
                smallPatternView.setBitmapCircleRight(ResourceUtil.getBitmap(R.drawable.account_gesture_image_ciclesmall_orange));
                smallPatternView.setmBitmapBtnTouched(ResourceUtil.getBitmap(R.drawable.indicator_code_lock_drag_direction_green_up));
                smallPatternView.setLineColor(ResourceUtil.getColor(R.color.transparent));
                smallPatternView.setBitmapHeight(defaultBitmap.getHeight());
                verifyTitleBar.setVisibility(View.GONE);
                smallPatternView.setBitmapWidth(defaultBitmap.getWidth());
                break;
            // Verify mode uses its own title bar inside the layout (getTitlebarParams returns
            // null) and pads the top by the status bar height with a white blank.
            case 2:// verify
                setLockText.setVisibility(View.GONE);
                smallPatternView.setVisibility(View.GONE);
                headIcon.setVisibility(View.VISIBLE);
                bottomContainer.setVisibility(View.VISIBLE);
                wrongTimeText.setVisibility(View.INVISIBLE);
                topBlank.setVisibility(View.VISIBLE);
                topBlank.setBackgroundColor(0xFFFFFFFF);
                verifyTitleBar.setVisibility(View.VISIBLE);
                topBlank.getLayoutParams().height = FundViewUtils.getStatusBarHeight(getHostActivity());
                topBlank.requestLayout();
                break;
        }
    }

    /**
     * Mode 2 checks the drawing, modes 1 and 3 run the two-step set flow, and any other mode is
     * ignored.
     */
    private void onPatternDetected(List<LockPatternView.Cell> pattern) {

        if (mode == 2) {
            verifyPattern(pattern);
        } else if (mode == modeSet || mode == 3) {
            handleSetPattern(pattern, mode);
        }

    }

    private void handleSetPattern(final List<LockPatternView.Cell> pattern, final int targetMode) {
        switch (step) {
            case 0:// first time
                // Fewer than four cells are rejected: the red state shows for refreshDelay, then
                // the grid is cleared and the hint appears, with step left at 0.
                if (pattern == null || pattern.size() < 4) {
                    patternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                    patternView.disableInput();
                    handler.sendEmptyMessageDelayed(1, refreshDelay);

                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            wrongTimeText.setVisibility(View.VISIBLE);
                            wrongTimeText.setText(ResourceUtil.getString(R.string.lock_at_least_four_round));
                        }
                    }, refreshDelay);
                    return;
                }

                // Advance to confirmation; the preview grid shows the accepted drawing once the
                // delay ends.
                step++;
                patternView.disableInput();
                firstPattern = patternToString(pattern);
                patternView.setDisplayMode(LockPatternView.DisplayMode.Correct);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        wrongTimeText.setVisibility(View.INVISIBLE);
                        setLockText.setText(R.string.lock_again_try);
                        smallPatternView.setPattern(LockPatternView.DisplayMode.Correct, pattern);
                    }
                }, refreshDelay);
                handler.sendEmptyMessageDelayed(1, refreshDelay);
                break;

            case 1:
                // step goes to 2 before the compare; on a mismatch it is taken back to 1, so the
                // next drawing is checked against the same first pattern.
                step++;
                if (firstPattern.equals(patternToString(pattern))) {
                    patternView.setDisplayMode(LockPatternView.DisplayMode.Correct);
                    patternView.disableInput();
                    firstPattern = patternToString(pattern);
                    saveLockPattern(firstPattern);

                    if (targetMode == modeSet) {
                        Toast.makeText(getHostActivity(), R.string.lock_set_succ, Toast.LENGTH_SHORT).show();
                    } else if (targetMode == 3) {
                        Toast.makeText(getHostActivity(), R.string.lock_reset_succ, Toast.LENGTH_SHORT).show();
                    }

                    // Set before leaving so onRemoved reports success.
                    resultCode = 0;
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (targetMode == modeSet) {
                                // In set mode, pages with ID 174 are removed first and
                                // showPrevious runs 100 ms later; reset mode goes straight back.
                                mWindowController.removePagesById(174);
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        mWindowController.showPrevious();
                                    }
                                }, 100);
                            } else {
                                mWindowController.showPrevious();
                            }
                        }
                    }, 20);

                } else {
                    step -= 1;
                    patternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                    patternView.disableInput();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            wrongTimeText.setVisibility(View.VISIBLE);
                            wrongTimeText.setText(R.string.lock_wrong_round_with_last);
                            showResetButton();
                        }
                    }, refreshDelay);
                    handler.sendEmptyMessageDelayed(1, refreshDelay);
                }
                break;
        }


    }

    /**
     * Adds a right-side reset item to the current title bar config, after clearing the other right
     * items. Clicking it returns to step 0, drops the first pattern, clears the preview and
     * prompt, and removes itself.
     */
    private void showResetButton() {

        final TitleBar.TitleBarConfig config = mWindowController.getTitlebarParams(this);
        config.rightItems.clear();
        TitleBar.TitleBarItem item = TitleBar.createTitleItem(ResourceUtil.getString(R.string.lock_reset));
        item.clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                step = 0;

                wrongTimeText.setVisibility(View.INVISIBLE);
                firstPattern = null;
                smallPatternView.clearPattern();
                setLockText.setText(ResourceUtil.getString(R.string.set_lock));

                config.rightItems.clear();
                mWindowController.refreshTitleBar(config, LockPage.this);
            }
        };
        config.rightItems.add(item);

        mWindowController.refreshTitleBar(config, LockPage.this);
    }


    /**
     * Encrypts the digit string with CryptoHelper and stores it as an enabled lock for the current
     * uid; verifyPattern later decrypts the saved string.
     */
    private void saveLockPattern(String firstPattern) {
        LockData lockData = new LockData();
        lockData.setLockpassword(CryptoHelper.getInstance().encrypt(firstPattern));
        lockData.setUid(LoginManager.getInstance().getUid());
        lockData.setOpen(true);
        LockDaoHelper.getInstance().saveLockData(lockData);

    }

    private void verifyPattern(List<LockPatternView.Cell> pattern) {
        // The stored pattern is looked up by the current uid; without one the drawing is only
        // logged and nothing changes on screen.
        LockData lockData = LockDaoHelper.getInstance().getLockData(LoginManager.getInstance().getUid());
        if (lockData == null) {
            Logger.error("something is erro");
            return;
        }

        String decodedString = CryptoHelper.getInstance().decrypt(lockData.getLockpassword());
        // An empty decryption never matches, even for an empty drawing.
        if (!TextUtils.isEmpty(decodedString) && decodedString.equals(patternToString(pattern))) {
            patternView.disableInput();
            patternView.setDisplayMode(LockPatternView.DisplayMode.Correct);

            resultCode = 0;
            // resultCode is 0 before the 20 ms delayed exit, so onRemoved reports a match.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mWindowController.showPrevious(false);
                }
            }, 20);
        } else {
            // Checked before this attempt's decrement, which runs in the delayed runnable below;
            // input stays disabled until that delay ends.
            if (remainingTries == 0) {

                patternView.disableInput();
                patternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                //验证错误超过五次，解除锁屏框状态，提示用户并弹框，然后跳转到登陆页
                showTooManyWrongDialog();
                return;
            }

            patternView.disableInput();
            patternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    wrongTimeText.setVisibility(View.VISIBLE);
                    // Post-decrement shows the count first and lowers it after, e.g. 4 on the
                    // first wrong attempt.
                    wrongTimeText.setText(String.format(ResourceUtil.getString(R.string.lock_wrong_times), remainingTries--));
                }
            }, refreshDelay);
            handler.sendEmptyMessageDelayed(1, refreshDelay);
        }
    }

    /**
     * The dialog cannot be cancelled, so its button is the only way on; it wipes the lock and logs
     * out before the login window opens.
     */
    private void showTooManyWrongDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getHostActivity());
        builder.setCancelable(false);
        builder.setMessage(ResourceUtil.getString(R.string.lock_wrong_exceed_five));
        builder.setNegativeButton(ResourceUtil.getString(R.string.lock_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                loginByAccount(true);
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();


    }

    /**
     * True while a login started here is open, so the logout it triggers does not close this page
     * through onLogout.
     */
    private boolean loggingIn = false;

    private void loginByAccount(final boolean clearLock) {
        // The uid is read before any logout, because the clear path below signs the user out.
        loginUid = LoginManager.getInstance().getUid();
        loggingIn = true;
        if (clearLock) {
            // Deletion uses the current uid, so it must come before logout.
            deleteLockData();
            LoginManager.getInstance().logout();
        }

        LoginManager.getInstance().openLoginWindow(mWindowController, new LoginManager.LoginWindowCallback() {
            @Override
            public boolean onLoginSuccess() {
                Logger.info("loginByLoginPage success");
                if (loginUid.equals(LoginManager.getInstance().getUid())) {//手势解锁弹框点击设置，如果重新用了其他账号登陆，不应该再出现设置手势解锁了
                    // Same account: the page turns into reset mode so a new pattern is drawn.
                    setMode(3);
                } else {
                    // Another account: leave with result 2.
                    resultCode = 2;
                    mWindowController.showPrevious(false);
                }

                return false;
            }

            @Override
            public boolean onLoginCancel() {
                // With the lock data deleted, cancelling sends the user to the main page without
                // verification; otherwise the page stays as it was.
                loggingIn = false;
                if (clearLock) {
                    mWindowController.returnToMainPageWithoutVerify(LockPage.this);
                }
                return false;
            }
        });
    }

    private void deleteLockData() {
        LockDaoHelper.getInstance().deleteLock(LoginManager.getInstance().getUid());
    }



    /**
     * Switches mode in place, rebuilding the views and title, and sends message 1 at once to
     * re-enable and clear the grid; step and firstPattern keep their values.
     */
    private void setMode(int targetMode) {
        mode = targetMode;
        updateViewsForMode();
        if (mode == 1) {
            mWindowController.refreshTitleBar(TitleBar.createTitleConfig(ResourceUtil.getString(R.string.lock_set_title)), LockPage.this);
        } else if (mode == 3) {
            mWindowController.refreshTitleBar(TitleBar.createTitleConfig(ResourceUtil.getString(R.string.change_lock_title)), LockPage.this);
        }

        handler.sendEmptyMessage(1);
    }

    /**
     * Appends row then column for each cell, e.g. cells (0,0), (1,1), (2,2) give "001122"; a null
     * list gives an empty string.
     */
    private static String patternToString(List<LockPatternView.Cell> patter) {
        if (patter == null) {
            return "";
        }
        final int count = patter.size();

        StringBuilder res = new StringBuilder();
        for (int i = 0; i < count; i++) {
            LockPatternView.Cell cell = patter.get(i);
            res.append(cell.row);
            res.append(cell.column);
        }
        return res.toString();
    }

    /**
     * needGesture is turned off while this page is visible and back on when it is hidden or
     * removed.
     */
    @Override
    public void invisible() {
        super.invisible();
        mWindowController.needGesture(true);
    }

    @Override
    public void visible() {
        super.visible();
        mWindowController.needGesture(false);

    }

    /**
     * Verify mode leaves for the main page without verifying and consumes back. Set mode removes
     * pages with ID 174 and shows the previous page 100 ms later, as after a save, but returns
     * false; reset mode just returns false.
     */
    @Override
    public boolean onBackPressed() {
        if (mode == 2) {
            mWindowController.returnToMainPageWithoutVerify(this);
            return true;
        } else if (mode == modeSet) {
            mWindowController.removePagesById(174);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mWindowController.showPrevious();
                }
            }, 100);
        }
        return false;
    }

    /**
     * Verify mode returns null because its title bar is part of the layout.
     */
    @Override
    public TitleBar.TitleBarConfig getTitlebarParams() {
        if (mode == modeSet) {
            return TitleBar.createTitleConfig(ResourceUtil.getString(R.string.lock_set_title));
        } else if (mode == 2) {
            return null;
        } else if (mode == 3) {
            return TitleBar.createTitleConfig(ResourceUtil.getString(R.string.change_lock_title));
        } else {
            return null;
        }
    }

    /**
     * Login events need no action here.
     */
    @Override
    public void onLogin(int type) {

    }

    /**
     * Undoes the constructor's setup: the listener is removed, the dark status bar is turned off
     * and needGesture is restored, then resultCode is sent as "result".
     */
    @Override
    public void onRemoved() {
        super.onRemoved();
        LoginManager.getInstance().removeListener(this);

        StatusBarUtil.setDarkStatusBar(getHostActivity(), false);
        mWindowController.needGesture(true);

        if (mResultListener!= null) {
            Bundle bundle = new Bundle();
            bundle.putInt("result", resultCode);
            mResultListener.onResult(bundle);

        }
    }

    @Override
    public View getView() {
        return rootView;
    }

    /**
     * Any logout closes the page, except one made through loginByAccount while its login window is
     * open.
     */
    @Override
    public void onLogout(int type) {
        if (loggingIn) {
            return;
        }
        mWindowController.showPrevious(false);
    }

    @Override
    public int getPageID() {
        return 32;
    }
}
