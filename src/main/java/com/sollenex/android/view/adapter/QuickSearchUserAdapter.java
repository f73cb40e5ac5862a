/*
 * Lists quick-search results for groups such as friends and users. Each row is a map whose
 * "name_key" entry is shown as HTML, falling back to plain text if parsing throws. A new row view
 * is inflated directly, and its text gets a grey colour taken from the activity theme once, when
 * the holder is created. A null list gives an empty adapter.
 */
package com.sollenex.android.view.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.view.SearchActivity;

import java.util.List;
import java.util.Map;

/**
 * 快速搜索搜索出组(好友、用户)时的adapter
 * 
 */
public class QuickSearchUserAdapter extends BaseAdapter {
    private Activity mActivity;
    private List<Map<String, String>> mList;
    private int mTheme = 0;

    public QuickSearchUserAdapter(SearchActivity activity, List<Map<String, String>> mList, int theme) {
        mActivity = activity;
        this.mList = mList;
        mTheme = theme;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows instead of failing.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        // The position must lie inside the list, or List.get throws IndexOutOfBoundsException.
        return mList == null ? null : mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        QuickSearchViewHolder holder = null;
        if (view == null) {
            holder = new QuickSearchViewHolder(this);
            view = LayoutInflater.from(mActivity).inflate(R.layout.inc_quick_search_user_listview_item, null);
            holder.mTextView = (TextView) view.findViewById(R.id.inc_quick_search_user_text);
            final Context context = view.getContext();
            // The theme must define xueqiuBaseTextGrayColor as a colour resource. getResourceId
            // falls back to 0, and getColor then fails with no such resource. Recycling returns
            // the TypedArray to the system after the single read.
            final TypedArray styledAttributes = mActivity.getTheme().obtainStyledAttributes(new int[] { R.attr.xueqiuBaseTextGrayColor });
            holder.mTextView.setTextColor(context.getResources().getColor(
                    styledAttributes.getResourceId(0, 0)));
            styledAttributes.recycle();
            view.setTag(holder);
        }
        // Read from the tag in both branches, so new and recycled views are bound the same way
        // below.
        holder = (QuickSearchViewHolder) view.getTag();
        Map<String, String> map = (Map<String, String>) getItem(position);
        String user = map.get("name_key");
        try {
            holder.mTextView.setText(Html.fromHtml(user));
        } catch (Exception e) {
            holder.mTextView.setText(user);
        }
        return view;
    }
}
