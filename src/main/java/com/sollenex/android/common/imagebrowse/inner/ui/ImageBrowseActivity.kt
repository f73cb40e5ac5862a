/*
 * Shows a list of image URLs full screen in a swipeable pager, starting at the URL given in the
 * intent, with an "n/total" counter at the top. onCreate runs three steps in a fixed order: set up
 * the window and content view, read the intent extras, then build the pager from what was read. As
 * the fragments' Callbacks.ActionListener, it reacts three ways: onShown closes the screen,
 * onHidden offers a save dialog, and onDismissed shrinks and fades the root view before closing.
 * Saving looks up the adapter's current fragment and saves that fragment's load URL once the
 * storage permission is held.
 */
package com.sollenex.android.common.imagebrowse.inner.ui

import android.Manifest
import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.TextView
import com.rensara.framework.utils.ext.bindView
import com.sollenex.android.R
import com.sollenex.android.base.AppEngine
import com.sollenex.android.base.util.DensityUtils
import com.sollenex.android.base.util.NotchHelper
import com.sollenex.android.base.util.ToastUtils
import com.sollenex.android.common.imagebrowse.inner.Callbacks
import com.sollenex.android.common.imagebrowse.inner.ImageBrowseUtils
import com.sollenex.android.common.model.ImageViewPosition
import com.sollenex.android.common.widget.SNBViewPager
import com.sollenex.android.commonui.theme2.StatusBarUtil2
import com.sollenex.android.commonui.widget.BottomDialog
import com.sollenex.business.community.model.PicSize
import com.sollenex.temp.AppBaseActivity
import pub.devrel.easypermissions.EasyPermissions
import java.util.Locale

class ImageBrowseActivity : AppBaseActivity(), Callbacks.ActionListener {

    private val mViewPager: SNBViewPager by bindView(R.id.pager)

    private val mImageNumber: TextView by bindView(R.id.image_number)

    private val mRooView: FrameLayout by bindView(R.id.root_view)

    private var adapter: ImagePagerAdapter? = null

    private var urls: List<String>? = null

    private var imagePositions: List<ImageViewPosition>? = null

    private var imageSizes: List<PicSize>? = null

    /**
     * Index into urls of the page on screen; it starts from the intent's current URL and is
     * rewritten on every page selection.
     */
    private var currentIndex = 0

    /**
     * Defaults to true, matching the default used when the intent has no "extra_show_number"
     * extra.
     */
    private var showNumber = true

    private var isFromStatus = false

    /**
     * When true, onHidden does nothing, so the save dialog never appears.
     */
    private var hideSaveButton = false

    /**
     * Picks the night or day theme from the AppEngine night-mode flag.
     */
    override fun applyMethodProviderTheme() {
        if (AppEngine.getInstance().isNightMode) {
            setTheme(R.style.SNB_Theme_Night)
        } else {
            setTheme(R.style.SNB_Theme)
        }
    }

    override fun applyStatusBar(isDark: Boolean) {
        StatusBarUtil2.setDefaultStatusBar(this)
    }

    /**
     * Returning false turns off the base activity's swipe-back for this screen.
     */
    override fun shouldSwipeBack(): Boolean = false

    /**
     * setupWindow must run first because it calls setContentView, which the bindView views need.
     * readIntent must come before setupViewPager, which reads urls, positions, sizes and
     * currentIndex.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupWindow()
        readIntent()
        setupViewPager()
    }

    private fun setupWindow() {
        // The flags are set before setContentView so the layout is inflated into an already
        // full-screen window.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        // A ColorDrawable with color 0 is fully transparent, so the window itself paints no
        // background behind the pager.
        window.setBackgroundDrawable(ColorDrawable(0))
        setContentView(R.layout.common_image_container)
        NotchHelper.adaptActivityForNotch(this)
        supportActionBar?.hide()
    }

    private fun readIntent() {
        isFromStatus = intent.getBooleanExtra("extra_is_from_status", false)
        hideSaveButton = intent.getBooleanExtra("extra_hide_save_button", false)
        showNumber = intent.getBooleanExtra("extra_show_number", true)
        val positions = intent.getParcelableArrayListExtra<ImageViewPosition>("extra_image_position")
        // Only a non-empty list is kept, so an absent or empty extra leaves imagePositions null
        // for the adapter.
        if (!positions.isNullOrEmpty()) {
            imagePositions = intent.getParcelableArrayListExtra<ImageViewPosition>("extra_image_position")
        }
        val sizes = intent.getParcelableArrayListExtra<PicSize>("extra_image_size")
        if (!sizes.isNullOrEmpty()) {
            imageSizes = intent.getParcelableArrayListExtra<PicSize>("extra_image_size")
        }
        val urlsExtra = intent.getStringExtra("extra_urls")
        val currentUrl = intent.getStringExtra("extra_current_url")
        // All URLs arrive in one string extra and are split here. currentIndex is the position of
        // the current URL within that split list.
        urls = ImageBrowseUtils.splitUrls(urlsExtra)
        currentIndex = ImageBrowseUtils.indexOfUrl(urls, currentUrl)
    }

    private fun setupViewPager() {
        // 处理页码
        if (!urls.isNullOrEmpty()) {
            // With a single image, or with showNumber off, the counter is hidden. INVISIBLE keeps
            // its layout space.
            if (urls!!.size == 1 || !showNumber) {
                mImageNumber.visibility = View.INVISIBLE
            }
        } else {
            mImageNumber.visibility = View.INVISIBLE
        }
        // Top padding equal to the status bar height keeps the counter below the status bar in
        // full-screen mode.
        DensityUtils.setPadding(mImageNumber, 0, StatusBarUtil2.getStatusBarHeight(this), 0, 0)
        // 处理页面内容
        adapter = ImagePagerAdapter(supportFragmentManager, imagePositions, urls!!, imageSizes, isFromStatus, currentIndex)
        mViewPager.adapter = adapter
        // Keeps one page on each side of the current page alive.
        mViewPager.offscreenPageLimit = 1
        mViewPager.setCurrentItem(currentIndex)
        mViewPager.addOnPageChangeListener(object : Callbacks.PageChangeAdapter() {
            override fun onPageSelected(position: Int) {
                updatePageNumber(position)
            }
        })
        // setCurrentItem before the listener is added does not run updatePageNumber, so the
        // counter is filled in here. With 5 URLs and currentIndex 2, it reads "3/5".
        updatePageNumber(currentIndex)
    }

    /**
     * The parameter shadows the field, so this.currentIndex is what stores the new value.
     */
    private fun updatePageNumber(currentIndex: Int) {
        this.currentIndex = currentIndex
        urls?.let {
            mImageNumber.text = String.format(Locale.CHINA, "%d/%d", this.currentIndex + 1, it.size)
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Called after super.onBackPressed so this fade pair replaces the default exit transition.
        overridePendingTransition(R.anim.default_fade_in, R.anim.image_fade_out)
    }

    /**
     * Closes through onBackPressed so this exit also uses the fade transition.
     */
    override fun onShown() {
        onBackPressed()
    }

    override fun onHidden() {
        if (!hideSaveButton) {
            showSaveDialog()
        }
    }

    override fun onDismissed() {
        exitWithAnimation()
    }

    /**
     * The isFinishing check keeps the animation from starting on an activity that is already
     * closing. Over 100 ms the root scales from 1.0 to 0.5 and its alpha drops from 1.0 to 0.2,
     * then onAnimationEnd closes the screen.
     */
    private fun exitWithAnimation() {
        if (!this.isFinishing) {
            val animX = ObjectAnimator.ofFloat(mRooView, "scaleX", 1.0f, 0.5f)
            val animY = ObjectAnimator.ofFloat(mRooView, "scaleY", 1.0f, 0.5f)
            val animAlpha = ObjectAnimator.ofFloat(mRooView, "alpha", 1.0f, 0.2f)
            val animatorSet = AnimatorSet()
            animatorSet.playTogether(animX, animY, animAlpha)
            animatorSet.interpolator = DecelerateInterpolator()
            animatorSet.duration = 100.toLong()
            animatorSet.addListener(object : Callbacks.AnimatorAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    onBackPressed()
                }
            })
            animatorSet.start()
        }
    }

    private fun showSaveDialog() {
        val v = View.inflate(this, R.layout.image_save_dialog, null)
        val saveImageBtn = v.findViewById<TextView>(R.id.tv_save_image)!!
        val cancelBtn = v.findViewById<TextView>(R.id.tv_cancel)!!
        val bottomDialog = BottomDialog(this)
        bottomDialog.setContentView(v)
        bottomDialog.setCancelDragEvent(false)
        bottomDialog.show()
        saveImageBtn.setOnClickListener {
            bottomDialog.dismiss()
            // Without the write permission, the tap only requests it with code 0 and saves
            // nothing. The user has to tap save again once it is granted.
            if (!EasyPermissions.hasPermissions(
                    this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
            ) {
                EasyPermissions.requestPermissions(
                    this,
                    getString(R.string.permission_tip_phone_file),
                    0,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
            } else {
                // The file name is unique per millisecond, for example "appimage_" followed by the
                // current epoch milliseconds.
                val name = "appimage_" + System.currentTimeMillis()
                // The adapter's primary fragment is the page on screen. A null here means no
                // primary page has been set yet, and nothing is saved.
                val currentFragment = adapter?.currentFragment
                if (currentFragment != null) {
                    // While the original image is still loading, a toast is shown instead of
                    // saving, so a half-loaded image is not written.
                    if (currentFragment.isLoadingOrigin) {
                        ToastUtils.showToast(R.string.tip_image_loading)
                    } else {
                        ImageBrowseUtils.saveImage(this, currentFragment.getLoadUrl(), name)
                    }
                }
            }
        }
        cancelBtn.setOnClickListener {
            bottomDialog.dismiss()
        }
    }
}
