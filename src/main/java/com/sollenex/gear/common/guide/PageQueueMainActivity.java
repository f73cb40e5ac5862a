/*
 * Walks an array of PageQueueItem objects from the "queueItems" extra, opening each one that wants
 * to be shown as a child activity and waiting for its result before moving on. Class items start
 * their own activity, and layout items start InnerGuideActivity with a one-id list. The request
 * code is the item's queue code, so a NEXT item advances when it returns and a BREAK item closes
 * the queue. Reaching the end posts PageQueueDoneEvent on EventBus.
 */
package com.sollenex.gear.common.guide;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sollenex.gear.common.util.ActivityLauncher;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class PageQueueMainActivity extends Activity {

    /**
     * The items of pageQueueItem in Queue
     */
    Object[] queueItems;

    /**
     * index of Queue
     */
    int currentIndex = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            queueItems = (Object[]) getIntent().getExtras().getSerializable("queueItems");
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (queueItems != null) {
            showNextItem();
        } else {
            finish();
        }
    }

    /**
     * currentIndex starts at -1, so the first call lands on index 0. Items whose shouldShow() is
     * false are skipped by recursing: [hidden, shown] opens the second item directly.
     */
    private void showNextItem() {
        currentIndex++;
        if (currentIndex < queueItems.length) {
            PageQueueItem item = null;
            try {
                item = (PageQueueItem) queueItems[currentIndex];
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (item != null && item instanceof PageQueueClassItem) {
                if (item.shouldShow()) {
                    PageQueueClassItem classItem = (PageQueueClassItem) item;
                    ActivityLauncher.startActivityForResult(PageQueueMainActivity.this, classItem.itemClass, classItem.getQueueCode().code);
                    item.show();
                } else {
                    showNextItem();
                }
            } else if (item != null && item instanceof PageQueueLayoutItem) {
                if (item.shouldShow()) {
                    Bundle bundle = new Bundle();
                    ArrayList<Integer> integerArrayList = new ArrayList<Integer>();
                    PageQueueLayoutItem layoutItem = (PageQueueLayoutItem) item;
                    integerArrayList.add(layoutItem.layoutID);
                    bundle.putIntegerArrayList("guideLayoutIDs", integerArrayList);
                    ActivityLauncher.startActivityForResult(PageQueueMainActivity.this, InnerGuideActivity.class, bundle, layoutItem.getQueueCode().code);
                    item.show();
                } else {
                    showNextItem();
                }
            } else {
                // A null or unrecognised entry closes the activity without posting
                // PageQueueDoneEvent.
                finish();
            }
        } else {
            finish();
            EventBus.getDefault().post(new PageQueueDoneEvent());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result code is never read; only the request code, taken from the item's queue code,
        // chooses between advancing and stopping.
        if (requestCode == PageQueueItem.QueueCode.NEXT.code) {// 正常情况下与中断
            showNextItem();
        } else if (requestCode == PageQueueItem.QueueCode.BREAK.code) {
            finish();
        }
    }
}
