/*
 * Shows an audio album as a collapsing header above two tabs, an intro page and an audio list
 * page, and handles subscribing to the album and sharing it. onCreate reads the album id, builds
 * the action bars, pager and indicator, and then asks the presenter to load the album. The
 * presenter's callbacks fill the header, choose the starting tab, pass album details on to both
 * fragments, and confirm or roll back subscription changes. While the header collapses, the offset
 * listener fades an opaque action bar and the status bar color in over a transparent bar, and it
 * stores the current alpha so onStart can restore it.
 */
package com.sollenex.android.community.album

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.appbar.AppBarLayout
import com.rensara.framework.base.mvp.LazyFragment
import com.rensara.framework.image.ImageLoader
import com.rensara.framework.image.ImageRequest2
import com.rensara.framework.image.view.NetImageView
import com.rensara.framework.log.debug.LogManager
import com.rensara.framework.utils.ext.bindView
import com.sollenex.android.R
import com.sollenex.android.base.AppEngine
import com.sollenex.android.base.LoginHelper
import com.sollenex.android.base.MVPBaseActivity
import com.sollenex.android.base.util.DensityUtils
import com.sollenex.android.base.util.RemoteConfigSync
import com.sollenex.android.common.widget.ShareActionSheet
import com.sollenex.android.commonui.theme.ThemeManager
import com.sollenex.android.commonui.magicindicator.LinePagerIndicatorBuilder
import com.sollenex.android.commonui.magicindicator.RightCornerMarkerTitleViewBuilder
import com.sollenex.android.commonui.theme2.StatusBarUtil2
import com.sollenex.android.commonui.util.ErrorNotifier
import com.sollenex.android.commonui.util.OnViewClickListener
import com.sollenex.android.commonui.util.ResourceUtil
import com.sollenex.android.commonui.view.SNBEmptyView
import com.sollenex.android.commonui.view.SNBShimmerLoadingView
import com.sollenex.android.commonui.widget.AlertDialogBuilder
import com.sollenex.android.community.UserProfileActivity
import com.sollenex.android.community.album.audio.AlbumAudioFragment
import com.sollenex.android.community.album.audio.AlbumIntroFragment
import com.sollenex.android.community.album.audio.AlbumPagerAdapter
import com.sollenex.android.community.album.contract.AlbumActions
import com.sollenex.android.community.album.model.Album
import com.sollenex.android.community.album.presenter.AlbumPresenter
import com.sollenex.android.community.model.ShareMessage
import com.sollenex.android.community.model.UserVerifiedType
import com.sollenex.android.community.widget.CircleImageView
import com.sollenex.android.event.EventFacade
import com.sollenex.android.event.TrackEvent
import com.sollenex.gear.account.AccountSession as SNBAccountManager
import com.sollenex.gear.util.TextFormatter
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import java.util.ArrayList
import java.util.Locale
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.ViewPagerHelper

/**
 * The presenter reports back through onAlbumLoaded, onSubscribeResult, onUnsubscribeResult and
 * onNetworkError, and each of these updates views bound here.
 */
class AlbumActivity : MVPBaseActivity<AlbumActions.ActionListener>() {

    /**
     * Stores the last header fade level, from 0 to 1, so onStart can reapply the same status bar
     * tint when the activity returns to the foreground.
     */
    private var actionBarAlpha: Float = 0.toFloat()

    private val customActionBar by bindView<RelativeLayout>(R.id.custom_action_bar)
    private val transparentActionBar by bindView<RelativeLayout>(R.id.transparent_action_bar)

    /**
     * The tab order must match the order of fragments added in initViewPager: index 0 is the intro
     * and index 1 is the audio list.
     */
    private val tabTitles = arrayOf("介绍", "内容目录")

    private val viewPager by bindView<ViewPager>(R.id.view_pager)
    private val indicator by bindView<MagicIndicator>(R.id.indicator)
    private val fragments = ArrayList<LazyFragment>()

    companion object

    private var albumId: Long = 0
    private val appBarLayout by bindView<AppBarLayout>(R.id.appBarLayout)

    private val mAlbumTitle by bindView<TextView>(R.id.album_title)
    private val mScreenName by bindView<TextView>(R.id.screen_name)
    private val mUserTag by bindView<TextView>(R.id.user_tag)
    private val mAlbumDescription by bindView<TextView>(R.id.album_description)
    private val subscribeView by bindView<TextView>(R.id.subscribe_btn)
    private val subscribedView by bindView<TextView>(R.id.subscribed_btn)
    private val mTag by bindView<TextView>(R.id.tag)

    private val mHotAudioHeaderContentImgRl by bindView<RelativeLayout>(R.id.hot_audio_header_content_img_rl)

    private val mHeaderImage by bindView<NetImageView>(R.id.header_background_image)
    private val mAudioDetailLoadingView by bindView<SNBShimmerLoadingView>(R.id.audio_detail_loading_view)
    private val mAudioDetailEmptyView by bindView<SNBEmptyView>(R.id.audio_detail_empty_view)

    private val actionTitleView by bindView<TextView>(R.id.action_title)
    private val mAudioPlayNum by bindView<TextView>(R.id.hot_audio_play_num)

    private lateinit var adapter: AlbumPagerAdapter<LazyFragment>
    /**
     * Stays null until bindAlbum runs, so shareAlbum and the profile listener have to allow for an
     * album that has not loaded yet.
     */
    private var album: Album? = null

    private lateinit var albumIntroFragment: AlbumIntroFragment

    /**
     * Switches the two buttons before the server answers. If the request fails, onSubscribeResult
     * switches them back. Anonymous users are sent to login instead, but the event is reported in
     * both cases.
     */
    private val subscribeClickListener = View.OnClickListener {
        val accountManager = SNBAccountManager.getInstance()
        if (accountManager.isAnonymous()) {
            LoginHelper.startLogin(this@AlbumActivity)
        } else {
            subscribedView.visibility = View.VISIBLE
            subscribeView.visibility = View.GONE
            presenter.subscribe(albumId)

        }
        val event = TrackEvent(3900, 4)
        event.addProperty("album_id", albumId.toString())
        event.addProperty("state", "1")
        EventFacade.report(event)
    }

    /**
     * Only the left dialog button runs the unsubscribe, again switching the buttons first. The
     * event with state "0" is reported when the subscribed button is tapped, whichever choice
     * follows.
     */
    private val unsubscribeClickListener = View.OnClickListener {
        AlertDialogBuilder.DialogBuilder.create(this)
                .setContentText("取消订阅当前的音频内容？")
                .setLeftButton("取消订阅", object : OnViewClickListener {
                    override fun onClick(view: View) {
                        val accountManager = SNBAccountManager.getInstance()
                        if (accountManager.isAnonymous()) {
                            LoginHelper.startLogin(this@AlbumActivity)
                        } else {
                            subscribedView.visibility = View.GONE
                            subscribeView.visibility = View.VISIBLE
                            presenter.unsubscribe(albumId)
                        }
                    }
                })
                .setRightButton("再想想")
        val event = TrackEvent(3900, 4)
        event.addProperty("album_id", albumId.toString())
        event.addProperty("state", "0")
        EventFacade.report(event)
    }

    /**
     * Until the album loads, or when it has no users, the extra is null.
     */
    private val profileClickListener = View.OnClickListener {
        val intent = Intent(this@AlbumActivity, UserProfileActivity::class.java)
        intent.putExtra("extra_user", album?.users?.firstOrNull())
        startActivity(intent)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar?.hide()
        // This runs before setContentView and before presenter.loadAlbum, so callbacks can reach
        // the presenter field.
        presenter = AlbumPresenter(this)
        setContentView(R.layout.activity_hot_audio_detail)

        // If the extra is missing, albumId stays 0. albumId must be set before initViewPager,
        // because the audio fragment is created with it.
        if (intent.extras?.get("extra_id") != null) {
            albumId = intent.extras?.get("extra_id") as Long
        }

        // These must run before loadAlbum. bindAlbum and updateAlbumContent use albumIntroFragment
        // and adapter, and both are lateinit fields set in initViewPager.
        initActionBarLayout()
        initViewPager()
        initClickListeners()
        presenter.loadAlbum(albumId)

        val event = TrackEvent(3900, 1)
        event.addProperty("album_id", albumId.toString())
        EventFacade.report(event)
    }

    override fun applyOverrideConfiguration(overrideConfiguration: Configuration?) {
        if (Build.VERSION.SDK_INT in Build.VERSION_CODES.LOLLIPOP..Build.VERSION_CODES.LOLLIPOP_MR1) {
            // Skipped on API 21 and 22
        } else {
            super.applyOverrideConfiguration(overrideConfiguration)
        }
    }

    override fun onStart() {
        super.onStart()
        // Reapplies the tint for the stored header alpha, so the status bar matches the action bar
        // after the activity restarts.
        StatusBarUtil2.setStatusBarColor(this, buildNavColor(actionBarAlpha))
        StatusBarUtil2.setStatusBarLightMode(this.window)
    }

    /**
     * Position 0 holds the intro fragment and position 1 the audio fragment. updateAlbumContent
     * and the retry button both fetch index 1 and cast it, so this order must not change.
     */
    private fun initViewPager() {
        albumIntroFragment = AlbumIntroFragment()
        fragments.add(albumIntroFragment)
        fragments.add(AlbumAudioFragment.newInstance(albumId))
        adapter = AlbumPagerAdapter(supportFragmentManager, tabTitles, fragments)
        viewPager.adapter = adapter
        viewPager.addOnPageChangeListener(pageChangeListener)
        initIndicator()
        // Both the avatar stack and the host name open the first host's profile.
        mHotAudioHeaderContentImgRl.setOnClickListener(profileClickListener)
        mScreenName.setOnClickListener(profileClickListener)
    }

    /**
     * Adjust mode spreads the two titles across the width. Tapping a title jumps to its page, and
     * ViewPagerHelper.bind keeps the 8dp by 3dp line in step with swipes.
     */
    private fun initIndicator() {
        val navigator = CommonNavigator(this)
        navigator.isAdjustMode = true
        navigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return tabTitles.size
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val titleView = RightCornerMarkerTitleViewBuilder.create(context).setIndex(index)
                        .setTitle(tabTitles[index]).setTextSize(16)
                        .setNormalColor(ResourceUtil.getThemeColor(R.attr.attr_text_level3_color, theme))
                        .setSelectedColor(ResourceUtil.getThemeColor(R.attr.attr_text_level1_color, theme))
                        .setViewPager(viewPager).setScaleEnable(false).setMarkerIndex(-1).build()
                titleView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        viewPager.currentItem = index
                    }
                })
                return titleView
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                val indicator = LinePagerIndicatorBuilder.create(context).setMode(LinePagerIndicator.MODE_EXACTLY)
                        .setLineHeight(DensityUtils.dp(context, 3f).toInt()).setLineWidth(DensityUtils.dp(context, 8f).toInt())
                        .setRoundRadius(DensityUtils.dp(context, 3f)).setYOffset(DensityUtils.dp(4f))
                        .setStartInterpolator(AccelerateInterpolator()).setEndInterpolator(DecelerateInterpolator(2.0f))
                        .setColors(ResourceUtil.getThemeColor(R.attr.attr_my_viewpager_indicator_color, this@AlbumActivity)).build()
                return indicator
            }
        }
        indicator.navigator = navigator
        ViewPagerHelper.bind(indicator, viewPager)
    }


    /**
     * The flag is not read here. The window is always set transparent with dark status icons, and
     * updateHeaderAlpha then paints the bar color over it.
     */
    override fun applyStatusBar(enabled: Boolean) {
        StatusBarUtil2.applyTransparentWindow(this, true)
        StatusBarUtil2.setDarkStatusIcon(window, true)
    }

    private fun initClickListeners() {
        subscribeView.setOnClickListener(subscribeClickListener)
        subscribedView.setOnClickListener(unsubscribeClickListener)
    }

    /**
     * Both bars share one params object with a top margin equal to the status bar height. Over the
     * transparent window, this places them just below the status bar.
     */
    private fun initActionBarLayout() {
        val params = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ResourceUtil.getDimensionPixelSize(R.dimen.custom_action_bar_height))
        params.setMargins(0, StatusBarUtil2.getStatusBarHeight(this), 0, 0)

        transparentActionBar.layoutParams = params
        transparentActionBar.requestLayout()
        customActionBar.layoutParams = params
        customActionBar.requestLayout()

        // The offset is 0 when the header is fully expanded and grows more negative as it
        // collapses.
        appBarLayout.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout, i ->
            updateHeaderAlpha(i)
        })
    }

    /**
     * Measures how far the header has scrolled up past the bar area and maps it to an alpha. For
     * example, with dp values as pixels, a status bar of 24 and a bar height of 48: at offset -48
     * the value is 120, which is above 100, so alpha is (120 - 100) / 40 = 0.5. At offset -80 the
     * value is 152, which passes 140, so alpha is clamped to 1 and the transparent bar is hidden.
     */
    private fun updateHeaderAlpha(i: Int) {
        val startPosition = DensityUtils.dp(140f)
        val endPosition = DensityUtils.dp(100f)
        val distance = startPosition - endPosition.toFloat()
        val alphaTemp = -i.toFloat() + StatusBarUtil2.getStatusBarHeight(this) + ResourceUtil.getDimension(R.dimen.custom_action_bar_height)
        // Between the two thresholds both bars are visible, and the opaque one is partly faded in.
        // The transparent bar comes back only when the value drops to endPosition or below.
        if (alphaTemp > endPosition) {
            val tempProgress = ((alphaTemp - endPosition) / distance)
            var alpha = tempProgress
            if (alphaTemp > startPosition) {
                transparentActionBar.visibility = View.GONE
                StatusBarUtil2.setStatusBarColor(this, buildNavColor(1f))
                StatusBarUtil2.setStatusBarLightMode(this.window)
                alpha = 1.toFloat()
            }
            customActionBar.alpha = alpha
            actionBarAlpha = alpha
            StatusBarUtil2.setStatusBarColor(this, buildNavColor(alpha))
            StatusBarUtil2.setStatusBarLightMode(this.window)
        } else {
            transparentActionBar.visibility = View.VISIBLE
            customActionBar.alpha = 0f
            actionBarAlpha = 0f
            StatusBarUtil2.applyTransparentWindow(this, true)
        }
    }

    @SuppressLint("MissingSuperCall")
    override fun onSaveInstanceState(outState: Bundle) {
        // Does not call super, so no state is saved
    }

    /**
     * Builds an ARGB color from the alpha and the theme's nav color. For alpha 0.5,
     * Math.round(127.5) gives 128, which is "80", and an opaque theme color of ffffffff gives
     * "#80ffffff". For alpha 0.03 the result is "8", which is padded to "08". substring(2) assumes
     * the hex string has all 8 digits, which holds when the theme color is opaque.
     */
    private fun buildNavColor(alpha: Float): Int {
        var alphaTmp = Integer.toString(Math.round(alpha * 255), 16)
        if (alphaTmp.length == 1) {
            alphaTmp = "0$alphaTmp"
        }
        val childColor = Integer.toHexString(ResourceUtil.getThemeColor(R.attr.attr_nav_color, this))
        return Color.parseColor(String.format(Locale.CHINA, "#%s%s", alphaTmp, childColor.substring(2)))
    }

    /**
     * Matches the back buttons on both the opaque and the transparent bar, so back works at any
     * fade level.
     */
    fun onBackClick(v: View) {
        when (v.id) {
            R.id.action_back, R.id.transparent_action_back -> {
                finish()
            }

        }
    }

    /**
     * Matches the more buttons on both bars. Both lead to shareAlbum.
     */
    fun onMoreClick(v: View) {
        when (v.id) {
            R.id.action_more, R.id.transparent_action_more -> {
                shareAlbum()
            }

        }
    }

    /**
     * Does nothing until the album has loaded. The share link is built only from albumId, and the
     * same text is used as the message body and the content entry.
     */
    private fun shareAlbum() {

        if (album == null) {
            return
        }

        val msg = ShareMessage()
        val url = "https://share.example/audio_album/" + albumId
        msg.url = url
        val text = String.format(Locale.CHINA, "我正在听 \u300c%s\u300d，快来和我一起听吧。 %s", album!!.title, url)
        msg.text = text
        // Uses the album icon URL when there is one. Otherwise it decodes a bundled drawable as
        // the thumbnail.
        if (!TextUtils.isEmpty(album!!.iconPic)) {
            msg.thumbImageUrl = album!!.iconPic
        } else {
            msg.thumbImage = BitmapFactory.decodeResource(ResourceUtil.getAppResources(),
                    R.drawable.defalut_topic_avatar)
        }
        msg.titleMap["wx_title"] = album!!.title
        msg.titleMap["wx_friend_title"] = album!!.title
        msg.contentMap["wx_content_type"] = text
        ShareActionSheet(this).apply {
            setActionType(15)
            setShareMessage(msg)
            show()
        }
        val event = TrackEvent(1000, 12)
        event.addProperty("content_type", "音频")
        EventFacade.report(event)
    }


    override fun createPresenter(): AlbumActions.ActionListener {
        return AlbumPresenter(this)
    }

    /**
     * The presenter's success callback for loadAlbum. All view binding happens in bindAlbum.
     */
    fun onAlbumLoaded(data: Album) {
        bindAlbum(data)
    }

    @SuppressLint("SetTextI18n")
    private fun bindAlbum(album: Album) {
        // Hides both the shimmer and the error view. After a retry that succeeds, this replaces
        // the error screen with the content.
        mAudioDetailEmptyView.visibility = View.GONE
        mAudioDetailLoadingView.visibility = View.GONE
        albumIntroFragment.loadAlbumIntro(album)
        this.album = album
        val title = if (!TextUtils.isEmpty(album.title)) album.title else ""
        mAlbumTitle.text = title
        actionTitleView.text = title
        if (album.subscribe == 0) {
            subscribeView.visibility = View.VISIBLE
            subscribedView.visibility = View.GONE
        } else {
            subscribeView.visibility = View.GONE
            subscribedView.visibility = View.VISIBLE
        }
        // A remote tab index of 0 or more wins. Without one, subscribed albums open on the audio
        // list. Otherwise the pager stays on its current page, which is the intro at first.
        val albumIndex = RemoteConfigSync.getInstance().getAlbumTabIndex(albumId)
        if (albumIndex >= 0) {
            viewPager.currentItem = albumIndex
        } else if (album.subscribe == 1) {
            viewPager.currentItem = 1
        }

        val description = if (!TextUtils.isEmpty(album.description)) album.description else ""
        mAlbumDescription.text = description

        // Only the header image gets the size suffix. The plain cover URL is kept separately for
        // the audio fragment.
        val coverPic = if (!TextUtils.isEmpty(album.coverPic)) {
            album.coverPic + "!custom660.jpg"
        } else {
            ""
        }

        val coverPicNotCussListener = if (!TextUtils.isEmpty(album.coverPic)) {
            album.coverPic
        } else {
            ""
        }

        mTag.text = album.updateStrategy
        mAudioPlayNum.text = TextFormatter.formatCount(album.playCount.toInt())
        mHeaderImage.loadImage(coverPic)

        // Only the first three hosts get avatars. The tag shows the first host's verified
        // description when there is one host, and a fixed multi-host label when there are more.
        if (album.users != null && album.users.size > 0) {
            mScreenName.text = album.users[0].screenName

            val rl = findViewById<RelativeLayout>(R.id.hot_audio_header_content_img_rl)!!
            //偏移量
            var latent = DensityUtils.dp(8f)

            val userSize = if (album.users.size > 3) {
                3
            } else {
                album.users.size
            }

            //写这段目的是保证最终显示的时候判断 主持人 一人 与多人的情况
            if (userSize == 1) {
                if (album.users[0]
                                .verifiedFlags != null && (album.users[0]
                                .verifiedFlags.getOrNull(0) != null) && (album.users[0]
                                .verifiedFlags[0] as UserVerifiedType)
                                .verifiedDescription != null) {
                    mUserTag.text = (album.users[0].verifiedFlags[0] as UserVerifiedType).verifiedDescription
                }
            } else {
                mUserTag.text = "等多位主持人"
            }

            // Adds avatars from the last to the first, each aligned right with a right margin of i
            // times the offset. Host 0 therefore sits at the right edge and is added last, so it
            // is drawn on top of the others.
            for (i in (userSize - 1) downTo 0) {
                val view = getProfileImage(album.users[i].profileDefaultImageUrl, i * latent)
                rl.addView(view)

            }

            //avatar view width
            rl.layoutParams.width = (DensityUtils.dp(20f) + (userSize - 1) * latent).toInt()

        }

        // Gives the audio fragment the id, title, play count and unsuffixed cover.
        updateAlbumContent(album.id, title, album.playCount, coverPicNotCussListener)

    }

    /**
     * Returns an 18dp bordered circle that shows a placeholder until the bitmap arrives. A null
     * URL keeps the placeholder.
     */
    @SuppressLint("CheckResult", "SetTextI18n")
    private fun getProfileImage(url: String?, rightMargin: Float): CircleImageView {
        val params = RelativeLayout.LayoutParams(DensityUtils.dp(18f).toInt(), DensityUtils.dp(18f).toInt())
        params.setMargins(0, 0, rightMargin.toInt(), 0)
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)

        val circleImageView = CircleImageView(this)

        circleImageView.setBorderColor(ResourceUtil.getThemeColor(R.attr.attr_blk_level9, this))
        circleImageView.setBorderWidth(DensityUtils.dp(2.0f).toInt())
        circleImageView.layoutParams = params
        circleImageView.setImageDrawable(ResourceUtil.getDrawable(R.drawable.profile_blue_48))
        if (url != null) {
            // The load is added to the activity's disposables rather than left as an untracked
            // subscription.
            addDisposable(ImageLoader
                    .loadBitmap(ImageRequest2().url(url))
                    .subscribe(circleImageView::setImageBitmap, LogManager::e))
        }
        return circleImageView
    }

    /**
     * Success only shows a toast, because the buttons were already switched by the click listener.
     * Failure restores the unsubscribed state.
     */
    fun onSubscribeResult(success: Boolean) {
        if (success) {
            ErrorNotifier
                    .showToast("订阅成功")
        } else {
            subscribeView.visibility = View.VISIBLE
            subscribedView.visibility = View.GONE
        }
    }

    /**
     * Mirrors onSubscribeResult. Failure puts the subscribed button back.
     */
    fun onUnsubscribeResult(success: Boolean) {
        if (success) {
            ErrorNotifier
                    .showToast("已取消")
        } else {
            subscribeView.visibility = View.GONE
            subscribedView.visibility = View.VISIBLE
        }
    }

    /**
     * Night mode forces the night style. Otherwise the base class chooses the theme.
     */
    override fun applyMethodProviderTheme() {
        if (AppEngine.getInstance().isNightMode) {
            setTheme(R.style.SNB_Theme_Night)
        } else {
            super.applyMethodProviderTheme()
        }
    }

    /**
     * Depends on initViewPager's order: adapter position 1 must be an AlbumAudioFragment, or this
     * cast throws.
     */
    private fun updateAlbumContent(albumId: Long, title: String,
                                   playCount: Long, cover: String) {

        val fragment = adapter.getItem(1) as AlbumAudioFragment
        fragment.setAlbumInfo(albumId, title, playCount, cover)
    }

    /**
     * The presenter's failure callback. It swaps the shimmer for the retry view.
     */
    fun onNetworkError() {
        mAudioDetailLoadingView.visibility = View.GONE
        setRetryUI()
    }

    /**
     * The error image follows the legacy night mode check. The refresh button reloads both the
     * album and the audio list, because either one may have failed.
     */
    private fun setRetryUI(){
        mAudioDetailEmptyView.visibility = View.VISIBLE
        val mEmptyPic = if (ThemeManager.getInstance().isNightModeLegacy(this)) {
            R.drawable.empty_network_error_night
        } else {
            R.drawable.empty_network_error
        }
        mAudioDetailEmptyView.setImageWithTopMargin(mEmptyPic, DensityUtils.dp(100f).toInt())
        mAudioDetailEmptyView.setText("网络跑去滚雪球了，喊ta回来");
        mAudioDetailEmptyView.setButton("点击刷新", View.OnClickListener {
            presenter.loadAlbum(albumId)
            val fragment = adapter.getItem(1) as AlbumAudioFragment
            fragment.loadAudioList()
        })
    }

    /**
     * Initialized as the activity is constructed, so it already exists when initViewPager
     * registers it in onCreate. Only selections are reported, with a different event for the intro
     * page and for any other page.
     */
    private val pageChangeListener = object : ViewPager.OnPageChangeListener {
        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        }

        override fun onPageSelected(position: Int) {
            if (position == 0) {
                val event = TrackEvent(3900, 2)
                event.addProperty("album_id", albumId.toString())
                EventFacade.report(event)
            } else {
                val event = TrackEvent(3900, 3)
                event.addProperty("album_id", albumId.toString())
                EventFacade.report(event)
            }
        }

        override fun onPageScrollStateChanged(state: Int) {
        }
    }
}
