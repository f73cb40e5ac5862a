/*
 * A bottom dialog with a text field and a send button. The draft lives in one companion field that
 * every instance shares. onCreate restores it, and dismissing stores the field's Editable back.
 * Sending clears the field before dismissing, so the stored draft is then empty.
 */
package com.sollenex.android.live.superplayer.comments

import android.app.Activity
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.widget.EditText
import android.widget.TextView
import com.rensara.framework.utils.ext.bindView
import com.sollenex.android.R
import com.sollenex.android.commonui.widget.BottomDialog
import com.sollenex.android.live.biz.home.LivePlayActivity

/**
 * 直播间发言输入框：发送的文字作为普通消息（textType 0）经直播页发出。没发出的文字留到下次打开，
 * 直播页退出时用 setMessage(null) 清掉。showDanmakuSwitch 与 isFullScreen 由直播页给出；
 * 树里没有表情面板和弹幕开关，输入框只有文字。
 */
class CommentsMessageDialog(
    private val activity: Activity,
    private val showDanmakuSwitch: Boolean,
    private val isFullScreen: Boolean
) : BottomDialog(activity) {

    private val etMessage: EditText by bindView(R.id.et_message)
    private val tvSend: TextView by bindView(R.id.tv_send)

    companion object {
        private var message: Editable? = null

        @JvmStatic
        fun setMessage(text: Editable?) {
            message = text
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.live_comments_message_dialog)
        // Moves the cursor to the end of the restored draft.
        if (message != null) {
            etMessage.text = message
            etMessage.setSelection(etMessage.text.length)
        }
        tvSend.setOnClickListener {
            val text = etMessage.text.toString().trim()
            // Blank or whitespace-only input does nothing, and the dialog stays open.
            if (!TextUtils.isEmpty(text)) {
                (activity as? LivePlayActivity)?.sendNotificationMessage(text, 0)
                // If the activity is not a LivePlayActivity, nothing is sent, but the field is
                // still cleared and the dialog closed.
                etMessage.setText("")
                dismiss()
            }
        }
        setOnDismissListener { setMessage(etMessage.text) }
    }
}
