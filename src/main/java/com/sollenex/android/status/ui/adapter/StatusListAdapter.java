package com.sollenex.android.status.ui.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.community.model.Status;
import com.sollenex.gear.common.BaseGroupAdapter;
import com.sollenex.gear.util.DateUtil;

import java.util.ArrayList;

/**
 * The statuses of a plain list screen (the recent reads), one row each: the author and time, the
 * title and text (HTML), and the retweet and comment counts. A refresh replaces the list, a
 * further page is appended to it.
 */
public class StatusListAdapter extends BaseGroupAdapter<Status> {

    public StatusListAdapter(Context context) {
        super(context, R.layout.status_list_item);
    }

    /** The list shown, never null; callers may remove from it and then notify. */
    public ArrayList<Status> getStatuses() {
        return getItems();
    }

    public void setStatuses(ArrayList<Status> statuses) {
        setItems(statuses);
    }

    public void appendStatuses(ArrayList<Status> statuses) {
        appendData(statuses);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        ViewHolder holder = (ViewHolder) view.getTag();
        if (holder == null) {
            holder = new ViewHolder();
            holder.userName = view.findViewById(R.id.user_name);
            holder.date = view.findViewById(R.id.status_date);
            holder.title = view.findViewById(R.id.status_title);
            holder.text = view.findViewById(R.id.status_text);
            holder.counts = view.findViewById(R.id.status_comments_retweets_counts);
            view.setTag(holder);
        }

        Status status = (Status) getItem(position);
        holder.userName.setText(status.getUser() != null ? status.getUser().getScreenName() : "");
        holder.date.setText(status.getCreatedAt() != null ? DateUtil.formatDate(status.getCreatedAt(), getContext()) : "");
        if (TextUtils.isEmpty(status.getTitle())) {
            holder.title.setVisibility(View.GONE);
        } else {
            holder.title.setVisibility(View.VISIBLE);
            holder.title.setText(Html.fromHtml(status.getTitle()));
        }
        String text = TextUtils.isEmpty(status.getDescription()) ? status.getText() : status.getDescription();
        holder.text.setText(text == null ? "" : Html.fromHtml(text));
        holder.counts.setText(getContext().getString(R.string.status_list_counts,
                status.getRetweetsCount(), status.getCommentsCount()));
        return view;
    }

    static class ViewHolder {
        TextView userName;
        TextView date;
        TextView title;
        TextView text;
        TextView counts;
    }
}
