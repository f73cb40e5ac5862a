/*
 * Adapts a list of timeline statuses to a multi-type recycler list: each status gets one view
 * type, and a registered provider per type renders it. Every path that brings statuses in
 * (setStatuses, setStatusesWithRecommend, the addData, replaceData, setNewData and setData
 * overrides) first runs prepareStatus, which stamps adapter context on the status and builds its
 * pre-parsed title and body text, so providers only read the prepared text. The secondary
 * constructor ties the adapter to an activity's lifecycle: it registers the event handler, the
 * settings listener and itself as an observer, and onDestroy removes all three.
 */
package com.sollenex.android.community.timeline

import android.text.Html
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.MultipleItemRvAdapter
import com.rensara.framework.base.GsonHolder
import com.rensara.framework.log.debug.LogManager
import com.sollenex.android.R
import com.sollenex.android.base.legacy.SnowballPrefs
import com.sollenex.android.base.util.DensityUtils
import com.sollenex.android.base.util.SNBHtmlUtil
import com.sollenex.android.base.util.StatusUtil
import com.sollenex.android.commonui.text.TextSizeUtil
import com.sollenex.android.commonui.util.ResourceUtil
import com.sollenex.android.community.home.listener.KeywordListener
import com.sollenex.android.community.model.LikeConfig
import com.sollenex.android.community.model.Status
import com.sollenex.android.community.timeline.provider.AdProvider
import com.sollenex.android.community.timeline.provider.CommentProvider
import com.sollenex.android.community.timeline.provider.RecommendPersonProvider
import com.sollenex.android.community.timeline.provider.RecommendUserOrStockProvider
import com.sollenex.android.community.timeline.provider.RecommendUserProvider
import com.sollenex.android.community.timeline.provider.StatusCardProvider
import com.sollenex.android.community.timeline.provider.TimelineNewUserCardProvider
import com.sollenex.android.community.timeline.provider.TimelineNoticeCardProvider
import com.sollenex.android.community.timeline.provider.TodayHotsProvider
import com.sollenex.android.community.timeline.provider.TopicRecommendProvider
import com.sollenex.android.community.timeline.viewholder.AdViewHolder
import com.sollenex.android.foundation.storage.Storage
import java.util.ArrayList
import java.util.UUID

class TimelineAdapter(data: MutableList<Status>) : MultipleItemRvAdapter<Status, BaseViewHolder>(data), LifecycleObserver {
    /**
     * The adapter starts empty. source, activity and fontSizeLevel must be set before
     * finishInitialize, because the providers built in registerItemProvider read them.
     */
    constructor(source: String, activity: AppCompatActivity) : this(ArrayList()) {
        this.source = source
        // This updates the companion copy on every construction, so it always holds the source of
        // the most recently built adapter.
        Companion.source = source
        this.activity = activity

        loadLikeConfig(source)

        eventHandler = TimelineEventHandler(this, activity)
        fontSizeLevel = SnowballPrefs.getInt(mContext, ResourceUtil.getString(R.string.key_font_size_level), 1)

        // The settings listener and the event handler stay registered until the activity reaches
        // ON_DESTROY.
        SnowballPrefs.getInstance().registerListener(settingsListener)
        eventHandler.register()
        finishInitialize()
        (activity as LifecycleOwner).lifecycle.addObserver(this)
        LogManager.d("register")
    }

    var fontSizeLevel = 1
    var relatedStock = ""
    var relatedTopic = ""
    var keyword: String = ""

    /**
     * A random id per adapter instance; prepareStatus copies it onto every status it touches.
     */
    val adapterId: String = UUID.randomUUID().toString()

    /**
     * A font size change re-prepares the current items, since their cached text was parsed at the
     * old size. It then calls finishInitialize again so that providers are rebuilt with the new
     * fontSizeLevel, and then redraws everything.
     */
    private val settingsListener = Storage.OnChangeListener { storage, key ->
        if (key == activity.getString(R.string.key_font_size_level)) {
            fontSizeLevel = storage.getInt(key, 1)
            prepareStatuses(data)
            finishInitialize()
            notifyDataSetChanged()
        }
    }

    /**
     * When true, getViewType returns 10 for every item, whatever its fields.
     */
    var recommendMode = false
    // Set by the stock notice tab when it shows its notice category grid.
    var noticeCategoriesShown = false

    companion object {
        var lastKeyword: String? = null
            private set
        // The source of the adapter made last, read by the recommendation tracking.
        var source: String? = null
            private set
    }


    private var likeConfig: LikeConfig? = null

    lateinit var source: String
    lateinit var activity: AppCompatActivity
    lateinit var eventHandler: TimelineEventHandler

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        eventHandler.unregister()
        SnowballPrefs.getInstance().unregisterListener(settingsListener)
        (activity as LifecycleOwner).lifecycle.removeObserver(this)
        LogManager.d("unregister")
    }

    /**
     * A status carrying a nested recommend block is shown with view type 11.
     */
    private fun hasStatusRecommend(item: Status): Boolean {
        return item.statusRecommend != null
    }

    /**
     * Translates a server recommend category code into a view type. For example, category 9
     * (typeTwoCode) gives type 2 and category 14 gives type 1. Any code not listed falls back to
     * 0, the plain status card.
     */
    private fun mapCategoryToType(category: Int): Int {
        var type = 0
        when (category) {
            TimelineCategory.typeTwoCode -> {
                type = 2
            }
            TimelineCategory.typeSixCode -> {
                type = 6
            }
            TimelineCategory.typeSevenCode -> {
                type = 7
            }
            TimelineCategory.typeOneCode -> {
                type = 1
            }
            TimelineCategory.typeNineCode -> {
                type = 9
            }
            TimelineCategory.typeThirteenCode -> {
                type = 13
            }
        }
        return type
    }

    fun addDividerHeader() {
        val header = View(activity)
        header.setLayoutParams(LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(6f).toInt()))
        header.setBackgroundColor(ResourceUtil.getThemeColor(R.attr.attr_background_color, activity))
        addHeaderView(header)
    }

    /**
     * 更新关键字高亮
     * @param keyword 关键字
     */
    fun updateKeyword(keyword: String) {
        // Returns early if the keyword is unchanged, so providers are not told again. Statuses
        // that were already prepared keep the highlighting from the keyword in force when they
        // were prepared.
        if (this.keyword == keyword) {
            return
        }
        this.keyword = keyword
        // Only providers that implement KeywordListener receive the new keyword.
        for (i in 0 until mProviderDelegate.itemProviders.size()) {
            if (mProviderDelegate.itemProviders.valueAt(i) is KeywordListener) {
                (mProviderDelegate.itemProviders.valueAt(i) as KeywordListener).setKeyword(keyword)
            }
        }
    }

    /**
     * Each provider serves the view type that getViewType returns for its kind of item.
     */
    override fun registerItemProvider() {
        //普通动态卡片
        mProviderDelegate.registerProvider(StatusCardProvider(activity, fontSizeLevel))

        //推荐用户 或 推荐股票
        mProviderDelegate.registerProvider(RecommendUserOrStockProvider(activity))
        //今日热股
        mProviderDelegate.registerProvider(TodayHotsProvider(source, activity, fontSizeLevel))
        //推荐话题
        mProviderDelegate.registerProvider(TopicRecommendProvider(source, activity, fontSizeLevel))

        mProviderDelegate.registerProvider(AdProvider(fontSizeLevel))

        mProviderDelegate.registerProvider(CommentProvider(activity, fontSizeLevel))

        mProviderDelegate.registerProvider(TimelineNoticeCardProvider(activity, fontSizeLevel))
        mProviderDelegate.registerProvider(RecommendUserProvider(source, activity))

        mProviderDelegate.registerProvider(TimelineNewUserCardProvider(activity, fontSizeLevel))

        mProviderDelegate.registerProvider(RecommendPersonProvider(activity))
    }

    /**
     * Checks run in priority order: recommendMode, then a positive recommendCategory, then mark ==
     * 2 (type 1), then a nested recommend (11), then a new-user card (12). Anything else is 0. A
     * status that has both mark 2 and a statusRecommend is shown as type 1.
     */
    override fun getViewType(item: Status): Int {
        if (recommendMode) {
            return 10
        }
        if (item.recommendCategory > 0) {
            return mapCategoryToType(item.recommendCategory)
        } else if (item.mark == 2) {
            return 1
        } else if (hasStatusRecommend(item)) {
            return 11
        } else if (item.timelineNewUser != null) {
            return 12
        }
        return 0

    }

    /**
     * Calls super.setNewData directly so the override below does not prepare the items a second
     * time.
     */
    fun setStatuses(newItems: ArrayList<Status>) {
        prepareStatuses(newItems)
        super.setNewData(newItems)
    }

    /**
     * Prepares top-level items one by one, so preHasRecommend is not computed for them. It also
     * prepares each nested recommend list as its own sequence.
     */
    fun setStatusesWithRecommend(newItems: ArrayList<Status>) {
        for (status in newItems) {
            prepareStatus(status)

            if (status.statusRecommend != null) {
                val statusRecommend = status.statusRecommend
                val statusRecommendList: List<Status> = statusRecommend!!.list
                prepareStatuses(statusRecommendList)
            }
        }
        super.setNewData(newItems)
    }

    override fun addData(newItem: Status) {
        prepareStatus(newItem)
        super.addData(newItem)
    }

    override fun addData(newItems: Collection<Status>) {
        prepareStatuses(newItems)
        super.addData(newItems)
    }

    override fun addData(index: Int, newItem: Status) {
        prepareStatus(newItem)
        super.addData(index, newItem)
    }

    override fun addData(position: Int, newItems: Collection<Status>) {
        prepareStatuses(newItems)
        super.addData(position, newItems)
    }

    override fun replaceData(data: Collection<Status>) {
        prepareStatuses(data)
        super.replaceData(data)
    }

    /**
     * A null list is passed through to the base adapter without any preparation.
     */
    override fun setNewData(data: MutableList<Status>?) {
        data?.let { prepareStatuses(it) }
        super.setNewData(data)
    }

    /**
     * Empties the backing list in place and sends no notify call, so the caller must refresh the
     * view.
     */
    fun clearData() {
        if (data != null) {
            data.clear()
        }
    }

    /**
     * The stored like config is kept only when its feedScope contains this adapter's scope code.
     * An empty stored string leaves likeConfig null.
     */
    private fun loadLikeConfig(source: String) {
        val likeConfigStr = SnowballPrefs.getLikeConfig(activity, "")
        if (!TextUtils.isEmpty(likeConfigStr)) {

            val likeConfig: LikeConfig = GsonHolder.getInstance().fromJson(likeConfigStr, LikeConfig::class.java)
            if (likeConfig.feedScope != null && likeConfig.feedScope.contains(getFeedScopeCode(source))) {
                this.likeConfig = likeConfig
            }
        }

    }

    /**
     * Several sources share a code: "sktl" and "sktl_rec" both give "3", and the three "utl"
     * variants give "5". Any other source gives "0".
     */
    private fun getFeedScopeCode(source: String): String {
        when (source) {
            "hotstuff" -> return "2"
            "htl" -> return "1"
            "httl" -> return "4"
            "sktl_rec" -> return "3"
            "sktl" -> return "3"
            "utl", "utl_hot", "utl_pm" -> return "5"
        }
        return "0"
    }

    /**
     * Context fields are always stamped. A status whose statusId is 0 stops there and gets no
     * preparedShowObj.
     */
    fun prepareStatus(it: Status) {
        it.from = source
        it.adapterId = adapterId
        it.relatedStock = relatedStock
        it.relatedTopic = relatedTopic

        if (it.statusId == (0L)) {
            return
        }

        // Does not overwrite a like config the status already carries.
        if (it.likeConfig == null && likeConfig != null) {
            it.likeConfig = likeConfig
        }

        val preparedShowObj = Status.PreparedShowObj()

        /* Status 详情信息 */
        var description: String = ""
        //description 为空时取 topicDesc
        description = if (!TextUtils.isEmpty(it.description)) {
            it.description
        } else {
            if (!TextUtils.isEmpty(it.topicDesc)) {
                it.topicDesc
            } else {
                ""
            }
        }

        // The id and source are added before any summarising or highlighting, so later steps work
        // on the augmented HTML.
        description = StatusUtil.addStatusIdAndSource(description, it.statusId, source)
        if (it.isAnswer) {
            description = StatusUtil.getStatusStrWithRefused(description, it.isRefused, activity)
        }

        // Only for this source literal: the body is summarised when either topicTitle or title is
        // non-empty, and otherwise kept whole.
        if ("新闻" == it.source) {
            description = StatusUtil.addStatusIdToUrl(it.getStatusId(), description)
            description =
                    if (it.topicTitle == null || it.topicTitle.length==0) {
                        if (it.title == null || it.title.length==0) {
                            description
                        } else {
                            StatusUtil.getSummarizeText(description, it.source)
                        }
                    } else {
                        StatusUtil.getSummarizeText(description, it.source)
                    }
        }

        //搜索 关键字 高亮
        if (keyword.length > 0) {
            // Anchor tags are removed so that a match inside a link cannot be wrapped in a font
            // tag. The keyword is matched literally and each occurrence is wrapped in an orange
            // font tag. For example, keyword "ab" turns "x ab" into "x <font
            // color=#FF7700>ab</font>".
            description = description.replace(Regex("<a\\/?[^\\>]+>"), "")
            description = description.replace(Regex("</a>"), "")
            description = description.replace(Regex(Regex.escape(keyword)), Regex.escapeReplacement("<font color=#FF7700>" + keyword + "</font>"))
        }

        val textSize = TextSizeUtil.getTextSize(fontSizeLevel)
        // For these statuses, a space and the legal-user span are appended after the parsed body.
        if (it.legalUserVisible) {
            val content = SNBHtmlUtil.parseHtml(description, activity, true, textSize.toInt())
            val legalSymbol = SNBHtmlUtil.getLegalUserSpan()
            val result = SpannableStringBuilder(content)
            result.append(" ");
            result.append(legalSymbol)
            preparedShowObj.textFromHtml = result
        } else {
            preparedShowObj.textFromHtml = SNBHtmlUtil.parseHtml(description, activity, true, textSize.toInt())
        }


        /* Status 标题信息 */
        var title: String = ""
        // topicTitle wins over title. If both are empty, the title is parsed from an empty string.
        if (!TextUtils.isEmpty(it.topicTitle)) {
            title = it.topicTitle
        } else if (!TextUtils.isEmpty(it.title)) {
            title = it.title
        }

        //搜索 关键字 高亮
        if (keyword.length > 0) {
            if (!title.isNullOrBlank()) {
                title = title.replace(Regex("<a\\/?[^\\>]+>"), "")
                title = title.replace(Regex("</a>"), "")
                title = title.replace(Regex(Regex.escape(keyword)), Regex.escapeReplacement("<font color=#FF7700>" + keyword + "</font>"))
            }
        }

        preparedShowObj.titleFromHtml = Html.fromHtml(title)

        /* 首条评论、原帖或转发的 Status */
        if (it.firstComment != null && it.firstComment.status != null) {
            val firstComment = it.firstComment.status
            prepareStatus(firstComment)
        } else if (it.status != null) {
            prepareStatus(it.status)
        } else if (it.retweetedStatus != null) {
            prepareStatus(it.retweetedStatus)
        }

        // Assigned last, so that the nested status is prepared before this one is exposed.
        it.preparedShowObj = preparedShowObj
    }

    /**
     * Each item's preHasRecommend records whether the previous item had a recommendTag and view
     * type 0. For [A(tag, type 0), B, C], B gets true and C gets false. The first item always gets
     * false.
     */
    fun prepareStatuses(newItems: Collection<Status>) {
        var hasRecommend = false
        newItems.forEach {
            it.preHasRecommend = hasRecommend
            prepareStatus(it)
            if (!TextUtils.isEmpty(it.recommendTag) && getViewType(it) == 0) {
                hasRecommend = true
            } else {
                hasRecommend = false
            }
        }
    }


    override fun createBaseViewHolder(parent: ViewGroup?, layoutResId: Int): BaseViewHolder {
        // Only the ad layout gets the AdViewHolder subclass. Every other layout uses the library
        // default.
        if (layoutResId == R.layout.timeline_ad) {
            return AdViewHolder(getItemView(layoutResId, parent))
        }
        return super.createBaseViewHolder(parent, layoutResId)


    }


    override fun setData(index: Int, data: Status) {
        prepareStatus(data)
        super.setData(index, data)
    }

}
