/*
 * Renders a two-panel topic row in which each half opens a fixed link. bindTopic ignores the
 * contents of TopicModule. It builds both links from constants and tags each with key_component_id
 * 5 and a side-specific source parameter. It then attaches click listeners that report a DJEvent
 * and pass the link, with the inherited url field, to UrlClickDelegate.postUrlEvent.
 */
package com.sollenex.fund.commonlib.ui.index.component;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.sollenex.android.event.EventManager;
import com.sollenex.fund.commonlib.R;
import com.sollenex.fund.commonlib.adapter.UrlClickDelegate;
import com.sollenex.fund.commonlib.fundutils.FundStringUtil;
import com.sollenex.fund.commonlib.model.DJEvent;
import com.sollenex.fund.commonlib.model.IndexModuleBaseRsp;

/**
 * 首页话题组件
 */
public class TopicComponent extends UrlClickDelegate {


    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, Object data) {
        bindTopic((TopicHolder) holder, (TopicModule) data);
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        return inflateHolder(parent);
    }

    public TopicHolder inflateHolder(ViewGroup parent) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_topic_component, parent, false);
        TopicHolder holder = new TopicHolder(itemView);
        return holder;
    }

    /**
     * The links are rebuilt and new listeners attached on every bind. Each setOnClickListener
     * replaces the handler a recycled holder had from its previous use.
     */
    public void bindTopic(TopicHolder holder, TopicModule data) {
        String url1 = "https://fund-portal.example/mk-topic/5971698";
        final String leftUrl = FundStringUtil.appendQueryParam(url1, "key_component_id", "5");

        String rightUrl = "https://fund-portal.example/mk-topic/3373505";
        rightUrl = FundStringUtil.appendQueryParam(rightUrl, "key_component_id", "5");

        // Parameters are appended in order, key_component_id first and then source, so each final
        // link carries both.
        final String finalleftUrl = FundStringUtil.appendQueryParam(leftUrl, "source", "dj_android_sygdleft_new");
        final String finalrightUrl = FundStringUtil.appendQueryParam(rightUrl, "source", "dj_android_sygdright_new");

        holder.leftLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The left and right clicks report DJEvents that differ only in their second
                // argument, 21 and 22, so the two panels report distinct events.
                DJEvent djEvent = new DJEvent(11700,21);
                EventManager.getInstance().report(djEvent);
                UrlClickDelegate.postUrlEvent(finalleftUrl,url);

            }
        });

        holder.rightLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                DJEvent djEvent = new DJEvent(11700,22);
                EventManager.getInstance().report(djEvent);
                UrlClickDelegate.postUrlEvent(finalrightUrl,url);
            }
        });
    }


    /**
     * Passes null to the UrlClickDelegate constructor. Being protected, it can be called only from
     * subclasses or the same package.
     */
    protected TopicComponent() {
        super(null);
    }


    public static class TopicModule extends IndexModuleBaseRsp{


        public TopicModule() {
            module_id = "MODULE_TOPIC";
        }
    }


    public static class TopicHolder extends RecyclerView.ViewHolder {

        LinearLayout leftLayout;
        LinearLayout rightLayout;

        public TopicHolder(View itemView) {
            super(itemView);
            leftLayout = itemView.findViewById(R.id.ll_left);
            rightLayout = itemView.findViewById(R.id.ll_right);
        }
    }
}
