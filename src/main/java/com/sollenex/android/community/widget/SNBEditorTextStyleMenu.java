/*
 * A small popup menu for text styling with bold, italic, header and link entries. A click flips a
 * stored flag, marks the view selected and reports the new value to the OnStyleChangeListener. The
 * public setters update the flag and view without notifying the listener. Selecting header
 * disables the bold and italic views, and their click handlers ignore clicks while disabled. show
 * positions the menu from the anchor view and sets the shown flag that toggle reads.
 */
package com.sollenex.android.community.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sollenex.android.R;
import com.sollenex.android.base.util.DensityUtils;

public class SNBEditorTextStyleMenu extends LinearLayout {

  private View anchorView;

  private boolean boldSelected;
  private boolean italicSelected;
  /**
   * Package-visible, unlike the other flags; set only by show and hide.
   */
  boolean shown;
  private boolean headerSelected;

  private OnStyleChangeListener styleListener;

  public interface OnStyleChangeListener {
    void onBoldChange(boolean isBold);
    void onItalicChange(boolean isItalic);
    void onHeaderChange(boolean isHeader);
    void onLinkClick();
  }


  /**
   * Used to sync the menu from outside. The listener is not called, so there is no feedback loop
   * with onBoldChange.
   */
  public void setBold(boolean b){
    boldSelected = b;
    boldView.setSelected(boldSelected);
  }

  public void setItalic(boolean b){
    italicSelected = b;
    italicView.setSelected(italicSelected);
  }

  /**
   * Also changes the enabled state of bold and italic through setHeaderViewSelected, without
   * touching their stored flags.
   */
  public void setHeader(boolean b){
    headerSelected = b;
    setHeaderViewSelected(headerSelected);
  }

  public void setOnStyleChangeListener(OnStyleChangeListener listener) {
    this.styleListener = listener;
  }

  public void setAnchorView(View anchorView) {
    this.anchorView = anchorView;
  }

  @BindView(R.id.bold) View boldView;
  @BindView(R.id.italic) View italicView;
  @BindView(R.id.header) View headerView;
  @BindView(R.id.link) View linkView;

  public SNBEditorTextStyleMenu(@NonNull Context context) {
    this(context, null);
  }

  public SNBEditorTextStyleMenu(@NonNull Context context, @Nullable AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public SNBEditorTextStyleMenu(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    View view = LayoutInflater.from(context).inflate(R.layout.cmy_editor_text_style_menu, null);
    LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    addView(view, params);
    ButterKnife.bind(this);

    bindListeners();
  }

  private void bindListeners() {
    boldView.setOnClickListener(this::onBoldClick);
    italicView.setOnClickListener(this::onItalicClick);
    headerView.setOnClickListener(this::onHeaderClick);
    linkView.setOnClickListener(this::onLinkClick);
  }

  private void onBoldClick(View v) {
    // Bold clicks are dropped while the view is disabled, which setHeaderViewSelected does while
    // header is selected.
    if (!v.isEnabled()) return;
    boldSelected = !boldSelected;
    v.setSelected(boldSelected);
    if (styleListener != null) {
      styleListener.onBoldChange(boldSelected);
    }
  }

  private void onItalicClick(View v) {
    if (!v.isEnabled()) return;
    italicSelected = !italicSelected;
    v.setSelected(italicSelected);
    if (styleListener != null) {
      styleListener.onItalicChange(italicSelected);
    }
  }

  /**
   * Header has no enabled check. Toggling it off re-enables bold and italic, whose flags keep
   * their earlier values.
   */
  private void onHeaderClick(View v) {
    headerSelected = !headerSelected;
    setHeaderViewSelected(headerSelected);
    if (styleListener != null) {
      styleListener.onHeaderChange(headerSelected);
    }
  }

  private void onLinkClick(View v) {
    if (styleListener != null) {
      styleListener.onLinkClick();
    }
  }

  /**
   * Public, so callers can set the header look directly. It does not update headerSelected, so the
   * next header click flips from the stored flag.
   */
  public void setHeaderViewSelected(boolean selected){
    headerView.setSelected(selected);
    boldView.setEnabled(!selected);
    italicView.setEnabled(!selected);
  }

  public void show() {
    if (anchorView != null) {
      int[] postion = new int[2];
      anchorView.getLocationOnScreen(postion);
      int anchorWidth = anchorView.getMeasuredWidth();
      // Places the menu's left edge 27dp left of the anchor's horizontal centre. Example: an
      // anchor at x=200 with width 100, and 27dp = 81px at density 3, give 200 + 50 - 81 = 169px.
      int leftMargin = (int) (postion[0] + anchorWidth / 2 - DensityUtils.dpToPx(27.0F));
      DensityUtils.setPopupLocation(this, leftMargin, 0, 0, (int) DensityUtils.dpToPx(40.0F));
    }
    setVisibility(VISIBLE);
    shown = true;
  }

  public void hide() {
    setVisibility(GONE);
    shown = false;
  }

  public void toggle() {
    if (shown) {
      hide();
    } else {
      show();
    }
  }
}
