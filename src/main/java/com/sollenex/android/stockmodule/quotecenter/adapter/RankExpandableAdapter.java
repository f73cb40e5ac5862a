/*
 * Shows fund rank lists in an ExpandableListView, with one group per RankFilterConf.TypeModel and
 * its children taken from childrenByGroup under the group's name. Child position 0 is always a
 * column title row. Later positions each show one RankItem, with the daily yield colored by sign
 * and a tap opening the fund's web page. Each group header shows an expand arrow and a show-more
 * control that starts FundFilterRankActivity for that type.
 */
package com.sollenex.android.stockmodule.quotecenter.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.rensara.framework.log.debug.LogManager;
import com.rensara.framework.router.DefaultUrlOpener;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.model.RankFilterConf;
import com.sollenex.android.stockmodule.model.RankItem;
import com.sollenex.android.stockmodule.quotecenter.activity.FundFilterRankActivity;
import com.sollenex.util.PrivilegeConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RankExpandableAdapter extends BaseExpandableListAdapter {
  /**
   * Replaced through setGroups. childrenByGroup is filled by callers directly, and no notify
   * follows such changes here.
   */
  public ArrayList<RankFilterConf.TypeModel> groups = new ArrayList<>();
  public Map<String, List<RankItem>> childrenByGroup = new HashMap<>();
  final String category = "fund";
  Activity activity;
  PrivilegeConfig colorHelper;
  LayoutInflater inflater;

  public RankExpandableAdapter(Activity activity, LayoutInflater inflater) {
    this.activity = activity;
    this.colorHelper = PrivilegeConfig.getInstance();
    this.inflater = inflater;
  }

  /**
   * Copies the given list into the existing one, so later changes to the argument are not seen.
   */
  public void setGroups(List<RankFilterConf.TypeModel> groups) {
    this.groups.clear();
    this.groups.addAll(groups);
    notifyDataSetChanged();
  }

  @Override
  public int getGroupCount() {
    if (groups != null) {
      return groups.size();
    }
    return 0;
  }

  @Override
  public int getChildrenCount(int groupPosition) {
    // Zero when there are no groups or no list is stored under the group's name. Otherwise it is
    // the list size, and position 0 renders the title row instead of the stored item.
    if (childrenByGroup != null && groups != null && groups.size() > 0) {
      String listName = groups.get(groupPosition).name;
      if (childrenByGroup.get(listName) != null){
        return childrenByGroup.get(listName).size();
      }
    }
    return 0;
  }

  @Override
  public Object getGroup(int groupPosition) {
    return groups.get(groupPosition);
  }

  @Override
  public Object getChild(int groupPosition, int childPosition) {
    // Assumes a list is stored under the group's name.
    String listName = groups.get(groupPosition).name;
    return childrenByGroup.get(listName).get(childPosition);
  }

  static class GroupHeaderHolder {
    public TextView titleView;
    public View showMoreView;

    public static GroupHeaderHolder fromView(View view) {
      GroupHeaderHolder headerHolder = new GroupHeaderHolder();
      headerHolder.titleView = view.findViewById(R.id.text);
      headerHolder.showMoreView = view.findViewById(R.id.show_more);
      return headerHolder;
    }
  }

  @Override
  public View getGroupView(
      int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
    if (convertView == null) {
      convertView =
          inflater.inflate(R.layout.stock_rank_header, parent, false);
      convertView.setTag(GroupHeaderHolder.fromView(convertView));
    }
    final RankFilterConf.TypeModel type = (RankFilterConf.TypeModel) getGroup(groupPosition);

    // A down arrow when expanded and a right arrow when collapsed, both resolved from the current
    // theme.
    int arrowRes =
        ResourceUtil.getThemeResourceId(
            isExpanded
                ? R.attr.attr_arrow_down
                : R.attr.attr_arrow_right,
            convertView.getContext().getTheme());
    TextView titleView = (TextView) convertView.findViewById(R.id.text);
    titleView.setCompoundDrawablesWithIntrinsicBounds(arrowRes, 0, 0, 0);
    titleView.setText(type.name);
    // A new listener is set on each bind so the show-more tap carries the type code and name of
    // the group shown now.
    convertView.findViewById(R.id.show_more).setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            Intent intent = new Intent();
            intent.setClass(activity, FundFilterRankActivity.class);
            intent.putExtra("type", type.k);
            intent.putExtra("title", type.name);
            activity.startActivity(intent);
          }
        });
    return convertView;
  }

  @Override
  public View getChildView(
      int groupPosition, int childPosition, boolean isLastChild, View convertView,
      ViewGroup parent) {
    // A new view is inflated on every call; convertView is not reused.
    View view = null;
    if (childPosition == 0) {
      view = inflater.inflate(R.layout.stock_rank_list_title, parent, false);
      ((TextView) view.findViewById(R.id.title_colum_one)).setText("名称");
      ((TextView) view.findViewById(R.id.title_colum_two)).setText("净值");
      ((TextView) view.findViewById(R.id.title_colum_three)).setText("日涨幅");
    } else {
      view = inflater.inflate(R.layout.stock_rank_list_item, parent, false);
      String listName = groups.get(groupPosition).name;
      if (childrenByGroup.get(listName) != null){
        final RankItem item = childrenByGroup.get(listName).get(childPosition);
        ((TextView) view.findViewById(R.id.stock_name)).setText(item.fdName);
        ((TextView) view.findViewById(R.id.stock_code)).setText(item.fdCode);
        // A yield that fails to parse is logged and shown as 0. For example, "1.234" shows
        // "+1.23%", "-0.5" shows "-0.50%", and a non-numeric yield shows "0.00%" in the color
        // resolveCode gives for 0.
        double d = 0;
        try {
          d = Double.valueOf(item.yield);
        } catch (Exception e) {
          LogManager.INSTANCE.e(e);
        }
        ((TextView) view.findViewById(R.id.column_two)).setText(item.unitNav);
        TextView textView = view.findViewById(R.id.column_three);
        textView.setTextColor(colorHelper.resolveCode(d));
        textView.setText((d > 0 ? "+" : "") + String.format("%.2f", d) + "%");
        view.setOnClickListener(
            new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                // The tap opens a web page for the fund code through DefaultUrlOpener.
                String url = "https://funds.example/info/" + item.fdCode + "?channel=CHANNEL_ID";
                DefaultUrlOpener.INSTANCE.open(activity, url);
              }
            });
      }
    }

    return view;
  }

  @Override
  public long getChildId(int groupPosition, int childPosition) {
    return childPosition;
  }

  @Override
  public long getGroupId(int groupPosition) {
    return groupPosition;
  }

  @Override
  public boolean hasStableIds() {
    return true;
  }

  @Override
  public boolean isChildSelectable(int groupPosition, int childPosition) {
    // List selection is off for children; row taps are handled by the listener set on each item
    // view.
    return false;
  }
}
