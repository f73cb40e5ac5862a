/*
 * Shows a certification icon with a description and an optional trailing arrow, from a layout that
 * every constructor inflates into this FrameLayout. setCertificationInfo prefers a non-empty URL
 * over a drawable resource, and -1 means no resource.
 */
package com.sollenex.android.community.widget

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.rensara.framework.image.view.NetImageView
import com.rensara.framework.utils.ext.bindView
import com.sollenex.android.R

class UserCertificationView : FrameLayout {
    constructor(context: Context) : super(context) {
        inflate(context, R.layout.user_certification, this)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        inflate(context, R.layout.user_certification, this)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        inflate(context, R.layout.user_certification, this)
    }

    private val mImageView: NetImageView by bindView(R.id.certification_icon)
    private val mdesc: TextView by bindView(R.id.certification_desc)
    private val mArrow: ImageView by bindView(R.id.arrow)

    /**
     * The description is always set. If the URL is empty and imageRes is -1, the icon is not
     * touched and keeps whatever it showed before, for example from an earlier call when the view
     * is reused.
     */
    fun setCertificationInfo(imageRes: Int, url: String, des: String) {
        mdesc.text = des
        if (!TextUtils.isEmpty(url)) {
            mImageView.loadUrl(url)
        } else if (imageRes != -1) {
            mImageView.loadResource(imageRes)
        }
    }

    /**
     * GONE rather than INVISIBLE, so a hidden arrow takes up no space.
     */
    fun setArrowShow(isShow: Boolean) {
        if (isShow) {
            mArrow.setVisibility(View.VISIBLE)
        } else {
            mArrow.setVisibility(View.GONE)
        }
    }
}
