/*
 * Binds User objects into list rows: name, optional remark, a description line, a verification
 * badge and an avatar, plus a follow toggle or an invite button depending on the row layout.
 * Avatars are read from the RemoteResourceManager, and the adapter observes it so that each
 * notification redraws every row. Following and unfollowing run on AsyncTasks that talk to the
 * SnowBallClient. Unfollowing first loads the user's friendship groups into a shared dialog, whose
 * buttons either confirm the unfollow or save edited group memberships. The dialog, its adapter
 * and the user it acts on are kept in fields and reused across calls.
 */
package com.sollenex.android.view.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sollenex.android.R;
import com.sollenex.android.SnowBallApplication;
import com.sollenex.android.exception.ApiException;
import com.sollenex.android.api.SnowBallClient;
import com.sollenex.android.data.UserStore;
import com.sollenex.android.model.FriendshipGroupInfo;
import com.sollenex.android.model.Group;
import com.sollenex.android.model.User;
import com.sollenex.android.model.User.Gender;
import com.sollenex.android.util.ErrorHandler;
import com.sollenex.android.util.RemoteResourceManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

public class UserListAdapter extends BaseGroupAdapter<User> {
	/**
	 * Every resource-manager notification is forwarded through mHandler, so the redraw in
	 * mUpdatePhoto runs on the thread whose looper the Handler was bound to when the adapter was
	 * built, not on the notifier's thread.
	 */
	class RemoteResourceManagerObserver implements Observer {
		public void update(Observable observable, Object data) {
			mHandler.post(mUpdatePhoto);
		}
	}

	private RemoteResourceManager  mRrm = null;
	protected Handler mHandler = new Handler();
	private int mItemViewId = 0;
	/**
	 * When true, tapping the follow icon calls the server; when false, the tap only flips the
	 * local following flag and redraws.
	 */
	boolean immediatelyAttention = true; // 是否立即关注
	private boolean showRecommendReason = false; // 是否显示推荐原因
	/**
	 * Called with the row position when a follow tap starts on a user who is not yet followed.
	 */
	ItemActionListener addedAttentionIAL = null; // 关注后的回调
	private RemoteResourceManagerObserver mResourcesObserver;
	Activity mActivity;
	InviteClickListener mInviteClickListener = null;
	public interface InviteClickListener {
        void onInviteUser(User user);
	}

	/**
	 * Registers the image observer so avatars appear once loaded, and sets isUpdateGroupInfo so
	 * the first group dialog always fetches from the server.
	 */
	public UserListAdapter(Activity context, RemoteResourceManager rrm, int itemViewId) {
		super(context, itemViewId);
		this.mActivity = context;
		mRrm = rrm;
		mItemViewId = itemViewId;
		mResourcesObserver = new RemoteResourceManagerObserver();
		mRrm.addObserver(mResourcesObserver);
		isUpdateGroupInfo = true;
	}

	public UserListAdapter(Activity context, RemoteResourceManager rrm) {
		this(context, rrm, R.layout.at_users_item);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// The superclass inflates or recycles the row; a ViewHolder is built only when the view
		// carries no tag yet, then reused on every later bind of that view.
		View view = super.getView(position, convertView, parent);

		ViewHolder viewHolder;
		if (view.getTag() == null) {
			viewHolder = new ViewHolder();
			viewHolder.screenName = (TextView) view.findViewById(R.id.screenName);
            viewHolder.userRemark = (TextView) view.findViewById(R.id.user_remark);
			viewHolder.profileImage = (ImageView) view.findViewById(R.id.profileImage);
			viewHolder.description = (TextView) view.findViewById(R.id.description);
			viewHolder.vImage = (ImageView) view.findViewById(R.id.v_image);
			// These two views are looked up only for their own layouts and stay null otherwise;
			// later code relies on that null to skip wiring their listeners.
			if (mItemViewId == R.layout.discover_user_item) {
				viewHolder.addAttention = (ImageView) view.findViewById(R.id.addFollow);
			}else if (mItemViewId == R.layout.invite_friends_item) {
                viewHolder.inviteBtn = (Button) view.findViewById(R.id.invite_btn);
            }
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		final User mUser = (User) getItem(position);

		CharSequence sequence = null;
		// The screen name is rendered as HTML; if parsing throws, the raw string is shown instead.
		try {
			sequence = Html.fromHtml(mUser.getScreenName());
		} catch (Exception e) {
			sequence = mUser.getScreenName();
		}
		viewHolder.screenName.setText(sequence);

		// Only the at-users layout shows the remark, wrapped in parentheses, and hides the view
		// when the remark is empty so recycled rows don't keep an old remark.
		if(mItemViewId == R.layout.at_users_item){
			if(!TextUtils.isEmpty(mUser.getRemark())){
				viewHolder.userRemark.setText("(" + Html.fromHtml(mUser.getRemark()) + ")");
				viewHolder.userRemark.setVisibility(View.VISIBLE);
			}else
				viewHolder.userRemark.setVisibility(View.GONE);
		}

		String description = null;
		CharSequence sequenceDesc = null;

		// The description is chosen in order: recommendation reason (only when enabled and
		// showRecommendDesc returns non-null), then the verified description if non-empty, then
		// the plain description.
		if (showRecommendReason) {
			description = showRecommendDesc(mUser);
			sequenceDesc = description;
		}

		if (sequenceDesc == null) {
			if (!TextUtils.isEmpty(mUser.getVerifiedDescription())) {
				description = mUser.getVerifiedDescription();
				sequenceDesc = description;
			} else {
				description = mUser.getDescription();
				sequenceDesc = description;
			}
		}

		// If HTML parsing throws, sequenceDesc keeps the unparsed text assigned above.
		try {
			sequenceDesc = Html.fromHtml(description);
		} catch (Exception e) {
		}

		Context context = getContext();
		// Empty descriptions fall back to location plus counts. Province and city are skipped when
		// they match the placeholder strings; e.g. province "A" and city "B" give "AB, " followed
		// by the formatted statuses, followers and friends counts, and with neither only the
		// counts remain.
		if (sequenceDesc == null || sequenceDesc.length() == 0) {
			String summaryOfLocation = "";
			if (mUser.getProvince() != null
					&& !mUser.getProvince().equals(context.getString(R.string.earth))
					&& !mUser.getProvince().equals(context.getString(R.string.other))
					&& !mUser.getProvince().equals(context.getString(R.string.antarctic))) {
				summaryOfLocation += mUser.getProvince();
			}
			if (mUser.getCity() != null
					&& !mUser.getCity().equals(context.getString(R.string.newell))
					&& !mUser.getCity().equals(context.getString(R.string.other_city))
					&& !mUser.getCity().equals(context.getString(R.string.other))) {
				summaryOfLocation += mUser.getCity();
			}
			if (summaryOfLocation.length() > 0) {
				summaryOfLocation += ", ";
			}
			summaryOfLocation += getContext().getString(R.string.user_summary_num,
					String.valueOf(mUser.getStatusesCount()),
					String.valueOf(mUser.getFollowersCount()),
					String.valueOf(mUser.getFriendsCount()));
			sequenceDesc = summaryOfLocation;
		}
		viewHolder.description.setText(sequenceDesc);

		// 设置V标识
		if (mUser.isVerified()) {
			viewHolder.vImage.setVisibility(View.VISIBLE);
			// Verify types 2, 3 and 4 each get their own badge; any other type of a verified user
			// gets the default badge.
			int type = mUser.getVerifyType();
			if (type == 2) {
				viewHolder.vImage.setImageResource(R.drawable.personal_v);
			}else if (type == 3) {
				viewHolder.vImage.setImageResource(R.drawable.personal_v_exp);
			}else if (type == 4) {
				viewHolder.vImage.setImageResource(R.drawable.org_v);
			}else {
				viewHolder.vImage.setImageResource(R.drawable.default_talent_v);
			}
		}else {
			viewHolder.vImage.setVisibility(View.GONE);
		}

		if (!TextUtils.isEmpty(mUser.getProfileImageUrl())) {
			setProfileImage(viewHolder.profileImage, mUser.getProfileImageUrl(), mUser.getGender());
		} else {
			// With no avatar URL, a themed placeholder is used: the female attribute only when
			// gender is FEMALE, the male one otherwise, including when gender is null.
			int userGender = mUser.getGender() != null && mUser.getGender() == Gender.FEMALE ? R.attr.userGenderFemaleSrc
					: R.attr.userGenderMaleSrc;
			TypedArray a = getContext().getTheme().obtainStyledAttributes(new int[] { userGender });
			int profileImageId = a.getResourceId(0, 0);
			a.recycle();
			viewHolder.profileImage.setBackgroundResource(profileImageId);
		}

		// Only discover rows have this view; its selected state mirrors the user's following flag
		// on every bind.
		if(viewHolder.addAttention != null){
			if (mUser.isFollowing()) {
				viewHolder.addAttention.setSelected(true);
			} else {
				viewHolder.addAttention.setSelected(false);
			}
			viewHolder.addAttention.setOnClickListener(new View.OnClickListener() {

				public void onClick(View arg0) {
					// Taps do nothing when the xq_url string resource equals "test".
					if (!getContext().getString(R.string.xq_url).equals("test")) {
						if (immediatelyAttention) {
							// The task flips the following flag only after it finishes, so the
							// check just below still sees the old state and fires the callback
							// when a follow, not an unfollow, is started.
							addOrDestroyAttention(mUser.isFollowing(), mUser);
							if (!mUser.isFollowing()) {
								if (addedAttentionIAL != null) {
									addedAttentionIAL.onPerform(position);
								}
							}
						} else {
							mUser.setFollowing(!mUser.isFollowing());
							notifyDataSetChanged();
						}
					}
				}
			});
		}

        if (viewHolder.inviteBtn != null) {
            viewHolder.inviteBtn.setOnClickListener(new View.OnClickListener() {

                public void onClick(View arg0) {
                    // The invite layout needs setInviteClickListener called before any tap,
                    // because the listener is used without a null check.
                    mInviteClickListener.onInviteUser(mUser);
                }
            });
        }
		return view;
	}

	/**
	 * Reads the avatar synchronously from the resource manager. On IOException the URI is evicted
	 * and the gender placeholder shown; a later observer notification redraws the row and tries
	 * again. Empty or null URLs do nothing.
	 */
	private void setProfileImage(ImageView imageView, String imageURL, Gender gender) {
		if (imageURL == null || imageURL.equals("")) {

		} else {

			Uri uri = Uri.parse(imageURL);
			try {
				InputStream input = mRrm.getInputStream(uri);
				Bitmap bitmap;
				try {
					bitmap = BitmapFactory.decodeStream(input);
				} finally {
					try {
						// Closing in finally releases the stream even when decoding throws; a
						// close failure is ignored.
						input.close();
					} catch (IOException e) {
					}
				}
				Drawable drawable = new BitmapDrawable(bitmap);
				imageView.setBackgroundDrawable(drawable);
			} catch (IOException exception) {
				// Evict the unreadable resource from the cache and fall back
				// to the gender placeholder.
				mRrm.evict(uri);

				int userGender = gender != null && gender == Gender.FEMALE ? R.attr.userGenderFemaleSrc
						: R.attr.userGenderMaleSrc;
				TypedArray a = getContext().getTheme().obtainStyledAttributes(new int[] { userGender });
				int profileImageId = a.getResourceId(0, 0);
				a.recycle();
				imageView.setBackgroundResource(profileImageId);
			}
		}
	}

	/**
	 * A positive stock status count wins over any recommend code, e.g. a count of 2 formats
	 * recommend_multi_stocks with 2. Otherwise codes "3", "4", "5", "6" and "8" pick a template
	 * filled with the extra message or the common count; other or null codes return null, letting
	 * getView fall back.
	 */
	private String showRecommendDesc(User user) {
		String description = null;
		Context context = getContext();
		if (user.getStockStatusCount() > 0) {
			description = String.format(context.getString(R.string.recommend_multi_stocks),
					user.getStockStatusCount());
		} else if (user.getRecommend() != null) {
			if (user.getRecommend().equals("3")) {
				description = String.format(context.getString(R.string.recommend_hot_index),
						user.getRecExtraMsg());
			} else if (user.getRecommend().equals("4")) {
				description = String.format(context.getString(R.string.recommend_phone_with_people),
						user.getCommonCount());
			} else if (user.getRecommend().equals("5")) {
				description = String.format(context.getString(R.string.recommend_weibo_with_people),
						user.getCommonCount());
			} else if (user.getRecommend().equals("6")) {
				description = String.format(context.getString(R.string.recommend_trend_group),
						user.getRecExtraMsg());
			} else if(user.getRecommend().equals("8")){
				description = String.format(context.getString(R.string.recommend_hot_stock), user.getRecExtraMsg());
			}
		}
		return description;
	}

	public void setImmediatelyAttention(boolean immediatelyAttention) {
		this.immediatelyAttention = immediatelyAttention;
	}

	public void setShowRecommendReason(boolean showRecommendReason) {
		this.showRecommendReason = showRecommendReason;
	}

	/**
	 * With attention true the request starts at once. With false, a followed user first goes
	 * through the group dialog, whose cancel-attention button calls back here with true; a user
	 * who is not followed starts the request directly.
	 */
	final void addOrDestroyAttention(final boolean attention, final User user) {
		AsyncTask<Void, Void, Void> task;
		task = new AsyncTask<Void, Void, Void>() {
			private Exception mReason = null;

			@Override
			protected Void doInBackground(Void... params) {
				final SnowBallClient client = ((SnowBallApplication) mActivity.getApplication()).getRequestManager();
				try {
					// The background step picks unfollow or follow from the flag at run time, so
					// the flag must not change between launch and execution. Users recommended
					// with code "8" are followed through the recommend client with their id and
					// extra message.
					if(user.isFollowing()){
						client.unfollow(user.getScreenName());
					}else{
						if("8".equals(user.getRecommend())){
							long uid = user.getUserId();
							String from = user.getRecExtraMsg();
							client.recommendClient.followByRecommend(uid, from);
						}else{
							client.follow(user.getScreenName());
						}
					}
				} catch (Exception e) {
					mReason = e;
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void v) {
				// The flag is flipped only on success. Before the flip, a false flag means a
				// follow just succeeded, which opens the group dialog; the toggled user is then
				// saved to UserStore and the list redrawn.
				if (mReason == null) {
					if(!user.isFollowing()){//关注成功
						showUserGroupInfos(false, user); //取消关注的时候,不显示组信息
					} else {
						Toast.makeText(getContext(), R.string.attention_succ, Toast.LENGTH_SHORT).show();
					}
					user.setFollowing(!user.isFollowing());
					UserStore.getInstance(getContext()).saveUser(user);
					notifyDataSetChanged();
				} else {
					// ApiExceptions show a toast only for code "403" and are otherwise silent;
					// every other exception goes to ErrorHandler.
					if (mReason instanceof ApiException) {
						ApiException ae = (ApiException) mReason;
						if (ae.getErrorCode() != null && "403".equals(ae.getErrorCode())) {
							Toast.makeText(mActivity, mActivity.getString(R.string.frequently_busy),
									Toast.LENGTH_SHORT).show();
						}
					} else {
						ErrorHandler.handle(mActivity, mReason);
					}

				}
				// The loading indicator is hidden after success and failure alike.
				mActivity.findViewById(R.id.more_loading).setVisibility(View.GONE);
			}
		};
		if (attention) {
			mActivity.findViewById(R.id.more_loading).setVisibility(View.VISIBLE);
			task.execute();
		} else {
			if (user.isFollowing()) {//取消关注,需要选择用户组
				showUserGroupInfos(true, user);
			} else {//再次关注,不需要选择用户组
				mActivity.findViewById(R.id.more_loading).setVisibility(View.VISIBLE);
				task.execute();
			}
		}
	}
	/**
	 * The builder, dialog and group adapter are created once, on first use, and shared by all
	 * users; mGroupDialogUser is the user the dialog buttons act on.
	 */
	private AlertDialog.Builder mUserGroupInfosBuilder = null;
	private Dialog mUserGroupDialog = null;
	UserGroupInfoAdapter mUsergroupInfoAdapter = null;
	boolean isUpdateGroupInfo;
	private User mGroupDialogUser = null;

	final void showUserGroupInfos(final boolean isFollowing, final User user) {

		// Switching to a different user forces a fresh group fetch, since the shared adapter may
		// hold another user's groups.
		if (mGroupDialogUser == null || mGroupDialogUser.getUserId() != user.getUserId()) {
			isUpdateGroupInfo = true;
		}
		mGroupDialogUser = user;
		if (mUserGroupInfosBuilder == null) {
			mUsergroupInfoAdapter = new UserGroupInfoAdapter(mActivity);
			mUserGroupInfosBuilder = (new AlertDialog.Builder(mActivity))
					.setTitle(R.string.edit_usergroups)
					.setPositiveButton(R.string.cancel_attention, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Dialog buttons read mGroupDialogUser at click time, because the
							// listeners were made once and must act on whichever user was shown
							// last.
							addOrDestroyAttention(true, mGroupDialogUser);
						}
					})
					.setNegativeButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							//更新用户组信息
							updateUserGroupInfo(mGroupDialogUser);
						}
					})
					.setAdapter(mUsergroupInfoAdapter, null);
			mUserGroupDialog = mUserGroupInfosBuilder.create();
		}

		AsyncTask<Void, Void, List<FriendshipGroupInfo>> task = new AsyncTask<Void, Void, List<FriendshipGroupInfo>>() {

			private Exception mReason = null;

			@Override
			protected List<FriendshipGroupInfo> doInBackground(Void... arg0) {
				final SnowBallClient client = ((SnowBallApplication) mActivity.getApplication()).getRequestManager();
				Group<FriendshipGroupInfo> result = null;
				try {
					result = client.getFriendshipGroups(user.getUserId());
				} catch (Exception e) {
					mReason = e;
				}
				return result;
			}

			@Override
			protected void onPostExecute(List<FriendshipGroupInfo> result) {
				if (mReason != null) {
					ErrorHandler.handle(getContext(), mReason);
				} else if(result != null && result.size() > 0) {
					// After the first non-empty load, later calls for this user reuse the cached groups
					// instead of fetching again, unless the adapter is empty.
					UserListAdapter.this.isUpdateGroupInfo = false;
					mUsergroupInfoAdapter.addItemData(result);
					showUserGroupInfoDialog();
				} else if(isFollowing) { //如果一个用户组已经设有,默认就不显示了
					addOrDestroyAttention(true, user);
				}  else {
					int toastStr = R.string.edit_usergroups_succ;
					Toast.makeText(getContext(), toastStr, Toast.LENGTH_SHORT).show();
				}
				mActivity.findViewById(R.id.more_loading).setVisibility(View.GONE);
			}

		};

		// Groups are fetched when flagged, when no adapter exists, or when it is empty; otherwise
		// the cached dialog is shown without a request.
		if (isUpdateGroupInfo || mUsergroupInfoAdapter == null || mUsergroupInfoAdapter.getCount() == 0) {
			task.execute();
			mActivity.findViewById(R.id.more_loading).setVisibility(View.VISIBLE);
		} else {
			showUserGroupInfoDialog();
		}
	}

	/**
	 * Shows the dialog, refreshes its list, and 200 ms later clears the adapter's check values
	 * through a new Handler on the calling thread.
	 */
	final void showUserGroupInfoDialog() {
		if (mUsergroupInfoAdapter != null && mUsergroupInfoAdapter.getCount() >= 0) {
			mUserGroupDialog.show();
			mUsergroupInfoAdapter.notifyDataSetChanged();
			new Handler().postDelayed(new Runnable() {
				public void run() {
					mUsergroupInfoAdapter.clearCheckValue();
				}
			}, 200);
		} else {
			Toast.makeText(mActivity, R.string.usergroups_null, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Runs only when the group adapter reports a change. Checked group ids go into a set, so each
	 * id is sent once; any exception is stored and the task returns false.
	 */
	final void updateUserGroupInfo(final User user) {
		if (mUsergroupInfoAdapter.isChange()) {
			final ProgressDialog dialog = new ProgressDialog(mActivity);
			dialog.setMessage(mActivity.getString(R.string.edit_usergroups_ing));
			dialog.show();
			new AsyncTask<Void, Void, Boolean>() {

				private Exception mReason = null;

				@Override
				protected Boolean doInBackground(Void... arg0) {
					final SnowBallClient client = ((SnowBallApplication) mActivity.getApplication())
							.getRequestManager();
					try {
						Set<Long> ids = new HashSet<Long>();
						for (FriendshipGroupInfo info : mUsergroupInfoAdapter.getData()) {
							if (info.mIsChecked) {
								ids.add(info.mId);
							}
						}
						return client.updateFriendshipGroups(user.getUserId(), ids);
					} catch (Exception e) {
						mReason = e;
						return false;
					}
				}

				@Override
				protected void onPostExecute(Boolean result) {
					// The progress dialog is closed before any result handling. Error codes
					// "23002", "23007" and "23009" each map to their own toast, others go to
					// ErrorHandler; every error resets the adapter's values.
					dialog.cancel();
					if (mReason != null) {
						if (mReason instanceof ApiException) {
							ApiException ae = (ApiException) mReason;
							if (ae.getErrorCode() != null && "23002".equals(ae.getErrorCode())) {
								Toast.makeText(mActivity, mActivity.getString(R.string.edit_usergroups_error),
										Toast.LENGTH_SHORT).show();
							} else if (ae.getErrorCode() != null && "23007".equals(ae.getErrorCode())) {
								Toast.makeText(mActivity, mActivity.getString(R.string.edit_usergroups_error2),
										Toast.LENGTH_SHORT).show();
							} else if (ae.getErrorCode() != null && "23009".equals(ae.getErrorCode())) {
								Toast.makeText(mActivity, mActivity.getString(R.string.edit_usergroups_error3),
										Toast.LENGTH_SHORT).show();
							} else {
								ErrorHandler.handle(mActivity, mReason);
							}
						} else {
							ErrorHandler.handle(mActivity, mReason);
						}
						mUsergroupInfoAdapter.resetValue();
						return;
					}
					// A true result commits the checked state through changeValue; false restores
					// it with resetValue and toasts a generic error.
					if (result) {
						int editSucc = R.string.edit_usergroups_succ;
						Toast.makeText(mActivity, mActivity.getString(editSucc), Toast.LENGTH_SHORT).show();
						mUsergroupInfoAdapter.changeValue();
						mUsergroupInfoAdapter.notifyDataSetChanged();
					} else {
						int editError = R.string.edit_usergroups_error4;
						mUsergroupInfoAdapter.resetValue();
						Toast.makeText(mActivity, mActivity.getString(editError), Toast.LENGTH_SHORT).show();
					}
				}
			}.execute();
		}
	}

	public void setInviteClickListener(InviteClickListener listener) {
	    mInviteClickListener = listener;
	}

	/**
	 * Redraws every row so getView re-reads avatars after the resource manager reports new data.
	 */
	Runnable mUpdatePhoto = new Runnable() {
		public void run() {
			notifyDataSetChanged();
		}
	};

	/**
	 * Caches a row's child views; addAttention and inviteBtn stay null unless the row uses the
	 * discover or invite layout.
	 */
	static class ViewHolder {
		TextView screenName;
        TextView userRemark;
		ImageView profileImage;
		TextView description;
		ImageView addAttention;
		ImageView vImage;
        Button inviteBtn;
	}

	public void setAddedAttentionIAL(ItemActionListener addedAttentionIAL) {
		this.addedAttentionIAL = addedAttentionIAL;
	}
}
