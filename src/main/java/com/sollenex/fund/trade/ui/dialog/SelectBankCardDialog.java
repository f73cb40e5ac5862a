/*
 * Shows a dialog listing wire card channels in a vertical list so the user can pick one. The
 * constructor sets up the layout, the adapter, a divider decoration and the close icon. The
 * adapter binds each channel's bank icon and name, and marks the row whose card id equals the
 * passed selectId. Tapping a row reports that channel through BankCardSelectListener and closes
 * the dialog, while the close icon only dismisses.
 */
package com.sollenex.fund.trade.ui.dialog;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.model.bankcard.WireCards;
import com.sollenex.fund.commonlib.model.trade.BankCardMap;
import com.sollenex.fund.commonlib.ui.widget.dialog.BaseDialog;
import com.sollenex.fund.trade.R;

import java.util.List;

/**
 * 选择银行卡对话框
 */
public class SelectBankCardDialog extends BaseDialog {

    private BankCardAdapter adapter;
    private RecyclerView recyclerView;

    /**
     * dataList is kept by reference and read on every bind. A null selectId just means no row is
     * checked, because the comparison calls equals on the card id.
     */
    public SelectBankCardDialog(Activity activity, List<WireCards.WireCardChannel> dataList, String selectId, BankCardSelectListener listener) {
        super(activity, R.style.NormalDialogTheme);
        setContentView(R.layout.dialog_select_bank_card);
        // Outside taps are ignored, so the dialog closes through a row tap or the close icon.
        setCanceledOnTouchOutside(false);
        adapter = new BankCardAdapter(dataList, selectId, listener);

        recyclerView = findViewById(R.id.select_recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // Draws a 1dp line in the blk_level6 color at the top and bottom edge of each visible row,
        // across the list's full width. Because it uses onDrawOver, the lines are painted above
        // the row content. Where one row's bottom meets the next row's top, the two lines land on
        // the same pixels.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void onDrawOver(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.onDrawOver(canvas, parent, state);
                Drawable dividerDrawable = ContextCompat.getDrawable(parent.getContext(), R.color.blk_level6);
                for (int i = 0; i < parent.getChildCount(); i++) {
                    View child = parent.getChildAt(i);
                    // One drawable is moved and drawn twice per row, so each setBounds must come
                    // directly before its draw.
                    dividerDrawable.setBounds(parent.getLeft(), child.getTop(),
                            parent.getRight(), (int) (child.getTop() + ResourceUtil.getDimension(R.dimen.common_1dp)));
                    dividerDrawable.draw(canvas);
                    dividerDrawable.setBounds(parent.getLeft(), child.getBottom(),
                            parent.getRight(), (int) (child.getBottom() + ResourceUtil.getDimension(R.dimen.common_1dp)));
                    dividerDrawable.draw(canvas);
                }
            }
        });

        // Closing here never calls the listener, so the caller gets no selection.
        findViewById(R.id.image_view_close).setOnClickListener(this::onCloseClick);
    }

    private void onCloseClick(View view) {
        dismiss();
    }

    /**
     * Holds the channel list, the listener and the preselected id, which is set only in the
     * constructor.
     */
    private class BankCardAdapter extends RecyclerView.Adapter {

        private List<WireCards.WireCardChannel> cards;
        private BankCardSelectListener listener;
        private String selectedCardId;

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // The cast holds because createItemView is the only source of holders for this
            // adapter.
            bindItemView((BankCardViewHolder) holder, position);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return createItemView(parent, viewType);
        }

        BankCardAdapter(List<WireCards.WireCardChannel> cards, String selectedCardId, BankCardSelectListener listener) {
            this.cards = cards;
            this.listener = listener;
            this.selectedCardId = selectedCardId;
        }

        @NonNull
        public BankCardViewHolder createItemView(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_transfer_bank_card, parent, false);
            return new BankCardViewHolder(view);
        }

        public void bindItemView(@NonNull BankCardViewHolder holder, int position) {
            BankCardMap.setBankIcon(cards.get(position).getSchema().bankSerial, holder.bankIcon);
            holder.bankNameView.setText(cards.get(position).getName());
            // Visibility is set in both cases because holders are recycled, and a check mark left
            // from an earlier row would otherwise stay.
            if (cards.get(position).getCard_id().equals(selectedCardId)) {
                holder.checkedIcon.setVisibility(View.VISIBLE);
            } else {
                holder.checkedIcon.setVisibility(View.GONE);
            }
            // The check mark shows at once. The channel at the bound position is passed on, and
            // the dialog dismissed, only when a listener was given; with none, the dialog stays
            // open with the mark shown.
            holder.itemView.setOnClickListener(v -> {
                holder.checkedIcon.setVisibility(View.VISIBLE);
                if (listener != null) {
                    listener.onItemClick(cards.get(position));
                    dismiss();
                }
            });
        }

        @Override
        public int getItemCount() {
            return cards.size();
        }
    }

    public interface BankCardSelectListener {
        void onItemClick(WireCards.WireCardChannel card);
    }

    /**
     * Caches the three child views of item_transfer_bank_card so binding does not look them up
     * each time.
     */
    private class BankCardViewHolder extends RecyclerView.ViewHolder {

        private SimpleDraweeView bankIcon;
        private TextView bankNameView;
        private ImageView checkedIcon;

        BankCardViewHolder(@NonNull View v) {
            super(v);
            bankIcon = v.findViewById(R.id.item_bank_card_image_view);
            bankNameView = v.findViewById(R.id.item_bank_card_text_view);
            checkedIcon = v.findViewById(R.id.item_bank_card_checked_image_view);
        }
    }

}
