/*
 * An EditText that can draw its text as a row of rounded square boxes, one character per box, in
 * place of the normal text field. The constructor reads colours and sizes from the PasswordInput
 * styleable attributes and prepares one RectF per box. With showFixedLengthInput on, onDraw
 * spreads passwordLength boxes across the view width; with it off, the standard EditText drawing
 * is used. onTextChanged keeps currentLength in step with the text, which decides the highlighted
 * box and how many characters are drawn, and in fixed mode it calls the completion listener
 * whenever the length equals passwordLength.
 */
package com.sollenex.xueying.trade.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.InputFilter;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import com.sollenex.android.commonui.theme2.DisplayUtils;
import com.sollenex.xueying.trade.R;

import java.util.ArrayList;
import java.util.List;

public class RectInputView extends AppCompatEditText{

    protected float boxWidth;//每个输入框的宽度

    //基础参数
    protected int backgroundColor = Color.WHITE;//背景颜色
    protected float splitLineWidth = 1;//每个格子之间的线条宽度

    //随边框相关变量
    protected float borderWidth;//边框宽度
    protected int borderColor;//边框颜色
    protected float borderRadius = 6;//边框圆角的值
    protected int borderRectColor;//矩形的描边颜色

    //密码相关变量
    protected int currentLength;//当前输入密码长度
    /**
     * Overwritten on every fixed-mode draw with 8dp converted to pixels.
     */
    protected float boxSpacing;//每个格子之间边距
    /**
     * Number of boxes, starting at 6. No length filter exists until setPasswordLength installs
     * one, so before that the text can grow past this count.
     */
    protected int passwordLength =6;//明文长度
    protected int passwordColor = Color.LTGRAY;//明文颜色
    protected float passwordRadius = 8;//明文半径

    //画笔定义
    protected Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);//画明文的画笔
    protected Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);//画边框的画笔

    /**
     * One RectF per box, reused on each draw; it must hold at least passwordLength entries.
     */
    protected List<RectF> rectList;

    /**
     * When false the view draws as a plain EditText and the completion listener is never called.
     */
    protected boolean showFixedLengthInput = false;

    protected OnPasswordCompleteListener passwordInputListener = null;

    public RectInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.PasswordInput, 0, 0);

        //获取自定义属性
        backgroundColor = typedArray.getColor(R.styleable.PasswordInput_bg, backgroundColor);
        splitLineWidth = typedArray.getDimension(R.styleable.PasswordInput_splitLineWidth, splitLineWidth);

        borderWidth = typedArray.getDimension(R.styleable.PasswordInput_pi_borderWidth,
                DisplayUtils.dipToPx(getContext(), 1));
        borderColor = typedArray.getColor(R.styleable.PasswordInput_borderColor,
                DisplayUtils.getThemeColor(R.attr.attr_light_blue, getContext()));
        borderRadius = typedArray.getDimension(R.styleable.PasswordInput_borderRadius, DisplayUtils.dipToPx(getContext(), 2));
        borderRectColor = typedArray.getColor(R.styleable.PasswordInput_borderRectColor,
                DisplayUtils.getThemeColor(R.attr.attr_text_level3_color, getContext()));

        passwordColor = typedArray.getColor(R.styleable.PasswordInput_passwordColor, passwordColor);
        passwordRadius = typedArray.getDimension(R.styleable.PasswordInput_passwordRadius, passwordRadius);

        //设置相应画笔
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(passwordColor);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(borderWidth);

        rectList = new ArrayList<>();
        for (int i = 0; i < passwordLength; i++) {
            RectF rectangle = new RectF();
            rectList.add(rectangle);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (showFixedLengthInput && getText() != null) {
            boxSpacing = DisplayUtils.dipToPx(getContext(), 8);
            // The width left after the gaps is split evenly: a 600px view with 24px spacing and 6
            // boxes gives (600 - 5 * 24) / 6 = 80px per box.
            boxWidth = (getWidth() - (passwordLength - 1) * boxSpacing) / passwordLength;

            float halfBoxWidth = boxWidth / 2;
            // Each box is drawn as a square of side boxWidth minus twice the border width, centred
            // in its slot, so the stroke stays inside the slot.
            float borderRadiusWithBox = halfBoxWidth - borderWidth;

            textPaint.setTextSize(halfBoxWidth);

            String text = getText().toString();

            for (int i = 0; i < passwordLength; i++) {

                // centerX = i * (boxWidth + boxSpacing) + boxWidth / 2; with boxWidth 80 and
                // spacing 24, box 2 is centred at 248.
                float centerX = boxWidth * i + halfBoxWidth + boxSpacing * i;
                float centerY = halfBoxWidth;

                RectF rect = rectList.get(i);
                // Only the box at index currentLength, the next one to fill, takes borderColor;
                // once every box is filled, none is highlighted.
                if (i == currentLength) {
                    borderPaint.setColor(borderColor);
                } else {
                    borderPaint.setColor(borderRectColor);
                }
                rect.set(centerX - borderRadiusWithBox, centerY - borderRadiusWithBox, centerX + borderRadiusWithBox,
                        centerY + borderRadiusWithBox);
                canvas.drawRoundRect(rect, borderRadius, borderRadius, borderPaint);

                // Filled boxes show the typed character itself, shifted left and down by a third
                // of the half width so it sits roughly in the middle; characters past
                // passwordLength are not drawn.
                if (i < currentLength) {
                    canvas.drawText(String.valueOf(text.charAt(i)), centerX - halfBoxWidth/3,
                            centerY + halfBoxWidth/3, textPaint);
                }
            }
        } else {
            super.onDraw(canvas);
        }
    }

    /**
     * Runs on every edit. The listener fires each time the length lands exactly on passwordLength,
     * so deleting and retyping the last character calls it again.
     */
    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // currentLength counts the untrimmed text, and onDraw reads the same untrimmed text.
        currentLength = text.toString().length();

        if (showFixedLengthInput && currentLength == passwordLength && passwordInputListener != null) {
            passwordInputListener.onComplete();
        }

        invalidate();
    }

    public int getBorderColor() {
        return borderColor;
    }

    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
        borderPaint.setColor(borderColor);
        invalidate();
    }

    public float getBorderWidth() {
        return borderWidth;
    }

    public void setBorderWidth(float borderWidth) {
        this.borderWidth = borderWidth;
        borderPaint.setStrokeWidth(borderWidth);
        invalidate();
    }

    public float getBorderRadius() {
        return borderRadius;
    }

    public void setBorderRadius(float borderRadius) {
        this.borderRadius = borderRadius;
        invalidate();
    }

    public int getPasswordLength() {
        return passwordLength;
    }

    /**
     * Grows rectList to the new length but never shrinks it, since onDraw only walks the first
     * passwordLength entries. The new LengthFilter replaces any filters set before.
     */
    public void setPasswordLength(int length) {
        passwordLength = length;
        // one rect per box
        while (rectList.size() < length) {
            rectList.add(new RectF());
        }
        setFilters(new InputFilter[] {new InputFilter.LengthFilter(length)});
        invalidate();
    }

    public int getPasswordColor() {
        return passwordColor;
    }

    public void setPasswordColor(int textColor) {
        passwordColor = textColor;
        textPaint.setColor(textColor);
        invalidate();
    }

    public float getPasswordRadius() {
        return passwordRadius;
    }

    public void setPasswordRadius(float passwordRadius) {
        this.passwordRadius = passwordRadius;
        textPaint.setStrokeWidth(passwordRadius);
        invalidate();
    }

    /**
     * Does not invalidate, so the change shows on the next redraw.
     */
    public void setShowFixedLengthInput(boolean showFixedLengthInput) {
        this.showFixedLengthInput = showFixedLengthInput;
    }

    public void setPasswordInputListener(OnPasswordCompleteListener passwordInputListener) {
        this.passwordInputListener = passwordInputListener;
    }

    public interface OnPasswordCompleteListener {
        void onComplete();
    }

}
