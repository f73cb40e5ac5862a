/*
 * Queue item that PageQueueMainActivity opens as the activity class it holds.
 */
package com.sollenex.gear.common.guide;

public abstract class PageQueueClassItem extends PageQueueItem {

    protected Class itemClass;

    public PageQueueClassItem(Class clazz) {
        itemClass = clazz;
    }
}
