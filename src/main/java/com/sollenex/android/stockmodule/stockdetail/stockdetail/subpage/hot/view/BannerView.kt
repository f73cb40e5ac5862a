/*
 * Shows an optional section title above a rounded network image that opens the banner's link when
 * tapped. The layout is inflated into this view at construction, so bind can look up its children
 * right away. Each bind call replaces the title, the image and the click listener.
 */
package com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.hot.view

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.rensara.framework.image.view.NetImageView
import com.rensara.framework.router.DefaultUrlOpener
import com.sollenex.android.stockmodule.R
import com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.hot.model.Banner

class BannerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {

    /**
     * Set by bind to the latest values passed in.
     */
    var title: String? = null
    var banner: Banner? = null

    init {
        View.inflate(context, R.layout.stock_detail_hot_banner_view, this)
    }

    /**
     * Configure the banner with data and styling.
     *
     * @param title         Section title
     * @param banner        Banner data (image + link)
     * @param cornerRadius  Corner radius for the image
     * @param clickCallback Click callback
     */
    fun bind(title: String, banner: Banner, cornerRadius: Float, clickCallback: () -> Unit) {
        this.title = title
        this.banner = banner

        val titleView = findViewById<TextView>(R.id.banner_title)
        titleView!!.text = title
        // An empty title collapses the title view with GONE instead of leaving a blank line.
        titleView!!.visibility = if (TextUtils.isEmpty(title)) View.GONE else View.VISIBLE

        val imageView = findViewById<NetImageView>(R.id.banner_image)
        imageView!!.setRadius(cornerRadius)
        imageView!!.loadImage(banner.imageUrl)
        imageView!!.setOnClickListener {
            // A tap does nothing when linkUrl is null. The callback fires only after the link has
            // been handed to DefaultUrlOpener.
            banner.linkUrl?.let { url ->
                DefaultUrlOpener.open(context, url)
                clickCallback()
            }
        }
    }
}
