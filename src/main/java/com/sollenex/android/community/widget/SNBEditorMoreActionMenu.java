/*
 * A popup-style menu for an editor that offers up to three entries: a draft-box shortcut with a
 * count, a public/private toggle and a pay button. Callers configure it through the setters, then
 * call show, hide or toggle. show reads the draft count from DraftBoxManager and the stored flags
 * each time, so setter changes take effect only on the next show. Clicks on the draft and privacy
 * entries act and then call toggle, and the showing flag, not the view's visibility, decides what
 * toggle does. Privacy and pay clicks are passed out through the two listener interfaces.
 */
package com.sollenex.android.community.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sollenex.android.R;
import com.sollenex.android.base.util.DensityUtils;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.community.draftbox.view.DraftBoxActivity;
import com.sollenex.android.data.draft.local.manager.DraftBoxManager;
import com.sollenex.android.event.EventFacade;
import com.sollenex.android.event.TrackEvent;

import java.util.Locale;

/**
 * <p/>
 * Show the more action menus
 */

public class SNBEditorMoreActionMenu extends LinearLayout {

  /**
   * Current privacy state; it is flipped by the privacy entry, reported to privacyListener, and
   * picks the entry's label and icon in show.
   */
  private boolean privateMode;
  private boolean showing;
  private boolean showPrivacy;
  /**
   * draftBoxVisible and showDraftBoxWhenZero are read only in show. The first must be true for a
   * non-zero count to be displayed; otherwise the second makes the entry appear with a zero count.
   */
  private boolean draftBoxVisible = true;
  private boolean showDraftBoxWhenZero = false;

  /**
   * When null, show leaves the menu's position as it is and only changes visibility.
   */
  private View anchorView;

  private OnPrivacyStateChangeListener privacyListener;
  private OnPayToAskListener payToAskListener;

  public interface OnPrivacyStateChangeListener {
    void onStateChange(boolean isPrivate);
  }

  public interface OnPayToAskListener {
    void onPayBtnClick();
  }

  public void setPrivate(boolean isPrivate){
    this.privateMode = isPrivate;
  }

  public boolean isShowing() {
    return showing;
  }

  public void setShowPrivacy(boolean showPrivacy) {
    this.showPrivacy = showPrivacy;
  }

  public void setShowDraftBox(boolean showDraftBox) {
    this.draftBoxVisible = showDraftBox;
  }

  public void setShowDraftBoxWhenZero(boolean showDraftBoxWhenZero) {
    this.showDraftBoxWhenZero = showDraftBoxWhenZero;
  }

  public void setAnchorView(View view) {
    anchorView = view;
  }

  public void setOnPrivacyStateChangeListener(OnPrivacyStateChangeListener listener) {
    this.privacyListener = listener;
  }

  public void setOnPayToAskListener(OnPayToAskListener l) {
    payToAskListener = l;
  }

  @BindView(R.id.draft_box) TextView draftBox;
  @BindView(R.id.privacy_state) TextView privacyState;
  @BindView(R.id.split_line) View splitLine;

  @BindView(R.id.pay) TextView payBtn;
  @BindView(R.id.pay_split_line) View paySpliteLine;


  public SNBEditorMoreActionMenu(@NonNull Context context) {
    this(context, null);
  }

  public SNBEditorMoreActionMenu(@NonNull Context context, @Nullable AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public SNBEditorMoreActionMenu(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    // The layout is inflated without a parent and added as a wrapped child. ButterKnife.bind must
    // run before bindListeners, which dereferences the bound views.
    View view = LayoutInflater.from(context).inflate(R.layout.cmy_editor_more_action_menu, null);
    LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    addView(view, params);
    ButterKnife.bind(this);

    bindListeners();
  }

  private void bindListeners() {
    draftBox.setOnClickListener(this::onDraftBoxClick);
    privacyState.setOnClickListener(this::onPrivacyStateClick);
    payBtn.setOnClickListener(this::onPayClick);
  }

  private void onDraftBoxClick(View view) {
    // With no drafts, only a toast is shown and the menu stays as it is. Otherwise the draft box
    // is opened for a result, but only when the context is an Activity, and the menu is toggled.
    long count = DraftBoxManager.getInstance().getDraftCount();
    if (count == 0) {
      ToastUtils.showToast("草稿箱为空");
    } else {
      Intent intent = new Intent(getContext(), DraftBoxActivity.class);
      intent.putExtra("extra_from_editor", true);
      intent.putExtra("extra_type", 0);
      if (getContext() instanceof Activity) {
        ((Activity) getContext()).startActivityForResult(intent, 1007);
      }
      EventFacade.report(new TrackEvent(3100, 5));
      toggle();
    }
  }

  private void onPrivacyStateClick(View view) {
    // The new state is reported before toggle, and toggle then hides the menu when it was showing.
    privateMode = !privateMode;
    if (privacyListener != null) {
      privacyListener.onStateChange(privateMode);
    }
    toggle();
  }

  /**
   * Unlike the other entries, the pay entry does not toggle the menu.
   */
  private void onPayClick(View view) {
    if (payToAskListener != null) {
      payToAskListener.onPayBtnClick();
    }
  }

  public void show() {
    if (anchorView != null) {
      int[] postion = new int[2];
      anchorView.getLocationOnScreen(postion);
      int anchorWidth = anchorView.getMeasuredWidth();
      // Sets the menu's right margin from the anchor's horizontal centre, less 27dp. Example: a
      // 1080px screen, an anchor at x=900 with width 100, and 27dp = 81px at density 3 give 1080 -
      // 900 - 50 - 81 = 49px.
      int rightMargin = (int) (DensityUtils.getScreenWidth(getContext()) - postion[0] - anchorWidth / 2 - DensityUtils.dpToPx(27.0F));
      DensityUtils.setPopupLocation(this, 0, 0, rightMargin, (int) DensityUtils.dpToPx(40.0F));
    }
    setVisibility(VISIBLE);
    long count = DraftBoxManager.getInstance().getDraftCount();
    if (count > 0L && draftBoxVisible ) {
      draftBox.setVisibility(VISIBLE);
      splitLine.setVisibility(VISIBLE);
      String countText;
      // Counts above 99 are capped in the label: 150 shows 99+, and 7 shows 7.
      if (count > 99L) {
        countText = "99+";
      } else {
        countText = String.valueOf(count);
      }
      draftBox.setText(String.format(Locale.CHINA, "草稿(%s)", countText));
    } else if (showDraftBoxWhenZero) {
      draftBox.setVisibility(VISIBLE);
      draftBox.setText(String.format(Locale.CHINA, "草稿(%s)", "0"));
      splitLine.setVisibility(VISIBLE);
    } else {
      draftBox.setVisibility(GONE);
      splitLine.setVisibility(GONE);
    }

    if (showPrivacy) {
      privacyState.setVisibility(VISIBLE);
      privacyState.setText(privateMode ? "设为公开" : "设为隐私");
      Drawable icon = ResourceUtil.getThemeDrawable(privateMode ? R.attr.attr_icon_editor_public : R.attr.attr_icon_editor_private,
          getContext().getTheme());
      privacyState.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
    } else {
      // This runs after the draft-box branch, so hiding the privacy entry also hides the split
      // line even when the draft entry is visible.
      splitLine.setVisibility(GONE);
      privacyState.setVisibility(GONE);
    }
    showing = true;
  }

  public void hide() {
    setVisibility(GONE);
    showing = false;
  }

  /**
   * Relies on the showing flag set by show and hide; visibility changed by other means is not seen
   * here.
   */
  public void toggle() {
    if (showing) {
      hide();
    } else {
      show();
    }
  }

  /**
   * Pay entry visibility is not touched by show or hide, so it persists across toggles until
   * hidePayButton or showPayButton is called.
   */
  public void showPayButton() {
    payBtn.setVisibility(VISIBLE);
    paySpliteLine.setVisibility(VISIBLE);
  }

  public void hidePayButton() {
    payBtn.setVisibility(GONE);
    paySpliteLine.setVisibility(GONE);
  }

}
