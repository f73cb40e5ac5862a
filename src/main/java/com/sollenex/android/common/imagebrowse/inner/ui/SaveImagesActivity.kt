/*
 * Shows a full-screen sheet with save and cancel buttons for one image URL, which it reads from
 * the "ImageUrl" extra. The sheet background follows the AppEngine night-mode flag. Save requests
 * the storage permission if it is missing and otherwise saves the image under a time-based name;
 * cancel finishes the activity.
 */
package com.sollenex.android.common.imagebrowse.inner.ui

import android.Manifest
import android.app.Activity
import android.os.Bundle
import android.view.Window
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import com.sollenex.android.R
import com.sollenex.android.base.AppEngine
import com.sollenex.android.common.imagebrowse.inner.ImageBrowseUtils
import pub.devrel.easypermissions.EasyPermissions

class SaveImagesActivity : Activity() {

    /**
     * Set once in onCreate from the intent. The setter is private, so outside code can only read
     * it.
     */
    var imageUrl: String = ""
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requestWindowFeature has to run before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.activity_save_images)
        val bundle = intent.extras
        imageUrl = bundle?.get("ImageUrl") as String
        setupViews()
    }

    fun setupViews() {
        val isNight = AppEngine.getInstance().isNightMode()
        if (isNight)
            findViewById<LinearLayout>(R.id.design_bottom_sheet)!!.setBackgroundResource(R.drawable.audio_play_course_bg_night)
        else
            findViewById<LinearLayout>(R.id.design_bottom_sheet)!!.setBackgroundResource(R.drawable.audio_play_course_bg)
        findViewById<TextView>(R.id.save_images)!!.setOnClickListener {
            if (!EasyPermissions.hasPermissions(
                    this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
            ) {
                // Only the permission is requested on this tap; the user has to tap save again
                // once it is granted.
                EasyPermissions.requestPermissions(
                    this,
                    getString(R.string.permission_tip_phone_file),
                    0,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
            } else {
                val name = "appimage_" + System.currentTimeMillis()
                // The activity stays open after saving. Only the cancel button finishes it.
                ImageBrowseUtils.saveImage(this, imageUrl, name)
            }
        }
        findViewById<TextView>(R.id.cancel_images)!!.setOnClickListener {
            finish()
        }
    }
}
