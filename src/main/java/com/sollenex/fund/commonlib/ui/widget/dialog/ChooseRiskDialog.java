/*
 * Dialog that lists five risk levels, each row holding an icon and two text views. The constructor
 * highlights the level passed in. Tapping a row highlights it, sends that level to the server
 * through FundHttpManager's modifyRisk and closes the dialog at once, without waiting for the
 * reply. A loading dialog covers the request, and only a reply whose "modify_risk" field is true
 * notifies the listener and shows a success toast.
 */
package com.sollenex.fund.commonlib.ui.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.JsonObject;
import com.sollenex.fund.commonlib.R;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.fundutils.DialogUtils;
import com.sollenex.fund.commonlib.http.HttpSubscriber;
import com.sollenex.fund.commonlib.manager.FundHttpManager;

public class ChooseRiskDialog extends BaseDialog {

    View contentView;

    /**
     * Row containers for levels 1 to 5. updateLevelView expects child 0 and child 1 of each row to
     * be TextViews.
     */
    LinearLayout level1Layout, level2Layout, level3Layout, level4Layout, level5Layout;
    /**
     * One icon per row, shown only on the selected level.
     */
    ImageView level1Icon, level2Icon, level3Icon, level4Icon, level5Icon;

    /**
     * Public and optional. It is checked for null before use, so a successful change is not
     * reported to anyone when no listener is set.
     */
    public OnRiskChangedListener listener;
    /**
     * Holds the progress dialog of the latest submitRisk call. The subscriber callbacks dismiss
     * whatever this field holds at the moment they run.
     */
    Dialog loadingDialog;
    public ChooseRiskDialog(Activity activity, int risk) {
        super(activity, R.style.NormalDialogTheme);
        // initWindow must run before selectLevel, because selectLevel reads the row and icon
        // fields that initWindow fills from the inflated layout.
        initWindow();
        selectLevel(risk);
    }

    private void initWindow() {
        // The view is inflated with a null parent, and setContentView then attaches it to the
        // dialog's window.
        contentView = ViewInflater.inflate(R.layout.choose_risk_dialog, null);
        setContentView(contentView);
        level1Layout = (LinearLayout) findViewById(R.id.lv1);
        level2Layout = (LinearLayout) findViewById(R.id.lv2);
        level3Layout = (LinearLayout) findViewById(R.id.lv3);
        level4Layout = (LinearLayout) findViewById(R.id.lv4);
        level5Layout = (LinearLayout) findViewById(R.id.lv5);

        level1Icon = (ImageView) findViewById(R.id.lv1_icon);
        level2Icon = (ImageView) findViewById(R.id.lv2_icon);
        level3Icon = (ImageView) findViewById(R.id.lv3_icon);
        level4Icon = (ImageView) findViewById(R.id.lv4_icon);
        level5Icon = (ImageView) findViewById(R.id.lv5_icon);

        // Every row handler follows the same order: update the highlight, start the request,
        // dismiss. Dismissing does not wait for the request, so the subscriber callbacks run after
        // the dialog is closed.
        level1Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectLevel(1);
                submitRisk(1);
                dismiss();
            }
        });

        level2Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectLevel(2);
                submitRisk(2);
                dismiss();
            }
        });
        level3Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectLevel(3);
                submitRisk(3);
                dismiss();
            }
        });
        level4Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectLevel(4);
                submitRisk(4);
                dismiss();
            }
        });
        level5Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectLevel(5);
                submitRisk(5);
                dismiss();
            }
        });
    }

    /**
     * For levels 1 to 5 exactly one row is highlighted and every other row gets its own default
     * header color. Any other value, such as 0 or 6, changes nothing and leaves the rows as the
     * layout defines them. For example, level 3 shows only level3Icon and paints level 3's labels
     * in common_main_color.
     */
    public void selectLevel(int level) {
        if (level == 1) {
            updateLevelView(level1Layout, ResourceUtil.getColor(R.color.choose_risk_header_lv1_default), true, level1Icon);
            updateLevelView(level2Layout, ResourceUtil.getColor(R.color.choose_risk_header_lv2_default), false, level2Icon);
            updateLevelView(level3Layout, ResourceUtil.getColor(R.color.choose_risk_header_lv3_default), false, level3Icon);
            updateLevelView(level4Layout, ResourceUtil.getColor(R.color.choose_risk_header_lv4_default), false, level4Icon);
            updateLevelView(level5Layout, ResourceUtil.getColor(R.color.choose_risk_header_lv5_default), false, level5Icon);
        } else if (level == 2) {
            updateLevelView(level1Layout, ResourceUtil.getColor(R.color.choose_risk_header_lv1_default), false, level1Icon);
            updateLevelView(level2Layout, ResourceUtil.getColor(R.color.choose_risk_header_lv2_default), true, level2Icon);
            updateLevelView(level3Layout, ResourceUtil.getColor(R.color.choose_risk_header_lv3_default), false, level3Icon);
            updateLevelView(level4Layout, ResourceUtil.getColor(R.color.choose_risk_header_lv4_default), false, level4Icon);
            updateLevelView(level5Layout, ResourceUtil.getColor(R.color.choose_risk_header_lv5_default), false, level5Icon);
        } else if (level == 3) {
            updateLevelView(level1Layout, ResourceUtil.getColor(R.color.choose_risk_header_lv1_default), false, level1Icon);
            updateLevelView(level2Layout, ResourceUtil.getColor(R.color.choose_risk_header_lv2_default), false, level2Icon);
            updateLevelView(level3Layout, ResourceUtil.getColor(R.color.choose_risk_header_lv3_default), true, level3Icon);
            updateLevelView(level4Layout, ResourceUtil.getColor(R.color.choose_risk_header_lv4_default), false, level4Icon);
            updateLevelView(level5Layout, ResourceUtil.getColor(R.color.choose_risk_header_lv5_default), false, level5Icon);
        } else if (level == 4) {
            updateLevelView(level1Layout, ResourceUtil.getColor(R.color.choose_risk_header_lv1_default), false, level1Icon);
            updateLevelView(level2Layout, ResourceUtil.getColor(R.color.choose_risk_header_lv2_default), false, level2Icon);
            updateLevelView(level3Layout, ResourceUtil.getColor(R.color.choose_risk_header_lv3_default), false, level3Icon);
            updateLevelView(level4Layout, ResourceUtil.getColor(R.color.choose_risk_header_lv4_default), true, level4Icon);
            updateLevelView(level5Layout, ResourceUtil.getColor(R.color.choose_risk_header_lv5_default), false, level5Icon);
        } else if (level == 5) {
            updateLevelView(level1Layout, ResourceUtil.getColor(R.color.choose_risk_header_lv1_default), false, level1Icon);
            updateLevelView(level2Layout, ResourceUtil.getColor(R.color.choose_risk_header_lv2_default), false, level2Icon);
            updateLevelView(level3Layout, ResourceUtil.getColor(R.color.choose_risk_header_lv3_default), false, level3Icon);
            updateLevelView(level4Layout, ResourceUtil.getColor(R.color.choose_risk_header_lv4_default), false, level4Icon);
            updateLevelView(level5Layout, ResourceUtil.getColor(R.color.choose_risk_header_lv5_default), true, level5Icon);
        }
    }

    private void submitRisk(final int risk) {
        // The loading dialog appears before the request starts. onHttpError, onRspError or
        // onCompleted closes it, whichever of them the subscriber receives.
        loadingDialog = DialogUtils.createRequestingDialog();
        loadingDialog.show();
        HttpSubscriber subscriber = new HttpSubscriber() {
            @Override
            public void onNext(Object o) {
                // The response is cast to JsonObject, so modifyRisk is expected to deliver a JSON
                // object here.
                onModifyResult((JsonObject) o);
            }

            @Override
            public void onHttpError(VolleyError error) {
                super.onHttpError(error);
                loadingDialog.dismiss();
            }

            @Override
            public void onRspError(int errCode, String failMsg) {
                super.onRspError(errCode, failMsg);
                loadingDialog.dismiss();

            }

            @Override
            public void onCompleted() {
                super.onCompleted();
                loadingDialog.dismiss();
            }

            public void onModifyResult(JsonObject result) {
                boolean hasModify = false;
                if (result != null) {
                    // The change counts only when the key exists, is not JSON null and reads as
                    // boolean true. A missing key, a JSON null or false all leave hasModify false,
                    // and nothing is reported.
                    hasModify = result.get("modify_risk") != null && !result.get("modify_risk").isJsonNull() && result.get("modify_risk").getAsBoolean();
                }
                if (hasModify) {
                    if (listener != null) {
                        // The listener receives the level the user tapped, which was captured when
                        // submitRisk was called.
                        listener.onRiskChanged(risk);
                    }
                    // The toast uses the application context, which stays valid after this dialog
                    // has been dismissed.
                    Toast.makeText(getContext().getApplicationContext(), "修改成功", Toast.LENGTH_SHORT).show();
                }

            }
        };


        FundHttpManager.getInstance().getSearchApi().modifyRisk(risk, subscriber);
    }

    /**
     * A selected row shows its icon and paints both labels in the main color. An unselected row
     * hides its icon, paints the first label in the row's default color and the second in
     * dj_text_level1_color.
     */
    public void updateLevelView(ViewGroup layouy, int defaultColor, boolean isSelect, View imageView) {
        if (isSelect) {
            imageView.setVisibility(View.VISIBLE);
            ((TextView) layouy.getChildAt(0)).setTextColor(ResourceUtil.getColor(R.color.common_main_color));
            ((TextView) layouy.getChildAt(1)).setTextColor(ResourceUtil.getColor(R.color.common_main_color));

        } else {
            imageView.setVisibility(View.GONE);
            ((TextView) layouy.getChildAt(0)).setTextColor(defaultColor);
            ((TextView) layouy.getChildAt(1)).setTextColor(ResourceUtil.getColor(R.color.dj_text_level1_color));


        }
    }

    public interface OnRiskChangedListener {
        void onRiskChanged(int risk);
    }
}
