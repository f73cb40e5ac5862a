/*
 * Renders the topic header row: paragraph text with extra spacing between paragraphs, an optional
 * detail link, an optional source line, and a long-press that copies the text. createHolder
 * inflates item_fund_topic_header, and FundTopicHolder finds the three TextViews. bindItem
 * rebuilds the content into a spanned string and sets visibility from which fields are empty. The
 * inner ParagraphSpacingSpan enlarges line metrics at the joins that bindItem inserts.
 */
package com.sollenex.fund.quoation.topic.component;

import com.sollenex.fund.quoation.R;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Paint;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.LineHeightSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.text.span.SpannableBuilder;
import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.adapter.UrlClickDelegate;
import com.sollenex.fund.commonlib.fundutils.FundStringUtil;

public class FundTopicHeaderComponent extends UrlClickDelegate {
    public FundTopicHeaderComponent() {
        super(FundTopicHeaderData.class);
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup viewGroup) {
        return createHolder(viewGroup);
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, Object item) {
        bindItem((FundTopicHolder) holder, (FundTopicHeaderData) item);
    }

    public FundTopicHolder createHolder(ViewGroup parent) {
        View convertView = ViewInflater.inflate(R.layout.item_fund_topic_header, parent, false);
        return new FundTopicHolder(convertView);
    }

    public void bindItem(final FundTopicHolder holder, final FundTopicHeaderData data) {
        // When content is empty, titleText is not set here, so it keeps whatever text it showed
        // before.
        if (!TextUtils.isEmpty(data.content)) {
            SpannableBuilder builder = new SpannableBuilder();
            // Paragraphs are separated by a CRLF blank line. For example, "A\r\n\r\nB" splits into
            // "A" and "B", which become "A", then a "\n" carrying a ParagraphSpacingSpan, then
            // "B". Single CRLF breaks inside a paragraph stay as they are.
            String str[] = data.content.split("\r\n\r\n");
            int len = str.length;
            for (int i = 0; i < len; i++) {
                builder.append(str[i]);
                if (i != len - 1) {
                    // Each join gets a new span instance, because chooseHeight finds its own range
                    // by identity through getSpanStart(this) and getSpanEnd(this).
                    builder.append("\n", new ParagraphSpacingSpan());
                }
            }
            holder.titleText.setText(builder);
        }
        if (!TextUtils.isEmpty(data.title)) {
            holder.detailUrlText.setVisibility(View.VISIBLE);
            // The title string is what bindUrl receives for the detail link view. Empty title
            // hides that view entirely.
            bindUrl(holder.detailUrlText, data.title);
        } else {
            holder.detailUrlText.setVisibility(View.GONE);
        }
        if (TextUtils.isEmpty(data.source)) {
            holder.dataSourceText.setVisibility(View.GONE);
        } else {
            holder.dataSourceText.setVisibility(View.VISIBLE);
            holder.dataSourceText.setText(String.format("%s", data.source));
        }
        // The listener is replaced on every bind, so it follows the current item. It copies
        // data.content as received, CRLF separators included, rather than the rebuilt spanned
        // text.
        holder.titleText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                copyToClipboard(holder.itemView.getContext(), data.content);
                return true;
            }
        });
    }

    private void copyToClipboard(Context ctx, String content) {
        // Empty or null content copies nothing and shows no toast.
        if (FundStringUtil.isEmpty(content)) return;
        ClipboardManager cm = (ClipboardManager) ctx.getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setText(content);
        Toast.makeText(ctx.getApplicationContext(), "已复制当前内容", Toast.LENGTH_SHORT).show();
    }

    // Adds extra vertical space around the line break between paragraphs
    class ParagraphSpacingSpan implements LineHeightSpan {
        @Override
        public void chooseHeight(CharSequence charSequence, int start, int end, int spanstartvertical, int lineHeight, Paint.FontMetricsInt fm) {
            // Both paddings are 9 dp, converted to pixels on each call.
            int spacingBefore = ResourceUtil.dpToPx(9);
            int spacingAfter = ResourceUtil.dpToPx(9);

            Spanned spanned = (Spanned) charSequence;
            int spanStart = spanned.getSpanStart(this);
            int spanEnd = spanned.getSpanEnd(this);

            // The span covers only the joining newline, which ends a line. So the end check adds 9
            // dp below the last line of a paragraph. The start check matches only a line that
            // begins at that newline, such as one left by an empty paragraph.
            if (start == spanStart) {
                fm.ascent -= spacingBefore;
                fm.top -= spacingBefore;
            }
            if (end == spanEnd) {
                fm.descent += spacingAfter;
                fm.bottom += spacingAfter;
            }
        }
    }

    public static class FundTopicHolder extends RecyclerView.ViewHolder {
        public TextView titleText;
        public TextView dataSourceText;
        public TextView detailUrlText;

        public FundTopicHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.tv_title);
            detailUrlText = itemView.findViewById(R.id.tv_detail_url);
            dataSourceText = itemView.findViewById(R.id.tv_data_source);
        }

    }

    public static class FundTopicHeaderData {
        public String content;
        public String title;
        public String source;
    }
}
