/*
 * Drives a six-box trade password entry from an on-screen PayKeyboardView and maps trade error
 * codes to dialogs or a toast. Each key press fills the next box. The sixth digit joins the boxes,
 * passes them through StringByteConverter and hands the result to the subclass's onPasswordSubmit.
 * inputCount and submitted are shared by key input, delete and the retry dialog, and decide which
 * box changes and when a new submission fires. Subclasses report failures through onTradeError,
 * which picks the response by code.
 */
package com.sollenex.fund.commonlib.basePages.password;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.sollenex.fund.commonlib.R;
import com.sollenex.fund.commonlib.fundwindow.ActivityHandler;
import com.sollenex.fund.commonlib.fundwindow.FunctionPage;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.model.trade.Order;
import com.sollenex.fund.commonlib.ui.uiRouter.RouteManager;
import com.sollenex.fund.commonlib.ui.widget.PayKeyboardView;
import com.sollenex.gear.common.util.StringByteConverter;

import java.util.ArrayList;

/**
 * 交易密码输入页的基类，保留了虚拟键盘的监听和实现。
 * 输入第六位后提交密码，并在宿主页面仍存活时才弹出等待提示。
 */
public abstract class SafeTradePasswordPage extends FunctionPage {

    /**
     * Holds the six boxes in order; its size, 6, is the bound that onKeyInput checks and
     * getInputPassword walks.
     */
    private ArrayList<TextView> passwordViews = new ArrayList<>();
    protected View contentView;
    /**
     * Index of the next box to fill, from 0 to 6; it reaches 6 only through a submission.
     */
    int inputCount = 0;
    /**
     * Set when the sixth digit submits; cleared by a delete that empties a box and by the retry
     * button.
     */
    protected boolean submitted = false; //首次提交密码


    public SafeTradePasswordPage(WindowController windowController, Bundle data) {
        super(windowController, data);
        initView();
    }

    protected abstract void onPasswordSubmit(String password);

    private void initView() {
        // Inflated with a null parent; the view reaches the screen through getView.
        contentView =
                (LayoutInflater.from(getHostActivity()).inflate(R.layout.set_trade_psw,
                        null));
        //虚拟键盘
        PayKeyboardView payKeyboardView =
                (PayKeyboardView) contentView.findViewById(R.id.keyboard);
        payKeyboardView.setHideVisibility(View.GONE);
        //密码格展示
        passwordViews.add((TextView) contentView.findViewById(R.id.password_one));
        passwordViews.add((TextView) contentView.findViewById(R.id.password_two));
        passwordViews.add((TextView) contentView.findViewById(R.id.password_three));
        passwordViews.add((TextView) contentView.findViewById(R.id.password_four));
        passwordViews.add((TextView) contentView.findViewById(R.id.password_five));
        passwordViews.add((TextView) contentView.findViewById(R.id.password_six));

        //虚拟键盘 输入框监听
        payKeyboardView.setOnKeyboardClickListener(new PayKeyboardView.OnKeyboardClickListener() {
            @Override
            public void onKeyPress(String num) {
                onKeyInput(num);
            }

            @Override
            public void onDelete() {
                SafeTradePasswordPage.this.onDelete();
            }

            @Override
            public void onHide() {
                // DO nothing
            }

        });
    }


    /**
     * 处理虚拟键盘的数字输入，输满六位后提交密码
     *
     * @param keyInput 输入的数字
     */
    private void onKeyInput(String keyInput) {
        // Example: with five boxes filled, inputCount is 5, so the next digit fills box six,
        // submits and moves inputCount to 6. At 6 neither branch matches, so extra keys are
        // ignored until a delete.
        if (!submitted && inputCount == passwordViews.size() - 1) {
            submitted = true;

            passwordViews.get(inputCount).setText(keyInput);
            // Reads all six boxes after the sixth is set, so the submitted string includes this
            // digit.
            String input = StringByteConverter.convert(getInputPassword());
            onPasswordSubmit(input);
            inputCount++;

        } else if (inputCount < passwordViews.size()) {
            submitted = false;
            passwordViews.get(inputCount).setText(keyInput);

            inputCount++;
        }
    }

    private void onDelete() {
        // At inputCount 6 this clears the sixth box. At 0 nothing is cleared and the index is
        // clamped back to 0. submitted is cleared so the next sixth digit submits again.
        if (inputCount <= 6 && inputCount >= 1) {
            passwordViews.get(inputCount - 1).setText("");
            submitted = false;
        }

        inputCount--;
        if (inputCount < 0) {
            inputCount = 0;
        }


    }

    /**
     * 清空输入栏中输入的内容
     */
    protected void clearInput() {
        for (TextView textView : passwordViews) {
            textView.setText("");
        }
        // Does not touch submitted; callers that need a fresh submission reset it themselves, as
        // the retry button does.
        inputCount = 0;
    }

    /**
     * 提取输入的密码
     */
    @NonNull
    protected String getInputPassword() {
        // Empty boxes add nothing, so a partial entry gives a shorter string.
        StringBuilder pwdBuilder = new StringBuilder();
        for (TextView textView : passwordViews) {
            pwdBuilder.append(textView.getText());
        }
        return pwdBuilder.toString();
    }

    private void showMessageAndGoBack(String messageInfo, final WindowController controller) {
        AlertDialog.Builder builder = new AlertDialog.Builder(controller.getHostActivity());
        builder.setMessage(messageInfo);
        builder.setNegativeButton("好的", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Returns to the previous page after the user confirms.
                controller.showPrevious();
            }
        });
        builder.show();
    }

    private void showPayFailedDialog(String content, Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("支付失败");
        builder.setMessage(content);
        builder.setNegativeButton("好的", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    private void showPaymentFailure(String info, Activity context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("支付失败");
        builder.setMessage(info);
        builder.setNegativeButton("好的", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    private void showPendingPaymentDialog(final WindowController controller) {
        AlertDialog.Builder builder = new AlertDialog.Builder(controller.getHostActivity());
        builder.setMessage("正在等待支付结果,稍后可在交易记录查询最新状态。");
        builder.setNegativeButton("好的,知道了", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The host activity is checked again on click because it may have finished while
                // the dialog was open; only a live host is sent back to the main page.
                if (!controller.getHostActivity().isDestroyed() && !controller.getHostActivity().isFinishing()) {
                    dialog.dismiss();
                    controller.returnToMainPage();
                }
            }
        });
        // When the host is destroyed or finishing, the dialog is never shown.
        if (!controller.getHostActivity().isDestroyed() && !controller.getHostActivity().isFinishing()) {
            builder.show();
        }

    }

    /**
     * 交易密码错误的提示框，并清除订单中的密码。
     */
    private void handlePasswordErrorWithOrder(int errorCode,
                                              final WindowController controller,
                                              @Nullable Order tradeOrder) {
        // The order's stored password is wiped before the dialog, whichever button is later
        // pressed.
        if (tradeOrder != null && tradeOrder.password != null) {
            tradeOrder.clearAllPwd();
        }

        if (errorCode == 100008) {
            // Built on ActivityHandler's base activity rather than the controller's host activity.
            AlertDialog.Builder builder = new AlertDialog.Builder(ActivityHandler.getInstance().getBaseActivity());
            builder.setMessage("交易密码错误，请重试");
            builder.setNegativeButton("忘记密码", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Opens route 24 through the page's own window controller; this dialog is not
                    // dismissed here.
                    RouteManager.getInstance().openPageSimple(mWindowController,
                            24);
                }
            });
            builder.setPositiveButton("再试一次", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Clears every box and resets inputCount to 0 and submitted to false, so six
                    // new digits trigger a fresh submission.
                    clearInput();
                    submitted = false;
                    dialog.dismiss();
                }
            });
            builder.create().show();
        }
    }

    private void handlePasswordError(int errorCode, final WindowController controller) {
        // Same dialog as handlePasswordErrorWithOrder, without touching any order.
        if (errorCode == 100008) {
            AlertDialog.Builder builder =
                    new AlertDialog.Builder(ActivityHandler.getInstance().getBaseActivity());
            builder.setMessage("交易密码错误，请重试");
            builder.setNegativeButton("忘记密码", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    RouteManager.getInstance().openPageSimple(mWindowController,
                            24);
                }
            });
            builder.setPositiveButton("再试一次", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    clearInput();
                    submitted = false;
                    dialog.dismiss();
                }
            });
            builder.create().show();
        }
    }

    protected void onTradeError(int errorCode, String errorMsg, @Nullable Order tradeOrder) {
        // Codes are checked in a fixed order and the first match returns; any code not listed
        // falls through to a short toast of errorMsg.
        if (errorCode == 500020) {
            showPaymentFailure(errorMsg, mWindowController.getHostActivity());
            return;
        }

        if (errorCode == 100008) {
            // A non-null order also has its password cleared before the same retry dialog appears.
            if (tradeOrder != null) {
                handlePasswordErrorWithOrder(errorCode, mWindowController, tradeOrder);
                return;
            } else {
                handlePasswordError(errorCode, mWindowController);
                return;
            }

        }

        //等待支付结果
        if (errorCode == -999) {
            showPendingPaymentDialog(mWindowController);
            return;
        }

        if (errorCode == 500025) {
            // Like 500020, errorMsg is shown in a dismiss-only dialog titled 支付失败; neither path
            // leaves the page.
            showPayFailedDialog(errorMsg, mWindowController.getHostActivity());
            return;
        }

        if (errorCode == 9999) {
            // 9999 and 500026 both show errorMsg and go back to the previous page on confirm.
            showMessageAndGoBack(errorMsg, mWindowController);
            return;
        }

        if (errorCode == 500026) {
            showMessageAndGoBack(errorMsg, mWindowController);
            return;
        }


        Toast.makeText(mWindowController.getHostActivity(), errorMsg, Toast.LENGTH_SHORT).show();
    }


    @Override
    public int getSlideInAnimation() {
        // The page slides in and out from the bottom.
        return R.anim.slide_bottom_in;
    }

    @Override
    public int getSlideOutAnimation() {
        return R.anim.slide_bottom_out;
    }

    @Override
    public View getView() {
        return contentView;
    }

}
