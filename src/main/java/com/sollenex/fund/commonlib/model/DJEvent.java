package com.sollenex.fund.commonlib.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sollenex.android.event.TrackEvent;
import com.sollenex.fund.commonlib.manager.LoginManager;

/**
 * 冠准埋点， 请不要用于非交易相关数据的埋点
 */
public class DJEvent extends TrackEvent {
    
    /**
     * @param page eventId: like: 网站主页，则event为【网站主页】
     */
    @Deprecated
     public DJEvent(String page) {
        super(page);
        setUserIdForDJ();
    }

    /**
     * 冠准埋点， 请勿用于非交易的埋点
     *
     * @param page   pageId: like: 网站主页，则event为【网站主页】
     * @param entity 页面主体
     */
    public DJEvent(int page, int entity) {
        super(page, entity);
        setUserIdForDJ();
    }

    /**
     * app内事件
     *
     * @param page   页面id, 如app 4，这里就写4
     * @param entity 页面主体
     * @param action 页面上的操作，如果没有则为0
     */
    public DJEvent(int page, int entity, int action) {
        super(page, entity, action);
        setUserIdForDJ();
    }

    /**
     * Every constructor calls this, so each DJEvent carries dj_uid as LoginManager reports it at
     * construction time.
     */
    private void setUserIdForDJ(){
        //添加uid 为了区分注册用户
        addProperty("dj_uid", LoginManager.getInstance().getUid());
    }

    /**
     * 事件流的辅助builder
     */
    public static class EventFlowBuilder implements Appendable {
        StringBuilder origin;

        public EventFlowBuilder() {
            origin = new StringBuilder("");
        }

        @NonNull
        @Override
        public Appendable append(@Nullable CharSequence csq) {
            // Every append adds a "->" prefix, so appending "A" then "B" gives "->A->B", and a
            // null csq appends "->null". The builder itself is returned, so appends chained
            // on it also get the arrow.
            origin.append("->" + csq);
            return this;
        }

        @NonNull
        @Override
        public Appendable append(@Nullable CharSequence csq, int start, int end) {
            // start and end index into csq, so ("abc", 0, 1) appends "->a".
            origin.append("->").append(csq, start, end);
            return this;
        }

        @NonNull
        @Override
        public Appendable append(char c) {
            origin.append("->" + c);
            return this;
        }

        @NonNull
        @Override
        public String toString() {
            return origin.toString();
        }
    }

}
