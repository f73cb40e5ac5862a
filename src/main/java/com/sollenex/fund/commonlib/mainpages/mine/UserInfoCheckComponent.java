/*
 * Shows an identity information check prompt (anti-money-laundering) on the "mine" page whose
 * button opens the account info edit page. The model class carries no data, so bindViewHolder
 * makes the item visible and binds the button the same way each time. createViewHolder picks a
 * skin or default layout and records the choice in layoutType.
 */
package com.sollenex.fund.commonlib.mainpages.mine;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.sollenex.fund.commonlib.R;
import com.sollenex.fund.commonlib.adapter.UrlClickDelegate;
import com.sollenex.fund.commonlib.config.AppConfig;

/**
 * 用户反洗钱提示模块
 */
public class UserInfoCheckComponent extends UrlClickDelegate<UserInfoCheckComponent.UserInfoCheckViewHolder, UserInfoCheckComponent.UserInfoCheckInfo> {
    /**
     * Empty type, used only as this component's data class.
     */
    public static class UserInfoCheckInfo{}

    public static class UserInfoCheckViewHolder extends RecyclerView.ViewHolder {
        Button checkButton;

        public UserInfoCheckViewHolder(View itemView) {
            super(itemView);

            checkButton = (Button)itemView.findViewById(R.id.btn_aml);
        }
    }

    /**
     * Set to 1000 for the skin layout and 1001 for the default one at holder creation.
     */
    private int layoutType =1000;

    public UserInfoCheckComponent(String url) {
        super(UserInfoCheckInfo.class);
        this.url =url;
    }

    @Override
    public UserInfoCheckViewHolder createViewHolder(ViewGroup parent) {
        View itemView = null;
        if(AppConfig.getInstance().isSkinApp()) {
            layoutType =1000;
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.mine_user_info_check_component_xueqiu,parent,false);
        } else {
            layoutType =1001;
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_user_info_check_component,parent,false);
        }
        return new UserInfoCheckViewHolder(itemView);
    }

    @Override
    public void bindViewHolder(UserInfoCheckViewHolder userInfoCheckViewHolder, UserInfoCheckInfo tipInfo) {
        // Forces the item visible, undoing any earlier hiding of a recycled holder.
        userInfoCheckViewHolder.itemView.setVisibility(View.VISIBLE);
        bindUrlWithPageId(userInfoCheckViewHolder.checkButton,"https://app.example/ccount/infoEdit",url);
    }
}
