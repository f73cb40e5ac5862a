/*
 * Shows the user-info check row as a static layout. createViewHolder inflates it, and binding
 * casts the holder and the data but sets nothing, so only what the layout itself declares appears.
 */
package com.sollenex.fund.commonlib.ui.index.component;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.sollenex.fund.commonlib.R;
import com.sollenex.fund.commonlib.adapter.UrlClickDelegate;
import com.sollenex.fund.commonlib.model.IndexModuleBaseRsp;

/**
 * 首页用户信息核对组件（MODULE_USER_INFO_CHECK），不绑定数据
 */
public class UserInfoCheckComponent extends UrlClickDelegate {


    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, Object data) {
        // The casts still run, so data that is not a UserInfoCheckModule throws ClassCastException
        // even though bindUserInfoCheck uses none of it.
        bindUserInfoCheck((UserInfoCheckHolder) holder, (UserInfoCheckModule) data);
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        return inflateHolder(parent);
    }

    public UserInfoCheckHolder inflateHolder(ViewGroup parent) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_user_info_check_component, parent, false);
        UserInfoCheckHolder holder = new UserInfoCheckHolder(itemView);
        return holder;
    }

    public void bindUserInfoCheck(UserInfoCheckHolder holder, UserInfoCheckModule data) {

    }


    protected UserInfoCheckComponent() {
        super(null);
    }


    public static class UserInfoCheckModule extends IndexModuleBaseRsp{


        public UserInfoCheckModule() {
            module_id = "MODULE_USER_INFO_CHECK";
        }
    }


    public static class UserInfoCheckHolder extends RecyclerView.ViewHolder {



        public UserInfoCheckHolder(View itemView) {
            super(itemView);
            // initView finds no child views, so the holder keeps only its item view.
            initView(itemView);
        }

        private void initView(View itemView) {
        }
    }
}
