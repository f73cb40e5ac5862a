/*
 * Draws a fixed-length password entry as a row of rounded square boxes, outlining the next box to
 * fill in borderColor and drawing a dot in each filled box; when showFixedLengthInput is off,
 * drawing is left to RectInputView.
 */
package com.sollenex.xueying.trade.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.sollenex.android.commonui.theme2.DisplayUtils;

/**
 * 支持密码输入的自定义控件
 */
public class PasswordInputView extends RectInputView {

    public PasswordInputView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!showFixedLengthInput) {
            super.onDraw(canvas);
            return;
        }

        boxSpacing = DisplayUtils.dipToPx(getContext(), 8.0f);
        // Example: a width of 356 px, 8 dp = 16 px at density 2, and six boxes give (356 - 16*5) /
        // 6 = 46 px per box, so box 1 centers at (46 + 16) + 23 = 85.
        boxWidth = (getWidth() - boxSpacing * (passwordLength - 1)) / passwordLength;
        // 偏移,本来应该是宽度一半，但是边框绘制时，向外延展了边框大小一般，所以减去一个边框大小
        float boxHalfWeight = boxWidth / 2.0f - borderWidth;

        // 画N个框框
        for (int i = 0; i < passwordLength; i++) {
            // 两个的中心点应该是正方形宽度的一半
            float centerX = (boxWidth + boxSpacing) * i + boxWidth / 2.0f;
            // The vertical center is half the box width, so boxes are square and top-aligned
            // regardless of the view's height.
            float centerY = boxWidth / 2.0f;

            RectF rectF = rectList.get(i);
            if (i == currentLength) {
                borderPaint.setColor(borderColor);
            } else {
                borderPaint.setColor(borderRectColor);
            }

            rectF.set(centerX - boxHalfWeight, centerY - boxHalfWeight,
                    centerX + boxHalfWeight, centerY + boxHalfWeight);
            canvas.drawRoundRect(rectF, borderRadius, borderRadius, borderPaint);

            if (i < currentLength) {
                canvas.drawCircle(centerX, centerY, passwordRadius, textPaint);
            }
        }
    }
}
