/*
 * Binds each Apply item to a row of im_group_apply_item. A row is inflated with a new holder only
 * when no view comes for reuse or the view has no tag. Otherwise the holder already on the view's
 * tag is reused and its four views are refilled.
 */
package com.sollenex.android.message.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rensara.framework.image.view.NetImageView;
import com.sollenex.android.R;
import com.sollenex.android.base.http.ApiClient;
import com.sollenex.android.base.util.ImageLoader;
import com.sollenex.android.message.model.Apply;
import com.sollenex.gear.common.BaseGroupAdapter;

/**
 * Rows of the group apply list: the asker's avatar and name, the group asked for and the message.
 */
public class GroupApplyAdapter extends BaseGroupAdapter<Apply> {

    private ApiClient httpClient;

    public GroupApplyAdapter(Context context) {
        super(context, R.layout.im_group_apply_item);
    }

    public void setHttpClient(ApiClient httpClient) {
        this.httpClient = httpClient;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // A recycled view without a tag is inflated anew, because the holder cast below needs a
        // tag.
        if (view == null || view.getTag() == null) {
            view = LayoutInflater.from(getContext()).inflate(layoutResId, parent, false);
            ApplyViewHolder holder = new ApplyViewHolder();
            holder.avatar = view.findViewById(R.id.apply_avatar);
            holder.name = view.findViewById(R.id.apply_screen_name);
            holder.group = view.findViewById(R.id.apply_group_name);
            holder.message = view.findViewById(R.id.apply_message);
            view.setTag(holder);
        }
        ApplyViewHolder holder = (ApplyViewHolder) view.getTag();
        // The base adapter returns a plain Object, so it is cast to Apply here.
        Apply apply = (Apply) getItem(position);
        ImageLoader.displayImage(holder.avatar, apply.getProfileImageUrl());
        holder.name.setText(apply.getScreenName());
        // The group line is the apply_join_group string with the group name put into it, not the
        // bare name.
        holder.group.setText(getContext().getString(R.string.apply_join_group, apply.getGroupName()));
        holder.message.setText(apply.getMessage());
        return view;
    }

    /**
     * Keeps the four looked-up views so that binding a reused row skips findViewById.
     */
    private static class ApplyViewHolder {
        NetImageView avatar;
        TextView name;
        TextView group;
        TextView message;
    }
}
