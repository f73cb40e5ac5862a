/*
 * RecyclerView adapter that lists self-selected fund rows and can end with one login-prompt row.
 * When showLoginTip is true, the prompt is a plain Object appended to the same items list, so
 * getItems and sortItems drop the last element before handing out or sorting the data, and
 * sortItems appends it again afterwards. showLoginTip must match whether that placeholder is in
 * the list, so set it before setItems. Row clicks read the fund code and exchange back from view
 * tags and pass them to OnSelfSelectListener, and long clicks pass the item and its position.
 */
package com.sollenex.fund.commonlib.mainpages.selfselect;

import android.graphics.Paint;

import com.sollenex.fund.commonlib.R;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.fundutils.FundViewUtils;
import com.sollenex.fund.commonlib.fundutils.RateFormatUtils;
import com.sollenex.fund.commonlib.manager.ProductTypeManager;
import com.sollenex.fund.commonlib.model.SelfSelectFundItem;
import com.sollenex.fund.djbasiclib.model.PagedGroup;
import com.sollenex.fund.djbasiclib.utils.DateUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class SelfSelectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private SelfSelectAdapter.OnSelfSelectListener listener;
    /**
     * One listener is shared by all fund rows. It reads the tags written in bindItem and ignores
     * rows whose code is empty.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String code = (String) v.getTag(R.string.key_fdcode);
            String exchange =(String) v.getTag(R.string.key_sftype);
            if (!TextUtils.isEmpty(code) && listener != null) {
                listener.onItemClick(code,exchange);
            }
        }
    };

    /**
     * A null listener is allowed, because every callback checks for null first.
     */
    public void setListener(SelfSelectAdapter.OnSelfSelectListener listener) {
        this.listener = listener;
    }


    /**
     * remove uses equals, and if the item is absent it is still inserted, so the list grows by
     * one. Inserting at index 0 keeps any login placeholder last.
     */
    public void moveToTop(SelfSelectFundItem item) {
        items.remove(item);
        items.add(0, item);
        notifyDataSetChanged();
    }

    /**
     * 有登录引导时items返回不包含登录引导数据
     */
    public PagedGroup<SelfSelectFundItem> getItems() {
        // Assumes the placeholder is the last element. On an empty list, subList(0, -1) throws.
        if(showLoginTip){
            // Returns a copy, so callers' edits do not reach the adapter's list.
            PagedGroup<SelfSelectFundItem>  tmpItems=new PagedGroup<>();
            tmpItems.addAll(items.subList(0,items.size()-1));
            return  tmpItems;
        }
        // Without the login tip, this is the live list itself.
        return items;
    }

    public void setItems(PagedGroup<SelfSelectFundItem> items) {
        // A null argument leaves the list empty, apart from the placeholder if showLoginTip is
        // set.
        this.items.clear();
        if(items!=null)
            this.items.addAll(items);
        // 末尾的登录引导占位项
        if(showLoginTip)
            ((PagedGroup) this.items).add(new Object());
        notifyDataSetChanged();
    }

    /**
     * Type 1 sorts by percentage descending, 2 by percentage ascending, 4 by estPercentage
     * descending and 5 by estPercentage ascending. Any other value, such as 3, keeps the current
     * order but still rebuilds the list and notifies.
     */
    public void sortItems(byte type) {
        PagedGroup<SelfSelectFundItem> datas=new PagedGroup<>();
        if(showLoginTip){
            datas.addAll(items.subList(0,items.size()-1));
        }else {
            datas.addAll(items);
        }

        // An empty list skips the sort, the rebuild and the notify.
        if (datas.size() > 0) {
            switch (type) {
                case 1:
                    Collections.sort(datas, new Comparator<SelfSelectFundItem>() {
                        @Override
                        public int compare(SelfSelectFundItem o1, SelfSelectFundItem o2) {
                            return comparePercentageDesc(o1, o2);
                        }

                        public int comparePercentageDesc(SelfSelectFundItem o1, SelfSelectFundItem o2) {
                            try{
                                // Descending: 3.1 sorts before 1.2. Any exception makes the pair
                                // compare as equal.
                                return Double.valueOf(o2.percentage).compareTo(Double.valueOf(o1.percentage));
                            }catch (Exception e){
                                return 0;
                            }
                        }
                    });
                    break;
                case 2:
                    Collections.sort(datas, new Comparator<SelfSelectFundItem>() {
                        @Override
                        public int compare(SelfSelectFundItem o1, SelfSelectFundItem o2) {
                            return comparePercentageAsc(o1, o2);
                        }

                        public int comparePercentageAsc(SelfSelectFundItem o1, SelfSelectFundItem o2) {
                            try{
                                // Ascending mirror of case 1: 1.2 sorts before 3.1.
                                return Double.valueOf(o1.percentage).compareTo(Double.valueOf(o2.percentage));
                            }catch (Exception e){
                                return 0;
                            }

                        }
                    });
                    break;
                case 4:
                    Collections.sort(datas, new Comparator<SelfSelectFundItem>() {
                        @Override
                        public int compare(SelfSelectFundItem o1, SelfSelectFundItem o2) {
                            return compareEstPercentageDesc(o1, o2);
                        }

                        public int compareEstPercentageDesc(SelfSelectFundItem o1, SelfSelectFundItem o2) {
                            try{
                                // A null value becomes NaN, so this covers both nulls and the NaN
                                // that bindItem writes into items.
                                double estPercentage1 = Double.NaN;
                                double estPercentage2 = Double.NaN;
                                if (o1.estPercentage != null) {
                                    estPercentage1 = o1.estPercentage;
                                }
                                if (o2.estPercentage != null) {
                                    estPercentage2 = o2.estPercentage;
                                }

                                // Missing values sort last in this direction and in case 5. For
                                // example, [null, 2.0, -1.0] becomes [2.0, -1.0, null] here and
                                // [-1.0, 2.0, null] under case 5.
                                if (Double.isNaN(estPercentage1) && Double.isNaN(estPercentage2)) {
                                    return 0;
                                } else if (Double.isNaN(estPercentage1)) {
                                    return 1;
                                } else if (Double.isNaN(estPercentage2)) {
                                    return -1;
                                } else {
                                    // The arguments are swapped to give descending order.
                                    return Double.compare(estPercentage2, estPercentage1);
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                                return 0;
                            }


                        }
                    });
                    break;
                case 5:
                    Collections.sort(datas, new Comparator<SelfSelectFundItem>() {
                        @Override
                        public int compare(SelfSelectFundItem o1, SelfSelectFundItem o2) {
                            return compareEstPercentageAlt(o1, o2);
                        }

                        public int compareEstPercentageAlt(SelfSelectFundItem o1, SelfSelectFundItem o2) {
                            try{
                                double estPercentage1 = Double.NaN;
                                double estPercentage2 = Double.NaN;
                                if (o1.estPercentage != null) {
                                    estPercentage1 = o1.estPercentage;
                                }
                                if (o2.estPercentage != null) {
                                    estPercentage2 = o2.estPercentage;
                                }

                                if (Double.isNaN(estPercentage1) && Double.isNaN(estPercentage2)) {
                                    return 0;
                                } else if (Double.isNaN(estPercentage1)) {
                                    return 1;
                                } else if (Double.isNaN(estPercentage2)) {
                                    return -1;
                                } else {
                                    // Same missing-last rule as case 4, but with normal ascending
                                    // order.
                                    return Double.compare(estPercentage1, estPercentage2);
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                                return 0;
                            }

                        }
                    });
                    break;
            }
            // Replaces the contents in place rather than swapping the list object, then puts the
            // placeholder back at the end.
            items.clear();
            items.addAll(datas);
            if(showLoginTip){
                ((PagedGroup) items).add(new Object());
            }
            notifyDataSetChanged();

        }
    }

    /**
     * When showLoginTip is set, the last element is a plain Object rather than a fund item. Only
     * view type 1001 positions are read as SelfSelectFundItem.
     */
    private PagedGroup<SelfSelectFundItem> items = new PagedGroup<>();

    /**
     * Ignores position and sets a new click handler on every bind.
     */
    private void bindLoginTip(final SelfSelectAdapter.LoginViewHolder holder, int position) {

        holder.loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onLoginClick();
                }
            }
        });
    }

    @Override
    public int getItemViewType(int position) {

        // 1002 only applies to an empty list. getItemCount is then 0, so no position asks for it.
        if (items != null && items.size() != 0) {
            // The login row can only be the last position, and only when showLoginTip is set.
            if (showLoginTip && position == items.size() - 1) {
                return 1000;
            } else {
                return 1001;
            }
        }
        return 1002;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every type except 1000, including 1002, gets a fund row holder.
        if (viewType == 1000) {
            return new SelfSelectAdapter.LoginViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_self_select_login_tip, parent, false));
        } else {
            return new FundViewHolder(ViewInflater.inflate(R.layout.select_fund_item, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        // A view type of 1002 binds nothing.
        if (viewType == 1000) {
            bindLoginTip((SelfSelectAdapter.LoginViewHolder) holder, position);
        } else if (viewType == 1001) {
            bindItem((FundViewHolder) holder, position);
        }
    }

    /**
     * One Paint is reused for text measurement, and nameMaxWidth uses -1 to mean not yet computed.
     */
    Paint paint = new Paint();
    float nameMaxWidth = -1;

    private void bindItem(final FundViewHolder holder, final int position) {
        // Worked out on the first bind as screen width minus common_200dp, then cached for the
        // adapter's lifetime.
        if (nameMaxWidth == -1) {
            nameMaxWidth = FundViewUtils.getScreenWidth(holder.itemView.getContext()) - ResourceUtil.getDimensionPixelSize(R.dimen.common_200dp);
        }
        final SelfSelectFundItem item = items.get(position);
        holder.nameText.setText(item.name);
        // The name's size starts from fontsize_16 and is fitted to nameMaxWidth, then applied in
        // pixels.
        holder.nameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, com.sollenex.fund.djbasiclib.utils.FundViewUtils.fitTextSize(holder.itemView.getContext(), item.name, ResourceUtil.getDimensionPixelSize(R.dimen.common_fontsize_16), paint, nameMaxWidth));
        holder.codeText.setText(item.code);
        // Hides the divider on the last list position. With the login tip on, that position is the
        // placeholder, so every fund row keeps its divider.
        if (position == items.size() - 1) {
            holder.itemView.findViewById(R.id.v_bottom_line).setVisibility(View.GONE);
        } else {
            holder.itemView.findViewById(R.id.v_bottom_line).setVisibility(View.VISIBLE);
        }
        if (ProductTypeManager.hasCoupon(item.code)) {
            holder.couponView.setVisibility(View.VISIBLE);
        } else {
            holder.couponView.setVisibility(View.GONE);
        }
        if (item.holdFlag) {
            holder.tagText.setVisibility(View.VISIBLE);
        } else {
            holder.tagText.setVisibility(View.GONE);
        }
        // Writes NaN back into the item itself, so later reads see NaN instead of null. A NaN
        // value shows as "--".
        if (item.nav == null) item.nav = Double.NaN;
        if (Double.isNaN(item.nav)) {
            holder.navText.setText("--");
        } else {
            // Four decimal places, so 1.23456 shows as 1.2346.
            holder.navText.setText(String.format("%.4f", item.nav));
        }
        SpannableStringBuilder builder = new SpannableStringBuilder();
        // navDate is epoch milliseconds. A value of 0 or less omits the date and the two spaces
        // that follow it.
        if (item.navDate > 0) {
            builder.append(DateUtils.formatDate(new Date(item.navDate),
                    DateUtils.monthDayPattern));
            builder.append("  ");
        }
        String text;
        // Only positive values get an explicit '+'. For example, 1.5 shows "+1.50%", -0.3 shows
        // "-0.30%" and 0 shows "0.00%".
        if (item.percentage > 0) {
            text = String.format("+%.2f%%", item.percentage);
        } else {
            text = String.format("%.2f%%", item.percentage);
        }
        Spannable spannable = new SpannableString(text);
        // The whole percentage text takes the color RateFormatUtils gives for its value, and the
        // date part is left uncolored.
        spannable.setSpan(new ForegroundColorSpan(RateFormatUtils.getRateColor(item.percentage)), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append(spannable);
        holder.navExplainText.setText(builder);

        // Both estimate fields are normalized to NaN in the model, which the estPercentage sort
        // then treats as missing.
        if (item.estNav == null) item.estNav = Double.NaN;
        if (item.estPercentage == null) item.estPercentage = Double.NaN;
        // Both texts are cleared explicitly because recycled holders would otherwise keep another
        // fund's estimate.
        if (Double.isNaN(item.estNav)) {
            holder.computeNavText.setText("");
            holder.computeNavExplainText.setText("");
        } else {
            holder.computeNavText.setText(String.format("%.4f", item.estNav));
            SpannableStringBuilder builder2 = new SpannableStringBuilder();
            if (item.estNavDate > 0) {
                builder2.append(DateUtils.formatDate(new Date(item.estNavDate),
                        DateUtils.monthDayPattern));
                builder2.append("  ");
            }
            String text2;
            // NaN > 0 is false, so a NaN is first formatted into text and then replaced by "--" in
            // the next check.
            if (item.estPercentage > 0) {
                text2 = String.format("+%.2f%%", item.estPercentage);
            } else {
                text2 = String.format("%.2f%%", item.estPercentage);
            }
            if (Double.isNaN(item.estPercentage)) {
                text2 = "--";
            }
            Spannable spannable2 = new SpannableString(text2);
            spannable2.setSpan(new ForegroundColorSpan(RateFormatUtils.getRateColor(item.estPercentage)), 0, text2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder2.append(spannable2);
            holder.computeNavExplainText.setText(builder2);
        }

        // The tags carry the code and exchange to the shared itemClickListener.
        holder.itemView.setTag(R.string.key_fdcode, item.code);
        holder.itemView.setTag(R.string.key_sftype, item.exchange);
        holder.itemView.setOnClickListener(itemClickListener);
        // The handler captures item and position at bind time. Returning true consumes the long
        // press, so no click follows.
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener != null) {
                    listener.onItemLongClick(item, position);
                }
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        // The count includes the login placeholder when it is present.
        return items.size();
    }

    private boolean showLoginTip = false;

    /**
     * Does not add or remove the placeholder or notify. It only affects later setItems, getItems,
     * sortItems and view-type checks.
     */
    public void setShowLoginTip(boolean showLoginTip) {
        this.showLoginTip = showLoginTip;
    }

    /**
     * onItemClick receives the code and exchange stored under key_fdcode and key_sftype.
     */
    public interface OnSelfSelectListener {
        void onLoginClick();

        void onItemLongClick(SelfSelectFundItem item, int position);

        void onItemClick(String fdcode, String sftype);
    }

    /**
     * Looks up the row's views once per holder, so binding only sets their values.
     */
    static class FundViewHolder extends RecyclerView.ViewHolder {

        TextView nameText;
        TextView codeText;
        TextView tagText;
        TextView computeNavText;
        TextView computeNavExplainText;
        TextView navText;
        TextView navExplainText;
        View couponView;

        public FundViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.tv_name);
            codeText = itemView.findViewById(R.id.tv_code);
            tagText = itemView.findViewById(R.id.tv_tag);
            computeNavText = itemView.findViewById(R.id.compute_nav);
            computeNavExplainText = itemView.findViewById(R.id.compute_nav_explain);
            navText = itemView.findViewById(R.id.nav);
            navExplainText = itemView.findViewById(R.id.nav_explain);
            couponView = itemView.findViewById(R.id.coupon);
        }
    }

    /**
     * Holds only the login button, and bindLoginTip wires it to onLoginClick.
     */
    static class LoginViewHolder extends RecyclerView.ViewHolder {
        public LoginViewHolder(@NonNull View itemView) {
            super(itemView);
            loginButton = itemView.findViewById(R.id.btn_login);
        }

        public Button loginButton;

    }
}
