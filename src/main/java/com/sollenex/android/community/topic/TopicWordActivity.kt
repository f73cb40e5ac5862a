/*
 * Shows one hashtag's page: a collapsing header with the tag, its counts, description and follow
 * buttons, above two tabs of the tag's feed. onCreate reads the tag from the intent, then builds
 * the two action bars, the pager with its two feed fragments and the tab strip, and asks the
 * presenter for the topic. onTopicLoaded and showDefaultTopic both end in bindTopic, which stores
 * the topic and redraws the header through refreshCounts. That stored topic is shared by the share
 * sheet and the follow handlers, and onFollowed and onUnfollowed adjust it in place. A local login
 * broadcast reloads the topic, and its subscription is dropped in onDestroy.
 */
package com.sollenex.android.community.topic

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.google.android.material.appbar.AppBarLayout
import com.rensara.framework.image.view.NetImageView
import com.rensara.framework.utils.ext.bindView
import com.sollenex.android.R
import com.sollenex.android.base.EventTracker
import com.sollenex.android.event.TrackEvent
import com.sollenex.android.base.MVPBaseActivity
import com.sollenex.android.base.DefaultSubscriber
import com.sollenex.android.base.ApiManager
import com.sollenex.android.base.AppEngine
import com.sollenex.android.base.LoginHelper
import com.sollenex.gear.util.TextFormatter
import com.sollenex.android.base.util.CommentImageUtil
import com.sollenex.android.base.util.DisplayUtil
import com.sollenex.android.base.util.ErrorHandler2
import com.sollenex.android.common.widget.ShareActionSheet2
import com.sollenex.android.commonui.magicindicator.LinePagerIndicatorBuilder
import com.sollenex.android.commonui.util.ResourceUtil
import com.sollenex.android.commonui.statusbar.StatusBarHelper
import com.sollenex.android.community.PostStatusActivity
import com.sollenex.android.community.model.ShareMessage
import com.sollenex.android.community.model.Status
import com.sollenex.android.community.model.Topic
import com.sollenex.android.community.model.TagTopic
import com.sollenex.android.community.model.VotePollData
import com.sollenex.temp.stock.Stock
import com.sollenex.android.community.topic.adapter.TopicPagerAdapter
import com.sollenex.android.community.topic.feed.TopicFeedFragment
import com.sollenex.gear.account.AccountSession as SNBAccountManager
import com.sollenex.temp.classes.Presenter
import java.util.ArrayList
import java.util.Locale
import kotlin.math.roundToInt
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView
import rx.Observer
import rx.android.content.ContentObservable
import rx.internal.util.SubscriptionList

class TopicWordActivity: MVPBaseActivity<TopicWordContract.Presenter>() {

    private val customActionBar: RelativeLayout by bindView(R.id.custom_action_bar)
    private val transparentActionBar: RelativeLayout by bindView(R.id.transparent_action_bar)
    private val headerBgImageView: ImageView by bindView(R.id.background_image)
    private val topicProfileImage: NetImageView by bindView(R.id.topic_profile_image)
    private val followView: TextView by bindView(R.id.follow_btn)
    private val followedView: TextView by bindView(R.id.followed_btn)
    private val topicInfoContainer: RelativeLayout by bindView(R.id.topic_info_container)
    private val backgroundMask: ImageView by bindView(R.id.background_mask)
    private val titleTextView: TextView by bindView(R.id.hash_tag_title)
    private val countTextView: TextView by bindView(R.id.hash_tag_status_count)
    private val actionFollowView: TextView by bindView(R.id.action_follow_btn)
    private val actionFollowedView: TextView by bindView(R.id.action_followed_btn)
    private val contentTextView: TextView by bindView(R.id.hash_tag_content)
    private val contentContainer: LinearLayout by bindView(R.id.hash_tag_content_container)
    private val appBarLayout: AppBarLayout by bindView(R.id.appBarLayout)
    private val viewPager: ViewPager by bindView(R.id.view_pager)
    private val indicator: MagicIndicator by bindView(R.id.indicator)
    private val actionTitleView: TextView by bindView(R.id.action_title)

    private lateinit var adapter: PagerAdapter
    /**
     * Stays null until bindTopic runs. showShareDialog returns early while it is null, but the
     * follow handlers and onUnfollowed dereference it with !!.
     */
    private var topic: Topic? = null

    /**
     * Read from the "extra_tag" intent extra. It is used as the title, in the share and post
     * texts, and as the key for both feed fragments.
     */
    private var topicTag: String? = null

    /**
     * One entry per tab. The pager adapter and the navigator both take their tab count from this
     * array, so its size must match fragments (two).
     */
    private val tabTitles: Array<String> = arrayOf("", "")

    /**
     * Kept in tab order, so index 0 ("time") and index 1 ("hot") are also the pager positions used
     * by onPageSelected.
     */
    private var fragments: ArrayList<TopicFeedFragment> = ArrayList()
    /**
     * Holds the login-broadcast subscription until onDestroy.
     */
    private val subscriptions: SubscriptionList = SubscriptionList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.cmy_refresh_new_list_view)
        // The layout supplies its own opaque and transparent bars, so the platform bar is hidden.
        supportActionBar?.hide()

        // This must come before the init calls: initActionBar shows the tag, and initViewPager
        // passes it with !!, which throws if the extra is missing.
        this.topicTag = intent.getStringExtra("extra_tag")

        initActionBar()
        initViewPager()
        initMagicIndicator()

        // The presenter is assigned before the first load and before the login subscriber, which
        // also calls it.
        presenter = TopicWordPresenter(this)
        presenter.loadTagTopic((topicTag).toString())

        // After a login broadcast, the topic for the same tag is requested again.
        val subscription = ContentObservable.fromLocalBroadcast(this, IntentFilter("com.sollenex.android.intent.action.LOGGED_IN")).subscribe(object : DefaultSubscriber<Intent>() {
            override fun onNext(o: Intent) {
                onLoggedIn(o)
            }

            fun onLoggedIn(intent: Intent) {
                presenter.loadTagTopic(topicTag.toString())
            }
        })
        subscriptions.add(subscription)

        EventTracker.track(TrackEvent(3400, 5).also { it.addProperty("topic_name", topicTag) })
    }

    private fun initViewPager() {
        // The first tab's fragment is created with true and the second with false.
        fragments.add(TopicFeedFragment.newInstance(topicTag!!,"time", true))
        fragments.add(TopicFeedFragment.newInstance(topicTag!!,"hot", false))

        adapter = TopicPagerAdapter(supportFragmentManager, tabTitles, fragments)
        viewPager.adapter = adapter
        viewPager.addOnPageChangeListener(pageChangeListener)
    }

    /**
     * Property initializers run when the activity is constructed, before onCreate, so this
     * listener already exists when initViewPager registers it.
     */
    private val pageChangeListener = object: ViewPager.OnPageChangeListener {
        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

        // Only the selected fragment loads and every other one is deactivated. For example,
        // selecting position 1 calls deactivate on fragments[0] and loadDataIfNeeded on
        // fragments[1].
        override fun onPageSelected(position: Int) {
            var i = 0

            val fragmentsSize = fragments!!.size
            while (i < fragmentsSize) {
                if (position == i) {
                    fragments!![i].loadDataIfNeeded()
                } else {
                    fragments!![i].deactivate()
                }
                i++
            }
        }

        override fun onPageScrollStateChanged(state: Int) {}
    }

    private fun initMagicIndicator() {
        val commonNavigator = CommonNavigator(this)
        // Adjust mode spreads the two titles across the whole width of the strip.
        commonNavigator.setAdjustMode(true)
        commonNavigator.setAdapter(object : net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return tabTitles.size
            }

            override fun getTitleView(context: Context, index: Int): net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView {
                val clipPagerTitleView = ColorTransitionPagerTitleView(context)
                clipPagerTitleView.setNormalColor(ResourceUtil.getAttrColor(R.attr.attr_text_level3_color, this@TopicWordActivity))
                clipPagerTitleView.setSelectedColor(ResourceUtil.getAttrColor(R.attr.attr_text_level1_color, this@TopicWordActivity))
                clipPagerTitleView.setText(tabTitles[index])
                // Tapping a title switches the pager; the bind call below carries pager scrolling
                // back to the indicator.
                clipPagerTitleView.setOnClickListener {
                    viewPager.currentItem = index
                }
                return clipPagerTitleView
            }

            override fun getIndicator(context: Context): net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator {
                // The indicator line is 3 dp high and 8 dp wide, with 3 dp rounded ends.
                return LinePagerIndicatorBuilder.create(context).setMode(2).setLineHeight(DisplayUtil.dp(context, 3.0f).toInt()).setLineWidth(DisplayUtil.dp(context, 8.0f).toInt()).setRoundRadius(DisplayUtil.dp(context, 3.0f)).setStartInterpolator(AccelerateInterpolator()).setEndInterpolator(DecelerateInterpolator(2.0f)).setColors(ResourceUtil.getAttrColor(R.attr.attr_my_viewpager_indicator_color, this@TopicWordActivity)).build()
            }
        })
        indicator.setNavigator(commonNavigator)
        net.lucode.hackware.magicindicator.ViewPagerHelper.bind(indicator, viewPager)
    }

    fun getPresenter(): Presenter? {
        return createPresenter()
    }

    fun onPostTopicStatusClick(view: View) {
        when (view.id) {
            // Anonymous users are sent to the login flow instead of the composer.
            R.id.post_topic_status -> if (SNBAccountManager.getInstance().isAnonymous()) {
                LoginHelper.showLogin(this)
            } else {
                val intent = Intent(this, PostStatusActivity::class.java)
                intent.putExtra("extra_write_type", 3)
                // Prefills the composer with the tag wrapped in a link, followed by a space.
                intent.putExtra("extra_auto_text", String.format(Locale.CHINA, "<a href=\\\"\\\">%s</a> ", topicTag))
                intent.putExtra("extra_notify_post_success", true)
                intent.putExtra("extra_from", "")
                startActivity(intent)
                EventTracker.track(TrackEvent(3400, 2))
            }
            else -> {
            }
        }
    }

    fun onBackClick(view: View) {
        when (view.id) {
            // The back buttons on the opaque bar and the transparent bar both close the page.
            R.id.action_back, R.id.transparent_action_back -> finish()
        }
    }

    fun onMoreClick(view: View) {
        when (view.id) {
            R.id.action_more, R.id.transparent_action_more -> showShareDialog()
        }
    }

    private fun showShareDialog() {

        // The share needs the loaded topic's URL, so nothing is shown before bindTopic has run.
        if (topic == null) {
            return
        }

        val shareMessage = ShareMessage()

        shareMessage.setUrl(topic!!.shareUrl)

        shareMessage.setText(String.format(Locale.CHINA, "我刚刚发现了星海话题 %s ，欢迎一起来讨论。 %s", topicTag, topic!!.shareUrl))
        // The thumbnail is the topic's remote image if it has one, or else the bundled default
        // avatar bitmap.
        if (!TextUtils.isEmpty(topic!!.imageUrl)) {
            shareMessage.setThumbImageUrl(topic!!.imageUrl)
        } else {
            shareMessage.setThumbImage(BitmapFactory.decodeResource(ResourceUtil.getResources(), R.drawable.defalut_topic_avatar))
        }

        val shareDialog = ShareActionSheet2(this)
        shareDialog.setShareType(13)
        shareDialog.bindShareMessage(shareMessage)
        shareDialog.show()
    }

    fun setStatusBarDark(darkStatusBarTint: Boolean) {
        StatusBarHelper.setStatusBarDark(this, true)
        updateActionBarAlpha(0)
    }

    private fun initActionBar() {
        // One params object sets both bars to the action-bar height, with a top margin equal to
        // the status-bar height so they sit below the status bar.
        val layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ResourceUtil.getDimensionPixelSize(R.dimen.custom_action_bar_height))
        layoutParams.setMargins(0, StatusBarHelper.getStatusBarHeight(this), 0, 0)

        // Both bars get the same LayoutParams instance, so a later change to one bar's params also
        // changes the other's.
        transparentActionBar.layoutParams = layoutParams
        transparentActionBar.requestLayout()

        customActionBar.layoutParams = layoutParams
        customActionBar.requestLayout()

        actionTitleView.text = topicTag

        // AppBarLayout reports 0 when the header is fully expanded and more negative values as it
        // collapses.
        appBarLayout.addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener {
            override fun onOffsetChanged(appBarLayout: AppBarLayout, i: Int) {
                updateActionBarAlpha(i)
            }
        })
    }

    // Fades in the opaque action bar once the header has scrolled far enough.
    private fun updateActionBarAlpha(offset: Int) {
        val maxOffset = DisplayUtil.dp(154f)
        val offsetMin = DisplayUtil.dp(100f)

        // Turns the collapse offset into a distance that also counts the status bar and the action
        // bar. At density 3, with a 72 px status bar and a 144 px bar, offset 0 gives 216, which
        // is below the 300 px threshold.
        val realOffset = -offset.toFloat() + StatusBarHelper.getStatusBarHeight(this) + ResourceUtil.getDimension(R.dimen.custom_action_bar_height)

        if (realOffset > offsetMin) {
            // The alpha rises linearly between the two thresholds. At density 3, an offset of -150
            // gives 366, so alpha is (366 - 300) / (462 - 300), about 0.41.
            var alpha = (realOffset - offsetMin) / (maxOffset - offsetMin)
            // Past 462 px the opaque bar is fully shown and the transparent bar is hidden. At
            // density 3, an offset of -300 gives 516, which lands here.
            if (realOffset > maxOffset) {
                alpha = 1f
                transparentActionBar.visibility = View.GONE
                StatusBarHelper.setStatusBarColor(this, getAlphaColor(alpha))
                StatusBarHelper.applyStatusBar(window)
            }
            customActionBar.alpha = alpha
            StatusBarHelper.setStatusBarColor(this, getAlphaColor(alpha))
            StatusBarHelper.applyStatusBar(window)

        } else {
            // Below the threshold the transparent bar returns and the opaque bar is fully
            // see-through.
            transparentActionBar.visibility = View.VISIBLE
            customActionBar.alpha = 0f
            StatusBarHelper.setStatusBarDark(this, true)
        }
    }

    private fun getAlphaColor(alpha: Float): Int {
        // Scales the alpha to 0..255 in hex, padded to two digits. For example, 0.02 gives 5,
        // which becomes "05", and 1.0 gives "ff".
        var alphaStr = (alpha * 255).roundToInt().toString(16)
        if (alphaStr.length == 1) {
            alphaStr = "0$alphaStr"
        }
        // For an opaque color, toHexString gives eight digits, and substring(2) drops the leading
        // alpha pair.
        val colorStr = Integer.toHexString(ResourceUtil.getAttrColor(R.attr.attr_nav_color, this))
        return Color.parseColor(String.format(Locale.CHINA, "", alphaStr, colorStr.substring(2)))
    }

    fun bindTopic(hotEvent: Topic) {
        this.topic = hotEvent
        refreshCounts()

        // Empty content hides both the container and the text view.
        if (!TextUtils.isEmpty(hotEvent.content)) {
            contentContainer.visibility = View.VISIBLE
            contentTextView.text = hotEvent.content
        } else {
            contentContainer.visibility = View.GONE
            contentTextView.visibility = View.GONE
        }

        // The profile image loads only when there is an image URL. The background color is applied
        // only when the topic has both an image and a color. Color.parseColor throws
        // IllegalArgumentException on a malformed color string.
        if (!TextUtils.isEmpty(hotEvent.imageUrl)) {
            topicProfileImage.load(hotEvent.imageUrl)
            if (!TextUtils.isEmpty(hotEvent.backgroundColor)) {
                headerBgImageView.visibility = View.GONE
                backgroundMask.setBackgroundColor(Color.parseColor(hotEvent.backgroundColor))
                backgroundMask.visibility = View.VISIBLE
                val color = Color.parseColor(hotEvent.backgroundColor)
                applyGradient(color, color)
            }
        } else {
            applyGradient(ResourceUtil.getColor(R.color.gradient_blu_level1_begin),
                    ResourceUtil.getColor(R.color.gradient_blu_level1_end))
        }
    }

    /** The topic the server knows by this tag. */
    fun onTopicLoaded(tagTopic: TagTopic) {
        // Wraps the server's TagTopic in a Topic so that it takes the same binding path as any
        // other topic.
        bindTopic(Topic(tagTopic))
    }

    /** No topic came back for the tag: the header shows the tag alone. */
    fun showDefaultTopic() {
        initTopicFromTag()
    }

    /** A tab's first page failed: the tab shows its own error view; the header is reloaded on retry. */
    fun onLoadError() {
    }

    /**
     * Requests the header again for the same tag.
     */
    fun onRetry() {
        presenter.loadTagTopic(topicTag.toString())
    }

    // This screen shows neither the tag's stocks nor a poll (loadTagStocks/loadVotePoll are not called here).
    fun onStocksLoaded(stocks: List<Stock>) {
    }

    fun onVoteResult(result: VotePollData) {
    }

    fun onVoteFailed() {
    }

    /**
     * Builds a bare Topic that carries only the tag, then binds it like a loaded one.
     */
    fun initTopicFromTag() {
        topic = Topic()
        topic!!.setTag(topicTag)
        bindTopic(topic!!)
    }

    private fun applyGradient(begin: Int, end: Int) {
        val gd = GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, intArrayOf(begin, end))
        gd.gradientType = GradientDrawable.LINEAR_GRADIENT
        val radius = DisplayUtil.dp(20f)
        gd.cornerRadii = floatArrayOf(radius, radius, radius, radius, radius, radius, radius, radius)
    }

    private fun refreshCounts() {
        // The titles are set before the id check, so even a topic whose id is 0 still shows the
        // tag.
        titleTextView.text = topicTag
        actionTitleView.text = topicTag
        // A topic with id 0 stops here, before the counts, the title layout step and the follow
        // buttons.
        if (topic?.id == 0L) return
        val count = topic?.statusCount!!
        // The count line shows if either count is positive.
        if (count > 0 || topic?.followerCount!! > 0) {
            countTextView.visibility = View.VISIBLE
            val followers = TextFormatter.formatCount(topic!!.followerCount)
            val discussions = TextFormatter.formatCount(topic!!.statusCount)
            // The combined text needs both counts above zero; otherwise the single positive count
            // chooses the branch. For example, 12 followers and 0 statuses take the follower
            // branch.
            if (topic!!.followerCount > 0 && topic!!.statusCount > 0) {
                countTextView.text = String.format(Locale.CHINA, "%s 人关注  |  %s 条讨论", followers, discussions)
            } else if (topic!!.followerCount > 0) {
                countTextView.text = String.format(Locale.CHINA, "", followers)
            } else if (topic!!.statusCount > 0) {
                countTextView.text = String.format(Locale.CHINA, "", discussions)
            }
        } else {
            countTextView.visibility = View.GONE
        }
        // Posted with a 10 ms delay so that lineCount is read after the new title has been laid
        // out, since a TextView reports 0 lines before layout. A title that wraps to more than one
        // line clears the container's margins, and the container becomes visible only here.
        titleTextView.postDelayed(Runnable {
            if (titleTextView.lineCount > 1) {
                DisplayUtil.setMargins(topicInfoContainer, 0, 0, 0, 0)
            }
            topicInfoContainer.visibility = View.VISIBLE
        }, 10)

        updateFollowButtons()
    }

    private fun updateFollowButtons() {
        // The header buttons and the action-bar buttons are kept in step from the same isFollowing
        // flag.
        val following = topic?.isFollowing!!
        if (following) {
            followedView.visibility = View.VISIBLE
            followView.visibility = View.GONE

            actionFollowedView.visibility = View.VISIBLE
            actionFollowView.visibility = View.GONE
        } else {
            followView.visibility = View.VISIBLE
            followedView.visibility = View.GONE

            actionFollowView.visibility = View.VISIBLE
            actionFollowedView.visibility = View.GONE
        }
        // The listeners are reattached on each refresh; setting the same listener again changes
        // nothing.
        followView.setOnClickListener(followClickListener)
        actionFollowView.setOnClickListener(followClickListener)
        followedView.setOnClickListener(unfollowClickListener)
        actionFollowedView.setOnClickListener(unfollowClickListener)
    }

    private val followClickListener = object : View.OnClickListener {
        override fun onClick(v: View) {
            val event = TrackEvent(3400, 8)
            event.addProperty("topic_name", topicTag)
            EventTracker.track(event)
            // Only the subscribe request is sent here. The counts and buttons change when
            // onFollowed is called.
            presenter.subscribeTopic(topic!!.id)
        }
    }

    private val unfollowClickListener = object : View.OnClickListener {
        override fun onClick(v: View) {
            val event = TrackEvent(3400, 9)
            event.addProperty("topic_name", topicTag)
            EventTracker.track(event)
            // Unfollowing needs confirmation, and only the positive button sends the unsubscribe
            // request.
            MaterialDialog.Builder(this@TopicWordActivity)
                    .content(getString(R.string.confirm_delete_attention, topicTag)).positiveText(R.string.confirm).negativeText(R.string.cancel).onPositive { dialog, which -> presenter.unsubscribeTopic(topic!!.id) }
                    .show()
        }
    }

    fun onUnfollowed() {
        topic?.isFollowing = false
        // Adjusts the count locally, without fetching it again; for example, 12 followers become
        // 11 before the header is redrawn.
        topic?.followerCount = topic!!.followerCount - 1
        refreshCounts()
    }

    fun onFollowed() {
        topic?.isFollowing = true
        // The follower count goes up by one locally, for example from 11 to 12, and the share
        // prompt then follows unless the account has it turned off.
        topic?.followerCount = topic?.followerCount!! + 1
        refreshCounts()

        if (!SNBAccountManager.getInstance().isShareOnFollowDisabled()) {
            showShareToFriendsDialog()
        }
    }

    private fun showShareToFriendsDialog() {
        val message = String.format(Locale.CHINA, "我刚刚关注了星海话题 %s 欢迎一起来讨论", topicTag)
        // Falls back to the text "null" when the topic or its id is missing.
        val id = topic?.id?.toString() ?: "null"

        MaterialDialog.Builder(this).title(R.string.share_to_friends).content(message).positiveText(R.string.confirm).negativeText(R.string.cancel).onPositive(object : MaterialDialog.SingleButtonCallback {
            override fun onClick(dialog: MaterialDialog, which: DialogAction) {
                // Posts the message with the type "hashtag" and the topic id. Each emitted item is
                // cast to Status before the success toast is shown.
                CommentImageUtil.share(this@TopicWordActivity.baseContext, ApiManager.getHttpClient(), null, message, "hashtag", id).subscribe(object : Observer<Any> {
                    override fun onNext(o: Any) {
                        onShared(o as Status)
                    }

                    override fun onCompleted() {

                    }

                    override fun onError(e: Throwable) {
                        // Share failures are handed to ErrorHandler2.
                        ErrorHandler2.handle(e)
                    }

                    fun onShared(targetStatus: Status) {
                        ErrorHandler2.toast(this@TopicWordActivity.getString(R.string.share_success))
                    }
                })
            }
        }).show()
    }

    override fun createPresenter(): TopicWordContract.Presenter {
        // Returns a new TopicWordPresenter on every call.
        return TopicWordPresenter(this)
    }

    override fun applyMethodProviderTheme() {
        val appEngine = AppEngine.getInstance()
        // In night mode the night theme is set in place of the base class's theme choice.
        if (appEngine.isNightMode()) {
            setTheme(R.style.SNB_Theme_Night)
        } else {
            super.applyMethodProviderTheme()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops the login subscription so that a later broadcast no longer reaches this destroyed
        // activity.
        subscriptions.unsubscribe()
    }

    companion object

}
