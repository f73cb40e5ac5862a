/*
 * Clears the parent CollapsingToolbarLayout's stored window insets through reflection before
 * layout when the window asks for both fullscreen and stable layout, so the parent lays out
 * without them. Above Lollipop this happens on the first layout only; on lower levels the check
 * repeats on every layout.
 */
package com.sollenex.fund.commonlib.ui.widget;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.google.android.material.appbar.CollapsingToolbarLayout;

import java.lang.reflect.Field;

public class CompatCollapsingToolbarLayout extends CollapsingToolbarLayout {
    private boolean insetsFixed;

    public CompatCollapsingToolbarLayout(Context context) {
        this(context, null);
    }

    public CompatCollapsingToolbarLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CompatCollapsingToolbarLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (!insetsFixed) {
            // Both flags must be set; either one alone does nothing.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT
                    && (getWindowSystemUiVisibility() & (View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE))
                    == (View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE)) {
                try {
                    // Depends on the private field name mLastInsets; if reflection fails the stack
                    // trace is printed and layout goes on unchanged.
                    Field mLastInsets = CollapsingToolbarLayout.class.getDeclaredField("mLastInsets");
                    mLastInsets.setAccessible(true);
                    mLastInsets.set(this, null);
                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }

            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                insetsFixed = true;
            }
        }
        super.onLayout(changed, left, top, right, bottom);
    }
}
