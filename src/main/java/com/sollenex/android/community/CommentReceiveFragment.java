/*
 * Shows the received-comments list, where the user can like, open and delete comments.
 * onCreateView wires a PagedListController to the adapter and to loadCallback, which builds
 * since/max-id page requests. It refreshes at once when launched from a notification or when the
 * list is empty. A local broadcast receiver patches like state into items that are already loaded.
 * Long-pressing an item leads through an option dialog and a confirmation dialog to a delete
 * request, which removes the item from the adapter's list once the server reports success.
 */
package com.sollenex.android.community;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.DefaultSubscriber;
import com.sollenex.android.base.MessageSubjects;
import com.sollenex.android.base.util.CommentNavigator;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.client.HostBoundListener;
import com.sollenex.android.common.PagedListController;
import com.sollenex.android.common.format.TimeUtils;
import com.sollenex.android.common.widget.SNBPullToRefreshListView;
import com.sollenex.android.commonui.theme.ThemeManager;
import com.sollenex.android.commonui.view.SNBEmptyView;
import com.sollenex.android.community.adapter.CommentReplyListAdapter;
import com.sollenex.android.community.model.Comment;
import com.sollenex.android.foundation.http.HttpRequest;
import com.sollenex.android.foundation.http.ResponseListener;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.gear.common.net.RequestResult2;
import com.sollenex.temp.AppBaseActivity;
import com.sollenex.temp.AppBaseFragment;

import java.util.ArrayList;
import java.util.List;

import rx.android.content.ContentObservable;

/**
 * 评论列表 fragment
 *
 */

public class CommentReceiveFragment extends AppBaseFragment{
    /**
     * Created in onCreateView, so it is null before the view exists; onResume checks for that.
     */
    private PagedListController<Comment> listHelper = null;
    private CommentReplyListAdapter adapter = null;
    private NotificationManager notificationManager = null;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Held so that requestFirstPage can clear the posted notification whenever a first page is
        // fetched.
        notificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        setTitleRes(R.string.comment_receive);

        View v = inflater.inflate(R.layout.fragment_cmy_comment_recieve, container, false);

        adapter = new CommentReplyListAdapter((AppBaseActivity) getActivity());

        SNBPullToRefreshListView listView = (SNBPullToRefreshListView) v.findViewById(R.id.comment_receive_list);

        // loadCallback reads listHelper's adapter items to compute page ids, so the adapter must
        // be set before any refresh runs.
        listHelper = new PagedListController<>(listView, loadCallback);
        listHelper.setAdapter(adapter);
        listHelper.setItemClickListener(this::onItemClick);
        listHelper.getListView().setOnItemLongClickListener(this::onItemLongClick);

        showEmptyView();

        boolean launchFromNotification = false;
        Intent intent = getActivity().getIntent();
        if (intent != null) {
            // The extra defaults to -1 when absent, so only an explicit value of 1 counts as a
            // launch from a notification.
            launchFromNotification = intent.getIntExtra("extra_notification", -1) == 1;
        }

        if (launchFromNotification || listHelper.getItemCount() == 0) {
            listHelper.refresh();
        }


        // The action string is split across a concatenation but forms one action name; the
        // subscription is handed to addSubscription rather than kept here.
        addSubscription(ContentObservable.fromLocalBroadcast(getActivity(), new IntentFilter("com.sollenex.android.action" +
                ".likeComment"))
            .subscribe(new DefaultSubscriber() {
                @Override
                public void onNext(Object o) {
                    onLikeReceived((Intent) o);
                }

                void onLikeReceived(Intent intent) {
                    Comment comment = intent.getParcelableExtra("extra_comment");

                    if (comment == null) {
                        return;
                    }

                    // Items are matched by id rather than by identity, because the broadcast
                    // carries a parceled copy; only the first match is updated, and the adapter is
                    // redrawn only when a match is found.
                    for (Comment c : adapter.getItems()) {
                        if (c.getId() == comment.getId()) {
                            c.setLiked(comment.isLiked());
                            c.setLikeCount(comment.getLikeCount());
                            adapter.notifyDataSetChanged();
                            break;
                        }
                    }
                }
            }));

        getSupportBar().hide();
        v.findViewById(R.id.action_back).setOnClickListener(this::onBackClick);
        v.findViewById(R.id.return_to_top_right).setOnClickListener(returnToTopListener);
        v.findViewById(R.id.return_to_top_left).setOnClickListener(returnToTopListener);

        return v;
    }

    private void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // List-view positions are one ahead of adapter indices, so position 1 maps to adapter item
        // 0; items without a status are not opened.
        Comment adapterComment = (Comment) adapter.getItem((position - 1));
        if (adapterComment != null && adapterComment.getStatus() != null) {
            CommentNavigator.Companion.openComment(getActivity(),adapterComment,"cmtl");
        }
    }

    private boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Returning false leaves the long press unconsumed when the fragment is detached.
        if (getContext() == null) {
            return false;
        }

        int pos = position - 1;
        Comment comment = (Comment) adapter.getItem(pos);

        // The dialog has a single entry, so index 0 is the delete option; the comment captured
        // here may be null, and showDeleteConfirm drops that case.
        new MaterialDialog.Builder(getContext())
            .items(new String[]{getString(R.string.delete_comment)})
            .itemsCallback((dialog, view1, i, charSequence) -> onDeleteOptionSelected(comment, dialog, view1, i, charSequence))
            .show();
        return true;
    }

    private void onDeleteOptionSelected(Comment comment, MaterialDialog dialog, View itemView, int which,
                                        CharSequence text) {
        if (which == 0) {
            showDeleteConfirm(comment);
        }
    }

    private void onBackClick(View view) {
        getActivity().finish();
    }

    public View.OnClickListener returnToTopListener = this::onReturnToTopClick;

    private void onReturnToTopClick(View view) {
        // The scroll happens only when shouldThrottle returns true, which spaces out repeated taps
        // on either return-to-top button.
        if (TimeUtils.shouldThrottle())
            listHelper.scrollToTop();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (listHelper != null) {
            boolean isListEmpty = listHelper.getAdapter().getCount() == 0;
            // 只有空列表的时候才会真正触发刷新
            listHelper.setRefreshing(isListEmpty);
        }
    }

    /**
     * For a current list with ids [105, 98, 90], a refresh asks for items newer than sinceId 105,
     * and loading more asks for items up to maxId 90; with an empty list both ids stay 0.
     */
    private PagedListController.DataSource<Comment> loadCallback = new PagedListController.DataSource<Comment>() {

        @Override
        public HttpRequest<ArrayList<Comment>> requestFirstPage(final ResponseListener<ArrayList<Comment>>
                                                                    listener) {
            // Cancels the notification posted under id 1 each time the first page is requested.
            notificationManager.cancel(1);

            return createPageRequest(false, listener);
        }

        @Override
        public HttpRequest<ArrayList<Comment>> requestNextPage(final ResponseListener<ArrayList<Comment>> listener) {
            return createPageRequest(true, listener);
        }

        @Override
        public void onDataLoaded(ArrayList<Comment> data,
                                 Throwable error, boolean first) {
            // A null data list signals failure, and the error is shown as a toast; on success the
            // unread comment counter is reset to 0 even when the page is empty.
            if (data == null) {
                ToastUtils.showError(error);
                return;
            }

            // clear comment list count.
            MessageSubjects.messageCountSubject.onNext(0);

            if (first) {
                final boolean emptyData = data.size() == 0;

                // An empty first page means there is nothing older to fetch, so the load-more
                // footer is turned off.
                if (emptyData) {
                    // Hide footer
                    listHelper.setLoadMoreEnabled(false);
                }
            }
        }


        HttpRequest<ArrayList<Comment>> createPageRequest(boolean loadMore,
                                                          ResponseListener<ArrayList<Comment>> callback) {

            List<Comment> list = listHelper.getAdapter().getItems();

            long sinceId = 0;
            long maxId = 0;

            if (list != null && list.size() != 0) {
                if (loadMore) {
                    maxId = list.get(list.size() - 1).getId();
                } else {
                    sinceId = list.get(0).getId();
                }
            }
            // Requests 20 comments per page; only one of sinceId or maxId is non-zero for a
            // non-empty list.
            return ApiManager.getHttpClient().getReceivedComments(sinceId, maxId, 20, callback);
        }
    };

    private void showEmptyView() {
        SNBEmptyView emptyView = new SNBEmptyView(getContext());
        // Chooses the night or day empty-state image depending on the legacy night-mode flag.
        emptyView.setImage(ThemeManager.getInstance().isNightModeLegacy(getContext()) ? R.drawable
            .empty_no_notice_night : R.drawable.empty_no_notice);
        emptyView.setText(getString(R.string.empty_desc_comment_recieve));
        listHelper.setCustomEmptyView(emptyView);
    }

    private void showDeleteConfirm(Comment comment) {
        if (comment == null) {
            return;
        }

        new MaterialDialog.Builder(getActivity())
            .content(R.string.confirm_delete)
            .positiveText(R.string.confirm)
            .negativeText(R.string.cancel)
            .onPositive((dialog, which) -> deleteComment(comment, dialog, which))
            .show();
    }

    private void deleteComment(Comment comment, MaterialDialog materialDialog, DialogAction dialogAction) {
        // The listener is bound to this fragment, and both of its outcomes dismiss the loading
        // dialog that is opened just after the request is sent.
        ApiManager.getHttpClient().deleteComment(comment.getId(), new HostBoundListener<RequestResult2>(this) {
            @Override
            public void onResponse(RequestResult2 response) {
                handleDeleteResult(response);
            }

            @Override
            public void onErrorResponse(SNBFClientException error) {
                dismissLoadingDialog();
                ToastUtils.showError(error);
            }

            void handleDeleteResult(RequestResult2 result) {
                dismissLoadingDialog();

                if (result.getSuccess()) {
                    // Removal relies on Comment equality with the captured object, then redraws
                    // the list.
                    adapter.getItems().remove(comment);
                    adapter.notifyDataSetChanged();
                    ToastUtils.showToast(R.string.delete_sccuess);
                } else {
                    ToastUtils.showToast(R.string.operation_failed);
                }
            }
        });
        showRequestingDialog();
    }
}
