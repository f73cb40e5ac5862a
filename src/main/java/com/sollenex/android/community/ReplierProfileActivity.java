/*
 * Reads the target id and mode from the intent and hands them to ReplierProfilePresenter. The
 * presenter answers through the ScoreCallback methods: the user, a suggested amount, and
 * completion. In mode 1 the ask button stays disabled until onComplete. Its click validates the
 * typed amount and builds a PaidAskData. The presenter is started in onCreate and released in
 * onDestroy.
 */
package com.sollenex.android.community;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.rensara.framework.image.view.NetImageView;
import com.sollenex.android.R;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.community.model.PaidAskData;
import com.sollenex.android.community.model.User;
import com.sollenex.android.community.presenter.ReplierProfilePresenter;
import com.sollenex.android.community.profile.ScoreCallbacks;
import com.sollenex.temp.AppBaseActivity;

import java.util.Locale;

/**
 * The person a paid question goes to ("user_id"), with the amount the question costs; mode 2
 * ("extra_ui_mode") is a public reward with no such person, its amount written by the user. The
 * question, with the amount, goes back to the caller as "extra_paid_ask_data", or with
 * "extra_direct" straight to the editor (PostStatusActivity, write type 5).
 */
public class ReplierProfileActivity extends AppBaseActivity implements ScoreCallbacks.ScoreCallback {

    private ReplierProfilePresenter presenter;
    private NetImageView avatarView;
    private TextView nameView;
    private EditText amountView;
    private Button askButton;
    private User user;
    private long userId;
    private boolean direct;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_replier_profile);
        avatarView = (NetImageView) findViewById(R.id.replier_avatar);
        nameView = (TextView) findViewById(R.id.replier_name);
        amountView = (EditText) findViewById(R.id.ask_amount);
        askButton = (Button) findViewById(R.id.ask_confirm);

        String id = getIntent().getStringExtra("user_id");
        // Long.parseLong needs a decimal string; an empty or missing id becomes 0 instead.
        userId = TextUtils.isEmpty(id) ? 0L : Long.parseLong(id);
        // Without the extra, the mode defaults to 1, the mode that waits for onComplete.
        int mode = getIntent().getIntExtra("extra_ui_mode", 1);
        direct = getIntent().getBooleanExtra("extra_direct", false);
        // A question to a person waits for that person; a public reward can be sent at once.
        askButton.setEnabled(mode != 1);
        askButton.setOnClickListener(v -> onAskClick());

        // This activity is passed as the callback target, so showUser, showScore and onComplete
        // are driven by the presenter.
        presenter = new ReplierProfilePresenter(this, userId, mode);
        presenter.start();
    }

    @Override
    public void showUser(User user) {
        // Kept so the click can put the screen name into PaidAskData; until this runs it is null.
        this.user = user;
        nameView.setText(user.getScreenName());
        avatarView.loadImage(user.getProfileImageWidth_100());
    }

    @Override
    public void showScore(float score) {
        // Prefills the amount with two decimals, for example 12.5 becomes "12.50". The user can
        // still edit it before asking.
        amountView.setText(String.format(Locale.CHINA, "%.2f", score));
    }

    @Override
    public void onComplete() {
        // The only place that enables the button in mode 1.
        askButton.setEnabled(true);
    }

    private void onAskClick() {
        double amount;
        try {
            // Blank or non-numeric text fails to parse and counts as 0, so it takes the invalid
            // branch below. For example, "abc" shows the toast, while "0.5" goes on.
            amount = Double.parseDouble(amountView.getText().toString().trim());
        } catch (NumberFormatException e) {
            amount = 0;
        }
        if (amount <= 0) {
            ToastUtils.showToast(R.string.ask_amount_invalid);
            return;
        }
        PaidAskData paidAskData = new PaidAskData();
        paidAskData.setUserId(userId);
        // No screen name is sent when no user was shown.
        paidAskData.setUserName(user == null ? null : user.getScreenName());
        paidAskData.setAmount(amount);
        // In direct mode the editor is started and no result is set, so the caller gets the
        // default RESULT_CANCELED. Otherwise the caller receives RESULT_OK with the data.
        if (direct) {
            Intent intent = new Intent(this, PostStatusActivity.class);
            intent.putExtra("extra_paid_ask_data", paidAskData);
            intent.putExtra("extra_write_type", 5);
            startActivity(intent);
        } else {
            Intent data = new Intent();
            data.putExtra("extra_paid_ask_data", paidAskData);
            setResult(RESULT_OK, data);
        }
        // Both paths close this screen after handing the question on.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Guards a destroy that comes before the presenter was created.
        if (presenter != null) {
            presenter.destroy();
        }
    }
}
