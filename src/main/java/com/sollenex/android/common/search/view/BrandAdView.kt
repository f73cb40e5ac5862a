/*
 * Shows a brand advert in search results: a banner image and an optional row with a promotion type
 * and text. Each constructor inflates the same layout, and the view fields are bound lazily to ids
 * in it. bind fills the views from a SearchAdVert, reports TrackEvents when the banner or
 * promotion row is shown, and sets click listeners. These listeners report further events and
 * either call the registered BannerClickInterface or route to promoteUrl. setBannerClickInterface
 * should be called before a banner click for that click to have any effect.
 */
package com.sollenex.android.common.search.view

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.rensara.framework.image.view.NetImageView
import com.rensara.framework.utils.ext.bindView
import com.sollenex.android.R
import com.sollenex.android.base.util.DensityUtils
import com.sollenex.android.common.UrlRouter
import com.sollenex.android.common.model.SearchAdVert
import com.sollenex.android.event.EventFacade
import com.sollenex.android.event.TrackEvent

class BrandAdView : FrameLayout {
    private var bannerClickInterface: BannerClickInterface? = null
    private val mNetImageView by bindView<NetImageView>(R.id.banner_img)
    private val mName by bindView<TextView>(R.id.name)
    private val mPromoteType by bindView<TextView>(R.id.promote_type)
    private val mPromoteText by bindView<TextView>(R.id.promote_text)
    private val addDetailRl by bindView<RelativeLayout>(R.id.addDetail)


    constructor(context: Context) : super(context) {
        View.inflate(context, R.layout.widget_search_brand_ad, this)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        View.inflate(context, R.layout.widget_search_brand_ad, this)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        View.inflate(context, R.layout.widget_search_brand_ad, this)
    }

    fun setBannerClickInterface(mBannerClickInterface: BannerClickInterface) {
        bannerClickInterface = mBannerClickInterface
    }

    /**
     * Can be called again on the same view. Every branch sets visibility or text, and the
     * listeners are replaced, so nothing from an earlier advert is left behind.
     */
    fun bind(adVert: SearchAdVert, mKeyword: String) {
        if (!TextUtils.isEmpty(adVert.bannerImgUrl)) {
            mNetImageView.visibility = View.VISIBLE
            mNetImageView.loadImage(adVert.bannerImgUrl)
            val trackEvent = TrackEvent(2200, 25)

            trackEvent.addProperty("search_keyword", mKeyword)
            trackEvent.addProperty("symbol", adVert.symbol)
            EventFacade.report(trackEvent)
        } else {
            mNetImageView.visibility = View.GONE
        }
        val background = mName.background
        // Drawable alpha runs from 0 to 255, so 70 makes the name's background mostly transparent.
        background.alpha = 70
        // The row is hidden only when both the type and the text are empty. If one is present, the
        // other is cleared to an empty string rather than keeping old text.
        if (TextUtils.isEmpty(adVert.promoteType) && TextUtils.isEmpty(adVert.promoteText)) {
            addDetailRl.visibility = View.GONE
        } else {
            addDetailRl.visibility = View.VISIBLE
            if (!TextUtils.isEmpty(adVert.promoteType)) {
                mPromoteType.text = adVert.promoteType
            } else {
                mPromoteType.text =""
            }
            if (!TextUtils.isEmpty(adVert.promoteText)) {
                // Highlights where the search keyword appears inside the promotion text.
                mPromoteText.text =
                    DensityUtils.highlightKeyword(adVert.promoteText, mKeyword)
            } else {
                mPromoteText.text =""
            }
            val trackEvent = TrackEvent(2200, 27)

            trackEvent.addProperty("search_keyword", mKeyword)
            trackEvent.addProperty("symbol", adVert.symbol)
            trackEvent.addProperty("url", adVert.promoteUrl)
            EventFacade.report(trackEvent)
        }
        // The listeners capture this call's adVert and mKeyword. A click with no interface
        // registered does nothing and reports no event.
        mNetImageView.setOnClickListener {
            if (bannerClickInterface != null) {
                bannerClickInterface!!.itemClick()
                val trackEvent = TrackEvent(2200, 26)
                trackEvent.addProperty("search_keyword", mKeyword)
                trackEvent.addProperty("symbol", adVert.symbol)
                EventFacade.report(trackEvent)
            }
        }
        addDetailRl.setOnClickListener {
            // With an empty promoteUrl, a tap on the row neither routes nor reports.
            if (!TextUtils.isEmpty(adVert.promoteUrl)) {
                UrlRouter.route(adVert.promoteUrl, context)
                val trackEvent = TrackEvent(2200, 28)
                trackEvent.addProperty("search_keyword", mKeyword)
                trackEvent.addProperty("symbol", adVert.symbol)
                trackEvent.addProperty("url", adVert.promoteUrl)
                EventFacade.report(trackEvent)
            }
        }
    }

    interface BannerClickInterface {
        fun itemClick()
    }

}
