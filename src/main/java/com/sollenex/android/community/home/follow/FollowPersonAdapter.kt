/*
 * Binds FollowPersonBean items into the item_follow_persons row of a RecyclerView. Each row shows
 * a shortened screen name, an avatar and an unread dot, and a person who is live also gets a
 * looping Lottie animation and a border. Items are typed as Any and cast when bound, so the list
 * may hold only FollowPersonBean. markItemRead sets the bean's flag and rebinds that one row,
 * which hides its dot. Name shortening gives a width of 2 to each character in U+4E00..U+9FBF and
 * a width of 1 to every other character, and it caps the name at a width of 8 plus an ellipsis.
 */
package com.sollenex.android.community.home.follow

import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.rensara.framework.image.view.NetImageView
import com.sollenex.android.R
import com.sollenex.android.base.util.ImageLoader
import com.sollenex.android.community.model.FollowPersonBean
import java.io.File
import java.util.regex.Pattern

class FollowPersonAdapter(data: List<Any>?) :
    BaseQuickAdapter<Any, BaseViewHolder>(R.layout.item_follow_persons, data) {

    override fun convert(helper: BaseViewHolder, item: Any) {
        // The cast throws ClassCastException for any item that is not a FollowPersonBean.
        convertItem(helper, item as FollowPersonBean);
    }

    protected fun convertItem(helper: BaseViewHolder, item: FollowPersonBean) {
        helper.setText(R.id.tv_user_name, truncateName(item.user?.screenName))
        ImageLoader.loadImage(helper.getView<NetImageView>(R.id.iv_avatar), item.user?.profileLargeImageUrl)
        if (item.isRead) {
            helper.setVisible(R.id.view_unread, false)
        } else {
            helper.setVisible(R.id.view_unread, true)
        }

        val lottieView = helper.getView<LottieAnimationView>(R.id.lottie_view)
        if (item.isLiveOn) {
            helper.setVisible(R.id.layout_live, true)
            helper.setVisible(R.id.lottie_view, true)
            // Live state takes priority over the read flag: the unread dot is hidden even when the
            // person is still unread.
            helper.setVisible(R.id.view_unread, false)
            helper.setVisible(R.id.view_live_border, true)
            lottieView.setAnimation(getLiveAnimationPath())
            lottieView.repeatCount = LottieDrawable.INFINITE
            lottieView.playAnimation()
        } else {
            helper.setVisible(R.id.layout_live, false)
            helper.setVisible(R.id.lottie_view, true)
            helper.setVisible(R.id.view_live_border, false)
            lottieView.pauseAnimation()
            lottieView.clearAnimation()
        }
    }

    fun markItemRead(pos: Int, item: FollowPersonBean) {
        item.isRead = true
        notifyItemChanged(pos)
    }

    private fun getLiveAnimationPath(): String {
        return "lottie" + File.separator + "follow" + File.separator + "live_on.json"
    }

    /**
     * Returns the name unchanged when it is null or fits within the width. Otherwise it cuts at
     * the last character that still fits. For "ABCDEFGHIJ", width 8 is reached at index 7, giving
     * "ABCDEFGH...". For "ABCDEFG" followed by a CJK character, that character would bring the
     * width to 9, so the result is "ABCDEFG...".
     */
    private fun truncateName(screenName: String?): String? {
        if (screenName == null || getDisplayLength(screenName) <= MAX_NAME_LENGTH) return screenName
        var length: Int
        var nameLength = 0;
        for (i in 0 until screenName.length) {
            length = nameLength + if (isChineseChar(screenName[i])) 2 else 1
            if (length == MAX_NAME_LENGTH) {
                return "${screenName.subSequence(0, i + 1)}..."
            } else if (length > MAX_NAME_LENGTH) {
                return "${screenName.subSequence(0, i)}..."
            }
            nameLength = length
        }
        return screenName
    }

    //是否是中文字符
    private fun isChineseChar(c: Char): Boolean {
        val matcher = Pattern.compile("[\\u4E00-\\u9FBF]+")
            .matcher(c.toString())
        // find() on a one-character string is true only when that character falls in
        // U+4E00..U+9FBF.
        return matcher.find()
    }

    //字符串长度(汉字两个字节长度)
    private fun getDisplayLength(text: CharSequence): Int {
        var length = 0
        for (i in 0 until text.length) {
            length += if (isChineseChar(text[i])) 2 else 1
        }
        return length
    }

    companion object {
        private const val MAX_NAME_LENGTH = 8
    }
}
