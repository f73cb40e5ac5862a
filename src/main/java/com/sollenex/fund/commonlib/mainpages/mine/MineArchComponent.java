/*
 * Renders the "mine" page card that prompts opening a custodial account: an image, HTML text whose
 * links are restyled, and an optional action button. bindViewHolder hides the card when it has no
 * data and otherwise rebuilds the text so each link is replaced by URLSpanNoUnderline. That span
 * draws without an underline in the support color and, on click, posts a UrlEvent with this
 * component's source url instead of opening the link itself. The button is shown only when it has
 * text and is linked through bindUrlWithPageId.
 */
package com.sollenex.fund.commonlib.mainpages.mine;

import android.text.Html;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.sollenex.fund.commonlib.R;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.adapter.UrlClickDelegate;
import com.sollenex.fund.djbasiclib.model.event.UrlEvent;

/**
 * 我的页存管户开户Component
 */
public class MineArchComponent extends UrlClickDelegate<MineArchComponent.ArchViewHolder, MineArchComponent.ArchInfo> {
    /**
     * Plain data for one card; contentHtml may contain anchor tags that become clickable spans.
     */
    public static class ArchInfo {
        public String imageUrl;
        public String contentHtml;
        public String buttonText;
        public String buttonLink;
    }
    public static class ArchViewHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public SimpleDraweeView iconView;
        public TextView contentView;
        public TextView actionButton;

        public ArchViewHolder(View itemView) {
            super(itemView);
            this.rootView = itemView;

            iconView = itemView.findViewById(R.id.iv_arch);
            contentView = itemView.findViewById(R.id.tv_arch);
            // The view is cast to Button but stored as a TextView, since only text and click
            // binding are used.
            actionButton = (Button) itemView.findViewById(R.id.btn_arch);
        }
    }


    public MineArchComponent(String sourceUrl) {
        super(ArchInfo.class);
        this.url =sourceUrl;
    }

    @Override
    public ArchViewHolder createViewHolder(ViewGroup parent) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.page_mine_unopen_account, parent, false);
        return new ArchViewHolder(itemView);
    }

    @Override
    public void bindViewHolder(ArchViewHolder archViewHolder, ArchInfo archInfo) {
        // A null model hides the whole item, and the next non-null bind makes it visible again.
        if (archInfo == null) {
            archViewHolder.rootView.setVisibility(View.GONE);
            return;
        }
        archViewHolder.rootView.setVisibility(View.VISIBLE);
        archViewHolder.iconView.setImageURI(archInfo.imageUrl);

        // 替换链接样式为无下划线
        Spannable html = (Spannable) Html.fromHtml(archInfo.contentHtml);
        URLSpan[] urlSpanArr = html.getSpans(0, html.length(), URLSpan.class);
        for (URLSpan urlSpan : urlSpanArr) {
            int start = html.getSpanStart(urlSpan);
            int end = html.getSpanEnd(urlSpan);
            // Each span is removed and re-added over the same start and end, so the linked text is
            // unchanged and only its style and click handling differ.
            html.removeSpan(urlSpan);
            URLSpanNoUnderline span = new URLSpanNoUnderline(urlSpan.getURL(),url);
            html.setSpan(span, start, end, 0);
        }
        // Without a link movement method the spans would draw but would not receive taps.
        archViewHolder.contentView.setMovementMethod(LinkMovementMethod.getInstance());
        archViewHolder.contentView.setText(html);

        // No button text hides the button; text without a link clears the listener so a recycled
        // holder cannot keep an earlier bind's target.
        if (!TextUtils.isEmpty(archInfo.buttonText)) {
            archViewHolder.actionButton.setVisibility(View.VISIBLE);
            archViewHolder.actionButton.setText(archInfo.buttonText);
            if (!TextUtils.isEmpty(archInfo.buttonLink)) {
                bindUrlWithPageId(archViewHolder.actionButton, archInfo.buttonLink,url);
            } else {
                archViewHolder.actionButton.setOnClickListener(null);
            }
        } else {
            archViewHolder.actionButton.setVisibility(View.GONE);
        }
    }

    /**
     * Carries the source page url so link taps can be attributed when posted as UrlEvent.
     */
    static class URLSpanNoUnderline extends URLSpan {
        private final String source;
        public URLSpanNoUnderline(String url,String source) {
            super(url);
            this.source =source;
        }
        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
            // The parent sets link styling first; underline is then turned off and the color
            // overridden.
            ds.setColor(ResourceUtil.getColor(R.color.common_support_color));
        }

        @Override
        public void onClick(View widget) {
            // The tap is turned into a UrlEvent on the default EventBus rather than handled here.
            org.greenrobot.eventbus.EventBus.getDefault().post(new UrlEvent(getURL(),source));
        }
    }
}
