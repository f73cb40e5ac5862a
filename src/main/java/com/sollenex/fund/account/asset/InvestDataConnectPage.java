/*
 * Collects an investor's identity details (name, ID number, ID expiry, email, mailing address, and
 * front and back ID photos) and submits them for review. Each time the page becomes visible it
 * fetches the user's stored extension record and fills the form from it. The expiry-type picker,
 * the date picker, the photo uploads and two text watchers all write shared state fields
 * (idcardExpireAt, expireDateSet, frontPhotoUrl, backPhotoUrl and the filled flags), which
 * updateConfirmButton reads to enable the submit button. A photo tile opens an image selector with
 * request code 100. The result comes back through hostActivityOnResult, which uploads the file and
 * stores the returned path for the side that isFrontSide names. Confirm checks each field in a
 * fixed order, then sends the expiry value, email, address and both photo paths joined by a comma.
 */
package com.sollenex.fund.account.asset;

import com.sollenex.fund.account.R;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.facebook.drawee.view.SimpleDraweeView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.rensara.framework.log.debug.LogManager;
import com.rensara.framework.router.RouterFacade;
import com.sollenex.fund.annotation.anno.DJRouteNode;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.fundwindow.FunctionPage;
import com.sollenex.fund.commonlib.fundwindow.TitleBar;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.http.HttpSubscriber;
import com.sollenex.fund.commonlib.manager.FundHttpManager;
import com.sollenex.fund.commonlib.model.ImageUploadRsp;
import com.sollenex.fund.commonlib.model.UserExtRsp;
import com.sollenex.fund.commonlib.ui.pickerview.builder.OptionsPickerBuilder;
import com.sollenex.fund.commonlib.ui.pickerview.builder.TimePickerBuilder;
import com.sollenex.fund.commonlib.ui.pickerview.callback.PickerListeners;
import com.sollenex.fund.commonlib.ui.pickerview.listener.OnOptionsSelectChangeListener;
import com.sollenex.fund.commonlib.ui.pickerview.listener.OnOptionsSelectListener;
import com.sollenex.fund.commonlib.ui.pickerview.listener.OnTimeSelectChangeListener;
import com.sollenex.fund.commonlib.ui.pickerview.listener.OnTimeSelectListener;
import com.sollenex.fund.commonlib.ui.pickerview.view.OptionsPickerView;
import com.sollenex.fund.commonlib.ui.pickerview.view.TimePickerView;
import com.sollenex.fund.djbasiclib.utils.DateUtils;
import com.sollenex.fund.djbasiclib.utils.NumberFormatUtils;
import com.sollenex.methodProvider.AppService;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

/**
 * 投资者信息采集
 */
@DJRouteNode(path = "/invest/data/collect", pageId = 147, desc = "投资者信息采集")
public class InvestDataConnectPage extends FunctionPage {
    /**
     * View references bound once in initViews from the inflated layout; they stay non-null for the
     * life of the page.
     */
    protected TextView tipText;
    protected EditText nameEdit;
    protected EditText cardIdEdit;
    protected TextView expireTypeText;
    protected LinearLayout expireTypeLayout;
    protected View expireDateDivider;
    protected TextView expireDateText;
    protected LinearLayout expireDateLayout;
    protected EditText emailEdit;
    protected EditText addressEdit;
    protected SimpleDraweeView frontImage;
    protected TextView frontHintText;
    protected SimpleDraweeView backImage;
    protected TextView backHintText;
    protected Button confirmButton;

    private View contentView;
    private TimePickerView datePicker;

    /**
     * Index 0 means a dated (non-long-term) ID and index 1 means a long-term ID; applyExpireType
     * and the type picker both rely on this order.
     */
    String[] expireTypeOptions = new String[]{"非长期", "长期"};
    String selectedExpireType = expireTypeOptions[0];

    /**
     * Encodes the expiry state: 0 means no date chosen yet, -1 means long-term, and a positive
     * value is the chosen expiry in milliseconds. The value is sent as a decimal string on submit,
     * for example "-1" for a long-term ID.
     */
    long idcardExpireAt = 0L;
    /**
     * Server-side paths, taken from an upload response or from the stored record; an empty string
     * means that side is still missing, and submit needs both sides set.
     */
    String frontPhotoUrl = "";
    String backPhotoUrl = "";

    /**
     * Shared by every displayImage call on this page; RGB_565 uses two bytes per pixel instead of
     * four, which keeps ID photo bitmaps smaller in memory.
     */
    DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).build();

    /**
     * These flags are written by the text watchers, the pickers and fillUserInfo, and are read
     * only by updateConfirmButton.
     */
    private boolean emailFilled;
    private boolean addressFilled;
    private boolean expireDateSet;
    /**
     * Set when a tile is tapped and read later by the activity result and by every upload
     * callback, so a pending upload writes to whichever side was tapped most recently.
     */
    private Boolean isFrontSide = true;
    /**
     * The last selector result. It is stored per side so that the next tap on the same tile passes
     * back the previous choice.
     */
    private ArrayList<String> selectResult;
    private ArrayList<String> frontSelection = null;
    private ArrayList<String> backSelection = null;
    /**
     * Mirrors the last index given to applyExpireType and is used as the preselected row when the
     * type picker opens.
     */
    private int expireTypeIndex = 0;

    /**
     * Views are built eagerly here so that getView can return the content before the page is
     * shown.
     */
    public InvestDataConnectPage(WindowController mWindowController, Bundle args) {
        super(mWindowController, args);
        this.mWindowController = mWindowController;
        initViews();
    }

    private void initViews() {
        contentView = ViewInflater.inflate(R.layout.pe_invest_data_page, null);
        tipText = contentView.findViewById(R.id.tip);
        nameEdit = contentView.findViewById(R.id.et_name);
        cardIdEdit = contentView.findViewById(R.id.et_card_id);
        expireTypeText = contentView.findViewById(R.id.tv_expire_type);
        expireTypeLayout = contentView.findViewById(R.id.ll_expire_type);
        expireDateDivider = contentView.findViewById(R.id.v_divider_expire_date);
        expireDateText = contentView.findViewById(R.id.tv_expire_date);
        expireDateLayout = contentView.findViewById(R.id.ll_expire_date);
        emailEdit = contentView.findViewById(R.id.et_email);
        addressEdit = contentView.findViewById(R.id.et_address);
        frontImage = contentView.findViewById(R.id.iv_front);
        frontHintText = contentView.findViewById(R.id.tv_fix_one);
        backImage = contentView.findViewById(R.id.iv_back);
        backHintText = contentView.findViewById(R.id.tv_fix_two);
        confirmButton = contentView.findViewById(R.id.btn_confirm);

        expireTypeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showExpireTypePicker();
            }
        });

        expireDateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showExpireDatePicker();
            }
        });

        // Looks up the "Fund" plugin on every tap; if it is missing no selector opens, but
        // isFrontSide is still updated. The request code 100 given here is what
        // hostActivityOnResult filters on.
        frontImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppService appService = (AppService) RouterFacade.INSTANCE.getPlugin("Fund");
                if (appService != null) {
                    appService.openImageSelector(getHostActivity(), true, false, 1, frontSelection, 100);
                }
                isFrontSide = true;
            }
        });

        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppService appService = (AppService) RouterFacade.INSTANCE.getPlugin("Fund");
                if (appService != null) {
                    appService.openImageSelector(getHostActivity(), true, false, 1, backSelection, 100);
                }
                isFrontSide = false;
            }
        });

        // Only email and address have watchers. Name and ID number are not tracked for the button
        // state and are checked only when confirm is pressed.
        emailEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                emailFilled = !NumberFormatUtils.isEmptyString(s.toString());
                updateConfirmButton();
            }
        });

        addressEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                addressFilled = !NumberFormatUtils.isEmptyString(s.toString());
                updateConfirmButton();
            }
        });

        // Checks run in the order name, ID number, expiry date, email presence, email format,
        // address, front photo, back photo. The first failure shows a toast and stops, so only one
        // message appears per tap.
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String name = nameEdit.getText().toString();
                if (NumberFormatUtils.isEmptyString(name)) {
                    Toast.makeText(getHostActivity(), "请填写姓名", Toast.LENGTH_SHORT).show();
                    return;
                }

                final String cardId = cardIdEdit.getText().toString();
                if (NumberFormatUtils.isEmptyString(cardId)) {
                    Toast.makeText(getHostActivity(), "请填写身份证", Toast.LENGTH_SHORT).show();
                    return;
                }

                final String expireDate = expireDateText.getText().toString();
                // The date check is skipped for a long-term ID: when idcardExpireAt is -1, an
                // empty date text still passes. When the value is 0 and no date was picked, the
                // text is empty and the toast appears.
                if (-1L != idcardExpireAt && NumberFormatUtils.isEmptyString(expireDate)) {
                    Toast.makeText(getHostActivity(), "请选择身份证有效期", Toast.LENGTH_SHORT).show();
                    return;
                }

                final String email = emailEdit.getText().toString();
                if (NumberFormatUtils.isEmptyString(email)) {
                    Toast.makeText(getHostActivity(), "请填写邮箱", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (!NumberFormatUtils.isValidEmail(email)) {
                    Toast.makeText(getHostActivity(), "请输入正确的邮箱", Toast.LENGTH_SHORT).show();
                    return;
                }

                final String address = addressEdit.getText().toString();
                if (NumberFormatUtils.isEmptyString(address)) {
                    Toast.makeText(getHostActivity(), "请填写通信地址", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (NumberFormatUtils.isEmptyString(frontPhotoUrl)) {
                    Toast.makeText(getHostActivity(), "请填上传身份证正面", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (NumberFormatUtils.isEmptyString(backPhotoUrl)) {
                    Toast.makeText(getHostActivity(), "请填上传身份证反面", Toast.LENGTH_SHORT).show();
                    return;
                }

                // The two paths are joined as "front,back", the same layout that fillUserInfo
                // splits on a comma when reading the stored record.
                submitAuditInfo(cardId, String.valueOf(idcardExpireAt), email, address, frontPhotoUrl + "," + backPhotoUrl);
            }
        });
    }

    /**
     * The button enables only when all five conditions hold. For example, with a long-term type
     * chosen (expireDateSet true), both photos uploaded and a non-empty email and address, it
     * turns on. Clearing the email then disables it again.
     */
    private void updateConfirmButton() {
        if (addressFilled && emailFilled && expireDateSet
                && !NumberFormatUtils.isEmptyString(frontPhotoUrl)
                && !NumberFormatUtils.isEmptyString(backPhotoUrl)) {
            confirmButton.setEnabled(true);
        } else {
            confirmButton.setEnabled(false);
        }
    }

    /**
     * The record is reloaded on every visibility change, so text typed earlier is replaced by the
     * stored values when the page reappears.
     */
    @Override
    public void visible() {
        super.visible();

        loadUserInfo();
    }

    /**
     * A null response leaves the form untouched; any error handling is left to the HttpSubscriber
     * base class.
     */
    private void loadUserInfo() {
        HttpSubscriber<UserExtRsp> subscriber = new HttpSubscriber<UserExtRsp>() {
            @Override
            public void onNext(UserExtRsp rsp) {
                onUserLoaded(rsp);
            }

            public void onUserLoaded(final UserExtRsp rsp) {
                if (rsp == null) {
                    return;
                }

                fillUserInfo(rsp);
            }
        };

        // The subscriber is registered with the page before the request starts.
        addSubscription(subscriber);
        FundHttpManager.getInstance().getPortfolioApi().fetchUserExt(subscriber);
    }

    /**
     * The loading dialog opens in onStart and is closed by either error callback or by
     * onAuditSuccess. onCompleted does not close it, so closing depends on one of those paths
     * running.
     */
    private void submitAuditInfo(String cardId, String expireDate, String email, String address, String photoUrls) {
        HttpSubscriber<UserExtRsp> subscriber = new HttpSubscriber<UserExtRsp>() {
            @Override
            public void onNext(UserExtRsp rsp) {
                onAuditSuccess(rsp);
            }

            @Override
            public void onStart() {
                super.onStart();
                showLoadingDialog();
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
            }

            @Override
            public void onRspError(int code, String rspMsg) {
                super.onRspError(code, rspMsg);
                dismissLoadingDialog();
            }

            @Override
            public void onHttpError(VolleyError e) {
                super.onHttpError(e);
                dismissLoadingDialog();
            }

            public void onAuditSuccess(final UserExtRsp rsp) {
                Toast.makeText(getHostActivity(), "资料正在审核中，预计2个工作日内完成", Toast.LENGTH_SHORT).show();
                dismissLoadingDialog();
                // After a successful submit the controller returns to the previous page.
                mWindowController.showPrevious();
            }
        };

        addSubscription(subscriber);
        FundHttpManager.getInstance().getPortfolioApi().updateUserExt(expireDate, email, address, photoUrls, subscriber);
    }

    /**
     * Name and ID number are editable only when the stored real name is empty; both fields are
     * enabled on that same condition.
     */
    private void fillUserInfo(UserExtRsp rsp) {
        nameEdit.setText(rsp.getRealname());
        nameEdit.setEnabled(NumberFormatUtils.isEmptyString(rsp.getRealname()));
        cardIdEdit.setText(rsp.getIdcard());
        cardIdEdit.setEnabled(NumberFormatUtils.isEmptyString(rsp.getRealname()));
        emailEdit.setText(rsp.getEmail());
        addressEdit.setText(rsp.getAddress());

        // Maps the stored value onto the form. With 0, type 0 is shown and no date is set. With
        // -1, type 1 is shown and the date counts as set. With a positive value such as a
        // millisecond timestamp, the formatted date is shown, expireDateSet becomes true and type
        // 0 is applied; applyExpireType keeps that value because it is not -1.
        idcardExpireAt = rsp.getIdcardExpireAt();
        if (0L == idcardExpireAt) {
            expireDateSet = false;
            applyExpireType(0);
        } else {
            // A long-term value (-1) has no date to format, so the date text is left as it was.
            if (idcardExpireAt > 0) {
                expireDateText.setText(DateUtils.formatMillisAsDate(idcardExpireAt));
            }
            expireDateSet = true;
            applyExpireType(-1L == idcardExpireAt ? 1 : 0);
        }

        // A missing or empty stored string leaves both photo paths as they are, so the button
        // state does not change here.
        final String photoUrls = rsp.getIdcardPhotoUrls();
        if (NumberFormatUtils.isEmptyString(photoUrls)) {
            return;
        }

        // Index 0 is the front photo and index 1 is the back. For example, ",b" splits to ["",
        // "b"], so only the back is filled; "a," splits to ["a"], so only the front is filled.
        final String[] photoUrlArray = photoUrls.split(",");
        if (photoUrlArray != null && photoUrlArray.length > 0) {
            if (!NumberFormatUtils.isEmptyString(photoUrlArray[0])) {
                final ImageLoader imageLoader = ImageLoader.getInstance();
                // The loading listener is passed with each display call, not set on the shared
                // ImageLoader. The hint text becomes visible only when the image finishes loading.
                imageLoader.displayImage(photoUrlArray[0], frontImage, imageOptions, new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {
                        showLoadingDialog();
                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {
                        dismissLoadingDialog();
                        frontHintText.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        dismissLoadingDialog();
                        // The hint text shows only after a successful load and is hidden on
                        // failure or cancel.
                        frontHintText.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {
                        dismissLoadingDialog();
                        frontHintText.setVisibility(View.GONE);
                    }
                });
                // The path is stored as soon as display starts, whether or not the image loads, so
                // a stored photo counts as provided for submit.
                frontPhotoUrl = photoUrlArray[0];
                updateConfirmButton();
            }
            if (photoUrlArray.length > 1 && !NumberFormatUtils.isEmptyString(photoUrlArray[1])) {
                final ImageLoader imageLoader = ImageLoader.getInstance();
                imageLoader.displayImage(photoUrlArray[1], backImage, imageOptions, new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {
                        showLoadingDialog();
                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {
                        dismissLoadingDialog();
                        backHintText.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        dismissLoadingDialog();
                        backHintText.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {
                        dismissLoadingDialog();
                        backHintText.setVisibility(View.GONE);
                    }
                });
                backPhotoUrl = photoUrlArray[1];
                updateConfirmButton();
            }
        }
    }

    /**
     * Picking "long-term" marks the date as set before applyExpireType runs, so the button can
     * enable without a date. Picking "non-long-term" leaves expireDateSet to applyExpireType,
     * which clears it only when switching away from -1.
     */
    private void showExpireTypePicker() {
        OptionsPickerView pvOptions = new OptionsPickerBuilder(getHostActivity(), new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                if (options1 == 1) {
                    expireDateSet = true;
                }
                applyExpireType(options1);
            }
        }).setSelectOptions(getExpireTypeIndex())
                .setCyclic(false, false, false).setContentTextSize(20).setDividerColor(0xffcccccc)
                .setBgColor(0xffffffff).setTitleBgColor(0xffffffff)
                .setTextColorOut(0xffcccccc).setCancelColor(ResourceUtil.getColor(R.color.common_main_color))
                .setSubmitColor(ResourceUtil.getColor(R.color.common_main_color))
                .setTextColorCenter(0xff000000).isCenterLabel(true).isDialog(false).setOutSideColor(0).setOptionsSelectChangeListener(new OnOptionsSelectChangeListener() {
                    @Override
                    public void onOptionsSelectChanged(int options1, int options2, int options3) {

                    }
                }).build();
        // The picker rows come straight from expireTypeOptions, so the selected row index matches
        // the index meaning used by applyExpireType.
        pvOptions.setPicker(Arrays.asList(expireTypeOptions));
        pvOptions.show();
    }

    private int getExpireTypeIndex() {
        return this.expireTypeIndex;
    }

    /**
     * Calendar months are zero-based, so the range runs from 1 February twenty years back to 1
     * February twenty years ahead. The picker opens on today, or on the stored expiry when one is
     * positive.
     */
    private void showExpireDatePicker() {
        Calendar nowCalendar = Calendar.getInstance();
        Calendar startCalendar = Calendar.getInstance();
        startCalendar.set(nowCalendar.get(Calendar.YEAR) - 20, 1, 1);
        Calendar endCalendar = Calendar.getInstance();
        endCalendar.set(nowCalendar.get(Calendar.YEAR) + 20, 1, 1);

        if (idcardExpireAt > 0) {
            nowCalendar = Calendar.getInstance();
            nowCalendar.setTimeInMillis(idcardExpireAt);
        }

        // Only year, month and day are shown. The picked Date is formatted as yyyy-MM-dd and that
        // string is passed to parseDateMillis, so only the calendar day carries into
        // idcardExpireAt.
        datePicker = new TimePickerBuilder(getHostActivity(), new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                String selectedDateString = sdf.format(date);
                expireDateSet = true;
                idcardExpireAt = DateUtils.parseDateMillis(selectedDateString);
                expireDateText.setText(selectedDateString);
                updateConfirmButton();
            }
        }).setTimeSelectChangeListener(new OnTimeSelectChangeListener() {
            @Override
            public void onTimeSelectChanged(Date date) {
                Log.i("pvTime", "onTimeSelectChanged");
            }
        }).setType(new boolean[]{true, true, true, false, false, false})
                .setDate(nowCalendar).setCancelColor(ResourceUtil.getColor(R.color.common_main_color))
                .setSubmitColor(ResourceUtil.getColor(R.color.common_main_color))
                .setRangeDate(startCalendar, endCalendar).isDialog(true)
                .setOnCancelClickListener(new PickerListeners.OnCancelClickListener() {
                    @Override
                    public void onClick(View view) {
                        Log.i("pvTime", "onCancelClickListener");
                    }
                })
                .build();

        // A dialog exists because of isDialog(true). The container is stretched to full width at
        // the bottom and the window slides in from the bottom with a light dim.
        Dialog dialog = datePicker.getDialog();
        if (dialog != null) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM);
            params.leftMargin = 0;
            params.rightMargin = 0;
            datePicker.getDialogContainerLayout().setLayoutParams(params);

            Window dialogWindow = dialog.getWindow();
            if (dialogWindow != null) {
                dialogWindow.setWindowAnimations(R.style.picker_view_slide_anim);//修改动画样式
                dialogWindow.setGravity(Gravity.BOTTOM);//改成Bottom,底部显示
                dialogWindow.setDimAmount(0.1f);
            }
        }
        datePicker.show();
    }

    // 0：非长期，显示有效期选择；1：长期，有效期记为 -1
    private void applyExpireType(int index) {
        // The index must be 0 or 1, because it is also used to index expireTypeOptions below. Case
        // 0 clears a long-term -1 back to 0 and empties the date text, so a new date has to be
        // picked; a positive date is kept. Case 1 hides the date row but leaves expireDateSet
        // unchanged.
        switch (index) {
            case 0:
                if (-1L == idcardExpireAt) {
                    idcardExpireAt = 0L;
                    expireDateSet = false;
                    expireDateText.setText("");
                }
                expireDateLayout.setVisibility(View.VISIBLE);
                expireDateDivider.setVisibility(View.VISIBLE);
                break;
            case 1:
                idcardExpireAt = -1L;
                expireDateDivider.setVisibility(View.GONE);
                expireDateLayout.setVisibility(View.GONE);
                break;
            default:
                break;
        }
        // The index, label and button state are updated after the switch so that every path
        // refreshes them.
        expireTypeIndex = index;
        selectedExpireType = expireTypeOptions[index];
        expireTypeText.setText(selectedExpireType);

        updateConfirmButton();
    }

    @Override
    public void hostActivityOnResult(int requestCode, int resultCode, Intent data) {
        // Request code 100 matches the one passed to openImageSelector by both photo tiles. Only the
        // first selected path is uploaded; both pickers are started with a count of 1.
        if (resultCode == Activity.RESULT_OK && data != null && requestCode == 100) {
            selectResult = data.getStringArrayListExtra("select_result");
            // The result list must hold at least one path; only its first entry is uploaded.
            String filePath = selectResult.get(0);
            // The whole result list is kept per side and passed back to openImageSelector the next time
            // that side is tapped.
            if (isFrontSide) {
                frontSelection = selectResult;
            } else {
                backSelection = selectResult;
            }
            // The upload reads isFrontSide again in its callbacks to decide which tile and which
            // path field to update.
            uploadIdImage(filePath);
        }
    }

    @Override
    public TitleBar.TitleBarConfig getTitlebarParams() {
        return TitleBar.createTitleConfig(ResourceUtil.getString(R.string.invest_data));
    }

    /**
     * Returns the view inflated in the constructor.
     */
    @Override
    public View getView() {
        return contentView;
    }

    /**
     * An empty path returns without a request. The stream is closed in finally as soon as
     * uploadFile returns, so it has to be read within that call.
     */
    private void uploadIdImage(final String photoPath) {
        if (TextUtils.isEmpty(photoPath)) {
            return;
        }

        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(new File(photoPath));
            // onStart opens the loading dialog and onCompleted closes it. Both error paths hide
            // the current side's hint and show a toast, leaving that side's stored path unchanged.
            HttpSubscriber subscriber = new HttpSubscriber<ImageUploadRsp>() {
                @Override
                public void onNext(ImageUploadRsp rsp) {
                    handleUploadResult(rsp);
                }

                @Override
                public void onStart() {
                    super.onStart();
                    showLoadingDialog();
                }

                @Override
                public void onCompleted() {
                    dismissLoadingDialog();
                }

                @Override
                public void onRspError(int errorCode, String errorDesc) {
                    super.onRspError(errorCode, errorDesc);
                    dismissLoadingDialog();
                    if (isFrontSide) {
                        frontHintText.setVisibility(View.GONE);
                    } else {
                        backHintText.setVisibility(View.GONE);
                    }
                    Toast.makeText(getHostActivity(), errorDesc, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onHttpError(VolleyError e) {
                    dismissLoadingDialog();
                    Toast.makeText(getHostActivity(), ResourceUtil.getString(R.string.net_error_msg), Toast.LENGTH_SHORT).show();
                    if (isFrontSide) {
                        frontHintText.setVisibility(View.GONE);
                    } else {
                        backHintText.setVisibility(View.GONE);
                    }
                }

                public void handleUploadResult(ImageUploadRsp rsp) {
                    if (isFrontSide) {
                        frontPhotoUrl = rsp.file_path;
                        frontHintText.setVisibility(View.VISIBLE);
                    } else {
                        backPhotoUrl = rsp.file_path;
                        backHintText.setVisibility(View.VISIBLE);
                    }
                    updateConfirmButton();
                    ImageLoader imageLoader = ImageLoader.getInstance();
                    imageLoader.displayImage("file://" + photoPath,
                            isFrontSide ? frontImage : backImage, imageOptions, new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String s, View view) {
                            showLoadingDialog();
                        }

                        @Override
                        public void onLoadingFailed(String s, View view, FailReason failReason) {
                            dismissLoadingDialog();
                        }

                        @Override
                        public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                            dismissLoadingDialog();
                        }

                        @Override
                        public void onLoadingCancelled(String s, View view) {
                            dismissLoadingDialog();
                        }
                    });
                }
            };

            addSubscription(subscriber);
            FundHttpManager.getInstance().getFundApi().uploadFile(fileInputStream, "file", subscriber);
        } catch (Exception exception) {
            LogManager.instance.error(exception, true);
            com.logging.core.Logger.d(exception);
        } finally {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    LogManager.instance.error(e, true);
                }
            }
        }
    }

    @Override
    public int getPageID() {
        // Matches the pageId declared in the route annotation on this class.
        return 147;
    }
}
