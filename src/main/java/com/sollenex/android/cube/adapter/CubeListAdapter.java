/*
 * Turns a list of Cube items into list rows and handles each row's follow, unfollow and detail
 * clicks. getView reuses or inflates a row, fills it through its ViewHolder, labels the symbol
 * flag, and attaches click listeners. The follow button, and the unfollow dialog once confirmed,
 * both call CubeHelper.followCube. Opening a row starts CubeActivity and reports two tracking
 * events. The field currentHolder is set when a row is opened or a follow succeeds, and
 * refreshCube later uses it to switch that row's buttons and send a local broadcast. The context
 * must be an Activity, and following also requires an AppBaseActivity.
 */
package com.sollenex.android.cube.adapter;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.sollenex.android.R;
import com.sollenex.android.base.util.CubeHelper;
import com.sollenex.android.base.util.DensityUtils;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.base.util.ViewUtils2;
import com.sollenex.android.ComponentLoader;
import com.sollenex.gear.common.BaseGroupAdapter;
import com.sollenex.android.cube.CubeActivity;
import com.sollenex.android.cube.model.Cube;
import com.sollenex.android.cube.model.CubeCalGainType;
import com.sollenex.android.stockmodule.model.Market;
import com.sollenex.android.event.EventFacade;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.gear.util.TextFormatter;
import com.sollenex.temp.AppBaseActivity;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.Locale;

public class CubeListAdapter extends BaseGroupAdapter<Cube> {

	private Context context;
	private LayoutInflater inflater;
	/**
	 * Nothing in this class reassigns this private field, so every row shows the total gain and
	 * its label.
	 */
	private CubeCalGainType gainType = CubeCalGainType.TOTAL;
	/**
	 * This is the row last opened or last followed. updateFollowButtons changes only this holder
	 * and does nothing while it is null.
	 */
	private ViewHolder currentHolder;
	/**
	 * When true, both follow buttons stay hidden in bind, and updateFollowButtons leaves their
	 * visibility alone.
	 */
	private boolean followHidden = false;
	private boolean multiSelect = false;
	/**
	 * Only "type_zh" changes behaviour: it selects the other label and always shows the flag. Any
	 * other value keeps the default label and shows the flag only for special symbols.
	 */
	private String type = "type_sp";
	/**
	 * This is read only when a row is inflated, so it affects rows created after it is set.
	 */
	private boolean cardStyle = false;

	public CubeListAdapter(Context context) {
		super(context);
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	public CubeListAdapter(Context context, String type) {
		super(context);
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.type = type;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows inflated here carry their ViewHolder as the view tag, so the cast below always
		// finds one.
		if (convertView == null) {
			convertView = inflateItemView(parent);
		}

		final Cube cube = (Cube) getItem(position);
		final ViewHolder holder = (ViewHolder) convertView.getTag();
		// A failure while binding, such as an unknown market name, is reported instead of crashing
		// the list. The listeners below are still attached afterwards.
		try {
			holder.bind(cube, gainType, followHidden);
			bindSymbolTag(cube, holder);
		} catch (Throwable throwable) {
			ToastUtils.handleException(new Exception(throwable));
		}

		// The listeners are replaced on every call because a recycled row may have shown a
		// different cube before.
		holder.followBtn.setOnClickListener(t -> onFollowClicked(cube, holder, t));
		holder.followedBtn.setOnClickListener(t -> showUnfollowDialog(cube, holder, t));
		holder.cubeBase.setOnClickListener(t -> openCubeDetail(cube, holder, t));
		return convertView;
	}

	/**
	 * The clicked view is not used. The cube and its row go straight to the shared follow call.
	 */
	private void onFollowClicked(Cube cube, ViewHolder holder, View t) {
		loadFollowStatus(cube, holder);
	}

	private void showUnfollowDialog(Cube cube, ViewHolder holder, View t) {
		// The cube's name is formatted into the confirmation text. Only the positive button leads
		// anywhere.
		new MaterialDialog.Builder(context).content(context.getString(R.string.confirm_delete_attention, cube.getName())).positiveText(R.string.confirm).negativeText(R.string.cancel)
				.onPositive((dialog1, which) -> onUnfollowConfirmed(cube, holder, dialog1, which)).show();
	}

	/**
	 * A confirmed unfollow goes through the same call as following.
	 */
	private void onUnfollowConfirmed(Cube cube, ViewHolder holder, MaterialDialog dialog1, DialogAction which) {
		loadFollowStatus(cube, holder);
	}

	private void openCubeDetail(Cube cube, ViewHolder holder, View t) {
		Intent intent = new Intent(context, CubeActivity.class);
		intent.putExtra("extra_cube_symbol", cube.getSymbol());
		intent.putExtra("extra_cube_id", cube.getId());
		((Activity) context).startActivityForResult(intent, 98);
		currentHolder = holder;

		// track cube
		TrackEvent event = new TrackEvent(2700, 16);
		// The user id is added only when an app bridge is present. The symbol is always added.
		if (ComponentLoader.getAppBridge() != null) {
			event.addProperty("uid", ComponentLoader.getAppBridge().getUserId());
		}
		event.addProperty("symbol", cube.getSymbol());
		EventFacade.report(event);

		// A second event is reported for the same symbol.
		TrackEvent container = new TrackEvent(1401, 0);
		container.addProperty("symbol", cube.getSymbol());
		container.addProperty("name", "0201");
		EventFacade.report(container);
	}

	private void bindSymbolTag(Cube cube, ViewHolder holder) {
		holder.spCubeFlag.setText(getTypeLabel());
		// The flag is shown when the symbol is special or the adapter's type is "type_zh", and
		// hidden otherwise.
		if (CubeHelper.isSpecialSymbol(cube.getSymbol()) || TextUtils.equals(type, "type_zh")) {
			holder.spCubeFlag.setVisibility(View.VISIBLE);
		} else {
			holder.spCubeFlag.setVisibility(View.GONE);
		}
	}

	private String getTypeLabel() {
		// Any type other than "type_zh", including the default "type_sp", falls through to the
		// second label.
		switch (type) {
			case "type_zh":
				return "组合";
		}
		return "实盘";
	}

	private void loadFollowStatus(final Cube cube, final ViewHolder holder) {
		// This casts the context to AppBaseActivity, so the adapter must be created from such an
		// activity.
		CubeHelper.followCube(cube, (AppBaseActivity) this.context, new CubeHelper.CubeFollowListener() {
			@Override
			public void onFollowStart(Cube cube) {
				// At start and on failure the whole list is redrawn, resetting every row's buttons
				// from the cube data.
				notifyDataSetChanged();
			}

			@Override
			public void onFollowSuccess(Cube cube) {
				// On success, only the clicked row is switched directly, and the followed-list
				// broadcast is sent.
				currentHolder = holder;
				CubeListAdapter.this.updateFollowButtons(cube);
			}

			@Override
			public void onFollowFailure(Cube cube) {
				notifyDataSetChanged();
			}
		});
	}

	private void updateFollowButtons(Cube cube) {
		if (currentHolder == null) {
			return;
		}

		// If followHidden is true, neither branch runs, but the broadcast below is still sent.
		if (!followHidden && cube.isFollowing()) {
			currentHolder.followBtn.setVisibility(View.GONE);
			currentHolder.followedBtn.setVisibility(View.VISIBLE);
		} else if (!followHidden && !cube.isFollowing()) {
			currentHolder.followBtn.setVisibility(View.VISIBLE);
			currentHolder.followedBtn.setVisibility(View.GONE);
		}

		// Category 3 is sent in a local broadcast, so only receivers in the same process hear it.
		Intent intent = new Intent("com.sollenex.android.action.CUSTOM_STOCK_FOLLOWED_LIST");
		intent.putExtra("extra_portfolio_category", 3);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

	private View inflateItemView(ViewGroup parent) {
		// Passing false for attachToRoot uses the parent's layout params while leaving it to the
		// list to attach the row.
		View v = inflater.inflate(R.layout.cube_list_item_sold, parent, false);
		ViewHolder holder = new ViewHolder().bindViews(v, inflater);
		v.setTag(holder);
		// As a card (the profile's card list) each row stands on its own framed background.
		if (cardStyle) {
			holder.cubeContainer.setBackgroundResource(R.drawable.cube_card_bg);
		}
		return v;
	}

	/**
	 * This updates the row saved in currentHolder, for example after returning from the detail
	 * screen.
	 */
	public void refreshCube(Cube cube) {
		updateFollowButtons(cube);
	}

	public void setFollowHidden(boolean followHidden) {
		this.followHidden = followHidden;
	}

	public void setCardStyle(boolean cardStyle) {
		this.cardStyle = cardStyle;
	}

	public void setMultiSelect(boolean multiSelect) {
		this.multiSelect = multiSelect;
	}

	public static class ViewHolder {

		View header;
		TextView title;
		TextView rowValue;
		TextView rowValueLabel;
		TextView followBtn;
		TextView followedBtn;
		LinearLayout tags;
		LayoutInflater inflater;
		FrameLayout cubeBase;

		TextView ownerName;
		TextView followerCount;
		TextView marketText;

		ViewGroup cubeContainer;

		//SP标签
		TextView spCubeFlag;

		//组合关闭标志
		TextView closeFlag;

		/**
		 * The child views are looked up once per inflated row. Returning this lets inflateItemView
		 * chain the call.
		 */
		public ViewHolder bindViews(View view, LayoutInflater inflater) {
			header = view.findViewById(R.id.header);
			title = view.findViewById(R.id.title);
			rowValue = view.findViewById(R.id.row_value);
			rowValueLabel = view.findViewById(R.id.row_value_label);
			followBtn = view.findViewById(R.id.follow_btn);
			followedBtn = view.findViewById(R.id.followed_btn);
			ownerName = view.findViewById(R.id.owner_name);
			followerCount = view.findViewById(R.id.follower_count);

			tags = view.findViewById(R.id.tags);
			marketText = view.findViewById(R.id.text_market);
			this.inflater = inflater;

			cubeBase = view.findViewById(R.id.cube_base);
			closeFlag = view.findViewById(R.id.close_flag);
			spCubeFlag = view.findViewById(R.id.sp_cube_flag);
			cubeContainer = view.findViewById(R.id.cube_container);

			return this;
		}

		private View createTagView(String tag) {
			TextView view = (TextView) inflater.inflate(R.layout.cube_tag_gray, tags, false);
			view.setText(tag);
			return view;
		}

		@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
		public void bind(Cube cube, CubeCalGainType gainType, boolean followHidden) {
			// The tags are cleared first, because a reused holder still holds the previous cube's
			// tags.
			tags.removeAllViews();

			//标签颜色和文字
			String flagText = null;
			// A closed cube takes this text first. A symbol starting with "SP" leaves the text
			// null even when it has a style.
			if (cube.getClosedAt() != null) {
				flagText = "关停";
			} else if (!cube.getSymbol().startsWith("SP") && cube.getStyle() != null) {
				flagText = cube.getStyle().getName();
			}
			Drawable drawable = CubeHelper.createGradientDrawable(flagText, GradientDrawable.Orientation.LEFT_RIGHT, 1);
			ViewUtils2.setBackground(header, drawable);

			if (cube.getTag() != null && cube.getTag().size() > 0) {
				for (int i = 0; i < cube.getTag().size(); i++) {
					String tag = (String) cube.getTag().get(i);
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					// The first tag has no left margin, and each later tag gets 5dp converted to
					// pixels.
					layoutParams.setMargins(i == 0 ? 0 : (int) DensityUtils.dip2px(header.getContext(), 5.0F), 0, 0, 0);
					tags.addView(createTagView(tag), layoutParams);

				}
			}

			// Both buttons are hidden first, then at most one is shown, so a recycled row never
			// shows both.
			followBtn.setVisibility(View.GONE);
			followedBtn.setVisibility(View.GONE);
			if (!followHidden && cube.isFollowing()) {
				followedBtn.setVisibility(View.VISIBLE);
			}

			if (!followHidden && !cube.isFollowing()) {
				followBtn.setVisibility(View.VISIBLE);
			}

			title.setText(cube.getName());

			if (cube.getClosedAt() != null) {
				closeFlag.setVisibility(View.VISIBLE);
			} else {
				closeFlag.setVisibility(View.GONE);
			}

			// set gain value
			int resId;
			double gainValue;
			if (gainType == CubeCalGainType.DAILY) {
				gainValue = cube.getDailyGain();
				resId = R.string.cube_daily_change_percent;
			} else if (gainType == CubeCalGainType.MONTHLY) {
				gainValue = cube.getMonthlyGain();
				resId = R.string.cube_monthly_change_percent;
			} else {
				gainValue = cube.getTotalGain();
				resId = R.string.cube_total_change_percent;
			}
			// Locale.CHINA gives a dot as the decimal separator. For example, 3.14159 becomes
			// "3.14".
			String gainValueText = String.format(Locale.CHINA, "%.2f", gainValue);
			// 收益率大于10000
			if (gainValue > 10000) {
				gainValueText = String.valueOf(Math.round(gainValue));
			}


			rowValue.setText(gainValueText);
			rowValueLabel.setText(resId);

			// The follower count is formatted by TextFormatter, then followed by a suffix
			// character.
			followerCount.setText(String.format(Locale.CHINA, "%s人",
					TextFormatter.formatCountInt(cube.getFollowerCount())));

			// A missing owner clears the name, so a recycled row doesn't keep the previous owner.
			if (cube.getOwner() != null) {
				ownerName.setText(cube.getOwner().getScreenName());
			} else {
				ownerName.setText("");
			}

			// The market string is upper-cased to match an enum constant name. An unmatched name
			// throws, and getView catches it.
			Market market = Market.valueOf(cube.getMarket().toUpperCase());
			marketText.setText(market.description());
		}
	}
}
