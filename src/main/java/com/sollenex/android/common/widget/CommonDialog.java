/*
 * Builds a modal dialog from a fixed layout through chained setters that each return this. The
 * setters show a title, a message or custom content, up to three buttons, or a vertical list of
 * menu items. The constructor inflates the layout and looks up its views. Later setters only fill
 * in those views and make them visible. Every tap goes through onClick, or through a per-item
 * listener for menu items, which dismisses the dialog and reports an index to a single
 * ButtonClickListener.
 */
package com.sollenex.android.common.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.util.DensityUtils;
import com.sollenex.android.base.util.ViewUtils2;
import com.sollenex.android.commonui.util.ResourceUtil;

import java.util.List;

public class CommonDialog extends Dialog implements View.OnClickListener {

    private LinearLayout dialogLayout;

    private SnowBallTextView titleView;
    private RelativeLayout contentLayout;
    private SnowBallTextView messageView;
    private TextView leftButton;
    private TextView midButton;
    private TextView rightButton;
    /**
     * May be null; with no listener, every tap only dismisses the dialog.
     */
    private ButtonClickListener listener;
    /**
     * Controls only taps on the background view; setDismissable and setCanceledOnTouchOutside set
     * it.
     */
    private boolean cancelable;
    /**
     * Zero means no gravity was chosen, and setMessage then keeps the message view's default
     * layout params.
     */
    private int gravity;
    private final Context context;
    protected FrameLayout background;

    public CommonDialog(Context context) {
        this(context, 0, null);
    }

    public CommonDialog(Context context, ButtonClickListener listener) {
        this(context, 0, listener);
    }

    public CommonDialog(Context context, int theme) {
        this(context, theme, null);
    }

    public CommonDialog(Context context, int theme, ButtonClickListener listener) {
        super(context, theme);
        if (context instanceof Activity) {
            setOwnerActivity(((Activity) context));
        }
        this.context = context;
        this.listener = listener;
        // Window features have to be requested before content is added, so this call must come
        // before setContentView; the transparent window background leaves only the layout's own
        // drawing visible.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.common_dialog);
        initViews();
    }

    private void initViews() {
        background = (FrameLayout) findViewById(R.id.common_dialog_background);
        background.setOnClickListener(this);
        background.setVisibility(View.VISIBLE);
        dialogLayout = (LinearLayout) findViewById(R.id.common_dialog);
        titleView = (SnowBallTextView) findViewById(R.id.common_dialog_title);
        contentLayout = (RelativeLayout) findViewById(R.id.common_dialog_content);
        leftButton = (TextView) findViewById(R.id.common_dialog_left_btn);
        midButton = (TextView) findViewById(R.id.common_dialog_mid_btn);
        rightButton = (TextView) findViewById(R.id.common_dialog_right_btn);
        // Created here but attached only in setMessage, so setMessageGravity can always reach it.
        messageView = new SnowBallTextView(this.context);
    }

    public static CommonDialog create(Context ctx, ButtonClickListener buttonClickListener) {
        return new CommonDialog(ctx, buttonClickListener);
    }

    public static CommonDialog create(Context ctx) {
        return new CommonDialog(ctx);
    }

    public CommonDialog setListener(ButtonClickListener listener) {
        this.listener = listener;
        return this;
    }

    public CommonDialog setDialogTitle(String title) {
        setTitleLineVisible(true);
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(title);
        return this;
    }

    public CommonDialog setMessage(String message) {
        if (null == message) {
            message = "";
        }
        messageView.setTextColor(ResourceUtil.getThemeColor(R.attr.attr_text_level2_color, context.getTheme()));
        messageView.setTextSize(14);
        messageView.setLineSpacing(0, 1.25f);
        // Each newline becomes a literal <br> before the text is set; a null message becomes empty
        // text.
        messageView.setText(message.replace("\n", "<br>"));
        // Takes effect only if setMessageGravity was called before this method; a later call
        // changes gravity but not layout params.
        if (gravity != 0) {
            LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            messageView.setLayoutParams(lParams);
            messageView.setGravity(gravity);
        }
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        param.bottomMargin = (int) DensityUtils.dp2px(16f);
        param.topMargin = (int) DensityUtils.dp2px(12f);
        param.leftMargin = (int) DensityUtils.dp2px(20f);
        param.rightMargin = (int) DensityUtils.dp2px(20f);
        contentLayout.setLayoutParams(param);
        // Adds the same messageView each time, so call this once per dialog; Android rejects
        // adding a view that already has a parent.
        contentLayout.addView(messageView);
        contentLayout.setVisibility(View.VISIBLE);
        return this;
    }

    public CommonDialog setMessageGravity(int gravity) {
        this.gravity = gravity;
        if (messageView != null) {
            messageView.setGravity(gravity);
        }
        return this;
    }

    public CommonDialog addContent(View view) {
        contentLayout.addView(view);
        contentLayout.setVisibility(View.VISIBLE);
        return this;
    }

    public CommonDialog setLeftButton(String text) {
        findViewById(R.id.common_dialog_button_view).setVisibility(View.VISIBLE);
        leftButton.setText(text);
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setOnClickListener(this);
        setButtonLineVisible(true);
        return this;
    }

    public CommonDialog setLeftButtonTextColor(int color) {
        leftButton.setTextColor(color);
        return this;

    }

    public CommonDialog setRightButton(String text) {
        findViewById(R.id.common_dialog_button_view).setVisibility(View.VISIBLE);
        findViewById(R.id.common_dialog_button_line_right).setVisibility(View.VISIBLE);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setOnClickListener(this);
        rightButton.setText(text);
        setButtonLineVisible(true);
        return this;
    }

    public CommonDialog setRightButtonTextColor(int color) {
        rightButton.setTextColor(color);
        return this;

    }

    public CommonDialog setMidButton(String text) {
        findViewById(R.id.common_dialog_button_view).setVisibility(View.VISIBLE);
        findViewById(R.id.common_dialog_button_line_left).setVisibility(View.VISIBLE);
        midButton.setVisibility(View.VISIBLE);
        midButton.setOnClickListener(this);
        midButton.setText(text);
        setButtonLineVisible(true);
        return this;

    }

    /**
     * The divider color and the item background are looked up through the owner activity, which is
     * set only when the dialog was built from an Activity context.
     */
    public CommonDialog setMenuItems(List<? extends CharSequence> items) {
        final LinearLayout container = (LinearLayout) findViewById(R.id.menu_items_container);
        container.setVisibility(View.VISIBLE);
        container.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        int textColor = ResourceUtil.getColor(R.color.common_dialog_button_text);
        float textSize = ResourceUtil.getDimensionPixelSize(R.dimen.dialog_button_text_size);
        int lineColor = ResourceUtil.getThemeColor(R.attr.attr_cell_line_color, (Context) getOwnerActivity());
        int height = ResourceUtil.getDimensionPixelOffset(R.dimen.dialog_button_height);
        for (int i = 0; i < items.size(); i++) {
            Button item = new Button(getContext());
            item.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
            item.setText(items.get(i));
            item.setGravity(Gravity.CENTER);
            item.setTextColor(textColor);
            item.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            final int index = i;
            item.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Reports the item's position, so the first item is 0 and the third is 2, the
                    // same index the right button reports. Unlike the buttons, the listener runs
                    // before the dismiss.
                    if (listener != null) {
                        listener.click(CommonDialog.this, index);
                    }
                    dismiss();
                }
            });
            ViewUtils2.setBackground(item, ResourceUtil.getThemeDrawable(R.attr.attr_bg_selector, getOwnerActivity()));
            container.addView(item);
            // Puts a 1 px divider between items but none after the last, so three items get two
            // lines.
            if (i != items.size() - 1) {
                View line = new View(getContext());
                line.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
                line.setBackgroundColor(lineColor);
                container.addView(line);
            }
        }
        return this;
    }

    public CommonDialog setItems(List<? extends CharSequence> items) {
        if (items == null)
            return this;
        // One item gives a left button (index 0), two give left and mid buttons (0 and 1), and
        // three or more give menu rows; an empty list only shows the line.
        if (items.size() == 1) {
            setLeftButton(items.get(0).toString());
        } else if (items.size() == 2) {
            setLeftButton(items.get(0).toString());
            setMidButton(items.get(1).toString());
        } else if (items.size() >= 3) {
            setMenuItems(items);
        }
        setButtonLineVisible(true);
        return this;
    }

    public CommonDialog setTitleLineVisible(boolean visible) {
        findViewById(R.id.common_dialog_title_line).setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    public CommonDialog setButtonLineVisible(boolean visible) {
        findViewById(R.id.common_dialog_title_line2).setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    public CommonDialog setDismissable(boolean dismissable) {
        cancelable = dismissable;
        // setCancelable governs cancelling by the back key; the cancelable field governs
        // background taps.
        this.setCancelable(dismissable);
        return this;
    }

    @Override
    public void setCanceledOnTouchOutside(boolean cancel) {
        // Does not call super, so this only changes whether a background tap dismisses; the
        // window's own outside-touch setting is left as it was.
        cancelable = cancel;
    }

    public TextView getRightButton() {
        return rightButton;
    }

    @Override
    public void onClick(View view) {
        // Without a listener, a tap on the background dismisses even when cancelable is false.
        if (listener == null) {
            this.dismiss();
            return;
        }
        switch (view.getId()) {
            case R.id.common_dialog_background:
                if (cancelable) {
                    // Dismisses first, then reports 99, just as the buttons dismiss before they
                    // report 0, 1 or 2.
                    this.dismiss();
                    listener.click(this, 99);
                }
                break;
            case R.id.common_dialog_left_btn:
                this.dismiss();
                listener.click(this, 0);
                break;
            case R.id.common_dialog_mid_btn:
                this.dismiss();
                listener.click(this, 1);
                break;
            case R.id.common_dialog_right_btn:
                this.dismiss();
                listener.click(this, 2);
                break;
            default:
                break;
        }
    }

    /**
     * Anchors the dialog to the bottom, with a bottom margin of
     * (screen height - dialog height + n) / 2.
     */
    public void setDialogOffset(int n) {
        // Reads the current height, so call it after the dialog is laid out; before layout both
        // heights are 0. Example: screen 1920, dialog 600, n 100 gives margin (1920 - 600 + 100) /
        // 2 = 710, which is n / 2 above the centered position.
        FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams((int) DensityUtils.dp2px(282), dialogLayout.getHeight());
        flp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        flp.bottomMargin = (DensityUtils.getScreenHeight(context) - dialogLayout.getMeasuredHeight() + n) / 2;
        dialogLayout.setLayoutParams(flp);
        dialogLayout.invalidate();
    }

    @Override
    public void hide() {
        // Does not call super: only the background view becomes invisible, and the window stays
        // shown.
        background.setVisibility(View.INVISIBLE);
    }

    /**
     * 设置dialog的背景颜色
     */
    public void setBackgroundColorRes(int resid) {
        if (background != null) {
            background.setBackgroundColor(ResourceUtil.getColor(resid));
        }
    }

    public View getDialogView(){
        return dialogLayout;
    }

    public interface ButtonClickListener {

        /**
         * @param index left_btn or bottom left item is 0;
         * mid_btn is 1; right_btn is 2.
         * background is 99.
         */
        void click(CommonDialog dialog, int index);
    }
}
