/*
 * Shows a carousel of Editorial items in an SNBBannerView and stays hidden until the first list
 * arrives. setData stores the selected index and passes the list to updateBanners, which binds the
 * pages and click handling and calls start. Attaching to and detaching from the window start and
 * pause the carousel. A tap goes through openEditorial, which prompts an anonymous user to log in,
 * opens the editorial natively, or routes its URL, and then reports tracking. EditorialHolder
 * builds and binds each page and reads selectedIndex to decide whether to report exposure.
 */
package com.sollenex.android.community.home.recommend.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.rensara.framework.image.view.NetImageView
import com.rensara.framework.utils.ext.bindView
import com.sollenex.android.R
import com.sollenex.android.base.AdClickReporter
import com.sollenex.android.base.LoginHelper
import com.sollenex.android.base.util.DensityUtils
import com.sollenex.android.common.UrlRouter
import com.sollenex.android.common.ad.AdEngine
import com.sollenex.android.community.home.hot.view.banner.SNBBannerView
import com.sollenex.android.community.home.hot.view.banner.holder.BannerHolderCreator
import com.sollenex.android.community.home.hot.view.banner.holder.BannerViewHolder
import com.sollenex.android.community.timeline.exposure.view.ExposureCallback
import com.sollenex.android.cube.CubeEditorialActivity
import com.sollenex.android.cube.model.Editorial
import com.sollenex.android.event.EventFacade
import com.sollenex.android.event.TrackEvent
import com.sollenex.gear.account.AccountSession as SNBAccountManager
import com.sollenex.temp.AppBaseActivity

class BannerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : FrameLayout(context, attrs, defStyle) {
    private val banner: SNBBannerView<Editorial> by bindView(R.id.banner)
    private var pageIdle: Boolean = false
    /**
     * True only between attach and detach; startAutoScroll checks it so the carousel is not
     * started while off screen.
     */
    private var attachedToWindow: Boolean = false
    /**
     * Makes updateBanners register the page change listener only once, even though the pages are
     * set again on every call.
     */
    private var pageChangeListenerAdded: Boolean = false
    private var editorialList: ArrayList<Editorial>? = null
    /**
     * Stays -1 until setData is called; EditorialHolder reports exposure only while it equals 1.
     */
    private var selectedIndex = -1

    val data: ArrayList<Editorial>?
        get() = editorialList

    init {
        View.inflate(context, R.layout.home_recommend_banner_view, this)
        // The height is a third of the screen width less 32dp, e.g. (1080 - 96) / 3 = 328 px on a
        // 1080 px wide screen at density 3.
        banner.layoutParams.height = ((DensityUtils.getScreenWidth(context) - DensityUtils.dp2px(32f)) / 3).toFloat().toInt()
        visibility = View.GONE
    }

    /**
     * Does nothing while detached; onAttachedToWindow starts the carousel later if a list has
     * already been set.
     */
    fun startAutoScroll() {
        if (attachedToWindow) {
            banner.start()
        }
    }

    fun stopAutoScroll() {
        banner.pause()
    }

    fun setData(editorialList: ArrayList<Editorial>, selectedIndex: Int) {
        this.selectedIndex = selectedIndex
        updateBanners(editorialList)
    }

    fun updateBanners(editorialList: ArrayList<Editorial>) {
        // ArrayList equality compares elements in order, so a list of the same size with equal
        // items leaves the current pages and listeners untouched.
        if (this.editorialList != null && editorialList.size == this.editorialList!!.size) {
            if (this.editorialList == editorialList) {
                return
            }
        }

        visibility = View.VISIBLE
        this.editorialList = editorialList

        banner.setIndicatorVisible(true)
        // Both click paths capture the list from this call, so position indexes the same list the
        // pages were built from.
        banner.setBannerPageClickListener { _, position -> openEditorial(editorialList[position], position) }
        banner.setPages(editorialList, object : BannerHolderCreator {
            override fun createViewHolder(): EditorialHolder {
                return EditorialHolder()
            }
        }) { _, position -> openEditorial(editorialList[position], position) }
        banner.start()

        // Only the scroll state callback does any work: it sets pageIdle to true when the pager
        // comes to rest.
        if (!pageChangeListenerAdded) banner.addPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {

            }

            override fun onPageScrollStateChanged(state: Int) {
                pageIdle = state == ViewPager.SCROLL_STATE_IDLE
            }
        })
        pageChangeListenerAdded = true

    }

    /**
     * Restarts the carousel on reattach, but only once a list has been set.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        attachedToWindow = true
        editorialList?.let {
            banner.start()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        attachedToWindow = false
        banner.pause()
    }

    private fun openEditorial(editorial: Editorial, position: Int) {
        // With no URL nothing happens, and no tracking is sent either.
        if (editorial.url.isNullOrEmpty()) {
            return
        }

        val accountSession = SNBAccountManager.getInstance()
        // Anonymous users are sent to login only for URLs the router marks as needing it; the
        // click is still tracked below.
        if (accountSession.isAnonymous() && UrlRouter.needLogin(editorial.url)) {
            // The context must be an Activity here and in both branches below, or the cast throws
            // ClassCastException.
            LoginHelper.startLogin(context as Activity)
        } else {
            // Only the part before the query string decides whether the editorial page is opened natively
            val target = editorial.url!!.split("\\?".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

            // For /p/discover/12?from=home, target[0] is /p/discover/12, so the native page opens
            // with only the editorial id and footer flag; the query string is not passed on.
            if (target[0].contains("/p/discover")) {
                val intent = Intent(context as Activity, CubeEditorialActivity::class.java)
                intent.putExtra("extra_show_footer", true)
                intent.putExtra("extra_editorial_id", editorial.id)
                context.startActivity(intent)
            } else {
                UrlRouter.route(editorial.url, context as Activity)
            }
        }

        // Runs after every branch above, including the login prompt, and records the editorial id
        // and the tapped position.
        val event = TrackEvent(1000, 18)
        event.addProperty("ad_id", editorial.id.toString())
        event.addProperty("pos", position.toString())
        EventFacade.report(event)

        // Source 1 is reported through AdEngine with its ad position; any other source is reported
        // by id through AdClickReporter, which needs the context to be an AppBaseActivity.
        if (editorial.source == 1) {
            AdEngine.trackAdImpression(2, 2, 7, editorial.adPosition)
        } else {
            AdClickReporter.getInstance().reportClick(editorial.id, context as AppBaseActivity);
        }
    }

    /**
     * An inner class so that onBind can read the outer selectedIndex.
     */
    inner class EditorialHolder : BannerViewHolder<Editorial> {
        private var headImage: NetImageView? = null
        private var adMark: TextView? = null
        private var itemView: View? = null

        override fun createView(context: Context): View {
            // Inflated without a parent, so the layout attributes on the XML root are not applied.
            val view = LayoutInflater.from(context).inflate(R.layout.item_head_image, null)
            headImage = view.findViewById<NetImageView>(R.id.head_banner_img)
            adMark = view.findViewById<TextView>(R.id.mark_ad)
            itemView = view
            return view
        }

        override fun onBind(context: Context, position: Int, data: Editorial?) {
            if (headImage != null) {
                // The !discover.webp suffix is appended to the image URL before loading.
                val imageHigh = String.format("%s!discover.webp", data?.image)
                headImage?.loadImage(imageHigh)
            }

            // An adMark other than 1, including a null item, hides the ad mark.
            if (data?.adMark == 1) {
                this.adMark?.visibility = View.VISIBLE
            } else {
                this.adMark?.visibility = View.GONE
            }

            // Exposure is only reported when the banner is shown for source 1
            if (itemView is ExposureCallback && selectedIndex == 1 && data != null) {
                (itemView as ExposureCallback).onExposure(3, data, position)
            }
        }
    }

}
