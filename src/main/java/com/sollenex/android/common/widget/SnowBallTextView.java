/*
 * A TextView that turns plain text into HTML-derived spans on each setText and handles taps on
 * clickable spans itself. onTouchEvent maps each DOWN and UP to a character offset. A DOWN over a
 * link is kept in pressedSpan and highlighted through setHighlightSpan; the UP clears the
 * highlight and clicks the span under the finger. dispatchTouchEvent drops any text selection when
 * a new press starts.
 */
package com.sollenex.android.common.widget;

import android.content.Context;
import android.text.Layout;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.rensara.framework.log.debug.LogManager;
import com.sollenex.android.base.util.SNBHtmlUtil;

/**
 * 雪球TextView，在文字包含链接时，对响应范围进行了增强
 */
public class SnowBallTextView extends AppCompatTextView {

    /**
     * The span under the last DOWN; reset to null whenever highlighting is turned off.
     */
    private ClickableSpan pressedSpan;

    public SnowBallTextView(Context context) {
        super(context);
    }

    public SnowBallTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SnowBallTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        try {
            // Empty text, text that is already Spanned, and text shown in the layout editor pass
            // through unchanged, so re-setting Spanned text is not parsed again.
            CharSequence src = (isInEditMode() || TextUtils.isEmpty(text) || text instanceof Spanned) ? text
                    : SNBHtmlUtil.parseHtml(text, this.getContext(), true);
            super.setText(src, type);
        } catch (Exception e) {
            // Any failure while parsing or setting leaves the view empty and logs it instead of
            // throwing.
            super.setText("", type);
            LogManager.INSTANCE.error(e);
        }
    }

    private void setHighlightSpan(boolean highlight) {
        if (pressedSpan == null) {
            return;
        }
        // Only URLSpanNoUnderline links get a highlight, but pressedSpan is still cleared below
        // for any span type.
        if (pressedSpan instanceof SNBHtmlUtil.URLSpanNoUnderline) {
            ((SNBHtmlUtil.URLSpanNoUnderline) pressedSpan).setHighlight(highlight, this);
            int start = ((Spanned) this.getText()).getSpanStart(pressedSpan);
            // Finds image spans that touch the character just before the link; for a link starting
            // at offset 10, the range 9 to 10 is searched.
            SNBHtmlUtil.SourceImageSpan[] spans = ((Spanned) this.getText()).getSpans(start - 1, start,
                    SNBHtmlUtil.SourceImageSpan.class);
            // Only image spans labelled as a web link or a picture link are highlighted with the
            // link, given the link's starting x position.
            if (spans.length != 0 && isActionSpan(spans[0])) {
                float offsetX = getSpanHorizontalOffset(this, pressedSpan);
                spans[0].setHighlight(highlight, offsetX, this);
            }
            invalidate();
        }
        if (!highlight) {
            pressedSpan = null;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        CharSequence text = getText();
        if (text instanceof Spanned) {

            Spanned span = (Spanned) text;

            int action = event.getAction();

            if (action == MotionEvent.ACTION_CANCEL) {
                setHighlightSpan(false);
            }

            // Only DOWN and UP are mapped to text; MOVE and other actions go straight to TextView.
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
                int x = (int) event.getX();
                int y = (int) event.getY();

                // Converts view coordinates to layout coordinates: a tap at x 40 with 16 px left
                // padding and no scroll probes layout x 24.
                x -= getTotalPaddingLeft();
                y -= getTotalPaddingTop();

                x += getScrollX();
                y += getScrollY();

                Layout layout = getLayout();
                int line = layout.getLineForVertical(y);
                int off = layout.getOffsetForHorizontal(line, x);

                ClickableSpan[] links = span.getSpans(off, off + 1, ClickableSpan.class);

                if (links.length == 0 && action == MotionEvent.ACTION_UP) {
                    setHighlightSpan(false);
                }

                if (links.length != 0) {
                    // The click goes to the span under the UP, which may differ from pressedSpan
                    // if the finger moved.
                    if (action == MotionEvent.ACTION_UP) {
                        setHighlightSpan(false);
                        links[0].onClick(this);
                    } else {
                        pressedSpan = links[0];
                        setHighlightSpan(true);
                    }
                    // Returning true skips TextView's own handling and keeps the rest of the
                    // gesture coming here.
                    return true;
                }
            }
        }
        return super.onTouchEvent(event);
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        //按下时若有选中的文字区域，重新设置文字以清除选中状态
        if (getSelectionStart() != getSelectionEnd()) {
            // Resetting the text through null clears the selection; Spanned text passes through
            // setText unparsed.
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                CharSequence text = getText();
                setText(null);
                setText(text);
            }

        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * 返回span起始位置的水平偏移
     */
    private float getSpanHorizontalOffset(TextView tv, ClickableSpan span) {
        Spanned buffer = (Spanned)tv.getText();
        return tv.getLayout().getPrimaryHorizontal((int) (double)buffer.getSpanStart(span));
    }


    /**
     * 判断超链接类型是否为 网页链接或者查看图片类型
     *
     * @param span 第一个超链接span对象
     * @return true : 请求响应偏移量, false 反之
     */
    private boolean isActionSpan(SNBHtmlUtil.SourceImageSpan span) {
        if (span == null) {
            return false;
        }
        String momo = span.getSource();
        // Only these two exact labels count; any other source, including null, returns false.
        return "[网页链接]".equals(momo) || "[查看图片]".equals(momo);
    }
}
