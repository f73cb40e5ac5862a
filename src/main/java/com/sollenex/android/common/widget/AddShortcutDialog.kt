/*
 * A dialog fragment that cannot be cancelled asks whether to add a stock to the home screen,
 * showing the stock's name and an image fetched from the server. Callers build it with
 * newInstance, which stores the StockQuote in the arguments bundle, and then chain setCallback.
 * onCreateView sets up the dialog window before inflating the layout. onViewCreated reads the
 * stock and then binds the views, so the name and symbol are ready when the texts are set and the
 * request starts. Either button reports to the callback and then dismisses the dialog.
 */
package com.sollenex.android.common.widget

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.google.gson.JsonObject
import com.rensara.framework.image.view.NetImageView
import com.sollenex.android.R
import com.sollenex.android.base.ApiManager
import com.sollenex.android.commonui.theme2.RomUtils
import com.sollenex.android.foundation.http.ResponseListener
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.gear.util.JsonFieldReader
import com.sollenex.temp.stock.StockQuote

/**
 * 添加到桌面弹层
 */
class AddShortcutDialog : DialogFragment() {

    /**
     * Receives the user's choice, called just before the dialog dismisses itself.
     */
    interface ShortcutDialogCallback {

        fun onConfirm()

        fun onCancel()
    }

    /**
     * This is only a field and is not in the arguments bundle, so a fragment the system recreates
     * has no callback, and its buttons only dismiss.
     */
    private var callback: ShortcutDialogCallback? = null

    private lateinit var titleTv: TextView

    private lateinit var negativeTv: TextView

    private lateinit var positiveTv: TextView

    private lateinit var imageTitleTv: TextView

    private lateinit var stockImage: NetImageView

    /**
     * Set in loadArguments; it stays null if the bundle has no parcelable under "stock".
     */
    private var stock: StockQuote? = null

    fun setCallback(callback: ShortcutDialogCallback): AddShortcutDialog {
        this.callback = callback
        return this
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        dialog?.run {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            // Back and outside touches no longer close the dialog, so only the two buttons can.
            this@AddShortcutDialog.isCancelable = false
            setCanceledOnTouchOutside(false)
            setOnKeyListener(NoOpKeyListener)
        }
        // The !! throws unless the fragment is shown as a dialog. The transparent background lets
        // the layout's own shape show.
        dialog?.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        return inflater.inflate(R.layout.stock_add_shortcut_verify_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This must run before bindViews, which reads stock for the texts and the image request.
        loadArguments()
        bindViews(view)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun loadArguments() {
        arguments?.let {
            stock = it.getParcelable<StockQuote>("stock")
        }
    }

    private fun bindViews(view: View) {
        titleTv = view.findViewById(R.id.title_tv)
        negativeTv = view.findViewById(R.id.negative_tv)
        positiveTv = view.findViewById(R.id.positive_tv)
        imageTitleTv = view.findViewById(R.id.stock_icon_name)
        stockImage = view.findViewById(R.id.stock_image)

        titleTv.text = "添加“" + stock?.name + "”到主屏幕?"
        imageTitleTv.text = stock?.name

        positiveTv.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                callback?.onConfirm()
                // Dismissing while allowing state loss avoids an exception if the click arrives
                // after the state is saved.
                dismissAllowingStateLoss()
            }
        })

        negativeTv.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                callback?.onCancel()
                dismissAllowingStateLoss()
            }
        })

        // 拉取每股信息分享图
        val httpClient = ApiManager.getHttpClient()
        // The flag is true on every ROM except those RomUtils reports as Huawei. A new request is
        // sent each time the views are bound.
        httpClient.fetchStockShareImage(stock?.symbol, !RomUtils.isHuawei(),
                object : ResponseListener<JsonObject> {
                    override fun onResponse(response: JsonObject?) {
                        handleResponse(response)
                    }

                    fun handleResponse(json: JsonObject?) {
                        json?.let {
                            val url = JsonFieldReader.getString(json, "url", null)
                            url?.let {
                                // The "url" value is added as a path after a fixed host. If the
                                // field is missing, nothing is loaded.
                                stockImage.loadImage("http://image.example/" + it)
                            }
                        }
                    }

                    // Failures are ignored, so no image is loaded.
                    override fun onErrorResponse(exception: SNBFClientException?) {
                    }
                })
    }

    companion object Factory {
        /**
         * The stock goes into the arguments so that loadArguments can read it back after the
         * fragment is recreated.
         */
        fun newInstance(stock: StockQuote): AddShortcutDialog {
            val fragment = AddShortcutDialog()
            val bundle = Bundle()
            bundle.putParcelable("stock", stock)
            fragment.arguments = bundle
            return fragment
        }
    }
}
