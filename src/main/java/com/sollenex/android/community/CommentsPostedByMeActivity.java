/*
 * Screen listing the comments the user has posted, loaded page by page through
 * PagedListController, which calls back into this activity as its data source. onCreate builds the
 * list and the controller, then starts the first load. requestPage derives id bounds from the
 * items already in the adapter and unwraps the paged response into a plain list. Tapping a row
 * opens the comment's status. A long press offers deletion, which asks for confirmation, calls the
 * API and removes the comment locally on success.
 */
package com.sollenex.android.community;

import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.NonNull;
import android.view.View;
import android.widget.AdapterView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.client.ClientCallback;
import com.sollenex.android.common.BaseActivity;
import com.sollenex.android.common.PagedListController;
import com.sollenex.android.common.model.parser.PagedIdList;
import com.sollenex.android.common.widget.SNBPullToRefreshListView;
import com.sollenex.android.community.adapter.CommentReplyListAdapter;
import com.sollenex.android.community.model.Comment;
import com.sollenex.android.foundation.http.HttpRequest;
import com.sollenex.android.foundation.http.ResponseListener;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.gear.common.net.RequestResult2;

import java.util.ArrayList;
import java.util.List;

public class CommentsPostedByMeActivity extends BaseActivity implements PagedListController.DataSource<Comment> {

    /**
     * Created in initList; every other method reaches the adapter through it, so it must exist
     * before refresh or any page request.
     */
    private PagedListController<Comment> listHelper = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.simple_snowball_list);
        setTitle(R.string.comment_posted_by_me);
        // Must run before refresh, since it is where listHelper is created.
        initList();
        listHelper.refresh();
    }

    private void initList()
    {
        final CommentReplyListAdapter adapter = new CommentReplyListAdapter(this);

        SNBPullToRefreshListView listView = (SNBPullToRefreshListView) findViewById(R.id.sw_list);
        listHelper = new PagedListController<Comment>(listView, this);
        listHelper.setAdapter(adapter);

        listHelper.setItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                // The adapter index is the list position minus one, so position 1 maps to the
                // first comment.
                Comment comment = (Comment) adapter.getItem(pos-1);
                Intent i = new Intent(CommentsPostedByMeActivity.this,StatusDetailActivity.class);
                // The detail screen gets the status id under the extra key extra_long_id.
                i.putExtra("extra_long_id",comment.getStatus().getStatusId());
                CommentsPostedByMeActivity.this.startActivity(i);
            }
        });

        //empty holder
        listHelper.setEmptyViewDesc(getString(R.string.empty_desc_default));

        listHelper.setItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                final Comment comment = (Comment) adapter.getItem(position - 1);
                new MaterialDialog.Builder(CommentsPostedByMeActivity.this)
                        .items(new String[] {getString(R.string.delete_comment)})
                        .itemsCallback(new MaterialDialog.ListCallback() {
                            @Override
                            public void onSelection(MaterialDialog dialog, View view, int index, CharSequence text) {
                                // The menu has a single item, so any selection leads to the delete
                                // confirmation.
                                deleteComment(comment);
                            }
                        })
                        .show();
                // Returning true consumes the long press, so the item click does not fire as well.
                return true;
            }
        });
    }

    /**
     * Derives the id bounds from what is loaded. A refresh sends the first item's id as sinceId,
     * and loading older items sends the last item's id as maxId; both stay 0 on an empty or null
     * list. With items 905, 870 and 812, a refresh sends sinceId 905 and the next page sends maxId
     * 812.
     */
    private HttpRequest<ArrayList<Comment>> requestPage(final ResponseListener<ArrayList<Comment>> callback, boolean older)
    {
        long sinceId = 0;
        long maxId = 0;

        List<Comment> list = listHelper.getAdapter().getItems();
        if (list != null && list.size() != 0)
        {
            if (!older)
                sinceId = list.get(0).getId();
            else
                maxId = list.get(list.size() - 1).getId();
        }

        // The request reads the page of the user's comments; the list goes on to the paged list.
        ApiManager.getInstance();
        // Requests pages of 20 items; the listener passes on the list inside PagedIdList and
        // forwards errors unchanged.
        return (HttpRequest) ApiManager.getHttpClient().getMyComments(sinceId, maxId, 20, new ResponseListener<PagedIdList<Comment>>() {
            @Override
            public void onResponse(PagedIdList<Comment> page) {
                callback.onResponse(page.getList());
            }

            @Override
            public void onErrorResponse(SNBFClientException e) {
                callback.onErrorResponse(e);
            }
        });
    }

    @Override
    public HttpRequest<ArrayList<Comment>> requestFirstPage(ResponseListener<ArrayList<Comment>> callback) {
        return requestPage(callback, false);
    }

    @Override
    public HttpRequest<ArrayList<Comment>> requestNextPage(ResponseListener<ArrayList<Comment>> callback) {
        return requestPage(callback, true);
    }

    /**
     * Only failures are handled here: when data is null, the error is shown as a toast.
     */
    @Override
    public void onDataLoaded(ArrayList<Comment> data, Throwable error, boolean older) {
        if (data == null)
            ToastUtil.showError(error);
    }

    /**
     * Nothing is sent to the server unless the positive button of this confirmation is pressed.
     */
    private void deleteComment(final Comment comment)
    {
        new MaterialDialog.Builder(CommentsPostedByMeActivity.this)
                .content(R.string.confirm_delete)
                .positiveText(R.string.confirm)
                .negativeText(R.string.cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        ApiManager.getHttpClient().deleteComment(comment.getId(), new ClientCallback<RequestResult2>(CommentsPostedByMeActivity.this) {
                            @Override
                            public void onError(SNBFClientException e) {
                                CommentsPostedByMeActivity.this.dismissProgressDialog();
                                ToastUtil.showError(e);
                            }
                            @Override
                            public void onResponse(RequestResult2 data) {
                                CommentsPostedByMeActivity.this.dismissProgressDialog();
                                if (data.getSuccess()) {
                                    // Removes the comment by equality from the adapter's own list
                                    // and then redraws; the server's success flag decides which
                                    // toast is shown.
                                    listHelper.getAdapter().getItems().remove(comment);
                                    listHelper.getAdapter().notifyDataSetChanged();
                                    ToastUtil.show(R.string.delete_sccuess);
                                } else {
                                    ToastUtil.show(R.string.operation_failed);
                                }
                            }
                        });
                        // The progress dialog opens after the request is started, and both
                        // callbacks dismiss it.
                        CommentsPostedByMeActivity.this.showRequestingDialog();
                    }
                }).show();
    }
}
