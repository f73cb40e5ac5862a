/*
 * Feeds TacticPush alerts into rows of the tactic_my_push_list_item layout for the "my tactics"
 * list. getView reuses or inflates a row, and the MyTacticItemHolder kept in the row's tag rebinds
 * it to the current push. The header shows the tactic name and update time, each pushed stock is
 * drawn inline through a TacticPushAdapter with its actions hidden, and taps open the tactic
 * detail screen or a full push detail fragment. A push without stocks leaves only the header text,
 * with no click targets.
 */
package com.sollenex.android.tactic.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.common.SingleFragmentActivity;
import com.sollenex.gear.common.BaseGroupAdapter;
import com.sollenex.android.tactic.TacticDetailActivity;
import com.sollenex.android.tactic.fragment.TacticPushDetailFragment;
import com.sollenex.android.tactic.model.TacticPush;
import com.sollenex.gear.util.DateUtil;

import java.util.Locale;

/**
 * 我的策略 - 策略提醒列表adapter
 */
public class MyTacticListAdapter extends BaseGroupAdapter<TacticPush> {

    /**
     * Built once from the adapter's context and used by createView for every new row.
     */
    private LayoutInflater inflater;

    public MyTacticListAdapter(Context context) {
        super(context);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Only a null convertView is inflated; a recycled row already carries its holder in the
        // tag, which the cast below relies on.
        if(convertView == null) {
            convertView = createView(parent);
        }

        final TacticPush push = (TacticPush) getItem(position);


        MyTacticItemHolder holder = (MyTacticItemHolder) convertView.getTag();
        holder.bind(push);

        return convertView;
    }


    /**
     * Inflates with attachToRoot false so the list adds the row itself, and stores the holder as
     * the tag so later binds skip findViewById.
     */
    private View createView(ViewGroup parent) {
        View view = inflater.inflate(R.layout.tactic_my_push_list_item, parent, false);
        view.setTag(new MyTacticItemHolder().findViews(view));
        return view;
    }

    class MyTacticItemHolder {
        View headerContainer; //点击跳到策略详情
        TextView productName;
        TextView updateTime;

        LinearLayout itemsContainer;    //复用TacticPushAdapter的item视图
        TextView moreButton;

        public MyTacticItemHolder findViews(View itemView) {
            headerContainer = itemView.findViewById(R.id.push_header_container);
            productName = itemView.findViewById(R.id.push_product_name);
            updateTime = itemView.findViewById(R.id.push_update_time);
            itemsContainer = itemView.findViewById(R.id.push_item);
            moreButton = itemView.findViewById(R.id.push_more);

            return this;
        }

        public void bind(final TacticPush push) {

            productName.setText(push.getTactic().getName());
            // Formats as year-month-day plus 24-hour hours and minutes.
            updateTime.setText(DateUtil.format(push.getUpdatedAt(), "yyyy-MM-dd HH:mm"));

            // A recycled row may still hold stock views and listeners from an earlier push, so the
            // empty case clears them before returning early.
            if (push.getStocks() == null || push.getStocks().size() == 0) {
                itemsContainer.removeAllViews();
                moreButton.setVisibility(View.GONE);
                headerContainer.setOnClickListener(null);
                return;
            }

            //处理more按钮
            if (push.getStockCount() > 3) {
                String moreText = String.format(Locale.CHINA, "查看全部%d只股票", push.getStockCount());
                moreButton.setText(moreText);
                moreButton.setVisibility(View.VISIBLE);
                moreButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The push id goes under "extra_push_id" as the arguments for
                        // TacticPushDetailFragment, which SingleFragmentActivity hosts.
                        Bundle args = new Bundle();
                        args.putLong("extra_push_id", push.getId());

                        getContext().startActivity(SingleFragmentActivity.createIntent(getContext(), TacticPushDetailFragment.class, args));
                    }
                });
            } else {
                moreButton.setVisibility(View.GONE);
            }

            //提醒股票列表
            itemsContainer.removeAllViews();
            // For each index i, a new TacticPushAdapter receives the whole stock list and returns
            // row i with no view to reuse. Three stocks therefore give three freshly inflated rows
            // without order buttons.
            for (int i = 0; i < push.getStocks().size(); i++) {
                TacticPushAdapter adapter = new TacticPushAdapter(getContext());
                adapter.setShowActions(false);
                adapter.setItems(push.getStocks());
                itemsContainer.addView(adapter.getView(i, null, itemsContainer));
            }

            // Set on every bind so that a recycled row opens the current push's tactic id.
            headerContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(getContext(), TacticDetailActivity.class);
                    intent.putExtra("tactic_id", push.getTactic().getId());
                    getContext().startActivity(intent);
                }
            });
        }
    }



}
