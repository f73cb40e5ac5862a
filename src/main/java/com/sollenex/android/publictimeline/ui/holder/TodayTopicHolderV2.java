/*
 * Shows a today-topic status in one of four layouts. bind decodes the timeline JSON into a
 * PublicTimelineStatus, hides all four layout views, and builds the title text and its colour. It
 * then shows and binds one layout: case 4 when there are no pictures or three or more, otherwise
 * case 1, 2 or 3, depending on how many available widths the title needs as measured on a hidden
 * TextView. The adapter and fragment are held weakly and are read during bind for the highlight
 * state and the screen width.
 */
package com.sollenex.android.publictimeline.ui.holder;

import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sollenex.android.R;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.commonui.text.TextSizeUtil;
import com.sollenex.android.base.util.DensityUtil;
import com.rensara.framework.base.GsonHolder;
import com.sollenex.android.base.util.SNBHtmlUtil;
import com.sollenex.android.base.util.TimelineActionListener;
import com.sollenex.android.community.model.PublicTimeline;
import com.sollenex.business.community.model.PublicTimelineCategory;
import com.sollenex.android.community.model.PublicTimelineStatus;
import com.sollenex.android.publictimeline.core.PublicTimelineItemFragmentV2;
import com.sollenex.android.publictimeline.ui.adapter.PublicTimelineAdapter2;
import com.sollenex.android.publictimeline.ui.view.TimeLineItemLayoutCase1;
import com.sollenex.android.publictimeline.ui.view.TimeLineItemLayoutCase2;
import com.sollenex.android.publictimeline.ui.view.TimeLineItemLayoutCase3;
import com.sollenex.android.publictimeline.ui.view.TimeLineItemLayoutCase4;

import java.lang.ref.WeakReference;

public class TodayTopicHolderV2 extends PublicTimelineHolder {
    /**
     * A hidden measuring view: its size and typeface are set to match the title before its paint
     * measures the text.
     */
    @BindView(R.id.topic_text_line_count_test)
    TextView textLineCountTest;
    @BindView(R.id.time_line_topic_item_case1)
    TimeLineItemLayoutCase1 timeLineTopicItemCase1;
    @BindView(R.id.time_line_topic_item_case2)
    TimeLineItemLayoutCase2 timeLineTopicItemCase2;
    @BindView(R.id.time_line_topic_item_case3)
    TimeLineItemLayoutCase3 timeLineTopicItemCase3;
    @BindView(R.id.time_line_topic_item_case4)
    TimeLineItemLayoutCase4 timeLineTopicItemCase4;

    int[] location = new int[2];

    /**
     * Weak references, so the holder does not keep the adapter or fragment alive; bind and
     * measureWidthRatio expect both to still be reachable.
     */
    WeakReference<PublicTimelineAdapter2> adapterRef;
    WeakReference<PublicTimelineItemFragmentV2> fragmentRef;

    public TodayTopicHolderV2(PublicTimelineAdapter2 adapter, PublicTimelineItemFragmentV2 fragment, ViewGroup parent, LayoutInflater mLayoutInflater) {
        itemView = mLayoutInflater.inflate(R.layout.ugc_timeline_today_hot_item_v2, parent, false);
        ButterKnife.bind(this, itemView);
        this.categoryType = CategoryType.TODAY_TOPIC;
        adapterRef = new WeakReference<>(adapter);
        fragmentRef = new WeakReference<>(fragment);
        itemView.setTag(this);
    }

    @Override
    public void bind(@NonNull final PublicTimelineItemFragmentV2 fragment, @NonNull PublicTimeline timeline, @NonNull PublicTimelineCategory category, int position, @NonNull ImageLoader imageLoader, @NonNull DisplayImageOptions imageOptions) {
        PublicTimelineStatus status = GsonHolder.getGson().fromJson(timeline.getData(), PublicTimelineStatus.class);
        // A null status leaves every view as the previous binding left it.
        if (status != null) {

            // The pic array must not be null here, since its length is read directly; an empty
            // array counts as zero pictures.
            int size = status.getPic().length;


            //初始化
            timeLineTopicItemCase1.setVisibility(View.GONE);
            // All four cases start hidden so that a reused holder never shows two layouts at once;
            // exactly one is made visible further down.
            timeLineTopicItemCase2.setVisibility(View.GONE);
            timeLineTopicItemCase3.setVisibility(View.GONE);
            timeLineTopicItemCase4.setVisibility(View.GONE);
            textLineCountTest.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizeUtil.getTitleTextSize(position));

            //判断text内容
            Spanned textTitle ;
            //话题title是否为空，为空则使用descText，否则title的优先级高
            if (TextUtils.isEmpty(status.getTopicTitle())) {
                // Only the description goes through the link-aware SNBHtmlUtil formatter; a title
                // is parsed with plain Html.fromHtml.
                textTitle =SNBHtmlUtil.formatHtmlWithLinks(status.getTopicDesc(), fragment.getContext(), true, TextSizeUtil.getIconWidth(position));
            } else {
                textTitle  = Html.fromHtml(status.getTopicTitle());
            }

            int textColor;
            //判断文本颜色
            if (adapterRef.get().isStatusHighlighted(status.getStatusId(), false)) {
                textColor = ResourceUtil.getThemeColor(R.attr.attr_text_level4_color, fragment.getContext().getTheme());
            } else {
                textColor = ResourceUtil.getThemeColor(R.attr.attr_text_level1_color, fragment.getContext().getTheme());
            }

            float textWidthRatio;
            //图片数量为0或者大于等于3的情况
            if (size == 0 || size >= 3) {
                timeLineTopicItemCase4.setVisibility(View.VISIBLE);
                timeLineTopicItemCase4.bind(timeline, status, category, imageLoader, imageOptions, textTitle, position, textColor);
            } else {

                //按文字宽度与可用宽度之比选择布局
                textLineCountTest.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizeUtil.getTitleTextSize(position));
                if (TextUtils.isEmpty(status.getTopicTitle())) {

                    // The measurement depends on typeface: bold glyphs are wider, so the same text
                    // gives a higher ratio as a title than as a description.
                    textLineCountTest.setTypeface(null, Typeface.NORMAL);
                    textWidthRatio = measureWidthRatio(textLineCountTest, textTitle);
                } else {
                    textLineCountTest.setTypeface(null, Typeface.BOLD);
                    textWidthRatio = measureWidthRatio(textLineCountTest, textTitle);
                }

                //图片数量为1或者2的情况
                if (textWidthRatio <= 1) {
                    timeLineTopicItemCase1.setVisibility(View.VISIBLE);
                    timeLineTopicItemCase1.bind(timeline, status, category, imageLoader, imageOptions, textTitle, position, textColor);
                } else if (textWidthRatio <= 2) {
                    timeLineTopicItemCase2.setVisibility(View.VISIBLE);
                    timeLineTopicItemCase2.bind(timeline, status, category, imageLoader, imageOptions, textTitle, position, textColor);

                } else {
                    timeLineTopicItemCase3.setVisibility(View.VISIBLE);
                    timeLineTopicItemCase3.bind(timeline, status, category, imageLoader, imageOptions, textTitle, position, textColor);
                }

            }
        }
    }

    /**
     * Returns the title's measured width divided by the screen width minus 162dp (138 + 24). On a
     * 1080px screen at density 3.0, 162dp is 486px, which leaves 594px. With no context the ratio
     * is fixed at 3, which always selects case 3.
     */
    private float measureWidthRatio(TextView textView, Spanned text) {
        float ratio;
        if (fragmentRef.get().getContext() == null) {
            ratio = 3;
        } else {
            // The view is visible only for the measurement and hidden again right after.
            // measureText works on the plain string, so span styling is ignored.
            textView.setVisibility(View.VISIBLE);
            float maxWidth = DensityUtil.getScreenWidth(fragmentRef.get().getContext()) - DensityUtil.dp2px(138 + 24);
            float textWidth = textView.getPaint().measureText(text.toString());
            textView.setVisibility(View.GONE);
            ratio = textWidth / maxWidth;
        }
        return ratio;
    }

    /**
     * Passes the listener to the holder and to all four layouts, because which layout is visible
     * changes from one bind to the next.
     */
    public void setActionListener(TimelineActionListener actionListener) {
        this.actionListener = actionListener;
        timeLineTopicItemCase1.actionListener = actionListener;
        timeLineTopicItemCase2.actionListener = actionListener;
        timeLineTopicItemCase3.actionListener = actionListener;
        timeLineTopicItemCase4.actionListener = actionListener;
    }

}
