/*
 * A mutable holder that DrawableStyler.parseAttributes fills and that its drawable and text-color
 * builders read. For colors, resource ids and alphas, 0 means unset throughout. The accessors
 * store and return values without validation.
 */
package com.sollenex.android.common.widget;

import android.content.Context;

public class StyleAttributes {

    // Background color attributes
    private int   normalColor;
    private int   pressedColor;
    private int   focusedColor;
    private int   selectedColor;
    private int   disabledColor;

    // Background resource attributes
    private int   normalResId;
    private int   pressedResId;
    private int   focusedResId;
    private int   selectedResId;
    private int   disabledResId;

    // Corners
    private float[] cornerRadii;
    /**
     * True when all four radii are zero. This selects plain ColorDrawable fills and unrounded
     * resources.
     */
    private boolean square;

    // Stroke parameters
    private float strokeWidth;
    private int   strokeColor;

    // Inner parameters
    private int   backgroundAlpha;

    // Text Attributes
    private int   textNormalColor;
    private int   textPressedColor;
    private int   textFocusedColor;
    private int   textSelectedColor;
    private int   textDisabledColor;

    // Alphas
    private int   pressedAlpha;
    private int   focusedAlpha;
    private int   selectedAlpha;
    private int   disabledAlpha;

    private int   shape;

    /**
     * Needed to reach Resources when a state uses a drawable resource id.
     */
    private Context context;

    public int getNormalColor(){
    	return this.normalColor; 
    }
	
	public void setNormalColor(int normalColor) {
		this.normalColor = normalColor;
	}
	
	public int getPressedColor(){
		return this.pressedColor;
	}
	
	public void setPressedColor(int pressedColor) {
		this.pressedColor = pressedColor;
	}
	
	public int getDisabledColor(){
		return this.disabledColor;
	}
	
	public void setDisabledColor(int disabledColor) {
		this.disabledColor = disabledColor;
	}
	
	public int getFocusedColor(){
		return this.focusedColor;
	}
	
	public void setFocusedColor(int focusedColor) {
		this.focusedColor = focusedColor;
	}

	public int getSelectedColor(){
		return this.selectedColor;
	}
	
	public void setSelectedColor(int selectedColor) {
		this.selectedColor = selectedColor;
	}
	
	public int getNormalResId(){
		return this.normalResId;
	}
	
	public void setNormalResId(int normalResId) {
		this.normalResId = normalResId;
	}
	
	public int getPressedResId(){
		return this.pressedResId;
	}
	
	public void setPressedResId(int pressedResId) {
		this.pressedResId = pressedResId;
	}

	public int getDisabledResId(){
		return this.disabledResId;
	}
	
	public void setDisabledResId(int disabledResId) {
		this.disabledResId = disabledResId;
	}

	public int getFocusedResId(){
		return this.focusedResId;
	}
	
	public void setFocusedResId(int focusedResId) {
		this.focusedResId = focusedResId;
	}

	public int getSelectedResId(){
		return this.selectedResId;
	}
	
	public void setSelectedResId(int selectedResId) {
		this.selectedResId = selectedResId;
	}
	
	public float []getCornerRadii(){
		return this.cornerRadii; 
	}
	
	public void setCornerRadii(float []cornerRadii) {
		this.cornerRadii= cornerRadii;
	}

	public boolean isSquare() {
		return square;
	}

	public void setSquare(boolean square) {
		this.square = square;
	}
	
	public float getStrokeWidth(){
		return this.strokeWidth; 
	}
	
	public void setStrokeWidth(float strokeWidth) {
		this.strokeWidth = strokeWidth;
	}
	
	public int getStrokeColor(){
		return this.strokeColor; 
	}
	
	public void setStrokeColor(int strokeColor) {
		this.strokeColor = strokeColor;
	}

	public int getBackgroundAlpha(){
		return this.backgroundAlpha; 
	}
	
	public void setBackgroundAlpha(int backgroundAlpha) {
		this.backgroundAlpha = backgroundAlpha;
	}

	public void setShape(int shape) {
		this.shape = shape;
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

	public int getTextNormalColor() {
		return textNormalColor;
	}

	public void setTextNormalColor(int textNormalColor) {
		this.textNormalColor = textNormalColor;
	}

	public int getTextPressedColor() {
		return textPressedColor;
	}

	public void setTextPressedColor(int textPressedColor) {
		this.textPressedColor = textPressedColor;
	}

	public int getTextFocusedColor() {
		return textFocusedColor;
	}

	public void setTextFocusedColor(int textFocusedColor) {
		this.textFocusedColor = textFocusedColor;
	}

	public int getTextSelectedColor() {
		return textSelectedColor;
	}

	public void setTextSelectedColor(int textSelectedColor) {
		this.textSelectedColor = textSelectedColor;
	}

	public int getTextDisabledColor() {
		return textDisabledColor;
	}

	public void setTextDisabledColor(int textDisabledColor) {
		this.textDisabledColor = textDisabledColor;
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}
	
}
