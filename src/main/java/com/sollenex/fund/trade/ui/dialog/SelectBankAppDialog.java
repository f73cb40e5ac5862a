/*
 * Lets the user pick one of several bank app entries, each described by a Scheme, from a vertical
 * RecyclerView. The dialog holds no selection logic of its own. BankAppAdapter binds each scheme's
 * bank name, last four card digits and icon to a row, and a tap on a row's open button goes
 * straight to the OnBankAppSelectedListener given to the constructor. That call does not close the
 * dialog; only the cancel icon or a normal cancel does.
 */
package com.sollenex.fund.trade.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.model.Scheme;
import com.sollenex.fund.commonlib.model.trade.BankCardMap;
import com.sollenex.fund.commonlib.ui.widget.dialog.BaseDialog;
import com.sollenex.fund.trade.R;

import java.util.List;

public class SelectBankAppDialog extends BaseDialog {
    private final List<Scheme> schemes;
    ImageView cancelImage;
    RecyclerView appList;
    LinearLayout rootLayout;
    OnBankAppSelectedListener listener;

    /**
     * The schemes list and listener go to the adapter as they are, so the list must not be null
     * and rows follow its order.
     */
    public SelectBankAppDialog(Activity activity, List<Scheme> schemes, OnBankAppSelectedListener listener) {
        super(activity, R.style.NormalDialogTheme);
        this.schemes = schemes;
        this.listener = listener;
        // Cancelable, so the back key closes the dialog as well as the cancel icon.
        setCancelable(true);
        initWindow();
    }

    private void initWindow() {
        setContentView(R.layout.dialog_select_bank_app);
        cancelImage = findViewById(R.id.image_cancel);
        appList = findViewById(R.id.rv_app);
        rootLayout = findViewById(R.id.ll_root);
        // Vertical and not reversed, so the first scheme appears at the top.
        appList.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        appList.setAdapter(new BankAppAdapter(getContext(), schemes, listener));
        cancelImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public static class BankAppAdapter extends RecyclerView.Adapter<BankAppAdapter.BankAppViewHolder> {

        private final List<Scheme> schemes;
        private final Context context;
        private final OnBankAppSelectedListener listener;

        public BankAppAdapter(Context context, List<Scheme> schemes, OnBankAppSelectedListener listener) {
            this.schemes = schemes;
            this.context = context;
            this.listener = listener;
        }

        @NonNull
        @Override
        public BankAppViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Each row is inflated with no parent view passed in.
            return new BankAppViewHolder(ViewInflater.inflate(R.layout.item_bank_app, null));
        }

        @Override
        public void onBindViewHolder(@NonNull BankAppViewHolder holder, int position) {
            Scheme scheme = schemes.get(position);
            // The row label is the bank name followed by the last four digits in brackets; a bank
            // name "Bank" with "1234" shows "Bank(1234)".
            holder.nameText.setText(scheme.bankName + "(" + scheme.last4CardNo + ")");
            BankCardMap.setBankIcon(scheme.serial, holder.iconView);
            // A new click listener is set on every bind, so a recycled row always reports the
            // scheme it currently shows. A null listener makes taps do nothing.
            holder.openButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onBankAppSelected(scheme);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return schemes.size();
        }

        public static class BankAppViewHolder extends RecyclerView.ViewHolder {

            TextView nameText;
            SimpleDraweeView iconView;
            Button openButton;

            public BankAppViewHolder(@NonNull View itemView) {
                super(itemView);
                nameText = itemView.findViewById(R.id.tv_name);
                iconView = itemView.findViewById(R.id.icon);
                openButton = itemView.findViewById(R.id.btn_open);
            }
        }
    }

    /**
     * Called for a tapped row with the Scheme object taken from the list given to the dialog.
     */
    public interface OnBankAppSelectedListener {
        void onBankAppSelected(Scheme scheme);
    }
}
