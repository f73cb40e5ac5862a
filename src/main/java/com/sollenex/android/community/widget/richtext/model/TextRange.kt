package com.sollenex.android.community.widget.richtext.model

import com.google.gson.annotations.Expose

// 富文本范围
class TextRange {

    // 起点
    @Expose
    private var index: Int = 0
    // 选择范围
    @Expose
    private var length: Int = 0
}
