/*
 * Lays out profile menu entries as a sectioned grid inside a list: each non-empty section gets a
 * header row followed by rows of up to columns cells. getCount walks the section maps and records,
 * per section key, the header position and the position range. isHeader, getSectionKey,
 * getSectionStart and getSectionItems all read those records, so getCount must run before any view
 * is built. getView turns a position into either a header label or a row of clickable cells. A tap
 * either opens the column screen after a network check or routes the item's URL.
 */
package com.sollenex.android.common.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.rensara.framework.image.view.NetImageView;
import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.client.HostBoundListener;
import com.sollenex.android.common.UrlRouter;
import com.sollenex.android.common.model.ProfileMenuItem;
import com.sollenex.android.community.OriginalColumnActivity;
import com.sollenex.android.community.model.Original;
import com.sollenex.android.data.draft.local.manager.DraftBoxManager;
import com.sollenex.android.event.EventFacade;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.gear.account.AccountSession;
import com.sollenex.temp.AppBaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ProfileMenuAdapter extends ArrayAdapter {

    /**
     * Maps a section key to the label shown in its header; when the map itself is null the key is
     * shown instead.
     */
    private Map<String, String> headers;
    /**
     * Section key to a "start,end" string of positions, inclusive at both ends, where start is the
     * header row.
     */
    private Map<String, String> sectionRanges = new LinkedHashMap<>();
    /**
     * Section key to the position of its header row.
     */
    private Map<String, Integer> sectionIndices = new LinkedHashMap<>();
    /**
     * Header positions kept as strings, matched by isHeader.
     */
    private List<String> headerKeys = new ArrayList<>();
    private List<Map<String, List<Object>>> sections = new ArrayList<>();
    private AppBaseActivity activity;
    private int columns;
    private LayoutInflater inflater;
    private OnMenuClickListener listener;

    @Override
    public Object getItem(int position) {
        // Returns a one-entry map holding the slice of items for a row, or null for a header.
        return getSectionItems(position);
    }

    public ProfileMenuAdapter(Context context, int resource, List<Map<String, List<Object>>> sections, Map<String, String> headers,
                              int columns, OnMenuClickListener listener) {
        super(context, resource, sections);
        // The context must be an AppBaseActivity, otherwise this cast throws; it is later used for
        // routing and for starting activities.
        this.activity = (AppBaseActivity) context;
        this.sections = sections;
        this.columns = columns;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.listener = listener;
        this.headers = headers;
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    @NonNull
    @Override
    public View getView(final int position, View convertView, @NonNull ViewGroup parent) {
        // Header rows get a freshly inflated label view showing the section's display name.
        if (isHeader(position)) {
            View view = inflater.inflate(R.layout.grid_header_view, null);
            TextView textView = (TextView) view.findViewById(R.id.headerText);
            String key = getSectionKey(position);
            textView.setText(resolveHeader(key));
            return view;
        }

        // Rows are inflated anew on each call and always hold exactly columns cells.
        LinearLayout linearLayout = (LinearLayout) inflater.inflate(R.layout.grid_row_item, null);
        Map<String, List<Object>> sectionItems = getSectionItems(position);
        if (sectionItems == null) {
            return linearLayout;
        }
        String key = getSectionKey(position);
        List<Object> items = sectionItems.get(key);
        for (int i = 0; i < columns; i++) {
            final RelativeLayout relativeLayout = (RelativeLayout) inflater.inflate(R.layout.grid_item, linearLayout, false);
            // Cells past the end of the row's items stay in the layout but are made invisible with
            // no click handler, so a short last row keeps the same cell widths as full rows.
            if (i < items.size()) {
                final ProfileMenuItem item = (ProfileMenuItem) items.get(i);
                if (relativeLayout != null) {
                    NetImageView iconView = (NetImageView) relativeLayout.findViewById(R.id.item_icon);
                    iconView.loadUrl(item.getIcon());

                    TextView textView = (TextView) relativeLayout.findViewById(R.id.item_title);

                    // The draft entry shows its count in brackets only when there are drafts,
                    // capped as text: 5 drafts gives Title(5), 150 gives Title(99+).
                    if ("DRAFT".equals(item.getName()) && DraftBoxManager.getInstance().getDraftCount() > 0) {
                        int draftCount = (int) DraftBoxManager.getInstance().getDraftCount();
                        String countText = String.valueOf(draftCount);
                        if (draftCount > 99) {
                            countText = "99+";
                        }
                        textView.setText(String.format(Locale.CHINA, "%s(%s)", item.getTitle(), countText));
                    } else {
                        textView.setText(item.getTitle());
                    }

                    TextView badgeView = (TextView) relativeLayout.findViewById(R.id.item_badge);
                    // 新功能badge
                    if (Boolean.valueOf(item.isBadge())) {
                        badgeView.setVisibility(View.VISIBLE);
                        badgeView.setText(item.getBadgeMsg());
                    } else {
                        badgeView.setVisibility(View.GONE);
                    }
                    relativeLayout.setTag(R.id.profile_menu_name, item.getName());
                    relativeLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Every tap is reported with the item name before acting. The column
                            // entry goes through openMenuItem and does not notify the listener;
                            // all other entries route their URL and then pass the tapped cell to
                            // the listener.
                            TrackEvent event = new TrackEvent(3000, 6);
                            event.addProperty("name", item.getName());
                            EventFacade.report(event);
                            if ("COLUMN".equals(item.getName())) {
                                openMenuItem(item);
                            } else {
                                UrlRouter.route(item.getUrl(), activity);
                                if (listener != null) {
                                    listener.onClick(relativeLayout);
                                }

                            }
                        }
                    });

                    relativeLayout.setVisibility(View.VISIBLE);
                }
            } else if (relativeLayout != null) {
                relativeLayout.setVisibility(View.INVISIBLE);
                relativeLayout.setOnClickListener(null);
            }
            linearLayout.addView(relativeLayout);
        }
        return linearLayout;
    }

    private void openMenuItem(final ProfileMenuItem item) {
        // Anonymous users are routed straight to the item URL. Signed-in users first fetch their
        // column state: state 0 also routes to the URL, and any other state opens
        // OriginalColumnActivity with the token time as the user id extra. An error response is
        // ignored.
        if (AccountSession.getInstance().isAnonymous()) {
            UrlRouter.route(item.getUrl(), activity);
        } else {
            ApiManager.getHttpClient().getOriginal(AccountSession.getInstance().getTokenTime(), new HostBoundListener(activity) {

                @Override
                public void onResponse(Object object) {
                    handleOriginal((Original) object);

                }

                public void handleOriginal(Original object) {
                    int state = object.getState();
                    if (state == 0) {
                        UrlRouter.route(item.getUrl(), activity);
                    } else {
                        Intent intent = new Intent(activity, OriginalColumnActivity.class);
                        intent.putExtra("extra_user_id", AccountSession.getInstance().getTokenTime());
                        activity.startActivity(intent);
                    }
                }

                @Override
                public void onErrorResponse(SNBFClientException error) {

                }
            });
        }
    }


    /**
     * 获取总行数（含 section header）
     *
     * @return 总行数
     */
    @Override
    public int getCount() {
        // Rows per section are the item count divided by columns, rounded up. With columns 4, a
        // section of 6 items takes 2 rows: its header goes at 0 with range "0,2", and offset moves
        // to 3. A next section of 4 items takes 1 row with its header at 3 and range "3,4", giving
        // a total of 5. Sections with no items get no header and take no positions.
        int offset = 0;
        for (Map<String, List<Object>> sectionMap : sections) {
            for (String key : sectionMap.keySet()) {
                List<Object> arrayList = sectionMap.get(key);
                int size = ((arrayList.size() % columns) == 0 ? (arrayList.size() / columns) : ((arrayList.size() / columns) + 1));
                if (size > 0) {
                    headerKeys.add(String.valueOf(offset));
                    sectionIndices.put(key, offset);
                    sectionRanges.put(key, offset + "," + (offset + size));
                    //section header
                    offset++;
                }
                offset += size;
            }
        }
        return offset;
    }

    public Map<String, List<Object>> getSectionItems(int position) {

        if (isHeader(position)) return null;

        // 查询在哪个 section 内
        String key = getSectionKey(position);
        List<Object> items = null;
        for (Map<String, List<Object>> sectionMap : sections) {
            // The first section map holding the key wins.
            if (sectionMap.containsKey(key)) {
                items = sectionMap.get(key);
                break;
            }
        }

        // key 有数据
        if (items != null) {
            // items 取出子表
            int start = position - getSectionStart(key) - 1;
            List<Object> objects = items.subList(start * columns, ((start * columns) + columns < items.size()) ? (start * columns) + columns : items.size());
            Map<String, List<Object>> map = new HashMap<>();
            map.put(key, objects);
            return map;
        }
        // 没有找到
        return null;
    }

    public String getSectionKey(int position) {
        // Positions outside every recorded range give the key Unknown.
        String key = "Unknown";
        for (String s : sectionRanges.keySet()) {
            String[] split = sectionRanges.get(s).split(",");
            int start = Integer.valueOf(split[0]);
            int end = Integer.valueOf(split[1]);
            // Both ends are inclusive, matching getCount where the end value is the position of
            // the section's last row.
            if (position >= start && position <= end) {
                key = s;
                break;
            }
        }
        return key;
    }

    public int getSectionStart(String key) {
        // Unboxes the stored header position, so the key must have been recorded by getCount.
        return sectionIndices.get(key);
    }

    public boolean isHeader(int position) {
        return headerKeys.contains(String.valueOf(position));
    }

    private String resolveHeader(String key) {
        if (headers != null) {
            // A key missing from a non-null headers map yields null here rather than the key.
            return headers.get(key);
        }
        return key;
    }

    public interface OnMenuClickListener {
        void onClick(View view);
    }

}
