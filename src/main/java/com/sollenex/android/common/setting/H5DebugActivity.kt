/*
 * Lets a developer edit and save the debug settings used for H5 pages: an enable switch, an HTTPS
 * switch, an IP, a port and a URL to open. onCreate fills the switches and the IP and port fields
 * from storage, with fallback defaults. The confirm button stays disabled until the URL field has
 * non-blank text. On confirm, the IP and then the URL are validated before saveDebugConfig runs
 * and the page opens. saveDebugConfig writes the fields back under the same resource-string keys
 * and pushes them into SnowballWebManager; it also runs on back press.
 */
package com.sollenex.android.common.setting

import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import com.rensara.design.SnowballButton
import com.sollenex.android.R
import com.sollenex.android.base.AppEngine
import com.sollenex.android.base.h5.H5Opener
import com.sollenex.android.base.legacy.SnowballPrefs
import com.sollenex.android.common.format.AppEnv
import com.sollenex.android.common.widget.SwitchButton
import com.sollenex.android.commonui.util.ErrorNotifier
import com.sollenex.android.commonui.util.ResourceUtil
import com.sollenex.android.foundation.storage.Storage
import com.sollenex.gear.common.js.SnowballWebManager
import com.sollenex.gear.util.InputValidator
import com.sollenex.temp.AppBaseActivity

class H5DebugActivity : AppBaseActivity() {
    /**
     * Shared by the reads in onCreate and the writes in saveDebugConfig; both sides resolve keys
     * from the same string resources, so the saved values come back on the next open.
     */
    private val storage: Storage = SnowballPrefs.getEditor()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_h5_debug)
        title = "H5调试配置"

        val enable: Boolean = storage.getBoolean(ResourceUtil.getString(R.string.key_h5_debug_config_enable), false)
        val enableHttps: Boolean = storage.getBoolean(ResourceUtil.getString(R.string.key_h5_debug_config_https_enable), false)
        val ip = storage.getString(ResourceUtil.getString(R.string.key_h5_debug_config_ip), "127.0.0.1")
        val port = storage.getString(ResourceUtil.getString(R.string.key_h5_debug_config_port), "80")

        findViewById<SwitchButton>(R.id.switchConfig)!!.isChecked = enable
        findViewById<SwitchButton>(R.id.switchHttps)!!.isChecked = enableHttps
        findViewById<EditText>(R.id.etIp)!!.setText(ip)
        findViewById<EditText>(R.id.etPort)!!.setText(port)

        // The URL field is not restored from storage, so it starts empty and the button starts
        // disabled; afterTextChanged is what turns it on.
        findViewById<SnowballButton>(R.id.btnConfirm)!!.isEnabled = false
        findViewById<EditText>(R.id.etUrl)!!.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable) {
                // Trimming means whitespace-only input such as "   " keeps the button disabled,
                // matching the trim applied when the URL is read on click.
                findViewById<SnowballButton>(R.id.btnConfirm)!!.isEnabled = s.toString().trim().isNotEmpty()
            }
        })

        findViewById<SnowballButton>(R.id.btnConfirm)!!.setOnClickListener(View.OnClickListener {
            val url: String = findViewById<EditText>(R.id.etUrl)!!.getText().toString().trim()
            val ip: String = findViewById<EditText>(R.id.etIp)!!.getText().toString().trim()
            // The IP is checked before the URL, so when both are bad only the IP toast shows;
            // either failure returns without saving or opening anything.
            if (!InputValidator.isValidIp(ip)) {
                ErrorNotifier.showToast("IP格式错误！")
                return@OnClickListener
            }
            if (!InputValidator.isValidUrl(url)) {
                ErrorNotifier.showToast("url格式错误！")
                return@OnClickListener
            }
            // Saving comes first so the stored config and the SnowballWebManager settings are
            // already in place when H5Opener opens the page.
            saveDebugConfig()
            H5Opener.open(this@H5DebugActivity, url)
        })
    }

    /**
     * Uses the night style when the app is in night mode and otherwise keeps the base theme
     * choice.
     */
    override fun applyMethodProviderTheme() {
        if (AppEngine.getInstance().isNightMode) {
            setTheme(R.style.SNB_Theme_Night)
        } else {
            super.applyMethodProviderTheme()
        }
    }

    /**
     * Leaving by back also saves, so edits persist without confirming; the IP and URL checks from
     * the confirm path are not applied here.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        saveDebugConfig()
    }

    private fun saveDebugConfig() {
        // Unlike the URL, the IP and port are stored untrimmed.
        val ip = findViewById<EditText>(R.id.etIp)!!.getText().toString()
        val port = findViewById<EditText>(R.id.etPort)!!.getText().toString()
        val enableHttps: Boolean = findViewById<SwitchButton>(R.id.switchHttps)!!.isChecked()
        val enable: Boolean = findViewById<SwitchButton>(R.id.switchConfig)!!.isChecked()
        val url: String = findViewById<EditText>(R.id.etUrl)!!.getText().toString().trim()
        if (InputValidator.isValidUrl(url)) {
            val host = Uri.parse(url).host
            storage.putString(ResourceUtil.getString(R.string.key_h5_debug_config_host), host)
            SnowballWebManager.getInstance().setToken(host)
        } else if (!TextUtils.isEmpty(url)) {
            storage.putString(ResourceUtil.getString(R.string.key_h5_debug_config_host), url)
            SnowballWebManager.getInstance().setToken(url)
        }
        // These four values are written on every save, whatever the URL branch did.
        storage.putBoolean(ResourceUtil.getString(R.string.key_h5_debug_config_enable), enable)
        storage.putBoolean(ResourceUtil.getString(R.string.key_h5_debug_config_https_enable), enableHttps)
        storage.putString(ResourceUtil.getString(R.string.key_h5_debug_config_ip), ip)
        storage.putString(ResourceUtil.getString(R.string.key_h5_debug_config_port), port)
        SnowballWebManager.getInstance().setPageTitle(ip)
        SnowballWebManager.getInstance().setShareUrl(port)
        // Debug is on only when the switch is on and AppEnv.isOptedIn() is true.
        SnowballWebManager.getInstance().setDebug(enable && AppEnv.isOptedIn())
        SnowballWebManager.getInstance().setCacheEnabled(enableHttps)
    }
}
