/*
 * Shows a deprecated selection screen with a title image and two tappable option images, all sized
 * to the screen width, then passes the stock list it received on to InterestedActivity. onCreate
 * binds the views, sizes and loads the three drawables, and reads the stock list from the intent.
 * Each of the three clicks opens the next screen with a flag, reports a tracking position and
 * finishes. Image loads are tracked in one CompositeDisposable, which onDestroy disposes.
 */
package com.sollenex.android.common;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.rensara.framework.image.ImageRequest2;
import com.rensara.framework.image.ImageLoader;
import com.rensara.framework.log.debug.LogManager;
import com.sollenex.android.R;
import com.sollenex.android.base.util.DensityUtils;
import com.sollenex.android.common.model.InterestStock;
import com.sollenex.android.event.EventFacade;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.temp.AppBaseActivity;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;

/**
 * 弃用
 * */
@Deprecated
public class InterestSelectActivity extends AppBaseActivity {
	@OnClick(R.id.iv_fresh)
	public void clickFresh(View view) {
		// The fresh option is the only click that sends true as the user extra; the user option
		// and skip both send false.
		openInterested(true);
		EventFacade.reportPosition(999,12);
	}
	@OnClick(R.id.iv_user)
	public void clickUser(View view) {
		openInterested(false);
		EventFacade.reportPosition(999,13);
	}
	
	@OnClick(R.id.tv_skip)
	public void skip(View view) {
		openInterested(false);
		EventFacade.reportPosition(999,14);
	}

	@BindView(R.id.iv_title)
	ImageView titleImage;
	@BindView(R.id.iv_user)
	ImageView userImage;
	@BindView(R.id.iv_fresh)
	ImageView freshImage;
	private ArrayList<InterestStock> stocks = new ArrayList<>();

	private CompositeDisposable compositeDisposable = new CompositeDisposable();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().hide();
		setContentView(R.layout.activity_interest_select);
		ButterKnife.bind(this);
		// ButterKnife.bind must run first, because sizing reads the bound image views' layout
		// params.
		sizeAndLoadImages();
		stocks = getIntent().getParcelableArrayListExtra("stock");
		EventFacade.report(new TrackEvent(999, 15));
	}

	/**
	 * 按屏幕宽度设置图片尺寸并加载图片
	 * */
	private void sizeAndLoadImages(){
		// The available width subtracts 60dp and 63dp of margins. For example, a 1080 px screen at
		// density 3 gives 1080 - 180 - 189 = 711 px.
		int screenWidth = DensityUtils.getScreenWidth(this) - (int) DensityUtils.dp2px(60.0F) - (int) DensityUtils.dp2px(63.0F);
		final int maxWidth = 252;
		final int maxHeight = 136;
		final int userHeight = 110;
		// Heights keep the ratios of the 252-wide artwork and multiply before dividing, so integer
		// division drops only the remainder: 711 * 136 / 252 = 383 for the title and 711 * 110 /
		// 252 = 310 for each option.
		int titleImageHeight = screenWidth * maxHeight / maxWidth;
		int optionImageHeight = screenWidth * userHeight / maxWidth;

		RelativeLayout.LayoutParams titleParams = (RelativeLayout.LayoutParams) titleImage.getLayoutParams();
		titleParams.height = titleImageHeight;
		titleParams.width = screenWidth;
		titleImage.setLayoutParams(titleParams);
		loadImage(titleImage,R.drawable.icon_interest_select_title);

		RelativeLayout.LayoutParams freshParams = (RelativeLayout.LayoutParams) freshImage.getLayoutParams();
		freshParams.height = optionImageHeight;
		freshParams.width = screenWidth;
 		freshImage.setLayoutParams(freshParams);
		loadImage(freshImage,R.drawable.icon_interest_select_fresh);

		RelativeLayout.LayoutParams userParams = (RelativeLayout.LayoutParams) userImage.getLayoutParams();
		userParams.height = optionImageHeight;
		userParams.width = screenWidth;
		userImage.setLayoutParams(userParams);
		loadImage(userImage,R.drawable.icon_interest_select_user);
	}

	private void loadImage(ImageView imageView,int drawableId) {
		ImageRequest2 request = new ImageRequest2().setResourceId(drawableId);
		compositeDisposable.add(ImageLoader.INSTANCE.load(request)
				.subscribe(imageView::setImageBitmap, LogManager.instance::error));

	}

	/**
	 * 跳转到subject activity
	 * */
	private void openInterested(boolean refresh) {
		Intent intent = new Intent(this, InterestedActivity.class);
		intent.putExtra("stock", stocks);
		intent.putExtra("user", refresh);
		startActivity(intent);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
		// Finishing after the transition removes this screen from the back stack.
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Disposing pending loads stops their callbacks from setting bitmaps after the views are
		// gone.
		if (!compositeDisposable.isDisposed()) {
			compositeDisposable.dispose();
		}
	}
}
