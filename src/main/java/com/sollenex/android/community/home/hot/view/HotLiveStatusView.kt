/*
 * Shows one live-status card, inflating widget_live_status_view into this FrameLayout from every
 * constructor so the child views exist before anything reads them. bind is the single entry point:
 * it sets the status row through setTvLiveStatusText, then the time text, title and speaker line
 * from one RoadShowFetchData.
 */
package com.sollenex.android.community.home.hot.view

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.rensara.framework.utils.ext.bindView
import com.sollenex.android.R
import com.sollenex.android.community.model.RoadShowFetchData
import pl.droidsonroids.gif.GifImageView

class HotLiveStatusView : FrameLayout {

    private val circlePoint: GifImageView by bindView(R.id.circle_point_gif)
    private val tvLiveStatus: TextView by bindView(R.id.tv_live_status)
    private val tvLiveTime: TextView by bindView(R.id.tv_live_time)
    private val tvLiveContent: TextView by bindView(R.id.tv_live_content)
    private val tvLiveUser: TextView by bindView(R.id.tv_live_user)

    constructor(context: Context) : super(context) {
        View.inflate(getContext(), R.layout.widget_live_status_view, this)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        View.inflate(getContext(), R.layout.widget_live_status_view, this)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        View.inflate(getContext(), R.layout.widget_live_status_view, this)
    }

    /**
     * Fills every text field from data on each call, so a recycled view shows no leftovers from an
     * earlier item.
     */
    fun bind(data: RoadShowFetchData) {
        setTvLiveStatusText(data)
        tvLiveTime.setText(data.timeDes)
        tvLiveContent.setText(data.title)
        // TextUtils.isEmpty treats null and "" alike. For example, speaker "Lee" with speakerTitle
        // "Host" gives "Lee · Host", while a null or empty title gives just "Lee".
        if (!TextUtils.isEmpty(data.speakerTitle)) {
            tvLiveUser.text = data.speaker + " · " + data.speakerTitle
        } else {
            tvLiveUser.text = data.speaker
        }
    }

    /**
     * Both branches set the same iconText, and only the point's visibility depends on status. GONE
     * rather than INVISIBLE lets the status text take up the point's space when it is hidden.
     */
    fun setTvLiveStatusText(data: RoadShowFetchData) {
        // status 1: live, show the blinking point
        if (data.status == 1) {
            circlePoint.visibility = View.VISIBLE
            tvLiveStatus.setText(data.iconText)
        } else {
            circlePoint.visibility = View.GONE
            tvLiveStatus.setText(data.iconText)
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
    }
}
