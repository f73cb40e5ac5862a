/*
 * Static helpers that read colors and drawables from themes and resources, pick calls by API
 * level, and convert dp to pixels. Each function works on its own, except that getThemeColor
 * reuses getColor and setSelectableBackground reuses getSelectableBackground.
 */
package com.rensara.design.util

import android.content.Context
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.util.TypedValue
import android.view.View
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import kotlin.jvm.JvmStatic

class ResourceUtils {
    companion object {
        @JvmStatic
        fun getThemeAttrColor(attr: Int, theme: Resources.Theme): Int {
            val typedArray = theme.obtainStyledAttributes(intArrayOf(attr))
            // An attribute the theme does not define yields 0.
            val c = typedArray.getColor(0, 0)
            typedArray.recycle()
            return c
        }

        @JvmStatic
        fun getThemeColor(context: Context, attr: Int): Int {
            val value = TypedValue()
            context.theme.resolveAttribute(attr, value, true)
            // A nonzero resourceId means the attribute referred to a color resource, which is
            // loaded with the theme; otherwise data holds the literal color value.
            return if (value.resourceId != 0) getColor(context, value.resourceId) else value.data
        }

        @JvmStatic
        fun getSelectableBackground(context: Context): Drawable? {
            val typedArray = context.obtainStyledAttributes(intArrayOf(android.R.attr.selectableItemBackground))
            val d = typedArray.getDrawable(0)
            typedArray.recycle()
            return d
        }

        @JvmStatic
        fun setSelectableBackground(view: View) {
            // A View's foreground is only settable from API 23, so older versions get the ripple
            // as the background instead, replacing any existing one.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val context = view.context
                view.foreground = getSelectableBackground(context)
            } else {
                val context = view.context
                view.background = getSelectableBackground(context)
            }
        }

        @JvmStatic
        fun getDrawable(context: Context, @DrawableRes resId: Int): Drawable {
            return context.resources.getDrawable(resId, context.theme)
        }

        @JvmStatic
        fun getColor(context: Context, @ColorRes resId: Int): Int {
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                context.resources.getColor(resId, context.theme)
            } else {
                context.resources.getColor(resId)
            }
        }

        @JvmStatic
        fun applyCornerRadius(drawable: Drawable, radius: Float): Drawable {
            // Only GradientDrawable corner radii change, and they change in place; other drawables
            // are returned unchanged.
            if (drawable is GradientDrawable) {
                drawable.cornerRadius = radius
            }
            return drawable
        }

        @JvmStatic
        fun dpToPxFloat(context: Context, dp: Float): Float {
            // Keeps the +0.5 offset inside the float result: 5dp at density 2 gives 10.5.
            return dp * context.resources.displayMetrics.density + 0.5f
        }

        @JvmStatic
        fun dpToPx(context: Context, dp: Float): Int {
            // Adding 0.5 before truncating rounds to the nearest pixel: 5dp at density 1.5 gives
            // 7.5 + 0.5 = 8.
            return (dp * context.resources.displayMetrics.density + 0.5f).toInt()
        }
    }
}
