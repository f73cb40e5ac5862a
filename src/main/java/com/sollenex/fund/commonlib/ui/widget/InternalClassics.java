/*
 * Base for a pull-to-refresh header in the SmartRefreshLayout library: a centered title column,
 * with an arrow and a progress image stacked over the same center. The constructor builds these
 * views in code and settles the vertical padding. onMeasure then drops or restores that padding
 * depending on the height mode. The refresh layout calls onInitialized first, which keeps the
 * kernel for background color requests. It then calls onStartAnimator or onReleased to spin the
 * progress image, and onFinish to stop and hide it. T is the concrete subclass, so the color
 * setters chain with its own type.
 */
package com.sollenex.fund.commonlib.ui.widget;

import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
import static android.widget.RelativeLayout.CENTER_IN_PARENT;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshKernel;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.scwang.smartrefresh.layout.internal.ArrowDrawable;
import com.scwang.smartrefresh.layout.internal.InternalAbstract;
import com.scwang.smartrefresh.layout.internal.ProgressDrawable;

public abstract class InternalClassics<T extends InternalClassics> extends InternalAbstract
        implements RefreshHeader {


  protected TextView titleText;
  protected ImageView arrowImage;
  protected ImageView progressImage;
  protected ArrowDrawable arrowDrawable;
  protected ProgressDrawable progressDrawable;
  /**
   * Milliseconds returned by onFinish, which the refresh layout waits before closing the header.
   */
  protected int finishDuration = 500;


  /**
   * Background color passed to the kernel; it is written by setPrimaryColor.
   */
  protected int accentColor;

  /**
   * primaryColor holds the last setAccentColor value and defaultPrimaryColor the last
   * setPrimaryColor value. null means not set, which is what setPrimaryColors checks.
   */
  protected Integer primaryColor;
  protected Integer defaultPrimaryColor;

  /**
   * Padding restored in onMeasure. The constructor replaces these with dp-based or XML values.
   */
  protected int paddingTop = 20;
  protected int paddingBottom = 20;

  protected RefreshKernel refreshKernel;
  protected LinearLayout textContainer;

  public InternalClassics(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    // Translate style: the header moves along with the pulled content.
    mSpinnerStyle = SpinnerStyle.Translate;

    arrowImage = new ImageView(context);
    progressImage = new ImageView(context);
    titleText = new TextView(context);
    titleText.setTextColor(0xff666666);
    textContainer = new LinearLayout(context);
    textContainer.setGravity(Gravity.CENTER_HORIZONTAL);
    textContainer.setOrientation(LinearLayout.VERTICAL);


    View leftView = arrowImage;
    View titleView = titleText;
    View progressView = progressImage;
    ViewGroup centerLayout = textContainer;


    titleView.setId(1);
    leftView.setId(2);
    progressView.setId(3);
    centerLayout.setId(android.R.id.widget_frame);

    centerLayout.addView(titleView, new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT));

    RelativeLayout.LayoutParams lpCenter = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
    lpCenter.addRule(CENTER_IN_PARENT);
    addView(centerLayout, lpCenter);

    // The arrow is a 20 dp square centered in the header, on top of the text column, unless a
    // subclass moves it.
    RelativeLayout.LayoutParams lpArrow = new RelativeLayout.LayoutParams((int) com.sollenex.fund.djbasiclib.utils.FundViewUtils.dpToPx(getContext(), 20), (int) com.sollenex.fund.djbasiclib.utils.FundViewUtils.dpToPx(getContext(), 20));
    lpArrow.addRule(CENTER_IN_PARENT);
    addView(leftView, lpArrow);


    // Copies the arrow's size and center rule, so the progress image sits exactly where the arrow
    // is.
    RelativeLayout.LayoutParams lpProgress = new RelativeLayout.LayoutParams((ViewGroup.LayoutParams) lpArrow);

    lpProgress.addRule(CENTER_IN_PARENT);
    progressView.animate().setInterpolator(new LinearInterpolator());

    addView(progressView, lpProgress);


    // Each vertical padding that is 0 becomes 20 dp, and any nonzero value from XML is kept. Both
    // results are stored so onMeasure can put them back. For example, top 0 and bottom 8 px give
    // 20 dp top and 8 px bottom.
    if (getPaddingTop() == 0) {
      if (getPaddingBottom() == 0) {
        setPadding(getPaddingLeft(), paddingTop = (int) com.sollenex.fund.djbasiclib.utils.FundViewUtils.dpToPx(getContext(), 20), getPaddingRight(), paddingBottom = (int)
                com.sollenex.fund.djbasiclib.utils.FundViewUtils.dpToPx(getContext(), 20));
      } else {
        setPadding(getPaddingLeft(), paddingTop = (int) com.sollenex.fund.djbasiclib.utils.FundViewUtils.dpToPx(getContext(), 20), getPaddingRight(), paddingBottom =
                getPaddingBottom());
      }
    } else {
      if (getPaddingBottom() == 0) {
        setPadding(getPaddingLeft(), paddingTop = getPaddingTop(), getPaddingRight(), paddingBottom = (int) com.sollenex.fund.djbasiclib.utils.FundViewUtils.dpToPx(getContext(), 20));
      } else {
        paddingTop = getPaddingTop();
        paddingBottom = getPaddingBottom();
      }
    }

    // Preview shows the progress image; at runtime the arrow shows and progress stays hidden until
    // onStartAnimator runs.
    if (isInEditMode()) {
      arrowImage.setVisibility(GONE);
    } else {
      progressImage.setVisibility(GONE);
    }

  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

    // With an exact height, vertical padding is removed so the whole fixed height goes to the
    // content. Otherwise the stored padding is reapplied, because an earlier pass may have set it
    // to zero.
    if (View.MeasureSpec.getMode(heightMeasureSpec) == View.MeasureSpec.EXACTLY) {
      setPadding(getPaddingLeft(), 0, getPaddingRight(), 0);
    } else {
      setPadding(getPaddingLeft(), paddingTop, getPaddingRight(), paddingBottom);
    }
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    // ViewPropertyAnimator needs API 14. Stopping both views and any running animatable drawable
    // ensures nothing keeps animating after the header leaves the window.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
      arrowImage.animate().cancel();
      progressImage.animate().cancel();
    }
    Drawable drawable = progressImage.getDrawable();
    if (drawable instanceof Animatable) {
      Animatable animatable = (Animatable) drawable;
      if (animatable.isRunning()) {
        animatable.stop();
      }
    }
  }

  @Override
  public void onInitialized(@NonNull RefreshKernel kernel, int height, int maxDragHeight) {
    refreshKernel = kernel;
    // Requests the current accentColor as the background. Later setPrimaryColor calls repeat the
    // request once the kernel is set.
    refreshKernel.requestDrawBackgroundFor(this, accentColor);
  }

  @Override
  public void onStartAnimator(@NonNull RefreshLayout refreshLayout, int height, int maxDragHeight) {
    View view = progressImage;
    // Runs only while the progress image is hidden, so repeated calls during a refresh do not
    // restart the spin.
    if (view.getVisibility() != VISIBLE) {
      view.setVisibility(VISIBLE);

      Drawable drawable = progressImage.getDrawable();
      if (drawable instanceof Animatable) {
        Animatable animatable = (Animatable) drawable;
        animatable.start();
      } else {
        // Fallback spin: 36000 degrees over 100000 ms is 100 turns at 360 degrees per second.
        view.animate().rotation(36000).setDuration(100000);
      }

    }
  }

  @Override
  public void onReleased(@NonNull RefreshLayout refreshLayout, int height, int maxDragHeight) {
    // Release starts the same spin. The visibility check in onStartAnimator keeps it from starting
    // twice.
    onStartAnimator(refreshLayout, height, maxDragHeight);
  }


  @Override
  public int onFinish(@NonNull RefreshLayout refreshLayout, boolean success) {
    ImageView view = progressImage;
    Drawable drawable = progressImage.getDrawable();
    if (drawable instanceof Animatable) {
      Animatable animatable = (Animatable) drawable;
      if (animatable.isRunning()) {
        animatable.stop();
      }
    } else {
      // A zero-duration rotation resets the angle at once, so the next spin starts from 0.
      view.animate().rotation(0).setDuration(0);
    }
    view.setVisibility(GONE);
    return finishDuration;
  }

  @Override
  @Deprecated
  public void setPrimaryColors(@ColorInt int... colors) {
    // colors[0] goes to setPrimaryColor only if the background is not a bitmap and no primary
    // color is stored. colors[1] goes to setAccentColor only when primaryColor is null. Each field
    // is cleared right after, so the guard is open again on the next call.
    if (colors.length > 0) {
      if (!(getBackground() instanceof BitmapDrawable) && defaultPrimaryColor == null) {
        setPrimaryColor(colors[0]);
        defaultPrimaryColor = null;
      }
      if (primaryColor == null) {
        if (colors.length > 1) {
          setAccentColor(colors[1]);
        }
        primaryColor = null;
      }
    }
  }

  /**
   * Stores the color and uses it as the background color. It asks the kernel to redraw only once
   * onInitialized has run; before that, onInitialized applies it.
   */
  public T setPrimaryColor(@ColorInt int color) {
    defaultPrimaryColor = color;
    accentColor = defaultPrimaryColor;
    if (refreshKernel != null) {
      refreshKernel.requestDrawBackgroundFor(this, defaultPrimaryColor);
    }
    return self();
  }

  /**
   * Tints the title text, and the arrow and progress drawables when they are set. The constructor
   * does not create these drawables.
   */
  public T setAccentColor(@ColorInt int color) {
    primaryColor = color;
    titleText.setTextColor(color);
    if (arrowDrawable != null) {
      arrowDrawable.setColor(color);
    }
    if (progressDrawable != null) {
      progressDrawable.setColor(color);
    }
    return self();
  }

  /**
   * Unchecked cast, correct only when T is the subclass type itself.
   */
  protected T self() {
    return (T) this;
  }


}
