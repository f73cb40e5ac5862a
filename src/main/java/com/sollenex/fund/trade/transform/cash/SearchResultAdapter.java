/*
 * Backs a ListView of search results held in one PagedGroup, merging incoming pages and binding
 * each row's name, code, yield and type label. A row tap hands the item's type, code and name to
 * itemClickListener.
 */
package com.sollenex.fund.trade.transform.cash;

import com.sollenex.fund.trade.R;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.fundutils.RateFormatUtils;
import com.sollenex.fund.commonlib.manager.ProductTypeManager;
import com.sollenex.fund.commonlib.model.trade.SearchItemRsp;
import com.sollenex.fund.djbasiclib.model.PagedGroup;

public class SearchResultAdapter extends BaseAdapter {

    public PagedGroup<SearchItemRsp> items = new PagedGroup<SearchItemRsp>();
    public OnItemClickListener itemClickListener;
    /**
     * Null clears the list. A page number above the held one is appended and becomes the held
     * page, page 1 replaces everything, and any other page changes nothing before the redraw.
     * Example: while holding page 2, page 3 is appended; a later page 1 clears and refills.
     */
    public void updateData(PagedGroup<SearchItemRsp> data){
        if(data == null){
            items.clear();
            notifyDataSetChanged();
            return;
        }
        if(data.getCurrentPage() > items.getCurrentPage()){
            items.addAll(data);
            items.setCurrentPage(data.getCurrentPage());
        }

        // When both checks hold, as for page 1 arriving while the held page is below 1, this clear
        // undoes the append above, so the rows appear only once.
        if(data.getCurrentPage() == 1){
            items.clear();
            items.addAll(data);
            items.setCurrentPage(data.getCurrentPage());
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A recycled row view is reused and rebound by bindItem.
        if(view == null){
            view = ViewInflater.inflate(R.layout.transform_item,viewGroup,false);
        }

        bindItem(items.get(i),view);
        return view;
    }

    void bindItem(final SearchItemRsp item, View item_view) {
        ((TextView)item_view.findViewById(R.id.title)).setText(item.sname);
        ((TextView)item_view.findViewById(R.id.code)).setText(item.scode);
        ((TextView)item_view.findViewById(R.id.yeild)).setTextColor(RateFormatUtils.getRateColor(item.yield));
        // NaN shows "--"; a positive yield gets a plus sign and two decimals, so 3.456 shows
        // "+3.46%", and -1.2 shows "-1.20%".
        if(Double.isNaN(item.yield)){
            ((TextView)item_view.findViewById(R.id.yeild)).setText("--");

        }else if(item.yield > 0){
            ((TextView)item_view.findViewById(R.id.yeild)).setText("+" + String.format("%.2f", item.yield) + "%");
        }else {
            ((TextView)item_view.findViewById(R.id.yeild)).setText(String.format("%.2f", item.yield) + "%");
        }
        // A missing type is derived from the code and written back to the item, so the click
        // handler below reports the derived type.
        if(TextUtils.isEmpty(item.stype)){
            item.stype = ProductTypeManager.getProductType(item.scode);
        }
        if(ProductTypeManager.isFundType(item.stype)){
            item_view.findViewById(R.id.code).setVisibility(View.VISIBLE);
            ((TextView)item_view.findViewById(R.id.yeild_text)).setText("近1年");
        }else if(ProductTypeManager.isPlanType(item.stype)){
            item_view.findViewById(R.id.code).setVisibility(View.VISIBLE);
            ((TextView)item_view.findViewById(R.id.yeild_text)).setText("近1年");

        }else if(ProductTypeManager.isXjbType(item.stype)){
            // Cash-type items hide the code and label the yield as a seven-day annualised figure.
            item_view.findViewById(R.id.code).setVisibility(View.GONE);
            ((TextView)item_view.findViewById(R.id.yeild_text)).setText("近7日年化");
        }else if(ProductTypeManager.isLicaiCategory(item.stype)){
            item_view.findViewById(R.id.code).setVisibility(View.VISIBLE);
            ((TextView)item_view.findViewById(R.id.yeild_text)).setText("");
            ((TextView)item_view.findViewById(R.id.yeild)).setText("");

        }
        item_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(itemClickListener != null){
                    itemClickListener.onItemClick(item.stype, item.scode, item.sname);
                }
            }
        });
    }

    public interface OnItemClickListener{
        void onItemClick(String type, String code, String name);
    }
}
