/*
 * Lists trade notifications and keeps them sorted by occur time. A data-set observer registered in
 * the constructor re-sorts the item list every time the adapter reports a change. getView fills
 * each row and shows a retry view for items that still need their detail. Tapping that view calls
 * fetchDetail, which on success writes the fetched url and body into the item, clears its
 * need-detail flag and calls notifyDataSetChanged. That call both re-sorts the list and rebinds
 * the rows.
 */
package com.sollenex.android.trade.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.gear.common.BaseGroupAdapter;
import com.sollenex.android.common.format.JsonHelper;
import com.sollenex.android.foundation.http.ResponseListener;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.trade.model.TradeNotification;
import com.sollenex.gear.util.DateUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class TradeNotificationListAdapter extends BaseGroupAdapter<TradeNotification> {

    public TradeNotificationListAdapter(Context context) {
        super(context, R.layout.trade_list_item_notification);

        // Sorting happens inside the change callback, so the list is reordered in place after each
        // notifyDataSetChanged, including the one made by fetchDetail.
        this.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                super.onChanged();

                Collections.sort(getItems(), new Comparator() {
                    @Override
                    public int compare(Object o1, Object o2) {
                        TradeNotification item1 = (TradeNotification) o1;
                        TradeNotification item2 = (TradeNotification) o2;

                        return compareOccurTime(item1, item2);
                    }

                    public int compareOccurTime(TradeNotification n1, TradeNotification n2) {
                        String s1 = n1.getOccurTime();
                        String s2 = n2.getOccurTime();
                        // Null times sort first. For example, null against any string gives -1,
                        // and two nulls compare as equal.
                        if (s1 == null || s2 == null) {
                            return s1 == null ? (s2 == null ? 0 : -1) : 1;
                        }
                        // This is a plain string comparison, which gives time order only when
                        // every occur time uses the same fixed-width format.
                        return s1.compareTo(s2);
                    }
                });
            }
        });
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);

        NotificationViewHolder viewHolder;
        if (view.getTag() == null) {
            viewHolder = new NotificationViewHolder();
            viewHolder.title = view.findViewById(R.id.title);
            viewHolder.content = view.findViewById(R.id.content);
            viewHolder.occurTime = view.findViewById(R.id.occur_time);
            viewHolder.loadFailedView = view.findViewById(R.id.load_failed_text);
            viewHolder.moreView = view.findViewById(R.id.more);
            view.setTag(viewHolder);
        } else {
            viewHolder = (NotificationViewHolder) view.getTag();
        }

        final TradeNotification item = (TradeNotification) getItem(position);
        viewHolder.title.setText(item.getTitle());
        viewHolder.content.setText(item.getBody());

        if (item.getOccurTime() != null) {
            viewHolder.occurTime.setText(DateUtil.formatDate(item.getOccurTime(), "yyyy-MM-dd HH:mm:ss"));
        } else {
            viewHolder.occurTime.setText("");
        }

        // A click listener is attached each time the row is bound, so the retry always fetches the
        // item currently shown in that row.
        if (item.isNeedDetail()) {
            viewHolder.loadFailedView.setOnClickListener(v -> fetchDetail(item, v));
            viewHolder.loadFailedView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.loadFailedView.setVisibility(View.GONE);
        }
        // The more indicator depends only on whether a URL is present, so it can appear after a
        // successful fetch fills in the URL.
        viewHolder.moreView.setVisibility(TextUtils.isEmpty(item.getUrl()) ? View.GONE : View.VISIBLE);

        return view;
    }

    private void fetchDetail(final TradeNotification item, View v){
        // Requests details for a single detail id together with the item's tid; the response is
        // cast to a list of JSON objects.
        ApiManager.getHttpClient().fetchNotificationDetails(new Long[]{ item.getDetailId() }, item.getTid(), new ResponseListener() {
            @Override
            public void onResponse(Object object) {
                handleDetailResponse((ArrayList<JsonObject>) object);
            }

            // Failures change nothing, so the item keeps needing detail and the retry view stays
            // visible.
            @Override
            public void onErrorResponse(SNBFClientException exception) {
                //Do nothing
            }

            private void handleDetailResponse(ArrayList<JsonObject> messageDetails){
                // Only the first returned detail is used; an empty or null response leaves the
                // item unchanged and triggers no refresh.
                if (messageDetails != null && messageDetails.size() > 0) {
                    JsonObject jsonObject = messageDetails.get(0);

                    // The url and body are overwritten with whatever the response holds, so a
                    // field missing from the JSON may clear the current value.
                    item.setUrl(JsonHelper.getStringOrNull(jsonObject, "url"));
                    item.setBody(JsonHelper.getStringOrNull(jsonObject, "body"));
                    item.setNeedDetail(false);

                    notifyDataSetChanged();
                }
            }
        });

    }

    static class NotificationViewHolder {
        TextView title;
        TextView content;
        TextView occurTime;
        View moreView;
        TextView loadFailedView;
    }
}
