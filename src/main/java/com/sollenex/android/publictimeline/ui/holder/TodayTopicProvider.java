/*
 * Binds a status or topic row by picking one of six card views held in the same layout. convert
 * parses the row's data into a PublicTimelineStatus and hides all six cards. It then works out the
 * shared text, weight and colour, and shows and binds a single card. The choice goes by offer,
 * then cover picture, then picture count. For one or two pictures, the text's width measured on a
 * hidden probe view picks among three card sizes. The adapter supplies the read state, and
 * userPrefs is handed to whichever card is shown.
 */
package com.sollenex.android.publictimeline.ui.holder;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.provider.BaseItemProvider;
import com.rensara.framework.base.GsonHolder;
import com.sollenex.android.R;
import com.sollenex.android.base.util.DensityUtils;
import com.sollenex.android.base.util.MessageDispatcher;
import com.sollenex.android.base.util.SNBHtmlUtil;
import com.sollenex.android.commonui.text.TextSizeUtil;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.community.model.PublicTimeline;
import com.sollenex.android.community.model.PublicTimelineStatus;
import com.sollenex.android.publictimeline.ui.adapter.PublicTimelineAdapterV2;
import com.sollenex.android.publictimeline.ui.view.TimeLineItemLayoutCase1;
import com.sollenex.android.publictimeline.ui.view.TimeLineItemLayoutCase4;
import com.sollenex.android.publictimeline.ui.view.TimeLineItemLayoutCase5;
import com.sollenex.android.publictimeline.ui.view.TimeLineItemLayoutCase6;
import com.sollenex.business.community.model.PublicTimelineCategory;

/**
 * A status or topic of the public timeline (categories 0 to 4 and 12), in one of its cards: an
 * offer (case 6), a cover picture (case 5), none or three and more pictures (case 4), or one or
 * two pictures beside text of up to one, two or more widths (cases 1 to 3, measured on a probe
 * line as the older list did). A title is bold, a description plain; read statuses are greyed.
 */
public class TodayTopicProvider extends BaseItemProvider<PublicTimeline, BaseViewHolder> implements FontSizeAwareProvider {

    private final Context context;
    private final PublicTimelineAdapterV2 adapter;
    private final PublicTimelineCategory category;
    private final MessageDispatcher userPrefs;
    /**
     * Not final because setFontSizeLevel replaces it; convert and measureWidthRatio both read the
     * current value.
     */
    private int fontSizeLevel;

    public TodayTopicProvider(Context context, PublicTimelineAdapterV2 adapter, PublicTimelineCategory category,
                              int fontSizeLevel, MessageDispatcher userPrefs) {
        this.context = context;
        this.adapter = adapter;
        this.category = category;
        this.fontSizeLevel = fontSizeLevel;
        this.userPrefs = userPrefs;
    }

    @Override
    public void setFontSizeLevel(int fontSizeLevel) {
        this.fontSizeLevel = fontSizeLevel;
    }

    @Override
    public void convert(BaseViewHolder helper, PublicTimeline timeline, int position) {
        PublicTimelineStatus status = GsonHolder.getGson().fromJson(timeline.getData(), PublicTimelineStatus.class);
        // Gson gives null for null or empty data, and the bind then stops before any card is
        // touched.
        if (status == null) {
            return;
        }
        TimeLineItemLayoutCase1 case1 = helper.getView(R.id.time_line_topic_item_case1);
        TimeLineItemLayoutCase1 case2 = helper.getView(R.id.time_line_topic_item_case2);
        TimeLineItemLayoutCase1 case3 = helper.getView(R.id.time_line_topic_item_case3);
        TimeLineItemLayoutCase4 case4 = helper.getView(R.id.time_line_topic_item_case4);
        TimeLineItemLayoutCase5 case5 = helper.getView(R.id.time_line_topic_item_case5);
        TimeLineItemLayoutCase6 case6 = helper.getView(R.id.time_line_topic_item_case6);
        // A recycled row may still show the previous item's card, so all six are hidden before
        // exactly one is made visible below.
        for (View card : new View[]{case1, case2, case3, case4, case5, case6}) {
            card.setVisibility(View.GONE);
        }

        // A non-empty topic title wins and is drawn bold from plain HTML. Otherwise the
        // description is formatted with links at the level's icon width and drawn in normal
        // weight.
        boolean titled = !TextUtils.isEmpty(status.getTopicTitle());
        Spanned text = titled ? Html.fromHtml(status.getTopicTitle())
                : SNBHtmlUtil.formatHtmlWithLinks(status.getTopicDesc(), context, true, TextSizeUtil.getIconWidth(fontSizeLevel));
        int style = titled ? Typeface.BOLD : Typeface.NORMAL;
        // Statuses the adapter reports as read get the level 4 text colour, and others get level
        // 1, both resolved from the current theme.
        int color = ResourceUtil.getThemeColor(adapter.isReaded(status.getStatusId(), false)
                ? R.attr.attr_text_level4_color : R.attr.attr_text_level1_color, context.getTheme());
        int pictures = status.getPic().length;

        // The offer is checked first, so a status with both an offer and a cover picture shows the
        // offer card.
        if (status.getOffer() != null) {
            case6.messageHandler = userPrefs;
            case6.setVisibility(View.VISIBLE);
            case6.bindTimeline(timeline, status, category, text, fontSizeLevel, color, style, 3);
        } else if (!TextUtils.isEmpty(status.getCoverPic())) {
            case5.messageHandler = userPrefs;
            case5.setVisibility(View.VISIBLE);
            case5.bindTimeline(timeline, status, category, text, fontSizeLevel, color, style, 3);
        } else if (pictures == 0 || pictures >= 3) {
            case4.messageHandler = userPrefs;
            case4.setVisibility(View.VISIBLE);
            case4.bindTimeline(timeline, status, category, text, fontSizeLevel, color, style, 3);
        } else {
            float ratio = measureWidthRatio(helper.getView(R.id.topic_text_line_count_test), text, style);
            // The bounds are inclusive: a ratio of 0.8 or exactly 1 picks case 1, 1.5 or exactly 2
            // picks case 2, and 2.3 picks case 3.
            TimeLineItemLayoutCase1 card = ratio <= 1 ? case1 : ratio <= 2 ? case2 : case3;
            card.messageHandler = userPrefs;
            card.setVisibility(View.VISIBLE);
            card.bindTimeline(timeline, status, category, text, fontSizeLevel, color, style);
        }
    }

    /** The text's width on one line over the width beside the picture (screen less 162 dp). */
    private float measureWidthRatio(TextView probe, Spanned text, int style) {
        // The probe takes the title size and the same weight as the shown text, so a description
        // is also measured at the title size.
        probe.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizeUtil.getTitleTextSize(fontSizeLevel));
        probe.setTypeface(null, style);
        // 138 + 24 makes 162 dp. On a 1080 px wide screen at density 3 this leaves 1080 − 486 =
        // 594 px, so text measuring 900 px gives a ratio near 1.52, which picks case 2.
        float maxWidth = DensityUtils.getScreenWidth(context) - DensityUtils.dpToPx(138 + 24);
        // measureText works on the plain characters from toString, so spans are ignored and the
        // text is measured as one unwrapped line.
        return probe.getPaint().measureText(text.toString()) / maxWidth;
    }

    @Override
    public int layout() {
        return R.layout.ptl_today_topic_item;
    }

    @Override
    public int viewType() {
        return 0;
    }
}
