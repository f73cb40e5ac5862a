package com.sollenex.fund.quoation.detail.widget.landscape;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sollenex.android.commonui.widget.AutoResizeTextView;
import com.sollenex.fund.quoation.AppResources;

public class RelatedFundViewHolder extends RecyclerView.ViewHolder {

    AutoResizeTextView nameView;
    LinearLayout cellContainer;
    public RelatedFundViewHolder(@NonNull View itemView) {
        super(itemView);
        nameView = itemView.findViewById(AppResources.Id.tv_name);
        tagView = itemView.findViewById(AppResources.Id.tv_fd_tag);

        cellContainer = itemView.findViewById(AppResources.Id.yeild_container);
        titleContainer = itemView.findViewById(AppResources.Id.land_scape_title_container);
    }

    TextView tagView;

    FrameLayout titleContainer;

}
