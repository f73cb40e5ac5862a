/*
 * An image editing screen that reads its image location from the IMAGE_URL extra set by start. An
 * address starting with "http" is downloaded in the background through BitmapUrlOnSubscribe and
 * handed to setBitmap, while getBitmap gives the same extra to PicUtil as a local path scaled to
 * the screen. The editing button callbacks forward to the view from getImgView, switching modes,
 * undoing, and clipping. Done saves the rendered bitmap to a file and returns its path as
 * "image_path" with RESULT_OK. The subscription field links the download started in onCreate to
 * its cancellation in onDestroy.
 */
package me.nereo.multi_image_selector.edit.ui

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle

import com.rensara.framework.log.debug.LogManager
import com.sollenex.android.commonui.widget.LoadingDialog

import me.nereo.multi_image_selector.R
import me.nereo.multi_image_selector.edit.widget.IMGMode
import me.nereo.multi_image_selector.edit.widget.TextElement
import me.nereo.multi_image_selector.utils.PicUtil
import me.nereo.multi_image_selector.session.EditSessionHelper

import pub.devrel.easypermissions.EasyPermissions

import rx.Observable
import rx.Subscriber
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class IMGEditActivity : IMGEditBaseActivity() {

    /**
     * Holds the running download so that onDestroy can cancel it; it is null before a download
     * starts and after the activity is destroyed.
     */
    private var subscription: Subscription? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val url = intent.getStringExtra("IMAGE_URL")
        // A missing extra falls through to false and skips the download. The check is a prefix
        // test, so "https" addresses also match.
        if(url?.startsWith("http") ?: false){
            loadRemoteImage(url!!)
        }
    }

    override fun getBitmap(): Bitmap? {
        val path = intent?.getStringExtra("IMAGE_URL")
        if (path != null) {
            val dm = resources.displayMetrics
            // The decoded image is bounded by the screen's width and height in pixels.
            return PicUtil.loadScaledBitmap(path, dm.widthPixels, dm.heightPixels)
        }
        return null
    }

    private fun loadRemoteImage(url: String) {
        val loat = LoadingDialog(this,"请求中")
        loat.show()
        // The download runs on the io scheduler and results arrive on the main thread, so the
        // dialog and setBitmap are touched only on the UI thread. The dialog is dismissed on both
        // success and error, and an error closes the screen.
        subscription = Observable.create(BitmapUrlOnSubscribe(url))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Subscriber<Bitmap>() {
                    override fun onNext(t: Bitmap) {
                        loat.dismiss()
                        setBitmap(t)
                    }

                    override fun onError(e: Throwable?) {
                        loat.dismiss()
                        LogManager.debug(e?.toString())
                        finish()
                    }

                    override fun onCompleted() {
                    }
                })
    }

    override fun onDestroy() {
        // Unsubscribing stops delivery to the Subscriber, so a download that finishes late does
        // not call setBitmap or finish on a destroyed activity.
        subscription?.unsubscribe()
        subscription = null
        super.onDestroy()
    }

    override fun onText(text: TextElement) {
        getImgView().addText(text)
    }

    override fun onModeClick(mode: IMGMode?) {
        var newMode = mode
        // Tapping the active mode again turns it off: in DOODLE, a DOODLE click sets NONE. Only
        // entering CLIP switches the operation bar to display 1.
        if (getImgView().getMode() == newMode)
            newMode = IMGMode.NONE
        getImgView().setMode(newMode)
        updateModeUI()
        if (newMode == IMGMode.CLIP) {
            setOpDisplay(1)
        }
    }

    /**
     * Undo applies only in DOODLE and MOSAIC; in any other mode the click does nothing.
     */
    override fun onUndoClick() {
        val mode = getImgView().getMode()
        if (mode === IMGMode.DOODLE) {
            getImgView().undoDoodle()
        } else if (mode === IMGMode.MOSAIC) {
            getImgView().undoMosaic()
        }
    }

    override fun onCancelClick() {
        finish()
    }

    override fun onDoneClick() {
        // Without write-storage permission, the method only requests it, with request code 0, and
        // saves nothing, so the user must tap done again once it is granted.
        if (EasyPermissions.hasPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            val bm: Bitmap
            try {
                EditSessionHelper.onSave()
                // The bitmap is rendered before release is called on the view, and it is recycled
                // only after saveBitmap has written it. The file name is a fixed prefix plus the
                // current time in milliseconds.
                bm = getImgView().createBitmap()
                getImgView().release()
                val path = PicUtil.saveBitmap(bm, "xueqiu_" + System.currentTimeMillis() + ".jpg")
                if (bm != null && !bm.isRecycled) {
                    bm.recycle()
                }
                val extra = Intent()
                extra.putExtra("image_path", path)
                setResult(Activity.RESULT_OK, extra)
                finish()
            } catch (r: Exception) {
                r.printStackTrace()
                setResult(Activity.RESULT_CANCELED)
                finish()
            }
        } else {
            EasyPermissions.requestPermissions(this, getString(R.string.permission_tip_phone_file), 0,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }
    }

    override fun onCancelClipClick() {
        getImgView().cancelClip()
        // After a clip is cancelled, the operation bar follows the mode the view ends in: 1 while
        // it is still CLIP, otherwise 0.
        setOpDisplay(if (getImgView().getMode() === IMGMode.CLIP) 1 else 0)
    }

    override fun onDoneClipClick() {
        getImgView().doneClip()
        // Uses the same rule as cancelling: the display is chosen from the view's mode after
        // doneClip has run.
        setOpDisplay(if (getImgView().getMode() === IMGMode.CLIP) 1 else 0)
    }

    override fun onResetClipClick() {
        getImgView().resetClip()
    }

    override fun onRotateClipClick() {
        getImgView().rotateClip()
    }

    override fun onColorChanged(color: Int) {
        getImgView().setPenColor(color)
    }

    companion object {

        /**
         * The saved path comes back to the caller's onActivityResult under requestCode, in the
         * "image_path" extra.
         */
        fun start(context: Activity, imageUrl: String, requestCode: Int) {
            val it = Intent(context, IMGEditActivity::class.java)
            it.putExtra("IMAGE_URL", imageUrl)
            context.startActivityForResult(it, requestCode)
        }
    }
}
