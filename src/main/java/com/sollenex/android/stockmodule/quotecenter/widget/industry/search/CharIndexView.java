/*
 * Vertical strip of index characters, A to Z by default, that reports which one the finger is on.
 * onLayout splits the padded height into one equal slot per character and works out the text
 * baseline within a slot, and onDraw paints each character centred in its slot, colouring the
 * selected one differently. Touches map the Y position to a slot, highlight it and notify the
 * listener, while lifting or cancelling clears the selection and removes the pressed background.
 */
package com.sollenex.android.stockmodule.quotecenter.widget.industry.search;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.sollenex.android.stockmodule.R;

public class CharIndexView extends View {

    public CharIndexView(Context context) {
        super(context);
        initAttributes(context, null);
    }

    public CharIndexView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public CharIndexView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    private char[] CHARS = {
            'A', 'B', 'C', 'D', 'E', 'F', 'G',
            'H', 'I', 'J', 'K', 'L', 'M', 'N',
            'O', 'P', 'Q', 'R', 'S', 'T', 'U',
            'V', 'W', 'X', 'Y', 'Z',
    };

    /**
     * Text size in pixels, replaced by the indexTextSize attribute when one is given.
     */
    private float indexTextSize = 24;

    /**
     * Colour of unselected characters; indexTextColor is used only for the character at
     * selectedIndex.
     */
    private int charTextColor = Color.BLACK;

    private int indexTextColor = Color.RED;

    private TextPaint textPaint;

    /**
     * Slot currently under the finger, or -1 when nothing is touched.
     */
    private int selectedIndex = -1;

    private OnCharIndexChangedListener listener;

    private Drawable pressedBackground;

    /**
     * onCharChanged fires only when the selection moves to a different valid slot; onStringChanged
     * fires on every down and move with the touched character, and with null on up or cancel.
     */
    public interface OnCharIndexChangedListener {
        void onCharChanged(char c);

        void onStringChanged(String s);
    }

    /**
     * Attribute values override the field defaults only when an AttributeSet is supplied; the
     * pressed background and the paint are set up in every case.
     */
    private void initAttributes(Context context, AttributeSet attrs) {
        if (null != attrs) {
            TypedArray body = context.obtainStyledAttributes(attrs, R.styleable.CharIndexView);
            indexTextSize = body.getDimension(R.styleable.CharIndexView_indexTextSize, indexTextSize);
            charTextColor = body.getColor(R.styleable.CharIndexView_charTextColor, charTextColor);
            indexTextColor = body.getColor(R.styleable.CharIndexView_indexTextColor, indexTextColor);
            body.recycle();
        }
        pressedBackground = context.getResources().getDrawable(R.drawable.charIndexColor);
        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(indexTextSize);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Requests a new layout so slot height and baseline are recomputed for the new character
     * count.
     */
    public void setCHARS(char[] CHARS) {
        this.CHARS = CHARS;
        requestLayout();
        invalidate();
    }

    private float charHeight;
    private float baselineOffset;

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        float itemTextHeight = fontMetrics.bottom - fontMetrics.top;
        charHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        charHeight /= CHARS.length;
        // Baseline example: slot 30 px, font top -16 and bottom 4, so text height 20; 30 - (30 -
        // 20) / 2 - 4 = 21, which places the text box from 5 to 25 inside the slot.
        baselineOffset = charHeight - (charHeight - itemTextHeight) / 2.0f - fontMetrics.bottom;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Each letter is centred horizontally within the usable width.
        float usableWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        float centerX = getPaddingLeft() + usableWidth / 2.0f;
        float centerY = getPaddingTop() + baselineOffset;
        // Skips drawing until layout has produced a positive centre and baseline.
        if (centerX <= 0 || centerY <= 0) {
            return;
        }
        String text;
        char ch;
        for (int i = 0; i < CHARS.length; i++) {
            ch = CHARS[i];
            text = String.valueOf(ch);
            textPaint.setColor(i == selectedIndex ? indexTextColor : charTextColor);
            canvas.drawText(text, centerX, centerY, textPaint);
            centerY += charHeight;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Stays -1 for up and cancel, so the check below clears the highlight.
        int index = -1;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                setBackgroundDrawable(pressedBackground);
                index = getCharIndexAt(event);
                if (listener != null && index != -1) {
                    listener.onStringChanged(String.valueOf(CHARS[index]));
                }
                break;
            case MotionEvent.ACTION_MOVE:
                index = getCharIndexAt(event);
                if (listener != null && index != -1) {
                    listener.onStringChanged(String.valueOf(CHARS[index]));
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                setBackgroundDrawable(null);
                if (listener != null) {
                    listener.onStringChanged(null);
                }
                break;
        }
        if (index != selectedIndex) {
            selectedIndex = index;
            invalidate();
            if (selectedIndex != -1) {
                if (listener != null) {
                    listener.onCharChanged(CHARS[selectedIndex]);
                }
            }
        }
        // Consuming every event keeps move and up events coming to this view.
        return true;
    }

    /**
     * Divides the Y offset below the top padding by slot height and clamps the result into range.
     * Example: top padding 10, slot 30, y 75 gives 65 / 30 = 2, the third character. Before layout
     * (slot height 0) it returns -1, and with an empty array the clamp also yields -1, so no
     * callback fires.
     */
    private int getCharIndexAt(MotionEvent event) {
        if (charHeight <= 0) {
            return -1;
        }
        int index = (int) ((event.getY() - getPaddingTop()) / charHeight);
        if (index < 0) {
            index = 0;
        } else if (index >= CHARS.length) {
            index = CHARS.length - 1;
        }
        return index;
    }

    public void setOnCharIndexChangedListener(OnCharIndexChangedListener listener) {
        this.listener = listener;
    }
}
