/*
 * Shows explanation cards in a swipeable pager with a dot indicator. setCards builds a
 * PagerAdapter over the given list and sizes the indicator to the card count. It keeps the active
 * dot in step with the selected page and can open on a chosen card. Each card shows a title, an
 * optional formatted number and an optional bulleted detail list. show and dismiss pair applyDim
 * with resetDim.
 */
package com.sollenex.fund.commonlib.ui.dialog;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.sollenex.fund.commonlib.R;
import com.sollenex.fund.commonlib.fundutils.FundViewUtils;
import com.sollenex.fund.commonlib.ui.widget.CircleIndicator;
import com.sollenex.fund.commonlib.ui.widget.dialog.BaseDialog;

import java.util.ArrayList;
import java.util.List;

public class ExplainPagerDialog extends BaseDialog {
    ViewPager viewPager;
    CircleIndicator indicator;
    /**
     * Replaced by setCards; it starts as an empty list, so it is never null.
     */
    List<ExplainCard> cards = new ArrayList<>();

    public ExplainPagerDialog(Activity activity) {
        super(activity, R.style.NoBgDialogStyle);
        initWindow();
    }

    private void initWindow() {
        setContentView(LayoutInflater.from(getContext()).inflate(R.layout.explain_pager_card, null), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        viewPager = findViewById(R.id.vp_tips);
        indicator = findViewById(R.id.indicator);
    }

    @Override
    public void show() {
        super.show();
        applyDim();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        resetDim();
    }

    /**
     * A null or empty list returns at once and keeps any earlier cards and adapter. The adapter
     * reads the final parameter, not the field. A selectedPos outside 0..size-1 is ignored and the
     * pager shows its first page; for example, 3 cards with selectedPos 3 open on card 0.
     */
    public void setCards(final List<ExplainCard> cards, int selectedPos) {
        if (cards == null || cards.size() == 0) {
            return;
        }
        this.cards = cards;
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return cards.size();
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                // Each page is inflated fresh here and removed again in destroyItem, so page views
                // are not reused.
                ExplainCard card = cards.get(position);
                View inflate = LayoutInflater.from(container.getContext()).inflate(R.layout.explain_card_item, container, false);
                TextView titleText = inflate.findViewById(R.id.title);
                TextView numberText = inflate.findViewById(R.id.number);
                TextView detailText = inflate.findViewById(R.id.detail);
                titleText.setText(card.title);
                // A null number hides the number view with GONE. boldNumber chooses amount
                // formatting over percent formatting.
                if (card.number != null) {
                    numberText.setVisibility(View.VISIBLE);
                    if (card.boldNumber) {
                        FundViewUtils.setAmountText(numberText, card.number);
                    } else {
                        FundViewUtils.setPercentText(numberText, card.number);
                    }
                } else {
                    numberText.setVisibility(View.GONE);
                }
                // Details ["a","b"] become "· a\n· b\n". With no details the view turns INVISIBLE
                // and keeps its height.
                if (card.details != null && card.details.size() > 0) {
                    StringBuilder sb = new StringBuilder();
                    for (String detail: card.details) {
                        sb.append("· ");
                        sb.append(detail);
                        sb.append("\n");
                    }
                    detailText.setText(sb.toString());
                } else {
                    detailText.setVisibility(View.INVISIBLE);
                }
                container.addView(inflate);
                // The page view itself is returned as the key object, which is why
                // isViewFromObject compares by identity.
                return inflate;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
                return (o == view);
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Moves the active dot to the page the user lands on.
                indicator.setActivePos(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        indicator.setDrawableRes(R.drawable.round_yellow_ffac12, R.drawable.round_gray);
        indicator.setCircleCount(cards.size());
        // The bounds check keeps the pager from being asked for a page the adapter does not have.
        if (selectedPos < cards.size() && selectedPos >= 0) {
            viewPager.setCurrentItem(selectedPos);
        }
    }



    public static class ExplainCard {
        public String title;
        public List<String> details;
        public Double number;
        public boolean boldNumber;
    }
}
