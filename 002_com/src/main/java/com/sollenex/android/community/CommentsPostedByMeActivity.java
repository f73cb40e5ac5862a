package com.sollenex.android.community;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.AdapterView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.sollenex.android.R;
import com.sollenex.android.base.AlgorithmApi;
import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.client.ClientCallback;
import com.sollenex.android.common.BaseActivity;
import com.sollenex.android.common.PagedListController;
import com.sollenex.android.common.model.RequestResult;
import com.sollenex.android.common.widget.SNBPullToRefreshListView;
import com.sollenex.android.community.adapter.CommentsAdapter;
import com.sollenex.android.community.model.Comment;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.foundation.http.RequestCall;
import com.sollenex.android.foundation.http.SNBFClientException;

import java.util.ArrayList;

public class CommentsPostedByMeActivity extends BaseActivity implements PagedListController.PageDataSource<Comment> {

    private PagedListController<Comment> listHelper = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.simple_snowball_list);
        setTitle(R.string.comment_posted_by_me);
        // This sets up listHelper, which is null until then, so it must run before refresh().
        onRefreshRequested();
        listHelper.refresh();
    }

    private void onRefreshRequested()
    {
        final CommentsAdapter adapter = new CommentsAdapter(this, 1001);

        SNBPullToRefreshListView listView = (SNBPullToRefreshListView) findViewById(R.id.sw_list);
        listHelper = new PagedListController<Comment>(listView, this);
        listHelper.setAdapter(adapter);

        listHelper.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                // List positions are one ahead of adapter indices, so one is subtracted before the
                // lookup.
                Comment comment = (Comment) adapter.getItem(pos-1);
                Intent i = new Intent(CommentsPostedByMeActivity.this,StatusDetailActivity.class);
                i.putExtra("status_id",comment.getStatus().getStatusId());
                CommentsPostedByMeActivity.this.startActivity(i);
            }
        });

        //empty holder
        listHelper.setEmptyText(getString(R.string.empty_desc_default));

        // Returning true consumes the long press, so the item click does not also fire.
        listHelper.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                final Comment comment = (Comment) adapter.getItem(position - 1);
                // The dialog offers only one option, so the selected index is not checked.
                new MaterialDialog.Builder(CommentsPostedByMeActivity.this)
                        .a(new String[] {getString(R.string.delete_comment)})
                        .a(new MaterialDialog.c() {
                            @Override
                            public void a(MaterialDialog dialog, View view, int index, CharSequence text) {
                                deleteComment(comment);
                            }
                        })
                        .c();
                return true;
            }
        });
    }

    /**
     * A newer page uses the first item's id as sinceId, and an older page uses the last item's id
     * as maxId. With an empty list both stay 0. The page size is 20.
     */
    private RequestCall<ArrayList<Comment>> requestPage(HttpCallback<ArrayList<Comment>> callback, boolean older)
    {
        long sinceId = 0;
        long maxId = 0;

        ArrayList<Comment> list = listHelper.getAdapter().getData();
        if (list != null && list.size() != 0)
        {
            if (!older)
                sinceId = list.get(0).getId();
            else
                maxId = list.get(list.size() - 1).getId();
        }

        AlgorithmApi.getInstance();
        return AlgorithmApi.getClient().getMyComments(sinceId, maxId, 20, callback);
    }

    @Override
    public RequestCall<ArrayList<Comment>> loadNewer(HttpCallback<ArrayList<Comment>> callback) {
        return requestPage(callback, false);
    }

    @Override
    public RequestCall<ArrayList<Comment>> loadOlder(HttpCallback<ArrayList<Comment>> callback) {
        return requestPage(callback, true);
    }

    @Override
    public void onDataLoaded(ArrayList<Comment> data, Throwable error, boolean older) {
        // A null list marks a failed request; only the error is shown here.
        if (data == null)
            ToastUtil.showError(error);
    }

    private void deleteComment(final Comment comment)
    {
        // Asks for confirmation first. The progress dialog opens after the request is issued and
        // is dismissed by both callbacks.
        new MaterialDialog.Builder(CommentsPostedByMeActivity.this)
                .b(R.string.confirm_delete)
                .f(R.string.confirm)
                .h(R.string.cancel)
                .a(new MaterialDialog.g() {
                    @Override
                    public void a(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        CommentsPostedByMeActivity.this.getApiClient().deleteComment(comment.getId(), new ClientCallback<RequestResult>(CommentsPostedByMeActivity.this) {
                            @Override
                            public void onError(SNBFClientException e) {
                                CommentsPostedByMeActivity.this.dismissProgressDialog();
                                ToastUtil.showError(e);
                            }
                            @Override
                            public void onResponse(RequestResult data) {
                                CommentsPostedByMeActivity.this.dismissProgressDialog();
                                if (data.isSuccess()) {
                                    // Removes the instance captured at long-press time and then
                                    // redraws the list; a failed result leaves the list untouched.
                                    listHelper.getAdapter().getData().remove(comment);
                                    listHelper.getAdapter().notifyDataSetChanged();
                                    ToastUtil.show(R.string.delete_sccuess);
                                } else {
                                    ToastUtil.show(R.string.operation_failed);
                                }
                            }
                        });
                        CommentsPostedByMeActivity.this.showRequestingDialog();
                    }
                }).c();
    }
}
