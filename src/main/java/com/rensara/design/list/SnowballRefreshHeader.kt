/*
 * Refresh header that shows an icon, a status line and a last-update line, driven through the
 * BaseRefreshView callbacks. While the user drags, the icon turns in step with the pull. During
 * refreshing, a looping animator spins it. On finish, the spin stops and the header writes either
 * the update time or a failure text.
 */
package com.rensara.design.list

import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.TextView
import com.rensara.design.R
import com.rensara.design.util.inflate
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class SnowballRefreshHeader @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseRefreshView(context, attrs, defStyleAttr) {

    private val imageView: ImageView
    private val descView: TextView
    private val lastUpdateView: TextView

    private val rotateAnimator: ObjectAnimator

    init {
        val view = context.inflate<View>(R.layout.design_view_refresh_header, this, true)
        imageView = view.findViewById<ImageView>(R.id.iv_image)!!
        descView = view.findViewById<TextView>(R.id.tv_desc)!!
        lastUpdateView = view.findViewById<TextView>(R.id.tv_last_update)!!

        // One full turn per 1000 ms at constant speed, restarting from 0 each cycle and repeating
        // until onFinish cancels it.
        rotateAnimator = ObjectAnimator.ofFloat(imageView, "rotation", 0F, 360F).apply {
            repeatCount = ObjectAnimator.INFINITE
            repeatMode = ObjectAnimator.RESTART
            interpolator = LinearInterpolator()
            duration = 1000
        }
    }

    override fun getRefreshView(): View = this

    override fun onStartAnimator() {
    }

    override fun onIdle() {
        descView.text = context.getString(R.string.design_text_refresh)
    }

    override fun onMoving(isDragging: Boolean, percent: Float, offset: Int) {
        // Rotation follows the pull fraction, so percent 0.25 gives 90 degrees. From percent 1
        // onward, the last angle is kept.
        if (percent < 1) {
            imageView.rotation = percent * 360
        }
    }

    override fun onReleased() {
        descView.text = context.getString(R.string.design_text_release_refresh)
    }

    override fun onRefreshing() {
        rotateAnimator.start()
        descView.text = context.getString(R.string.design_text_refreshing)
    }

    override fun onFinish(success: Boolean) {
        // Cancelling leaves the icon at whatever angle the spin had reached.
        rotateAnimator.cancel()
        if (success) {
            // Formatted in the device's default locale as month-day and 24-hour hours:minutes. The
            // time is written only on success, so a failed refresh keeps the previous last-update
            // text.
            val sDataFormat = SimpleDateFormat("MM-dd HH:mm", Locale.getDefault())
            lastUpdateView.text =
                context.getString(R.string.design_text_last_update, sDataFormat.format(Date()))
            descView.text =
                context.getString(R.string.design_text_refresh_finish)
        } else {
            descView.text = context.getString(R.string.design_text_refresh_failed)
        }
    }

    override fun getFinishDelay(): Int = 500

    companion object
}
