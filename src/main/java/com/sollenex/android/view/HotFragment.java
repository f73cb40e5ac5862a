/*
 * Shows a summary screen with one featured status, a row of up to five user avatars and three
 * stock names with change arrows, and each section opens a fuller activity when tapped. When the
 * view is first created with no data, a background request for the combined data starts, and the
 * last stored response is parsed from default shared preferences in the meantime. A successful
 * response with three keys replaces the `datas` map, is stored back, and redraws the views.
 * Avatars come from the application's RemoteResourceManager: an uncached image shows a default and
 * triggers one fetch. The manager's observer notification then reposts setUserProfileViews through
 * a Handler so the fetched images get drawn. The observer is registered in onCreate and removed in
 * onDestroy.
 */
package com.sollenex.android.view;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.SnowBallApplication;
import com.sollenex.android.model.Group;
import com.sollenex.android.model.PortFolio;
import com.sollenex.android.model.Status;
import com.sollenex.android.model.User;
import com.sollenex.android.model.parser.GroupParser;
import com.sollenex.android.model.parser.PortFolioParser;
import com.sollenex.android.model.parser.StatusParser;
import com.sollenex.android.model.parser.UserParser;
import com.sollenex.android.util.SNBHtmlUtil;
import com.sollenex.android.util.ScreenNameFormatter;
import com.sollenex.android.util.TimeFormatter;
import com.sollenex.android.util.DebugLog;
import com.sollenex.android.util.ErrorHandler;
import com.sollenex.android.community.FindPeopleActivity;
import com.sollenex.android.util.BitmapUtils;
import com.sollenex.android.util.RemoteResourceManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;

public class HotFragment extends BaseFragment {

	/**
	 * Inflated only while null, so a later onCreateView call reuses the same tree. onDestroyView
	 * nulls it, and every view-filling method returns early while it is null.
	 */
	private View contentView = null;

	/**
	 * Holds the keys "status", "users" and "stocks" from parseJsonResult. Both view methods
	 * require size 3, so an empty map left by a parse error is never drawn.
	 */
	private Map<String, Object> datas = null;

	/**
	 * Holds URLs already passed to mRrm.fetch, so each avatar is requested at most once per
	 * fragment instance. Entries are never removed.
	 */
	private List<String> requestedImageUrl = new ArrayList<String>();

	private RemoteResourceManager mRrm;

	private RemoteResourceManagerObserver mRrmo;

	/**
	 * Preference value read in onCreateView. setItemStock compares it with the red-up-green-down
	 * choice to pick the arrow icon set.
	 */
	private String stockShowColor;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mRrm = ((SnowBallApplication) getActivity().getApplication()).getCacheManager();
		mRrmo = new RemoteResourceManagerObserver();
		// Registering here pairs with deleteObserver in onDestroy. Between the two, every
		// notification from the cache manager reaches mRrmo.
		mRrm.addObserver(mRrmo);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		if (contentView == null) {
			contentView = inflater.inflate(R.layout.fragment_hot, container, false);
		}
		
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
		// Re-read on each view creation, so a changed color preference shows the next time the
		// view is built. If the preference was never set, it falls back to red-up-green-down.
		stockShowColor = preferences.getString(getString(R.string.pref_key_show_stock_color_choice), getString(R.string.pref_red_up_green_down));

		this.setTitle(R.string.hot);

		OnClickListener clickAction = new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), HotStatusActivity.class);
				startActivity(intent);
			}
		};

		// The header and the status body both open the full hot-status list.
		contentView.findViewById(R.id.hot_statuses).setOnClickListener(clickAction);
		contentView.findViewById(R.id.content).setOnClickListener(clickAction);

		OnClickListener clickActionPeople = new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), FindPeopleActivity.class);
				startActivity(intent);
			}
		};
		contentView.findViewById(R.id.hot_people).setOnClickListener(clickActionPeople);
		contentView.findViewById(R.id.hot_people_image_layout).setOnClickListener(clickActionPeople);

		OnClickListener clickActionStock = new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), HotStocksActivity.class);
				startActivity(intent);
			}
		};
		contentView.findViewById(R.id.hot_stock).setOnClickListener(clickActionStock);
		contentView.findViewById(R.id.stock_layout).setOnClickListener(clickActionStock);

		// Runs only while nothing is loaded. A view recreated after data arrived renders the
		// in-memory map without a new request.
		if (datas == null) {
			// Started before the cache is read, but onPostExecute runs on the main thread. It
			// therefore cannot overwrite `datas` before this method returns and onActivityCreated
			// draws the cached copy.
			new DataRequestTask(this).execute();
			// show the cached result until the request completes
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
			String jsonStr = prefs.getString(CACHE_KEY, null);

			if (jsonStr != null) {
				try {
					JSONObject jsonObject = new JSONObject(jsonStr);
					// A stored string that is not valid JSON leaves `datas` null. Valid JSON with
					// the wrong shape yields an empty map, which setViewDatas skips.
					datas = parseJsonResult(jsonObject);
				} catch (JSONException e) {
					ErrorHandler.handle(getActivity(), e);
				}
			}
		}
		return contentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// On first display this draws the cached data, if any. The fresh response is drawn later
		// from onRequestDataComplete.
		setViewDatas();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		contentView = null;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	private static final String CACHE_KEY = "search_fragment_cache_data";

	/**
	 * Carries one request result back to the fragment. A failure is kept in mReason and the result
	 * stays null, so onRequestDataComplete gets either data or a reason.
	 */
	private class DataRequestTask extends AsyncTask<Integer, Void, JSONObject> {

		private HotFragment mFragment = null;
		private Exception mReason;

		public DataRequestTask(HotFragment fragment) {
			mFragment = fragment;
		}

		@Override
		protected JSONObject doInBackground(Integer... params) {
			JSONObject jsObj = null;
			try {
				// This runs off the main thread. If the fragment is detached, getActivity() is
				// null, and the resulting exception is caught and reported like any request
				// failure.
				SnowBallApplication app = (SnowBallApplication) (mFragment.getActivity().getApplication());
				jsObj = app.getRequestManager().getHotData();
			} catch (Exception e) {
				mReason = e;
			}
			return jsObj;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			if (mFragment != null) {
				mFragment.onRequestDataComplete(result, mReason);
			}
		}
	}

	private void setViewDatas() {
		if ((contentView == null) || (datas == null)) {
			return;
		}
		
		// All three sections must be present before anything is drawn.
		if (datas.size() != 3) {
			return;
		}

		Status status = (Status) datas.get("status");
		Group<PortFolio> stockStatuses = (Group<PortFolio>) datas.get("stocks");

		// The three stock name views are filled only when the ranking has exactly three entries.
		// Otherwise they keep whatever they showed before.
		if (stockStatuses.size() == 3) {
			TextView stockNameOne = (TextView) contentView.findViewById(R.id.stock_name_one);
			TextView stockNameTwo = (TextView) contentView.findViewById(R.id.stock_name_two);
			TextView stockNameThree = (TextView) contentView.findViewById(R.id.stock_name_three);

			setItemStock(stockNameOne, stockStatuses.get(0));
			setItemStock(stockNameTwo, stockStatuses.get(1));
			setItemStock(stockNameThree, stockStatuses.get(2));
		}

		setUserProfileViews();

		ImageView imageView = (ImageView) contentView.findViewById(R.id.profile_image);
		if (status.getUser().getProfileImageUrl() != null && !TextUtils.isEmpty(status.getUser().getProfileImageUrl())) {
			setUserProfileImage(imageView, status.getUser().getProfileImageUrl());
		} else {
			imageView.setBackgroundResource(R.drawable.default_profile_image);
		}

		ImageView viewVerified = (ImageView) contentView.findViewById(R.id.ivVerified);
		// Verify type 2 shows yellow, 3 orange and 4 purple. Any other verified type shows blue,
		// and unverified users have the badge hidden.
		if (status.getUser().isVerified()) {
			
			ImageView v = (ImageView) findViewById(R.id.ivVerified);
			v.setVisibility(View.VISIBLE);
			int verifyType = status.getUser().getVerifyType(); 
			if (verifyType == 2) {
				v.setImageResource(R.drawable.validate_yellow_small);
			} else if (verifyType == 3) {
				v.setImageResource(R.drawable.validate_orange_small);
			} else if (verifyType == 4) {
				v.setImageResource(R.drawable.validate_purple_small);
			} else {
				v.setImageResource(R.drawable.validate_blue_small);
			}
		} else {
			viewVerified.setVisibility(View.GONE);
		}

		TextView textViewUsername = (TextView) contentView.findViewById(R.id.username);
		// On the first render from onActivityCreated the view has not been laid out yet, so the
		// width passed here may be 0.
		textViewUsername.setText(ScreenNameFormatter.formatScreenName(status.getUser(), status.getCreatedAt(), contentView.getWidth()));

		TextView remarkView = (TextView) contentView.findViewById(R.id.username_remark);
		
		if (!TextUtils.isEmpty(status.getUser().getRemark())) {
			remarkView.setText("(" + status.getUser().getRemark() + ")");
			remarkView.setVisibility(View.VISIBLE);
		} else {
			remarkView.setVisibility(View.GONE);
		}
		
		TextView textViewTitle = (TextView) contentView.findViewById(R.id.title);
		// A topic title is preferred and parsed with image spans. Otherwise the plain title goes
		// through Html.fromHtml, and with neither the title view is hidden.
		if (!TextUtils.isEmpty(status.getTopicTitle())) {
			textViewTitle.setText(SNBHtmlUtil.parseHtmlWithImageSpans(status.getTopicTitle(), getContext(), true));
			textViewTitle.setVisibility(View.VISIBLE);
		} else if (!TextUtils.isEmpty(status.getTitle())) {
			textViewTitle.setText(Html.fromHtml(status.getTitle()));
			textViewTitle.setVisibility(View.VISIBLE);
		} else {
			textViewTitle.setVisibility(View.GONE);
		}

		TextView textViewDesc = (TextView) contentView.findViewById(R.id.description);
		// Falls back to the status description when there is no topic description. Unlike the
		// title, this view is never hidden.
		if (!TextUtils.isEmpty(status.getTopicDesc()))
			textViewDesc.setText(SNBHtmlUtil.parseHtmlWithImageSpans(status.getTopicDesc(), getContext(), true));
		else {
			textViewDesc.setText(SNBHtmlUtil.parseHtmlWithImageSpans(status.getDescription(), getContext(), true));
		}

		// The format string gets the retweet count first and then the comment count.
		String textReprtCount = String.format(getString(R.string.state_count_format), status.getRetweetsCount(), status.getCommentsCount());
		TextView textViewReportCount = (TextView) contentView.findViewById(R.id.report_count);
		textViewReportCount.setText(textReprtCount);

		String textTime = TimeFormatter.format(status.getCreatedAt(), getActivity());
		TextView textViewTime = (TextView) contentView.findViewById(R.id.time);
		textViewTime.setText(textTime);

		TextView textViewSource = (TextView) contentView.findViewById(R.id.source);
		textViewSource.setText(String.format(getString(R.string.statuses_source), status.getSource()));
	}

	/**
	 * Called from setViewDatas and again from mUpdatePhoto each time the cache manager notifies.
	 * Because the avatar row is emptied first, repeated calls do not stack duplicate images.
	 */
	final void setUserProfileViews() {
		if (contentView == null || datas == null) {
			return;
		}
		
		if (datas.size() != 3) {
			return;
		}

		Group<User> users = (Group<User>) datas.get("users");

		LinearLayout profiles = (LinearLayout) contentView.findViewById(R.id.hot_people_image_layout);
		profiles.removeAllViews();

		// at most five profile images are shown
		int count = 1;
		for (final User user : users) {

			// Users without an image URL are skipped and do not count toward the limit of five.
			if (user.getProfileImageUrl() != null && !TextUtils.isEmpty(user.getProfileImageUrl())) {
				final ImageView imageView = new ImageView(getActivity());
				setUserProfileImage(imageView, user.getProfileImageUrl());
				imageView.setLayoutParams(new LinearLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.profile_image_small_size), getResources()
					.getDimensionPixelSize(R.dimen.profile_image_small_size)));
				LinearLayout layout = new LinearLayout(getActivity());
				layout.setGravity(Gravity.CENTER);
				// Each avatar sits in its own centered cell with the same weight, so the shown
				// avatars share the row width equally.
				layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 2));
				layout.addView(imageView);
				profiles.addView(layout);

				count++;
				if (count > 5) {
					break;
				}
			}
		}

		// The featured status's avatar is refreshed here as well, so an image fetched after the
		// first render replaces the default one.
		Status status = (Status) datas.get("status");
		ImageView imageView = (ImageView) contentView.findViewById(R.id.profile_image);
		if (status.getUser().getProfileImageUrl() != null && !TextUtils.isEmpty(status.getUser().getProfileImageUrl())) {
			setUserProfileImage(imageView, status.getUser().getProfileImageUrl());
		} else {
			setDefualtProfileImage(imageView);
		}

		contentView.invalidate();
		DebugLog.d();
	}

	/**
	 * Scales the default avatar to the icon size, the same size setUserProfileImage uses for
	 * fetched images.
	 */
	private void setDefualtProfileImage(ImageView imageView) {
		int profileImageSize = getResources().getDimensionPixelOffset(R.dimen.profile_image_icon_size);
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.default_profile_image);
		bitmap = BitmapUtils.resize(bitmap, profileImageSize);
		imageView.setBackgroundDrawable(new BitmapDrawable(bitmap));
	}

	private void setItemStock(TextView textView, PortFolio stock) {
		textView.setText(ScreenNameFormatter.ellipsize(stock.getName(), 5));
		
		// Picks one of two icon sets. For example, a change of -0.5 shows decrease_small under
		// red-up-green-down and down_small otherwise. A change of exactly 0 shows unchange_small
		// in both sets.
		if (this.stockShowColor.equals(getString(R.string.pref_red_up_green_down))) {
			if (stock.getChange() > 0) {
				// The arrow icon is placed as the right-hand compound drawable.
				textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.increase_small, 0);
			} else if (stock.getChange() < 0) {
				textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.decrease_small, 0);
			} else {
				textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.unchange_small, 0);
			}
		} else {
			if (stock.getChange() > 0) {
				textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.up_small, 0);
			} else if (stock.getChange() < 0) {
				textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_small, 0);
			} else {
				textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.unchange_small, 0);
			}
		}
	}

	/**
	 * Runs on the main thread after the request ends. If the fragment is detached, the result is
	 * dropped.
	 */
	final void onRequestDataComplete(JSONObject result, Exception reason) {

		if (getActivity() == null) {
			return;
		}

		if (result == null) {
			// A null result means the request failed, and reason holds the caught exception.
			ErrorHandler.handle(getActivity(), reason);
		} else {
			// A response with other than three top-level keys is ignored. Nothing is cached, and
			// the shown data stays as it was.
			if (result.length() == 3) {
				datas = parseJsonResult(result);
				
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
				Editor editor = prefs.edit();
				// The raw response is stored so the next view creation can show it before its own
				// request completes.
				editor.putString(CACHE_KEY, result.toString());
				editor.commit();
				
				setViewDatas();
			}
		}
	}

	/**
	 * Reads section "1" as an object whose "result" array holds the status at index 0, and section
	 * "2"'s "result" array as users. Section "3" holds the stock ranking under result.ranks. The
	 * puts follow all three parses, so a JSONException returns an empty map rather than a partial
	 * one.
	 */
	private Map<String, Object> parseJsonResult(JSONObject jsonObj) {
		Map<String, Object> results = new HashMap<String, Object>();

		try {
			Status status = new StatusParser().parse(jsonObj.getJSONObject("1").getJSONArray("result").getJSONObject(0));
			Group<User> users = new GroupParser(new UserParser()).parse(jsonObj.getJSONObject("2").getJSONArray("result"));
			Group<PortFolio> stockStatuses = new GroupParser(new PortFolioParser()).parse(jsonObj.getJSONObject("3").getJSONObject("result")
				.getJSONArray("ranks"));

			results.put("status", status);
			results.put("users", users);
			results.put("stocks", stockStatuses);
		} catch (JSONException e) {
			ErrorHandler.handle(getActivity(), e);
		}

		return results;
	}

	private class RemoteResourceManagerObserver implements Observer {

		@Override
		public void update(Observable observable, Object data) {
			DebugLog.d();
			mHandle.post(mUpdatePhoto);
		}

	}

	Runnable mUpdatePhoto = new Runnable() {

		@Override
		public void run() {
			DebugLog.d();
			setUserProfileViews();
		}
	};

	/**
	 * Bound to the looper of the thread that constructs the fragment. mUpdatePhoto is posted
	 * through it.
	 */
	Handler mHandle = new Handler();

	/**
	 * Decodes the cached image through mRrm.getInputStream. The stream is closed in the finally
	 * block even if decoding throws. The bitmap is resized to the icon size and set as the view's
	 * background.
	 */
	private void setUserProfileImage(ImageView imageView, String profileImageUrl) {
		Uri photoUri;
		photoUri = Uri.parse(profileImageUrl);
		try {
			InputStream is = mRrm.getInputStream(photoUri);
			Bitmap bitmap;
			try {
				bitmap = BitmapFactory.decodeStream(is);
			} finally {
				try {
					is.close();
				} catch (IOException closeException) {
					DebugLog.d();
				}
			}

			int profileImageSize = getResources().getDimensionPixelOffset(R.dimen.profile_image_icon_size);
			bitmap = BitmapUtils.resize(bitmap, profileImageSize);
			imageView.setBackgroundDrawable(new BitmapDrawable(bitmap));
		} catch (IOException e) {
			// not cached yet: show the default image and request the photo once
			setDefualtProfileImage(imageView);
			if (!requestedImageUrl.contains(profileImageUrl)) {
				requestedImageUrl.add(profileImageUrl);
				mRrm.fetch(photoUri);
				DebugLog.d();
			}
		}
	}

	@Override
	public void onDestroy() {
		// Removed before super.onDestroy so the cache manager stops notifying, and stops holding,
		// this fragment.
		mRrm.deleteObserver(mRrmo);
		super.onDestroy();
	}
}
