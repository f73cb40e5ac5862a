/*
 * Inflates the hot-audio describe layout into this FrameLayout and sets up its rating bar. Each of
 * the three constructors inflates the layout first and then calls setCustomRatingBar(2), so the
 * views bound by id exist before the rating bar is configured.
 */
package com.sollenex.android.community.home.hot.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.rensara.framework.utils.ext.bindView
import com.sollenex.android.R

class BaseDescribeView : FrameLayout {

    private val mCourseRecyclerView: RecyclerView by bindView(R.id.hot_audio_course_rv)
    private val mPeopleRecyclerView: RecyclerView by bindView(R.id.hot_audio_people_rv)
    private val mRatingBar: CustomRatingBar by bindView(R.id.custom_rating_bar)

    constructor(context: Context) : super(context) {
        inflate(getContext(), R.layout.widget_hot_audio_describe, this)
        setCustomRatingBar(2)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        inflate(getContext(), R.layout.widget_hot_audio_describe, this)
        setCustomRatingBar(2)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        inflate(getContext(), R.layout.widget_hot_audio_describe, this)
        setCustomRatingBar(2)
    }

    /**
     * Sets grey and blue star drawables for the empty and filled states and a count of five, then
     * assigns num to star; the constructors pass 2.
     */
    fun setCustomRatingBar(num: Int) {
        mRatingBar.setStarEmptyDrawable(ContextCompat.getDrawable(context, R.drawable.audio_star_grey))
        mRatingBar.setStarFillDrawable(ContextCompat.getDrawable(context, R.drawable.audio_star_blue))
        mRatingBar.setStarCount(5)
        mRatingBar.star = num
    }
}
