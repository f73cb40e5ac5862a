/*
 * Lets the user pick one of three share-range modes and hands the choice back to the caller. The
 * starting mode arrives as the int extra "status_state". selectStatus stores it in status and
 * marks the matching image button as selected. Tapping one of the three row layouts selects that
 * mode, reports a tracking event carrying it, and finishes with RESULT_OK and the mode under
 * "status_editor_state". Tapping cancel finishes without setting a result.
 */
package com.sollenex.android.community

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import com.rensara.framework.utils.ext.bindView
import com.sollenex.android.ComponentLoader
import com.sollenex.android.R
import com.sollenex.android.base.AppEngine
import com.sollenex.android.commonui.util.ResourceUtil
import com.sollenex.android.event.EventFacade
import com.sollenex.android.event.TrackEvent
import com.sollenex.temp.AppBaseActivity

class EditorRichRangeActivity : AppBaseActivity(), View.OnClickListener {

    /**
     * These buttons only display the selection state; clicks are handled by the surrounding row
     * layouts bound below.
     */
    private val mPublicPattern by bindView<ImageButton>(R.id.public_pattern)
    private val mPrivatePattern by bindView<ImageButton>(R.id.private_pattern)
    private val mLimitPattern by bindView<ImageButton>(R.id.limit_pattern)

    private val mPublicPatternLayout by bindView<View>(R.id.public_pattern_layout)
    private val mPrivatePatternLayout by bindView<View>(R.id.private_pattern_layout)
    private val mLimitPatternLayout by bindView<View>(R.id.limit_pattern_layout)

    private val mCancel by bindView<TextView>(R.id.cancel)

    /**
     * 初始模式
     */

    private var initialStatus: Int = 0
    /**
     * 当前模式
     */
    private var status: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_editor_rich_range)

        title = "选择分享范围"

        supportActionBar!!.setBackgroundDrawable(ResourceUtil.getThemeDrawable(R.attr.attr_bg_selector, theme))
        if (supportActionBar != null) {
            supportActionBar!!.hide()
        }

        // This must run after setContentView, because selectStatus touches the bound buttons.
        loadInitialStatus()
        bindListeners()
    }

    /**
     * 加载初始模式
     */
    private fun loadInitialStatus() {
        // A missing extra defaults to 0, which selects the public_pattern button.
        initialStatus = intent.getIntExtra("status_state", 0)
        selectStatus(initialStatus)
    }

    /**
     * 选中模式
     */
    private fun selectStatus(status: Int) {
        this.status = status
        // For any value other than 0, 1 or 2, the buttons' selection state is left unchanged,
        // while status still keeps that value.
        when (this.status) {
            0 -> {
                mPublicPattern.isSelected = true
                mPrivatePattern.isSelected = false
                mLimitPattern.isSelected = false
            }
            1 -> {
                mPublicPattern.isSelected = false
                mPrivatePattern.isSelected = true
                mLimitPattern.isSelected = false
            }
            2 -> {
                mPublicPattern.isSelected = false
                mPrivatePattern.isSelected = false
                mLimitPattern.isSelected = true
            }
        }
    }

    private fun bindListeners() {
        mPublicPatternLayout.setOnClickListener(this)
        mPrivatePatternLayout.setOnClickListener(this)
        mLimitPatternLayout.setOnClickListener(this)

        mCancel.setOnClickListener(this)
    }

    /**
     * Each row updates status before saveAndClose reads it; reversing the two calls would report
     * and return the previous mode.
     */
    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.public_pattern_layout -> {
                selectStatus(0)
                saveAndClose()
            }
            R.id.private_pattern_layout -> {
                selectStatus(1)
                saveAndClose()
            }
            R.id.limit_pattern_layout -> {
                selectStatus(2)
                saveAndClose()
            }
            R.id.cancel -> finish()
        }
    }

    private fun saveAndClose() {

        // The user id is null when getAppBridge returns null; the mode is sent as a string, e.g.
        // "2" for the limit_pattern row.
        val event = TrackEvent(3100, 17)
        event.addProperty("uid", ComponentLoader.getAppBridge()?.getUserId())
        event.addProperty("type", status.toString())
        EventFacade.report(event)

        // The result uses the key "status_editor_state", which differs from the "status_state" key
        // read on entry.
        val data = Intent()
        data.putExtra("status_editor_state", status)
        setResult(Activity.RESULT_OK, data)
        finish()
    }

    /**
     * In night mode the night theme replaces the base theme that the superclass would otherwise
     * apply.
     */
    override fun applyMethodProviderTheme() {
        val appEngine = AppEngine.getInstance()
        if (appEngine.isNightMode()) {
            this.setTheme(R.style.SNB_Theme_Night)
        } else {
            super.applyMethodProviderTheme()
        }
    }

    companion object {
    }


}
