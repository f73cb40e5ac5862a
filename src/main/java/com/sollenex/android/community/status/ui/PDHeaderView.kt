/*
 * Builds the header of a post detail screen from a Status. bind first reads the stored font-size
 * level, shows the private marker, the user info and the controversial tag. It then takes one of
 * two paths: the news-card path, which returns early, or the normal path, which fills the cover or
 * title, content, hashtag card, reward button and recommendation. The status, activity and font
 * level are kept in fields so later calls can use them, and bind must run before any method that
 * reads status. The other public methods forward data that arrives later to the child views, or
 * report child positions and heights.
 */
package com.sollenex.android.community.status.ui

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import com.rensara.framework.message.MessageBus
import com.rensara.framework.utils.ext.bindView
import com.sollenex.android.R
import com.sollenex.android.base.legacy.SnowballPrefs
import com.sollenex.android.base.util.SNBHtmlUtil
import com.sollenex.android.base.util.StatusUtil
import com.sollenex.android.common.UrlRouter
import com.sollenex.android.commonui.text.TextSizeUtil
import com.sollenex.android.commonui.util.ResourceUtil
import com.sollenex.android.commonui.widget.XmlCustomLinearLayout
import com.sollenex.business.community.model.Offer
import com.sollenex.android.community.model.Original
import com.sollenex.business.community.model.QuoteCards
import com.sollenex.android.community.model.RewardCash
import com.sollenex.android.community.model.Status
import com.sollenex.android.community.model.StatusNews
import com.sollenex.android.community.status.ids.StatusId
import com.sollenex.android.community.timeline.view.status.StatusCardNews
import com.sollenex.android.community.timeline.view.status.StatusCardTagView
import com.sollenex.temp.AppBaseActivity
import com.sollenex.util.PrivilegeConfig

class PDHeaderView : FrameLayout {
    /**
     * Set only in bind; shouldShowReward, showRewardCashList and the news-card click read it, so
     * calling them before bind throws.
     */
    private lateinit var status: Status
    private lateinit var activity: AppBaseActivity
    /**
     * Also the fallback when no level is stored; bind and setFontSizeLevel replace it.
     */
    private var fontSizeLevel: Int = 1
    private var listener: PDShareView.ShareListener? = null

    private val privateView by bindView<View>(R.id.post_private_view)
    private val userView by bindView<PDUserInfoView>(R.id.post_user_info_view)
    private val controversialTag: XmlCustomLinearLayout by bindView(R.id.controversial_tag)
    private val columnView by bindView<PDColumnView>(R.id.post_column_view)
    private val coverView by bindView<PDCoverView>(R.id.post_cover_view)
    private val titleView by bindView<TextView>(R.id.post_title_view)
    private val contentView by bindView<PDContentView>(R.id.post_content_view)
    private val tagView by bindView<StatusCardTagView>(R.id.post_tag_view)
    private val rewardView by bindView<PDRewardView>(R.id.post_reward_view)
    private val recommendView by bindView<PDRecommendView>(R.id.post_recommend_view)

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        // The child views that bindView looks up by id come from this inflated layout.
        View.inflate(context, R.layout.post_detail_header_view, this)
    }

    fun bind(status: Status, hideCard: Boolean, activity: AppBaseActivity, listener: PDShareView.ShareListener) {
        this.status = status
        this.activity = activity
        this.fontSizeLevel = SnowballPrefs.getInstance().getInt(ResourceUtil.getString(R.string.key_font_size_level), 1)
        this.listener = listener

        if (status.isPrivate) {
            privateView.visibility = View.VISIBLE
        }

        userView.bindStatus(status, activity)

        controversialTag.visibility = if (status.isControversial) View.VISIBLE else View.GONE
        controversialTag.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                UrlRouter.openUrl("https://forum.example/productintroduce/ugc-terms/dispute", context)
            }
        })

        // When cards are not hidden and the first quote card has a target URL, only the news card
        // and recommendation are shown, and bind returns early. On that path cover, title,
        // content, tag and reward keep their layout state. With hideCard true this path is never
        // taken.
        var bindFlag = false
        if (status.quoteCards != null && status.quoteCards.size > 0 && !hideCard) {
            val card = status.quoteCards[0]
            // Only the first card is checked; TextUtils.isEmpty treats a null URL as empty, so
            // such a card falls through to the normal layout.
            if (!TextUtils.isEmpty((card as QuoteCards).targetUrl)) {
                bindNewsCard()
                bindFlag = true
            }
        }

        if (bindFlag) {
            return
        }

        // The cover wins over the title: a status with both shows only the cover, which applies
        // the font level itself. If both are empty, neither view's visibility is changed.
        if (!TextUtils.isEmpty(status.coverPic)) {
            titleView.visibility = View.GONE
            coverView.bind(status, this.fontSizeLevel)
            coverView.visibility = View.VISIBLE
        } else if (!TextUtils.isEmpty(status.title)) {
            coverView.visibility = View.GONE
            // The title holds HTML, so it is turned into styled text before display.
            val content = SNBHtmlUtil.fromHtml(status.title, titleView.context)
            titleView.text = content
            titleView.visibility = View.VISIBLE
            TextSizeUtil.applyTextSize(titleView, this.fontSizeLevel)
        }

        contentView.bind(status, hideCard, this.fontSizeLevel, activity)
        contentView.visibility = View.VISIBLE

        // Only the hashtag and new_private_fund card types get the tag view; other types leave it
        // as it was.
        if (status.card != null && (status.card.type == "hashtag" || status.card.type == "new_private_fund")) {
            tagView.bindCard(PrivilegeConfig.getInstance(), status.card, status.statusId, "statusdetail")
            tagView.visibility = View.VISIBLE
        }

        if (shouldShowReward()) {
            rewardView.setupRewardButton(status, activity, 1)
            rewardView.visibility = View.VISIBLE
        } else {
            rewardView.visibility = View.GONE
        }
        afterBind()
        // The recommendation is bound on both paths, here and inside bindNewsCard.
        bindRecommend()
    }

    private fun afterBind() {
    }

    private fun shouldShowReward(): Boolean {
        // The button shows only if the post takes rewards, has no offer, is not a bonus, is not
        // truncated and has a positive user id. Any one failing hides it.
        return status.isReward && status.offer == null && !status.isBonus && !status.isTruncated && status.userId > 0
    }

    fun bindColumn(column: Original) {
        columnView.bind(column)
        columnView.visibility = View.VISIBLE
    }

    fun showRewardCashList(cashList: List<RewardCash>) {
        // Reads rewardUserCount from the status stored by bind.
        rewardView.showRewardUsers(cashList, this.status.rewardUserCount)
    }

    fun bindNews(news: StatusNews) {
        contentView.showNews(news)
    }

    fun bindOffer(offer: Offer) {
        contentView.showOffer(offer)
    }

    /**
     * Reapplies the new level to cover, title and content without rebinding; the news card is not
     * updated here.
     */
    fun setFontSizeLevel(level: Int) {
        fontSizeLevel = level
        coverView.setFontSize(level)
        TextSizeUtil.applyTextSize(titleView, level)
        contentView.setDisplayMode(level)
    }

    fun setUserInfoState(uvisible: Boolean, fvisible: Boolean) {
        userView.updateFollowState(uvisible, fvisible)
    }

    fun setContentTextSize(textSize: Int) {
        contentView.applyTextSize(textSize)
    }

    /**
     * Measured heights read 0 until the view has been through a measure pass.
     */
    fun getContentViewHeight(): Int {
        return contentView.measuredHeight
    }

    /**
     * Fills a two-slot array with the view's x and y on screen.
     */
    fun getUserInfoLocation(): IntArray {
        val location = IntArray(2)
        userView.getLocationOnScreen(location)
        return location
    }

    fun getUserViewHeight(): Int {
        return userView.measuredHeight
    }

    fun getCoverTitleLocation(): IntArray {
        val location = IntArray(2)
        // Throws if the cover layout has no post_title view.
        coverView.findViewById<View>(R.id.post_title)!!.getLocationOnScreen(location)
        return location
    }

    fun getCoverTitleHeight(): Int {
        val textView = coverView.findViewById<View>(R.id.post_title)!!
        return textView.measuredHeight
    }

    /**
     * Binds the given status without replacing the stored status field.
     */
    fun showRecommend(status: Status) {
        recommendView.visibility = View.VISIBLE
        recommendView.bind(status)
    }

    private fun bindRecommend() {
        recommendView.visibility = View.VISIBLE
        recommendView.bind(status)
    }

    private fun bindNewsCard() {
        // Makes the whole header a tap target that opens the status detail with source tag "sdnc".
        setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                StatusUtil.openStatusDetail(status, activity, "sdnc", 0)
            }
        })

        val newsView = findViewById<StatusCardNews>(R.id.post_news_view)!!
        newsView.bindStatus(status, fontSizeLevel, false)
        newsView.visibility = View.VISIBLE
        bindRecommend()

        // Announces this status id on the message bus to any subscribers.
        MessageBus.post(StatusId(status.statusId))
    }
}
