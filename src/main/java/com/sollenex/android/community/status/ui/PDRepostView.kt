/*
 * Renders a reposted status inside a post detail page as one of four cards: news, article, ad or
 * normal. bind stores the status, activity and font size, fills the author header, hides all four
 * card containers, then shows exactly one of them. The card is chosen in this order: quote cards
 * first, then a non-empty title, then mark 2, and otherwise the normal card. A click on the whole
 * view opens either a WebViewActivity on the first quote card's URL or StatusDetailActivity. bind
 * must run before any click, because the click handlers read the lateinit fields.
 */
package com.sollenex.android.community.status.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.Html
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.rensara.framework.image.view.NetImageView
import com.sollenex.android.R
import com.sollenex.android.base.util.ImageLoader
import com.sollenex.android.commonui.text.TextSizeUtil
import com.sollenex.android.base.util.SNBHtmlUtil
import com.sollenex.android.base.util.StatusUtil
import com.sollenex.android.base.util.StringUtil
import com.sollenex.android.common.UrlRouter as AppRouter
import com.sollenex.android.common.WebViewActivity
import com.sollenex.android.common.widget.UserVerifiedIconsView
import com.sollenex.android.commonui.util.ResourceUtil
import com.sollenex.android.community.StatusDetailActivity
import com.sollenex.android.community.model.Status
import com.sollenex.android.community.model.User
import com.sollenex.android.community.status.StatusNavigator
import com.sollenex.android.community.timeline.view.status.StatusCardImages
import com.sollenex.android.community.timeline.view.status.StatusCardNews

class PDRepostView : FrameLayout {
    /**
     * Set only by bind. The repost click listener and the author click read these at click time,
     * so a click before bind throws.
     */
    private lateinit var status: Status
    private lateinit var activity: Activity
    /**
     * Font level handed to TextSizeUtil and StatusCardNews. It stays 1 until bind or setFontSize
     * replaces it.
     */
    private var fontSize: Int = 1

    private val repostClickListener = View.OnClickListener {
        // The target is chosen from the quote cards at click time. With cards, the URL is
        // AppRouter.BASE_URL followed by the first card's targetUrl, and only cards[0] is used.
        // Both branches send "sdrs" as extra_source.
        var cards = status.quoteCards
        if (cards != null && cards.size > 0) {
            val intent = Intent(activity, WebViewActivity::class.java)
            intent.putExtra("extra_status_parcel", status)
            intent.putExtra("extra_url_path", AppRouter.BASE_URL + cards[0].targetUrl)
            intent.putExtra("extra_source", "sdrs")
            activity.startActivity(intent)
        } else {
            val intent = Intent(activity, StatusDetailActivity::class.java)
            intent.putExtra("status", status)
            intent.putExtra("extra_source", "sdrs")
            activity.startActivity(intent)
        }
    }

    constructor(context: Context) : this(context, null) {}

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0) {}

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        View.inflate(context, R.layout.post_detail_repost_view, this)
    }

    fun bind(status: Status, fontSize: Int, activity: Activity) {
        this.status = status
        this.activity = activity
        this.fontSize = fontSize

        //绑定数据信息
        bindUser(status.user)


        // For example, a status with a quote card, a title and mark 2 gets only the news card. A
        // status with a title and mark 2 gets the article card and no comment count, because
        // adMark is still true.
        val quoteMark = status.quoteCards != null && status.quoteCards.size > 0
        val adMark = status.mark == 2
        val hasTitle = !TextUtils.isEmpty(status.title)

        //先把所有view设为不显示
        hideAllCards()

        // The view can be rebound with another status, so all containers were hidden first.
        // Without that, a previously shown card would stay visible beside the new one.
        if (quoteMark) {
            bindNewsCard()
        } else if (hasTitle) {
            bindArticleCard()
        } else if (adMark) {
            bindAdCard()
        } else {
            bindNormalCard()
        }
        // Set on every bind, replacing any earlier listener. The listener reads whatever status
        // the latest bind stored.
        setOnClickListener(repostClickListener)

        if (!quoteMark && !adMark) {
            bindCommentCount()
        }
    }

    private fun bindUser(user: User) {
        ImageLoader.loadAvatar(findViewById<NetImageView>(R.id.profile_image), user)
        findViewById<TextView>(R.id.screen_name)!!.text = user.screenName

        //认证信息
        val vImage = findViewById<UserVerifiedIconsView>(R.id.vImage)!!
        vImage.visibility = View.VISIBLE
        vImage.showVerifiedFlags(user.verifiedFlags)

        //备注信息
        val remark = findViewById<TextView>(R.id.remark)!!
        val remarkText = user.remark
        if (remarkText != null) {
            remark.text = remarkText
            remark.visibility = View.VISIBLE
        }
        // The lambda reads this.status and status.from when clicked, not the user passed in here.
        findViewById<View>(R.id.repost_user_info)!!.setOnClickListener { StatusNavigator.openStatusAuthor(status, status.from, context) }

    }

    /**
     * 绑定新闻卡片
     */
    private fun bindNewsCard() {
        val newsLayout = findViewById<StatusCardNews>(R.id.news_layout)
        newsLayout.visibility = View.VISIBLE

        // The news card draws from the stored status at the current fontSize.
        newsLayout.bindStatus(status, fontSize, true)
    }

    /**
     * 绑定文章卡片
     */
    private fun bindArticleCard() {
        findViewById<View>(R.id.article_card)!!.visibility = View.VISIBLE
        val article_image = findViewById<NetImageView>(R.id.article_image)!!
        // An empty thumbnailPic hides the image. Otherwise the URL is resolved through
        // StatusUtil.getImageUrl.
        if (!TextUtils.isEmpty(status.thumbnailPic)) {
            article_image.setImage(StatusUtil.getImageUrl(status.thumbnailPic))
        } else {
            article_image.visibility = View.GONE
        }
        val text = findViewById<TextView>(R.id.article_text)!!
        val title = findViewById<TextView>(R.id.article_title)!!
        title.text = statusTitle
        // Summary gets the lines left over by the title, once the title is laid out
        title.post {
            // lineCount is only valid after layout, hence the post. For example, a title that
            // wraps to 2 lines leaves the summary 1 line, and a 3-line title leaves 0.
            text.maxLines = 3 - title.lineCount
            val summary = SNBHtmlUtil.fromHtml(status.description, context)
            text.text = summary
        }

    }

    /**
     * With an offer, the HTML-parsed title gets a reward prefix. With mark 5, it gets a fixed
     * label prefix. Otherwise the raw title is returned without HTML parsing.
     */
    private val statusTitle: CharSequence
        get() {
            if (status.offer != null) {
                return StringUtil.valueOfferReward(status.offer.amount, Html.fromHtml(status.title), false)
            } else if (status.mark == 5) {
                return StringUtil.valueSolidPrefix("专栏", Html.fromHtml(status.title), false)
            } else {
                return status.title
            }
        }

    /**
     * Only repost_text is resized. Other cards keep the size they got at bind until the next bind.
     */
    fun setFontSize(fontSize: Int) {
        this.fontSize = fontSize
        findViewById<TextView>(R.id.repost_text)!!.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizeUtil.getTextSize(fontSize).toFloat())
    }

    /**
     * 绑定普通卡片
     */
    private fun bindNormalCard() {
        findViewById<View>(R.id.normal_card)!!.visibility = View.VISIBLE

        // The value passed to fromHtml comes from getIconWidth, not getTextSize.
        var statusDetailTextSize = TextSizeUtil.getIconWidth(fontSize)
        var description: CharSequence = SNBHtmlUtil.fromHtml(status.description, context, true, statusDetailTextSize)

        if (status.offer != null) {
            // The offer reward text goes in front of the description, with no title.
            description = TextUtils.concat(StringUtil.valueOfferReward(status.offer.amount, null, true), description)
        }

        val repostText = findViewById<TextView>(R.id.repost_text)!!
        // Only a description that is empty after the offer prefix hides the text view.
        if (description.isEmpty()) {
            repostText.visibility = View.GONE
        } else {
            repostText.text = description
            repostText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizeUtil.getTextSize(fontSize).toFloat())
        }


        val images = findViewById<StatusCardImages>(R.id.repost_images)
        val profit = findViewById<View>(R.id.repost_bonus)!!
        // Truncated statuses hide both the images and the bonus entry, whatever pic and isBonus
        // say.
        if (status.truncated) {
            images.visibility = View.GONE
            profit.visibility = View.GONE
        } else {
            if (status.pic != null) {
                images.visibility = View.VISIBLE
                images.bindStatus(status)
            }
            if (status.isBonus) {
                profit.visibility = View.VISIBLE
                profit.setOnClickListener { StatusUtil.openBonus(status, activity) }
                // The bonus label comes from the status author via StatusUtil.getBonusTitle.
                profit.findViewById<TextView>(R.id.status_bonus_name)!!.text = StatusUtil.getBonusTitle(status.user)
            }
        }
    }

    private fun bindAdCard() {
        // Title and description are set as given, without HTML parsing. A click opens promotionUrl
        // through AppRouter.
        findViewById<TextView>(R.id.ad_card_title)!!.setText(status.title)
        findViewById<TextView>(R.id.ad_card_desc)!!.setText(status.description)
        findViewById<NetImageView>(R.id.ad_card_image)!!.setImage(status.promotionPic)
        findViewById<View>(R.id.ad_layout)!!.visibility = View.VISIBLE
        findViewById<View>(R.id.ad_layout)!!.setOnClickListener { AppRouter.openUrl(status.promotionUrl, context) }
    }

    private fun bindCommentCount() {
        val tv = findViewById<TextView>(R.id.comment_count)!!
        tv.visibility = View.VISIBLE
        // related_comments is used as a format string, with commentsCount as its argument.
        tv.text = String.format(ResourceUtil.getString(R.string.related_comments), status.commentsCount)
    }

    /**
     * 隐藏所有卡片
     */
    private fun hideAllCards() {
        // These are the four containers that bind chooses among. The comment count is not reset
        // here.
        findViewById<StatusCardNews>(R.id.news_layout)!!.visibility = View.GONE
        findViewById<View>(R.id.article_card)!!.visibility = View.GONE
        findViewById<View>(R.id.ad_layout)!!.visibility = View.GONE
        findViewById<View>(R.id.normal_card)!!.visibility = View.GONE
    }
}
