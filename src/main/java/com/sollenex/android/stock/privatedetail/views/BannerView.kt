/*
 * Custom FrameLayout that inflates R.layout.view_private_fund_banner in each of its three
 * constructors and then shows a title above a network image. bind hides the title when config_name
 * is null or empty and otherwise shows that text. The image URL is handed to NetImageView as it
 * is.
 */
package com.sollenex.android.stock.privatedetail.views

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.rensara.framework.image.view.NetImageView
import com.rensara.framework.utils.ext.bindView
import com.sollenex.android.R
import com.sollenex.android.stock.privatedetail.model.Banner

class BannerView: FrameLayout {
    /**
     * Resolved through the bindView delegate, so it must only be read after the constructor has
     * inflated the layout.
     */
    private val tvTitle : TextView by bindView(R.id.tv_title)
    private val banner : NetImageView by bindView(R.id.niv_banner)

    constructor(context: Context):super(context) {
        View.inflate(context, R.layout.view_private_fund_banner, this)
        val linearLayoutManager = object : LinearLayoutManager(context) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
    }
    constructor(context: Context, attrs: AttributeSet?): super(context, attrs) {
        View.inflate(context, R.layout.view_private_fund_banner, this)
        val linearLayoutManager = object : LinearLayoutManager(context) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
    }
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr){
        View.inflate(context, R.layout.view_private_fund_banner, this)
        val linearLayoutManager = object : LinearLayoutManager(context) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
    }


    fun bind(symbol: String, response: Banner) {
        // TextUtils.isEmpty treats null and "" alike, and GONE also frees the title's space;
        // VISIBLE is set back because an earlier bind may have hidden it.
        if (TextUtils.isEmpty(response.config_name)) {
            tvTitle.visibility = View.GONE
        } else {
            tvTitle.visibility = View.VISIBLE
            tvTitle.text = response.config_name
        }
        banner.setImageUrl(response.photo_url)
    }
}
