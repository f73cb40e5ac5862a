/*
 * Labelled input row made of a title, an edit field, an optional right button with a divider, an
 * optional right image and a bottom line. Construction inflates the row layout into this view and
 * looks up the children. When XML attributes are given, they are applied once. The public setters
 * and getters then work on those same children. In the layout preview only the layout is inflated,
 * so the child fields stay null there.
 */
package com.sollenex.fund.commonlib.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.R;
import com.sollenex.fund.commonlib.ResourceUtil;

public class InputItem extends RelativeLayout {

  SimpleDraweeView rightImageView;
  EditText contentEditText;
  TextView titleView;
  TextView rightButton;
  View centerLine;
  View bottomLine;


  public InputItem(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initViews(attrs);
  }

  public InputItem(Context context) {
    super(context);
    initViews(null);
  }

  public InputItem(Context context, AttributeSet attrs) {
    super(context, attrs);
    initViews(attrs);
  }

  /**
   * attrs is null only from the one-argument constructor. In that case no visibility setter runs
   * and every child keeps its layout default.
   */
  private void initViews(AttributeSet attrs) {
    if (isInEditMode()) {
      this.setBackgroundResource(R.color.background_white);
      LayoutInflater.from(getContext())
              .inflate(R.layout.view_input_item, this);
    } else {
      this.setBackgroundColor(ResourceUtil.getColor(R.color.background_white));
      ViewInflater.inflate(R.layout.view_input_item, this);
      titleView = (TextView) this.findViewById(R.id.tv_title);
      rightButton = (TextView) findViewById(R.id.tv_button);
      centerLine = this.findViewById(R.id.line_center);
      contentEditText = ((EditText) this.findViewById(R.id.et_content));
      bottomLine = this.findViewById(R.id.line);
      rightImageView = (SimpleDraweeView) this.findViewById(R.id.iv_right);
      if (attrs != null) {
        applyAttributes(attrs);
      }
    }
  }

  private void applyAttributes(AttributeSet attrs) {
    // All values are read before recycle below, because a recycled TypedArray must not be read
    // again.
    TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.InputItem);
    String title = a.getString(R.styleable.InputItem_inputItem_title);
    String inputContent = a.getString(R.styleable.InputItem_inputItem_content);
    String inputHint = a.getString(R.styleable.InputItem_inputItem_content_hint);
    String buttonText = a.getString(R.styleable.InputItem_inputItem_button_text);
    String digits = a.getString(R.styleable.InputItem_inputItem_content_digits);
    Drawable rightDrawable = a.getDrawable(R.styleable.InputItem_inputItem_right_img);

    boolean showBottomLine = a.getBoolean(R.styleable.InputItem_inputItem_showBottomLine, false);
    boolean showRightButton = a.getBoolean(R.styleable.InputItem_inputItem_showRightButton, false);
    boolean showRightImage = a.getBoolean(R.styleable.InputItem_inputItem_showRightImage, false);
    boolean isEditable = a.getBoolean(R.styleable.InputItem_inputItem_content_editable, true);
    boolean titleWrapContent = a.getBoolean(R.styleable.InputItem_inputItem_titleWrapContent, false);

    // -1 marks an attribute that was not set, for both maxLength and inputType.
    int maxLength = a.getInt(R.styleable.InputItem_inputItem_content_maxLength, -1);
    int inputType = a.getInt(R.styleable.InputItem_android_inputType, -1);

    a.recycle();

    // A missing or empty string leaves the layout's own text in place rather than clearing it.
    if (!TextUtils.isEmpty(title)) {
      titleView.setText(title);
    }

    if (!TextUtils.isEmpty(buttonText)) {
      rightButton.setText(buttonText);
    }

    if (rightDrawable != null) {
      rightImageView.setImageDrawable(rightDrawable);
    }

    if (!TextUtils.isEmpty(inputContent)) {
      contentEditText.setText(inputContent);
    }

    if (!TextUtils.isEmpty(inputHint)) {
      contentEditText.setHint(inputHint);
    }

    // An explicit inputType wins. digits applies only when no inputType is given; for example,
    // "0123456789" limits input to number keys.
    if (inputType != -1) {
      contentEditText.setInputType(inputType);
    } else if (!TextUtils.isEmpty(digits)) {
      contentEditText.setKeyListener(DigitsKeyListener.getInstance(digits));
    }
    if (maxLength != -1) {
      // Replaces any filters already on the field with this single length limit.
      contentEditText.setFilters(new InputFilter[]{
              new InputFilter.LengthFilter(maxLength)
      });
    }

    // A non-editable field keeps its text but cannot take focus or show a cursor. Its text can
    // still be set in code.
    if (!isEditable) {
      contentEditText.setCursorVisible(false);
      contentEditText.setFocusable(false);
      contentEditText.setFocusableInTouchMode(false);
    }

    // Runs even when these attributes are absent from XML, so the defaults apply: title fixed at
    // 70 dp, bottom line hidden, right button and image gone.
    setTitleWrapContent(titleWrapContent);

    setRightImageVisible(showRightImage);
    setBottomLineVisible(showBottomLine);
    setRightButtonVisible(showRightButton);
  }

  /**
   * With false the title is fixed at 70 dp; with true it sizes to its text.
   */
  public void setTitleWrapContent(boolean wrapContent) {
    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) titleView.getLayoutParams();
    if (wrapContent) {
      layoutParams.width = LayoutParams.WRAP_CONTENT;
    } else {
      layoutParams.width = ResourceUtil.dpToPx(70);
    }
    titleView.setLayoutParams(layoutParams);
  }

  public void setBottomLineVisible(boolean visible) {
    if (visible) {
      bottomLine.setVisibility(VISIBLE);
    } else {
      // INVISIBLE keeps the line's space in the layout, unlike the GONE used for the button and
      // the image, so the row height does not change.
      bottomLine.setVisibility(INVISIBLE);
    }
  }


  /**
   * The divider is shown and hidden together with the button.
   */
  public void setRightButtonVisible(boolean visible) {
    if (visible) {
      rightButton.setVisibility(VISIBLE);
      centerLine.setVisibility(VISIBLE);
    } else {
      rightButton.setVisibility(GONE);
      centerLine.setVisibility(GONE);
    }
  }

  public void setRightImageVisible(boolean visible) {
    if (visible) {
      rightImageView.setVisibility(VISIBLE);
    } else {
      rightImageView.setVisibility(GONE);
    }
  }

  public TextView getTitleTextView() {
    return titleView;
  }

  public SimpleDraweeView getRightImageView() {
    return rightImageView;
  }

  public EditText getContentEditText() {
    return contentEditText;
  }

  public TextView getRightButton() {
    return rightButton;
  }

  /**
   * Returns the field's current text, or "" when it is empty.
   */
  public String getText() {
    return contentEditText.getText().toString();
  }

  public void setText(String content) {
    contentEditText.setText(content);
  }
}
