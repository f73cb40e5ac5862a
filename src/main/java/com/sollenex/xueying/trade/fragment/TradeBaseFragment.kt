/*
 * Shared base for the trade fragments, offering helpers that need only a view or an error. Two
 * helpers set a filter item's arrow icon and label inside a given view, one shows an API error's
 * message in a centred dialog with a single confirm button, and one passes an error code to
 * TradeAuthHelper and maps its result onto a caller's Callback. The base keeps no state of its
 * own, so subclasses can call these helpers at any time after attach.
 */
package com.sollenex.xueying.trade.fragment

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.view.ContextThemeWrapper
import com.sollenex.android.commonui.util.ResourceUtil
import com.sollenex.android.commonui.widget.CommonDialog
import com.sollenex.android.foundation.error.SNBFApiError
import com.sollenex.temp.classes.BaseFragment
import com.sollenex.xueying.trade.TradeAuthHelper
import com.sollenex.xueying.trade.R
import com.sollenex.xueying.trade.base.ThemeManager as XYTradeModule

open class TradeBaseFragment : BaseFragment() {

    /**
     * Two-outcome listener for showErrorWithCallback: onConfirm runs when the auth helper reports
     * success, onCancel when it reports failure.
     */
    interface Callback {
        fun onConfirm()
        fun onCancel()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * filterItem must contain a view with id filter_icon. isOpen true shows the up arrow and false
     * the down arrow, and both drawables are resolved on every call even though only one is set.
     */
    protected fun setFilterArrow(filterItem: View, isOpen: Boolean) {
        val hostContext: Context? = activity
        // Resolve the arrow drawables against the trade module's current theme
        val themedContext = ContextThemeWrapper(hostContext, XYTradeModule.getInstance().currentThemeRes)
        val filterIcon = filterItem.findViewById<ImageView>(R.id.filter_icon)
        val arrowDown = ResourceUtil.getThemeDrawable(R.attr.attr_icon_tool_arrow_down, themedContext.theme)
        val arrowUp = ResourceUtil.getThemeDrawable(R.attr.attr_icon_tool_arrow_up, themedContext.theme)
        filterIcon.setImageDrawable(if (!isOpen) arrowDown else arrowUp)
    }

    protected fun setFilterLabel(filterItem: View, labelStr: String) {
        val label = filterItem.findViewById<TextView>(R.id.filter_label)
        label.text = labelStr
    }

    protected fun showError(error: SNBFApiError) {
        CommonDialog.create(context)
            .setContentGravity(Gravity.CENTER)
            .setContent(error.message)
            .setLeftButton(getString(R.string.common_confirm))
            .show()
    }

    protected fun showErrorWithCallback(error: SNBFApiError, callback: Callback?) {
        // With a null callback, TradeAuthHelper still receives the error code; only the outcome
        // notification is dropped.
        TradeAuthHelper.handleErrorCode(activity, error.errorCode, object : TradeAuthHelper.TradeAuthCallback {
            override fun onSuccess() {
                callback?.onConfirm()
            }

            override fun onFailure() {
                callback?.onCancel()
            }
        })
    }
}
