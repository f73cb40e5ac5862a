/*
 * Builds the multi-type adapter for a topic fund list by registering ten delegates in its
 * constructor. These are three card components, a header, a tail, a category component, a types
 * delegate, a placeholder, a time-range tab and a margin delegate. The adapter keeps no fields of
 * its own. How each list item is matched to one of these delegates is decided by MultiTypeAdapter
 * and the delegates themselves.
 */
package com.sollenex.fund.quoation.detail.plan.adapter;

import android.content.Context;

import com.sollenex.fund.commonlib.adapter.MultiTypeAdapter;
import com.sollenex.fund.commonlib.adapter.PlaceholderDelegate;
import com.sollenex.fund.quoation.topic.component.FiscalCardComponent;
import com.sollenex.fund.quoation.topic.component.FundCardComponent;
import com.sollenex.fund.quoation.topic.component.FundTopicHeaderComponent;
import com.sollenex.fund.quoation.topic.component.LicaiCardComponent;
import com.sollenex.fund.quoation.topic.component.TimeRangeTabComponent;
import com.sollenex.fund.quoation.topic.component.TopicCategoryComponent;
import com.sollenex.fund.quoation.topic.component.TopicMarginDelegate;
import com.sollenex.fund.quoation.topic.component.TopicTailDelegate;
import com.sollenex.fund.quoation.topic.component.TopicTypesDelegate;

/**
 * 主题基金列表 adapter
 */

public class FundTopicAdapter extends MultiTypeAdapter {
    /**
     * The three card components are the only delegates that receive the context. The header, tail,
     * category, types, placeholder, tab and margin delegates are created without arguments.
     */
    public FundTopicAdapter(Context mContext) {
        FundCardComponent fundCardComponent = new FundCardComponent(mContext);
        addDelegate(fundCardComponent);

        LicaiCardComponent licaiCardComponent = new LicaiCardComponent(mContext);
        addDelegate(licaiCardComponent);

        FiscalCardComponent fiscalCardComponent = new FiscalCardComponent(mContext);
        addDelegate(fiscalCardComponent);

        FundTopicHeaderComponent fundTopicHeaderComponent = new FundTopicHeaderComponent();
        addDelegate(fundTopicHeaderComponent);

        TopicTailDelegate topicTailDelegate = new TopicTailDelegate();
        addDelegate(topicTailDelegate);

        TopicCategoryComponent topicCategoryComponent = new TopicCategoryComponent();
        addDelegate(topicCategoryComponent);
        TopicTypesDelegate topicTypesDelegate = new TopicTypesDelegate();
        addDelegate(topicTypesDelegate);
        // The placeholder delegate comes from the common adapter library rather than the topic
        // component package. It is registered along with the topic-specific delegates.
        PlaceholderDelegate placeholderDelegate = new PlaceholderDelegate();
        addDelegate(placeholderDelegate);
        TimeRangeTabComponent timeRangeTabComponent = new TimeRangeTabComponent();
        addDelegate(timeRangeTabComponent);
        TopicMarginDelegate marginDelegate = new TopicMarginDelegate();
        addDelegate(marginDelegate);
    }
}
