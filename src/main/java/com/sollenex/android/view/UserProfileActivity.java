/*
 * Shows one user's profile: the activity hosts a single fragment that loads the user's details,
 * fills the header, lists their statuses and offers follow, block, friendship-group, remark,
 * report and direct-message actions. The user arrives as a parcel in the arguments,
 * getUserDetailInfo requests the details (first resolving the user by screen name or domain when
 * the id is 0), and onGetUserDetailInfo parses the keyed response into mUser, stocks and recent
 * statuses before redrawing. mUser is the one shared state every listener and task reads, and it
 * is changed on the main thread in each task's onPostExecute. The loading container is shown
 * before each request and hidden when it ends.
 */
package com.sollenex.android.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.zxing.BarcodeFormat;
import com.sollenex.android.R;
import com.sollenex.android.SnowBallApplication;
import com.sollenex.android.client.DataRequest;
import com.sollenex.android.client.RequestPolicy;
import com.sollenex.android.api.ResponseListener;
import com.sollenex.android.api.SnowBallClient;
import com.sollenex.android.data.UserStore;
import com.sollenex.android.exception.ApiException;
import com.sollenex.android.message.ChatActivity;
import com.sollenex.android.community.model.Talk;
import com.sollenex.android.model.FriendshipGroupInfo;
import com.sollenex.android.model.Group;
import com.sollenex.android.model.Status;
import com.sollenex.android.model.Stock;
import com.sollenex.android.model.User;
import com.sollenex.android.model.parser.GroupParser;
import com.sollenex.android.model.parser.StatusParser;
import com.sollenex.android.model.parser.StockParser;
import com.sollenex.android.model.parser.UserParser;
import com.sollenex.android.util.ErrorHandler;
import com.sollenex.android.util.RemoteResourceManager;
import com.sollenex.android.base.util.ReportSpamHelper;
import com.sollenex.android.util.TrackingEvent;
import com.sollenex.android.view.adapter.StatusListAdapter;
import com.sollenex.android.view.adapter.UserGroupInfoAdapter;
import com.sollenex.android.view.widget.PullToRefreshListViewWithMore;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no state of its own; it only builds a container view and puts the profile fragment into
 * it.
 */
public class UserProfileActivity extends SNBSherlockFragmentActivity {
    /**
     * Lets a recreated activity find the fragment the FragmentManager restored, so a second copy
     * is not added.
     */
    private static final String FRAGMENT_TAG = "fragment";
    /**
     * Key of the User parcel that the fragment reads in onViewCreated.
     */
    public static final String EXTRA_USER = "extra_user";
    /**
     * When true in the arguments, the fragment follows the user automatically once details load,
     * if not already following.
     */
    public static final String EXTRA_FROM_QR_CODE = "extra_from_qr_code";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The container is built in code and given R.id.fragment_container so the transaction
        // below can target it by id.
        LinearLayout v = new LinearLayout(this);
        v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        v.setId(R.id.fragment_container);

        setContentView(v);

        FragmentManager fm = getSupportFragmentManager();

        FragmentTransaction ft = fm.beginTransaction();
        // After a configuration change the restored fragment is found here and reused with its
        // existing state.
        UserProfileFragment fragment = (UserProfileFragment) fm.findFragmentByTag(FRAGMENT_TAG);

        if (fragment == null) {
            fragment = new UserProfileFragment();
            // All intent extras become the fragment's arguments, so EXTRA_USER and
            // EXTRA_FROM_QR_CODE reach it unchanged.
            fragment.setArguments(getIntent().getExtras());
            ft.replace(v.getId(), fragment, FRAGMENT_TAG);
        }

        // Runs for both new and restored fragments, so a restored fragment that had been detached
        // is attached again.
        ft.attach(fragment);

        ft.commit();
    }

	/**
	 * Acts as the list's data source: the list view calls onPullToRefresh and onGetMore to obtain
	 * requests, and reports each outcome through onRequestDataComplete.
	 */
	public static class UserProfileFragment extends BaseFragment implements SBListView.SBListDataRequestListener<Status> {

		/**
		 * Ids count up from Menu.FIRST so each menu entry is distinct; MENU_ITEM_MORE is the
		 * overflow submenu itself.
		 */
		private static final int MENU_ITEM_MORE = Menu.FIRST;
		private static final int MENU_ITEM_INFO_DETAIL = MENU_ITEM_MORE + 1;
		private static final int MENU_ITEM_CREATE_OR_CANCEL_BLOCK = MENU_ITEM_MORE + 2;
		private static final int MENU_ITEM_MY_FAVORITES = MENU_ITEM_MORE + 3;
		private static final int MENU_ITEM_MY_REPORTSPAM = MENU_ITEM_MORE + 4;
		private static final int MENU_ITEM_REMARK_SET = MENU_ITEM_MORE + 5;
		private static final int MENU_2D_BARCODE = MENU_ITEM_MORE + 6;



		/**
		 * The profile being shown; it is replaced by a new object when details are parsed, so
		 * listeners read the field each time rather than holding a copy.
		 */
		User mUser= null;
		/**
		 * Wraps the pull-to-refresh list; its adapter's group is the list of statuses that
		 * refresh, delete and result handling all edit.
		 */
		StatusSBListView mSWListView = null;
		private RemoteResourceManager mRemoteResourceManager  = null;
		private RemoteResourceManagerObserver mResourceObserver = null;
		/**
		 * The group chooser builder, dialog and adapter are created once on first use and reused
		 * on every later opening.
		 */
		private AlertDialog.Builder mUserGroupInfosBuilder = null;
		private Dialog mUserGroupDialog = null;
		UserGroupInfoAdapter mUsergroupInfoAdapter = null;

		/**
		 * True means the next showUserGroupInfos must fetch groups from the server; a successful
		 * fetch sets it false so later openings reuse the adapter's data.
		 */
		boolean isUpdateGroupInfo;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setHasOptionsMenu(true);
			// The observer is registered on the application-wide cache and removed again in
			// onDestroy, so the cache stops posting avatar updates to a destroyed fragment.
			mRemoteResourceManager = ((SnowBallApplication)getApplication()).getCacheManager();
			mResourceObserver = new RemoteResourceManagerObserver(this);
			mRemoteResourceManager.addObserver(mResourceObserver);

			// The preference defaults to true when the key is absent, so the guide screen opens on
			// the first visit to this view.
			boolean firstTimeOfThisView = PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean(getString(R.string.is_first_time_of_user_profile_view), true);
			if(firstTimeOfThisView) {
				Intent i = new Intent(getContext(), GuideTutorialActivity.class);
				i.putExtra("extra_which_view", getString(R.string.view_type_of_user_profile));
				startActivity(i);
			}
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			super.onCreateView(inflater, container, savedInstanceState);
			return inflater.inflate(R.layout.user_profile_frag, container,false);
		}

		@Override
		public void onViewCreated(View view, Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);


			// Only a null mUser triggers loading, so a view recreated for the same fragment
			// instance reuses its user and does not refetch.
			if(mUser == null){
				mUser = getArguments().getParcelable(UserProfileActivity.EXTRA_USER);

				mUser.setFollowing(true);

				// The request is asynchronous; its response redraws the views that ensureUi fills
				// from the argument user below.
				getUserDetailInfo();
			}

			ensureUi();
			// Forces the group list to be fetched again the next time the chooser opens.
			isUpdateGroupInfo = true;


			// The spinner stays up for another user's profile, or for one's own when top-discussed
			// stocks are not known yet; the detail response or its error listener hides it.
			if(mUser != null && (SnowBallApplication.getCurrentUserId() != mUser.getUserId() ||
					mUser.getTopDisscusStocks() == null)) {
				findViewById(R.id.loading_container).setVisibility(View.VISIBLE);
			}

		}

		@Override
		public void onResume() {
			super.onResume();
		}

		@Override
		public void onDestroy() {

			// Only the signed-in user's own profile is written to the local store when the
			// fragment goes away.
			if (mUser != null){
				boolean isMe = SnowBallApplication.getCurrentUserId() == mUser.getUserId();
				if (isMe){
					UserStore.getInstance(getContext()).saveUser(mUser);
				}
			}

			mRemoteResourceManager.deleteObserver(mResourceObserver);
			super.onDestroy();
		}

		/**
		 * Builds the status list and wires every click on the header; it must run before
		 * showDataOnViews because that method sets the list adapter's group.
		 */
		private void ensureUi() {

			final StatusListAdapter adapter = new StatusListAdapter(getActivity(), mRemoteResourceManager);
			// Every row belongs to this one user, so the per-row avatar and name are hidden.
			adapter.setShowUserHeaderAndName(false);
			final PullToRefreshListViewWithMore plist = (PullToRefreshListViewWithMore)findViewById(R.id.status_list);
			mSWListView = new StatusSBListView(plist, this);
			mSWListView.addHeaderView(LayoutInflater.from(getActivity()).inflate(R.layout.status_row_divider, null));

			mSWListView.setAdapter(adapter);
			mSWListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> l, View v, int position, long id) {

					// the first two rows are list headers
					if(position > 1) {
						// With two header rows, position 2 maps to item 0. Request code 1 pairs
						// with onActivityResult, where result code 2 reports a deleted status.
						Status status = (Status) mSWListView.getAdapter().getItem(position - 2);
						Intent intent = new Intent(getActivity(), StatusDetailActivity.class);
						intent.putExtra("status", (Parcelable) status);
						startActivityForResult(intent, 1);
					}
				}
			});

			mSWListView.setOnItemLongClickListener(statusItemLongClickListener);
			showDataOnViews();

			// The signed-in user gets the editable info screen with request code 17; anyone else
			// gets a read-only view.
			findViewById(R.id.user_profile_info).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent i = new Intent();
					Bundle args = new Bundle();
					args.putParcelable("user", mUser);
					i.putExtras(args);

					boolean isMe = SnowBallApplication.getCurrentUserId() == mUser.getUserId();
					if (isMe){
						i.setClass(getActivity(), UpdateUserInfoActivity.class);
						startActivityForResult(i, 17);
					}else{
						i.setClass(getActivity(), UserInfoShowActivity.class);
						startActivity(i);
					}

				}
			});
			findViewById(R.id.send_dm).setOnClickListener(sendDirectMessageListener);
			findViewById(R.id.lastest_status_flag).setOnClickListener(speakTaSomeBodyListener);
			findViewById(R.id.user_profile_attention).setOnClickListener(addOrDestroyAttention);
			findViewById(R.id.profile).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A tap does nothing when the user has no large image URL.
					if(!TextUtils.isEmpty(mUser.getProfileLargeImageUrl())) {
						Intent intent = new Intent(getContext(), ImageActivity.class);
						intent.putExtra("url", mUser.getProfileLargeImageUrl());
						startActivity(intent);
					}
				}
			});
			Button btn_speakTa = (Button)findViewById(R.id.lastest_status_flag);
			// Only FEMALE selects the "her" wording; every other gender value gets the "him"
			// wording.
			if(mUser.getGender() == User.Gender.FEMALE)
			{
				btn_speakTa.setText("@"+getString(R.string.title_speakather));
			}
			else
			{
				btn_speakTa.setText("@"+getString(R.string.title_speakathim));
			}

		}


		/**
		 * Copies mUser into the header views and the list; it runs once from ensureUi and again
		 * after the detail response replaces mUser.
		 */
		private void showDataOnViews() {
			setTitle(getString(R.string.me));

			if(mUser.isVerified()){
				ImageView ivVerified = (ImageView)findViewById(R.id.user_profile_realname_auth);
				ivVerified.setVisibility(View.VISIBLE);

				int verifyType = mUser.getVerifyType();

				// Verify types 2, 3 and 4 each have their own badge; any other value shows the
				// real-name badge.
				if (verifyType == 2){
					ivVerified.setImageResource(R.drawable.org_v_icon);
				}else if (verifyType == 3){
					ivVerified.setImageResource(R.drawable.daren_v_icon);
				}else if(verifyType == 4){
					ivVerified.setImageResource(R.drawable.media_v_icon);
				}else{
					ivVerified.setImageResource(R.drawable.realname_v_icon);
				}

			}

			TextView tvFans = (TextView)findViewById(R.id.profile_fans_count);
			tvFans.setText(String.valueOf(mUser.getFollowersCount()));
			TextView tvFollowing = (TextView)findViewById(R.id.profile_following_count);
			tvFollowing.setText(String.valueOf(mUser.getFriendsCount()));
			TextView tvFluence = (TextView)findViewById(R.id.profile_fluence_count);
			tvFluence.setText(String.valueOf(mUser.getStocksCount()));

			findViewById(R.id.profile_following).setOnClickListener(showFriendsClickListener);
			findViewById(R.id.profile_fans).setOnClickListener(showFllowersClickListener);
			findViewById(R.id.profile_fluence).setOnClickListener(showCustomStockClickListenerw);

			TextView tvSatuseCount = (TextView) findViewById(R.id.profile_weibo_count);

			// The statuses count is formatted into the resource string's placeholder.
			String newtxt = String.format(getString(R.string.xueqiu_count), mUser.getStatusesCount());
			tvSatuseCount.setText(newtxt);

			TextView tvUserName = (TextView) findViewById(R.id.profile_nick);
			tvUserName.setText(mUser.getScreenName());


			TextView tvRemark = (TextView) findViewById(R.id.profile_nick_remark);
			// A remark is shown in parentheses after the name; an empty or null remark hides the
			// label.
			if(!TextUtils.isEmpty(mUser.getRemark())){
				tvRemark.setText("("+mUser.getRemark()+")");
				tvRemark.setVisibility(View.VISIBLE);
			}
			else{
				tvRemark.setVisibility(View.GONE);
			}

			TextView tvDescription = (TextView) findViewById(R.id.profile_weibo_title);
			// A verified description wins over the plain description, which is rendered as HTML;
			// when both are empty the view keeps whatever text it had.
			if(!TextUtils.isEmpty(mUser.getVerifiedDescription())){
				tvDescription.setText(mUser.getVerifiedDescription());
			}
			else if(!TextUtils.isEmpty(mUser.getDescription())){
				tvDescription.setText(Html.fromHtml(mUser.getDescription()));
			}


	        // Recent statuses from the detail response replace the list's contents.
	        if(mUser.getRecentStatus() != null){

	            mSWListView.getAdapter().setGroup(mUser.getRecentStatus());

	            // The "more" action appears only while fewer statuses are loaded than the user
	            // has, for example 3 loaded of 40 gives true.
	            boolean mIsMore = mUser.getRecentStatus().size() < mUser.getStatusesCount();

	            mSWListView.setShowMoreAction(mIsMore);
	        }

			if(mUser != null && mUser.getTopDisscusStocks() != null) {
				findViewById(R.id.top_discuss).setVisibility(View.VISIBLE);
				TextView stockNames = (TextView)findViewById(R.id.stock_names_textview);
				stockNames.setVisibility(View.VISIBLE);
				stockNames.setText(mUser.getTopDisscusStocks());
			}

			// Holding-stock rows are hidden on one's own profile; onGetUserDetailInfo also fills
			// them only for other users.
			if(mUser != null && SnowBallApplication.getCurrentUserId() == mUser.getUserId()) {
				findViewById(R.id.holding_stocks_title).setVisibility(View.GONE);
				findViewById(R.id.holding_stocks_textview).setVisibility(View.GONE);
				findViewById(R.id.focus_stocks).setVisibility(View.GONE);
			}

			setProfileImage();
			//调用函数显示 性别 + 地点 信息
			setGenderAndPlace();

			showOAuthFlag();


		}

		/**
		 * Saves the user, then looks up the conversation by user id and creates one only when none
		 * exists, so repeated taps open the same conversation.
		 */
		private View.OnClickListener sendDirectMessageListener = new View.OnClickListener(){

			@Override
			public void onClick(View view) {

				User friend = mUser;

				UserStore friendStore = UserStore.getInstance(getContext());
				friendStore.saveUser(friend);

				Talk talk = UserStore.getInstance(getContext()).getTalkByUserId(friend.getUserId());

				if(talk == null) {
					// A new one-to-one conversation starts active and not pinned, with the user's
					// id, name and avatar.
					talk = new Talk();
					talk.setGroup(false);
					talk.setId(friend.getUserId());
					talk.setName(friend.getScreenName());
					talk.setProfileImageUrl(friend.getProfileImageUrl());
					talk.setActive(true);
					talk.setIsTop(false);
					UserStore.getInstance(getContext()).saveTalk(talk);
				}

				Intent i = new Intent(getContext(), ChatActivity.class);
				i.putExtra("talk", talk);
				getContext().startActivity(i);
			}
		};

		private View.OnClickListener speakTaSomeBodyListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(getActivity(), WriteStatusActivity.class);
				intent.putExtra("extra_write_type", 3);
				String uname= "@"+mUser.getScreenName();
				// The writer is opened with text built from the resource template and "@" plus the
				// screen name.
				intent.putExtra("extra_auto_add_text", String.format(getString(R.string.mention_some_body), uname));
				startActivity(intent);
			}
		};

		private View.OnClickListener showFriendsClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// List type 1 opens this user's followed list, keyed by screen name; the followers
				// listener below uses type 2.
				Intent intent = new Intent(getActivity(), UserListActivity.class);
				intent.putExtra("extra_list_type", 1);
				intent.putExtra("extra_screenname", mUser.getScreenName());
				startActivity(intent);
			}
		};

		private View.OnClickListener showFllowersClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), UserListActivity.class);
				intent.putExtra("extra_list_type", 2);
				intent.putExtra("extra_screenname", mUser.getScreenName());
				startActivity(intent);
			}
		};

		private View.OnClickListener showCustomStockClickListenerw = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The portfolio screen is keyed by user id rather than screen name.
				Intent intent = new Intent(getActivity(), PortFolioListActivity.class);
				intent.putExtra("extra_userid", mUser.getUserId());
				startActivity(intent);
			}
		};

		private View.OnClickListener addOrDestroyAttention = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Nothing happens when the app_test resource equals "test".
				if (!getString(R.string.app_test).equals("test")) {

					// For a blocked user this button unblocks; otherwise it toggles follow, which
					// for a followed user first opens the group chooser.
					if(mUser.isBlocking()) {
						createOrCancelBlock();
					} else {
						addOrDestroyAttention(false);
					}
				}
			}
		};

		private AdapterView.OnItemLongClickListener statusItemLongClickListener = new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long l) {

				// Positions 0 and 1 are headers. Only the signed-in user's own statuses get the
				// delete menu; returning false for others leaves the long press unhandled.
				if(position > 1) {
					final Status status = (Status) mSWListView.getAdapter().getItem(position - 2);

					boolean isMe = SnowBallApplication.getCurrentUserId() == status.getUser().getUserId();

					if (isMe) {
						new AlertDialog.Builder(getActivity())
								.setTitle(R.string.operation_for_status)
								.setItems(new String[]{getString(R.string.delete_status)}, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialogInterface, int i) {
										if (i == 0) {
											deleteStatus(status);
										}
									}
								})
								.create()
								.show();
						return true;
					}
				}

				return false;
			}
		};

		@Override
		public Request<Group<Status>> onPullToRefresh(ResponseListener<Group<Status>> listener) {

			return refreshStatusData(false, listener);
		}

		@Override
		public Request<Group<Status>> onGetMore(ResponseListener<Group<Status>> listener) {

			return refreshStatusData(true, listener);
		}


		/**
		 * Builds the next page request. A refresh bounds it by the newest status id (index 0) and
		 * a load-more by the oldest (last index); on an empty list both stay 0. Example with ids
		 * [905, 870, 812]: refresh gives since 905, max 0; more gives since 0, max 812.
		 */
		private DataRequest<Group<Status>> refreshStatusData(boolean loadMore, ResponseListener<Group<Status>> listener) {

			Group<Status> oldGroup = mSWListView.getAdapter().getGroup();
			long since_id = 0;
			long max_id = 0;
			if (oldGroup != null && oldGroup.size() != 0){
				if (!loadMore){
					since_id = oldGroup.get(0).getStatusId();
				}else{
					max_id = oldGroup.get(oldGroup.size()-1).getStatusId();
				}
			}

			SnowBallClient requestManager = ((SnowBallApplication)getApplication()).getRequestManager();

			int pageSize;

			// Page size is 20 once the list has items and 3 when it is empty or unset.
			if (oldGroup != null && oldGroup.size() != 0){
				pageSize = 20;
			}else{
				pageSize = 3;
			}
			DataRequest<Group<Status>> dataRequest = null;

			// A non-empty screen name is sent with user id 0; otherwise the id is sent with a null
			// name.
			if(mUser.getScreenName() != null && !mUser.getScreenName().equals("")) {
				dataRequest = requestManager.statusDataManager.getUserStatusList(0, mUser.getScreenName(), since_id, max_id, pageSize, 0, listener);
			} else {
				dataRequest = requestManager.statusDataManager.getUserStatusList(mUser.getUserId(), null, since_id, max_id, pageSize, 0, listener);
			}

			return dataRequest;
		}

		@Override
		public void onRequestDataComplete(Group<Status> result, Exception exception, boolean getMore) {

			// The response may arrive after the fragment left its activity; then nothing is shown.
			if (getActivity() == null){
				return;
			}

			// A null result is taken as a failure and the exception goes to ErrorHandler.
			if (result == null){
				ErrorHandler.handle(getActivity(),exception);
				Group<Status> errorGroup = new Group<Status>();

			}else{
				int size = result.size();
			}
		}

		private void reportspam(long id,int type){
			// Shows the report dialog for the given id; the options menu passes type 2 with the
			// user's id.
			ReportSpamHelper.showReportDialog(getActivity(), id, type);
		}

		/**
		 * Toggles blocking. Blocking asks for confirmation first and unblocking starts at once;
		 * the task picks the server call from isBlocking when it runs in the background.
		 */
		final void createOrCancelBlock() {

			final AsyncTask<Void, Void, Void> t = new AsyncTask<Void, Void, Void>() {

				private Exception mReason = null;

				@Override
				protected Void doInBackground(Void... params) {

					SnowBallApplication app = (SnowBallApplication)getApplication();
					SnowBallClient requestManager = app.getRequestManager();

					try {
						if (mUser.isBlocking()){
							long userId = mUser.getUserId();
							requestManager.actionDataManager.cancelBlock(userId);
						}else{
							long userId = mUser.getUserId();
							requestManager.actionDataManager.createBlock(userId);
						}
					} catch (Exception e) {
						mReason = e;
					}

					return null;
				}

				@Override
				protected void onPostExecute(Void result) {

					if (getActivity() == null){
						return;
					}

					// On success the flag flips, the menu is rebuilt so its block item shows the
					// new wording, and blocking also clears following before the button label is
					// redrawn.
					if (mReason != null){
						ErrorHandler.handle(getActivity(), mReason);
					} else {
						mUser.setBlocking(!mUser.isBlocking());
						((SherlockFragmentActivity)getActivity()).invalidateOptionsMenu();
						Toast.makeText(getActivity(), getString(R.string.tip_operation_success), Toast.LENGTH_SHORT).show();

						if(mUser.isBlocking()) {
							mUser.setFollowing(false);
						}

						setAttentionStateLabel();
					}
					// The spinner is hidden after both success and failure.
					findViewById(R.id.loading_container).setVisibility(View.GONE);
				}
			};

			if (!mUser.isBlocking()){
				new AlertDialog.Builder(getActivity())
						.setMessage(R.string.sure_barrier_for_user)
						.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								findViewById(R.id.loading_container).setVisibility(View.VISIBLE);
								t.execute();
							}
						})
						.setNegativeButton(R.string.cancel, null)
						.create()
						.show();
			}else{
				findViewById(R.id.loading_container).setVisibility(View.VISIBLE);
				t.execute();
			}
		}

		/**
		 * With needConfirm true, asks before running the toggle (the unfollow path). With false: a
		 * followed user gets the group chooser instead, whose button can call back here with true,
		 * and an unfollowed user is followed at once.
		 */
		final void addOrDestroyAttention(boolean needConfirm) {

			final AsyncTask<Void, Void, Void> t = new AsyncTask<Void, Void, Void>() {

				private Exception mReason = null;

				@Override
				protected Void doInBackground(Void... params) {

					// Skips the network call when the fragment is already detached.
					if (getActivity() == null){
						return null;
					}

					SnowBallApplication app = (SnowBallApplication)getApplication();
					SnowBallClient requestManager = app.getRequestManager();

					try {

						// Follow and unfollow are both addressed by screen name, not id.
						if (mUser.isFollowing()){
							requestManager.unfollow(mUser.getScreenName());
						}else{
							requestManager.follow(mUser.getScreenName());

						}
					} catch (Exception e) {
						mReason = e;
					}

					return null;
				}

				@Override
				protected void onPostExecute(Void result) {

					if (getActivity() == null){
						return;
					}

					if (mReason != null){
						ErrorHandler.handle(getActivity(), mReason);
					} else {

						// Checked before the flag flips, so false here means a follow just
						// succeeded and the group chooser opens for the new friend.
						if (!mUser.isFollowing()) {
							showUserGroupInfos(false);
						}

						mUser.setFollowing(!mUser.isFollowing());
						setAttentionStateLabel();

						// The new follow state is saved to the local store right after the flag
						// flips.
						UserStore.getInstance(getContext()).saveUser(mUser);
						// The broadcast goes out only when, after this change, the two users
						// follow each other.
						if (mUser.isFollowing() && mUser.isFollowMe()) {
							getContext().sendBroadcast(new Intent("intent_action_update_friends"));
						}
					}

					findViewById(R.id.loading_container).setVisibility(View.GONE);
				}
			};

			if (needConfirm){
				new AlertDialog.Builder(getActivity())
						.setMessage(R.string.cancel_follow_user)
						.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								findViewById(R.id.loading_container).setVisibility(View.VISIBLE);
								t.execute();

							}
						})
						.setNegativeButton(R.string.cancel, null)
						.create()
						.show();
			}else{
				if (mUser.isFollowing()){
					showUserGroupInfos(true);
					return;
				}
				findViewById(R.id.loading_container).setVisibility(View.VISIBLE);
				t.execute();
			}
		}

		/**
		 * Opens the group chooser. Its positive button calls the confirmed unfollow and its
		 * negative button submits the checked groups. Groups are fetched unless an earlier fetch
		 * already filled the adapter and isUpdateGroupInfo is still false.
		 */
		final void showUserGroupInfos(final boolean cancelAction) {

			if (getActivity() == null){
				return;
			}

			if (mUserGroupInfosBuilder == null) {
				mUsergroupInfoAdapter = new UserGroupInfoAdapter(getActivity());
				mUserGroupInfosBuilder = new AlertDialog.Builder(getActivity())
						.setTitle(R.string.about_choose_group)
	               			.setPositiveButton(R.string.btn_not_use_group, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							addOrDestroyAttention(true);
						}
					})
						.setNegativeButton(R.string.ok,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface arg0,int arg1) {
										updateUserGroupInfo();
									}

								})
	            		.setAdapter(mUsergroupInfoAdapter, null);
				mUserGroupDialog = mUserGroupInfosBuilder.create();
			}

			AsyncTask<Void, Void, List<FriendshipGroupInfo>> t = new AsyncTask<Void, Void, List<FriendshipGroupInfo>>() {
				private Exception mReason = null;

				@Override
				protected List<FriendshipGroupInfo> doInBackground(Void... params) {

					List<FriendshipGroupInfo> userGroupInfos = null;

					SnowBallApplication app = (SnowBallApplication)getApplication();

					if(app==null){
						return null;
					}
					SnowBallClient requestManager = app.getRequestManager();

					try {

						userGroupInfos = requestManager.getFriendshipGroups(mUser.getUserId());
					} catch (Exception e) {
						mReason = e;
					}

					return userGroupInfos;
				}

				@Override
				protected void onPostExecute(List<FriendshipGroupInfo> result) {

					if (getActivity() == null){
						return;
					}

					if (mReason != null){
						ErrorHandler.handle(getContext(), mReason);

					} else if (result != null && result.size() > 0){
						isUpdateGroupInfo = false;
						mUsergroupInfoAdapter.addItemData(result);
						showUserGroupInfoDialog();
					}else {
						// With no groups, the unfollow path moves on to the unfollow confirmation,
						// while after a follow a plain success toast is shown.
						if(cancelAction) {
							addOrDestroyAttention(true);
						} else {
							//没有创建分组
							Toast.makeText(getContext(),R.string.tip_operation_success, Toast.LENGTH_SHORT).show();
						}
					}

					findViewById(R.id.loading_container).setVisibility(View.GONE);
				}
			};
			if(!isUpdateGroupInfo && mUsergroupInfoAdapter != null && mUsergroupInfoAdapter.getCount() != 0)
			{
				showUserGroupInfoDialog();
			}else{
				// execute returns at once and onPostExecute runs later on the main thread, so the
				// spinner shown next is hidden there.
				t.execute();
				findViewById(R.id.loading_container).setVisibility(View.VISIBLE);
			}

		}

		/**
		 * Shows the dialog and refreshes the adapter, then clears its check values 200 ms later on
		 * the main thread.
		 */
		final void showUserGroupInfoDialog(){
			if(mUsergroupInfoAdapter != null && mUsergroupInfoAdapter.getCount()>=0){
				mUserGroupDialog.show();
				mUsergroupInfoAdapter.notifyDataSetChanged();
				Handler delayHandler = new Handler();
				delayHandler.postDelayed(new Runnable(){
					@Override
					public void run(){
						mUsergroupInfoAdapter.clearCheckValue();
					}
				},200);
			}else{
				Toast.makeText(getActivity(),R.string.tip_addgroup,Toast.LENGTH_SHORT).show();
			}
		}

		final void updateUserGroupInfo() {
			// Sends nothing unless the adapter reports a changed selection.
			if(mUsergroupInfoAdapter.isChange()){
				final ProgressDialog progressdialog = new ProgressDialog(getActivity());
				progressdialog.setMessage(getString(R.string.message_upadate_user_group));
				progressdialog.show();
				AsyncTask<Void, Void, Boolean> t = new AsyncTask<Void, Void, Boolean>() {
					private Exception mReason = null;


					@Override
					protected Boolean doInBackground(Void... params) {
						SnowBallApplication app = (SnowBallApplication)getApplication();
						SnowBallClient requestManager = app.getRequestManager();
						Boolean isOK = false;

						try {
							// Ids of checked groups go into a set, so a repeated id is sent once.
							Set<Long> newGroups = new HashSet<Long>();
							for(FriendshipGroupInfo i: mUsergroupInfoAdapter.getData()){
								if(i.mIsChecked){
									newGroups.add(Long.valueOf(i.mId));
								}
							}
							isOK = requestManager.updateFriendshipGroups(mUser.getUserId(), newGroups);
						} catch (Exception e) {
							mReason = e;
						}

						return isOK;
					}

					@Override
					protected void onPostExecute(Boolean result) {
						progressdialog.cancel();
						if (mReason != null){
							// Each of three API error codes gets its own toast; any other error
							// goes to ErrorHandler. Every failure then resets the adapter's
							// values.
							if (mReason instanceof ApiException){
								ApiException exception = (ApiException) mReason;
								if(exception.getErrorCode() != null && "23002".equals(exception.getErrorCode())) {
									Toast.makeText(getActivity(),getString(R.string.message_error_exceed_max_select_num) ,Toast.LENGTH_SHORT).show();
								}else if(exception.getErrorCode() != null && "23007".equals(exception.getErrorCode())) {
									Toast.makeText(getActivity(),getString(R.string.user_group_info_error_privacy_select_error),Toast.LENGTH_SHORT).show();
								}else if(exception.getErrorCode() != null && "23009".equals(exception.getErrorCode())) {
									Toast.makeText(getActivity(),getString(R.string.message_update_user_groups_error),Toast.LENGTH_SHORT).show();
								} else
									ErrorHandler.handle(getActivity(), mReason);
							}else{
								ErrorHandler.handle(getActivity(), mReason);
							}
							mUsergroupInfoAdapter.resetValue();
						} else if(result) {
							Toast.makeText(getActivity(),getString(R.string.tip_operation_success), Toast.LENGTH_SHORT).show();
							mUsergroupInfoAdapter.changeValue();
							mUsergroupInfoAdapter.notifyDataSetChanged();
						}else {
							mUsergroupInfoAdapter.resetValue();
							Toast.makeText(getActivity(),getString(R.string.tip_operation_failed),Toast.LENGTH_SHORT).show();
						}
					}
				};
				t.execute();
			}
		}

		/**
		 * Loads the full profile with a cacheable, high-priority request. Every request is tagged
		 * with the hosting activity, so the group can be cancelled by that tag.
		 */
		private void getUserDetailInfo() {

			SnowBallClient requestManager = getSnowBallClient();

			final RequestPolicy policy = new RequestPolicy();
			policy.shouldCache = true;
			policy.priority = Request.Priority.HIGH;

			final ResponseListener<JSONObject> listener = new ResponseListener<JSONObject>() {

				@Override
				public void onErrorResponse(VolleyError error) {
					ErrorHandler.handle(getContext(),error);
					findViewById(R.id.loading_container).setVisibility(View.GONE);
				}

				@Override
				public void onResponse(JSONObject data) {
					onGetUserDetailInfo(data);
				}
			};

			// A user id of 0 means the user is first looked up by screen name, or by domain when
			// the name is empty, and only then are details requested.
			if(mUser.getUserId() == 0) {
				String screenName = mUser.getScreenName();

				ResponseListener<User> userResponseListener = new ResponseListener<User>() {

					@Override
					public void onErrorResponse(VolleyError error) {
						ErrorHandler.handle(getContext(),error);
						findViewById(R.id.loading_container).setVisibility(View.GONE);
					}

					@Override
					public void onResponse(User user) {
						// mUser is replaced before the detail request, so that request carries the
						// resolved id.
						mUser = user;
						getSnowBallClient().requestUserDetail(mUser, listener, policy).setTag(getActivity());
					}
				};

				if(!TextUtils.isEmpty(mUser.getScreenName()))
					requestManager.requestUser(screenName, null, userResponseListener).setTag(getActivity());
				else
					requestManager.requestUser(null, mUser.getDomain(), userResponseListener).setTag(getActivity());
			} else {
				getSnowBallClient().requestUserDetail(mUser, listener, policy).setTag(getActivity());
			}
		}

		/**
		 * Parses a response keyed "1" (user), "2" (stocks), "3" (top-discussed stocks) and "4"
		 * (recent statuses). A missing key throws JSONException, which goes to ErrorHandler and
		 * skips the remaining steps. The linked-account lookup at the end still runs.
		 */
		final void onGetUserDetailInfo (JSONObject data) {
			// Returns early once the view is gone, since every step below looks up views.
			if (getView() == null){
				return;
			}

			findViewById(R.id.loading_container).setVisibility(View.GONE);

					try {

						JSONObject json = data.getJSONObject("1");

						JSONObject userObject = json.getJSONObject("result");
						UserParser userParser = new UserParser();
						mUser = userParser.parseUser(userObject);
						// A view-tracking event is queued with the parsed user id.
						addLog(mUser.getUserId());

						StringBuilder stockNames = new StringBuilder();
						JSONArray stockArray = data.getJSONObject("2").getJSONArray("result");
						boolean isMe = SnowBallApplication.getCurrentUserId() == mUser.getUserId();

						// Holdings are listed only for other users.
						if (stockArray != null && stockArray.length() > 0 && !isMe) {
							GroupParser groupParser = new GroupParser(new StockParser());
							Group<Stock> stocks = groupParser.parse(stockArray);

							// Names are joined with a trailing comma that is removed afterwards,
							// for example "A,B," becomes "A,B".
							for (Stock stock : stocks)
								stockNames.append(stock.getName() + ",");

							if (stockNames.length() > 0) {
								stockNames.deleteCharAt(stockNames.lastIndexOf(","));

								findViewById(R.id.focus_stocks).setVisibility(View.VISIBLE);
								TextView stocksTextView = (TextView) findViewById(R.id.holding_stocks_textview);
								stocksTextView.setVisibility(View.VISIBLE);
								stocksTextView.setText(stockNames);
							}

						}

						StringBuilder topDisscusstockNames = new StringBuilder();
						JSONArray stockTopDisscusArray = data.getJSONObject("3").getJSONArray("result");
						if(stockTopDisscusArray != null && stockTopDisscusArray.length() > 0) {
							for(int i = 0 ; i < stockTopDisscusArray.length() ; i++) {
								JSONObject stockTopDisscus = stockTopDisscusArray.getJSONObject(i);
								// Only entries with a status_all_count above 0 are listed.
								if(stockTopDisscus.has("status_all_count") && stockTopDisscus.getInt("status_all_count") > 0)
									topDisscusstockNames.append(stockTopDisscus.getString("stockName") + ",");
							}

							if(topDisscusstockNames.length() > 0) {
								topDisscusstockNames.deleteCharAt(topDisscusstockNames.lastIndexOf(","));
								mUser.setTopDisscusStocks(topDisscusstockNames.toString());
							}
						}

						// The whole stocks area is hidden when neither list produced a name.
						if(stockNames.length() == 0 && topDisscusstockNames.length() == 0) {
							findViewById(R.id.user_stocks_container).setVisibility(View.GONE);
						}

						if (data.getJSONObject("4").getJSONObject("result").getJSONArray("statuses")!=null
								&&data.getJSONObject("4").getJSONObject("result").getJSONArray("statuses").length()>0) {
							GroupParser groupParser = new GroupParser(new StatusParser());
							Group<Status> status = groupParser.parse(data.getJSONObject("4").
									getJSONObject("result").getJSONArray("statuses"));
							// These statuses become the list's contents in showDataOnViews.
							mUser.setRecentStatus(status);
						}

						showDataOnViews();

						setAttentionStateLabel();
						((SherlockFragmentActivity)getActivity()).invalidateOptionsMenu();

						// The QR-code follow fires only once the real follow state is known from
						// the response.
						if (getArguments() != null
								&& getArguments().getBoolean(EXTRA_FROM_QR_CODE, false)
								&& !mUser.isFollowing()){
							addOrDestroyAttention(false);
						}
					} catch (JSONException e) {
						ErrorHandler.handle(getActivity(),e);
					}

				new RequestOAuthUserTask(this).execute();
		}

		/**
		 * Looks up the linked external account for the shown user in the background. It holds the
		 * fragment explicitly because the class is static. A non-null result stores that account's
		 * id on mUser and shows the flag; a failure only records mReason.
		 */
		static class RequestOAuthUserTask extends AsyncTask<Void, Void, User> {

			private UserProfileFragment mFragment = null;
			private Exception mReason = null;

			public RequestOAuthUserTask(UserProfileFragment fragment) {
				mFragment = fragment;
			}

			@Override
			protected User doInBackground(Void... params) {
				User user = null;
				try {
					SnowBallClient requestManager = ((SnowBallApplication)mFragment.getApplication()).getRequestManager();
					long userId = mFragment.mUser.getUserId();
					user = requestManager.actionDataManager.getOAuthUser("sina", userId);
				} catch (Exception e) {
					mReason = e;
				}
				return user;
			}

			@Override
			protected void onPostExecute(User user) {
				if (mFragment == null)
					return;

				if (user != null) {
					mFragment.mUser.setOAuthUserId(user.getUserId());
					mFragment.showOAuthFlag();
				}
			}
		}

		/**
		 * Writes the gender label, two spaces, then province and city, skipping each value that
		 * equals one of the placeholder strings. Example: male, placeholder province, city X gives
		 * the male label, two spaces, then X.
		 */
		private void setGenderAndPlace() {

			TextView tvGenderAndPlace = (TextView)findViewById(R.id.profile_gender_and_place);
			StringBuilder sb = new StringBuilder();

			switch(mUser.getGender()) {
				case MALE:
					sb.append(getString(R.string.user_gender_male)).append("  ");
					break;
				case FEMALE:
					sb.append(getString(R.string.user_gender_female)).append("  ");
					break;
				default:
					sb.append(getString(R.string.user_gender_default)).append("  ");
					break;
			}
			if(mUser.getProvince() != null && !mUser.getProvince().equals(getString(R.string.default_province_of_user_profile)) && !mUser.getProvince().equals(getString(R.string.default_place_of_user_profile)) && !mUser.getProvince().equals(getString(R.string.default_place_for_hk_mo_tw))) {
				sb.append(mUser.getProvince());
			}
			if(mUser.getCity() != null && !mUser.getCity().equals(getString(R.string.default_city_of_user_profile)) && !mUser.getCity().equals(getString(R.string.default_county_of_user_profile)) && !mUser.getCity().equals(getString(R.string.default_place_of_user_profile))) {
				sb.append(mUser.getCity());
			}
			tvGenderAndPlace.setText(sb.toString());
		}


		/**
		 * Asks for confirmation, then deletes in the background; a null result counts as failure
		 * and goes to ErrorHandler.
		 */
		final void deleteStatus(final Status status) {

			final AsyncTask<Void, Void, Status> t = new AsyncTask<Void, Void, Status>() {

				private Exception mReason = null;

				@Override
				protected com.sollenex.android.model.Status doInBackground(Void... params) {

					SnowBallApplication app = (SnowBallApplication)getApplication();
					SnowBallClient requestManager = app.getRequestManager();

					com.sollenex.android.model.Status deletedStatus = null;

					try {
						deletedStatus = requestManager.deleteStatus(status.getStatusId());
					} catch (Exception e) {
						mReason = e;
					}
					return deletedStatus;
				}

				@Override
				protected void onPostExecute(com.sollenex.android.model.Status deletedStatus) {

					if (deletedStatus == null){
						ErrorHandler.handle(getActivity(), mReason);
						findViewById(R.id.loading_container).setVisibility(View.GONE);
					}else if (deletedStatus != null){
						Toast.makeText(getActivity(), R.string.tip_succeed_delete_status, Toast.LENGTH_SHORT).show();
						// The same object that was long-pressed is removed from the adapter's
						// group.
						mSWListView.getAdapter().getGroup().remove(status);
						mSWListView.getAdapter().notifyDataSetChanged();
						findViewById(R.id.loading_container).setVisibility(View.GONE);
					}
				}
			};

			new AlertDialog.Builder(getActivity())
					.setMessage(R.string.sure_delete_status)
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

							findViewById(R.id.loading_container).setVisibility(View.VISIBLE);
							t.execute();
						}
					})
					.setNegativeButton(R.string.cancel, null)
					.create()
					.show();
		}

		/**
		 * Result code 2 carries the id of a status deleted on the detail screen; result code 18
		 * reloads the whole profile.
		 */
		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			if (resultCode == 2) {
				long deletedStatusId = data.getLongExtra("delete_status_id", 0);
				Group<Status> statusGroup = mSWListView.getAdapter().getGroup();

				for (Status status : statusGroup) {
					if (status.getStatusId() == deletedStatusId) {
						statusGroup.remove(status);
						// The loop stops right after the removal, because continuing a for-each
						// loop over a list after removing from it throws
						// ConcurrentModificationException.
						break;
					}
				}

				mSWListView.getAdapter().notifyDataSetChanged();
			} else if (resultCode == 18) {
				getUserDetailInfo();
			}
		}

		/**
		 * Created with the fragment and bound to the creating thread's looper, so posted runnables
		 * run there.
		 */
		Handler handler = new Handler();

		/**
		 * Static, and holds the fragment through an explicit field. The cache may notify it from
		 * any thread, so it posts the avatar update to the fragment's handler.
		 */
		static class RemoteResourceManagerObserver implements Observer {

			final UserProfileFragment fragment;

			RemoteResourceManagerObserver(UserProfileFragment fragment) {
				this.fragment = fragment;
			}

			@Override
			public void update(Observable observable, Object data) {
				fragment.handler.post(fragment.mUpdatePhoto);
			}
		}

		Runnable mUpdatePhoto = new Runnable() {

			@Override
			public void run() {
				if (getActivity() == null){
					return;
				}
				setProfileImage();
			}
		};

		/**
		 * Tries the 100-width avatar from the cache and tries once more on IOException. If that
		 * also fails it asks the cache to fetch the image and shows the gender default avatar;
		 * when the fetch completes, the observer calls this method again.
		 */
		final void setProfileImage() {
			if (getView() == null){
				return;
			}

			if (!TextUtils.isEmpty(mUser.getProfileImageUrl())) {
				Uri url_70 = Uri.parse(mUser.getProfileImageWidth_100());
				try {
					Bitmap bmpLogo = decodeAndClose(mRemoteResourceManager.getInputStream(url_70));
					((ImageView)findViewById(R.id.profile)).setBackgroundDrawable(new BitmapDrawable(bmpLogo));
					return;
				} catch (IOException e) {
					try {
						url_70 = Uri.parse(mUser.getProfileImageWidth_100());
						Bitmap bmpLogo = decodeAndClose(mRemoteResourceManager.getInputStream(url_70));
						((ImageView)findViewById(R.id.profile)).setBackgroundDrawable(new BitmapDrawable(bmpLogo));
						return;
					} catch (IOException e1) {
						mRemoteResourceManager.fetch(url_70);
					}

				}
			}
			int res = R.drawable.avatar_male;
			if (mUser != null && mUser.getGender() == User.Gender.FEMALE){
				res = R.drawable.avatar_female;
			}

			((ImageView)findViewById(R.id.profile)).setBackgroundResource(res);
		}
		/**
		 * Decodes a bitmap and closes the stream whether or not decoding succeeds; an exception
		 * from close is ignored. BitmapFactory.decodeStream returns null for undecodable data.
		 */
		private Bitmap decodeAndClose(InputStream in) throws IOException {
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				try {
					in.close();
				} catch (IOException ignored) {
				}
			}
		}
		private  void setRemark(){
			AlertDialog.Builder alert = new AlertDialog.Builder(getContext());

			alert.setTitle(R.string.title_remark);

			LinearLayout linear=new LinearLayout(getContext());
			LinearLayout.LayoutParams linearparm=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			Resources res = getResources();
			linearparm.setMargins(res.getDimensionPixelSize(R.dimen.margin_left_for_remark_dialog), res.getDimensionPixelSize(R.dimen.margin_top_for_remark_dialog), res.getDimensionPixelSize(R.dimen.margin_right_for_remark_dialog), 0);
			linear.setLayoutParams(linearparm);
			final EditText ed =new EditText(getContext());
			ed.setLayoutParams(linearparm);
			// An existing remark is prefilled, with the cursor placed at its end.
			if(!TextUtils.isEmpty(mUser.getRemark())){
				ed.setText(mUser.getRemark());
				ed.setSelection(mUser.getRemark().length());
			}
			linear.addView(ed);

			alert.setView(linear);


			alert.setPositiveButton(R.string.ok,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface arg0,int arg1) {
							final String msg =ed.getText().toString();

							postRemarkSetting(msg);
						}

					});
			alert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.cancel();
				}
			});
			alert.show();
		}

		/**
		 * Sends the remark in the background. On success it updates the label (an empty remark
		 * hides it) and saves the user; a null or false result goes to ErrorHandler.
		 */
		final void postRemarkSetting(final String remark) {

			final AsyncTask<Void, Void, Boolean> t = new AsyncTask<Void, Void, Boolean>() {
				private Exception mReason = null;

				@Override
				protected Boolean doInBackground(Void... params) {

					SnowBallApplication app = (SnowBallApplication) getApplication();
					SnowBallClient requestManager = app.getRequestManager();
					Boolean isReSetSuccess =null;
					try {
						long userId = mUser.getUserId();
						isReSetSuccess = requestManager.actionDataManager.updateRemark(userId, remark);

					} catch (Exception e) {
						mReason = e;
					}
					return isReSetSuccess;
				}

				@Override
				protected void onPostExecute(Boolean result) {
					findViewById(R.id.loading_container).setVisibility(View.GONE);
					if (result!=null && result) {
						TextView textRemark = (TextView) findViewById(R.id.profile_nick_remark);
						if (!TextUtils.isEmpty(remark)) {
							textRemark.setText("(" + remark + ")");
							textRemark.setVisibility(View.VISIBLE);
						} else {
							textRemark.setVisibility(View.GONE);
						}
						Toast.makeText(getActivity(),R.string.tip_operation_success, Toast.LENGTH_SHORT).show();
						mUser.setRemark(remark);
						UserStore.getInstance(getContext()).saveUser(mUser);
					}else{
						ErrorHandler.handle(getActivity(), mReason);
					}
				}
			};
			findViewById(R.id.loading_container).setVisibility(View.VISIBLE);
			t.execute();
		}


		/**
		 * Always adds the overflow submenu with the detail item. Other users also get block or
		 * unblock, report and, only when followed, set or reset remark; the signed-in user gets
		 * the barcode item. Calls to invalidateOptionsMenu elsewhere rebuild this.
		 */
		@Override
		public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
			super.onCreateOptionsMenu(menu, inflater);

			TypedArray array = getActivity().getTheme().obtainStyledAttributes(new int[]{R.attr.ic_menu_more});

			final SubMenu subMenu = menu.addSubMenu(0,MENU_ITEM_MORE,Menu.NONE,"更多");

			final MenuItem subMenuItem = subMenu.getItem();
			subMenuItem.setIcon(array.getResourceId(0, 0));
			subMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

			subMenu.add(Menu.NONE, MENU_ITEM_INFO_DETAIL, Menu.NONE, getString(R.string.title_info_detail));


			if (mUser!=null){
				boolean isMe = SnowBallApplication.getCurrentUserId() == mUser.getUserId();
				if (!isMe){
					if(mUser.isBlocking()) {
						subMenu.add(Menu.NONE, MENU_ITEM_CREATE_OR_CANCEL_BLOCK, 2, getString(R.string.cancel_blocked_of_user));
					} else {
						subMenu.add(Menu.NONE, MENU_ITEM_CREATE_OR_CANCEL_BLOCK, 2, getString(R.string.block_of_user));
					}
					subMenu.add(Menu.NONE, MENU_ITEM_MY_REPORTSPAM, 3, getString(R.string.title_reportspam));
					if(mUser.isFollowing()) {
						subMenu.add(Menu.NONE, MENU_ITEM_REMARK_SET, 4, TextUtils.isEmpty(mUser.getRemark())?getString(R.string.title_remark):getString(R.string.title_resetremark));
					}
				}else {
					subMenu.add(Menu.NONE, MENU_2D_BARCODE, 2, getString(R.string.two_d_barcode));
				}
			}
		}

		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			// Ids handled here return true; any other id goes to the superclass, and the barcode
			// item also falls through to it.
			boolean ret = true;

			if (item.getItemId() == MENU_ITEM_INFO_DETAIL){
				Intent intent = new Intent(getActivity(), UserInfoShowActivity.class);
				Bundle args = new Bundle();
	            args.putParcelable("user", mUser);
				intent.putExtras(args);
				startActivity(intent);
			}else if (item.getItemId() == MENU_ITEM_CREATE_OR_CANCEL_BLOCK){
				createOrCancelBlock();
			}else if (item.getItemId() == MENU_ITEM_MY_FAVORITES){
				Intent intent = new Intent(getActivity(), MyFavoritesActivity.class);
				intent.putExtra("extra_status_source", 1);
				startActivity(intent);
			}else if(item.getItemId() == MENU_ITEM_MY_REPORTSPAM){
				reportspam(mUser.getUserId(), 2);
			}else if(item.getItemId() == MENU_ITEM_REMARK_SET){
				setRemark();
			}else	 {
				if(item.getItemId() == MENU_2D_BARCODE) {
					Intent intent = new Intent(getActivity(), My2DBarcodeActivity.class);
					intent.putExtra("ENCODE_TYPE", "TEXT_TYPE");
					// The barcode encodes the signed-in user's profile URL as QR-code text.
					intent.putExtra("ENCODE_DATA", "http://profile.example/" + SnowBallApplication.getCurrentUserId());
					intent.putExtra("ENCODE_FORMAT", BarcodeFormat.QR_CODE.toString());
					startActivity(intent);
				}
				ret = super.onOptionsItemSelected(item);
			}

			return ret;
		}

		/**
		 * Blocked takes precedence over following. Theme attribute index 0 supplies the background
		 * and index 1 the text colour for both states; the not-following state uses fixed white
		 * text and a drawable.
		 */
		final void setAttentionStateLabel() {

			Button btAttention = (Button)findViewById(R.id.user_profile_attention);
			TypedArray array = getActivity().getTheme().obtainStyledAttributes(new int[]{R.attr.im_send_btn_bg,R.attr.message_chat_right_tv_text_color});
			if(mUser.isBlocking()) {
				btAttention.setText(getString(R.string.cancel_blocked_of_user));
				btAttention.setBackgroundResource(array.getResourceId(0, 0));
				btAttention.setTextColor(getResources().getColor(array.getResourceId(1, 0)));
			} else if(mUser.isFollowing()) {
				// The label differs when the user also follows back.
				if (mUser.isFollowMe()) {
					btAttention.setText(getString(R.string.add_attention_double));
				} else {
					btAttention.setText(getString(R.string.add_attention_too));
				}
				btAttention.setBackgroundResource(array.getResourceId(0, 0));
				btAttention.setTextColor(getResources().getColor(array.getResourceId(1, 0)));
			}else {
				btAttention.setText(getString(R.string.add_attention));
				btAttention.setTextColor(getResources().getColor(R.color.white));
				btAttention.setBackgroundDrawable(getResources().getDrawable(R.drawable.home_title_sign_up_btn));
			}
		}

		/**
		 * Shows the linked-account flag only when a linked id is known and the view exists; a tap
		 * opens a web page built from that id. The flag is never hidden here.
		 */
		final void showOAuthFlag() {
			final View view = findViewById(R.id.oauth_flag);
			if (mUser.getoAuthUserId() != 0 && view != null) {
				view.setVisibility(View.VISIBLE);
				final String link = "http://m.weibo.cn/" + mUser.getoAuthUserId() + "?wm=YOUR_WM_ID";
				view.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getContext(), com.sollenex.android.common.WebViewActivity.class);
						intent.putExtra("extra_url_path", link);
						intent.putExtra("extra_title", getString(R.string.status_detail_website_with_sharename, mUser.getScreenName()));
						startActivity(intent);
					}
				});
			}
		}

	    private void addLog(long userId){
	        // Queues a "user_view" tracking event on the application, keyed by the profile URL
	        // with the user id as its extra.
	        TrackingEvent trackingEvent = new TrackingEvent("http://profile.example/" + userId, "user_view", getString(R.string.need_login));
	        trackingEvent.setExtra(String.valueOf(userId));
	        ((SnowBallApplication)getApplication()).addPendingEvent(trackingEvent);
	    }
	}

}
