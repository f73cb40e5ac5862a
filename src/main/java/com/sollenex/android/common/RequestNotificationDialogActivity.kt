/*
 * Shows an image prompt, loaded from the URL in the launching intent, that asks the user to turn
 * on notifications. Tapping the image opens the notification settings and tapping close just
 * leaves; both finish without a transition animation. Each step reports a tracking event with type
 * 0 from onCreate, 1 from the image tap and 2 from close, each carrying the stored show count.
 */
package com.sollenex.android.common

import android.app.Activity
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import com.rensara.framework.image.BitmapObserver
import com.rensara.framework.image.ImageLoader
import com.rensara.framework.image.ImageRequest2
import com.rensara.framework.utils.ext.bindView
import com.sollenex.android.R
import com.sollenex.android.base.legacy.SnowballPrefs
import com.sollenex.android.base.util.NotificationHelper
import com.sollenex.android.event.EventFacade
import com.sollenex.android.event.TrackEvent

class RequestNotificationDialogActivity : Activity() {
    companion object

    private val mNoticeImage: ImageView by bindView(R.id.iv_notice)
    private val mCloseButton: ImageButton by bindView(R.id.ib_close)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_common_general_notice)
        // The image URL extra is required; without it the non-null assertion throws and the
        // activity fails to start.
        val imageUrl = intent.getStringExtra("extra_image_url")!!
        loadImage(imageUrl)
        bindListeners()
        trackEvent(0)
    }

    private fun loadImage(url: String) {
        val imageRequest = ImageRequest2().url(url)
        // The image view keeps its layout content until the bitmap arrives.
        val noticeBitmapTarget = object : BitmapObserver() {
            public override fun onBitmap(bitmap: Bitmap) {
                mNoticeImage.setImageBitmap(bitmap)
            }
        }
        ImageLoader.loadBitmap(imageRequest)
                .subscribeWith(noticeBitmapTarget)
    }

    private fun bindListeners() {
        this.mNoticeImage.setOnClickListener(object : View.OnClickListener {
            public override fun onClick(v: View) {
                NotificationHelper.openNotificationSettings(this@RequestNotificationDialogActivity)
                trackEvent(1)
                finish()
                overridePendingTransition(0, 0)
            }
        })

        this.mCloseButton.setOnClickListener(object : View.OnClickListener {
            public override fun onClick(v: View) {
                trackEvent(2)
                finish()
                overridePendingTransition(0, 0)
            }
        })
    }

    private fun trackEvent(eventType: Int) {
        val trackEvent = TrackEvent(620, eventType)
        // The count is only read here, not incremented, so it reports whatever is stored under
        // that key, or 0 if nothing is.
        trackEvent.addProperty("times_num", SnowballPrefs.getEditor().getInt("notification_dialog_show_times", 0).toString())
        EventFacade.report(trackEvent)
    }
}
