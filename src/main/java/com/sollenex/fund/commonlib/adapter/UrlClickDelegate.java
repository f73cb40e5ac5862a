/*
 * Base for delegates whose rows open a URL. The static bind methods store the URL and an optional
 * page id as view tags and attach one shared listener. On click, that listener reads the tags back
 * and posts a UrlEvent to the default EventBus.
 */
package com.sollenex.fund.commonlib.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.sollenex.fund.commonlib.R;
import com.sollenex.fund.djbasiclib.model.event.UrlEvent;

import org.greenrobot.eventbus.EventBus;

abstract public class UrlClickDelegate<V extends RecyclerView.ViewHolder, M> extends ItemDelegate<V, M> {

    /**
     * One listener serves every bound view, so all per-view data must live in the tags.
     */
    private static View.OnClickListener urlClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            String url = (String) v.getTag(R.string.key_url);
            Object pageIdTag = v.getTag(R.string.key_page_id);
            // the page id tag may hold a String or an Integer
            String pageId = pageIdTag != null ? String.valueOf(pageIdTag) : null;
            postUrlEvent(url, pageId);
        }
    };
    protected String url;

    public UrlClickDelegate(Class dataType) {
        super(dataType);
    }

    public static void bindUrl(View view, String url) {
        // -1 means no page id, so no page id tag is written, and any page id set earlier on this
        // view stays.
        UrlClickDelegate.bindUrlWithIntPageId(view, url, -1);
    }

    public static void bindUrlWithPageId(View view, String url, String pageId) {
        view.setTag(R.string.key_url, url);
        view.setTag(R.string.key_page_id, pageId);
        view.setOnClickListener(urlClickListener);
    }


    public static void bindUrlWithIntPageId(View view, String url, int pageId) {
        view.setTag(R.string.key_url, url);
        if (pageId != -1) {
            view.setTag(R.string.key_page_id, pageId);
        }
        view.setOnClickListener(urlClickListener);
    }

    public static void postUrlEvent(String url, String pageId) {
        EventBus.getDefault().post(new UrlEvent(url, pageId));
    }
}
