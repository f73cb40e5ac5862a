/*
 * Page fragment that shows the text passed to newInstance and plays a Lottie animation loaded from
 * assets; it logs its text when LazyFragment reports it first visible or invisible. The text lives
 * in a field set by setText and is read in onViewCreated, so it must be set before the view is
 * created.
 */
package com.sollenex.android.common.setting.magicindicator;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.airbnb.lottie.LottieAnimationView;
import com.rensara.framework.log.debug.LogManager;
import com.sollenex.android.R;
import com.sollenex.android.commonui.util.LazyFragment;

import java.io.File;

public class LazyTextFragment  extends LazyFragment {

  private String text;

  public static LazyTextFragment newInstance(String text) {
    LazyTextFragment fragment = new LazyTextFragment();
    fragment.setText(text);
    return fragment;
  }

  @Override
  protected int getLayoutId() {
    return R.layout.fragment_test_lazy;
  }

  private TextView contentView;

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    contentView = (TextView) view.findViewById(R.id.textContent);
    contentView.setText(text);

    LottieAnimationView lottieView = (LottieAnimationView) view.findViewById(R.id.lottieView);
    // With "second", and File.separator being "/" on Android, the animation comes from
    // lottie/splash/second/splash.json and its images from lottie/splash/second/images, both built
    // on lottieDirPath.
    lottieView.setAnimation(splashJsonPath("second"));
    lottieView.setImageAssetsFolder(imagesPath("second"));
    lottieView.playAnimation();
  }

  private String splashJsonPath(String channelName) {
    return lottieDirPath(channelName) + File.separator + "splash.json";
  }

  private String imagesPath(String channelName) {
    return lottieDirPath(channelName) + File.separator + "images";
  }

  private String lottieDirPath(String channelName) {
    return "lottie"
        + File.separator
        + "splash"
        + File.separator
        + channelName;
  }

  public void setText(String text) {
    this.text = text;
  }

  @Override
  protected void onFirstVisible() {
    LogManager.INSTANCE.debug(text + " lazyLoad");
  }

  @Override
  protected void onInvisible() {
    LogManager.INSTANCE.debug(text + " stopLoad");
  }

}
