/*
 * Shows a full-screen anniversary page over a remotely configured image, and lets the user share a
 * snapshot of it or close it. onCreate reads the image URL and year count from the launching
 * intent. loadBackgroundImage reads the image's pixel size from its cached file and, once layout
 * is done, derives scale and cutY. updateWelcomeLayout and updateButtonLayout use these to place
 * the greeting and the buttons at positions given in image pixels, and updateButtonLayout sets
 * cropHeight, which captureBitmap later uses to cut the snapshot.
 */
package com.sollenex.android.community.anniversary

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.rensara.framework.image.ImageLoader
import com.rensara.framework.image.ImageRequest2
import com.rensara.framework.image.view.NetImageView
import com.rensara.framework.log.debug.LogManager
import com.rensara.framework.utils.ext.bindView
import com.sollenex.android.R
import com.sollenex.android.base.util.DensityUtils
import com.sollenex.android.commonui.theme2.StatusBarUtil2
import com.sollenex.android.community.PostStatusActivity
import com.sollenex.android.event.EventFacade
import com.sollenex.android.event.TrackEvent
import com.sollenex.gear.account.AccountSession as SNBAccountManager
import com.sollenex.temp.AppBaseActivity

import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 周年纪念页
 *
 */
class AnniversaryActivity : AppBaseActivity() {

    companion object {

        private const val EXTRA_IMAGE_URL = "extra_image_url"

        private const val EXTRA_YEAR_COUNT = "extra_year_count"

        private const val TRACK_ID = 1003

        private const val TRACK_BUTTON = "button"

        private const val TRACK_BUTTON_1 = "1"

        private const val TRACK_BUTTON_2 = "2"

        private const val TRACK_YEAR = "year"
    }

    private val rootView by bindView<RelativeLayout>(R.id.root_view)

    private val backgroundImage by bindView<NetImageView>(R.id.background_image)

    private val welcomeText by bindView<TextView>(R.id.welcome_text)

    private val buttonArea by bindView<LinearLayout>(R.id.button_area)

    private var imageUrl: String = ""

    private var yearCount: Int = 0

    /**
     * Ratio of the view's measured width to the image's pixel width, turning image pixel positions
     * into view pixels; stays 0 until the posted layout callback runs.
     */
    private var scale: Float = 0f

    /**
     * Half of the amount by which the scaled image is taller than the view, as the image overflows
     * equally at top and bottom; subtracted from every scaled y position.
     */
    private var cutY: Float = 0f

    /**
     * Top of the button area in view pixels; the shared snapshot keeps only the rows above it, so
     * the buttons are left out.
     */
    private var cropHeight: Float = 0f

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar?.hide()
        setContentView(R.layout.activity_anniversary)

        // The extra is required; a launch without it throws here.
        imageUrl = intent.getStringExtra(EXTRA_IMAGE_URL)!!
        yearCount = intent.getIntExtra(EXTRA_YEAR_COUNT, 0)

        onShown()

        // 打点
        EventFacade.report(TrackEvent(TRACK_ID, 1).apply {
            addProperty(TRACK_YEAR, yearCount.toString())
        })
    }

    fun onShown() {
        loadBackgroundImage()

        // Writes the snapshot as a JPEG at quality 50 into the cache directory, overwriting any
        // earlier one, then passes its path and a prefilled text to PostStatusActivity with write
        // type 3.
        findViewById<TextView>(R.id.share)!!.setOnClickListener {
            val bitmap = captureBitmap()
            if (bitmap != null) {
                val imageFilePath = cacheDir.toString() + "/anniversary.jpg"
                FileOutputStream(imageFilePath).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 50, it) }

                val intent = Intent(this, PostStatusActivity::class.java)
                intent.putExtra("extra_write_type", 3)
                intent.putExtra("extra_auto_text", "<a href=\\\"\\\">#橡果时光相册#</a> 感恩陪伴，共同成长~")
                intent.putExtra("extra_image_path", imageFilePath)
                startActivity(intent)

                // 打点
                EventFacade.report(TrackEvent(TRACK_ID, 2).apply {
                    addProperty(TRACK_BUTTON, TRACK_BUTTON_1)
                })
            }
        }

        findViewById<TextView>(R.id.close)!!.setOnClickListener {
            // 打点
            EventFacade.report(TrackEvent(TRACK_ID, 2).apply {
                addProperty(TRACK_BUTTON, TRACK_BUTTON_2)
            })

            finish()
        }
    }

    override fun applyStatusBar(darkMode: Boolean) {
        StatusBarUtil2.applyTransparentWindow(this, true)
        setStatusBarColorSet(true)
    }

    /**
     * Only the bounds are decoded, to read the width and height without loading pixels; the file
     * must already be in the image cache, because getCachedFile's result is dereferenced
     * unchecked.
     */
    private fun loadBackgroundImage() {
        val imageRequest = ImageRequest2().url(imageUrl)
        val imageFile = ImageLoader.getCachedFile(imageRequest)
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(imageFile!!.absolutePath, options)
        backgroundImage.loadLocalImage(imageFile.absolutePath, options.outWidth, 500)

        LogManager.debug("bitmap width: ${options.outWidth}, height: ${options.outHeight}")

        // Posting waits until the view is measured, since measuredWidth is 0 before that. Example:
        // a 1080 by 2400 image in a 540 by 1000 view gives scale 0.5 and cutY (1200 - 1000) / 2 =
        // 100.
        backgroundImage.post {
            LogManager.debug("image_view width: ${backgroundImage.measuredWidth}, height: ${backgroundImage.measuredHeight}")
            scale = backgroundImage.measuredWidth.toFloat() / options.outWidth
            cutY = (options.outHeight * scale - backgroundImage.measuredHeight) / 2

            updateWelcomeLayout()
            updateButtonLayout()
        }
    }

    private fun updateWelcomeLayout() {
        welcomeText.text = buildWelcomeText()

        LogManager.debug("scale: $scale, cutY: $cutY")
        val marginLeft = 180 * scale
        // With the example above on a full-screen device, the top margin is 1400 * 0.5 - 100 = 600
        // and the left margin is 90.
        val marginTop = (if (DensityUtils.isFullScreenDevice(this)) 1400 else 1170) * scale - cutY
        DensityUtils.setMargins(welcomeText, marginLeft.toInt(), marginTop.toInt(), 0, 0)
    }

    private fun buildWelcomeText(): String {
        // The greeting is empty without a logged-in user; otherwise it shows the account creation
        // time as year, month and day.
        val user = SNBAccountManager.getInstance().logonUser ?: return ""
        val dateFormat = SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA)
        val dateText = dateFormat.format(Date(SNBAccountManager.getInstance().logonUser.createdAt))

        return "亲爱的 @${user.screenName}\n" + "${dateText}您注册了橡果\n" + "感恩陪伴 共同成长"
    }

    private fun updateButtonLayout() {
        LogManager.debug("scale: $scale, cutY: $cutY")
        // Same example: 1850 * 0.5 - 100 = 825 on a full-screen device.
        cropHeight = (if (DensityUtils.isFullScreenDevice(this)) 1850 else 1520) * scale - cutY
        DensityUtils.setMargins(buttonArea, 0, cropHeight.toInt(), 0, 0)
    }

    private fun captureBitmap(): Bitmap? {
        // Draws the whole root view into an ARGB bitmap of its current size, then copies only the
        // top cropHeight rows.
        val bitmap = Bitmap.createBitmap(rootView.width, rootView.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        rootView.draw(canvas)

        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, cropHeight.toInt())
    }
}
