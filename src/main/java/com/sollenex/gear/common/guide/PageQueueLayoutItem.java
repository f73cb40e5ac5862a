/*
 * Queue item carrying one layout id, shown through InnerGuideActivity.
 */
package com.sollenex.gear.common.guide;

public abstract class PageQueueLayoutItem extends PageQueueItem {
    int layoutID;

    public PageQueueLayoutItem(int layoutID) {
        this.layoutID = layoutID;
    }
}
