package com.rensara.framework.base

/**
 *    Calls onItemStart and onItemEnd for every position after the range start up to and including the range end
 */
abstract class RangeDispatcher {

    abstract fun getRangeStart(): Int
    abstract fun getRangeEnd(): Int

    protected abstract fun onItemStart(position: Int)
    protected abstract fun onItemEnd(position: Int)

    open fun dispatchRange() {
        // An empty or inverted range dispatches nothing.
        if (getRangeEnd() <= getRangeStart()) {
            return
        }

        val count = getRangeEnd() - getRangeStart()
        for (index in 1..count) {
            // The start is excluded and the end included: start 3, end 6 gives positions 4, 5 and
            // 6.
            val validIndex = getRangeStart() + index
            onItemStart(validIndex)
            onItemEnd(validIndex)
        }
    }

    companion object

}
