/*
 * Shows a detail screen for the one symbol passed in the launch intent, made of a header fragment,
 * a tabbed pager, a status feed inside a bottom sheet and a floating menu for comment, portfolio
 * follow and consult. Each resume first requires a non-anonymous login, then asks the server
 * whether the user has confirmed access. Only a confirmed user triggers the risk check, the
 * follow-state load and the basic-info load, and the basic-info response fills quote, which the
 * follow, share, remark and expand paths read. The follow state lives in followInfo, and
 * setupActionMenu rebuilds the menu whenever it changes. The bottom sheet is shared by the pager
 * listener, the back key, the action bar tap and an EventBus event, and each of them checks for a
 * null sheet.
 */
package com.sollenex.android.stock.privatedetail

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Bundle
import android.os.Parcelable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.viewpager.widget.ViewPager
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.rensara.framework.router.DefaultUrlOpener
import com.rensara.framework.utils.ext.bindView
import com.viewpagerindicator.TabPageIndicatorWithTag
import com.sollenex.android.R
import com.sollenex.android.base.AppEngine
import com.sollenex.android.base.ApiManager
import com.sollenex.android.base.LoginHelper
import com.sollenex.android.base.http.PrivateFundApi
import com.sollenex.android.base.legacy.SnowballPrefs
import com.sollenex.android.base.util.GroupDialogHelper
import com.sollenex.android.base.util.ToastUtils
import com.sollenex.android.client.HostBoundListener
import com.sollenex.android.common.UrlRouter
import com.sollenex.android.common.search.USearchActivity
import com.sollenex.android.common.widget.CommonDialog
import com.sollenex.android.common.widget.ShareActionSheet
import com.sollenex.android.commonui.notice.SNBNoticeManager
import com.sollenex.android.commonui.theme2.DisplayUtils
import com.sollenex.android.commonui.theme2.StatusBarUtil2
import com.sollenex.android.commonui.util.ErrorNotifier
import com.sollenex.android.commonui.util.ResourceUtil
import com.sollenex.android.commonui.view.SNBShimmerLoadingView
import com.sollenex.android.commonui.widget.KeyFilter
import com.sollenex.android.commonui.widget.SNBFloatingActionMenu
import com.sollenex.android.community.model.ShareMessage
import com.sollenex.android.community.model.User
import com.sollenex.android.event.EventFacade
import com.sollenex.android.event.TrackEvent
import com.sollenex.android.foundation.http.ResponseListener
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.android.stock.privatedetail.feed.PrivateStatusFragment
import com.sollenex.android.stock.privatedetail.model.CheckRisk
import com.sollenex.android.stock.privatedetail.model.PrivateBaseInfo
import com.sollenex.android.stock.privatedetail.views.PrivateCheckDialog
import com.sollenex.android.stockmodule.StockClientManager
import com.sollenex.android.stockmodule.common.ui.fragment.StockQuoteFragment
import com.sollenex.android.stockmodule.model.StockFollowInfo
import com.sollenex.android.stockmodule.quotecenter.topliststore.EmptyStateManager
import com.sollenex.android.stockmodule.stockdetail.StockRemarkActivity
import com.sollenex.android.stockmodule.stockdetail.view.MultiPurposeInnerViewPager
import com.sollenex.android.stockmodule.symbol.SymbolHolder
import com.sollenex.android.stockmodule.util.AppRouter
import com.sollenex.android.stockmodule.util.MessageDialogs
import com.sollenex.community.bottomSheet.BottomSheetListener2
import com.sollenex.community.bottomSheet.SNBBottomSheetBehavior
import com.sollenex.gear.account.AccountSession as SNBAccountManager
import com.sollenex.gear.common.LoggingSubscriber
import com.sollenex.gear.common.net.RequestResult2
import com.sollenex.gear.util.DateUtil
import com.sollenex.temp.AppBaseActivity
import com.sollenex.temp.stock.StockQuote
import java.util.Date
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import rx.android.content.ContentObservable

class PrivateDetailActivity : AppBaseActivity() {

    /**
     * Set in setupPager and read by pageChangeListener, which only fires after the adapter is
     * attached, so the lateinit is initialised by then.
     */
    private lateinit var pagerAdapter: PrivateDetailPagerAdapter
    /**
     * Stays null unless the status fragment implements BottomSheetListener2. Every reader checks
     * for null before touching it.
     */
    private var bottomSheet: SNBBottomSheetBehavior<View?>? = null

    private val tvTitle: TextView by bindView(R.id.action_bar_stock_name)
    private val tvSymbol: TextView by bindView(R.id.title_bar_symbol)
    private val iconBack: ImageView by bindView(R.id.action_back)
    private val actionMore: ImageView by bindView(R.id.action_more)
    private val actionSearch: ImageView by bindView(R.id.action_search)
    private val statusContainer: LinearLayout by bindView(R.id.status_container)
    private val actionBar: LinearLayout by bindView(R.id.custom_action_bar)
    private val viewPager: MultiPurposeInnerViewPager by bindView(R.id.tap_view_pager)
    private val ablHeader: AppBarLayout by bindView(R.id.abl_header)
    private val indicator: TabPageIndicatorWithTag by bindView(R.id.tab_indicator_view)
    private val statusGuidanceContainer: FrameLayout by bindView(R.id.status_guidance_container)
    private val fav: SNBFloatingActionMenu by bindView(R.id.floating_action_view)
    private val btnBuy: Button by bindView(R.id.btn_buy)
    private val loadingView: SNBShimmerLoadingView by bindView(R.id.follow_loading_view)

    /**
     * Set once at the end of onCreate, so each onStop reports the time since creation, not since
     * the last start. For example, a stop 30000 ms after creation reports "30000", and a later
     * stop reports a larger value.
     */
    private var createTimeMillis = 0L
    private var statusFragment: Fragment? = null
    private lateinit var privateDetailHeaderFragment: PrivateDetailHeaderFragment
    /**
     * Null until the basic-info response arrives. Follow, share, remark and the expand event all
     * read it, so their behaviour differs before that response.
     */
    private var quote: StockQuote? = null
    /**
     * checkLoginAndLoad runs on every resume, so the risk check repeats. This flag limits the risk
     * dialog to one showing per activity instance.
     */
    private var statusDialogShown = false
    /**
     * Read from the launch extra in onCreate before any setup method runs. Every setup step reads
     * it, and the !! throws if the extra is missing.
     */
    private lateinit var symbol: String
    /**
     * Starts as a default object. It is replaced by loadFollowInfo when the response is non-null,
     * and flipped locally after a successful follow or unfollow.
     */
    private var followInfo = StockFollowInfo()

    companion object Launcher {

        // The extra key must match the one onCreate reads, or onCreate throws on the missing
        // symbol.
        fun launch(context: Context, symbol: String) {
            val intent = Intent(context, PrivateDetailActivity::class.java)
            intent.putExtra("extra_intent_private_symbol", symbol)
            context.startActivity(intent)
        }
    }

    /**
     * Order matters here: symbol must be set before every setup call. setupStatusFragment runs
     * before setupPager, so bottomSheet already exists when the first page is selected and handed
     * the sheet.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_private_detail)
        // The stock action bar is hidden because the custom bar set up in setupActionBar takes its
        // place under the transparent status bar.
        supportActionBar!!.hide()
        symbol = intent.getStringExtra("extra_intent_private_symbol")!!
        setupActionBar()
        setupHeaderFragment()
        setupStatusFragment()
        setupPager()
        setupActionMenu()
        // Registration is paired with the unregister in onDestroy. It lets onExpandStatusEvent
        // receive SymbolHolder events.
        EventBus.getDefault().register(this)
        // A login broadcast only reloads the follow state, so the menu shows the right follow item
        // for the newly logged-in account.
        addSubscription(ContentObservable.fromLocalBroadcast(this, IntentFilter("com.sollenex.android.intent.action.LOGGED_IN")).subscribe(object : LoggingSubscriber<Intent>() {
            public override fun onNext(intent: Intent) {
                onLoggedIn(intent)
            }

            private fun onLoggedIn(intent: Intent) {
                loadFollowInfo()
            }
        }))
        createTimeMillis = System.currentTimeMillis()
    }

    override fun onResume() {
        super.onResume()
        // The check runs on every resume, so coming back from another screen also re-runs the
        // confirm, risk and detail loads. A missing token or an anonymous session closes this
        // screen and opens login instead.
        if (SNBAccountManager.getInstance().hasAccessToken() && !SNBAccountManager.getInstance().isAnonymous()) {
            checkLoginAndLoad()
        } else {
            finish()
            LoginHelper.startLogin(this)
        }
    }

    override fun onStop() {
        super.onStop()
        // Reports the symbol and the time since creation each time the screen stops.
        val event = TrackEvent(5500, 0)
        event.addProperty("symbol", symbol)
        event.addProperty("duration", (System.currentTimeMillis() - createTimeMillis).toString())
        EventFacade.report(event)
    }

    override fun applyStatusBar(different: Boolean) {
        // The window is made transparent under the status bar. That is why setupActionBar adds the
        // status-bar height to the custom bar's height and top padding.
        StatusBarUtil2.applyTransparentWindow(this, true)
        setStatusBarColorSet(true)
    }

    override fun applyMethodProviderTheme() {
        // Night mode forces the night theme. Otherwise the base activity picks the theme.
        if (AppEngine.getInstance().isNightMode()) {
            setTheme(R.style.SNB_Theme_Night)
        } else {
            super.applyMethodProviderTheme()
        }
    }

    /**
     * Rebuilds the whole floating menu from followInfo. It is called from onCreate, after the
     * follow state loads and after each successful follow change. removeAllItems below keeps
     * repeated calls from stacking duplicate items.
     */
    private fun setupActionMenu() {
        // One listener serves both followStock and unfollowStock, so the result handling is the
        // same in both directions.
        val followResultListener = object : HostBoundListener<RequestResult2>(this) {
            public override fun onResponse(result: RequestResult2?) {
                handleFollowResult(result)
            }

            public override fun onErrorResponse(exception: SNBFClientException) {
                if (!isFinishing) {
                    MessageDialogs.showErrorDialog(exception, this@PrivateDetailActivity)
                }
            }

            private fun handleFollowResult(requestResult: RequestResult2?) {
                // This list-refresh broadcast is sent for every response, including a failed or
                // null one, before the result is checked.
                val intent = Intent("com.sollenex.android.action.CUSTOM_STOCK_FOLLOWED_LIST")
                intent.putExtra("extra_portfolio_category", 2)
                LocalBroadcastManager.getInstance(this@PrivateDetailActivity).sendBroadcast(intent)
                // A null result sends only the list broadcast above. The flag, the result intent
                // and the menu stay unchanged.
                if (requestResult != null) {
                    if (requestResult.success) {
                        // The local flag is flipped only after the server reports success.
                        // setResult carries the quote back to the caller.
                        followInfo.isFollowing = !followInfo.isFollowing
                        val resultIntent = Intent()
                        resultIntent.putExtra("extra_stock", quote as Parcelable?)
                        setResult(RESULT_OK, resultIntent)
                        // Tells other screens the new follow state. It falls back to the page
                        // symbol if quote has not loaded.
                        val followBroadcast = Intent("com.sollenex.android.action.followStock")
                        followBroadcast.putExtra("extra_symbol", quote?.symbol ?: symbol)
                        followBroadcast.putExtra("extra_followed", followInfo.isFollowing)
                        LocalBroadcastManager.getInstance(this@PrivateDetailActivity).sendBroadcast(followBroadcast)
                        if (followInfo.isFollowing) {
                            SNBNoticeManager.showToast(this@PrivateDetailActivity, 3, getString(R.string.ok_follow_success))
                            if (AppRouter.getAppProvider() != null) {
                                AppRouter.getAppProvider().bindActivity(this@PrivateDetailActivity)
                            }
                        } else {
                            SNBNoticeManager.showToast(this@PrivateDetailActivity, 3, getString(R.string.cancel_follow_success))
                        }
                        // The menu is rebuilt so the follow item swaps its label and icon to match
                        // the flipped flag.
                        setupActionMenu()
                    } else {
                        // A response that reports failure shows the server message, and the follow
                        // state stays as it was.
                        MessageDialogs.showMessageDialog(requestResult.message, this@PrivateDetailActivity)
                    }
                }
            }
        }
        // removeAllItems runs first because this method is called again on every follow-state
        // change.
        fav.removeAllItems()
        fav.setItemOrientation(1)
        val itemTextColor = ResourceUtil.getThemeColor(R.attr.attr_blk_level2, this)
        // The item ids 1, 2 and 3 added here are the ids the selection listener below switches on.
        fav.addItemWithColor(1, "评论", ResourceUtil.getThemeResourceId(R.attr.attr_private_toolbar_pinglun, theme), ResourceUtil.getThemeColor(R.attr.attr_blk_level2, this))
        // The follow item's label and icon depend on the current followInfo, which is why a change
        // in follow state needs this method to run again.
        if (followInfo.isFollowing) {
            fav.addItemWithColor(2, "已添加", ResourceUtil.getThemeResourceId(R.attr.attr_private_toolbar_yizixuan, theme), itemTextColor)
        } else {
            fav.addItemWithColor(2, getString(R.string.add_to_custom), ResourceUtil.getThemeResourceId(R.attr.attr_private_toolbar_zixuan, theme), itemTextColor)
        }
        fav.addItemWithColor(3, "咨询", ResourceUtil.getThemeResourceId(R.attr.attr_private_toolbar_zixun, theme), ResourceUtil.getThemeColor(R.attr.attr_blk_level2, this))

        // The lambda returns true for item 1 and false for the other items.
        fav.setOnMenuItemSelectedListener(KeyFilter { itemId ->
            if (itemId == 1) {
                // When no app info provider is available, tapping comment does nothing, and no
                // tracking event is sent.
                if (AppRouter.getAppInfo() != null) {
                    AppRouter.getAppInfo().openPageWithCallback(this@PrivateDetailActivity) {
                        // Writing a comment needs a loaded quote with a name. Before basic info
                        // arrives, the callback does nothing.
                        if (!TextUtils.isEmpty(quote?.name)) {
                            val bundle = Bundle()
                            bundle.putInt("extra_write_type", 3)
                            // With name "Fund A" and symbol "P001", this gives <a href="">$Fund
                            // A(P001)$</a> followed by a space, which prefills the post editor.
                            val format = String.format("<a href=\"\">$%s(%s)$</a> ", quote!!.name, quote!!.symbol)
                            bundle.putString("extra_auto_text", format)
                            bundle.putString("extra_card_type", "stock")
                            bundle.putString("extra_card_param", quote!!.symbol)
                            bundle.putString("extra_from", "sktl")
                            DefaultUrlOpener.open(this@PrivateDetailActivity, "/post_status", bundle)
                        }
                        // The callback passed to openPageWithCallback must return a value, so null is
                        // returned.
                        null
                    }
                    val event = TrackEvent(5500, 1)
                    event.addProperty("symbol", symbol)
                    event.addProperty("action", "3")
                    EventFacade.report(event)
                }
                return@KeyFilter true
            } else {
                val consultItemId = 3
                val followItemId = 2
                if (itemId == followItemId) {
                    // When already following, the stock is removed from the portfolio. Otherwise
                    // it is added. In both cases followResultListener handles the result.
                    if (followInfo.isFollowing) unfollowStock(followResultListener) else followStock(followResultListener)
                    val event = TrackEvent(5500, 1)
                    event.addProperty("symbol", symbol)
                    event.addProperty("action", "4")
                    EventFacade.report(event)
                } else if (itemId == consultItemId) {
                    // Fetches the user with this fixed id and opens a chat with that user. A fetch
                    // error only shows a toast.
                    ApiManager.getHttpClient().getUser(5828665454L, object : ResponseListener<User> {
                        override fun onResponse(user: User?) {
                            GroupDialogHelper.startChatWithUser(user, this@PrivateDetailActivity)
                        }

                        override fun onErrorResponse(exception: SNBFClientException) {
                            ToastUtils.showError(exception)
                        }
                    })
                    val event = TrackEvent(5500, 1)
                    event.addProperty("symbol", symbol)
                    event.addProperty("action", "2")
                    EventFacade.report(event)
                }
            }
            false
        })

        // The button is enabled only when basic info reports status 1, as set in loadQuoteDetail.
        btnBuy.setOnClickListener {
            UrlRouter.open("https://stock-community.example/S/$symbol/subscribe", this)
            val event = TrackEvent(5500, 1)
            event.addProperty("symbol", symbol)
            event.addProperty("action", "1")
            EventFacade.report(event)
        }
    }

    private fun setupHeaderFragment() {
        val transaction = supportFragmentManager.beginTransaction()
        privateDetailHeaderFragment = PrivateDetailHeaderFragment.newInstance(symbol)
        // replace is used so the container holds a single header fragment for this symbol.
        // loadQuoteDetail later calls bindData on the same instance.
        transaction.replace(R.id.fl_header_container, privateDetailHeaderFragment)
        transaction.commitAllowingStateLoss()
    }

    /**
     * -1 means no page has been made visible yet, so there is no previous fragment to hide.
     */
    private var currentPage = -1

    private fun setupPager() {
        // The pager forwards swipes only to inner content. The tab indicator drives page changes.
        viewPager.setSwipeInnerOnly(true)
        pagerAdapter = PrivateDetailPagerAdapter(this, supportFragmentManager, symbol)
        viewPager.adapter = pagerAdapter
        indicator.setViewPager(viewPager)
        indicator.setTextBackgroundColor(ResourceUtil.getThemeColor(R.attr.attr_bg_color, this))
        indicator.setOnPageChangeListener(pageChangeListener)
        // Setting the adapter does not report the first page to the listener. This delayed call
        // selects page 0 by hand, so the first tab gets dispatchVisible and the bottom sheet.
        viewPager.postDelayed(object : Runnable {
            override fun run() {
                getPageChangeListener().onPageSelected(0)
            }
        }, 500)
    }

    private fun setupActionBar() {
        val layoutParams = actionBar.layoutParams
        // The bar covers the status bar as well. For example, a 24 px status bar and a 48 px
        // custom bar give a 72 px bar, with 24 px of top padding that keeps its content below the
        // status bar.
        layoutParams.height = StatusBarUtil2.getStatusBarHeight(this) + DisplayUtils.getCustomActionBarHeight(this)
        actionBar.layoutParams = layoutParams
        actionBar.setPadding(0, StatusBarUtil2.getStatusBarHeight(this), 0, 0)
        tvSymbol.text = symbol
        iconBack.setOnClickListener { finish() }
        ablHeader.addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener {

            // Fades the action bar background in as the header scrolls away
            override fun onOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {
                // The bar's alpha grows with how far the header has scrolled, over the first 300
                // px. For example, an offset of -150 gives fraction = 0.5 and alpha round(127.5) = 128.
                // From -300 on, the bar is fully opaque.
                var fraction = Math.abs(verticalOffset) / 300.0f
                // Night and day modes fade toward two different fixed colours, using the same
                // alpha rule.
                if (AppEngine.getInstance().isNightMode()) {
                    if (fraction < 1) {
                        actionBar.setBackgroundColor(Color.argb(Math.round(255 * fraction), 0x16, 0x1A, 0x22))
                    } else {
                        actionBar.setBackgroundColor(Color.argb(255, 0x16, 0x1A, 0x22))
                    }
                } else {
                    if (fraction < 1) {
                        actionBar.setBackgroundColor(Color.argb(Math.round(255 * fraction), 0xD6, 0xB7,
                                0x85))
                    } else {
                        actionBar.setBackgroundColor(Color.argb(255, 0xD6, 0xB7, 0x85))
                    }
                }
            }
        })
        // Tapping the bar collapses the status sheet if there is one.
        actionBar.setOnClickListener { collapseBottomSheet() }

        actionSearch.setOnClickListener {
            val intent = Intent(this, USearchActivity::class.java)
            startActivity(intent)
            val event = TrackEvent(5500, 1)
            event.addProperty("symbol", symbol)
            event.addProperty("action", "5")
            EventFacade.report(event)
        }
    }

    /**
     * Every data load waits for the server's confirmed state, so an unconfirmed user never sees
     * the risk check or the quote data.
     */
    private fun checkLoginAndLoad() {
        val api = PrivateFundApi()
        api.fetchConfirmedState(symbol, object : ResponseListener<Boolean> {
            // Errors are shown here, and neither loadRiskInfo nor loadQuoteDetail runs.
            override fun onErrorResponse(snbfClientException: SNBFClientException?) {
                snbfClientException?.let { ErrorNotifier.showError(it) }
            }

            override fun onResponse(result: Boolean?) {
                handleConfirmed(result as Boolean)
            }

            public fun handleConfirmed(confirmed: Boolean) {
                // An unconfirmed user gets a dialog whose two buttons both close this screen.
                // Confirm first opens the subscription-choice page, and each button reports its
                // own event.
                if (!confirmed) {
                    val dialog = PrivateCheckDialog(this@PrivateDetailActivity)
                    dialog.setCheckListener(object : PrivateCheckDialog.CheckDialogListener {

                        public override fun onConfirm() {
                            dialog.dismiss()
                            UrlRouter.open("https://stock-community.example/S/$symbol/subscribe-choice", this@PrivateDetailActivity)
                            finish()

                            val event = TrackEvent(5500, 11)
                            event.addProperty("symbol", symbol)
                            EventFacade.report(event)
                        }

                        public override fun onCancel() {
                            finish()

                            val event = TrackEvent(5500, 10)
                            event.addProperty("symbol", symbol)
                            EventFacade.report(event)
                        }
                    })
                    dialog.show()
                } else {
                    // The two requests run independently, and neither waits for the other's
                    // response.
                    loadRiskInfo()
                    loadQuoteDetail()
                }
            }
        })
    }

    private fun loadQuoteDetail() {
        // Follow state is reloaded together with basic info, so each resume refreshes the follow
        // item in the menu.
        loadFollowInfo()
        val api = PrivateFundApi()
        api.fetchBasicInfo(symbol, object : ResponseListener<PrivateBaseInfo> {
            override fun onResponse(info: PrivateBaseInfo?) {
                handleBasicInfo(info as PrivateBaseInfo)
            }

            fun handleBasicInfo(response: PrivateBaseInfo) {
                // The header fragment set up in setupHeaderFragment receives the data directly.
                privateDetailHeaderFragment.bindData(symbol, response)
                tvTitle.text = response.name

                // quote stays null until this response arrives. The more-menu listener is attached
                // only here, because the menu reads it.
                quote = StockQuote(response.symbol, response.name, 21)
                actionMore.setOnClickListener {
                    showMoreMenu()
                }

                // Loading stops on both success and error, so the shimmer never stays after a
                // response.
                loadingView.stopLoading()

                // Only status 1 enables buying. Any other value, including a later change away
                // from 1, disables the button.
                btnBuy.isEnabled = response.status == 1

            }

            override fun onErrorResponse(snbfClientException: SNBFClientException?) {
                loadingView.stopLoading()
                snbfClientException?.let { ErrorNotifier.showError(it) }
            }
        })
    }

    private fun loadRiskInfo() {
        val api = PrivateFundApi()
        api.fetchRiskCheck(symbol, object : ResponseListener<CheckRisk> {
            override fun onResponse(risk: CheckRisk?) {
                handleRisk(risk as CheckRisk)
            }

            fun handleRisk(response: CheckRisk) {
                // The dialog appears only when the server says the user's risk profile does not
                // match, and only once per activity instance.
                if (!response.match && !statusDialogShown) {
                    statusDialogShown = true
                    CommonDialog.create(this@PrivateDetailActivity, object : CommonDialog.ButtonClickListener {
                        override fun click(commonDialog: CommonDialog, buttonIndex: Int) {
                            // Button index 0 closes the screen and index 2 only dismisses the
                            // dialog. Any other index is ignored.
                            when (buttonIndex) {
                                0 -> finish()
                                2 -> commonDialog.dismiss()
                                else -> {
                                }
                            }
                        }
                    }).setMessage(response.message).setDialogTitle("风险提示").setRightButton("确定").setRightButtonTextColor(ResourceUtil.getColor(R.color.gld)).setLeftButton("放弃浏览").setLeftButtonTextColor(ResourceUtil.getColor(R.color.gld)).show()
                }
            }

            override fun onErrorResponse(snbfClientException: SNBFClientException?) {

            }
        })
    }

    /**
     * The more button that opens this menu is wired only after quote is set, so the share message
     * built here is normally not null.
     */
    private fun showMoreMenu() {
        val shareSheet = ShareActionSheet(this)

        val view = LayoutInflater.from(this).inflate(R.layout.private_fund_more_action, null, false) as ViewGroup

        val menuRemark: LinearLayout = view.findViewById(R.id.menu_remark)
        // The remark screen gets an empty string and the converted quote, or null if quote is
        // missing.
        menuRemark.setOnClickListener { StockRemarkActivity.start(this, "", quote?.toOldQuote()) }

        shareSheet.setActionType(5)
        shareSheet.setShareMessage(buildShareMessage(quote))
        shareSheet.show()
    }

    /**
     * Returns null for a null quote. Otherwise the quote type picks between a plain share text and
     * one that carries the current price, change and percent.
     */
    fun buildShareMessage(quote: StockQuote?): ShareMessage? {
        if (quote == null) {
            return null
        }
        val symbol = quote.symbol
        val stockType = quote.type
        val UQUOTE_URL = "https://stock-community.example"
        // The share link is the fixed base followed by "/S/" and the symbol.
        val url = String.format("%s/S/%s", UQUOTE_URL, symbol)
        // With name "Fund A" and symbol "P001", title is "$Fund A (P001)$".
        val title = "$" + quote.name + " (" + quote.symbol + ")$"
        val summary: String
        val wxtitle: String

        val shareMessage = ShareMessage()
        // Only the quote-figures branch sets this, so in the other branch the wx_content_type
        // entry is an empty string.
        var wxContentType = ""
        var wxFriendContent: String
        var wxFriendTitle: String
        // Types outside the listed stock types are shared without quote figures
        if (stockType != 17 && stockType != 30 && stockType !in listOf(0, 1, 2, 3, 11, 12, 13, 60, 61, 62)) {
            summary = ResourceUtil.getFormattedString(R.string.unStock_content, title).toString() + url
            wxtitle = title
            wxFriendContent = ResourceUtil.getFormattedString(R.string.unstock_wxfriend_content, title)
            wxFriendTitle = wxtitle
            shareMessage.setText(summary)
        } else {
            // Two lines: the title, then the formatted price, change and percent. trimIndent
            // removes the template indentation and the blank first and last lines.
            wxtitle = ("""
                    $title
                    ${ResourceUtil.getFormattedString(R.string.stock_wxtitie, quote.current.toString(), quote.change.toString(), quote.percent.toString())}
                    """).trimIndent()
            wxContentType = ResourceUtil.getFormattedString(R.string.stock_share_content, quote.current.toString(), quote.percent.toString()) + ResourceUtil.getString(R.string.stock_share_content_postfix) + url
            wxFriendTitle = quote.name + "    " + quote.symbol
            // The friend-share text also stamps the current time in MM-dd HH:mm:ss form.
            wxFriendContent = ResourceUtil.getFormattedString(R.string.stock_wxfriend_content, quote.current.toString(), quote.change.toString(), quote.percent.toString(),
                    DateUtil.format(Date(System.currentTimeMillis()), "MM-dd HH:mm:ss"))
            summary = title + wxContentType
            shareMessage.setText(summary)
        }

        // Both branches fill these four map entries, so share targets always find every key.
        shareMessage.contentMap.put("wx_content_type", wxContentType)
        shareMessage.contentMap.put("wx_friend_content", wxFriendContent)
        shareMessage.titleMap.put("wx_title", wxtitle)
        shareMessage.titleMap.put("wx_friend_title", wxFriendTitle)
        shareMessage.title = title
        shareMessage.url = url


        // The thumbnail is decoded from resources on every call.
        shareMessage.setThumbImage(BitmapFactory.decodeResource(ResourceUtil.getResources(), R.drawable.app_icon_rectangle))
        shareMessage.source = 3
        shareMessage.stock = quote
        return shareMessage
    }

    /**
     * Keeps at most one StockQuoteFragment marked visible, and hands the bottom sheet to tab
     * fragments as they are selected.
     */
    private val pageChangeListener: ViewPager.OnPageChangeListener = object : ViewPager.OnPageChangeListener {
        public override fun onPageSelected(position: Int) {
            // If the adapter shrank, the stored index may point past the end. For example,
            // currentPage 3 with a count of 3 resets to -1, so no stale page is asked for.
            if (currentPage >= pagerAdapter.count) {
                currentPage = -1
            }

            if (currentPage != -1) {
                val fragment = pagerAdapter.getFragment(currentPage)
                if (fragment is StockQuoteFragment) {
                    fragment.dispatchInvisible()
                }
            }
            val fragment = pagerAdapter.getFragment(position)
            if (fragment is StockQuoteFragment) {
                fragment.dispatchVisible()
            }
            currentPage = position
            val sheetBehavior = bottomSheet
            // Before setupStatusFragment creates a sheet, or when none is created, tab fragments
            // get nothing.
            if (fragment is PrivateDetailTabFragment && sheetBehavior != null) {
                fragment.setBottomSheetBehavior(sheetBehavior)
            }
        }

        public override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

        }

        public override fun onPageScrollStateChanged(state: Int) {
        }
    }

    /**
     * Exposed so the delayed runnable in setupPager can trigger the first selection.
     */
    public fun getPageChangeListener(): ViewPager.OnPageChangeListener {
        return pageChangeListener
    }

    /**
     * The status fragment lives in status_container, and that same view becomes the bottom sheet
     * below.
     */
    private fun setupStatusFragment() {
        val transaction = supportFragmentManager.beginTransaction()
        statusFragment = PrivateStatusFragment.newInstance(symbol, 1)
        transaction.add(R.id.status_container, statusFragment!!, "status_fragment")
        transaction.commit()
        val sheetListener = statusFragment;
        // The bottom sheet is set up only when the status fragment implements
        // BottomSheetListener2. Otherwise bottomSheet stays null, and collapse, expand
        // and back handling do nothing with it.
        if (sheetListener is BottomSheetListener2) {
            bottomSheet = SNBBottomSheetBehavior.from(statusContainer);
            // Collapsed, the sheet shows a 54 dp strip.
            bottomSheet!!.setPeekHeight(DisplayUtils.dipToPxFloat(54f).toInt());
            // The sheet always starts collapsed, the same state collapseBottomSheet and the back
            // key set.
            if (bottomSheet!!.state != BottomSheetBehavior.STATE_COLLAPSED) {
                bottomSheet!!.state = BottomSheetBehavior.STATE_COLLAPSED
            }
            bottomSheet!!.setBottomSheetCallback(object : SNBBottomSheetBehavior.BottomSheetCallback {
                override fun onStateChanged(bottomSheetView: View, newState: Int) {
                    // Every state change is forwarded to the fragment with a new empty StockQuote,
                    // not with the loaded quote.
                    sheetListener.onStateChanged(bottomSheetView, newState, StockQuote())
                    // When expanded, the guidance is dismissed for good and the container gets an
                    // opaque background. Both branches report the quote symbol, or the page symbol
                    // before basic info has loaded.
                    if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                        dismissStatusGuidance()
                        statusContainer.setBackgroundColor(ResourceUtil.getThemeColor(R.attr.attr_bg_color, this@PrivateDetailActivity))
                        val createPageEvent = createPageEvent(5500, 18)
                        createPageEvent.addProperty("symbol", quote?.symbol ?: symbol)
                        createPageEvent.addProperty("tab", sheetListener.getTitle())
                        EventFacade.report(createPageEvent)
                    } else if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                        statusContainer.setBackgroundColor(ResourceUtil.getColor(R.color.transparent))
                        val createPageEvent = createPageEvent(5500, 19)
                        createPageEvent.addProperty("symbol", quote?.symbol ?: symbol)
                        EventFacade.report(createPageEvent)
                    }
                }

                // Slide progress is passed through unchanged.
                override fun onSlide(bottomSheetView: View, slideOffset: Float, isDir: Boolean) {
                    sheetListener.onSlide(bottomSheetView, slideOffset, isDir)
                }
            })
        }
        // The guidance overlay is set up after the sheet, because expanding the sheet is what
        // dismisses it.
        setupStatusGuidance()
    }

    private fun setupStatusGuidance() {
        // The preference stays false until the first expand, so the guidance shows on every visit
        // until the user has expanded the sheet once.
        if (!SnowballPrefs.getEditor().getBoolean("key_private_detail_status_guidance_show", false)) {
            statusGuidanceContainer.visibility = View.VISIBLE
            View.inflate(this, R.layout.stock_detail_status_guidance, statusGuidanceContainer)
        } else {
            statusGuidanceContainer.visibility = View.GONE
        }
    }

    private fun dismissStatusGuidance() {
        // Because of the visibility check, the preference is written at most once per showing, and
        // later expands do nothing here.
        if (statusGuidanceContainer.visibility == View.VISIBLE) {
            statusGuidanceContainer.removeAllViews()
            statusGuidanceContainer.visibility = View.GONE
            SnowballPrefs.getEditor().putBoolean("key_private_detail_status_guidance_show", true)
        }
    }


    private fun collapseBottomSheet() {
        // The sheet is null when the status fragment does not support the sheet, and then this
        // does nothing.
        if (bottomSheet != null) {
            bottomSheet!!.state = BottomSheetBehavior.STATE_COLLAPSED
        }
    }

    /**
     * Runs on the main thread. It expands the sheet only when the event's symbol equals the loaded
     * quote's symbol.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onExpandStatusEvent(event: SymbolHolder) {
        if (bottomSheet != null) {
            // Before quote loads, quote?.symbol is null, and Kotlin's nullable equals returns true
            // only if event.symbol is also null. So a real symbol does not expand the sheet until
            // basic info arrives.
            if (quote?.symbol.equals(event.symbol)) {
                bottomSheet!!.state = BottomSheetBehavior.STATE_EXPANDED
            }
        }
    }

    override fun onBackPressed() {
        // Back first collapses an expanded sheet. Only a press with the sheet not expanded leaves
        // the screen.
        if (bottomSheet?.state == BottomSheetBehavior.STATE_EXPANDED) {
            bottomSheet!!.state = BottomSheetBehavior.STATE_COLLAPSED
        } else {
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /**
     * Called from loadQuoteDetail and after each login broadcast. Each response rebuilds the menu
     * and reports the follow state.
     */
    private fun loadFollowInfo() {
        StockClientManager.instance().getBasicApi().checkStockInPortfolio(symbol, object : HostBoundListener<StockFollowInfo>(this) {
            override fun onResponse(stockFollowInfo: StockFollowInfo?) {
                handleFollowInfo(stockFollowInfo)
            }

            override fun onErrorResponse(snbfClientException: SNBFClientException) {
                ErrorNotifier.showError(snbfClientException)
            }

            fun handleFollowInfo(stockFollowInfo: StockFollowInfo?) {
                EmptyStateManager.getInstance().cancel("detail_empty_name")
                // A null response keeps the previous followInfo but still rebuilds the menu, and
                // reports state "0".
                if (stockFollowInfo != null) {
                    followInfo = stockFollowInfo
                }
                setupActionMenu()
                val createPageEvent = TrackEvent(5500, 21)
                createPageEvent.addProperty("symbol", symbol)
                createPageEvent.addProperty("state", if (stockFollowInfo?.isFollowing == true) "1" else "0")
                EventFacade.report(createPageEvent)
            }
        })
    }

    private fun followStock(listener: HostBoundListener<RequestResult2>) {
        // Wraps the shared listener and forwards both the response and the error to it unchanged.
        val forwardingListener = object : HostBoundListener<RequestResult2>(this) {

            public override fun onResponse(result: RequestResult2?) {
                handleResponse(result)
            }

            fun handleResponse(result: RequestResult2?) {
                listener.onResponse(result)
            }

            public override fun onErrorResponse(exception: SNBFClientException) {
                listener.onErrorResponse(exception)
            }
        }
        // The symbol comes from quote only, so it is null until basic info has loaded.
        StockClientManager.instance().getBasicApi().addStocksToPortfolio(quote?.symbol, 1, forwardingListener)
    }

    private fun unfollowStock(listener: HostBoundListener<RequestResult2>) {
        // Falls back to the page symbol when quote has not loaded yet.
        StockClientManager.instance().getBasicApi().cancelStocks(quote?.symbol ?: symbol, listener)
    }
}
