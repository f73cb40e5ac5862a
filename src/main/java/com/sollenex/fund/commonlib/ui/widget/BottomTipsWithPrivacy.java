/*
 * Vertical footer that inflates the bottom tips layout and fills its privacy line with text of the
 * form "- sale policy & privacy policy -", whose two policy titles are clickable. Each click opens
 * a fixed article page through RouteManager using the host activity's window controller.
 */
package com.sollenex.fund.commonlib.ui.widget;

import android.content.Context;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.text.span.SpannableBuilder;
import com.sollenex.fund.commonlib.R;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.fundwindow.ActivityHandler;
import com.sollenex.fund.commonlib.ui.uiRouter.RouteManager;

public class BottomTipsWithPrivacy extends LinearLayout {
    TextView line0Text, privacyText;

    public BottomTipsWithPrivacy(Context context) {
        super(context);
        initView();
    }

    public BottomTipsWithPrivacy(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public BottomTipsWithPrivacy(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    void initView(){
        setOrientation(LinearLayout.VERTICAL);
        ViewInflater.inflate(R.layout.layout_about_bottom_tips, this);

        line0Text = (TextView) findViewById(R.id.tv_line_0);
        privacyText = (TextView) findViewById(R.id.tv_privacy);

        ResourceUtil.getString(R.string.bottom_privacy_desc);

        String privacyPolicy = ResourceUtil.getString(R.string.dj_privacy_policy);
        String salePolicy = ResourceUtil.getString(R.string.dj_sale_policy);

        SpannableBuilder privacyDetailBuilder = new SpannableBuilder("- ");
        // The empty updateDrawState keeps the span from applying the default link colour and
        // underline; the colour comes from the ForegroundColorSpan appended with it.
        ClickableSpan saleSpan = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
            }

            @Override
            public void onClick(View widget) {
                // Resolves the host activity at click time rather than when the view is built.
                RouteManager.getInstance().openUrlSimple(ActivityHandler.getInstance().getHostActivity().getWindowController(), "https://wealth.example/app/article-detail/646.html");
            }
        };
        // Both spans cover only the policy title, so the dashes and ampersand are not clickable.
        privacyDetailBuilder.append(salePolicy, saleSpan, new ForegroundColorSpan(ResourceUtil.getColor(R.color.common_support_color)));
        privacyDetailBuilder.append("&");

        ClickableSpan span = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
            }

            @Override
            public void onClick(View widget) {
                // Same routing as the sale span, to a different article page.
                RouteManager.getInstance().openUrlSimple(ActivityHandler.getInstance().getHostActivity().getWindowController(), "https://wealth.example/app/article-detail/976.html");
            }
        };
        privacyDetailBuilder.append(privacyPolicy, span, new ForegroundColorSpan(ResourceUtil.getColor(R.color.common_support_color)));
        privacyDetailBuilder.append(" -");
        // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpans.
        privacyText.setMovementMethod(LinkMovementMethod.getInstance());
        privacyText.setText(privacyDetailBuilder);
    }
}
