/*
 * Fetches one comment by id, then follows its getReplyComment links back to the start of the chain
 * and lists them in a plain ListView. The list and its adapter are built in code before the
 * request is sent. A response only refills the adapter; an error only shows a toast.
 */
package com.sollenex.android.community;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.util.SNBHtmlUtil;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.client.HostBoundListener;
import com.sollenex.android.community.model.Comment;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.temp.AppBaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The talk of a comment ("extra_comment_id", under the status "extra_status"): the comments it
 * answers, first to last, ending with the comment itself, each as "name: text".
 */
public class CommentTalksActivity extends AppBaseActivity {

    private ArrayAdapter<CharSequence> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.comment_talks);
        ListView listView = new ListView(this);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<CharSequence>());
        listView.setAdapter(adapter);
        setContentView(listView);
        // A missing extra yields 0, which is still sent as the comment id.
        long commentId = getIntent().getLongExtra("extra_comment_id", 0L);
        ApiManager.getHttpClient().fetchCommentDetail(commentId, new HostBoundListener<Comment>(this) {
            @Override
            public void onResponse(Comment comment) {
                showTalk(comment);
            }

            @Override
            public void onErrorResponse(SNBFClientException exception) {
                ToastUtils.showError(exception);
            }
        });
    }

    private void showTalk(Comment comment) {
        List<Comment> talk = new ArrayList<>();
        // Each step inserts at index 0, so the start of the chain ends up first. For example, C
        // replies to B, which replies to A, giving [A, B, C]. The contains check, which relies on
        // Comment's equals, ends the walk when a link repeats.
        for (Comment c = comment; c != null && !talk.contains(c); c = c.getReplyComment()) {
            talk.add(0, c);
        }
        // Clearing first makes a repeated response replace the rows rather than add to them.
        adapter.clear();
        for (Comment c : talk) {
            // The nested user's screen name is preferred; the comment's own screen name covers
            // comments without a user object.
            String name = c.getUser() != null ? c.getUser().getScreenName() : c.getScreenName();
            adapter.add(SNBHtmlUtil.fromHtml(name + "：" + c.getText(), this));
        }
    }
}
