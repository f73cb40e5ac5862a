package com.sollenex.android.community.editor.comment

import com.sollenex.temp.AppBaseActivity

/**
 * 新版写评论界面
 */
class NewPostCommentActivity : AppBaseActivity() {
}
