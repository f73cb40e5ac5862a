/*
 * Placeholder layout that shows an image, a description and an extra text for either an empty
 * state or a network state. The constructor inflates a layout into itself, keeps its
 * SnowballViewStub and loads the texts and drawables for both states from attributes. Assigning
 * viewMode copies the matching set into the child views through updateViews.
 */
package com.rensara.design

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.rensara.design.util.inflate

class SnowballEmptyView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    companion object {
        const val MODE_EMPTY = 0
        const val MODE_NETWORK = 1
    }

    /**
     * The initial value does not run the setter, so nothing is copied into the child views until
     * viewMode is assigned.
     */
    var viewMode: Int = MODE_EMPTY
        set(value) {
            field = value
            updateViews()
        }

    var fadeDuration : Long = 300L
        set(value) {
            if (field == value){
                return
            }
            field = value
        }

    private var imageView: ImageView? = null
    private var descriptionView: TextView? = null
    private var extraView: TextView? = null

    var descEmpty: String? = null
    var descNetwork: String? = null
    var extra: String? = null

    var imageDrawableEmpty: Drawable? = null
    var imageDrawableNetwork: Drawable? = null

    private val stubView: SnowballViewStub

    init {
        // The !! throws if the inflated layout has no SnowballViewStub with this id.
        stubView = context.inflate<View>(
            R.layout.design_stub_error_view,
            this,
            true
        ).findViewById<SnowballViewStub>(R.id.stub_error_view)!!

        loadAttributes(context, attrs)

    }

    private fun loadAttributes(context: Context, attrs: AttributeSet?) {
        context.theme.obtainStyledAttributes(
            attrs, R.styleable
                .SnowballEmptyView, 0, R.style.DesignTheme
        ).apply {
            try {
                // getString and getDrawable return null when the attribute is unset, so that mode
                // then shows no text or image.
                descEmpty = getString(R.styleable.SnowballEmptyView_text_empty)
                descNetwork = getString(R.styleable.SnowballEmptyView_text_network)
                extra = getString(R.styleable.SnowballEmptyView_text_extra)

                imageDrawableEmpty = getDrawable(R.styleable.SnowballEmptyView_image_empty)
                imageDrawableNetwork = getDrawable(R.styleable.SnowballEmptyView_image_network)
            } finally {
                recycle()
            }
        }
    }

    /**
     * Values other than the two constants change nothing. Each write is skipped while its view is
     * null, and extra is used in both modes. Later edits to the texts or drawables appear only
     * after viewMode is reassigned.
     */
    private fun updateViews() {
        when (viewMode) {
            MODE_EMPTY -> {
                imageView?.setImageDrawable(imageDrawableEmpty)

                descriptionView?.text = descEmpty
                extraView?.text = extra
            }

            MODE_NETWORK -> {
                imageView?.setImageDrawable(imageDrawableNetwork)

                descriptionView?.text = descNetwork
                extraView?.text = extra
            }
        }

    }

    /**
     * The listener is stored even when extraView is null, and in that case no view receives it.
     */
    var extraListener: View.OnClickListener? = null
        set(value) {
            field = value
            extraView?.setOnClickListener(value)
        }
}
