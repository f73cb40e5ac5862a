/*
 * Zero-size placeholder view that draws nothing and ignores setVisibility, holding a layout
 * resource id and a weak reference to an inflated view.
 */
package com.rensara.design

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.View
import androidx.annotation.LayoutRes
import java.lang.ref.WeakReference

class SnowballViewStub @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    View(context, attrs, defStyleAttr) {

    @field:LayoutRes
    var inflateViewRes: Int = 0
        set(value) {
            // Once hasInflate is true, further assignments are ignored. During init it is already
            // false, because it is declared above the init block.
            if (!hasInflate) {
                field = value
            }
        }

    var hasInflate: Boolean = false
        private set

    /**
     * The reference is weak, so view returns null before any view is set or once the inflated view
     * is collected.
     */
    private var inflatedView: WeakReference<View>? = null

    init {
        context.theme.obtainStyledAttributes(
            attrs, R.styleable.SnowballViewStub, 0,
            R.style.DesignTheme
        ).apply {
            try {
                inflateViewRes = getResourceId(R.styleable.SnowballViewStub_inflate_layout, 0)
            } finally {
                recycle()
            }
        }
        setWillNotDraw(true)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Both specs are ignored, so the size is always 0 by 0 whatever the parent offers.
        setMeasuredDimension(0, 0)
    }

    val view: View?
        get() = inflatedView?.get()

    @SuppressLint("MissingSuperCall")
    override fun draw(canvas: Canvas) {
    }

    override fun dispatchDraw(canvas: Canvas) {
    }

    /**
     * Calls are dropped, so the visibility stays as it was.
     */
    @Deprecated(message = "Use hide or show method")
    override fun setVisibility(visibility: Int) {
    }
}
