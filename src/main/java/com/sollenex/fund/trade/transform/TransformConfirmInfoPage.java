/*
 * Confirmation step of a conversion order, where the user must accept the service agreements
 * before going on. The view is built in the constructor from the TransformOrder in the bundle. On
 * first visibility the page fetches confirmation details for the order's fd_code and action and
 * copies the risk level and plan name into the order. It then fills the fund list, the detail rows
 * and an optional HTML description. Ticking the checkbox enables the next button, which reports
 * hasCheck to the caller and returns to the previous window. Removing the page resets the order's
 * confirmation, password and target fields.
 */
package com.sollenex.fund.trade.transform;

import com.sollenex.fund.trade.R;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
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
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.fundutils.FundStringUtil;
import com.sollenex.fund.commonlib.fundwindow.FunctionPage;
import com.sollenex.fund.commonlib.fundwindow.TitleBar;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.http.HttpSubscriber;
import com.sollenex.fund.commonlib.manager.FundHttpManager;
import com.sollenex.fund.commonlib.model.plan.PlanConfirmInfo;
import com.sollenex.fund.commonlib.model.trade.TransformOrder;
import com.sollenex.fund.commonlib.ui.uiRouter.RouteManager;

@DJRouteNode(desc = "转换确认页", path = "/trans/confirm", pageId = 74)
public class TransformConfirmInfoPage extends FunctionPage {


    LinearLayout fundContainer;
    LinearLayout itemsContainer;
    TextView planExplainView;
    CheckBox checkBox;
    TextView agreementText;
    Button nextButton;
    View rootView;

    TransformOrder order;

    public TransformConfirmInfoPage(WindowController windowController, Bundle data) {
        super(windowController, data);
        // initView reads origin_name and target_name from order right after this, so the bundle is
        // expected to hold an order under "key_order".
        if (data != null) order = data.getParcelable("key_order");
        initView();
    }

    private void initView() {
        rootView = ViewInflater.inflate(R.layout.tansform_info_confirm, null);
        fundContainer = (LinearLayout) rootView.findViewById(R.id.fund_container);
        itemsContainer = (LinearLayout) rootView.findViewById(R.id.items);
        planExplainView = (TextView) rootView.findViewById(R.id.plan_explan);
        agreementText = (TextView) rootView.findViewById(R.id.confirm_agreement);
        nextButton = (Button) rootView.findViewById(R.id.next);
        checkBox = (CheckBox) rootView.findViewById(R.id.checkbox);
        ((TextView) rootView.findViewById(R.id.origin_name)).setText(order.origin_name);
        ((TextView) rootView.findViewById(R.id.target_name)).setText(order.target_name);
        // The next button follows the checkbox state, so the user can only continue after
        // accepting the agreements.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                nextButton.setEnabled(isChecked);
            }
        });
        String protocolExplan = ResourceUtil.getString(R.string.transform_info_explain);
        String planAgreement = ResourceUtil.getString(R.string.plan_agreement);
        String transformProtocol = ResourceUtil.getString(R.string.transform_info_protocol);
        // Both link strings must occur inside the explanation text, because each span starts at
        // the indexOf position of the first occurrence. Example: in "Read A and B" with the link
        // text "A", the span covers [5, 6).
        SpannableString spannableString = new SpannableString(protocolExplan);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Links are drawn in the support color with no underline. The same style is used
                // for the second link.
                ds.setColor(ResourceUtil.getColor(R.color.common_support_color));
                ds.setUnderlineText(false);
            }


            @Override
            public void onClick(View widget) {
                // Opens the conversion detail web page through RouteManager, using this page's
                // window controller.
                RouteManager.getInstance().openUrlSimple(mWindowController, "https://fund-platform.example/app/plandetail/plantransform/detail.html");
            }
        }, protocolExplan.indexOf(transformProtocol), protocolExplan.indexOf(transformProtocol) + transformProtocol.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(ResourceUtil.getColor(R.color.common_support_color));
                ds.setUnderlineText(false);
            }


            @Override
            public void onClick(View widget) {
                RouteManager.getInstance().openUrlSimple(mWindowController, "https://fund-platform.example/app/plandetail/plan_protocol.html");
            }
        }, protocolExplan.indexOf(planAgreement), protocolExplan.indexOf(planAgreement) + planAgreement.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);


        // LinkMovementMethod is what delivers taps to the ClickableSpans; without it the links
        // would be drawn but never react.
        agreementText.setMovementMethod(LinkMovementMethod.getInstance());
        agreementText.setText(spannableString);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any registered result listener receives hasCheck true. The page returns to the
                // previous window either way.
                if (mResultListener != null) {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("hasCheck", true);
                    mResultListener.onResult(bundle);
                }
                mWindowController.showPrevious();
            }
        });


    }

    /**
     * Shows a plain list dialog of the given options. Picking one dismisses the dialog and writes
     * the chosen text into textView, replacing the text the server sent.
     */
    private void showChoiceDialog(TextView textView, String[] strings) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getHostActivity());
        builder.setItems(strings, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                textView.setText(strings[which]);
            }
        });
        builder.create().show();
    }


    private void renderPlanInfo(PlanConfirmInfo planConfirmInfo) {
        if (planConfirmInfo.funds != null && planConfirmInfo.funds.size() > 0) {
            for (int i = 0; i < planConfirmInfo.funds.size(); i++) {
                PlanConfirmInfo.Item item = planConfirmInfo.funds.get(i);
                // The flag is false only for the last entry, so every fund except the final one
                // keeps its dashed divider.
                fundContainer.addView(createFundView(item, i != planConfirmInfo.funds.size() - 1));
            }
        }

        if (planConfirmInfo.items != null && planConfirmInfo.items.size() > 0) {
            for (int i = 0; i < planConfirmInfo.items.size(); i++) {
                PlanConfirmInfo.Item item = planConfirmInfo.items.get(i);
                itemsContainer.addView(createItemView(item, i != planConfirmInfo.items.size() - 1));
            }
        }

        // The description view is made visible only for a non-empty plan_desc, which
        // FundStringUtil renders as HTML.
        if (!TextUtils.isEmpty(planConfirmInfo.plan_desc)) {
            planExplainView.setVisibility(View.VISIBLE);
            FundStringUtil.setHtmlText(mWindowController, planExplainView, planConfirmInfo.plan_desc);
        }
    }

    private View createItemView(PlanConfirmInfo.Item item, boolean showDash) {
        View itemView = ViewInflater.inflate(R.layout.plan_confirm_item, itemsContainer, false);
        ((TextView) itemView.findViewById(R.id.title)).setText(item.title);
        ((TextView) itemView.findViewById(R.id.explain)).setText(item.explain);
        // explain_color must be a string Color.parseColor accepts, such as "#RRGGBB"; an
        // unparsable value makes it throw IllegalArgumentException.
        if (!TextUtils.isEmpty(item.explain_color)) {
            ((TextView) itemView.findViewById(R.id.explain)).setTextColor(Color.parseColor(item.explain_color));
        }
        // Rows with at least one choice show the next arrow and open the picker on tap. The chosen
        // option replaces the explanation text of that row only.
        if (item.choose != null && item.choose.size() > 0) {
            itemView.findViewById(R.id.next_icon).setVisibility(View.VISIBLE);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showChoiceDialog((TextView) itemView.findViewById(R.id.explain), item.choose.toArray(new String[item.choose.size()]));
                }
            });
        }
        return itemView;
    }

    private View createFundView(PlanConfirmInfo.Item item, boolean showDiver) {
        View fundView = ViewInflater.inflate(R.layout.plan_info_confirm_fund, fundContainer, false);
        // Type 1 shows explain as a tag, which is hidden when explain is empty. Type 2 shows
        // explain as plain text by removing the tag background and using the level-1 text color.
        // Any other type leaves the inflated layout untouched, without even a title.
        if (item.type == 1) {
            ((TextView) fundView.findViewById(R.id.fund_name)).setText(item.title);
            if (TextUtils.isEmpty(item.explain)) {
                fundView.findViewById(R.id.type).setVisibility(View.GONE);
            } else {
                ((TextView) fundView.findViewById(R.id.type)).setText(item.explain);
            }
        } else if (item.type == 2) {
            ((TextView) fundView.findViewById(R.id.fund_name)).setText(item.title);
            TextView typeView = ((TextView) fundView.findViewById(R.id.type));
            typeView.setVisibility(View.VISIBLE);
            typeView.setBackgroundDrawable(null);
            typeView.setTextColor(ResourceUtil.getColor(R.color.dj_text_level1_color));
            typeView.setText(item.explain);
        }
        // Hides the divider on the last fund row.
        if (!showDiver) {
            fundView.findViewById(R.id.dash_line).setVisibility(View.GONE);
        }

        return fundView;
    }


    private void loadConfirmInfo() {
        HttpSubscriber<PlanConfirmInfo> httpSubscriber = new HttpSubscriber<PlanConfirmInfo>() {
            @Override
            public void onNext(PlanConfirmInfo planConfirmInfo) {

                // Risk level and plan name are stored on the order before rendering, so anything
                // that reads the order afterwards sees the values from the server.
                order.orderRisk = planConfirmInfo.risk_level;
                order.fd_name = planConfirmInfo.plan_name;
                renderPlanInfo(planConfirmInfo);
            }
        };
        // The subscriber is registered with the page through addSubscription before the request
        // starts.
        addSubscription(httpSubscriber);
        FundHttpManager.getInstance().getFeedApi().fetchPlanConfirmInfo(order.fd_code, order.action, httpSubscriber);
    }

    @Override
    public void firstVisible() {
        super.firstVisible();
        loadConfirmInfo();
    }

    @Override
    public void onRemoved() {
        super.onRemoved();
        // Whenever the page is removed, the order it was given loses its confirmation flag, its
        // stored passwords and its target code and name, and its count is set to -1.
        if(order!=null){
            order.hasCheck=false;
            order.clearAllPwd();
            order.count=-1;
            order.target_code="";
            order.target_name="";
        }
    }

    @Override
    public TitleBar.TitleBarConfig getTitlebarParams() {
        return TitleBar.createTitleConfig("确认服务协议");
    }


    @Override
    public View getView() {
        return rootView;
    }

    @Override
    public int getPageID() {
        // Matches the pageId 74 in the route annotation.
        return 74;
    }
}
