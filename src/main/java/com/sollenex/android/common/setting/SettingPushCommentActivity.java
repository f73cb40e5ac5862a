/*
 * Shows one of four push-notification choices, either for comments or for @-mentions depending on
 * the "page_from" extra, and saves a tapped row to the server and to local storage. onCreate binds
 * the views, then showStoredOption reads the stored value, turns it into a row index and sets the
 * labels and check marks. A row tap goes through checkComment to selectOption, which moves the
 * check mark at once, sets an OK result carrying the chosen label and sends the server value
 * through saveSetting. The server callback then either stores the value and finishes, or shows the
 * error, cancels the result and redraws from storage.
 */
package com.sollenex.android.common.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindViews;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.sollenex.android.R;
import com.sollenex.android.base.AppEngine;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.legacy.SnowballPrefs;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.client.HostBoundListener;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.foundation.storage.Storage;
import com.sollenex.gear.common.net.RequestResult2;
import com.sollenex.temp.AppBaseActivity;

/**
 * 评论通知设置/@通知设置
 */
public class SettingPushCommentActivity extends AppBaseActivity {

    @BindViews({R.id.tv_all, R.id.tv_reply_all, R.id.tv_paid, R.id.tv_close})
    TextView[] contentList;
    @BindViews({R.id.iv_all_check, R.id.iv_all_repaly_check, R.id.iv_paid_check, R.id.iv_close_check})
    ImageView[] ivCheckList;

    /**
     * 1 selects the comment settings, and showStoredOption treats any other value as the mention
     * settings; it is read from the intent there, so selectOption depends on showStoredOption
     * having run first.
     */
    private int pageFrom = 1;
    /**
     * Label resources in row order; the two arrays differ only in the second entry and each must
     * keep four entries to match the four bound rows.
     */
    private int[] commentOptions = {R.string.comment_all, R.string.comment_reply_all, R.string.comment_paid, R.string.comment_close};
    private int[] mentionOptions = {R.string.comment_all, R.string.attention_no_transfer, R.string.comment_paid, R.string.comment_close};

    protected Storage storage;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_push_comment);
        ButterKnife.bind(this);
        storage = SnowballPrefs.getEditor();
        showStoredOption();
    }

    private void showStoredOption() {
        int index;
        int[] options;
        pageFrom = getIntent().getIntExtra("page_from", 1);
        if (pageFrom == 1) {
            setTitle("评论通知设置");
            options = commentOptions;
            index = storage.getInt(getString(R.string.key_push_comment_index), 0);
        } else {
            setTitle("@我的通知设置");
            options = mentionOptions;
            index = storage.getInt(getString(R.string.key_push_mention), 0);
        }
        // Stored values are shifted by one from row indices: saving row i writes (i+1)%4, and
        // (stored+3)%4 undoes that. Row 0 stores 1 and reads back as (1+3)%4 = 0, while the
        // default 0 reads back as 3, the last row.
        index = (index + 3) % 4;
        // Loops over the label array but indexes both view arrays, which relies on all three
        // having four entries.
        for (int i = 0; i < options.length; i++) {
            contentList[i].setText(options[i]);
            ivCheckList[i].setVisibility(index == i ? View.VISIBLE : View.GONE);
        }
    }

    @OnClick({R.id.ll_all, R.id.ll_reply_all, R.id.ll_paid, R.id.ll_close})
    public void checkComment(View view) {
        switch (view.getId()) {
            case R.id.ll_all:
                selectOption(0);
                break;
            case R.id.ll_reply_all:
                selectOption(1);
                break;
            case R.id.ll_paid:
                selectOption(2);
                break;
            case R.id.ll_close:
                selectOption(3);
                break;
        }
    }

    /**
     * Check marks change before the request completes; on failure the error callback redraws them
     * from storage.
     */
    private void selectOption(final int i) {
        for (int j = 0; j < ivCheckList.length; j++) {
            ivCheckList[j].setVisibility(i == j ? View.VISIBLE : View.GONE);
        }
        Intent intent = new Intent();
        if (pageFrom == 1) {
            saveSetting(new String[]{getString(R.string.server_key_comment)},
                    new String[]{getServerValue(i)},
                    getString(R.string.key_push_comment_index), i);
            intent.putExtra("extra_name", getString(commentOptions[i]));
        } else if (pageFrom == 2) {
            saveSetting(new String[]{getString(R.string.server_key_mention_me)},
                    new String[]{getServerValue(i)},
                    getString(R.string.key_push_mention), i);
            intent.putExtra("extra_name", getString(mentionOptions[i]));
        }
        // The result is set before the request returns, so leaving the screen early still reports
        // OK; onErrorResponse later replaces it with RESULT_CANCELED.
        setResult(RESULT_OK, intent);
    }

    private String getServerValue(int i) {
        // Maps row index to server value: row 0 gives "1", 1 gives "2", 2 gives "3", 3 gives "0",
        // the same numbers onSaveSuccess stores as (option+1)%4.
        final String[] serverValue = {"1", "2", "3", "0"};
        return serverValue[i];
    }

    private void saveSetting(final String[] keys, final String[] values, final String key, final int option) {
        ApiManager.getInstance();
        ApiManager.getHttpClient().updateSettings(
            keys, values, new HostBoundListener(this) {
                @Override
                public void onResponse(Object response) {
                    onSaveSuccess((RequestResult2) response);
                }

                public void onSaveSuccess(RequestResult2 result) {
                    // Local storage is written only after the server accepts the change, in the
                    // shifted form that showStoredOption decodes.
                    SettingPushCommentActivity.this.storage.putInt(key, (option + 1) % 4);
                    SettingPushCommentActivity.this.finish();
                }

                @Override
                public void onErrorResponse(SNBFClientException exception) {
                    ToastUtils.showError(exception);
                    SettingPushCommentActivity.this.setResult(RESULT_CANCELED);
                    // Redraws labels and checks from the unchanged stored value, undoing the check
                    // mark moved in selectOption.
                    SettingPushCommentActivity.this.showStoredOption();
                }
            }
        );
    }

    @Override
    protected void applyMethodProviderTheme() {
        // Night mode switches to the night theme; otherwise the base class chooses the theme.
        if (AppEngine.getInstance().isNightMode()) {
            setTheme(R.style.SNB_Theme_Night);
        } else {
            super.applyMethodProviderTheme();
        }
    }
}
