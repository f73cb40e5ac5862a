/*
 * Hands out a new WeChat ShareAction on each create call, typed as the base class.
 */
package com.sollenex.android.common.share

import com.sollenex.android.common.share.base.ShareAction
import com.sollenex.android.common.share.wechat.WechatShareAction

object ShareFactory {

    /**
     * 工厂方法 返回微信分享实例
     */
    fun create():ShareAction{
        return WechatShareAction()
    }

}
