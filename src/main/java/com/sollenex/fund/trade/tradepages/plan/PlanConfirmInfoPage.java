/*
 * Shows the confirmation screen for a plan service order before the user may continue. The
 * constructor takes the Order from the bundle and builds the views. The first time the page
 * becomes visible, it requests the plan's confirm info with the order's fd_code and action. The
 * response writes the risk level and plan name back into that same order, then fills the icon,
 * fund rows, item rows and description. The agreement checkbox turns the next button on or off,
 * and tapping next reports hasCheck to any result listener before returning to the previous
 * window.
 */
package com.sollenex.fund.trade.tradepages.plan;

import com.sollenex.fund.trade.R;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.sollenex.fund.annotation.anno.DJRouteNode;
import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.fundutils.FundStringUtil;
import com.sollenex.fund.commonlib.fundwindow.FunctionPage;
import com.sollenex.fund.commonlib.fundwindow.TitleBar;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.http.HttpSubscriber;
import com.sollenex.fund.commonlib.manager.FundHttpManager;
import com.sollenex.fund.commonlib.model.plan.PlanConfirmInfo;
import com.sollenex.fund.commonlib.model.trade.AIPOrder;
import com.sollenex.fund.commonlib.model.trade.Order;
import com.sollenex.fund.commonlib.ui.uiRouter.RouteManager;

@DJRouteNode(path = "/plan/confirm/info", desc = "组合服务确认页", pageId = 52)
public class PlanConfirmInfoPage extends FunctionPage {

    View rootView;
    LinearLayout fundContainer;
    LinearLayout itemsContainer;
    TextView planExplain;
    CheckBox agreeCheckBox;
    TextView agreementText;
    Button nextButton;
    ImageView planTypeIcon;

    /**
     * Read from the bundle under "key_order"; loadPlanInfo and its callback dereference it without
     * a check, so the page needs a bundle carrying an order.
     */
    Order order;

    public PlanConfirmInfoPage(WindowController wc, Bundle bundle) {
        super(wc, bundle);
        if (bundle != null) {
            order = bundle.getParcelable("key_order");
        }

        // Views are built in the constructor, so getView returns the inflated root before any data
        // has arrived.
        initViews();
    }

    private void initViews() {
        // Inflated without a parent; the window controller obtains it later through getView.
        rootView = ViewInflater.inflate(R.layout.plan_info_confirm, null);

        fundContainer = (LinearLayout) rootView.findViewById(R.id.fund_container);
        planTypeIcon = (ImageView) rootView.findViewById(R.id.plan_type_icon);

        itemsContainer = (LinearLayout) rootView.findViewById(R.id.items);
        planExplain = (TextView) rootView.findViewById(R.id.plan_explan);
        agreementText = (TextView) rootView.findViewById(R.id.confirm_agreement);
        nextButton = (Button) rootView.findViewById(R.id.next);
        agreeCheckBox = (CheckBox) rootView.findViewById(R.id.checkbox);

        // The checkbox is the only code here that changes the next button's enabled state.
        agreeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                nextButton.setEnabled(isChecked);
            }
        });

        // confirm_explain must contain the plan_agreement text, because the clickable range below
        // is found with indexOf on it.
        String addNotes = ResourceUtil.getString(R.string.confirm_explain);
        final String protocolString = ResourceUtil.getString(R.string.plan_agreement);
        SpannableString ss = new SpannableString(addNotes);
        // Only the first occurrence of protocolString becomes a link; the range end is its start
        // index plus its length.
        ss.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // The link is drawn in the support color and without the default underline.
                ds.setColor(ResourceUtil.getColor(R.color.common_support_color));
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View widget) {

                RouteManager.getInstance().openUrlSimple(mWindowController, "https://company.example/app/plandetail/plan_protocol.html");

            }
        }, addNotes.indexOf(protocolString), addNotes.indexOf(protocolString) + protocolString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Without LinkMovementMethod, taps on the TextView would not reach the ClickableSpan.
        agreementText.setMovementMethod(LinkMovementMethod.getInstance());

        agreementText.setText(ss);

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result is reported only when a listener is set, but the page goes back to
                // the previous window either way.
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
     * Lists the given strings in a dialog; picking one replaces textView's text with that exact
     * string and changes nothing else.
     */
    private void showChoiceDialog(final TextView textView, final String[] choices) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getHostActivity());
        builder.setItems(choices, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                textView.setText(choices[which]);
            }
        });

        AlertDialog dlg = builder.create();
        dlg.show();
    }

    private void bindPlanInfo(PlanConfirmInfo planConfirmInfo) {

        // plan_type is compared case-insensitively; any other value leaves the icon the layout
        // provides.
        if ("anshui".equalsIgnoreCase(planConfirmInfo.plan_type)) {
            planTypeIcon.setImageDrawable(ResourceUtil.getDrawable(R.drawable.tabbar_icon_sleep_selected));
        } else if ("douniu".equalsIgnoreCase(planConfirmInfo.plan_type)) {
            planTypeIcon.setImageDrawable(ResourceUtil.getDrawable(R.drawable.tabbar_icon_bullfight_selected));
        }

        if (planConfirmInfo.funds != null && planConfirmInfo.funds.size() > 0 ) {
            for (int i = 0; i < planConfirmInfo.funds.size(); i++) {
                PlanConfirmInfo.Item item = planConfirmInfo.funds.get(i);
                // The flag is true for every fund but the last, so with 3 funds the calls get
                // true, true, false and only the last row hides its dash line.
                fundContainer.addView(createFundView(item, i != planConfirmInfo.funds.size() - 1));
            }
        }

        // Rows are appended to the containers, so calling bindPlanInfo a second time would add
        // duplicate rows.
        if (planConfirmInfo.items != null && planConfirmInfo.items.size() > 0 ) {
            for (int i = 0; i < planConfirmInfo.items.size(); i++) {
                PlanConfirmInfo.Item item = planConfirmInfo.items.get(i);
                itemsContainer.addView(createItemView(item, i != planConfirmInfo.items.size() - 1));
            }
        }

        // The description view is made visible only when plan_desc is non-empty, and the text is
        // rendered as HTML.
        if (!TextUtils.isEmpty(planConfirmInfo.plan_desc)) {
            planExplain.setVisibility(View.VISIBLE);
            FundStringUtil.setHtmlText(mWindowController, planExplain, planConfirmInfo.plan_desc);
        }
    }

    private View createItemView(final PlanConfirmInfo.Item item, boolean showDashLine) {

        // The parent is passed so the row gets its layout params, but attachToRoot is false
        // because bindPlanInfo adds it with addView.
        final View itemView = ViewInflater.inflate(R.layout.plan_confirm_item, itemsContainer, false);

        TextView titleText = (TextView) itemView.findViewById(R.id.title);
        titleText.setText(item.title);
        TextView explainText = (TextView) itemView.findViewById(R.id.explain);
        explainText.setText(item.explain);
        // explain_color must be in a form Color.parseColor accepts, such as "#RRGGBB", otherwise
        // parsing throws.
        if (!TextUtils.isEmpty(item.explain_color)) {
            ((TextView) itemView.findViewById(R.id.explain)).setTextColor(Color.parseColor(item.explain_color));
        }

        // Only items with a non-empty choose list show the arrow and become tappable; the chosen
        // string overwrites the explain text.
        if (item.choose != null && item.choose.size() > 0) {
            // 外层点击
            View nextBtn = itemView.findViewById(R.id.next_icon);
            nextBtn.setVisibility(View.VISIBLE);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showChoiceDialog((TextView) itemView.findViewById(R.id.explain), item.choose.toArray(new String[item.choose.size()]));
                }
            });

        }
        return itemView;
    }

    private View createFundView(PlanConfirmInfo.Item fund, boolean showDashline) {
        View fundView = ViewInflater.inflate(R.layout.plan_info_confirm_fund, fundContainer, false);
        // Type 1 hides the type label when explain is empty; type 2 always shows it, with no
        // background and in the level-1 text color; any other type keeps the layout defaults.
        if (fund.type == 1) {
            TextView fundNameText = (TextView) fundView.findViewById(R.id.fund_name);
            fundNameText.setText(fund.title);

            if (TextUtils.isEmpty(fund.explain)) {
                fundView.findViewById(R.id.type).setVisibility(View.GONE);
            } else {
                TextView typeText = (TextView) fundView.findViewById(R.id.type);
                typeText.setText(fund.explain);
            }
        } else if (fund.type == 2) {

            TextView fundNameText = (TextView) fundView.findViewById(R.id.fund_name);
            fundNameText.setText(fund.title);

            TextView typeText = (TextView) fundView.findViewById(R.id.type);
            typeText.setVisibility(View.VISIBLE);
            typeText.setBackgroundDrawable(null);
            typeText.setTextColor(ResourceUtil.getColor(R.color.dj_text_level1_color));
            typeText.setText(fund.explain);
        }

        // The last row passes false here, so no separator appears below the final fund.
        if (!showDashline) {
            View dashLine = fundView.findViewById(R.id.dash_line);
            dashLine.setVisibility(View.GONE);
        }
        return fundView;
    }

    private void loadPlanInfo() {

        HttpSubscriber<PlanConfirmInfo> confirmInfoHttpSubscriber = new HttpSubscriber<PlanConfirmInfo>() {
            @Override
            public void onNext(PlanConfirmInfo planConfirmInfo) {
                onPlanInfoLoaded(planConfirmInfo);
            }

            // Risk level and name are copied into the order before binding, so later steps that
            // read the order see the server's values.
            public void onPlanInfoLoaded(PlanConfirmInfo planConfirmInfo) {
                order.orderRisk = planConfirmInfo.risk_level;
                order.fd_name = planConfirmInfo.plan_name;

                bindPlanInfo(planConfirmInfo);
            }
        };
        // The subscriber is registered with the page before the request is sent.
        addSubscription(confirmInfoHttpSubscriber);

        FundHttpManager.getInstance().getFeedApi().fetchPlanConfirmInfo(order.fd_code, order.action, confirmInfoHttpSubscriber);

    }



    @Override
    public void firstVisible() {
        super.firstVisible();

        // Loading only on first visibility keeps a return to this page from requesting the data
        // again and appending the rows twice.
        loadPlanInfo();
    }

    @Override
    public void reVisible() {
        super.reVisible();

        // On every return, an AIPOrder gets date set to -1 and any other order gets count set to
        // -1; nothing changes when order is null.
        if(order != null) {
            if (order instanceof AIPOrder)
                ((AIPOrder) order).date = -1;
            else
                order.count = -1;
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
        // Matches the pageId declared in the route annotation.
        return 52;
    }
}
