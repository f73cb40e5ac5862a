/*
 * Shows a dim-backed dialog that callers fill with explanation cards, one call per card. Each card
 * has a title, a middle text and an optional bulleted detail list. The card container is bound in
 * the constructor, so addCard works as soon as the dialog exists.
 */
package com.sollenex.fund.commonlib.ui.dialog;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sollenex.fund.commonlib.R;
import com.sollenex.fund.commonlib.ui.widget.dialog.BaseDialog;

import java.util.List;

public class ExplainDialog extends BaseDialog {

    private FrameLayout cardContainer;
    public ExplainDialog(Activity activity) {
        super(activity, R.style.NoBgDialogStyle);
        initWindow();
    }

    private void initWindow() {
        setContentView(LayoutInflater.from(getContext()).inflate(R.layout.explain_dialog_defalt, null), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        cardContainer = findViewById(R.id.fl_card_container);
    }

    /**
     * Each call inflates a new card and adds it to the FrameLayout, so several calls stack cards
     * over one another. Details ["a","b"] become "· a\n· b\n". A null or empty list hides the
     * detail view with INVISIBLE, which keeps its space.
     */
    public void addCard(String title,String text,List<String> details) {
        View inflate = LayoutInflater.from(cardContainer.getContext()).inflate(R.layout.explain_card_detault_item, cardContainer, false);
        TextView titleText = inflate.findViewById(R.id.title);
        TextView numberText = inflate.findViewById(R.id.tv_middle);
        TextView detailText = inflate.findViewById(R.id.detail);
        titleText.setText(title);
        numberText.setText(text);
        if (details != null && details.size() > 0) {
            StringBuilder sb = new StringBuilder();
            for (String detail : details) {
                sb.append("· ");
                sb.append(detail);
                sb.append("\n");
            }
            detailText.setText(sb.toString());
        } else {
            detailText.setVisibility(View.INVISIBLE);
        }
        cardContainer.addView(inflate);
    }

    @Override
    public void show() {
        super.show();
        applyDim();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        resetDim();
    }

}
