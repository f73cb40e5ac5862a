/*
 * Displays one user's profile: name with optional remark, a gender and place line, verification
 * badge and text, an HTML description and the avatar. The user comes from the "user" extra.
 * Failing that, it is converted from a newer community user found in "extra_user" or in the user
 * cache by "extra_user_id", with an empty user as the last fallback. The avatar is read from the
 * application's remote resource cache. An observer on that cache posts mUpdatePhoto to the
 * main-thread handler, so each cache notification redraws the avatar, and onDestroy removes the
 * observer.
 */
package com.sollenex.android.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.SnowBallApplication;
import com.sollenex.android.data.db.user.cache.UserCacheManager;
import com.sollenex.android.model.User;
import com.sollenex.android.model.User.Gender;
import com.sollenex.android.util.RemoteResourceManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.Observable;
import java.util.Observer;

public class UserInfoShowActivity extends BaseActivity {
	
	private User mUser;
	private ImageView userImg = null;
	
	private RemoteResourceManager mRrm = null; // 图片缓存管理器
	private RemoteResourceManagerObserver mObserver = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_show);
		
		Intent intent = getIntent();
		if (intent != null && intent.getExtras() != null) {
			mUser = (User) intent.getExtras().getParcelable("user");
		}
		if (mUser == null) {
			// The newer screens pass the newer User, or the id of one the user cache keeps.
			com.sollenex.android.community.model.User user = intent.getParcelableExtra("extra_user");
			if (user == null) {
				// A missing id gives 0 to the cache lookup.
				user = UserCacheManager.getInstance().getUser(intent.getLongExtra("extra_user_id", 0));
			}
			// After this mUser is never null, since an empty community user is converted when
			// nothing was found.
			mUser = ContactsFragment.olderUser(user != null ? user : new com.sollenex.android.community.model.User());
		}
		
		mRrm = ((SnowBallApplication) getApplication()).getCacheManager();
		mObserver = new RemoteResourceManagerObserver();
		// Registered before initView and removed again in onDestroy.
		mRrm.addObserver(mObserver);
		initView();
	}
	
	private void initView() {
		setTitle(R.string.user_show_body_title);
		TextView name = (TextView) findViewById(R.id.user_show_body_name);
		TextView gender = (TextView) findViewById(R.id.user_show_body_gender);
		View verified = findViewById(R.id.user_verified);
		View desc = findViewById(R.id.user_desc);
		
		userImg = (ImageView) findViewById(R.id.user_show_photo_bg);
		
		name.setText(mUser.getScreenName());
		TextView remark = (TextView) findViewById(R.id.user_show_remark);
		// The remark is shown in parentheses after the name, e.g. "(Ann)", and hidden when empty.
		if (!TextUtils.isEmpty(mUser.getRemark())) {
			remark.setText("(" + mUser.getRemark() + ")");
			remark.setVisibility(View.VISIBLE);
		} else {
			remark.setVisibility(View.GONE);
		}
		
		setGenderAndPlace(gender);
		
		if (mUser.isVerified()) {
			ImageView avatar_v = (ImageView) findViewById(R.id.user_show_avatar_v);
			avatar_v.setVisibility(View.VISIBLE);
			
			int type = mUser.getVerifyType();
			// Verify types 2, 3 and 4 get their own badge; any other value gets vt_other_16.
			if (type == 2) {
				avatar_v.setImageResource(R.drawable.vt_daren_16);
			} else if (type == 3) {
				avatar_v.setImageResource(R.drawable.vt_media_16);
			} else if (type == 4) {
				avatar_v.setImageResource(R.drawable.vt_financial_16);
			} else {
				avatar_v.setImageResource(R.drawable.vt_other_16);
			}
			
			verified.setVisibility(View.VISIBLE);
			((TextView) verified.findViewById(R.id.user_verified_content)).setText(
					mUser.getVerifiedDescription());
		}
		
		if (!TextUtils.isEmpty(mUser.getDescription())) {
			desc.setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.user_desc_content)).setText(Html.fromHtml(
					mUser.getDescription()));
			
		}
		
		setProfileImage();
	}
	
	/**
	 * 设置性别和地区信息
	 * 
	 * @param gender
	 *            Gender View
	 */
	private void setGenderAndPlace(TextView gender) {
		// Builds "gender  province  city" with two spaces after each of the first two parts. An
		// empty province shows place_default and an empty city is left off; for example, female
		// with no province and city X gives the female text, place_default, then X.
		StringBuilder sb = new StringBuilder();
		switch (mUser.getGender()) {
		case MALE:
			sb.append(getString(R.string.male)).append("  ");
			break;
		case FEMALE:
			sb.append(getString(R.string.female)).append("  ");
			break;
		default:
			sb.append(getString(R.string.unknow_gender)).append("  ");
			break;
		}
		if (TextUtils.isEmpty(mUser.getProvince())) {
			sb.append(getString(R.string.place_default)).append("  ");
		} else {
			sb.append(mUser.getProvince()).append("  ");
		}
		if (!TextUtils.isEmpty(mUser.getCity())) {
			sb.append(mUser.getCity());
		}
		
		gender.setText(sb.toString());
	}
	
	final void setProfileImage() {
		// Guards calls that arrive before initView has looked up the view.
		if (userImg == null)
			return;
		if (mUser != null) {
			if (!TextUtils.isEmpty(mUser.getProfileImageUrl())) {
				Uri uri = Uri.parse(mUser.getProfileImageUrl());
				try {
					Bitmap bm = decodeBitmap(uri);
					userImg.setBackgroundDrawable(new BitmapDrawable(bm));	
					return;
				} catch (IOException e) {
					// The second attempt parses the same URL again; when it also fails, the cache
					// entry for the URI is evicted and the default avatar is shown.
					try {
						Uri uri_expend = Uri.parse(mUser.getProfileImageUrl());
						Bitmap bm = decodeBitmap(uri_expend);
						userImg.setBackgroundDrawable(new BitmapDrawable(bm));	
						return;
					} catch (IOException e1) {
						mRrm.evict(uri);
					}
					
				}
			}
		}
		// 默认头像
		int gender;
		// Only FEMALE gets the female avatar; male and unknown both get the male one.
		if (mUser.getGender() == Gender.FEMALE) {
			gender = R.drawable.avatar_female;
		} else {
			gender = R.drawable.avatar_male;
		}
		userImg.setBackgroundResource(gender);
	}
	
	private Bitmap decodeBitmap(Uri uri) throws IOException {
		InputStream is = mRrm.getInputStream(uri);
		try {
			// decodeStream returns null for data it cannot decode.
			return BitmapFactory.decodeStream(is);
		} finally {
			try {
				// Close errors are ignored so they do not replace the result or the original
				// exception.
				is.close();
			} catch (IOException ignored) {
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mRrm.deleteObserver(mObserver);
	}
	
	private class RemoteResourceManagerObserver implements Observer {
		
		@Override
		public void update(Observable observable, Object data) {
			// Redraws through the handler rather than directly, so the view is touched on the main
			// thread whichever thread notifies.
			handler.post(mUpdatePhoto);
		}
	}
	
	/**
	 * Created with the activity on the main thread, so it posts to the main looper.
	 */
	Handler handler = new Handler();
	Runnable mUpdatePhoto = new Runnable() {
		
		@Override
		public void run() {
			setProfileImage();
		}
	};
}
