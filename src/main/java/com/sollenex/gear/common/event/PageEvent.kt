/*
 * Builds a BaseEvent from a page id, an event type id and an optional page flag, turning the flat
 * vararg list into key-value pairs.
 */
package com.sollenex.gear.common.event

import com.rensara.framework.log.event.BaseEvent
import java.util.HashMap

/**
 * 页面事件
 */
class PageEvent @Throws(IllegalArgumentException::class) constructor(
        private var pageId: Int, private var eventTypeId: Int,
        private var pageFlag: Long?, vararg params: String) : BaseEvent() {

    private var params: HashMap<String, String> = HashMap()
    /**
     * For example, page 3 with type 7 gives "3_7".
     */
    private var eventKey = "${pageId}_$eventTypeId"

    init {
        if (params.size % 2 != 0) {
            throw IllegalArgumentException("Event parameters must appear in pairs")
        }
        // Arguments are read as key then value: ("a","1","b","2") gives a→1 and b→2. A repeated
        // key keeps its last value.
        for (i in 0 until params.size / 2) {
            this.params[params[2 * i]] = params[2 * i + 1]
        }
    }

}
