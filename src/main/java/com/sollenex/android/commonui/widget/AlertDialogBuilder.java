/*
 * Wraps one platform Dialog built from a fixed layout and changes its views directly. Every
 * factory, static or on the Factory object, ends in the package-private constructor, which
 * inflates the layout, looks up the views and shows the dialog before returning. Text setters go
 * through showText, which hides a view for empty text and renders HTML-tagged strings. Button
 * setters go through setButton, which sets a click that calls the listener and then dismisses, and
 * recomputes the divider. Once the singleButton flag is set, every negative-button setter does
 * nothing.
 */
package com.sollenex.android.commonui.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.sollenex.android.commonui.R;
import com.sollenex.android.commonui.util.OnViewClickListener;

/**
 * The app's alert: a title, a message (HTML tags such as &lt;br&gt; are rendered), an optional
 * sub message and note, and up to two buttons, negative (left) and positive (right).
 * <p>
 * The dialog is shown as soon as it is created; every setter updates it in place and returns the
 * builder, so a chain needs no closing show(). A button click runs its listener and then dismisses
 * the dialog.
 */
public class AlertDialogBuilder {

    /** Instance access to the factory methods. */
    public static final Factory Companion = new Factory();
    /**
     * Companion, INSTANCE and factory all hold the same Factory object, so calls through any of
     * them behave alike.
     */
    public static final Factory INSTANCE = Companion;
    public static final Factory factory = Companion;

    /**
     * The single dialog this builder owns; it is created and shown once in the constructor, and
     * every setter edits it after that.
     */
    private final Dialog dialog;
    private final TextView titleView;
    private final LinearLayout contentLayout;
    private final TextView messageView;
    private final TextView subMessageView;
    private final TextView noteView;
    private final TextView negativeButton;
    private final TextView positiveButton;
    private final View buttonDivider;
    /**
     * Set only by singleButton and never cleared, so once it is true the negative button cannot
     * come back on this builder.
     */
    private boolean singleButton;

    /**
     * The view lookups must follow setContentView, or they would find no views in the dialog.
     */
    AlertDialogBuilder(Context context) {
        dialog = new Dialog(context);
        // Drops the platform title bar, so titleView from the layout is the only title.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.common_ui_alert_dialog);
        Window window = dialog.getWindow();
        // When there is a window, its default background is replaced by a transparent one, so only
        // the layout's own drawing shows around the content.
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // Outside taps do not cancel the dialog by default; setBackgroundClickDismiss turns that
        // on.
        dialog.setCanceledOnTouchOutside(false);
        titleView = dialog.findViewById(R.id.alert_dialog_title);
        contentLayout = dialog.findViewById(R.id.alert_dialog_content);
        messageView = dialog.findViewById(R.id.alert_dialog_message);
        subMessageView = dialog.findViewById(R.id.alert_dialog_sub_message);
        noteView = dialog.findViewById(R.id.alert_dialog_note);
        negativeButton = dialog.findViewById(R.id.alert_dialog_negative);
        positiveButton = dialog.findViewById(R.id.alert_dialog_positive);
        buttonDivider = dialog.findViewById(R.id.alert_dialog_button_divider);
        // The dialog is on screen before any text is set; later setters change it while it is
        // visible, and show() only brings it back after a dismiss.
        dialog.show();
    }

    // ---- factories

    public static AlertDialogBuilder create(Context context) {
        // All other factories lead here, so the constructor's setup and its immediate show apply
        // whichever name a caller uses.
        return new AlertDialogBuilder(context);
    }

    public static AlertDialogBuilder with(Context context) {
        return create(context);
    }

    public static AlertDialogBuilder createBuilder(Context context) {
        return create(context);
    }

    public static AlertDialogBuilder createAndShow(Context context) {
        return create(context);
    }

    public static AlertDialogBuilder newBuilder(Context context) {
        return create(context);
    }

    public static AlertDialogBuilder factory(Context context) {
        return create(context);
    }

    /** Static factory methods under the builder's other name. */
    public static class DialogBuilder {

        public static AlertDialogBuilder create(Context context) {
            return AlertDialogBuilder.create(context);
        }

        public static AlertDialogBuilder from(Context context) {
            return AlertDialogBuilder.create(context);
        }

        public static AlertDialogBuilder with(Context context) {
            return AlertDialogBuilder.create(context);
        }

        public static AlertDialogBuilder newBuilder(Context context) {
            return AlertDialogBuilder.create(context);
        }
    }

    /**
     * Builder adds nothing; DialogBuilder's static factories are reachable through it, so
     * Builder.create(context) is the same as AlertDialogBuilder.create(context).
     */
    public static class Builder extends DialogBuilder {
    }

    public static final class Factory {

        /**
         * Private, so the shared instance held by Companion is the only Factory there is.
         */
        private Factory() {
        }

        public AlertDialogBuilder create(Context context) {
            return AlertDialogBuilder.create(context);
        }

        public AlertDialogBuilder with(Context context) {
            return AlertDialogBuilder.create(context);
        }
    }

    // ---- title and texts

    public AlertDialogBuilder setTitle(CharSequence title) {
        titleView.setText(title);
        // Null or empty text hides the title row, and any non-empty title shows it again; e.g.
        // setTitle("") hides it, then setTitle("Notice") brings it back.
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        return this;
    }

    public AlertDialogBuilder setTitleText(CharSequence title) {
        return setTitle(title);
    }

    public AlertDialogBuilder title(CharSequence title) {
        return setTitle(title);
    }

    public AlertDialogBuilder withTitle(CharSequence title) {
        return setTitle(title);
    }

    /** A String with HTML tags is rendered as HTML; other text is shown as it is. */
    public AlertDialogBuilder setMessage(CharSequence message) {
        showText(messageView, message);
        return this;
    }

    public AlertDialogBuilder setContentText(CharSequence message) {
        return setMessage(message);
    }

    public AlertDialogBuilder setContent(CharSequence message) {
        return setMessage(message);
    }

    public AlertDialogBuilder content(CharSequence message) {
        return setMessage(message);
    }

    public AlertDialogBuilder message(CharSequence message) {
        return setMessage(message);
    }

    public AlertDialogBuilder withMessage(CharSequence message) {
        return setMessage(message);
    }

    public AlertDialogBuilder setSubMessage(CharSequence subMessage) {
        showText(subMessageView, subMessage);
        return this;
    }

    public AlertDialogBuilder auxContent(CharSequence subMessage) {
        return setSubMessage(subMessage);
    }

    public AlertDialogBuilder setNote(CharSequence note) {
        showText(noteView, note);
        return this;
    }

    public AlertDialogBuilder setLineSpacing(float add, float mult) {
        messageView.setLineSpacing(add, mult);
        return this;
    }

    public AlertDialogBuilder setContentGravity(int gravity) {
        messageView.setGravity(gravity);
        return this;
    }

    private static void showText(TextView view, CharSequence text) {
        // Null or empty text hides the view instead of showing an empty line; the old text stays
        // in the view but is not visible.
        if (TextUtils.isEmpty(text)) {
            view.setVisibility(View.GONE);
            return;
        }
        // The pattern needs a '<', then a letter or '/', then a closing '>'. With (?s), '.' also
        // matches line breaks, so "Line<br>two" and "a\n</b>" are parsed as HTML, while "a < b"
        // stays plain because a space follows '<'. Only String values are tested; a Spanned or
        // other CharSequence is set unchanged.
        if (text instanceof String && ((String) text).matches("(?s).*<[a-zA-Z/][^>]*>.*")) {
            text = Html.fromHtml((String) text);
        }
        view.setText(text);
        view.setVisibility(View.VISIBLE);
    }

    // ---- custom content

    /** Replaces the message area with the view. */
    public AlertDialogBuilder setView(View view) {
        // Everything in contentLayout is removed first, so the given view becomes its only child;
        // addContentView on its own appends after whatever is already there.
        contentLayout.removeAllViews();
        return addContentView(view);
    }

    public AlertDialogBuilder setContentView(View view) {
        return setView(view);
    }

    public AlertDialogBuilder addContentView(View view) {
        // Added views span the layout's width and take their own height.
        contentLayout.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return this;
    }

    // ---- buttons

    public AlertDialogBuilder setPositiveButton(String text) {
        return setPositiveButton(text, 0, null);
    }

    public AlertDialogBuilder setPositiveButton(String text, OnViewClickListener listener) {
        return setPositiveButton(text, 0, listener);
    }

    /** colorRes is a colour resource for the button text, or 0 for the default colour. */
    public AlertDialogBuilder setPositiveButton(String text, int colorRes, OnViewClickListener listener) {
        // A colorRes of 0 leaves the button's current text colour as it is, so a colour from an
        // earlier call is kept.
        setButton(positiveButton, text, colorRes, listener);
        return this;
    }

    public AlertDialogBuilder setRightButton(String text) {
        return setPositiveButton(text, 0, null);
    }

    public AlertDialogBuilder setRightButton(String text, OnViewClickListener listener) {
        return setPositiveButton(text, 0, listener);
    }

    public AlertDialogBuilder setConfirmButton(String text) {
        return setPositiveButton(text, 0, null);
    }

    public AlertDialogBuilder setConfirmButton(String text, OnViewClickListener listener) {
        return setPositiveButton(text, 0, listener);
    }

    public AlertDialogBuilder positiveButton(String text, OnViewClickListener listener) {
        return setPositiveButton(text, 0, listener);
    }

    public AlertDialogBuilder withPositiveButton(String text) {
        return setPositiveButton(text, 0, null);
    }

    public AlertDialogBuilder setConfirmText(String text) {
        return setPositiveButton(text, 0, null);
    }

    public AlertDialogBuilder setPositiveText(String text) {
        return setPositiveButton(text, 0, null);
    }

    public AlertDialogBuilder setButtonText(String text) {
        return setPositiveButton(text, 0, null);
    }

    public AlertDialogBuilder confirm(String text) {
        return setPositiveButton(text, 0, null);
    }

    public AlertDialogBuilder setNegativeButton(String text) {
        return setNegativeButton(text, 0, null);
    }

    public AlertDialogBuilder setNegativeButton(String text, OnViewClickListener listener) {
        return setNegativeButton(text, 0, listener);
    }

    /** In single-button mode the negative button stays hidden. */
    public AlertDialogBuilder setNegativeButton(String text, int colorRes, OnViewClickListener listener) {
        // While singleButton is set, the text, colour and listener passed here are all ignored,
        // and the negative button stays GONE.
        if (!singleButton) {
            setButton(negativeButton, text, colorRes, listener);
        }
        return this;
    }

    public AlertDialogBuilder setLeftButton(String text) {
        return setNegativeButton(text, 0, null);
    }

    public AlertDialogBuilder setLeftButton(String text, OnViewClickListener listener) {
        return setNegativeButton(text, 0, listener);
    }

    public AlertDialogBuilder setLeftButton(String text, int colorRes, OnViewClickListener listener) {
        return setNegativeButton(text, colorRes, listener);
    }

    public AlertDialogBuilder negativeButton(String text, OnViewClickListener listener) {
        return setNegativeButton(text, 0, listener);
    }

    public AlertDialogBuilder setCancelButton(String text) {
        return setNegativeButton(text, 0, null);
    }

    public AlertDialogBuilder setCancelText(String text) {
        return setNegativeButton(text, 0, null);
    }

    public AlertDialogBuilder setNegativeText(String text) {
        return setNegativeButton(text, 0, null);
    }

    /** Hides the negative button for good: the dialog keeps only the positive one. */
    public AlertDialogBuilder singleButton() {
        // The flag is set before hiding, so later negative setters skip the button. The divider is
        // recomputed because only the positive button can now be visible.
        singleButton = true;
        negativeButton.setVisibility(View.GONE);
        updateDivider();
        return this;
    }

    public AlertDialogBuilder asSingleButton() {
        return singleButton();
    }

    public AlertDialogBuilder setSingleButton(String text) {
        // Single-button mode is set first, so the positive button is the only one and the divider
        // stays hidden.
        return singleButton().setPositiveButton(text);
    }

    public AlertDialogBuilder showSingleButton(String text) {
        // show() only matters if the dialog was dismissed before; a fresh builder is already on
        // screen.
        return setSingleButton(text).show();
    }

    public AlertDialogBuilder showWithButton(String text) {
        return setSingleButton(text).show();
    }

    public AlertDialogBuilder showConfirm(String text) {
        return setSingleButton(text).show();
    }

    public AlertDialogBuilder showConfirmDialog(String text) {
        return setSingleButton(text).show();
    }

    public AlertDialogBuilder showWithConfirm(String text) {
        return setSingleButton(text).show();
    }

    private void setButton(TextView button, String text, int colorRes, final OnViewClickListener listener) {
        // Each call replaces the earlier click listener, so a button runs only the last listener
        // set for it.
        button.setText(text);
        button.setVisibility(View.VISIBLE);
        if (colorRes != 0) {
            button.setTextColor(ContextCompat.getColor(dialog.getContext(), colorRes));
        }
        // The dialog is dismissed after every click, with or without a listener. The dismiss comes
        // after the listener returns, so the listener still sees the dialog open.
        button.setOnClickListener(v -> {
            if (listener != null) {
                listener.onClick(v);
            }
            dialog.dismiss();
        });
        updateDivider();
    }

    private void updateDivider() {
        // The divider shows only when both buttons are VISIBLE. E.g. with the positive button set
        // and the negative one hidden by singleButton, the divider is GONE.
        boolean both = negativeButton.getVisibility() == View.VISIBLE
                && positiveButton.getVisibility() == View.VISIBLE;
        buttonDivider.setVisibility(both ? View.VISIBLE : View.GONE);
    }

    // ---- the dialog

    public AlertDialogBuilder setBackgroundClickDismiss() {
        // Undoes the constructor's setCanceledOnTouchOutside(false); an outside tap then cancels
        // the dialog, which reaches the listener given to setOnCancelListener.
        dialog.setCanceledOnTouchOutside(true);
        return this;
    }

    public AlertDialogBuilder setOnCancelListener(DialogInterface.OnCancelListener listener) {
        dialog.setOnCancelListener(listener);
        return this;
    }

    public AlertDialogBuilder setOnDismissListener(DialogInterface.OnDismissListener listener) {
        // Runs on every dismissal, including the one after each button click.
        dialog.setOnDismissListener(listener);
        return this;
    }

    /** The dialog is already built and shown; kept for chains that end with it. */
    public AlertDialogBuilder create() {
        return this;
    }

    public AlertDialogBuilder show() {
        // Keeps the dialog from being shown twice. After dismiss() or a button click, this shows
        // the same dialog again with all its settings.
        if (!dialog.isShowing()) {
            dialog.show();
        }
        return this;
    }

    public void dismiss() {
        // Closes the dialog without calling any button listener; show() can bring it back.
        dialog.dismiss();
    }
}
