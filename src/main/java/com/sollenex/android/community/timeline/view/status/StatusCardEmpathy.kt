/*
 * Shows a row of overlapping avatars with a caption, but only for statuses whose from value is
 * "utl_hot" and whose common emotion has a non-empty user list; every other status hides the image
 * view. bindStatus picks up to three avatar URLs and the description, then passes them through
 * setImagesData and showInfo into the OverlapImagesView.
 */
package com.sollenex.android.community.timeline.view.status

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.rensara.framework.utils.ext.bindView
import com.sollenex.android.R
import com.sollenex.android.commonui.util.ResourceUtil
import com.sollenex.android.community.model.Status
import com.sollenex.android.community.model.User
import com.sollenex.android.community.widget.OverlapImagesView
import java.util.ArrayList

class StatusCardEmpathy : FrameLayout {

    /**
     * Resolved lazily through bindView, which works once one of the constructors has inflated the
     * layout.
     */
    private val mOverlapImages: OverlapImagesView by bindView(R.id.overlap_images)
    /**
     * Overwritten with status.from on every bindStatus call.
     */
    var source: String = ""

    /**
     * Each constructor inflates the same layout into this view.
     */
    constructor(context: Context): super(context) {
        View.inflate(context, R.layout.widget_status_card_empathy, this)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        View.inflate(context, R.layout.widget_status_card_empathy, this)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int)
            : super(context, attrs, defStyleAttr) {
        View.inflate(context, R.layout.widget_status_card_empathy, this)
    }

    fun bindStatus(status: Status) {
        source = status.from
        if ("utl_hot" == source) {
            if (status.commonEmotion != null && status.commonEmotion.userList != null && status.commonEmotion.userList.size > 0) {
                val mImagesList = arrayListOf<String>()
                // Caps the avatar count at three: five users give 3, two users give 2.
                val size = if (status.commonEmotion.userList.size <= 3) {
                    status.commonEmotion.userList.size
                } else {
                    3
                }
                for (i in 0 until size) {
                    // Only the first size users are read, and each is cast to User to get its
                    // default profile image URL.
                    val user = status.commonEmotion.userList.get(i) as User
                    mImagesList.add(user.profileDefaultImageUrl)
                }
                setImagesData(mImagesList)
                // A null or empty description becomes an empty caption.
                val mResultTxt: String = if (!TextUtils.isEmpty(status.commonEmotion.description) ) {
                    status.commonEmotion.description
                } else {
                    ""
                }
                // context is cast to Activity for the theme color lookup, so this path throws
                // ClassCastException unless the view was created with an Activity context.
                showInfo(mResultTxt, 13F, ResourceUtil.getThemeColor(R.attr.attr_my_viewpager_indicator_color, context as Activity))
                mOverlapImages.visibility = View.VISIBLE
                return
            }
        }
        mOverlapImages.visibility = View.GONE
    }

    fun setImagesData(mImagesList: ArrayList<String>) {
        // The image count is set to 3 whatever the list holds.
        mOverlapImages.setImagesNum(3)
        mOverlapImages.setImagesUrls(mImagesList)
        mOverlapImages.layoutImages(12F, 20F, true)
    }

    fun showInfo(info: String, textSize: Float, textColor: Int) {
        mOverlapImages.setDetailInfo(info, textSize, textColor)
    }
}
