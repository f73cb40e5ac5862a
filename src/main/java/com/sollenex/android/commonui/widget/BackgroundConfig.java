/*
 * Holds the settings for a view's state-dependent background and text: per-state fill colors, fill
 * drawables and overlay alphas, plus shared corner radii, stroke, an overall overlay alpha and
 * per-state text colors. BackgroundDrawableFactory.fromAttributes fills it from XML attributes,
 * and createDrawable and createTextColorStateList read it back. Every int color uses 0 as unset,
 * so fully transparent black cannot be chosen as a real color. The alias setters near the end
 * write the same fields as the main setters, so whichever call comes last wins.
 */
package com.sollenex.android.commonui.widget;

import android.graphics.drawable.Drawable;

public class BackgroundConfig {

    // color attributes
    private int normalColor;
    private int pressedColor;
    private int disabledColor;
    private int focusedColor;
    private int selectedColor;

    /**
     * Used only when the matching color is 0; the factory puts this very instance into the state
     * list, so one Drawable can sit in several states at once.
     */
    private Drawable normalDrawable;
    private Drawable pressedDrawable;
    private Drawable disabledDrawable;
    private Drawable focusedDrawable;
    private Drawable selectedDrawable;

    /**
     * Alpha channel, 0 to 255, of a black layer the factory stacks over that state's fill to
     * darken it; 0 adds no layer.
     */
    private int normalAlpha;
    private int pressedAlpha;
    private int disabledAlpha;
    private int focusedAlpha;
    private int selectedAlpha;

    // radii
    private float[] radii;

    /**
     * When true, fills become plain ColorDrawables and radii is not used for them; otherwise fills
     * are rounded with radii, eight floats holding an x and y radius per corner from left-top
     * clockwise, the order RoundRectShape reads. setRadii(float[]) leaves this flag alone, so
     * callers set both, as applyRadii does.
     */
    private boolean squareCorners;

    // stroke
    private float strokeWidth;
    /**
     * The stroke ring is drawn only when both this color and strokeWidth are non-zero; strokeWidth
     * is in pixels.
     */
    private int strokeColor;

    /**
     * Overlay alpha for every state, stacked beneath the per-state overlay, so a state with both
     * set is darkened twice; 0 means none.
     */
    private int alpha;

    // text color configs
    private int textColor;
    /**
     * Text colors keep the 0-as-unset rule: an unset state color falls back to textColor, and an
     * unset textColor to the view's current default text color.
     */
    private int textPressedColor;
    private int textDisabledColor;
    private int textFocusedColor;
    private int textSelectedColor;

    public int getNormalColor() {
        return normalColor;
    }

    public void setNormalColor(int normalColor) {
        this.normalColor = normalColor;
    }

    public int getPressedColor() {
        return pressedColor;
    }

    public void setPressedColor(int pressedColor) {
        this.pressedColor = pressedColor;
    }

    public int getDisabledColor() {
        return disabledColor;
    }

    public void setDisabledColor(int disabledColor) {
        this.disabledColor = disabledColor;
    }

    public int getFocusedColor() {
        return focusedColor;
    }

    public void setFocusedColor(int focusedColor) {
        this.focusedColor = focusedColor;
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    public void setSelectedColor(int selectedColor) {
        this.selectedColor = selectedColor;
    }

    public Drawable getNormalDrawable() {
        return normalDrawable;
    }

    public void setNormalDrawable(Drawable normalDrawable) {
        this.normalDrawable = normalDrawable;
    }

    public Drawable getPressedDrawable() {
        return pressedDrawable;
    }

    public void setPressedDrawable(Drawable pressedDrawable) {
        this.pressedDrawable = pressedDrawable;
    }

    public Drawable getDisabledDrawable() {
        return disabledDrawable;
    }

    public void setDisabledDrawable(Drawable disabledDrawable) {
        this.disabledDrawable = disabledDrawable;
    }

    public Drawable getFocusedDrawable() {
        return focusedDrawable;
    }

    public void setFocusedDrawable(Drawable focusedDrawable) {
        this.focusedDrawable = focusedDrawable;
    }

    public Drawable getSelectedDrawable() {
        return selectedDrawable;
    }

    public void setSelectedDrawable(Drawable selectedDrawable) {
        this.selectedDrawable = selectedDrawable;
    }

    public float[] getRadii() {
        return radii;
    }

    /**
     * Keeps the caller's array rather than a copy, so later writes to it change the corners;
     * RoundRectShape needs at least eight values.
     */
    public void setRadii(float[] radii) {
        this.radii = radii;
    }

    public boolean isSquareCorners() {
        return squareCorners;
    }

    public void setSquareCorners(boolean squareCorners) {
        this.squareCorners = squareCorners;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
    }

    public int getAlpha() {
        return alpha;
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    public void setNormalAlpha(int normalAlpha) {
        this.normalAlpha = normalAlpha;
    }

    public int getPressedAlpha() {
        return pressedAlpha;
    }

    public void setPressedAlpha(int pressedAlpha) {
        this.pressedAlpha = pressedAlpha;
    }

    public int getDisabledAlpha() {
        return disabledAlpha;
    }

    public void setDisabledAlpha(int disabledAlpha) {
        this.disabledAlpha = disabledAlpha;
    }

    public int getFocusedAlpha() {
        return focusedAlpha;
    }

    public void setFocusedAlpha(int focusedAlpha) {
        this.focusedAlpha = focusedAlpha;
    }

    public int getSelectedAlpha() {
        return selectedAlpha;
    }

    public void setSelectedAlpha(int selectedAlpha) {
        this.selectedAlpha = selectedAlpha;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public int getTextPressedColor() {
        return textPressedColor;
    }

    public void setTextPressedColor(int textPressedColor) {
        this.textPressedColor = textPressedColor;
    }

    public int getTextDisabledColor() {
        return textDisabledColor;
    }

    public void setTextDisabledColor(int textDisabledColor) {
        this.textDisabledColor = textDisabledColor;
    }

    public int getTextFocusedColor() {
        return textFocusedColor;
    }

    public void setTextFocusedColor(int textFocusedColor) {
        this.textFocusedColor = textFocusedColor;
    }

    public void setTextSelectedColor(int textSelectedColor) {
        this.textSelectedColor = textSelectedColor;
    }

    public int getTextSelectedColor() {
        return textSelectedColor;
    }

    // Other names the callers use for the values above.

    public int getDefaultBackgroundColor() {
        return normalColor;
    }

    public void setNormalSolidColor(int color) {
        this.normalColor = color;
    }

    public void setPressedSolidColor(int color) {
        this.pressedColor = color;
    }

    public void setSelectedSolidColor(int color) {
        this.selectedColor = color;
    }

    /**
     * Writes the same field as setStrokeColor; with strokeWidth 0 no border is drawn.
     */
    public void setBorderColor(int color) {
        this.strokeColor = color;
    }

    /** The same radius, in pixels, for all four corners; 0 gives square corners. */
    public void setRadii(int radius) {
        // Example: 8 gives eight 8f values with squareCorners false; 0 gives eight zeros with
        // squareCorners true, so fills become ColorDrawables.
        this.squareCorners = radius == 0;
        this.radii = new float[]{radius, radius, radius, radius, radius, radius, radius, radius};
    }
}
