/*
 * Renders a post's body in the detail screen, plus the optional blocks around it: talk button,
 * multi-image grid, repost card, bonus card, offer panel, answer disclaimer and news source. bind
 * stores the status, activity and text-size level in fields that the private show methods read, so
 * it must run before setDisplayMode, applyTextSize or showOffer. A remote config flag decides
 * whether the body is drawn by SNBStatusWebView or by SNBStatusView, and setDisplayMode reads the
 * same flag to decide which of the two gets the new font size.
 */
package com.sollenex.android.community.status.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Parcelable
import android.text.Html
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.sollenex.android.R
import com.sollenex.android.base.legacy.SnowballPrefs as AppPreferences
import com.sollenex.android.base.util.CommentRewardHelper
import com.sollenex.android.base.util.RemoteConfigSync
import com.sollenex.android.base.util.RichTextParser
import com.sollenex.android.base.util.SNBHtmlUtil
import com.sollenex.android.base.util.StatusUtil
import com.sollenex.android.common.UrlRouter
import com.sollenex.android.common.WebViewActivity
import com.sollenex.android.commonui.text.TextSizeUtil as TextSizeHelper
import com.sollenex.android.commonui.util.ResourceUtil as SNBResource
import com.sollenex.android.community.CommentTalksActivity
import com.sollenex.business.community.model.Offer
import com.sollenex.android.community.model.Status
import com.sollenex.android.community.model.StatusNews
import com.sollenex.android.community.status.ids.StatusId
import com.sollenex.android.community.timeline.view.status.StatusCardBonus
import com.sollenex.android.community.timeline.view.status.StatusCardRelay
import com.sollenex.android.community.widget.SNBStatusView
import com.sollenex.android.community.widget.SNBStatusWebView
import com.sollenex.android.event.EventFacade
import com.sollenex.android.event.TrackEvent
import com.sollenex.gear.account.AccountSession as SNBAccountManager
import com.sollenex.gear.util.DateUtil
import com.rensara.framework.message.MessageBus
import java.util.ArrayList
import java.util.Locale

class PDContentView(context: Context, attrs: AttributeSet?, defStyle: Int) : FrameLayout(context, attrs, defStyle) {

    /**
     * Both lateinit fields throw UninitializedPropertyAccessException if read before bind sets
     * them.
     */
    private lateinit var status: Status
    private lateinit var activity: Activity
    /**
     * Text-size level handed to the font helpers; it stays 1 until bind or setDisplayMode changes
     * it.
     */
    private var displayMode: Int = 1

    init {
        View.inflate(context, R.layout.post_detail_content_view, this)
    }

    constructor(context: Context) : this(context, null, 0)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    fun bind(status: Status, news: Boolean, textSize: Int, activity: Activity) {
        this.status = status
        this.activity = activity
        this.displayMode = textSize
        // Stripping runs first, so the body text and picSizes no longer hold the cover image
        // before either renderer reads them.
        stripCoverImage()
        val remote = RemoteConfigSync.getInstance()
        // setDisplayMode checks this flag again, so a later size change reaches whichever view was
        // rendered here while the flag keeps its value.
        if (remote.isLiveStatusDetailEnabled()) {
            showH5Text()
        } else {
            renderText(news)
        }

        if (status.isAnswer) {
            showDisclaimer()
        }

        // The talk button needs more than one talk, a positive comment id and a retweeted status,
        // because the click hands both the status and the id to CommentTalksActivity.
        if (status.talkCount > 1 && status.commentId > 0 && status.retweetedStatus != null) {
            bindTalkButton()
        }

        if (status.isSsMultiPic) {
            showMultipleImages()
        } else {
            // Hiding explicitly means a view rebound with a status that is not multi-picture drops
            // a grid shown for an earlier one.
            hideMultipleImages()
        }

        if (status.retweetedStatus != null) {
            showRepost()
        }

        if (status.isBonus) {
            showBonus()
        }

        status.offer?.let { showOffer(it) }
    }

    fun setDisplayMode(displayMode: Int) {
        this.displayMode = displayMode
        // The repost card is force-unwrapped, so the layout must contain repost_view even for
        // posts that are not reposts.
        findViewById<StatusCardRelay>(R.id.repost_view)!!.setTextSizeLevel(displayMode)
        val remote = RemoteConfigSync.getInstance()
        if (remote.isLiveStatusDetailEnabled()) {
            findViewById<SNBStatusWebView>(R.id.h5_post_text)!!.setFontSize(displayMode)
        } else {
            findViewById<SNBStatusView>(R.id.post_text)!!.updateFontSize(displayMode)
        }
    }

    fun applyTextSize(textSize: Int) {
        val textView = findViewById<SNBStatusView>(R.id.post_text)!!
        // This only reaches the native body view; renderText itself calls loadVisibleImages with 0
        // after the first render.
        textView.loadVisibleImages(textSize)
    }

    private fun renderText(news: Boolean) {
        val textItemGroups = RichTextParser.parse(status.text)
        val textView = findViewById<SNBStatusView>(R.id.post_text)!!
        textView.setNews(news)
        // In news mode the body renders with an empty size list and no pictures; otherwise it uses
        // picSizes and pic, which stripCoverImage may already have trimmed.
        if (news) {
            textView.render(textItemGroups, ArrayList(), null)
        } else {
            textView.render(textItemGroups, status.picSizes, status.pic)
        }
        textView.visibility = View.VISIBLE
        // The font size is applied after render and before images load, so the first image pass
        // runs on text at its final size.
        textView.updateFontSize(displayMode)
        textView.loadVisibleImages(0)

        // Only this native path posts the StatusId on MessageBus; the H5 path does not.
        MessageBus.post(StatusId(status.statusId))
    }

    private fun showH5Text() {
        val content = findViewById<SNBStatusWebView>(R.id.h5_post_text)!!
        content.visibility = View.VISIBLE
        content.render(status)
        content.setFontSize(displayMode)
    }

    private fun stripCoverImage() {
        if (!TextUtils.isEmpty(status.coverPic)) {
            // Builds the exact tag used for the cover in the body, e.g. coverPic "a.png" gives
            // <img src="a.png!custom.jpg" class="ke_img" >. Only an exact match is removed, and
            // then the first picSizes entry is dropped as the cover's size.
            val coverTag = "<img src=\"" + status.coverPic + "!custom.jpg\" class=\"ke_img\" >"
            if (status.text.contains(coverTag)) {
                status.text = status.text.replace(coverTag, "")
                status.picSizes.removeAt(0)
            }
        }
    }

    private fun showDisclaimer() {
        val tvRewardTips = findViewById<TextView>(R.id.post_disclaimer)!!
        var tips = AppPreferences.getPayMentionAnswerPostfix(context, "")
        if (status.isRefused()) {
            // A refused answer uses the refuse postfix instead of the answer postfix; both default
            // to empty.
            tips = AppPreferences.getPayMentionRefusePostfix(context, "")
        }
        if (!TextUtils.isEmpty(tips)) {
            tvRewardTips.visibility = View.VISIBLE
            // Full-width parentheses are removed, so "（x）" shows as "x"; empty tips leave the view
            // as the layout sets it.
            tvRewardTips.text = tips.replace("（", "").replace("）", "")
        }
    }

    private fun bindTalkButton() {
        val talkView = findViewById<View>(R.id.view_talk)!!
        talkView.visibility = View.VISIBLE
        talkView.setOnClickListener {
            val intent = Intent(context, CommentTalksActivity::class.java)
            // The cast to Parcelable? selects that putExtra overload for the retweeted status.
            intent.putExtra("extra_status", status.retweetedStatus as Parcelable?)
            intent.putExtra("extra_comment_id", status.commentId)
            context.startActivity(intent)
            EventFacade.report(TrackEvent(1700, 16))
        }
    }

    private fun showMultipleImages() {
        val multipleImageView = findViewById<PDMultipleImageView>(R.id.multiple_image_view)!!
        multipleImageView.visibility = View.VISIBLE
        multipleImageView.bind(status, activity)
    }

    private fun hideMultipleImages() {
        val multipleImageView = findViewById<PDMultipleImageView>(R.id.multiple_image_view)!!
        multipleImageView.visibility = View.GONE
    }

    private fun showRepost() {
        val repostView = findViewById<StatusCardRelay>(R.id.repost_view)!!
        repostView.visibility = View.VISIBLE
        // Fills the retweeted status's preparedShowObj before bindStatus, so the card gets its
        // text and title already built. "sdrs" is stored as its from value and passed into the
        // source tagging.
        prepareShowObj(status.retweetedStatus, "sdrs")
        repostView.bindStatus(activity, status.retweetedStatus, displayMode)
    }

    /**
     * The parameter shadows the status field, so inside this method status is the retweeted one,
     * while activity and displayMode still come from fields.
     */
    private fun prepareShowObj(status: Status, from: String) {
        status.from = from
        val preparedShowObj = Status.PreparedShowObj()
        //提前处理text
        var text = ""
        // description is used first, then topicDesc; if both are empty, the empty text is still
        // tagged with the id and source.
        if (!TextUtils.isEmpty(status.description)) {
            text = status.description
        } else if (!TextUtils.isEmpty(status.topicDesc)) {
            text = status.topicDesc
        }

        text = StatusUtil.addStatusIdAndSource(text, status.statusId, from)
        //content加入作答标签
        if (status.isAnswer) {
            text = StatusUtil.getStatusStrWithRefused(text, status.isRefused, activity)
        }

        // Only statuses whose source is the literal "新闻" (news) get the id added to URLs, and only
        // those with a topicTitle or title are swapped for summary text.
        if ("新闻" == status.source) {
            text = StatusUtil.addStatusIdToUrl(status.statusId, text)
            if (!status.topicTitle.isNullOrEmpty() || !status.title.isNullOrEmpty()) {
                text = StatusUtil.getSummarizeText(text, status.source)
            }
        }

        val size = TextSizeHelper.getFontSize(displayMode)
        // The size level becomes a font size through TextSizeHelper, so the repost text matches
        // the body's level.
        preparedShowObj.textFromHtml = SNBHtmlUtil.fromHtmlWithFontSize(text, activity, true, size.toInt())

        //提前处理title
        var title = ""
        // topicTitle comes before title, the same order of preference used for the text.
        if (!TextUtils.isEmpty(status.topicTitle)) {
            title = status.topicTitle
        } else if (!TextUtils.isEmpty(status.title)) {
            title = status.title
        }
        preparedShowObj.titleFromHtml = Html.fromHtml(title)
        status.preparedShowObj = preparedShowObj
    }

    private fun showBonus() {
        val bonusView = findViewById<StatusCardBonus>(R.id.status_bonus)!!
        bonusView.visibility = View.VISIBLE
        bonusView.bindStatus(status, activity)
    }

    fun showOffer(offer: Offer) {
        val entryView = findViewById<View>(R.id.status_detail_offer_reward)!!
        entryView.visibility = View.VISIBLE

        findViewById<View>(R.id.offer_reward_faq)!!.setOnClickListener {
            UrlRouter.open("https://community.example/law/prize/faq", context)
        }

        val rewardButton = findViewById<TextView>(R.id.status_detail_offer_bt)!!
        val rewardText = findViewById<TextView>(R.id.status_detail_offer_amount)!!
        val rewardDetail = findViewById<TextView>(R.id.status_detail_offer_detail)!!
        val offerDispense = findViewById<View>(R.id.status_detail_offer_dispense)!!


        // The amount is shown divided by 100 with two decimals, e.g. 12345 gives "￥123.45".
        rewardText.text = String.format(Locale.CHINA, "￥%.2f", offer.amount.toDouble() / 100)
        rewardDetail.text = offer.desc
        // There are three states. A finished offer replaces the amount with an ended message
        // ("悬赏已结束", bounty ended) and shows the detail. When tokenTime equals the status userId,
        // the dispense panel and due time are shown. Otherwise the button opens the post comment,
        // and the detail's visibility is left as the layout sets it.
        if (offer.isDone) {
            rewardButton.visibility = View.GONE
            rewardDetail.visibility = View.VISIBLE
            offerDispense.visibility = View.GONE
            rewardText.text = "悬赏已结束"
        } else {
            val accountManager = SNBAccountManager.getInstance()
            if (accountManager.tokenTime == status.userId) {
                rewardButton.visibility = View.GONE
                rewardDetail.visibility = View.GONE
                offerDispense.visibility = View.VISIBLE
                val dueTime = findViewById<TextView>(R.id.status_detail_offer_due_time)!!
                // The due time is shown as month/day hour:minute.
                dueTime.text = DateUtil.format(offer.dueTime, "MM/dd HH:mm")
            } else {
                rewardButton.visibility = View.VISIBLE
                rewardButton.setOnClickListener {
                    CommentRewardHelper.openPostComment(status, context)
                }
            }
        }
    }

    /**
     * Works without bind: R.string.news_source is formatted with the url and then the source, and
     * the result is parsed as HTML. Tapping it opens the url in WebViewActivity.
     */
    fun showNews(statusNews: StatusNews) {
        val newsInfoView = findViewById<View>(R.id.news_info)!!
        newsInfoView.visibility = View.VISIBLE

        val text = String.format(Locale.CHINA, SNBResource.getString(R.string.news_source), statusNews.url, statusNews.source)
        val newsSourceView = findViewById<TextView>(R.id.news_source)!!
        newsSourceView.text = SNBHtmlUtil.fromHtml(text, context)
        newsSourceView.setOnClickListener {
            val intent = Intent(context, WebViewActivity::class.java)
            intent.putExtra("extra_url_path", statusNews.url)
            context.startActivity(intent)
        }
    }

}
