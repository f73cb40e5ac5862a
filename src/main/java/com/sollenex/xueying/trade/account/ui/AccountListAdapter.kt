/*
 * Shows saved XID sessions as RecyclerView rows followed by one add-account footer row, forwarding
 * taps and long presses to an AccountActionListener. The footer is always the last position, so
 * view type, holder type and binding all follow from the list size plus one. Each session row
 * highlights itself when its xid matches the account manager's current xid and otherwise takes
 * theme colours. Every bind reads the sessions list passed to the constructor.
 */
package com.sollenex.xueying.trade.account.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.rensara.framework.router.RouterFacade
import com.sollenex.android.commonui.util.ResourceUtil
import com.sollenex.android.commonui.widget.DINTextView
import com.sollenex.android.commonui.widget.XmlCustomLinearLayout
import com.sollenex.methodProvider.CoreMethodProvider
import com.sollenex.xueying.trade.R
import com.sollenex.xueying.trade.account.AccountManager as XYTradeAccountManager
import com.sollenex.xueying.trade.account.model.XidSession

class AccountListAdapter(val context: Context, val sessions: MutableList<XidSession>, val listener: AccountActionListener): RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val accountItemType = 1000
    private val footerItemType = 1001
    /**
     * Holds the App plugin's isNightTheme value, or true when that plugin is not found; it picks
     * the border width of non-current rows.
     */
    val isLogin: Boolean

    init {
        val appPlugin = RouterFacade.getPlugin("App") as CoreMethodProvider?
        isLogin = appPlugin?.isNightTheme ?: true
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == footerItemType) {
            val view = LayoutInflater.from(context).inflate(R.layout.xy_trade_xid_list_item_footer, parent, false)
            FooterViewHolder(view)
        } else {
            val view = LayoutInflater.from(context).inflate(R.layout.xy_trade_xid_list_item, parent, false)
            SessionViewHolder(view)
        }
    }

    /**
     * E.g. two sessions give three items: positions 0 and 1 are sessions and position 2 is the
     * footer.
     */
    override fun getItemCount(): Int {
        return sessions.size + 1
        // and footer view
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (getItemViewType(position) == footerItemType) {
            (holder as FooterViewHolder).bind()
        } else {
            (holder as SessionViewHolder).bind(sessions[position])
        }
    }

    override fun getItemViewType(position: Int): Int {
        // Only the last position is the footer, so session positions map straight onto sessions
        // indices.
        return if (position == itemCount - 1) {
            // footer, 增加一个footer view
            footerItemType
        } else {
            accountItemType
        }
    }

    inner class SessionViewHolder(item: View): RecyclerView.ViewHolder(item) {
        private val container:XmlCustomLinearLayout
        private val mobileText: DINTextView
        private val uAccountText: TextView
        private val uBindIcon: ImageView
        private val checkIcon: ImageView

        init {
            container = item.findViewById(R.id.xid_list_account_container)
            mobileText = item.findViewById(R.id.xid_list_mobile)
            uAccountText = item.findViewById(R.id.xid_list_u_account)
            uBindIcon = item.findViewById(R.id.xid_list_u_account_icon)
            checkIcon = item.findViewById(R.id.xid_list_select_icon)
        }

        fun bind(xidSession: XidSession) {
            val userProfile = xidSession.getUserProfile()
            val xqMobile = userProfile?.mobile
            // Shown as area code, a dash and the number; a missing or invalid mobile falls back to
            // the unbound-number text.
            if (xqMobile != null && xqMobile.valid) {
                mobileText.text = xqMobile.areaCode + "-" + xqMobile.number
            } else {
                mobileText.text = "未绑定手机号"
            }

            // The trade account line and its icon appear only for a non-empty FdTradeId starting
            // with "U"; both visibilities are set on each bind because rows are reused.
            if (xidSession.getFdTradeId().isNullOrEmpty() || !xidSession.getFdTradeId()!!.startsWith("U")) {
                uBindIcon.visibility = View.GONE
                uAccountText.visibility = View.GONE
            } else {
                uBindIcon.visibility = View.VISIBLE
                uAccountText.visibility = View.VISIBLE
                uAccountText.text = "交易账号 " + xidSession.getFdTradeId()
            }

            // Each branch sets the text colours, bind icon and check icon visibility, so a reused
            // row does not keep the look of the session it showed before.
            if (xidSession.xid == XYTradeAccountManager.getInstance().xid) {
                // 当前账号
                container.setBackgroundResource(R.drawable.xy_trade_gradient_blu_xid_list_corner_4dp)

                mobileText.setTextColor(ResourceUtil.getColor(R.color.white))
                uAccountText.setTextColor(ResourceUtil.getColor(R.color.white_alpha))
                uBindIcon.setImageDrawable(ResourceUtil.getDrawable(R.drawable.xy_trade_icon_bind_account_white))
                checkIcon.visibility = View.VISIBLE
            } else {
                val textColorPrimary = ResourceUtil.getThemeColor(R.attr.attr_text_level1_color, context.theme)
                val textSecondary = ResourceUtil.getThemeColor(R.attr.attr_text_level2_color, context.theme)
                val cellBgColor = ResourceUtil.getThemeColor(R.attr.attr_bg_manage_account_cell, context.theme)
                // The params are edited and assigned back to the container: no border when isLogin
                // is true, a 1-unit border otherwise.
                val xmlParams = container.xmlCustomViewParams
                if (isLogin) {
                    xmlParams.strokeWidth = 0f
                } else {
                    xmlParams.strokeWidth = 1f
                }
                xmlParams.normalColor = cellBgColor
                container.xmlCustomViewParams = xmlParams

                mobileText.setTextColor(textColorPrimary)
                uAccountText.setTextColor(textSecondary)
                uBindIcon.setImageDrawable(ResourceUtil.getThemeDrawable(R.attr.attr_icon_account_bind_u, context.theme))
                checkIcon.visibility = View.GONE
            }
            // Listeners are replaced on each bind so a reused row reports the session it now
            // shows.
            container.setOnClickListener {
                listener.onAccountClick(xidSession)
            }

            container.setOnLongClickListener {
                return@setOnLongClickListener listener.onAccountLongClick(xidSession)
            }
        }
    }

    inner class FooterViewHolder(item: View): RecyclerView.ViewHolder(item) {
        private val button: LinearLayout

        init {
            button = item.findViewById(R.id.xid_list_footer_add)
        }

        fun bind() {
            // Tapping the footer only calls onAddAccount; what happens next is up to the listener.
            button.setOnClickListener {
                listener.onAddAccount()
            }
        }
    }
}
