/*
 * Draws a filled rounded rectangle under the tabs of a MagicIndicator navigator and slides it
 * between tabs as the pager scrolls. The navigator hands over each tab's content bounds through
 * onPositionDataProvide. onPageScrolled then computes the rectangle for the current and next tab,
 * blends the two by the scroll offset and invalidates, and onDraw only paints the stored
 * rectangle. Until bounds arrive and a scroll callback runs, the rectangle stays empty and nothing
 * shows.
 */
package com.sollenex.android.stockmodule.quotecenter.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import java.util.List;

import net.lucode.hackware.magicindicator.FragmentContainerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.model.PositionData;

public class ExactlyWrapPagerIndicator extends View implements IPagerIndicator {
    private Interpolator startInterpolator;
    private Interpolator endInterpolator;
    private Paint paint;
    /**
     * Starts at 0, a fully transparent color, so setFillColor is needed before anything appears.
     */
    private int fillColor;
    private float roundRadius;
    /**
     * Becomes true once setRoundRadius is called; until then the radius is recomputed as half the
     * indicator height on every scroll.
     */
    private boolean radiusSet;

    private RectF indicatorRect = new RectF();
    private int indicatorWidth = 0;
    private int indicatorHeight = 0;
    private int minHorizontalPadding = 0;
    private List<PositionData> positionData;

    public ExactlyWrapPagerIndicator(Context context) {
        super(context);
        startInterpolator = new LinearInterpolator();
        endInterpolator = new LinearInterpolator();
        initPaint(context);
    }

    private void initPaint(Context context) {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(this.fillColor);
        canvas.drawRoundRect(this.indicatorRect, this.roundRadius, this.roundRadius, this.paint);
    }

    public int getIndicatorWidth() {
        return indicatorWidth;
    }

    public int getIndicatorHeight() {
        return indicatorHeight;
    }

    public int getMinHorizontalPadding() {
        return minHorizontalPadding;
    }

    /**
     * The width, height and padding setters do not invalidate, so new values show on the next
     * onPageScrolled.
     */
    public void setIndicatorWidth(int indicatorWidth){
      this.indicatorWidth = indicatorWidth;
    }

    public void setIndicatorHeight(int indicatorHeight){
        this.indicatorHeight = indicatorHeight;
    }

    /**
     * 设置最小水平 padding
     */
    public void setMinHorizontalPadding(int paddingLeft){
        minHorizontalPadding = paddingLeft;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Without bounds from onPositionDataProvide the call does nothing, and the last drawn
        // rectangle stays in place.
        if (this.positionData != null && !this.positionData.isEmpty()) {
            PositionData current = FragmentContainerHelper.getImitativePositionData(this.positionData, position);
            PositionData next = FragmentContainerHelper.getImitativePositionData(this.positionData, position + 1);

            // A tab needs the padded form when the fixed width would leave less than
            // minHorizontalPadding on each side of its text. Example: indicatorWidth 100 and text
            // 60 wide give (100-60)/2 = 20. With padding 10 the tab is drawn 100 wide and centered
            // on the text; with padding 30 it spans the text plus 30 on each side, 120 wide. Text
            // wider than indicatorWidth makes the slack negative, so any padding of 0 or more
            // picks the padded form.
            boolean currentNeedShrink = minHorizontalPadding > (indicatorWidth - (current.mContentRight-current.mContentLeft))/2;
            boolean nextNeedShrink = minHorizontalPadding > (indicatorWidth - (next.mContentRight-next.mContentLeft))/2;

            // Each edge moves from the current tab's value toward the next tab's in proportion to
            // the end interpolator's output. With a linear interpolator at offset 0.5, lefts of
            // 180 and 300 give 240.
            this.indicatorRect.left = computeLeft(current,!currentNeedShrink) + (computeLeft(next,!nextNeedShrink) - computeLeft(current,!currentNeedShrink)) * this.endInterpolator.getInterpolation(positionOffset);
            this.indicatorRect.right = computeRight(current,!currentNeedShrink) + (computeRight(next,!nextNeedShrink) - computeRight(current,!currentNeedShrink)) * this.endInterpolator.getInterpolation(positionOffset);
            // Vertical placement uses only the current tab's bounds and is not blended; it centers
            // a band indicatorHeight tall on that tab's content.
            this.indicatorRect.top = computeCenter(current.mContentTop,current.mContentBottom)-indicatorHeight/2;
            this.indicatorRect.bottom = this.indicatorRect.top + indicatorHeight;
            if (!this.radiusSet) {
                this.roundRadius = this.indicatorRect.height() / 2.0F;
            }
            invalidate();
        }
    }


    /**
     * 宽度不足最小边距时，按最小边距展示，如果够，则按指定宽高，text中心位置展示
     */
    private int computeLeft(PositionData pagerData,boolean isShrink){
       if(isShrink){
           return computeCenter(pagerData.mContentLeft,pagerData.mContentRight)-indicatorWidth/2;
       }else{
           return pagerData.mContentLeft - minHorizontalPadding;
       }
    }

    private int computeRight(PositionData pagerData,boolean isShrink){
        if(isShrink){
            return computeCenter(pagerData.mContentLeft,pagerData.mContentRight)+indicatorWidth/2;
        }else{
            return pagerData.mContentRight + minHorizontalPadding ;
        }
    }

    /**
     * Rounds toward palceEnd on odd spans: 200 and 261 give 261 - 30 = 231 rather than 230.5.
     */
    private int computeCenter(int palceStart,int palceEnd){
        return palceEnd - (palceEnd - palceStart)/2;
    }


    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPositionDataProvide(List<PositionData> list) {
        // The list is kept by reference and read again on every scroll.
        this.positionData = list;
    }

    public Paint getPaint() {
        return this.paint;
    }

    public int getFillColor() {
        return this.fillColor;
    }

    public void setFillColor(int fillColor) {
        this.fillColor = fillColor;
    }

    public float getRoundRadius() {
        return this.roundRadius;
    }

    /**
     * Pins the radius, so later scrolls no longer derive it from the indicator height.
     */
    public void setRoundRadius(float roundRadius) {
        this.roundRadius = roundRadius;
        this.radiusSet = true;
    }

    public Interpolator getStartInterpolator() {
        return this.startInterpolator;
    }

    public void setStartInterpolator(Interpolator startInterpolator) {
        this.startInterpolator = startInterpolator;
        if (this.startInterpolator == null) {
            this.startInterpolator = new LinearInterpolator();
        }

    }

    public Interpolator getEndInterpolator() {
        return this.endInterpolator;
    }

    /**
     * A null interpolator is replaced by a linear one, as in setStartInterpolator, so
     * onPageScrolled never interpolates through null.
     */
    public void setEndInterpolator(Interpolator endInterpolator) {
        this.endInterpolator = endInterpolator;
        if (this.endInterpolator == null) {
            this.endInterpolator = new LinearInterpolator();
        }

    }
}
