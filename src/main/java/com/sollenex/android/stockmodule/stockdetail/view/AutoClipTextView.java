/*
 * A text view that never shows an ellipsis; instead it drops trailing characters until the text
 * fits its current width, and it does this again every time text is set.
 */
package com.sollenex.android.stockmodule.stockdetail.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import com.sollenex.android.commonui.widget.DINTextView;

public class AutoClipTextView extends DINTextView {
    public AutoClipTextView(Context context) {
        super(context);
        disableEllipsize();
    }

    public AutoClipTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        disableEllipsize();
    }

    private void disableEllipsize() {
        // 强制关闭（系统）自动裁切，防止显示为...
        setEllipsize(null);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
        // Every setText re-checks the width, including the one trimTextToWidth makes; the trimmed
        // text already fits, so that second pass stops.
        clipOnLayout();
    }

    private void clipOnLayout() {
        if (getVisibility() == VISIBLE && getText().length() > 0) {
            // Zero width means the view has not been laid out yet, so the trim is queued to run
            // after layout.
            if (getWidth() == 0) {
                // 等待 layout 完成后
                post(new Runnable() {
                    @Override
                    public void run() {
                        trimTextToWidth();
                    }
                });
            } else {
                // 可立即计算
                trimTextToWidth();
            }
        }
    }

    private void trimTextToWidth() {
        float textWidth = getPaint().measureText(getText().toString());
        if (textWidth > getWidth()) {
            // 至少尝试裁切掉一位
            CharSequence text = getText();
            // Removes one character per pass and re-measures; for example, text measuring 120 px
            // in a 100 px view loses its last character until it measures at most 100 px.
            for (; getPaint().measureText(text.toString()) > getWidth(); ) {
                text = text.subSequence(0, text.length() - 1);
            }
            setText(text);
        }
    }
}
