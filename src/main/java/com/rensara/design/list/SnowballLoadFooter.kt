/*
 * A concrete load-more footer that shows a status line and a spinning icon. The constructor
 * inflates the footer layout into this view and builds an endless one-second rotation on the icon.
 * onLoading starts the spin and onFinish cancels it. The other hooks only change the status text.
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

/**
 * 底部刷新加载更多
 */
class SnowballLoadFooter : BaseLoadMoreView {
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(
            context: Context,
            attrs: AttributeSet?,
            defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
        val view = context.inflate<View>(R.layout.design_view_load_footer, this, true)
        // The !! makes construction fail at once if the layout lacks either id.
        descText = view.findViewById<TextView>(R.id.tv_desc)!!
        loadingIcon = view.findViewById<ImageView>(R.id.iv_image)!!
        // 0 to 360 degrees, restarted with a linear interpolator, gives a steady spin with no
        // pause at each wrap.
        rotateAnimator = ObjectAnimator.ofFloat(loadingIcon, "rotation", 0f, 360f)
        rotateAnimator.repeatCount = ObjectAnimator.INFINITE
        rotateAnimator.repeatMode = ObjectAnimator.RESTART
        rotateAnimator.interpolator = LinearInterpolator()
        rotateAnimator.duration = 1000
    }

    private val descText: TextView
    private val loadingIcon: ImageView
    private val rotateAnimator: ObjectAnimator

    /**
     * The finished or failed text stays up for 500 ms before the layout closes the footer.
     */
    override fun getFinishDelay(): Int = 500

    override fun getLoadMoreView(): View {
        // The layout was inflated into this view, so the footer is this view itself.
        return this
    }

    override fun setNoMoreData(success: Boolean) {
        if (success){
            descText.text = context.getString(R.string.design_text_load)
        } else {
            descText.text = context.getString(R.string.design_text_load_empty)
        }
    }

    override fun onIdle() {
        descText.text = context.getString(R.string.design_text_load)
    }

    override fun onMoving(isDragging: Boolean, percent: Float, offset: Int) {

    }

    override fun onFinish(success: Boolean) {
        // cancel stops the icon at its current angle rather than jumping to the end value.
        rotateAnimator.cancel()
        if (success){
            descText.text = context.getString(R.string.design_text_load_finish)
        } else {
            descText.text = context.getString(R.string.design_text_load_failed)
        }
    }

    override fun onReleaseToLoad() {
        descText.text = context.getString(R.string.design_text_release_load)
    }

    override fun onStartAnimator() {

    }

    override fun onLoading() {
        // Each load restarts the spin from 0 degrees.
        rotateAnimator.start()
        descText.text = context.getString(R.string.design_text_loading)
    }
}
