/*
 * Shows a promotion notice. onCreate reads a PromotionCommand from the intent under
 * EXTRA_PROMOTION, loads its picture into the image view and wires two clicks. Tapping the layout
 * opens the command's url, tracks event 56 and closes. The close button tracks event 57 and
 * closes. Both clicks skip the exit animation. Every tracked event carries the command's fields as
 * properties.
 */
package com.sollenex.android.common.startup

import android.app.Activity
import android.graphics.Bitmap
import android.os.Bundle
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import com.rensara.framework.image.BitmapObserver
import com.rensara.framework.image.ImageLoader
import com.rensara.framework.image.ImageRequest2
import com.rensara.framework.utils.ext.bindView
import com.sollenex.android.R
import com.sollenex.android.base.EventTracker
import com.sollenex.android.event.TrackEvent
import com.sollenex.android.common.UrlRouter
import com.sollenex.android.common.model.PromotionCommand

/**
 * 启动通知/广告页
 */
class StartupNoticeActivity : Activity() {

    private lateinit var promotionCommand: PromotionCommand

    private val mNoticeImage: ImageView by bindView(R.id.iv_notice)
    private val mCloseButton: ImageButton by bindView(R.id.ib_close)
    private val mNoticeLayout: RelativeLayout by bindView(R.id.rl_general_notice)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_common_general_notice)

        // Must be assigned here, before loadNoticeImage and the click listeners read the lateinit
        // field.
        promotionCommand = intent.getParcelableExtra(EXTRA_PROMOTION)

        loadNoticeImage()
        bindClickListeners()
    }

    private fun loadNoticeImage() {
        // The bitmap arrives through the observer, so the image view stays empty until loading
        // completes.
        ImageLoader.load(ImageRequest2().url(promotionCommand.picurl)).subscribeWith(object : BitmapObserver() {
            override fun onBitmap(bitmap: Bitmap) {
                mNoticeImage.setImageBitmap(bitmap)
            }
        })
    }

    private fun bindClickListeners() {
        mNoticeLayout.setOnClickListener {
            UrlRouter.openUrl(promotionCommand.url, this)
            //点击通知
            trackEvent(56)
            finish()
            // Passing zero for both animations after finish closes the screen with no transition.
            overridePendingTransition(0, 0)
        }

        mCloseButton.setOnClickListener {
            //关闭通知
            trackEvent(57)
            finish()
            overridePendingTransition(0, 0)
        }
    }

    private fun trackEvent(event: Int) {
        // Every event uses group 1000 with the given code, plus the command's properties.
        val trackEvent = TrackEvent(1000, event).apply {
            addProperty("url", promotionCommand.url)
            addProperty("type", promotionCommand.type)
            addProperty("UA", promotionCommand.ua)
            addProperty("extra", promotionCommand.extra)
            addProperty("picurl", promotionCommand.picurl)
            addProperty("referurl", promotionCommand.referUrl)
            addProperty("cookiesu", promotionCommand.cookieSu)
        }
        EventTracker.track(trackEvent)
    }

    companion object {
        /**
         * Intent extra key under which callers pass the PromotionCommand parcelable.
         */
        const val EXTRA_PROMOTION = "extra_promotion"
    }
}
