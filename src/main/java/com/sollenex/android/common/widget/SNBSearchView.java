/*
 * A search bar built from the inflated search_view layout, whose child views ButterKnife binds in
 * the constructor. Callers set showClose, hintText, closeFromTop and watcher, then call
 * setupViews. setupViews reads showClose and hintText once, while closeFromTop is read only when
 * the close button is clicked and watcher on each text change. Text edits update the clear button
 * and left icon before they are relayed to the watcher. showLoading and showSearchIcon swap the
 * left drawable between a placeholder with a spinning loader and a search icon.
 */
package com.sollenex.android.common.widget;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.AttrRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sollenex.android.R;
import com.sollenex.android.base.AppEngine;
import com.sollenex.android.base.util.DensityUtils;
import com.sollenex.android.commonui.util.ResourceUtil;

public class SNBSearchView extends FrameLayout {

    @BindView(R.id.input_text)
    EditText inputTextView;
    @BindView(R.id.clear_text)
    ImageView clearTextView;
    @BindView(R.id.loading_view)
    ImageView loadingView;
    @BindView(R.id.action_close)
    TextView closeView;
    @BindView(R.id.input_search_rl)
    RelativeLayout inputSearchRl;

    private boolean showClose;
    private boolean closeFromTop;
    private String hintText;
    /**
     * The internal watcher checks this field on every callback, so it can be set or replaced even
     * after setupViews.
     */
    private TextWatcher watcher;

    public void setShowClose(boolean showClose) {
        this.showClose = showClose;
    }

    public void setCloseFromTop(boolean closeFromTop) {
        this.closeFromTop = closeFromTop;
    }

    public void setHintText(String hintText) {
        this.hintText = hintText;
    }

    public void setWatcher(TextWatcher watcher) {
        this.watcher = watcher;
    }

    private View contentView;

    public SNBSearchView(@NonNull Context context) {
        this(context, null);
    }

    public SNBSearchView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SNBSearchView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        int layoutResId = R.layout.search_view;
        // Inflated with no parent and then added with explicit MATCH_PARENT params, so the layout
        // root's own width and height attributes are ignored in favour of filling this view.
        contentView = LayoutInflater.from(context).inflate(layoutResId, null);
        addView(contentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Must come after addView, because binding looks up the ids inside this view's hierarchy.
        // Every bound id is required, so binding fails if the layout lacks one.
        ButterKnife.bind(this);
    }

    /**
     * Separate from setupViews: the cursor stays hidden until the first tap only if callers invoke
     * this.
     */
    public void initInputListeners() {
        inputTextView.setCursorVisible(false);
        inputTextView.setOnClickListener(((v) -> onInputClicked(v)));
    }

    private void onInputClicked(View v) {
        inputTextView.setCursorVisible(true);
    }

    public void setupViews(Activity activity) {
        inputTextView.setHint(hintText);
        // Plain setTextSize takes sp units, so this is 14sp.
        inputTextView.setTextSize(14);
        inputTextView.setSingleLine(true);
        inputTextView.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        inputTextView.setImeActionLabel(ResourceUtil.getString(R.string.search), EditorInfo.IME_ACTION_SEARCH);
        inputTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (watcher != null) {
                    watcher.beforeTextChanged(s, start, count, after);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (watcher != null) {
                    watcher.onTextChanged(s, start, before, count);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Whitespace-only text counts as empty. For example, "  " hides the clear button
                // and restores the search icon just as "" does, replacing any loading placeholder.
                if (TextUtils.isEmpty(s.toString().trim())) {
                    clearTextView.setVisibility(GONE);
                    showSearchIcon();
                } else {
                    clearTextView.setVisibility(VISIBLE);
                }
                // The outside watcher runs after the widget's own updates, so it sees the clear
                // button already in its new state.
                if (watcher != null) {
                    watcher.afterTextChanged(s);
                }
            }
        });
        if (showClose) {
            closeView.setVisibility(VISIBLE);
            closeView.setOnClickListener((v) -> onCloseClicked(activity, v));
        } else {
            closeView.setVisibility(GONE);
            // 由于没有关闭按钮，需要给初始的 padding
            int padding = (int) DensityUtils.dp2px(16);
            contentView.setPadding(padding, 0, padding, 0);
        }
        clearTextView.setOnClickListener((v) -> onClearClicked(v));
    }

    private void onCloseClicked(Activity activity, View v) {
        activity.finish();
        // The exit animation is overridden right after finish so it applies to this close. When
        // closeFromTop is false, the default transition is used.
        if (closeFromTop) {
            activity.overridePendingTransition(R.anim.no_anim, R.anim.push_bottom_out);
        }
    }


    private void onClearClicked(View v) {
        // Emptying the text triggers afterTextChanged, which hides this button and restores the
        // search icon.
        inputTextView.setText("");
        inputTextView.clearComposingText();
    }

    public void showLoading() {
        Drawable drawableLeft;
        boolean isDark = AppEngine.getInstance().isNightMode();
        if (isDark) {
            drawableLeft = getResources().getDrawable(R.drawable.search_bar_icon_place_holder_night);
        } else {
            drawableLeft = getResources().getDrawable(R.drawable.search_bar_icon_place_holder);
        }
        // Bounds must be set because setCompoundDrawables uses them as given, unlike the
        // intrinsic-bounds variant. The result here is a 20dp square.
        drawableLeft.setBounds(0, 0, (int) DensityUtils.dp2px(20), (int) DensityUtils.dp2px(20));
        inputTextView.setCompoundDrawables(drawableLeft, null, null, null);
        loadingView.setVisibility(VISIBLE);
        // One turn takes 500 ms. With 4 repeats it runs 5 times, about 2.5 s, and then stops. The
        // loader stays visible until showSearchIcon hides it.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(loadingView, "rotation", 0, 360).setDuration(500);
        objectAnimator.setRepeatCount(4);
        objectAnimator.start();
    }

    public void showSearchIcon() {
        Drawable drawableLeft = getSearchIconDrawable();
        drawableLeft.setBounds(0, 0, (int) DensityUtils.dp2px(20), (int) DensityUtils.dp2px(20));
        inputTextView.setCompoundDrawables(drawableLeft, null, null, null);
        loadingView.setVisibility(GONE);
    }

    /**
     * Night mode is read on every call, so the icon matches the theme in force each time it is
     * shown.
     */
    private Drawable getSearchIconDrawable() {
        Drawable drawableLeft = null;
        boolean isDark = AppEngine.getInstance().isNightMode();
        if (isDark) {
            drawableLeft = getResources().getDrawable(R.drawable.search_icon_search_night);
        } else {
            drawableLeft = getResources().getDrawable(R.drawable.search_icon_search);
        }
        return drawableLeft;
    }

    public void setClearImageResource(@DrawableRes int resId) {
        clearTextView.setImageResource(resId);
    }

    public void focusInput() {
        inputTextView.requestFocus();
    }

    /**
     * Trimmed, so "  abc " gives "abc" and whitespace-only input gives "".
     */
    public String getInputText() {
        return inputTextView.getText().toString().trim();
    }

    /**
     * 设置输入框内容
     *
     * @param inputText 输入框要显示的文字
     */
    public void setInputText(String inputText) {
        inputTextView.setText(inputText);
        // Puts the cursor after the new text. inputText must be non-null, since its length is
        // read.
        inputTextView.setSelection(inputText.length());
    }

    /**
     * 获取输入框
     *
     * @return {@link EditText}
     */
    public EditText getInputView() {
        // Returns the live bound view, so changes made by callers act on this widget directly.
        return inputTextView;
    }


    /**
     * 获取搜索输入框布局
     *
     * @return {@link RelativeLayout}
     */
    public RelativeLayout getInputSearchView() {
        return inputSearchRl;
    }

    /**
     * 获取取消按钮
     *
     * @return {@link TextView}
     */
    public TextView getCloseView() {
        return closeView;
    }
}
