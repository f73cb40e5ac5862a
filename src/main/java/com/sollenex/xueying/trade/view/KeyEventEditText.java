/*
 * Edit text that calls a listener when the Back key is released, before the input method handles
 * it. It also maps Typeface style constants to the app's fonts through FontManager.
 */
package com.sollenex.xueying.trade.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.KeyEvent;

import androidx.appcompat.widget.AppCompatEditText;

import com.sollenex.android.commonui.theme2.FontManager;

public class KeyEventEditText extends AppCompatEditText {
    OnKeyBoardHideListener keyBoardHideListener;

    public KeyEventEditText(Context context) {
        super(context);
    }

    public KeyEventEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KeyEventEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Only the up event of the Back key triggers the callback; every other key and action gets
        // default handling alone.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            // Default handling runs first and its result is ignored. The listener is then called,
            // and returning false lets the event continue to the input method.
            super.onKeyPreIme(keyCode, event);

            // 处理完后回调给监听者

            if (keyBoardHideListener != null) {
                keyBoardHideListener.onKeyBoardHide(keyCode, event);
            }

            return false;
        } else {
            return super.onKeyPreIme(keyCode, event);
        }
    }

    public void setOnKeyBoardHideListener(OnKeyBoardHideListener keyBoardHideListener) {
        this.keyBoardHideListener = keyBoardHideListener;
    }

    public interface OnKeyBoardHideListener {
        void onKeyBoardHide(int keyCode, KeyEvent event);
    }

    /**
     * An overload taking a style int, separate from TextView's Typeface setters.
     */
    public void setTypeface(int type) {
        // BOLD uses the bold font, NORMAL the medium font and ITALIC the regular font. BOLD_ITALIC
        // and any other value leave the font unchanged.
        switch (type) {
            case Typeface.BOLD: {
                FontManager.applyBoldFont(getContext(), this);
                break;
            }
            case Typeface.NORMAL: {
                FontManager.applyMediumFont(getContext(), this);
                break;
            }
            case Typeface.ITALIC: {
                FontManager.applyRegularFont(getContext(), this);
                break;
            }
            default: {
                break;
            }

        }
    }
}
