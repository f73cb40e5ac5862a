/*
 * Shows the comments the user has received in a pull-to-refresh list with load-more, seeded from
 * comments stored by UserStore and fetched through the request client. The adapter is created once
 * and reused when the view is recreated, while each onCreateView wraps the new list view in an
 * SBListView bound to one shared request listener. That listener takes since and max comment ids
 * from the first and last items the adapter holds. On success it resets the host's comments unread
 * count, and failures go to ErrorHandler. A tap opens the comment's status, a long press offers
 * deletion through a confirmed background task, and on destroy a logged-in user's first 20
 * comments are written back to UserStore.
 */
package com.sollenex.android.view;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.android.volley.Request;
import com.sollenex.android.R;
import com.sollenex.android.SnowBallApplication;
import com.sollenex.android.client.DataRequest;
import com.sollenex.android.api.ResponseListener;
import com.sollenex.android.api.SnowBallClient;
import com.sollenex.android.data.UserStore;
import com.sollenex.android.model.Comment;
import com.sollenex.android.model.Group;
import com.sollenex.android.util.DebugLog;
import com.sollenex.android.util.ErrorHandler;
import com.sollenex.android.util.RemoteResourceManager;
import com.sollenex.android.view.adapter.CommentListAdapter;
import com.sollenex.android.view.widget.PullToRefreshListViewWithMore;

import org.json.JSONObject;

/**
 * 评论收到页面.
 *
 */
public class CommentReceiveFragment extends BaseFragment {

    /**
	 * 评论收到页。
	 */
	public static final int PAGE_COMMENT_RECEIVE = 1;
	/**
	 * These page codes arrive in the extra_notification intent extra; this fragment acts only on
	 * PAGE_COMMENT_RECEIVE.
	 */
	public static final int PAGE_MENTION_ME = 2;
    public static final int PAGE_DIRECT_MESSAGE = 3;

	/**
	 * Recreated around the new list view in every onCreateView, while the adapter below survives.
	 */
	SBListView<Comment> commentReceiveListView = null;
	CommentListAdapter commentRecieveAdapter = null;
	/**
	 * Obtained in onCreate; a pull-to-refresh cancels a notification through it.
	 */
	NotificationManager mNM = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mNM = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Called for its action bar reset; the view it returns is ignored in favor of the layout
		// inflated below.
		super.onCreateView(inflater, container, savedInstanceState);
		setTitle(R.string.title_comments_receive);

		View view = inflater.inflate(R.layout.fragment_comment_receive, container, false);

		RemoteResourceManager remoteResourceManager = ((SnowBallApplication) getActivity().getApplication()).getCacheManager();

		// Only the first view creation builds the adapter and seeds it with stored comments, so a
		// recreated view keeps comments already loaded.
		if (commentRecieveAdapter == null) {
			commentRecieveAdapter = new CommentListAdapter(getActivity(), remoteResourceManager, true);

            Group<Comment> commentGroup = new Group<Comment>(UserStore.getInstance(getContext()).getReceivedComments());
            commentRecieveAdapter.setGroup(commentGroup);
		}

        PullToRefreshListViewWithMore listView = (PullToRefreshListViewWithMore) view.findViewById(R.id.comment_list_view);
        commentReceiveListView = new SBListView<Comment>(listView, commentReceiveRequestListener);

        commentReceiveListView.setAdapter(commentRecieveAdapter);
        commentReceiveListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View arg1, int position, long id) {
                // position - 1 maps list positions, which count one leading row, onto adapter
                // indices: tapping the first comment gives position 1 and adapter item 0.
                Comment comment = (Comment) commentRecieveAdapter.getItem(position - 1);
                Intent i = new Intent(getActivity(), StatusDetailActivity.class);
                i.putExtra("status_id", comment.getStatus().getStatusId());
                startActivity(i);
            }
        });
		commentReceiveListView.getActualListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Uses the same offset as the tap handler; returning true consumes the long press
				// so no click fires after it.
				final Comment comment_item = (Comment) commentRecieveAdapter.getItem(position - 1);
				AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
				builder.setTitle(R.string.title_comment_actions)
                        .setItems(new String[]{ getString(R.string.title_delete_comment) }, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    deleteComment(comment_item);
                                }
                        }).show();

				return true;
			}
		});
		
		commentReceiveListView.setEmptyDataDesc(getString(R.string.empty_comment_desc));

        // 读取通过通知打开
		Intent intent = getActivity().getIntent();
        // -1 means the screen was not opened from a notification.
        int intentPage = -1;
        if (intent != null) {
            intentPage = intent.getIntExtra("extra_notification", -1);
        }
        // Refreshes at once when opened for this page, or when nothing was seeded from storage.
        if (intentPage == PAGE_COMMENT_RECEIVE || commentReceiveListView.dataSize() == 0) {
        	commentReceiveListView.toRefreshing();
        }

        return view;
	}

	@Override
	public void onDestroy() {
        DebugLog.d();

		// 如果是登入用户，则保存数据到本地数据库
        SnowBallApplication application = (SnowBallApplication) getActivity().getApplication();
		// Only a logged-in user's list is cached; getActivity() is still attached at this point of
		// the fragment lifecycle.
		if (application.isLoggedIn()) {
			cacheDataToDataBase();
		}

		super.onDestroy();
	}

    @Override
    public void onResume() {
        super.onResume();

        try {
            String newMessageStr = PreferenceManager.getDefaultSharedPreferences(getActivity()).
                    getString("new_message_str_key", "");
            if (!TextUtils.isEmpty(newMessageStr)) {
                JSONObject json = new JSONObject(newMessageStr);
                json.getInt("comments");
                json.getInt("mentions");
                json.getInt("dm");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Null before the first onCreateView; the flag passed is whether the adapter currently
        // holds no rows.
        if (commentReceiveListView != null) {
            boolean empty = commentReceiveListView.getAdapter().getCount() == 0;
            commentReceiveListView.toRefreshing(empty);
        }
    }

    public void showHasNewMessagePage(int page) {
    }

	private SBListView.SBListDataRequestListener<Comment> commentReceiveRequestListener = new SBListView.SBListDataRequestListener<Comment>() {

		@Override
		public void onRequestDataComplete(Group<Comment> data, Exception error, boolean isBottom) {
			// A null group is treated as a failed request and reported through ErrorHandler.
			if (data == null) {
                ErrorHandler.handle(getActivity(), error);
				data = new Group<Comment>();
			} else {
                // On success the host, which must be a MainActivity, has its comments unread count
                // set to 0.
                if (getActivity() != null) {
                    ((MainActivity)getActivity()).updateItemUnreadCount("comments", 0);
                }
			}
		}

		@Override
		public Request<Group<Comment>> onPullToRefresh(ResponseListener<Group<Comment>> listener) {
			mNM.cancel(1);
			// A refresh asks for comments newer than the first one held.
			return refreshCommentData(false, listener);
		}

		@Override
		public Request<Group<Comment>> onGetMore(ResponseListener<Group<Comment>> listener) {
			return refreshCommentData(true, listener);
		}

		private DataRequest<Group<Comment>> refreshCommentData(boolean isGetMore, ResponseListener<Group<Comment>> listener) {
			// 0 leaves a bound unset, and with an empty list both stay 0; for held ids [905, 880,
			// 862], a refresh sends since=905, max=0 and a get-more sends since=0, max=862.
			long reqSinceCommentId = 0;
			long reqMaxCommentId = 0;

			Group<Comment> commentList = commentReceiveListView.getAdapter().getGroup();
			boolean hasCommentsInSharedPref = commentList != null && commentList.size() != 0;
			
			if (hasCommentsInSharedPref) {
				// 加载更多时从最后一条往前取，刷新时取第一条之后的新评论
				if (isGetMore) {
	                reqMaxCommentId = commentList.get(commentList.size() - 1).getCommentId();
				} else {
	                reqSinceCommentId = commentList.get(0).getCommentId();
				}
			}

            SnowBallApplication application = (SnowBallApplication) getActivity().getApplication();
            SnowBallClient client = application.getRequestManager();

			// The returned request goes back to SBListView, and the result is delivered to the
			// listener it passed in.
			return client.fetchReceivedComments(reqSinceCommentId, reqMaxCommentId, listener);
		}
	};

    final void deleteComment(final Comment comment) {
        new AlertDialog.Builder(getActivity())
                .setMessage(R.string.msg_confirm_comment_delete)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The delete call runs off the UI thread; a failure's exception is kept in
                        // mReason for onPostExecute, which runs on the UI thread.
                        final AsyncTask<Void, Void, Comment> task = new AsyncTask<Void, Void, Comment>() {
                            private Exception mReason = null;

                            @Override
                            protected Comment doInBackground(Void... params) {
                                Comment result = null;

                                SnowBallApplication application = (SnowBallApplication) getActivity().getApplication();
                                SnowBallClient client = application.getRequestManager();

                                try {
                                    // Any exception becomes a null result, which onPostExecute
                                    // treats as failure.
                                    result = client.deleteComment(comment.getCommentId());
                                } catch (Exception e) {
                                    mReason = e;
                                    return null;
                                }
                                return result;
                            }

                            @Override
                            protected void onPostExecute(Comment result) {
                                // Both branches hide the progress layout that was shown before
                                // execute.
                                if (result == null) {
                                    ErrorHandler.handle(getActivity(), mReason);
                                    getView().findViewById(R.id.comment_progress_layout).setVisibility(View.GONE);
                                } else {
                                    if (result != null) {
                                        // The local item is removed by the Comment that was
                                        // long-pressed, then the list redraws.
                                        commentRecieveAdapter.getGroup().remove(comment);
                                        commentRecieveAdapter.notifyDataSetChanged();
                                        getView().findViewById(R.id.comment_progress_layout).setVisibility(View.GONE);
                                        Toast.makeText(getActivity(), R.string.comment_delete_success, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        };
                        // Progress is shown before the task starts so that it covers the whole
                        // request.
                        getView().findViewById(R.id.comment_progress_layout).setVisibility(View.VISIBLE);
                        task.execute();
                    }
                }).setNegativeButton(R.string.cancel, null)
                .create().show();
    }

    /**
	 * 缓存收到的评论到本地数据库。
	 */
	private void cacheDataToDataBase() {
		// Nothing is saved when the adapter was never created or is empty, so an empty list never
		// overwrites stored comments.
		if (commentRecieveAdapter != null) {
			Group<Comment> commentGroup = commentRecieveAdapter.getGroup();
			if (commentGroup != null && commentGroup.size() > 0) {
                // 只保留 20 条评论
                if (commentGroup.size() > 20) {
                    UserStore.getInstance(getContext()).saveReceivedComments(commentGroup.subList(0, 20));
                } else {
                    UserStore.getInstance(getContext()).saveReceivedComments(commentGroup);
                }
			}
		}
	}
}
