/*
 * Shows recommended users after registration, all marked as followed, and lets the user follow the
 * checked ones in one server call. SBListView loads the list: it asks onPullToRefresh for the
 * request and calls onRequestDataComplete before it merges the rows. onRequestDataComplete clears
 * the old rows and marks every returned user as following. The select-all toggle and the follow
 * task then share those per-user follow flags in the adapter's group. On a successful follow the
 * activity broadcasts ACTION_REGIST_SUCCESSED, opens MainActivity with the no-follow flag and
 * finishes.
 */
package com.sollenex.android.view;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.android.volley.Request;
import com.sollenex.android.R;
import com.sollenex.android.common.MainActivity;
import com.sollenex.android.SnowBallApplication;
import com.sollenex.android.api.ResponseListener;
import com.sollenex.android.api.SnowBallClient;
import com.sollenex.android.model.Group;
import com.sollenex.android.model.User;
import com.sollenex.android.util.ErrorHandler;
import com.sollenex.android.util.RemoteResourceManager;
import com.sollenex.android.view.adapter.UserListAdapter;
import com.sollenex.android.view.widget.PullToRefreshListViewWithMore;

import java.util.Iterator;

public class RegisterRecommendUsersActivity extends BaseActivity implements SBListView.SBListDataRequestListener<User> {

	/**
	 * Read in onCreate with a default of true and passed on to MainActivity; it only turns false
	 * when a follow call succeeds with at least one user still checked.
	 */
	public static final String EXTRA_NOTHING_ATTENTION = "extra_nothing_attention";//没关注任何人
	
	/**
	 * Preference key whose stored value "sina" makes the Sina binding layout visible.
	 */
	public static final String LOGIN_SOURCE_FLAG_STRING = "login_source_flag_string";
	
	public static final String ACTION_REGIST_SUCCESSED = "action_regist_successed";

	SBListView<User> userListView = null;

	boolean nothingAttention = true;//没关注任何人
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.Theme_SnowBall);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_recommend_user_activity);
		
		Intent it  = getIntent();
		// A missing extra counts as "followed nobody".
		nothingAttention = it.getBooleanExtra(EXTRA_NOTHING_ATTENTION, true);
		
		ensureUi();
	}
	
	private void ensureUi() {
		
		setTitle("关注用户");
		SnowBallApplication app = ((SnowBallApplication)getApplication());
		RemoteResourceManager mgr = app.getCacheManager();
		final UserListAdapter adapter = new UserListAdapter(this, mgr, R.layout.followed_user_list_item);
		adapter.setShowRecommendReason(true);
		adapter.setImmediatelyAttention(false);
		
		PullToRefreshListViewWithMore pullToRefreshView = (PullToRefreshListViewWithMore) findViewById(R.id.user_list_view);
		// This activity is the requester, so SBListView calls back into onPullToRefresh and
		// onRequestDataComplete here.
		userListView = new SBListView<User>(pullToRefreshView, this);
		userListView.setAdapter(adapter);
		// No load-more footer and no pull gesture, so the list holds only the one batch started by
		// toRefreshing.
		userListView.setShowMoreAction(false);
		userListView.setPullToRefreshEnabled(false);
		userListView.toRefreshing();
		
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		final String source = preferences.getString(LOGIN_SOURCE_FLAG_STRING, "");
		// The layout is shown only when the stored source is exactly "sina"; the follow task later
		// reads this visibility as the Sina-login flag.
		if(!TextUtils.isEmpty(source)&&"sina".equals(source)){
			findViewById(R.id.sina_auth_layout).setVisibility(View.VISIBLE);
		}else{
			findViewById(R.id.sina_auth_layout).setVisibility(View.GONE);
		}
		
		View followUserButton = findViewById(R.id.follow_user_button);
		followUserButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Runs the server calls off the UI thread; mReason carries any failure to
				// onPostExecute.
				new AsyncTask<Void, Void, User>() {
					private Exception mReason = null;

					@Override
					protected User doInBackground(Void... params_) {

						SnowBallClient client = ((SnowBallApplication) getApplication())
								.getRequestManager();

						User result = null;

						try {
							Group<User> userList = userListView.getAdapter()
									.getGroup();

							// Builds a comma-joined id list, e.g. checked users 11 and 22 give
							// "11,22," before trimming.
							StringBuilder userIds = new StringBuilder();

							for (User user : userList) {
								if (user.isFollowing()) {
									userIds.append(user.getUserId()).append(",");
								}
							}

							// Drops the trailing comma ("11,22," becomes "11,22"); with nobody
							// checked the string stays empty and followUsers is still called with
							// it.
							int index = userIds.indexOf(",");
							if (index != -1) {
								userIds.deleteCharAt(userIds.lastIndexOf(","));
							}
							
							CheckBox sinaFriendsBox = (CheckBox) findViewById(R.id.attention_sina_check_box);
							boolean isAttentionSina = sinaFriendsBox.isChecked();
							boolean isSinaSourceLogin = findViewById(R.id.sina_auth_layout).getVisibility() == View.VISIBLE;
							if(isAttentionSina&&isSinaSourceLogin){//检测要关注新浪好友用户,并且是新浪登录,绑定新浪微博
								// A binding failure is only printed, and the follow request still
								// goes ahead.
								try{
									client.bindSinaAccount();
								}catch(Exception e){
									e.printStackTrace();
								}
							}
							
							// Any exception from reading the list or following is kept in mReason;
							// the returned user is not used afterwards.
							result = client.followUsers(userIds.toString());
						} catch (Exception reason) {
							mReason = reason;
						}

						return result;
					}

					@Override
					protected void onPostExecute(User result) {
						// On failure the error is shown and the activity stays open so the user
						// can retry.
						if (mReason != null) {
							ErrorHandler.handle(RegisterRecommendUsersActivity.this,mReason);
						} else {
							if (userListView.getAdapter()!=null) {
								final Iterator<User> iterator = userListView.getAdapter()
										.getGroup().iterator();
								// Clears the no-follow flag if any user is still checked; nothing
								// here sets it back to true.
								while (iterator.hasNext()) {
									final User user = iterator.next();
									if (user.isFollowing()) {
										nothingAttention = false;
									}
								}
							}
							sendBroadcast(new Intent(ACTION_REGIST_SUCCESSED));
							Intent it = new Intent(RegisterRecommendUsersActivity.this,MainActivity.class);
							it.putExtra(EXTRA_NOTHING_ATTENTION,nothingAttention);
							// CLEAR_TOP removes activities above an existing MainActivity, and
							// SINGLE_TOP hands it this intent instead of creating a new instance.
							it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
									| Intent.FLAG_ACTIVITY_SINGLE_TOP);
							startActivity(it);
							finish();
						}
					}
				}.execute();
			}
		});

		final TextView attentionAll = (TextView) findViewById(R.id.attention_all_button);
		// Starts selected because onRequestDataComplete marks every loaded user as followed; the
		// first tap therefore unchecks everyone.
		attentionAll.setSelected(true);
		attentionAll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Flips the state first, then applies the new state to every user, so the label
				// always describes the next tap's action.
				attentionAll.setSelected(!attentionAll.isSelected());
				final boolean selected = attentionAll.isSelected();
				if(selected){
					attentionAll.setText(R.string.unselect_all_attension_button_text);
					attentionAll.setTextColor(getResources().getColor(R.color.red));
				}else{
					attentionAll.setText(R.string.attension_all_button_text);
					attentionAll.setTextColor(getResources().getColor(R.color.black_darker));
				}
				Iterator<User> iterator = userListView.getAdapter().getGroup().iterator();
				while (iterator.hasNext()) {
					final User user = iterator.next();
					user.setFollowing(selected);
				}
				adapter.notifyDataSetChanged();
			}
		});
		
	}

	@Override
	public void onRequestDataComplete(Group<User> result, Exception exception,
			boolean loadMore) {

		// A failed load is reported, and an empty group keeps the marking loop below safe.
		if (result == null) {
			ErrorHandler.handle(this, exception);
			result = new Group<User>();
		} else if (result.size() == 0) {

		}

		// Old rows are cleared only when new ones arrive, so a failed or empty load keeps what is
		// shown; SBListView adds the result to the emptied group after this returns.
		if (result.size() > 0) {
			// 如果数据返回,清空所有的数据
			userListView.clearData();
		}
		Iterator<User> iterator = result.iterator();
		while (iterator.hasNext()) {
			final User user = iterator.next();
			// Every recommended user starts checked for following.
			user.setFollowing(true);
		}
	}

	@Override
	protected void applyThemeForActionBar() {

	}
	
	@Override
	public Request<Group<User>> onPullToRefresh(
			ResponseListener<Group<User>> listener) {
		// The request is returned so SBListView can cancel it when a newer request starts.
		return ((SnowBallApplication)getApplication()).getRequestManager().userApi.fetchRecommendedUsers(listener);
	}
	
	@Override
	public Request<Group<User>> onGetMore(ResponseListener<Group<User>> listener) {
		// Returns no request because load-more is turned off for this screen.
		return null;
	}
}
