/*
 * Collects line-indicator settings through chained setters and copies them onto a new
 * LinePagerIndicator in build(). Each setter only stores a value and returns the same builder, so
 * calls may come in any order and build() reads whatever was set last. Fields that were never set
 * go through as their defaults: linear interpolators at both ends, and zero or null for the rest.
 */
package com.sollenex.android.commonui.magicindicator;

import android.content.Context;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;

public final class LinePagerIndicatorBuilder {
    /**
     * Passed through to LinePagerIndicator.setMode as given; this builder checks no range.
     */
    private int lineMode;
    private float lineWidth;
    private float lineHeight;
    private float roundRadius;

    /**
     * Both ends default to linear, so a caller who sets neither gets an indicator whose start and
     * end edges move at the same rate.
     */
    private Interpolator startInterpolator = new LinearInterpolator();
    private Interpolator endInterpolator = new LinearInterpolator();
    private float xOffset;
    private float yOffset;
    /**
     * Stays null until setColors is called, and build() hands it on unchanged.
     */
    private Integer[] colors;
    private final Context context;

    private LinePagerIndicatorBuilder(Context context) {
        this.context = context;
    }

    public static LinePagerIndicatorBuilder create(Context context) {
        return new LinePagerIndicatorBuilder(context);
    }

    public LinePagerIndicatorBuilder setMode(int lineMode) {
        this.lineMode = lineMode;
        return this;
    }

    /**
     * The int is widened to float here, so the indicator receives whole-pixel widths only.
     */
    public LinePagerIndicatorBuilder setLineWidth(int lineWidth) {
        this.lineWidth = lineWidth;
        return this;
    }

    public LinePagerIndicatorBuilder setLineHeight(int lineHeight) {
        this.lineHeight = lineHeight;
        return this;
    }

    public LinePagerIndicatorBuilder setRoundRadius(float roundRadius) {
        this.roundRadius = roundRadius;
        return this;
    }

    public LinePagerIndicatorBuilder setStartInterpolator(Interpolator startInterpolator) {
        this.startInterpolator = startInterpolator;
        return this;
    }

    public LinePagerIndicatorBuilder setEndInterpolator(Interpolator endInterpolator) {
        this.endInterpolator = endInterpolator;
        return this;
    }

    /**
     * Varargs called with an explicit array keep that same array, so later changes to it show up
     * in the next build().
     */
    public LinePagerIndicatorBuilder setColors(Integer... colors) {
        this.colors = colors;
        return this;
    }

    public LinePagerIndicatorBuilder setYOffset(float offset) {
        this.yOffset = offset;
        return this;
    }

    /**
     * Each call makes a new indicator from the current fields, so one builder can produce several
     * indicators.
     */
    public LinePagerIndicator build() {
        LinePagerIndicator linePagerIndicator = new LinePagerIndicator(context);
        linePagerIndicator.setMode(lineMode);
        linePagerIndicator.setLineWidth(lineWidth);
        linePagerIndicator.setLineHeight(lineHeight);
        linePagerIndicator.setRoundRadius(roundRadius);
        linePagerIndicator.setStartInterpolator(startInterpolator);
        linePagerIndicator.setEndInterpolator(endInterpolator);
        linePagerIndicator.setXOffset(xOffset);
        linePagerIndicator.setYOffset(yOffset);
        linePagerIndicator.setColors(colors);
        return linePagerIndicator;
    }
}
