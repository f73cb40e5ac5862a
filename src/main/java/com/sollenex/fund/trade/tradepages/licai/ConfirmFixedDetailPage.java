/*
 * Shows a confirmation screen for a fixed-income order and submits the order once the user agrees.
 * The constructor takes the order from the page arguments and builds the view at once. When the
 * page first becomes visible, it fetches the broker's confirmation info for the order's fd_code
 * and action, copies the risk level, name, open date and yield onto the order, and renders one row
 * per item plus optional HTML notes. Ticking the checkbox enables the next button, which submits
 * the order as a redemption or a purchase. On removal the page may return its stored arguments to
 * a result listener, and it clears the order's passwords.
 */
package com.sollenex.fund.trade.tradepages.licai;

import com.sollenex.fund.trade.R;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.sollenex.fund.annotation.anno.DJRouteNode;
import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.basePages.ExFunctionPage;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.fundutils.FundStringUtil;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.fundwindow.TitleBar;
import com.sollenex.fund.commonlib.manager.FundHttpManager;
import com.sollenex.fund.commonlib.manager.order.OrderSubmitter;
import com.sollenex.fund.commonlib.http.HttpSubscriber;
import com.sollenex.fund.commonlib.model.BrokerConfirmInfo;
import com.sollenex.fund.commonlib.model.LicaiBookRsp;
import com.sollenex.fund.commonlib.model.trade.FixedOrder;
import com.sollenex.fund.commonlib.model.trade.Order;

/**
 * 确认理财产品信息
 *
 */
@DJRouteNode(desc = "理财产品确认", pageId = 70, path = "/licai/confirm")
public class ConfirmFixedDetailPage extends ExFunctionPage {

    View rootView;
    /**
     * Stays null when the arguments are missing or hold a parcel that is not a FixedOrder; the
     * click handler and onRemoved check for null, and requestConfirmInfo is only called once
     * firstVisible has found it set.
     */
    FixedOrder order;

    LinearLayout itemsLayout;
    TextView planExplainText;
    CheckBox agreeCheckBox;
    TextView agreementText;
    Button nextButton;
    private Bundle pageArgs;

    public ConfirmFixedDetailPage(WindowController windowController,Bundle args) {
        super(windowController,args);
        // Null arguments are allowed; the page still builds its view, but no request or submission
        // will happen.
        if(args !=null){
            Order parcelable = args.getParcelable("key_order");
            if(parcelable instanceof FixedOrder){
                order = (FixedOrder) parcelable;
            }
        }
        // The view is built in the constructor, so getView already returns a non-null root before
        // firstVisible runs.
        initView();
    }

    private void initView(){
        rootView = ViewInflater.inflate(R.layout.fixed_info_confirm,null);

        itemsLayout = rootView.findViewById(R.id.items);
        planExplainText = rootView.findViewById(R.id.plan_explan);
        agreementText = rootView.findViewById(R.id.confirm_agreement);

        nextButton = rootView.findViewById(R.id.next);
        agreeCheckBox = rootView.findViewById(R.id.checkbox);
        // From the first change on, the next button's enabled state follows the checkbox; its
        // state before that comes from the layout.
        agreeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                nextButton.setEnabled(b);
            }
        });

        ResourceUtil.getString(R.string.fixed_income_agreement);
        ResourceUtil.getString(R.string.plan_agreement);

        // Builds the agreement sentence as the fixed_agree prefix, then the three highlighted
        // parts joined by "，" and "和", ending in "。".
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        spannableStringBuilder.append(ResourceUtil.getString(R.string.fixed_agree));

        SpannableString content = new SpannableString(ResourceUtil.getString(R.string.fixed_info));
        // The span covers the whole string, so all of it is drawn in the support color with the
        // underline turned off.
        content.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(ResourceUtil.getColor(R.color.common_support_color));
                ds.setUnderlineText(false);
            }

        },0,content.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableString explainInfo = new SpannableString(ResourceUtil.getString(R.string.fixed_explain_info));
        explainInfo.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(ResourceUtil.getColor(R.color.common_support_color));
                ds.setUnderlineText(false);
            }

        },0,explainInfo.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);


        SpannableString riskInfo = new SpannableString(ResourceUtil.getString(R.string.fixed_explain_risk_info));
        riskInfo.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(ResourceUtil.getColor(R.color.common_support_color));
                ds.setUnderlineText(false);
            }

        },0,riskInfo.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        spannableStringBuilder.append(content);

        spannableStringBuilder.append("，");
        spannableStringBuilder.append(explainInfo);
        spannableStringBuilder.append("和");
        spannableStringBuilder.append(riskInfo);
        spannableStringBuilder.append("。");

        // Without LinkMovementMethod the TextView would not pass taps on to the ClickableSpans.
        agreementText.setMovementMethod(LinkMovementMethod.getInstance());
        agreementText.setText(spannableStringBuilder);

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(order !=null){
                    order.hasCheck = true;
                    order.orderRisk = Math.max(order.orderRisk,order.userRisk);
                    order.userRisk = Math.max(order.orderRisk,order.userRisk);
                    // action must be non-null here; "023" routes to placeRedeemOrder, and any
                    // other value routes to placeBuyOrder.
                    if(order.action.equals("023")){
                        OrderSubmitter.getInstance().placeRedeemOrder(order,mWindowController);
                    }else{
                        OrderSubmitter.getInstance().placeBuyOrder(order,mWindowController);
                    }
                }
            }
        });
    }


    /**
     * Shows a list dialog of the choices; the picked entry replaces the row's explain text on
     * screen only and is not written to the order.
     */
    private void showChoiceDialog(final TextView explainView, final String[] choices){
        AlertDialog.Builder builder = new AlertDialog.Builder(getHostActivity());
        builder.setItems(choices, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                explainView.setText(choices[which]);
            }
        });
        AlertDialog mAlertDialog = builder.create();
        mAlertDialog.show();
    }


    /**
     * Appends rows to itemsLayout without clearing it, so each call adds more rows. Only the first
     * row (index 0) has its divider line hidden.
     */
    private void bindConfirmInfo(BrokerConfirmInfo info){
        if(info.items != null && info.items.size() >0){
            for(int i=0;i<info.items.size();i++){
                BrokerConfirmInfo.Item item = info.items.get(i);
                itemsLayout.addView(createItemView(item,i!=0));
            }
        }

        // The plan note is made visible only when the server sends a non-empty desc.
        if(!TextUtils.isEmpty(info.desc)){
            planExplainText.setVisibility(View.VISIBLE);
            FundStringUtil.setHtmlText(mWindowController,planExplainText,info.desc);
        }

        // A non-empty confirm_explain replaces the clickable agreement sentence built in initView
        // with server-supplied HTML.
        if(!TextUtils.isEmpty(info.confirm_explain)){
            agreementText.setVisibility(View.VISIBLE);
            FundStringUtil.setHtmlText(mWindowController,agreementText,info.confirm_explain);
        }
    }


    private View createItemView(final BrokerConfirmInfo.Item item, boolean showLine) {
        // The parent is passed so the layout params can be resolved, but the view is not attached
        // here; bindConfirmInfo adds it.
        final View itemView = ViewInflater.inflate(R.layout.plan_confirm_item, itemsLayout, false);
        ((TextView) itemView.findViewById(R.id.title)).setText(item.title);
        ((TextView) itemView.findViewById(R.id.explain)).setText(item.explain);
        // Color.parseColor throws IllegalArgumentException if the string is not a color format it
        // recognises.
        if (!TextUtils.isEmpty(item.explain_color)) {
            ((TextView) itemView.findViewById(R.id.explain)).setTextColor(Color.parseColor(item.explain_color));
        }

        // Only items with at least one choice get the arrow icon and a tap handler; the others
        // stay static.
        if (item.choose != null && item.choose.size() > 0) {
            itemView.findViewById(R.id.next_icon).setVisibility(View.VISIBLE);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showChoiceDialog((TextView) itemView.findViewById(R.id.explain), item.choose.toArray(new String[item.choose.size()]));
                }
            });
        }

        // The caller passes showLine false for the first row, so dividers appear only between
        // rows.
        itemView.findViewById(R.id.line).setVisibility(showLine ? View.VISIBLE : View.GONE);
        return itemView;
    }

    private void requestConfirmInfo(){
         // When the order is also a LicaiBookRsp.Item, its action, fd_code (copied from plan_code)
         // and count are rewritten first; this has to happen before fd_code and action are read on
         // the next lines, because those values are the request parameters.
         if(order instanceof LicaiBookRsp.Item){
             ((LicaiBookRsp.Item) order).action = "023";
             ((LicaiBookRsp.Item) order).fd_code = ((LicaiBookRsp.Item) order).plan_code;
             ((LicaiBookRsp.Item) order).count = -1;
         }
        String fd_code = order.fd_code;
        String action = order.action;
        HttpSubscriber<BrokerConfirmInfo> subscriber = new HttpSubscriber<BrokerConfirmInfo>(){
            @Override
            public void onNext(BrokerConfirmInfo brokerConfirmInfo) {
                handleInfo(brokerConfirmInfo);
            }

            public void handleInfo(BrokerConfirmInfo brokerConfirmInfo){
                if(order!=null){
                    // Replaces orderRisk with the server's risk_level, so the max taken at submit
                    // time compares the server level with the user's level.
                    order.orderRisk = brokerConfirmInfo.risk_level;
                    order.fd_name = brokerConfirmInfo.name;
                    order.opentime = brokerConfirmInfo.open_date;
                    order.income_yeild = brokerConfirmInfo.income_yeild;
                }
                // Rows are bound even when order is null, because the null check guards only the
                // field copying.
                bindConfirmInfo(brokerConfirmInfo);
            }
        };
        // The subscriber is registered with the page before the request is issued.
        addSubscription(subscriber);
        FundHttpManager.getInstance().getFeedApi().fetchBrokerConfirmInfo(fd_code,action, subscriber);
    }

    @Override
    public void firstVisible() {
        super.firstVisible();
        // The confirmation request is sent only on the first time the page becomes visible, and
        // only if an order was parsed.
        if(order != null){
            requestConfirmInfo();
        }
    }


    @Override
    public void onRemoved() {
        super.onRemoved();

        //把结果回传给上一页面
        if(mResultListener != null && pageArgs !=null){
            mResultListener.onResult(pageArgs);
        }

        if(order != null){
            // Clears the order's stored passwords when the page is removed.
            order.clearAllPwd();
        }
    }

    @Override
    public TitleBar.TitleBarConfig getTitlebarParams() {
        return TitleBar.createTitleConfig("确认产品信息");
    }

    @Override
    public View getView() {
        return rootView;
    }

    @Override
    public int getPageID() {
        // Matches the pageId of 70 declared in the route annotation.
        return 70;
    }
}
