package com.sollenex.android.community.widget.richtext.model

import com.google.gson.annotations.Expose

/**
 * 文件描述：富文本样式实体类
 *
 */
class TextStyle {
    /**
     * 是否为加粗
     */
    @Expose
    var bold: Boolean = false

    /**
     * 是否为斜体
     */
    @Expose
    var italic: Boolean = false

    /**
     * 标题级别
     */
    @Expose
    var header: Int = 0
}
