/*
 * Binds comments to list rows on top of BaseGroupAdapter. Every data-set change runs preparedShow
 * first, which builds a PreparedShowObj for each comment that lacks one: formatted time, text
 * parsed from HTML, and in detail mode the quoted reply or status text. getView then only binds
 * these precomputed values. Avatars are read from RemoteResourceManager's cache; when one is not
 * cached, a gender default is shown and a fetch starts, and when the manager notifies its
 * observer, a redraw is posted through the handler. Badge and default avatar drawables are held in
 * WeakReferences and reloaded once collected. The reply button opens WriteStatusActivity.
 */
package com.sollenex.android.view.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.Resources.Theme;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.model.Comment;
import com.sollenex.android.model.User;
import com.sollenex.android.util.SNBHtmlUtil;
import com.sollenex.android.util.ScreenNameFormatter;
import com.sollenex.android.util.TimeFormatter;
import com.sollenex.android.util.RemoteResourceManager;
import com.sollenex.android.view.WriteStatusActivity;
import com.sollenex.android.common.widget.SnowBallTextView;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.Observable;
import java.util.Observer;

public class CommentListAdapter extends BaseGroupAdapter<Comment> {
	/**
	 * Set only by the three-argument constructor, before any row is built; holder setup, reply
	 * binding and prepared text all depend on it.
	 */
	private boolean isShowCommentDetailView = false;
	private RemoteResourceManager mRemoteResourceManager = null;
	private RemoteResourceManagerObserver mResourcesObserver;
	/**
	 * Bound to the thread that builds the adapter; observer callbacks post redraws here.
	 */
	Handler mHandler = new Handler();
	/**
	 * Zero means no status id was set, and replyStatus then takes it from the comment's own
	 * status.
	 */
	private long mStatusId = 0;

	private static class RemoteResourceManagerObserver implements Observer {
		final CommentListAdapter adapter;

		RemoteResourceManagerObserver(CommentListAdapter adapter) {
			this.adapter = adapter;
		}

		@Override
		public void update(Observable observable, Object data) {
			// update may come from whatever thread the resource manager notifies on, so the redraw
			// is posted to mHandler instead of run directly.
			adapter.mHandler.post(adapter.mUpdatePhoto);
		}
	}

	Runnable mUpdatePhoto = new Runnable() {

		@Override
		public void run() {
			notifyDataSetChanged();
		}

	};
	/**
	 * Weak references let these drawables be freed; each getter reloads one when get() returns
	 * null.
	 */
	private WeakReference<Drawable> defualtProfileImageRef = null;
	private WeakReference<Drawable> defualtProfileFemaleImageRef = null;

	private WeakReference<Drawable> vAlalystImageRef = null;
	private WeakReference<Drawable> vCompanyImageRef = null;
	private WeakReference<Drawable> vStaffImageRef = null;
	private WeakReference<Drawable> vOthersImageRef = null;

	public CommentListAdapter(Context context,
			RemoteResourceManager mRemoteResourceManager) {
		super(context, R.layout.comment_list_item);
		this.mRemoteResourceManager = mRemoteResourceManager;
		mResourcesObserver = new RemoteResourceManagerObserver(this);
		// The observer is added here and is not removed anywhere in this class.
		mRemoteResourceManager.addObserver(mResourcesObserver);

		// preparedShow runs before the superclass callback on every change or invalidation, so new
		// comments have a PreparedShowObj before getView reads it.
		this.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				preparedShow();
				super.onChanged();
			}

			@Override
			public void onInvalidated() {
				preparedShow();
				super.onInvalidated();
			}
		});

		Resources res = getContext().getResources();

		vAlalystImageRef = new WeakReference<Drawable>(
				res.getDrawable(R.drawable.icon_vertified_analyst));
		vCompanyImageRef = new WeakReference<Drawable>(
				res.getDrawable(R.drawable.icon_vertified_company));
		vStaffImageRef = new WeakReference<Drawable>(
				res.getDrawable(R.drawable.icon_vertified_staff));
		vOthersImageRef = new WeakReference<Drawable>(
				res.getDrawable(R.drawable.icon_vertified_organization));

		Theme theme = getContext().getTheme();
		// Indexes 0 and 1 are read below; icon_add at index 2 is requested but not used. A missing
		// attribute gives resource id 0.
		TypedArray a = theme.obtainStyledAttributes(new int[] {
				R.attr.default_profile_image,
				R.attr.default_profile_female_image, R.attr.icon_add });
		defualtProfileImageRef = new WeakReference<Drawable>(
				res.getDrawable(a.getResourceId(0, 0)));
		defualtProfileFemaleImageRef = new WeakReference<Drawable>(
				res.getDrawable(a.getResourceId(1, 0)));
		a.recycle();
	}

	public CommentListAdapter(Context context,
			RemoteResourceManager mRemoteResourceManager,
			boolean isShowCommentDetailView) {
		this(context, mRemoteResourceManager);
		this.isShowCommentDetailView = isShowCommentDetailView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The superclass inflates or recycles the row; a null tag marks a view that has no holder
		// yet.
		View itemView = super.getView(position, convertView, parent);
		ViewHolder holder;

		if (itemView.getTag() == null) {
			holder = new ViewHolder();
			holder.screenName = (TextView) itemView
					.findViewById(R.id.comment_screen_name);
			holder.createdAt = (TextView) itemView
					.findViewById(R.id.comment_created_at);
			holder.commentText = (SnowBallTextView) itemView
					.findViewById(R.id.comment_text);
			holder.relyButoon = (ImageView) itemView
					.findViewById(R.id.comment_reply);
			holder.commentReplyView = itemView
					.findViewById(R.id.comment_reply_view);
			holder.commentUserProfile = (ImageView) itemView
					.findViewById(R.id.comment_list_profile_image);
			holder.vImage = (ImageView) itemView.findViewById(R.id.v_image);
			holder.replyScreenName = (TextView) itemView
					.findViewById(R.id.reply_comment_screen_name);
			holder.replyVImage = (ImageView) itemView
					.findViewById(R.id.reply_v_image);
			holder.userRemark = (TextView) itemView.findViewById(R.id.user_remark);
			holder.replayUserRemark = (TextView) itemView.findViewById(R.id.reply_user_remark);

			// Reply views are looked up and made visible only in detail mode, so
			// commentReplyContent stays null otherwise.
			if (isShowCommentDetailView) {
				holder.commentReplyContent = (SnowBallTextView) itemView
						.findViewById(R.id.comment_reply_content);
				holder.commentReplyContent.setVisibility(View.VISIBLE);
				holder.commentReplyView.setVisibility(View.VISIBLE);
			}
			itemView.setTag(holder);
		} else {
			holder = (ViewHolder) itemView.getTag();
		}
		final Comment item = (Comment) getItem(position);

		if (item.getUser() != null) {
			User user = item.getUser();
			// The row's current width is passed to the formatter together with the user and time.
			holder.screenName.setText(ScreenNameFormatter.format(user, item.getCreatedAt(), itemView.getWidth()));
			if(!TextUtils.isEmpty(user.getRemark())) {
				holder.userRemark.setText("(" + user.getRemark() + ")");
				holder.userRemark.setVisibility(View.VISIBLE);
			} else {
				holder.userRemark.setVisibility(View.GONE);
			}
		}
		// Relies on preparedShow having filled this comment at the last data-set change.
		final Comment.PreparedShowObj showObj = item.getPreparedShowObj();
		holder.createdAt.setText(showObj.createdAtFormated);
		holder.commentText.setText(showObj.textFromHtml);
		// Set on every bind, so a recycled row replies to the comment it shows now.
		holder.relyButoon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				replyStatus(item);
			}

		});
		// A user with an image URL gets the remote avatar; no user, or no URL, gets the female or
		// the generic default by gender.
		if (item.getUser() != null
				&& !TextUtils.isEmpty(item.getUser().getProfileImageUrl())) {
			setProfileImage(holder.commentUserProfile, item.getUser()
					.getProfileImageUrl(), item.getUser().getGender());
		} else {
			Drawable profileImage = item.getUser() != null && item.getUser().getGender()==User.Gender.FEMALE ?
					getDefualtProfileFemaleImage() : getDefualtProfileImage();
			holder.commentUserProfile.setBackgroundDrawable(profileImage);
		}
		if (item.getUser() != null && item.getUser().isVerified()) {
			holder.vImage.setVisibility(View.VISIBLE);
			setVImage(item.getUser().getVerifyType(), holder.vImage);
		} else {
			holder.vImage.setVisibility(View.GONE);
		}

		// Only the detail layout has reply views; the reply comment's author is chosen before the
		// status author, the same order setPreparedShowObj uses to pick the quoted text.
		if (isShowCommentDetailView && showObj.replyCommentTextFromHtml != null) {
			if (item.getReplyComment() != null) {
				setReplyComment(holder, item.getReplyComment().getUser(),
						showObj.replyCommentTextFromHtml);
			} else if (item.getStatus() != null) {
				setReplyComment(holder, item.getStatus().getUser(),
						showObj.replyCommentTextFromHtml);
			}
		}
		return itemView;
	}

	/**
	 * The remark is shown only for verified users; an unverified user has both the badge and the
	 * remark hidden.
	 */
	private void setReplyComment(ViewHolder holder, User user,
			CharSequence content) {
		if (user != null) {
			holder.replyScreenName.setText(user.getScreenName());
			if (user.isVerified()) {
				holder.replyVImage.setVisibility(View.VISIBLE);
				setVImage(user.getVerifyType(), holder.replyVImage);
				if(!TextUtils.isEmpty(user.getRemark())) {
					holder.replayUserRemark.setText("(" + user.getRemark() + ")");
					holder.replayUserRemark.setVisibility(View.VISIBLE);
				} else {
					holder.replayUserRemark.setVisibility(View.GONE);
				}
			} else {
				holder.replyVImage.setVisibility(View.GONE);
				holder.replayUserRemark.setVisibility(View.GONE);
			}
			holder.commentReplyContent.setText(content);
		}
	}

	/**
	 * For example, with mStatusId 0 the id comes from comment.getStatus(), which must then be
	 * non-null. An Activity context starts it with request code 3 so that a result comes back; any
	 * other context just starts it.
	 */
	final void replyStatus(Comment comment) {
		Intent intent = new Intent(getContext(), WriteStatusActivity.class);
		long statusId = mStatusId;
		if(statusId == 0) {
			statusId = comment.getStatus().getStatusId();
		}
		intent.putExtra("extra_comment", comment);
		intent.putExtra("extra_write_type", 1);
		intent.putExtra("extra_status_id", statusId);
		if (getContext() instanceof Activity) {
			((Activity) getContext()).startActivityForResult(intent, 3);
		} else {
			getContext().startActivity(intent);
		}
	}

	private static class ViewHolder {
		TextView screenName;
		TextView createdAt;
		SnowBallTextView commentText;
		SnowBallTextView commentReplyContent;
		ImageView relyButoon;
		ImageView commentUserProfile;
		View commentReplyView;
		ImageView vImage;
		TextView replyScreenName;
		TextView userRemark;
		TextView replayUserRemark;
		ImageView replyVImage;
	}

	/**
	 * A cached stream is decoded and closed in finally even when decoding fails. An IOException,
	 * for example when the image is not cached yet, shows the gender default instead.
	 */
	private void setProfileImage(ImageView imageView, String url,
			User.Gender gender) {
		if (url == null || url.equals("")) {
			return;
		}
		Uri uri = Uri.parse(url);
		try {
			InputStream is = mRemoteResourceManager.getInputStream(uri);
			Bitmap b;
			try {
				b = BitmapFactory.decodeStream(is);
			} finally {
				is.close();
			}
			imageView.setBackgroundDrawable(new BitmapDrawable(b));
		} catch (IOException e) {
			final Drawable profileImage = gender==User.Gender.FEMALE ? getDefualtProfileFemaleImage()
					: getDefualtProfileImage();
			imageView.setBackgroundDrawable(profileImage);
			// No fetch is started while isScrolling is set; a finished fetch notifies the
			// observer, and the redraw that follows tries the cache again.
			if (!isScrolling) {
				mRemoteResourceManager.fetch(uri);
			}
		}
	}

	public void setStatusId(long stautusId) {
		mStatusId = stautusId;
	}

	/**
	 * Comments that already have a PreparedShowObj are kept as they are, so each is prepared at
	 * most once.
	 */
	final void preparedShow() {
		for (final Comment comment : getGroup()) {
			if (comment.getPreparedShowObj() == null) {
				setPreparedShowObj(comment);
			}
		}
	}

	/**
	 * With a reply screen name, the R.string.reply_user text formatted with that name is put
	 * before the comment text, and both are parsed as HTML with image spans. A null text leaves
	 * textFromHtml null. In detail mode the reply comment's text is used before the status
	 * description, and null is passed when neither exists.
	 */
	private void setPreparedShowObj(final Comment comment) {
		Comment.PreparedShowObj preparedshowObj = new Comment.PreparedShowObj();
		preparedshowObj.createdAtFormated = TimeFormatter.formatTime(
				comment.getCreatedAt(), getContext());
		if (comment.getText() != null) {
			String at = "";
			if(!TextUtils.isEmpty(comment.getReplyScreenName())) {
				at = String.format(getContext().getString(R.string.reply_user), comment.getReplyScreenName());
			}
			preparedshowObj.textFromHtml = SNBHtmlUtil
					.parseHtmlWithImageSpans(at + comment.getText(), getContext(),
							true);
		}
		if (isShowCommentDetailView) {
			String replyCommentText = null;
			if (comment.getReplyComment() != null) {
				replyCommentText = comment.getReplyComment().getText();
			} else if (comment.getStatus() != null) {
				replyCommentText = comment.getStatus().getDescription();
			}
			preparedshowObj.replyCommentTextFromHtml = SNBHtmlUtil
					.parseHtmlWithImageSpans(replyCommentText, getContext(),
							true);
		}

		comment.setPreparedShowObj(preparedshowObj);
	}

	/**
	 * Type 2 gives the analyst badge, 3 the company badge, 4 the staff badge, and any other value
	 * the organization badge.
	 */
	private void setVImage(int vType, ImageView vImageView) {
		if (vType == 2) {
			if (vAlalystImageRef == null || vAlalystImageRef.get() == null) {
				Drawable drawable = getContext().getResources().getDrawable(
						R.drawable.icon_vertified_analyst);
				vAlalystImageRef = new WeakReference<Drawable>(drawable);
			}
			vImageView.setImageDrawable(vAlalystImageRef.get());
		} else if (vType == 3) {
			if (vCompanyImageRef == null || vCompanyImageRef.get() == null) {
				Drawable drawable = getContext().getResources().getDrawable(
						R.drawable.icon_vertified_company);
				vCompanyImageRef = new WeakReference<Drawable>(drawable);
			}
			vImageView.setImageDrawable(vCompanyImageRef.get());
		} else if (vType == 4) {
			if (vStaffImageRef == null || vStaffImageRef.get() == null) {
				Drawable drawable = getContext().getResources().getDrawable(
						R.drawable.icon_vertified_staff);
				vStaffImageRef = new WeakReference<Drawable>(drawable);
			}
			vImageView.setImageDrawable(vStaffImageRef.get());
		} else {
			if (vOthersImageRef == null || vOthersImageRef.get() == null) {
				Drawable drawable = getContext().getResources().getDrawable(
						R.drawable.icon_vertified_organization);
				vOthersImageRef = new WeakReference<Drawable>(drawable);
			}
			vImageView.setImageDrawable(vOthersImageRef.get());
		}
	}

	/**
	 * Resolves the themed default avatar again only when the cached reference is empty or has been
	 * collected.
	 */
	private Drawable getDefualtProfileImage() {
		if (defualtProfileImageRef == null
				|| defualtProfileImageRef.get() == null) {
			Theme theme = getContext().getTheme();
			TypedArray a = theme
					.obtainStyledAttributes(new int[] { R.attr.default_profile_image });
			Drawable drawable = getContext().getResources().getDrawable(
					a.getResourceId(0, 0));
			a.recycle();
			defualtProfileImageRef = new WeakReference<Drawable>(drawable);
		}
		return defualtProfileImageRef.get();
	}

	private Drawable getDefualtProfileFemaleImage() {
		if (defualtProfileFemaleImageRef == null
				|| defualtProfileFemaleImageRef.get() == null) {
			Theme theme = getContext().getTheme();
			TypedArray a = theme
					.obtainStyledAttributes(new int[] { R.attr.default_profile_female_image });
			Drawable drawable = getContext().getResources().getDrawable(
					a.getResourceId(0, 0));
			a.recycle();
			defualtProfileFemaleImageRef = new WeakReference<Drawable>(drawable);
		}
		return defualtProfileFemaleImageRef.get();
	}

}
