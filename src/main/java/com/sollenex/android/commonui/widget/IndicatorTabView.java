/*
 * Tab view that inflates a layout holding a text view (id text) and a border indicator (id border)
 * into itself, and changes their look on selection. The label comes from the tab_text attribute,
 * and the normal and selected text colors come from theme attributes. setSelected shows bold text
 * in the selected color with the border visible, or plain text in the normal color with the border
 * GONE. IndicatorTabLayout drives this view through setSelected and getText.
 */
package com.sollenex.android.commonui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.IdRes;

import com.sollenex.android.commonui.R;
import com.sollenex.android.commonui.util.ResourceUtil;

public class IndicatorTabView extends LinearLayout {
  private String text = "";
  private TextView textView;
  private View borderView;
  private int selectedTextColor;
  private int normalTextColor;

  public IndicatorTabView(Context context) {
    super(context);
    // With no AttributeSet, only the theme can supply tab_text.
    TypedArray a = context.obtainStyledAttributes(R.styleable.IndicatorTabView);
    initViews(context, a);
  }

  public IndicatorTabView(Context context, AttributeSet attrs) {
    super(context, attrs);
    TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.IndicatorTabView, 0, 0);
    initViews(context, a);
  }

  private void initViews(Context context, TypedArray a) {
    setGravity(Gravity.CENTER);
    // getString returns null when the attribute is absent. text then stays null and setText leaves
    // the text view as inflated.
    text = a.getString(R.styleable.IndicatorTabView_tab_text);
    // Recycled right after its last read, before inflation.
    a.recycle();
    LayoutInflater inflater = LayoutInflater.from(context);
    // Passing this as the root attaches the inflated views directly, so the findViewById calls
    // below search this view.
    inflater.inflate(R.layout.common_ui_widget_indicator_tab_textview, this);

    textView = (TextView) findViewById(R.id.text);
    borderView = findViewById(R.id.border);
    setText(text);
    // Colors are read from the theme after inflation. The setters below can replace them, and the
    // new values apply from the next setSelected call.
    this.normalTextColor = ResourceUtil.getThemeColor(R.attr.attr_blk_level2, context.getTheme());
    this.selectedTextColor = ResourceUtil.getThemeColor(R.attr.attr_blk_level1, context.getTheme());
  }

  public void setText(String text) {
    // Null is ignored, so both the field and the text view keep their previous value.
    if (text != null) {
      this.text = text;
      textView.setText(text);
    }
  }

  public void setBorderLayout(int width, int height, int bottomMargin) {
    if (borderView != null) {
      // The cast assumes the border's parent in the inflated layout is a RelativeLayout.
      RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) borderView.getLayoutParams();
      layoutParams.width = width;
      layoutParams.height = height;
      layoutParams.bottomMargin = bottomMargin;
      borderView.setLayoutParams(layoutParams);
    }
  }

  public void setBorderViewColor(@DrawableRes int colorDrawableId) {
    if (borderView != null) {
      // Takes a drawable resource, so a plain color resource id also works.
      borderView.setBackgroundResource(colorDrawableId);
    }
  }

  public void setTextViewSelectColor(@IdRes int textViewSelectColor) {
    // Only stored; the text color changes on the next setSelected(true).
    this.selectedTextColor = textViewSelectColor;
  }

  public void setTextViewNormalColor(int textViewNormalColor) {
    this.normalTextColor = textViewNormalColor;
  }

  public String getText() {
    return text;
  }

  @Override
  public void setSelected(boolean selected) {
    if (selected) {
      // Colors, typeface and border visibility are set directly each time, so setSelected must be
      // called again after changing the colors.
      textView.setTextColor(selectedTextColor);
      textView.setTypeface(Typeface.DEFAULT_BOLD);
      borderView.setVisibility(VISIBLE);
    } else {
      textView.setTextColor(normalTextColor);
      textView.setTypeface(Typeface.DEFAULT);
      borderView.setVisibility(View.GONE);
    }
  }

  public TextView getTextView() {
   return textView;
  }
}
