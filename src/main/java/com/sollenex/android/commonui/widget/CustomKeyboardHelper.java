/*
 * Shows an in-app keyboard at the bottom of an Activity in place of the system soft keyboard and
 * types into one bound EditText. The constructor inflates a themed layout and loads six Keyboard
 * layouts. show picks one of them by a type code and binds the field and listener; attachToParent
 * then adds the layout to a container and waits for it to be measured before animateIn slides it
 * up. Key presses arrive at keyActionListener, which edits the bound field's text at its cursor
 * and forwards codes to the OnKeyInputListener; hide slides the layout down and detaches it. A
 * field must be bound, through the two-argument constructor or through show, before the keyboard
 * appears, because animateIn and onKey use it directly.
 */
package com.sollenex.android.commonui.widget;

import android.app.Activity;
import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Build;
import android.text.Editable;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.view.ContextThemeWrapper;

import com.sollenex.android.commonui.R;

import java.lang.reflect.Method;

/**
 *  自定义的点盘helper
 */
public class CustomKeyboardHelper {

    /**
     * Receives the keys the helper forwards: ordinary characters after they are inserted, the two
     * closing keys after hiding, and the 100000–199999 range without any text change.
     */
    public interface OnKeyInputListener {

        void onKeyInput(EditText editText, int keyCode);
    }

    /**
     * Told true when the slide-in starts and false when the slide-out starts, not when either
     * animation ends.
     */
    public interface OnVisibilityChangeListener {
        void onVisibilityChanged(boolean visibility);
    }

    // 小键盘上边的带间
    private LinearLayout passwordBand;

    // 小键盘
    private SNBKeyboardView keyboardView;
    private Keyboard qwertyKeyboard;
    private Keyboard symbolKeyboard;
    private Keyboard stockPriceKeyboard;
    private Keyboard stockVolumeKeyboard;
    private Keyboard passwordKeyboard;
    private Keyboard numberDoneKeyboard;

    private Activity activity;
    private View rootView;
    private OnKeyInputListener keyListener;
    private OnVisibilityChangeListener visibilityListener;
    private ViewGroup parentContainer;
    private EditText editText;
    /**
     * Last type code passed to show; animateIn reads it to decide whether the password band is
     * shown.
     */
    private int keyboardType;  // 与键盘类型对应

    /**
     * @param activity 宿主的
     */
    public CustomKeyboardHelper(Activity activity) {
        this.activity = activity;
        // Only the inflated view gets this theme; the Keyboard objects below are built from the
        // plain activity.
        Context wrapContext = new ContextThemeWrapper(activity, R.style.Widget_customKeyboardTheme);
        rootView =activity.getLayoutInflater().cloneInContext(wrapContext).inflate(R.layout.common_ui_widget_trade_keyboard, null, false);
        passwordBand = (LinearLayout)rootView.findViewById(R.id.keyboard_password_band);  // 用来模拟输入密码
        keyboardView = (SNBKeyboardView)rootView.findViewById(R.id.keyboard_view);
        // The divider stays invisible until animateIn and is hidden again by hide.
        rootView.findViewById(R.id.keyboard_divider).setVisibility(View.INVISIBLE);
        stockVolumeKeyboard = new Keyboard(this.activity, R.xml.common_keyboard_stock_volume);
        stockPriceKeyboard = new Keyboard(this.activity, R.xml.common_keyboard_stock_pirce);
        qwertyKeyboard = new Keyboard(this.activity, R.xml.common_keyboard_qwerty);
        symbolKeyboard = new Keyboard(this.activity, R.xml.common_keyboard_symbol);
        numberDoneKeyboard = new Keyboard(this.activity, R.xml.common_keyboard_number_done);
        passwordKeyboard = new Keyboard(this.activity, R.xml.common_keyboard_password);

        keyboardView.setEnabled(true);
        // Key previews are off, and every key goes to keyActionListener.
        keyboardView.setPreviewEnabled(false);
        keyboardView.setOnKeyboardActionListener(keyActionListener);
    }
    /**
     * 绑定单个EditText
     *
     * @param activity 宿主的
     * @param editText 单个输入框
     */
     public CustomKeyboardHelper(Activity activity, EditText editText) {
        this(activity);
        this.editText = editText;
        // Binding here lets show be called later with a null field.
        suppressSoftKeyboard(editText);
    }

    /**
     * @param keyboardType 键盘类型
     * @param editText     当前编辑的输入框
     * @param keyListener  对应栏位的事件监听者
     */
    public void show(int keyboardType, EditText editText, OnKeyInputListener keyListener) {
        // An unknown code leaves the previous Keyboard on screen and only hides the password band.
        this.keyboardType = keyboardType;
        switch (keyboardType) {
            case 1: // 股票数量
                keyboardView.setKeyboard(stockVolumeKeyboard);
                break;
            case 2: // 股价
                keyboardView.setKeyboard(stockPriceKeyboard);
                break;
            case 3: // 符号
                keyboardView.setKeyboard(symbolKeyboard);
                // Keeps shifted in step with the layout, so the first toggle key goes back to
                // letters.
                shifted = true;
                break;
            case 4: // 字母
                keyboardView.setKeyboard(qwertyKeyboard);
                shifted = false;
                break;
            case 5: // 密码
                keyboardView.setKeyboard(passwordKeyboard);
                passwordBand.setVisibility(View.VISIBLE);
                break;
            case 6: // 带完成键的数字
                keyboardView.setKeyboard(numberDoneKeyboard);
                break;
        }
        if (keyboardType != 5) {
            passwordBand.setVisibility(View.GONE);
        }
        // The target and listener are replaced only when both are non-null. Otherwise the previous
        // binding stays, except that a field is bound when none is bound yet.
        if (editText != null && keyListener != null) {
            this.editText = editText;

            this.keyListener = keyListener;
            suppressSoftKeyboard(editText);
        } else if (editText != null && this.editText == null) {
            this.editText = editText;
            suppressSoftKeyboard(editText);
        }

        attachToParent();
    }

    // 禁止原生软键盘弹出
    private void suppressSoftKeyboard(EditText edit) {
        // On these oldest platform levels the field's input type is set to TYPE_NULL. On newer
        // levels the window hides the system keyboard and setShowSoftInputOnFocus(false) is called
        // by reflection, with any failure printed and ignored.
        if (Build.VERSION.SDK_INT <= 10) {
            edit.setInputType(InputType.TYPE_NULL);
        } else {
            this.activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            try {
                Method method = EditText.class.getMethod("setShowSoftInputOnFocus", boolean.class);
                method.setAccessible(true);
                method.invoke(edit, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public View getView() {
        return rootView;
    }

    public void setVisibilityListener(OnVisibilityChangeListener listener) {
        this.visibilityListener = listener;
    }

    public void attachToParent() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.BOTTOM;
        ViewGroup parent;
        // A container set by setParentContainer wins; otherwise the activity's content frame is
        // used, so the container must be set before show.
        if (parentContainer != null) {
            parent = parentContainer;
        } else {
            parent = (ViewGroup) this.activity.getWindow().getDecorView().findViewById(android.R.id.content);
        }
        // The layout is added, still invisible, only while the parent holds no view with the
        // keyboard_content_view id.
        if (parent.findViewById(R.id.keyboard_content_view) == null) {
            parent.addView(rootView, params);
            rootView.setVisibility(View.INVISIBLE);
        }

        Runnable show = new Runnable() {
            @Override
            public void run() {
                attachToParent();

            }
        };

        // Right after addView the height is still 0, so the method reposts itself to the next loop
        // turn and retries. Once the layout is measured, e.g. at 600 px, animateIn can slide it
        // that far. A detached view goes straight to animateIn.
        if (rootView.getParent() == null || rootView.getMeasuredHeight() != 0) {  // 高度尚未测量时, 等待下一帧
            rootView.removeCallbacks(show);
            animateIn();
        } else {
            rootView.post(show);
        }
    }
    // 显示自定义键盘，并绑定界面控件
    private void animateIn() {
        rootView.clearAnimation();
        int visibility = keyboardView.getVisibility();
        // Runs only from a hidden state, so calling show while the keyboard is up just swaps the
        // layout and rebinds, without another animation or focus request.
        if (visibility == View.GONE || visibility == View.INVISIBLE) {
            editText.setFocusable(true);
            editText.setFocusableInTouchMode(true);
            editText.requestFocus();
            // Starts one view-height below its resting place and slides to 0 in 200 ms; rootView
            // is set VISIBLE only when the slide ends.
            Animation anim = new TranslateAnimation(0, 0, rootView.getMeasuredHeight(), 0);

            anim.setDuration(200);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    rootView.setVisibility(View.VISIBLE);
                }
            });
            keyboardView.setVisibility(View.VISIBLE);
            rootView.startAnimation(anim);
            if (keyboardType == 5) {
                passwordBand.setVisibility(View.VISIBLE);
            } else {
                passwordBand.setVisibility(View.GONE);
            }

            rootView.findViewById(R.id.keyboard_divider).setVisibility(View.VISIBLE);
            if (visibilityListener != null) {
                visibilityListener.onVisibilityChanged(true);
            }
        }
    }
    // 关闭(隐藏)自定义键盘的表现绘制
    public void hide() {
        rootView.findViewById(R.id.keyboard_divider).setVisibility(View.INVISIBLE);
        // Only a visible keyboard is animated away; otherwise only the divider changes.
        if (keyboardView.getVisibility() == View.VISIBLE) {
            // Slides down by the view's own measured height over 210 ms.
            Animation anim = new TranslateAnimation(0, 0, 0, rootView.getMeasuredHeight());
            anim.setDuration(210);
            rootView.startAnimation(anim);

            anim.setAnimationListener(new Animation.AnimationListener() {
                // 动态键盘消失
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    keyboardView.setVisibility(View.INVISIBLE);
                    if (passwordBand.getVisibility() != View.GONE) {
                        passwordBand.setVisibility(View.INVISIBLE);
                    }
                    // Detaching at the end means the next show adds the layout again through
                    // attachToParent.
                    if (rootView != null && rootView.getParent()!= null) {
                        ((ViewGroup)rootView.getParent()).removeView(rootView);
                    }
                }
            });
            if (visibilityListener != null) {
                visibilityListener.onVisibilityChanged(false);
            }
        }
    }

    /**
     * 判断键盘是否已经在窗体显现
     */
    public boolean isShowing(){
        // True from the start of the slide-in until the slide-out ends, since keyboardView's
        // visibility changes at those points.
        return keyboardView != null && keyboardView.getVisibility() == View.VISIBLE;
    }

    /**
     * 强制设置父容器
     */
    public void setParentContainer(ViewGroup parentContainer) {
        this.parentContainer = parentContainer;
    }

    /**
     * Set by show for types 3 and 4 and flipped by the toggle key; other types leave it as it was.
     */
    public boolean shifted = false;  // 当前是否处于符号键盘

    private KeyboardView.OnKeyboardActionListener keyActionListener = new KeyboardView.OnKeyboardActionListener() {
        @Override
        public void onKey(int primaryCode, int[] keyCodes) {
            // The edit point is the selection start, so with a range selected, typing inserts
            // before the range and delete removes the character before it.
            Editable editable = editText.getText();
            int start = editText.getSelectionStart();

            // The toggle key swaps between the letter and symbol layouts, whatever type show
            // chose.
            if (primaryCode == -2) {
                // 字母键盘与符号键盘切换
                if (shifted) {
                    shifted = false;
                    keyboardView.setKeyboard(qwertyKeyboard);
                } else {
                    shifted = true;
                    keyboardView.setKeyboard(symbolKeyboard);
                }
            } else if (primaryCode == -3) {

                // Both of these keys hide the keyboard first, then pass their own code to the
                // listener.
                hide();
                if (keyListener != null) {
                    keyListener.onKeyInput(editText, -3);
                }
            } else if (primaryCode == -4) {
                hide();
                if (keyListener != null) {
                    keyListener.onKeyInput(editText, -4);
                }
            } else if (primaryCode == -5) {
                // Delete key
                if (editable != null && editable.length() > 0) {
                    // With the cursor at 0 nothing is removed; e.g. text 123 with the cursor at 2
                    // becomes 13.
                    if (start > 0) {
                        editable.delete(start - 1, start);
                    }

                }
            } else if (primaryCode == 99999) {
                // Delete all key
                if (editable != null && editable.length() > 0) {
                    // Clears the whole text, not just the selection.
                    editable.delete(0, editable.length());
                }
            } else if (primaryCode >= 100000 && primaryCode <= 199999) {
                // 100000 - 199999 区间的按键只通知监听者, 不输入文字
                if (keyListener != null) {
                    keyListener.onKeyInput(editText, primaryCode);
                }
            } else { // Normal input
                // Any other code is taken as a UTF-16 char and inserted at the cursor, e.g. 49
                // inserts 1, before the listener is told.
                editable.insert(start, Character.toString((char) primaryCode));
                if (keyListener != null) {
                    keyListener.onKeyInput(editText, primaryCode);
                }
            }
        }
        @Override
        public void swipeDown() {
            // NO need to impl
        }

        @Override
        public void swipeUp() {
            // NO need to impl
        }

        @Override
        public void onPress(int primaryCode) {
            // NO need to impl
        }

        @Override
        public void onRelease(int primaryCode) {
            // NO need to impl
        }

        @Override
        public void onText(CharSequence text) {
            // NO need to impl
        }

        @Override
        public void swipeLeft() {
            // NO need to impl
        }

        @Override
        public void swipeRight() {
            // NO need to impl
        }
    };
}
