/*
 * Lets the user write and send a comment, a retweet or a new status, chosen by extra_write_type.
 * onCreate fills the text box and the reply hint from the intent. The send button passes the text
 * to send, which posts it on an AsyncTask through the application's SnowBallClient. On success the
 * screen closes with RESULT_OK, carrying the new Comment when the client returned one. On failure
 * the saved exception goes to ErrorHandler and the screen stays open.
 */
package com.sollenex.android.view;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.sollenex.android.R;
import com.sollenex.android.SnowBallApplication;
import com.sollenex.android.api.SnowBallClient;
import com.sollenex.android.model.Comment;
import com.sollenex.android.util.ErrorHandler;

/**
 * Writes a comment on a status (extra_write_type 1; extra_comment is the comment replied to), a
 * retweet (2, starting from extra_retweet_text) or a new status (3, starting from
 * extra_auto_add_text), and sends it. A comment goes back to the caller under EXTRA_NEW_COMMENT.
 */
public class WriteStatusActivity extends BaseActivity {
    public static final int TYPE_COMMENT = 1;
    public static final int TYPE_RETWEET = 2;
    public static final int TYPE_STATUS = 3;
    /** StatusDetailActivity.EXTRA_NEW_COMMENT, the key its result is read under. */
    public static final String EXTRA_NEW_COMMENT = "new_comment";

    private EditText mText;
    private int mType;
    private long mStatusId;
    private Comment mComment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_write_status);
        mText = (EditText) findViewById(R.id.write_status_text);
        Intent intent = getIntent();
        // A missing type falls back to a new status, and a missing status id to 0.
        mType = intent.getIntExtra("extra_write_type", TYPE_STATUS);
        mStatusId = intent.getLongExtra("extra_status_id", 0);
        mComment = intent.getParcelableExtra("extra_comment");
        // A retweet starts from its own text key; every other type reads extra_auto_add_text.
        String start = intent.getStringExtra(mType == TYPE_RETWEET ? "extra_retweet_text" : "extra_auto_add_text");
        if (start != null) {
            mText.setText(start);
        }
        // The replied comment's author wins over extra_reply_somebody, and the hint is set only
        // for comments.
        String replyTo = mComment != null && mComment.getUser() != null ? mComment.getUser().getScreenName()
                : intent.getStringExtra("extra_reply_somebody");
        if (mType == TYPE_COMMENT && replyTo != null) {
            mText.setHint(getString(R.string.reply_user, replyTo));
        }
        findViewById(R.id.write_status_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send(mText.getText().toString());
            }
        });
    }

    /**
     * Whitespace-only text counts as empty. Example: "  " typed for a comment returns at once with
     * no request, while the same text for a retweet is sent.
     */
    final void send(final String text) {
        // a retweet may go without words of its own
        if (TextUtils.isEmpty(text.trim()) && mType != TYPE_RETWEET) {
            return;
        }
        final SnowBallClient client = ((SnowBallApplication) getApplication()).getRequestManager();
        new AsyncTask<Void, Void, Object>() {
            private Exception mReason;

            @Override
            protected Object doInBackground(Void... params) {
                try {
                    if (mType == TYPE_COMMENT) {
                        // A reply sends the replied comment's id; with no comment to reply to, 0
                        // is sent.
                        return client.postComment(mStatusId, text, mComment == null ? 0 : mComment.getCommentId());
                    } else if (mType == TYPE_RETWEET) {
                        return client.repostStatus(mStatusId, text);
                    }
                    return client.postStatus(text, "android");
                } catch (Exception e) {
                    // The exception is kept for onPostExecute, and the null return is what marks
                    // the failure there.
                    mReason = e;
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Object result) {
                // If the screen is already closing when the request ends, neither an error nor a
                // result is delivered.
                if (isFinishing()) {
                    return;
                }
                if (result == null) {
                    ErrorHandler.handle(WriteStatusActivity.this, mReason);
                    return;
                }
                Intent data = new Intent();
                // Only a comment result goes into the intent; a retweet or a status returns
                // RESULT_OK with empty data.
                if (result instanceof Comment) {
                    data.putExtra(EXTRA_NEW_COMMENT, (Comment) result);
                }
                setResult(Activity.RESULT_OK, data);
                finish();
            }
        }.execute();
    }
}
