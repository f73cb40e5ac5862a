/*
 * Turns XmlCustomView attributes into a StyleAttributes object, then builds state-aware
 * backgrounds and text color lists from it. parseAttributes must run first, because it records the
 * context, corner radii and square flag that the drawable helpers read. For each of the five
 * states, createStateDrawable picks the state's own color, else its resource, else the normal
 * fallback. It then wraps the result in stroke and black-overlay layers, and createBackground
 * registers all five in a StateListDrawable. createTextColors and createTintedTextColors build
 * ColorStateLists with the same state priority, from stored text colors or from the TextView's
 * current colors.
 */
package com.sollenex.android.common.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.BitmapFactory;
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

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.sollenex.android.R;

import java.util.ArrayList;
import java.util.List;

public class DrawableStyler {

    public interface DoneListener {
        public void onDone();
    }

    /**
     * Reads the background, corner, stroke and text color attributes of a
     * XmlCustomView from the given attribute set.
     */
    public static StyleAttributes parseAttributes(Context context, AttributeSet attrs) {

        // Both default style arguments are 0, so only the attribute set and the theme supply
        // values. Each numeric index below must match the position of that attribute in the
        // XmlCustomView styleable.
        TypedArray styledAttributes = context.obtainStyledAttributes(attrs, R.styleable.XmlCustomView, 0, 0);
        StyleAttributes styles = new StyleAttributes();
        // Stored so that loadResourceDrawable can later reach Resources.
        styles.setContext(context);

        // Background Colors
        styles.setNormalColor(styledAttributes.getColor(2, 0));
        // A color of 0 is treated as unset by createStateDrawable, so a fully transparent color
        // cannot be chosen explicitly; the resource id is then used instead.
        styles.setNormalResId(styledAttributes.getResourceId(12, 0));

        styles.setShape(styledAttributes.getInt(1, 0));

        styles.setPressedColor(styledAttributes.getColor(10, 0));
        styles.setPressedResId(styledAttributes.getResourceId(11, 0));
        // Pressed alone defaults to 25 rather than 0, so pressed backgrounds get a faint black
        // overlay (argb 25,0,0,0) even when no alpha is declared.
        styles.setPressedAlpha(styledAttributes.getInt(9, 25));

        styles.setSelectedColor(styledAttributes.getColor(14, 0));
        styles.setSelectedResId(styledAttributes.getResourceId(15, 0));
        styles.setSelectedAlpha(styledAttributes.getInt(13, 0));

        styles.setFocusedColor(styledAttributes.getColor(7, 0));
        styles.setFocusedResId(styledAttributes.getResourceId(8, 0));
        styles.setFocusedAlpha(styledAttributes.getInt(6, 0));

        styles.setDisabledColor(styledAttributes.getColor(4, 0));
        styles.setDisabledResId(styledAttributes.getResourceId(5, 0));
        styles.setDisabledAlpha(styledAttributes.getInt(3, 0));

        // Corners
        parseCornerRadii(styles, styledAttributes);

        // Other attributes
        parseExtraAttributes(styles, styledAttributes);

        // Inner Attributes
        styles.setBackgroundAlpha(styledAttributes.getInt(0, 0));

        // Text Colors
        styles.setTextNormalColor(styledAttributes.getColor(23, 0));
        styles.setTextPressedColor(styledAttributes.getColor(26, 0));
        styles.setTextFocusedColor(styledAttributes.getColor(24, 0));
        styles.setTextSelectedColor(styledAttributes.getColor(25, 0));
        styles.setTextDisabledColor(styledAttributes.getColor(27, 0));

        // Recycles the TypedArray after the last read; no attribute may be read from it after
        // this.
        styledAttributes.recycle();
        return styles;
    }

    private static void parseExtraAttributes(StyleAttributes styles, TypedArray styledAttributes) {
        styles.setStrokeWidth(styledAttributes.getDimension(22, 0));
        styles.setStrokeColor(styledAttributes.getColor(21, 0));
    }

    /**
     * Creates styled background drawable for the view
     * 
     * @param styles
     *        Params to configure the background
     * @return Drawable created based on provided attrs
     */
    public static Drawable createBackground(StyleAttributes styles) {
        Drawable normal, pressed, focused, disabled, selected;

        // Normal passes state alpha 0, so it receives only the shared background overlay. Every
        // call builds fresh drawable instances, so the five states share no drawable objects.
        normal = createStateDrawable(styles, styles.getNormalColor(), styles.getNormalResId(), 0);
        pressed = createStateDrawable(styles, styles.getPressedColor(), styles.getPressedResId(), styles.getPressedAlpha());
        focused = createStateDrawable(styles, styles.getFocusedColor(), styles.getFocusedResId(), styles.getFocusedAlpha());
        disabled = createStateDrawable(styles, styles.getDisabledColor(), styles.getDisabledResId(), styles.getDisabledAlpha());
        selected = createStateDrawable(styles, styles.getSelectedColor(), styles.getSelectedResId(), styles.getSelectedAlpha());

        // Check to see if we have at least 1 drawable
        if (normal == null && pressed == null && focused == null && disabled == null && selected == null) {
            return null;
        }

        // Create our StateListDrawable
        StateListDrawable stateDrawable = new StateListDrawable();

        // StateListDrawable uses the first entry whose spec matches, so this order is the
        // priority. A view that is both pressed and focused shows the pressed drawable.
        stateDrawable.addState(new int[] {
            android.R.attr.state_pressed
        }, pressed);
        stateDrawable.addState(new int[] {
            android.R.attr.state_focused
        }, focused);
        stateDrawable.addState(new int[] {
            android.R.attr.state_selected
        }, selected);
        // The negative attribute matches a disabled view. Because it comes after the other
        // entries, a disabled view that is also selected shows the selected drawable.
        stateDrawable.addState(new int[] {
            -android.R.attr.state_enabled
        }, disabled);
        // The empty spec matches any state, so it must stay last or it would hide every entry
        // after it.
        stateDrawable.addState(new int[] {}, normal);

        return stateDrawable;

    }

    /**
     * Precedence: the state's color, then its resource, then the normal color, then the normal
     * resource, else null. Example: pressed color and resource both 0 with a red normal color give
     * a red fill, then the default pressed overlay of alpha 25.
     */
    private static Drawable createStateDrawable(StyleAttributes styles, int stateColor, int stateResId, int stateAlpha) {
        Drawable tmp = null;
        if (stateColor != 0) {
            tmp = createColorDrawable(styles, stateColor);
        } else if (stateResId != 0) {
            tmp = loadResourceDrawable(styles, stateResId);
        } else {
            if (styles.getNormalColor() != 0) {
                tmp = createColorDrawable(styles, styles.getNormalColor());
            } else if (styles.getNormalResId() != 0) {
                tmp = loadResourceDrawable(styles, styles.getNormalResId());
            } else
                tmp = null;
        }
        // Layers are added in this order: stroke over the fill, then the background overlay, then
        // the state overlay. Each step wraps the previous result. The stroke is added even when
        // tmp is null, so a state with no fill can still show a border.
        tmp = addStroke(styles, tmp);
        tmp = addInnerAlpha(styles, tmp);
        tmp = applyAlpha(styles, tmp, stateAlpha);
        return tmp;
    }

    private static void parseCornerRadii(StyleAttributes styles, TypedArray ta) {
        // Each corner falls back to this shared radius when its own attribute is absent.
        float defaultRadius = ta.getDimension(16, 0);
        float tl = ta.getDimension(18, defaultRadius);
        float bl = ta.getDimension(17, defaultRadius);
        float tr = ta.getDimension(20, defaultRadius);
        float br = ta.getDimension(19, defaultRadius);
        // With all radii zero, the helpers use a plain ColorDrawable and the unmodified resource
        // instead of rounded shapes.
        if (bl == 0 && tl == 0 && br == 0 && tr == 0) {
            styles.setSquare(true);
            styles.setCornerRadii(new float[] {
                    0, 0,
                    0, 0,
                    0, 0,
                    0, 0
            });
            return;
        }
        styles.setSquare(false);
        // RoundRectShape takes eight values as x/y pairs, clockwise from top-left: top-left,
        // top-right, bottom-right, bottom-left. Each radius fills both x and y, so corners are
        // circular arcs.
        styles.setCornerRadii(new float[] {
                tl, tl,
                tr, tr,
                br, br,
                bl, bl
        });
    }

    /**
     * When rounded, the resource is decoded as a bitmap. RoundedBitmapDrawable takes a single
     * radius, so only the top-left value (cornerRadii[0]) is applied to all four corners.
     */
    private static Drawable loadResourceDrawable(StyleAttributes styles, int resId) {
        if (resId == 0 && styles.getContext() == null) {
            return null;
        }
        Resources resources = styles.getContext().getResources();
        if (styles.isSquare()) {
            return resources.getDrawable(resId);
        } else {
            RoundedBitmapDrawable newDrawable = RoundedBitmapDrawableFactory.create(resources, BitmapFactory.decodeResource(resources, resId));
            newDrawable.setCornerRadius(styles.getCornerRadii()[0]);
            return newDrawable;
        }
    }

    /**
     * Returns null for 0, so that color adds no layer. A rounded fill is a ShapeDrawable painted
     * with FILL inside the stored radii.
     */
    private static Drawable createColorDrawable(StyleAttributes styles, int color) {
        if (color == 0) {
            return null;
        }
        if (styles.isSquare()) {
            return new ColorDrawable(color);
        } else {
            RoundRectShape newRect = new RoundRectShape(styles.getCornerRadii(), null, null);
            ShapeDrawable colorDrawable = new ShapeDrawable(newRect);
            colorDrawable.getPaint().setColor(color);
            colorDrawable.getPaint().setStyle(Paint.Style.FILL);
            return colorDrawable;
        }
    }

    /**
     * Draws the border as a filled ring. The outer edge follows the corner radii, and the inner
     * edge is inset by the stroke width on every side with the same radii. Example: a width of 2px
     * gives a 2px ring. Both width and color must be nonzero.
     */
    private static Drawable addStroke(StyleAttributes styles, Drawable initDraw) {
        Drawable result = initDraw;
        float borderSize = styles.getStrokeWidth();
        int strokeColor = styles.getStrokeColor();
        if (borderSize == 0 || strokeColor == 0)
            return result;

        ShapeDrawable colorDrawable;

        float[] outR = styles.getCornerRadii();
        RectF inset = new RectF(borderSize, borderSize, borderSize, borderSize);
        float[] inR = outR;
        RoundRectShape shape = new RoundRectShape(outR, inset, inR);
        colorDrawable = new ShapeDrawable(shape);
        colorDrawable.getPaint().setColor(strokeColor);
        colorDrawable.getPaint().setStyle(Paint.Style.FILL);

        if (initDraw != null) {
            List<Drawable> layers = new ArrayList<Drawable>();
            layers.add(initDraw);
            layers.add(colorDrawable);

            // LayerDrawable draws the first element at the bottom, so the ring sits on top of the
            // fill.
            result = new LayerDrawable(layers.toArray(new Drawable[2]));
        } else {
            result = colorDrawable;
        }
        return result;
    }

    private static Drawable addInnerAlpha(StyleAttributes styles, Drawable initDraw) {
        int alpha = styles.getBackgroundAlpha();
        return applyAlpha(styles, initDraw, alpha);
    }

    /**
     * Darkens by layering black with the given alpha (0 to 255) over the drawable. Example: 25
     * gives about a 10% darkening. A null input stays null, so an overlay never appears without a
     * base.
     */
    private static Drawable applyAlpha(StyleAttributes styles, Drawable initDraw, int alpha) {
        if (initDraw == null)
            return null;
        if (alpha == 0)
            return initDraw;

        Drawable result = initDraw;
        // This argb value is nonzero whenever alpha is nonzero, so createColorDrawable returns a
        // real layer. The overlay follows the same corner radii as the fill.
        Drawable alphaColor = createColorDrawable(styles, Color.argb(alpha, 0, 0, 0));

        List<Drawable> layers = new ArrayList<Drawable>();
        layers.add(initDraw);
        layers.add(alphaColor);

        result = new LayerDrawable(layers.toArray(new Drawable[2]));
        return result;
    }

    /**
     * Unset state colors fall back to the normal color. The normal color falls back to the
     * TextView's current default color. The result is null only when every resolved value is 0.
     */
    public static ColorStateList createTextColors(TextView textView, StyleAttributes styles) {
        int normal = styles.getTextNormalColor() == 0 ? textView.getTextColors().getDefaultColor() : styles.getTextNormalColor();
        int pressed = styles.getTextPressedColor() == 0 ? normal : styles.getTextPressedColor();
        int focused = styles.getTextFocusedColor() == 0 ? normal : styles.getTextFocusedColor();
        int selected = styles.getTextSelectedColor() == 0 ? normal : styles.getTextSelectedColor();
        int disabled = styles.getTextDisabledColor() == 0 ? normal : styles.getTextDisabledColor();

        if (normal == 0 && pressed == 0 && focused == 0 && selected == 0 && disabled == 0) {
            return null;
        }

        // Parallel to states below. ColorStateList picks the first matching spec, so the priority
        // is pressed, then selected, then focused, then disabled, with the last entry as the
        // default.
        int[] colors = new int[] {
                pressed,
                selected,
                focused,
                disabled,
                normal
        };

        int[][] states = new int[][] {
                new int[] {
                        android.R.attr.state_pressed, -android.R.attr.state_selected
                },
                new int[] {
                    android.R.attr.state_selected
                }, // selected
                new int[] {
                    android.R.attr.state_focused
                }, // focused
                new int[] {
                    -android.R.attr.state_enabled
                }, // disabled
                new int[] {}
        };

        ColorStateList colorList = new ColorStateList(states, colors);

        return colorList;
    }

    /**
     * Keeps any state color in the existing list that differs from its default color, and replaces
     * those equal to the default with textColor. Example: default black and disabled gray, tinted
     * blue, give blue for pressed, selected, focused and default, and gray for disabled. textColor
     * 0 returns the existing list.
     */
    public static ColorStateList createTintedTextColors(TextView textView, int textColor) {
        if (textColor == 0) {
            return textView.getTextColors();
        }
        int[][] states = new int[][] {
                new int[] {
                        android.R.attr.state_pressed, -android.R.attr.state_selected
                },
                new int[] {
                    android.R.attr.state_selected
                }, // selected
                new int[] {
                    android.R.attr.state_focused
                }, // focused
                new int[] {
                    -android.R.attr.state_enabled
                }, // disabled
                new int[] {}
        };

        ColorStateList colorList = textView.getTextColors();
        int origColor = colorList.getDefaultColor();

        // textColor is passed as the fallback, so a state that matches no spec in the old list
        // also becomes textColor.
        int pressed = colorList.getColorForState(states[0], textColor);
        pressed = pressed == origColor ? textColor : pressed;

        int selected = colorList.getColorForState(states[1], textColor);
        selected = selected == origColor ? textColor : selected;

        int focused = colorList.getColorForState(states[2], textColor);
        focused = focused == origColor ? textColor : focused;

        int disabled = colorList.getColorForState(states[3], textColor);
        disabled = disabled == origColor ? textColor : disabled;

        int[] colors = new int[] {
                pressed,
                selected,
                focused,
                disabled,
                textColor
        };

        colorList = new ColorStateList(states, colors);
        return colorList;
    }

}
