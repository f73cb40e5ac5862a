/*
 * Builds a themed, title-less modal dialog from one fixed layout and fills it through chained
 * setters: a title, a plain or link-bearing body, custom content views, up to three buttons, or a
 * vertical list of menu items. The constructor inflates the layout and caches its views, so any
 * setter can run right after construction and before show. Clicks from the buttons, the
 * background, the back key and the menu items all reach one OnItemClickListener as an index. The
 * cancelable flag, dismissOnClick, contentGravity and the resolved theme are shared state that
 * later setters and click handlers read.
 */
package com.sollenex.android.commonui.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.content.ContextCompat;

import com.rensara.framework.router.DefaultUrlOpener;
import com.sollenex.android.commonui.R;
import com.sollenex.android.commonui.theme2.DisplayUtils;

import java.util.List;

public class CommonDialog extends Dialog implements View.OnClickListener {
    private OnItemClickListener listener;
    private FrameLayout backgroundLayout;
    private LinearLayout dialogLayout;
    private TextView titleView;
    private RelativeLayout contentLayout;
    private TextView contentText;
    private TextView leftButton;
    private TextView rightButton;
    private TextView midButton;
    /**
     * Set by setDialogCancelable and setCanceledOnTouchOutside; it decides only whether a
     * background click dismisses and reports index 3.
     */
    private boolean cancelable;
    private boolean backgroundVisible;
    /**
     * Read only by menu-item clicks; the left, mid and right buttons dismiss whatever this holds.
     */
    private boolean dismissOnClick = true;
    /**
     * Zero means no gravity was chosen; a nonzero value is applied to body text views created
     * after it is set.
     */
    private int contentGravity;
    private final Context context;
    /**
     * Theme attributes for body text, menu text and divider colors are resolved against this, so
     * the dialog style applies on top of the caller's context.
     */
    private final Resources.Theme theme;

    public CommonDialog(Context context) {
        this(context, null);
    }

    public CommonDialog(Context context, OnItemClickListener listener) {
        super(context, R.style.Widget_CommonDialogTheme);
        this.context = context;
        // The wrapper exists only to obtain a theme with the dialog style applied; the views
        // themselves still use the plain context.
        ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(context, R.style.Widget_CommonDialogTheme);
        theme = contextThemeWrapper.getTheme();
        if (context instanceof Activity) {
            setOwnerActivity((Activity) context);
        }
        this.listener = listener;
        // The no-title feature must be requested before setContentView, or the window rejects it
        // once content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background lets the layout's own background view act as the
        // full-screen dim area.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.common_ui_widget_dialog);

        // Views must be looked up after setContentView, because every setter below dereferences
        // these cached fields.
        initViews();
    }

    private void initViews() {
        backgroundLayout = findViewById(R.id.common_dialog_background);
        // Clicks on the dim area go to onClick, where they dismiss only when cancelable is true or
        // no listener is set.
        backgroundLayout.setOnClickListener(this);
        backgroundLayout.setVisibility(View.VISIBLE);
        backgroundVisible = true;

        dialogLayout = findViewById(R.id.common_dialog);
        titleView = findViewById(R.id.common_dialog_title);
        contentLayout = findViewById(R.id.common_dialog_content);
        leftButton = findViewById(R.id.common_dialog_left_btn);
        midButton = findViewById(R.id.common_dialog_mid_btn);
        rightButton = findViewById(R.id.common_dialog_right_btn);
    }
    
    public static CommonDialog createWithListener(Context context, OnItemClickListener listener) {
        return new CommonDialog(context, listener);
    }

    public static CommonDialog create(Context context) {
        return new CommonDialog(context);
    }

    /**
     * A null or empty argument skips its setter, so that part keeps the visibility it has in the
     * layout.
     */
    public static CommonDialog createWithMessage(Context context, String title, String content, String leftButton, String rightButton) {
        CommonDialog dialog = new CommonDialog(context);
        if (!TextUtils.isEmpty(title)) {
            dialog.setTitleText(title);
        }
        if (!TextUtils.isEmpty(content)) {
            dialog.setContent(content);
        }
        if (!TextUtils.isEmpty(leftButton)) {
            dialog.setLeftButton(leftButton);
        }
        if (!TextUtils.isEmpty(rightButton)) {
            dialog.setRightButton(rightButton);
        }
        return dialog;
    }

    public CommonDialog setListener(OnItemClickListener listener) {
        this.listener = listener;
        return this;
    }

    public CommonDialog setTitleText(String title) {
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(title);
        return this;
    }

    /**
     * Each call adds another TextView to contentLayout, and contentText then refers to the newest
     * one. The body gets 12dp above, 16dp below and 20dp on each side.
     */
    public CommonDialog setContent(CharSequence content) {
        contentText = new TextView(context);
        contentText.setTextColor(DisplayUtils.getThemeColorFromTheme(R.attr.dialog_content_color, context, theme));
        contentText.setTextSize(14);
        contentText.setLineSpacing(0f, 1.25f);
        contentText.setText(content);
        // With no gravity stored, the text view keeps its default layout params and gravity.
        if (contentGravity != 0) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            contentText.setLayoutParams(params);
            contentText.setGravity(contentGravity);
        }
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        params.setMargins(0, (int) DisplayUtils.dipToPx(context, 12), 0, (int) DisplayUtils.dipToPx(context, 16));
        params.leftMargin = (int) DisplayUtils.dipToPx(context, 20);
        params.rightMargin = (int) DisplayUtils.dipToPx(context, 20);
        contentLayout.setLayoutParams(params);
        contentLayout.addView(contentText);

        contentLayout.setVisibility(View.VISIBLE);
        return this;
    }

    /**
     * Sets a body in which the first occurrence of action becomes a link opened through
     * DefaultUrlOpener and the first occurrence of phone becomes a dial link. Both strings must
     * occur in content, since indexOf gives -1 otherwise and the span range would start below
     * zero.
     */
    public CommonDialog setClickableContent(String content, String action, String phone) {
        contentText = new TextView(context);
        contentText.setTextColor(DisplayUtils.getThemeColorFromTheme(R.attr.dialog_content_color, context, theme));
        contentText.setTextSize(14);
        contentText.setLineSpacing(0f, 1.25f);
        if (contentGravity != 0) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            contentText.setLayoutParams(params);
            contentText.setGravity(contentGravity);
        }

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        params.setMargins(0, (int) DisplayUtils.dipToPx(context, 12), 0, (int) DisplayUtils.dipToPx(context, 16));
        params.leftMargin = (int) DisplayUtils.dipToPx(context, 20);
        params.rightMargin = (int) DisplayUtils.dipToPx(context, 20);
        contentLayout.setLayoutParams(params);
        contentLayout.addView(contentText);

        contentLayout.setVisibility(View.VISIBLE);

        SpannableStringBuilder spannableString = new SpannableStringBuilder(content);
        int actionStartIndex = content.indexOf(action);
        int phoneStartIndex = content.indexOf(phone);

        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                // The action string itself is what is opened, and the dialog closes after the link
                // is followed.
                DefaultUrlOpener.INSTANCE.open(view.getContext(), action);
                dismiss();
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(ContextCompat.getColor(contentText.getContext(),
                        R.color.primary_blue));
                ds.setUnderlineText(false);
            }
        }, actionStartIndex, actionStartIndex + action.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                // ACTION_DIAL only opens the dialer with the number filled in; the call is not
                // placed.
                Intent intent = new Intent(
                        Intent.ACTION_DIAL,
                        Uri.parse("tel:" + phone)
                );
                getContext().startActivity(intent);
                dismiss();
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(ContextCompat.getColor(contentText.getContext(),
                        R.color.primary_blue));
                // The phone link is underlined while the action link above is not; both are drawn
                // in primary_blue.
                ds.setUnderlineText(true);
            }
        }, phoneStartIndex, phoneStartIndex + phone.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        contentText.setText(spannableString);
        // Without LinkMovementMethod the TextView would not route taps to the ClickableSpans.
        contentText.setMovementMethod(LinkMovementMethod.getInstance());
        return this;
    }

    /**
     * Stores the gravity for later body calls and also applies it at once to the newest body text,
     * if one exists.
     */
    public CommonDialog setContentGravity(int gravity) {
        contentGravity = gravity;
        if (contentText != null) {
            contentText.setGravity(gravity);
        }
        return this;
    }

    /**
     * A one-argument overload separate from Dialog's addContentView(View, LayoutParams). It resets
     * contentLayout to match-width, wrap-height params with no margins, which replaces any margins
     * setContent set.
     */
    public CommonDialog addContentView(View view) {
        contentLayout.addView(view);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        contentLayout.setLayoutParams(params);
        contentLayout.setVisibility(View.VISIBLE);
        return this;
    }

    public CommonDialog setLeftButton(String title) {
        // The button row container starts hidden; showing any button reveals it.
        findViewById(R.id.common_dialog_button_view).setVisibility(View.VISIBLE);
        leftButton.setText(title);
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setOnClickListener(this);
        return this;
    }

    public CommonDialog setLeftButtonTextColor(int color) {
        leftButton.setTextColor(color);
        return this;
    }

    public CommonDialog setRightButton(String title) {
        findViewById(R.id.common_dialog_button_view).setVisibility(View.VISIBLE);
        // The right divider is shown together with the right button.
        findViewById(R.id.common_dialog_button_line_right).setVisibility(View.VISIBLE);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setOnClickListener(this);
        rightButton.setText(title);
        return this;
    }

    public CommonDialog setRightButtonTextColor(int color) {
        rightButton.setTextColor(color);
        return this;
    }

    public CommonDialog setMidButton(String title) {
        findViewById(R.id.common_dialog_button_view).setVisibility(View.VISIBLE);
        // The mid button brings in the left divider, which separates it from the left button.
        findViewById(R.id.common_dialog_button_line_left).setVisibility(View.VISIBLE);
        midButton.setVisibility(View.VISIBLE);
        midButton.setOnClickListener(this);
        midButton.setText(title);
        return this;
    }

    public CommonDialog setDismissOnClick(boolean dismissOnClick) {
        this.dismissOnClick = dismissOnClick;
        return this;
    }

    public CommonDialog setMenuItems(final List<? extends CharSequence> items) {
        // R.attr.dialog_title_color is a theme attribute id, not a color value;
        // setMenuItemsWithColor resolves it against the dialog theme.
        return setMenuItemsWithColor(items, R.attr.dialog_title_color);
    }

    /**
     * Appends one transparent full-width button per item to the menu container, each of
     * dialog_button_height in pixels, with a 1px themed divider between neighbours. For three
     * items that gives button, line, button, line, button. The color argument must be a theme
     * attribute id. Calling it again adds more rows.
     */
    public CommonDialog setMenuItemsWithColor(final List<? extends CharSequence> items, int color) {

        LinearLayout container = findViewById(R.id.menu_items_container);
        container.setVisibility(View.VISIBLE);
        container.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        ));
        // The dimension is already in pixels, so it is applied below with COMPLEX_UNIT_PX to avoid
        // scaling it a second time.
        float textSize = context.getResources().getDimensionPixelSize(R.dimen.dialog_button_text_size);
        int height = context.getResources().getDimensionPixelOffset(R.dimen.dialog_button_height);
        for (int i = 0; i < items.size(); i++) {
            Button btn = new Button(getContext());
            btn.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    height
            ));
            btn.setText(items.get(i));
            btn.setGravity(Gravity.CENTER);
            btn.setTextColor(DisplayUtils.getThemeColorFromTheme(color, context, theme));
            btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            // A copy of the loop index for the click handler; item i reports index i to the
            // listener.
            int position = i;
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.click(CommonDialog.this, position);
                    }
                    // The listener runs before the dismiss here, the reverse of the three fixed
                    // buttons.
                    if (dismissOnClick) {
                        CommonDialog.this.dismiss();
                    }
                }
            });
            btn.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
            container.addView(btn);
            if (i != items.size() - 1) {
                View line = new View(getContext());
                line.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        1
                ));
                line.setBackgroundColor(DisplayUtils.getThemeColorFromTheme(R.attr.dialog_line_color, context, theme));
                container.addView(line);
            }
        }
        return this;
    }

    /**
     * One item fills only the left button, two fill the left and mid buttons, and three or more
     * become menu rows. A null or empty list changes nothing.
     */
    public CommonDialog setButtons(final List<? extends CharSequence> items) {
        if (items == null) {
            return this;
        }
        if (items.size() == 1) {
            setLeftButton(items.get(0).toString());
        } else if (items.size() == 2) {
            setLeftButton(items.get(0).toString());
            // The second item goes to the mid button, so its click reports index 1, not 2.
            setMidButton(items.get(1).toString());
        } else if (items.size() >= 3) {
            setMenuItems(items);
        }
        return this;
    }

    public CommonDialog setMidButtonTextColor(int color) {
        midButton.setTextColor(color);
        return this;
    }

    /**
     * Only hides the line; passing true leaves its current visibility as it is.
     */
    public CommonDialog setTitleLineVisible(boolean visible) {
        if (!visible) {
            findViewById(R.id.common_dialog_title_line).setVisibility(View.GONE);
        }
        return this;
    }

    public CommonDialog setTitleLine2Visible(boolean visible) {
        if (!visible) {
            findViewById(R.id.common_dialog_title_line2).setVisibility(View.GONE);
        }
        return this;
    }

    /**
     * Updates both the field read by background clicks and Dialog's own cancelable state, which
     * governs the back key.
     */
    public CommonDialog setDialogCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        this.setCancelable(cancelable);
        return this;
    }

    /**
     * Does not call Dialog's version; it only stores the flag that onClick checks for background
     * taps.
     */
    @Override
    public void setCanceledOnTouchOutside(boolean cancel) {
        this.cancelable = cancel;
    }

    public TextView getLeftButton() {
        return leftButton;
    }

    public TextView getRightButton() {
        return rightButton;
    }

    public TextView getContentText() {
        return contentText;
    }

    public TextView getTitleView() {
        return titleView;
    }

    /**
     * Indexes reported: 0 left, 1 mid, 2 right, 3 background when cancelable. Each case dismisses
     * first, then notifies. With no listener set, any click dismisses, including the background
     * whatever cancelable holds.
     */
    @Override
    public void onClick(View v) {
        if (listener == null) {
            dismiss();
            return;
        }
        if (v.getId() == R.id.common_dialog_left_btn) {
            dismiss();
            listener.click(this, 0);
        } else if (v.getId() == R.id.common_dialog_mid_btn) {
            dismiss();
            listener.click(this, 1);
        } else if (v.getId() == R.id.common_dialog_right_btn) {
            dismiss();
            listener.click(this, 2);
        } else if (v.getId() == R.id.common_dialog_background && cancelable) {
            dismiss();
            listener.click(this, 3);
        }
    }

    public interface OnItemClickListener {
        void click(CommonDialog dialog, int index);
    }

    /**
     * Pins the dialog 282dp wide at the bottom center of its parent frame, with a bottom margin of
     * (screenHeight - dialogHeight + viewHeight) / 2. With a 2000px screen, a 400px dialog and
     * viewHeight 200, the margin is (2000 - 400 + 200) / 2 = 900, which is 100px above the 800
     * that would center it. The dialog must already be laid out, because its height and measured
     * height are 0 before measuring.
     */
    public void updateDialogPosition(int viewHeight) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                (int) DisplayUtils.dipToPx(context, 282), dialogLayout.getHeight());
        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        int dialogHeight = dialogLayout.getMeasuredHeight();
        int screeHeight = DisplayUtils.getScreenHeight(context);
        int bottomMargin = (screeHeight - dialogHeight + viewHeight) / 2;
        params.bottomMargin = bottomMargin;
        dialogLayout.setLayoutParams(params);
        dialogLayout.invalidate();
    }

    @Override
    public void hide() {
        // The dim background is hidden along with the window, and show turns it back on.
        backgroundLayout.setVisibility(View.INVISIBLE);
        super.hide();
    }

    @Override
    public void show() {
        backgroundLayout.setVisibility(View.VISIBLE);
        super.show();
    }

    public View getDialogLayout() {
        return dialogLayout;
    }

    /**
     * Reports index 3 before the default back handling, and does so whether or not the dialog is
     * cancelable.
     */
    @Override
    public void onBackPressed() {
        if (listener != null) {
            listener.click(this, 3);
        }
        super.onBackPressed();
    }
}
