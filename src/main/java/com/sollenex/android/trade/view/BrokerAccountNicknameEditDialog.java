/*
 * Dialog for adding or changing a broker account's nickname: confirm sends the typed text to the
 * server unless it matches the current nickname, and on success shows a toast, asks the owning
 * fragment to refresh and closes. Views are bound through the Unbinder, which cancel() releases,
 * so the dialog is not meant to be shown again after cancelling.
 */
package com.sollenex.android.trade.view;

import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.google.gson.JsonObject;
import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.util.DensityUtils;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.foundation.http.ResponseListener;
import com.sollenex.android.trade.fragment.BrokerManagerFragment;
import com.sollenex.gear.account.AccountSession;

public class BrokerAccountNicknameEditDialog extends Dialog {

    @BindView(R.id.title)
    TextView uiTitle;
    @BindView(R.id.edit_text)
    EditText uiName;
    @BindView(R.id.clear_text)
    ImageView uiClear;

    private String accountId;
    private String currentNickname;

    private BrokerManagerFragment fragment;

    private Unbinder unbinder;

    /**
     * Called after super.show() so the width set here applies to the window now on screen. Back
     * and outside taps do not dismiss, leaving the cancel and confirm buttons as the only ways
     * out.
     */
    private void initWindow() {
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        final float sideMargin = DensityUtils.dpToPx(56.0F);
        // Width is screen width minus 56dp in total; e.g. a 1080px screen at density 3 loses
        // 168px, giving 912px.
        lp.width = (int)(DensityUtils.getScreenWidth(getContext()) - sideMargin);
        getWindow().setAttributes(lp);
    }

    @OnClick(R.id.clear_text)
    public void clickClear() {
        uiName.setText("");
        uiClear.setVisibility(View.INVISIBLE);
    }

    @OnClick(R.id.cancel)
    public void clickCancel() {
        cancel();
    }

    @OnClick(R.id.confirm)
    public void clickConfirm() {
        submitNickname(uiName.getText().toString());
    }

    private void submitNickname(String nickname) {
        // No request is sent when nothing changed: both empty (e.g. null current and "" typed) or
        // identical text. Clearing an existing nickname to "" still goes to the server.
        if ((TextUtils.isEmpty(nickname) && TextUtils.isEmpty(currentNickname)) ||
                (!TextUtils.isEmpty(nickname) && nickname.equals(currentNickname))) {
            cancel();
            return;
        }
        // The session token time is sent as a string with the account id; on error only a toast
        // appears and the dialog stays open for another try.
        ApiManager.getHttpClient().updateAccountNickname(
                String.valueOf(AccountSession.getInstance().getTokenTime()),
                accountId, nickname,
                new ResponseListener<JsonObject>() {
                    @Override
                    public void onResponse(JsonObject jsonObject) {
                        showResultAndDismiss();
                    }

                    @Override
                    public void onErrorResponse(SNBFClientException t) {
                        ToastUtils.showError(t);
                    }
                });
    }

    private void showResultAndDismiss() {
        // Picks the add wording when there was no nickname before and the edit wording otherwise,
        // then appends a fixed success suffix.
        final String operation = TextUtils.isEmpty(currentNickname) ?
                getContext().getString(R.string.dialog_edit_account_nickname_title_add) :
                getContext().getString(R.string.dialog_edit_account_nickname_title_edit);
        ToastUtils.showToast(operation + "成功");
        if (fragment != null) {fragment.refresh();}
        cancel();
    }

    @Override
    public void show() {
        super.show();
        initWindow();
    }

    @Override
    public void cancel() {
        super.cancel();
        // Unbinding after super.cancel() clears the bound views and their listeners; dropping the
        // fragment keeps the closed dialog from holding on to it.
        unbinder.unbind();
        fragment = null;
    }

    protected BrokerAccountNicknameEditDialog() {
        super(null);
    }
}
