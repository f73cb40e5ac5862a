/*
 * Shows the notice dialog that SecretResolver launches for a "modal" secret. onCreate inflates the
 * layout, reads the serialized DeepLinkDialogData, loads its picture into the notice image and
 * wires the two taps. Tapping the notice opens the data's url and reports action 56; the close
 * button reports 57. Both finish without a transition animation.
 */
package com.sollenex.android.common.deeplink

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
import com.sollenex.android.common.UrlRouter
import com.rensara.framework.base.GsonHolder
import com.sollenex.android.common.model.DeepLinkDialogData
import com.sollenex.android.event.EventFacade
import com.sollenex.android.event.TrackEvent

class SecretOrderDialogActivity : Activity() {

    private lateinit var mData: DeepLinkDialogData

    private val mNoticeImage: ImageView by bindView(R.id.iv_notice)

    private val mCloseButton: ImageButton by bindView(R.id.ib_close)

    private val mNoticeLayout: RelativeLayout by bindView(R.id.rl_general_notice)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_common_general_notice)
        // Expects the extra that SecretResolver puts from covertToSerializable; a missing or
        // differently typed extra makes this cast throw. mData must be set here, before the
        // helpers below read it.
        mData = intent.getSerializableExtra("extra_data") as DeepLinkDialogData
        loadNoticeImage()
        bindClickListeners()
    }

    private fun loadNoticeImage() {
        // picUrl must be non-null here. The bitmap is set on the notice view whenever the loader
        // delivers it to the callback.
        val request = ImageRequest2().load(mData.picUrl!!)
        val imageLoader = ImageLoader.load(request)
        class ImageCallback : BitmapObserver() {
            override fun onBitmap(bitmap: Bitmap) {
                mNoticeImage.setImageBitmap(bitmap)
            }
        }
        imageLoader.subscribeWith(ImageCallback()).reset()
    }

    private fun bindClickListeners() {
        // The url is opened with this activity as context before finish is called.
        mNoticeLayout.setOnClickListener {
            UrlRouter.openUrl(mData.url, this@SecretOrderDialogActivity)
            trackEvent(56)
            finish()
            overridePendingTransition(0, 0)
        }
        mCloseButton.setOnClickListener {
            trackEvent(57)
            finish()
            overridePendingTransition(0, 0)
        }
    }

    private fun trackEvent(action: Int) {
        val event = TrackEvent(1000, action)
        // Every click report carries the whole dialog data as JSON, plus the secret as its own
        // property.
        event.addProperty("data", GsonHolder.gson.toJson(mData))
        event.addProperty("secret", mData.secret)
        EventFacade.report(event)
    }

    companion object
}
