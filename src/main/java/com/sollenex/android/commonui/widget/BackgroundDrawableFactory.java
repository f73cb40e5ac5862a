/*
 * Turns XmlCustomView attributes into a BackgroundConfig, and that config into a StateListDrawable
 * background and ColorStateList text colors. fromAttributes reads every attribute, with applyRadii
 * and applyStroke filling corners and stroke, then recycles the TypedArray. createDrawable builds
 * each of five states through buildStateDrawable, which picks a fill, wraps it in a stroke ring,
 * then stacks the global and per-state black overlays. A color of 0 means unset at every step. The
 * two text-color methods share the same five state specs in the same order, matched first to last.
 */
package com.sollenex.android.commonui.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.AttributeSet;
import android.widget.TextView;

import com.sollenex.android.commonui.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds state backgrounds and text colors from the XmlCustomView attributes.
 */
public class BackgroundDrawableFactory {
    /**
     * Every attribute defaults to 0 or null except pressed alpha, which defaults to 25, so
     * pressing darkens any state that has a fill or stroke even when no pressed attribute is set.
     */
    public static BackgroundConfig fromAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.XmlCustomView, 0, 0);
        BackgroundConfig config = new BackgroundConfig();
        config.setNormalColor(typedArray.getColor(R.styleable.XmlCustomView_xmlCustomView_background_color, 0));
        config.setNormalDrawable(typedArray.getDrawable(R.styleable.XmlCustomView_xmlCustomView_background_resource));
        config.setNormalAlpha(typedArray.getInt(R.styleable.XmlCustomView_xmlCustomView_background_alpha, 0));

        config.setPressedColor(typedArray.getColor(R.styleable.XmlCustomView_xmlCustomView_background_pressed_color, 0));
        config.setPressedDrawable(typedArray.getDrawable(R.styleable.XmlCustomView_xmlCustomView_background_pressed_resource));
        config.setPressedAlpha(typedArray.getInt(R.styleable.XmlCustomView_xmlCustomView_background_pressed_alpha, 25));

        config.setSelectedColor(typedArray.getColor(R.styleable.XmlCustomView_xmlCustomView_background_selected_color, 0));
        config.setSelectedDrawable(typedArray.getDrawable(R.styleable.XmlCustomView_xmlCustomView_background_selected_resource));
        config.setSelectedAlpha(typedArray.getInt(R.styleable.XmlCustomView_xmlCustomView_background_selected_alpha, 0));

        config.setFocusedColor(typedArray.getColor(R.styleable.XmlCustomView_xmlCustomView_background_focused_color, 0));
        config.setFocusedDrawable(typedArray.getDrawable(R.styleable.XmlCustomView_xmlCustomView_background_focused_resource));
        config.setFocusedAlpha(typedArray.getInt(R.styleable.XmlCustomView_xmlCustomView_background_focused_alpha, 0));

        config.setDisabledColor(typedArray.getColor(R.styleable.XmlCustomView_xmlCustomView_background_disable_color, 0));
        config.setDisabledDrawable(typedArray.getDrawable(R.styleable.XmlCustomView_xmlCustomView_background_disable_resource));
        config.setDisabledAlpha(typedArray.getInt(R.styleable.XmlCustomView_xmlCustomView_background_disable_alpha, 0));

        // applyRadii sets radii and squareCorners together, and createSolidDrawable relies on the
        // two agreeing.
        applyRadii(config, typedArray);
        applyStroke(config, typedArray);

        config.setAlpha(typedArray.getInt(R.styleable.XmlCustomView_xmlCustomView_alpha, 0));

        // text color configs
        config.setTextColor(typedArray.getColor(R.styleable.XmlCustomView_xmlCustomView_text_color, 0));
        config.setTextPressedColor(typedArray.getColor(R.styleable.XmlCustomView_xmlCustomView_text_pressed_color, 0));
        config.setTextDisabledColor(typedArray.getColor(R.styleable.XmlCustomView_xmlCustomView_text_disable_color, 0));
        config.setTextFocusedColor(typedArray.getColor(R.styleable.XmlCustomView_xmlCustomView_text_focused_color, 0));
        config.setTextSelectedColor(typedArray.getColor(R.styleable.XmlCustomView_xmlCustomView_text_selected_color, 0));

        typedArray.recycle();
        return config;
    }

    private static void applyStroke(BackgroundConfig config, TypedArray typedArray) {
        // stroke configs
        config.setStrokeWidth(typedArray.getDimension(R.styleable.XmlCustomView_xmlCustomView_stroke_width, 0));
        config.setStrokeColor(typedArray.getColor(R.styleable.XmlCustomView_xmlCustomView_stroke_color, 0));
    }

    /**
     * Returns null only when all five states resolve to null, meaning no color, drawable or usable
     * stroke is set anywhere; otherwise a StateListDrawable with five entries, some of which may
     * be null.
     */
    public static Drawable createDrawable(BackgroundConfig config) {
        // The normal state gets alpha 0, so only the global overlay can darken it.
        Drawable normal = buildStateDrawable(config, config.getNormalColor(), config.getNormalDrawable(), 0);
        Drawable pressed = buildStateDrawable(config, config.getPressedColor(), config.getPressedDrawable(), config.getPressedAlpha());
        Drawable focused = buildStateDrawable(config, config.getFocusedColor(), config.getFocusedDrawable(), config.getFocusedAlpha());
        Drawable disabled = buildStateDrawable(config, config.getDisabledColor(), config.getDisabledDrawable(), config.getDisabledAlpha());
        Drawable selected = buildStateDrawable(config, config.getSelectedColor(), config.getSelectedDrawable(), config.getSelectedAlpha());

        if (normal == null && pressed == null && focused == null && disabled == null && selected == null) {
            return null;
        }

        // add to state drawable
        StateListDrawable stateListDrawable = new StateListDrawable();

        // StateListDrawable shows the first entry whose spec matches, so pressed outranks focused,
        // selected and disabled: a pressed selected view shows the pressed entry, and a focused
        // disabled view shows the focused one.
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, pressed);
        stateListDrawable.addState(new int[]{android.R.attr.state_focused}, focused);
        stateListDrawable.addState(new int[]{android.R.attr.state_selected}, selected);

        stateListDrawable.addState(new int[]{-android.R.attr.state_enabled}, disabled);

        // The empty spec matches every state, so it must stay last or the entries after it would
        // never show.
        stateListDrawable.addState(new int[]{}, normal);

        return stateListDrawable;
    }

    /**
     * Fill choice, first present wins: this state's color, this state's drawable, the normal
     * color, the normal drawable. Example: pressed color 0, no pressed drawable and normal color
     * red give a new red shape with the shared radii, then the stroke, then a 25-alpha black
     * layer. With nothing set the fill is null and only a stroke can still produce a result.
     */
    private static Drawable buildStateDrawable(BackgroundConfig config, int color, Drawable res, int alpha) {
        Drawable result = null;
        if (color != 0) {
            result = createSolidDrawable(config, color);
        } else if (res != null) {
            result = checkDrawable(config, res);
        } else if (config.getNormalColor() != 0) {
            // use normal color
            result = createSolidDrawable(config, config.getNormalColor());
        } else if (config.getNormalDrawable() != null) {
            // use normal drawable
            result = checkDrawable(config, config.getNormalDrawable());
        }

        // step 3: check stroke
        result = addStroke(config, result);

        // step 4: check alpha
        result = applyConfigAlpha(config, result);
        // The per-state overlay goes above the global one; with global alpha 40 and pressed alpha
        // 25 the pressed fill carries two black layers.
        result = applyAlpha(config, result, alpha);

        return result;
    }

    /**
     * Sizes come back in pixels from getDimension; each corner falls back to the shared radius, so
     * radius 8dp with radius_left_top 0 rounds every corner but the left-top one.
     */
    private static void applyRadii(BackgroundConfig config, TypedArray typedArray) {
        // radii
        float defaultRadius = typedArray.getDimension(R.styleable.XmlCustomView_xmlCustomView_radius, 0);
        float leftTop = typedArray.getDimension(R.styleable.XmlCustomView_xmlCustomView_radius_left_top, defaultRadius);
        float leftBottom = typedArray.getDimension(R.styleable.XmlCustomView_xmlCustomView_radius_left_bottom, defaultRadius);
        float rightTop = typedArray.getDimension(R.styleable.XmlCustomView_xmlCustomView_radius_right_top, defaultRadius);
        float rightBottom = typedArray.getDimension(R.styleable.XmlCustomView_xmlCustomView_radius_right_bottom, defaultRadius);
        // Square only when all four corners resolve to 0; one non-zero corner makes every fill a
        // rounded ShapeDrawable.
        if (leftBottom == 0 && leftTop == 0 && rightBottom == 0 && rightTop == 0) {
            config.setSquareCorners(true);
            config.setRadii(new float[]{0, 0, 0, 0, 0, 0, 0, 0});
        } else {
            config.setSquareCorners(false);
            config.setRadii(new float[]{
                    leftTop, leftTop,
                    rightTop, rightTop,
                    rightBottom, rightBottom,
                    leftBottom, leftBottom});
        }
    }

    /**
     * Returns null for color 0, so callers get no layer rather than a transparent one.
     */
    private static Drawable createSolidDrawable(BackgroundConfig config, int color) {
        if (color == 0) {
            return null;
        }

        if (config.isSquareCorners()) {
            return new ColorDrawable(color);
        }

        RoundRectShape shape = new RoundRectShape(config.getRadii(), null, null);
        ShapeDrawable shapeDrawable = new ShapeDrawable(shape);
        shapeDrawable.getPaint().setColor(color);
        shapeDrawable.getPaint().setStyle(Paint.Style.FILL);
        return shapeDrawable;
    }

    /**
     * Hands back the given instance, so the normal drawable may be shared by every state that
     * falls back to it.
     */
    private static Drawable checkDrawable(BackgroundConfig config, Drawable resource) {
        if (resource == null) return null;
        return resource;
    }

    private static Drawable addStroke(BackgroundConfig config, Drawable drawable) {
        float strokeWidth = config.getStrokeWidth();
        int strokeColor = config.getStrokeColor();
        if (strokeWidth != 0 && strokeColor != 0) {
            float[] outerR = config.getRadii();
            // The RectF is read as insets, one strokeWidth from each edge, and the inner corners
            // reuse the outer radii, so filling the shape leaves a ring. Example: width 2px on a
            // 100x40 view paints a 2px ring around a 96x36 hole.
            RectF innerRect = new RectF(strokeWidth, strokeWidth, strokeWidth, strokeWidth);
            RoundRectShape shape = new RoundRectShape(outerR, innerRect, outerR);
            ShapeDrawable strokeDrawable = new ShapeDrawable(shape);

            strokeDrawable.getPaint().setColor(strokeColor);
            strokeDrawable.getPaint().setStyle(Paint.Style.FILL);
            // With no fill the ring alone is returned, so a stroke-only config still gives every
            // state a background.
            if (drawable == null) {
                return strokeDrawable;
            }
            List<Drawable> subDrawables = new ArrayList<Drawable>();
            subDrawables.add(drawable);
            subDrawables.add(strokeDrawable);
            // Layer 0 is the fill and layer 1 the ring, so the ring draws over the fill's edge.
            return new LayerDrawable(subDrawables.toArray(new Drawable[2]));
        }

        return drawable;
    }

    /**
     * Adds a black layer with the config alpha, shaped like the fills through createSolidDrawable;
     * a null drawable stays null, so a missing state gets no overlay either.
     */
    private static Drawable applyConfigAlpha(BackgroundConfig config, Drawable drawable) {
        if (drawable == null) return null;
        if (config.getAlpha() != 0) {
            Drawable bg = createSolidDrawable(config,
                    Color.argb(config.getAlpha(), 0, 0, 0));
            List<Drawable> subDrawables = new ArrayList<Drawable>();
            subDrawables.add(drawable);
            subDrawables.add(bg);
            return new LayerDrawable(subDrawables.toArray(new Drawable[subDrawables.size()]));
        }
        return drawable;
    }

    /**
     * Same as applyConfigAlpha but with the state's own alpha. Example: 25 gives argb 0x19000000,
     * about 10% black over the fill.
     */
    private static Drawable applyAlpha(BackgroundConfig config, Drawable drawable, int alpha) {
        if (drawable == null) return null;
        if (alpha != 0) {
            Drawable bg = createSolidDrawable(config,
                    Color.argb(alpha, 0, 0, 0));
            List<Drawable> subDrawables = new ArrayList<Drawable>();
            subDrawables.add(drawable);
            subDrawables.add(bg);
            return new LayerDrawable(subDrawables.toArray(new Drawable[subDrawables.size()]));
        }
        return drawable;
    }

    /**
     * Each state color falls back to the configured text color, which falls back to the view's
     * current default text color. Example: only textColor white and textPressedColor gray set
     * gives gray when pressed and not selected, and white in every other state.
     */
    public static ColorStateList createTextColorStateList(TextView view, BackgroundConfig currentCornerConfig) {
        int originTextColor = (currentCornerConfig.getTextColor() == 0 ? view.getTextColors().getDefaultColor() : currentCornerConfig.getTextColor());
        int pressedTextColor = (currentCornerConfig.getTextPressedColor() == 0 ? originTextColor : currentCornerConfig.getTextPressedColor());
        int disableTextColor = (currentCornerConfig.getTextDisabledColor() == 0 ? originTextColor : currentCornerConfig.getTextDisabledColor());
        int focusedTextColor = (currentCornerConfig.getTextFocusedColor() == 0 ? originTextColor : currentCornerConfig.getTextFocusedColor());
        int selectedTextColor = (currentCornerConfig.getTextSelectedColor() == 0 ? originTextColor : currentCornerConfig.getTextSelectedColor());
        // Because each state color already falls back to originTextColor, this holds only when
        // that is 0 and no state color is set.
        if (originTextColor == 0 && pressedTextColor == 0 && disableTextColor == 0 && focusedTextColor == 0 && selectedTextColor == 0) {
            return null;
        } else {
            int[] colors = new int[]{
                    pressedTextColor,
                    selectedTextColor,
                    focusedTextColor,
                    disableTextColor,
                    originTextColor,
            };
            // ColorStateList picks the first matching spec; the pressed entry also requires not
            // selected, so a pressed selected view takes the selected color, unlike the background
            // list where pressed wins.
            int[][] states = new int[][]{
                    new int[]{android.R.attr.state_pressed, -android.R.attr.state_selected},
                    new int[]{android.R.attr.state_selected},
                    new int[]{android.R.attr.state_focused},
                    new int[]{-android.R.attr.state_enabled},
                    new int[]{}};
            return new ColorStateList(states, colors);
        }
    }

    /**
     * Makes color the normal text color while keeping any state colors the view already sets apart
     * from its default; a 0 color returns the view's current list unchanged.
     */
    public static ColorStateList createColorStateFromColor(TextView view, int color) {
        if (color == 0) {
            return view.getTextColors();
        }
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_pressed, -android.R.attr.state_selected},
                new int[]{android.R.attr.state_selected},
                new int[]{android.R.attr.state_focused},
                new int[]{-android.R.attr.state_enabled},
                new int[]{}};

        ColorStateList originStates = view.getTextColors();
        int defaultColor = originStates.getDefaultColor();
        // A state that maps to the current default color takes the new color instead. Example:
        // default gray with disabled light gray and new color blue: pressed, selected, focused and
        // normal become blue, and disabled stays light gray.
        int pressedColor = originStates.getColorForState(states[0], color);
        pressedColor = (pressedColor == defaultColor ? color : pressedColor);

        int selectedColor = originStates.getColorForState(states[1], color);
        selectedColor = (selectedColor == defaultColor ? color : selectedColor);

        int focusedColor = originStates.getColorForState(states[2], color);
        focusedColor = (focusedColor == defaultColor ? color : focusedColor);

        int disableColor = originStates.getColorForState(states[3], color);
        disableColor = (disableColor == defaultColor ? color : disableColor);

        int normalColor = color;

        int[] colors = new int[]{pressedColor, selectedColor, focusedColor, disableColor, normalColor};
        return new ColorStateList(states, colors);
    }


    public interface Callback {
        void onAction();
    }


}
