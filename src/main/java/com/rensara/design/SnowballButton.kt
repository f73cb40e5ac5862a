/*
 * Styled text button that turns a mode, a corner radius and a ripple flag from XML attributes into
 * its background and foreground. The constructor stores the attributes through the properties and
 * then calls applyMode. For the holo and primary modes, applyMode loads an enabled and a disabled
 * drawable and merges them in createStateBackground. Later changes to mode, radius, enableRipper
 * or ripperDrawable are only stored until applyMode runs again.
 */
package com.rensara.design

import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.StateListDrawable
import android.os.Build
import android.util.AttributeSet
import androidx.annotation.IntDef
import androidx.annotation.RequiresApi
import androidx.appcompat.widget.AppCompatTextView
import com.rensara.design.util.ResourceUtils

class SnowballButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {

    /**
     * The IntDef is source-retained, so lint limits values annotated with Mode to the three
     * constants below and nothing of it survives to runtime.
     */
    @Retention(AnnotationRetention.SOURCE)
    @IntDef(MODE_DEFAULT, MODE_HOLO, MODE_PRIMARY)
    annotation class Mode

    companion object {
        const val MODE_DEFAULT = 0
        const val MODE_HOLO = 1
        const val MODE_PRIMARY = 2
    }

    @Mode
    var mode: Int = MODE_DEFAULT
        set(value) {
            field = value
        }

    var radius: Float = 0f
        set(value) {
            field = value
        }

    /**
     * Read only by applyMode, and ignored below API 23.
     */
    var enableRipper: Boolean = true

    private var enabledBackground: Drawable? = null
    private var disabledBackground: Drawable? = null

    var ripperDrawable : Drawable? = null

    init {
        ripperDrawable = ResourceUtils.getSelectableBackground(this.context)

        context.theme.obtainStyledAttributes(
            attrs, R.styleable.SnowballButton, 0,
            R.style.DesignTheme
        ).apply {
            try {
                mode = getInt(R.styleable.SnowballButton_mode, MODE_DEFAULT)

                // getDimension returns pixels, so 8dp on a density-2 screen gives 16f.
                radius = getDimension(R.styleable.SnowballButton_radius, 0f)

                enableRipper = getBoolean(R.styleable.SnowballButton_ripper, true)
            } finally {
                recycle()
            }
        }
        applyMode()
    }

    fun applyMode() {
        // MODE_DEFAULT, and any other value, falls through and leaves the background and text
        // colour as they are.
        when (mode) {
            MODE_HOLO -> {
                enabledBackground = ResourceUtils.getDrawable(context, R.drawable.design_background_button_holo)
                disabledBackground = ResourceUtils.getDrawable(context, R.drawable.design_background_button_holo_disable)
                createStateBackground()
            }

            MODE_PRIMARY -> {
                enabledBackground = ResourceUtils.getDrawable(context, R.drawable.design_background_button_primary)
                disabledBackground = ResourceUtils.getDrawable(context, R.drawable.design_background_button_primary_disable)
                createStateBackground()
                setTextColor(
                    ResourceUtils.getColor(
                        context, R.color.design_blk_255
                    )
                )
            }
        }

        // View.foreground can be set only from API 23, hence the version guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            setRipper(enableRipper)
        }
    }

    @RequiresApi(Build.VERSION_CODES.M)
    private fun setRipper(show: Boolean){
        if (show){
            foreground = ripperDrawable
        } else {
            foreground = null
        }
    }

    /**
     * StateListDrawable uses the first state set that matches, so enabled is added before
     * not-enabled (the negated attribute id). Either drawable may be null and is then left out.
     * Each one passes through applyCornerRadius with the current radius.
     */
    private fun createStateBackground() {
        val stateListDrawable = StateListDrawable()
        enabledBackground?.let {
            stateListDrawable.addState(
                intArrayOf(android.R.attr.state_enabled),
                ResourceUtils.applyCornerRadius(it, radius)
            )
        }
        disabledBackground?.let {
            stateListDrawable.addState(
                intArrayOf(-android.R.attr.state_enabled),
                ResourceUtils.applyCornerRadius(it, radius)
            )
        }
        background = stateListDrawable
    }
}
