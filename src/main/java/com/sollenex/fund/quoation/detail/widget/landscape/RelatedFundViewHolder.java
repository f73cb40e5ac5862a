/*
 * Holds the row's name, tag, cell container and title container views, each looked up once by id
 * when the holder is built, so binding code can reach them directly.
 */
package com.sollenex.fund.quoation.detail.widget.landscape;

import com.sollenex.fund.quoation.R;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sollenex.android.commonui.widget.AutoResizeTextView;

public class RelatedFundViewHolder extends RecyclerView.ViewHolder {

    AutoResizeTextView nameView;
    LinearLayout cellContainer;
    public RelatedFundViewHolder(@NonNull View itemView) {
        super(itemView);
        nameView = itemView.findViewById(R.id.tv_name);
        tagView = itemView.findViewById(R.id.tv_fd_tag);

        cellContainer = itemView.findViewById(R.id.yeild_container);
        titleContainer = itemView.findViewById(R.id.land_scape_title_container);
    }

    /**
     * This field has no initializer, so declaring it after the constructor does not reset the
     * value assigned there.
     */
    TextView tagView;

    FrameLayout titleContainer;

}
