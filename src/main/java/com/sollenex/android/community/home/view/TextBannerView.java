/*
 * Shows text ads one at a time in a ViewFlipper, one child per SearchAdData title, styled by
 * attributes read once in the constructor. setData swaps the list and rebuilds the children
 * through refreshViews. When the first ad's id or version differs, it restarts auto play. On the
 * first call or after such a change it jumps to index 0 without animation and logs an impression.
 * AutoScrollTask, posted on this view, advances the flipper, logs the new ad and reposts itself.
 * stopAutoPlay saves the shown index so that startAutoPlay can resume from it.
 */
package com.sollenex.android.community.home.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.AnimRes;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.sollenex.android.R;
import com.sollenex.android.base.AdViewTracker;
import com.sollenex.android.commonui.theme.ThemeManager;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.common.ad.AdEngine;
import com.sollenex.android.community.home.searchad.SearchAdData;

import java.util.ArrayList;

/**
 * 自定义控件 文字广告
 */
public class TextBannerView extends RelativeLayout {

  /**
   * Milliseconds before the first advance; later advances wait this plus animDuration.
   */
  private int switchInterval = 5000; // 切换时间的间隔, 默认5秒
  private boolean singleLine = true; // 是否单行显示
  private int textColor = Color.BLACK; // 文字颜色
  /**
   * Held in sp, because setupTextView passes it to TextView.setTextSize, which takes sp.
   */
  private int textSize = 14; // 文字大小
  private int gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL; // 文字位置
  /**
   * Raw attribute value: it picks the slide animation pair in initAttributes and the icon side in
   * refreshViews.
   */
  private int drawablePosition = 0; // 图片位置
  @AnimRes
  private int inAnimRes = R.anim.anim_right_in; // 进入动画
  @AnimRes
  private int outAnimRes = R.anim.anim_left_out; // 退出动画
  private int animDuration = 300; // 动画时长
  private long lastSwitchTime = 0;
  private boolean firstDataPending = true; // 是否是第一次设置广告数据
  private int paintFlags = -1; // 画笔风格
  private int textStyle = Typeface.NORMAL; // 文字风格
  private boolean logEnabled = false; // 日志是否可用

  private boolean autoPlaying; // 是否正在自动轮播
  /**
   * -1 means no index is saved; set by stopAutoPlay and consumed by startAutoPlay.
   */
  private int savedIndex = -1; // 想要从已存的item开始重新播放，所以保存一下

  /**
   * Replaced by reference in setData; its indexes line up with the flipper's children.
   */
  ArrayList<SearchAdData> adList = new ArrayList<>(); // 广告数据
  private ViewFlipper flipper;
  private AutoScrollTask scrollTask = new AutoScrollTask();

  public TextBannerView(Context context) {
    this(context, null);
  }

  public TextBannerView(Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);

    initAttributes(context, attrs);
  }

  @SuppressLint("RtlHardcoded")
  private void initAttributes(Context context, AttributeSet attrs) {
    TypedArray typedArray =
      context.obtainStyledAttributes(attrs, R.styleable.TextBannerViewStyle, 0, 0);
    switchInterval = typedArray.getInteger(R.styleable.TextBannerViewStyle_tbvFlipInterval, 5000);
    singleLine = typedArray.getBoolean(R.styleable.TextBannerViewStyle_tbvSingleLine, true);
    textColor = ResourceUtil.getThemeColor(R.attr.attr_text_level4_color, context.getTheme());
    if (typedArray.hasValue(R.styleable.TextBannerViewStyle_tbvTextSize)) {
      // getDimension returns pixels, and dividing by scaledDensity with rounding turns them back
      // into sp: 42px at scaledDensity 3 gives 14.0 + 0.5, which truncates to 14.
      textSize = (int) typedArray.getDimension(R.styleable.TextBannerViewStyle_tbvTextSize, textSize);
      float textScale = context.getResources().getDisplayMetrics().scaledDensity;
      textSize = (int) (textSize / textScale + 0.5f);
    }
    // 0 is left, 1 is center and 2 is right; any other value keeps the left, vertically centred
    // default.
    int alignItem = typedArray.getInt(R.styleable.TextBannerViewStyle_tbvTextGravity, 0);
    switch (alignItem) {
      case 0:
        gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        break;
      case 1:
        gravity = Gravity.CENTER;
        break;
      case 2:
        gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        break;
    }
    animDuration = typedArray.getInt(R.styleable.TextBannerViewStyle_tbvAnimDuration, animDuration);
    boolean hasDrawable = typedArray.hasValue(R.styleable.TextBannerViewStyle_tbvDrawablePosition);
    drawablePosition = typedArray.getInt(R.styleable.TextBannerViewStyle_tbvDrawablePosition, drawablePosition);
    // 0 slides in from the bottom, 1 from the top, 2 from the right and 3 from the left; an unset
    // attribute or an unlisted value keeps right-in and left-out.
    if (hasDrawable) {
      switch (drawablePosition) {
        case 0: {
          inAnimRes = R.anim.anim_bottom_in;
          outAnimRes = R.anim.anim_top_out;
          break;
        }
        case 1: {
          inAnimRes = R.anim.anim_top_in;
          outAnimRes = R.anim.anim_bottom_out;
          break;
        }
        case 2: {
          inAnimRes = R.anim.anim_right_in;
          outAnimRes = R.anim.anim_left_out;
          break;
        }
        case 3: {
          inAnimRes = R.anim.anim_left_in;
          outAnimRes = R.anim.anim_right_out;
          break;
        }
      }
    } else { // 没有设置drawablePosition
      inAnimRes = R.anim.anim_right_in;
      outAnimRes = R.anim.anim_left_out;
    }
    paintFlags = typedArray.getInt(R.styleable.TextBannerViewStyle_tbvPaintFlag, paintFlags);
    // Attribute 0 gives strike-through and 1 gives underline; anything else, including the -1
    // default, gives anti-aliasing only.
    switch (paintFlags) {
      case 0:
        paintFlags = Paint.ANTI_ALIAS_FLAG | Paint.STRIKE_THRU_TEXT_FLAG;
        break;
      case 1:
        paintFlags = Paint.ANTI_ALIAS_FLAG | Paint.UNDERLINE_TEXT_FLAG;
        break;
      default:
        paintFlags = Paint.ANTI_ALIAS_FLAG;
        break;
    }
    textStyle = typedArray.getInt(R.styleable.TextBannerViewStyle_tbvTextStyle, textStyle);
    // 1 to 3 map to bold, italic and bold italic; 0 and unlisted values pass through unchanged.
    switch (textStyle) {
      case 1:
        textStyle = Typeface.BOLD;
        break;
      case 2:
        textStyle = Typeface.ITALIC;
        break;
      case 3:
        textStyle = Typeface.BOLD_ITALIC;
        break;
    }
    typedArray.recycle();
    // The flipper is created after the attributes are read and is the only child this constructor
    // adds.
    flipper = new ViewFlipper(getContext());
    LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
    flipper.setLayoutParams(params);
    addView(flipper);
  }

  public SearchAdData getCurrentSearchAd() {
    // The displayed index is checked against the list, so an empty list yields null.
    if (flipper.getDisplayedChild() < adList.size()) {
      return adList.get(flipper.getDisplayedChild());
    }
    return null;
  }

  public void stopAutoPlay() {
    // The guard makes repeated calls no-ops and keeps the index saved by the first call.
    if (autoPlaying) {
      removeCallbacks(scrollTask);
      autoPlaying = false;
      savedIndex = flipper.getDisplayedChild();
    }
  }

  public void startAutoPlay() {
    if (!autoPlaying) {
      autoPlaying = true;
      // A saved index is restored only while it is still below the current child count, and it is
      // then cleared so a later start does not reuse it.
      if (savedIndex >= 0 && savedIndex < flipper.getChildCount()) {
        setDisplayIndex(savedIndex);
        savedIndex = -1;
      }
      postDelayed(scrollTask, switchInterval);
    }
  }

  /**
   * Jumps straight to a child with no animation, then reinstalls the pair so the next showNext
   * animates.
   */
  private void setDisplayIndex(int index) {
    // 之前没有进入轮播的逻辑，所以初始化显示的时候没有动画效果
    flipper.setInAnimation(null);
    flipper.setOutAnimation(null);

    flipper.setDisplayedChild(index);

    // 动画效果在下一次消失的时候开始生效
    setFlipAnimations(inAnimRes, outAnimRes);
  }

  private void setFlipAnimations(@AnimRes int inAnim, @AnimRes int outAnim) {
    // 这个动画会多次使用
    Animation inAnimation = AnimationUtils.loadAnimation(getContext(), inAnim);
    // The duration from the attributes overrides whatever duration the anim resource declares.
    inAnimation.setDuration(animDuration);
    flipper.setInAnimation(inAnimation);
    Animation outAnimation = AnimationUtils.loadAnimation(getContext(), outAnim);
    outAnimation.setDuration(animDuration);
    flipper.setOutAnimation(outAnimation);
  }

  public void setLogEnable(boolean logable) {
    logEnabled = logable;
  }

  public void logCurrentAdView() {
    SearchAdData adData = getCurrentSearchAd();
    // Logging needs an ad with a positive id and logging turned on. With the ad engine on it
    // reports the 1-based position (position 0 is sent as 1); otherwise it tracks the ad id.
    if (adData != null && adData.getId() > 0) {
      if (logEnabled) {
        if (AdEngine.INSTANCE.isAdEnabled()) {
          AdEngine.INSTANCE.trackAdImpression(1,
            4,
            2,
            adData.getPosition() + 1);
        } else {
          AdViewTracker.getInstance().trackView(adData.getId());
        }
      }
    }
  }

  @SuppressLint("RtlHardcoded")
  public void setData(ArrayList<SearchAdData> list) {
    // Must run before adList is overwritten, because isDataChanged compares against the old list.
    boolean dataChanged = isDataChanged(list);
    adList = list;
    if (dataChanged) {
      // This stop, rebuild and start sequence also begins auto play when it was not running. Any
      // index restored by startAutoPlay is then replaced by the jump to 0 below.
      stopAutoPlay();
      refreshViews();
      startAutoPlay();
    } else {
      refreshViews();
    }
    // On the first call the old list is empty, so isDataChanged is false; this flag still gives
    // that call the jump to 0 and the impression log.
    if (firstDataPending || dataChanged) {
      firstDataPending = false;
      setDisplayIndex(0);

      logCurrentAdView();
    }
  }

  /**
   * Compares only the first ads' id and version, and returns false when either list is empty: old
   * first ad id 7 version 1 against new id 7 version 2 returns true. The list must not be null.
   */
  private boolean isDataChanged(ArrayList<SearchAdData> list) {
    int lastAdsLen = adList.size();
    int nextAdsLen = list.size();
    boolean dataChanged = false;
    if (lastAdsLen <= 0 || nextAdsLen <= 0) {
      return false;
    }
    SearchAdData lastAd = adList.get(0);
    SearchAdData nextAd = list.get(0);
    if (lastAd.getId() != nextAd.getId() || lastAd.getVersion() != nextAd.getVersion()) {
      dataChanged = true;
    }
    return dataChanged;
  }

  public void refreshViews() {
    // The icon follows night mode, and this single Drawable instance is handed to every TextView
    // built below.
    Drawable searchInputDrawable = ContextCompat.getDrawable(getContext(), ThemeManager.getInstance().isNightMode() ? R.drawable.icon_search_input_night : R.drawable.icon_search_input);

    // Children are rebuilt in list order, so flipper child i shows adList item i, which
    // getCurrentSearchAd relies on.
    flipper.removeAllViews();
    for (int i = 0; i < adList.size(); i++) {
      TextView textView = new TextView(getContext());
      setupTextView(textView, i);
      textView.setCompoundDrawablePadding(5);
      // 调整图片大小
      int width = (int) (24 * getResources().getDisplayMetrics().density + 0.5f);
      int height = width;

      searchInputDrawable.setBounds(0, 0, width, height);
      // Value 3 puts the icon on the left. The other branches match only when the value equals the
      // Gravity.TOP, RIGHT or BOTTOM constant; otherwise the text has no icon.
      if (drawablePosition == 3) {
        textView.setCompoundDrawables(searchInputDrawable, null, null, null);
      } else if (drawablePosition == Gravity.TOP) {
        textView.setCompoundDrawables(null, searchInputDrawable, null, null);
      } else if (drawablePosition == Gravity.RIGHT) {
        textView.setCompoundDrawables(null, null, searchInputDrawable, null);
      } else if (drawablePosition == Gravity.BOTTOM) {
        textView.setCompoundDrawables(null, null, null, searchInputDrawable);
      }

      // Each TextView is wrapped in a horizontal LinearLayout, which applies the configured
      // gravity inside the flipper child.
      LinearLayout linearLayout = new LinearLayout(getContext());
      linearLayout.setOrientation(LinearLayout.HORIZONTAL);

      linearLayout.setGravity(gravity);

      linearLayout.addView(textView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

      flipper.addView(linearLayout, i);
    }
  }

  private void setupTextView(TextView view, int index) {
    view.setText(adList.get(index).getTitle());
    view.setSingleLine(singleLine);
    view.setEllipsize(TextUtils.TruncateAt.END);
    view.setTextColor(textColor);
    view.setTextSize(textSize);
    view.setGravity(gravity);
    // setFlags replaces the paint's whole flag set with the value mapped in initAttributes.
    view.getPaint().setFlags(paintFlags);
    // A null typeface with a style applies that style to the default font family.
    view.setTypeface(null, textStyle);
  }

  private class AutoScrollTask implements Runnable {
    @Override
    public void run() {
      int flipperCount = flipper.getChildCount();
      // Stops when auto play was switched off or fewer than two ads exist, which also saves the
      // shown index.
      if (autoPlaying && flipperCount > 1) {
        // Reinstalled each tick so the slide pair is always set before showNext.
        setFlipAnimations(inAnimRes, outAnimRes);

        flipper.showNext();
        logCurrentAdView();
        // The delay includes the animation time: 5000 + 300 gives 5300 ms between advances.
        postDelayed(this, switchInterval + animDuration);
      } else {
        stopAutoPlay();
      }
    }
  }
}
