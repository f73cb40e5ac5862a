/*
 * Shows a list of concept entries in a RecyclerView, each row with the concept name, a colored
 * percent, an explanation and a few clickable top-ranked stock names. The list is handed in
 * through setConceptDetails and read by getItemCount and onBindViewHolder. Every row uses one
 * layout and one holder type. Binding a row makes a tap on a ranked name open stock detail for
 * that symbol, and a tap on the name area open the industry list for the concept.
 */
package com.sollenex.android.stock.adapter;

import android.content.Context;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.util.ChartScaler;
import com.sollenex.gear.util.TextFormatter;
import com.sollenex.android.stock.F10IndustryListActivity;
import com.sollenex.android.stockmodule.model.HSF10ConceptDetail;
import com.sollenex.android.stockmodule.model.HSF10ConceptTopRank;
import com.sollenex.android.stockmodule.stockdetail.StockDetailActivity;
import com.sollenex.temp.stock.Stock;

import java.util.List;

public class ConceptListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<HSF10ConceptDetail> conceptDetails;
    /**
     * Shared instance that maps a signed value to a text color; the percent label uses it.
     */
    private ChartScaler colorHelper;

    public ConceptListAdapter(Context context) {
        this.context = context;
        this.colorHelper = ChartScaler.getInstance();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_stock_detail_concept_content, viewGroup, false);
        return new ConceptViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        // onCreateViewHolder only ever builds ConceptViewHolder, so the type check holds for this
        // adapter's holders. The null guard skips binding when no list has been set.
        if (viewHolder instanceof ConceptViewHolder) {
            if (conceptDetails != null)
                ((ConceptViewHolder) viewHolder).bind(conceptDetails.get(i));
        }
    }

    @Override
    public int getItemCount() {
        // A null list and an empty list both give zero rows, so no position is bound against a
        // missing list.
        return (conceptDetails != null && conceptDetails.size() > 0) ? conceptDetails.size() : 0;
    }

    /**
     * Only the reference is replaced and no change is signalled here, so rows reflect the new list
     * once the RecyclerView next counts and binds.
     */
    public void setConceptDetails(List<HSF10ConceptDetail> conceptDetails) {
        this.conceptDetails = conceptDetails;
    }

    public class ConceptViewHolder extends RecyclerView.ViewHolder {
        private TextView conceptNameText;
        private TextView conceptPercentText;
        private TextView conceptContentText;
        private LinearLayout topRankContainer;
        private LinearLayout nameRoot;
        private TextView topRankOne;
        private TextView topRankTwo;
        private TextView topRankThree;

        public ConceptViewHolder(View view) {
            super(view);
            conceptNameText = view.findViewById(R.id.concept_name);
            conceptPercentText = view.findViewById(R.id.concept_percent);
            conceptContentText = view.findViewById(R.id.concept_content);
            topRankContainer = view.findViewById(R.id.top_rank_container);
            nameRoot = view.findViewById(R.id.name_root);
            topRankOne = view.findViewById(R.id.top_rank_one);
            topRankTwo = view.findViewById(R.id.top_rank_two);
            topRankThree = view.findViewById(R.id.top_rank_three);
        }

        public void bind(HSF10ConceptDetail conceptDetail) {
            conceptNameText.setText(conceptDetail.getConceptName());
            // One percent value drives both the formatted text and its color, so the sign and the
            // color stay in step.
            conceptPercentText.setText(TextFormatter.formatPercent(conceptDetail.getPercent().doubleValue()));
            conceptPercentText.setTextColor(colorHelper.colorFor(conceptDetail.getPercent().doubleValue()));
            conceptContentText.setText(conceptDetail.getConceptExplain());
            // Zero ranks, from a null or an empty list, hide the whole container in the else
            // branch.
            int topRankCount = conceptDetail.getTopRanks() != null ? conceptDetail.getTopRanks().size() : 0;
            if (conceptDetail.getTopRanks() != null && topRankCount > 0) {
                topRankContainer.setVisibility(View.VISIBLE);
                // child 0 of the container is skipped; rank entries start at index 1
                for (int i = 0; i < topRankCount; i++) {
                    HSF10ConceptTopRank conceptTopRank = conceptDetail.getTopRanks().get(i);
                    // Rank i goes to child i + 1. A rank with no matching child gets null from
                    // getChildAt and is skipped.
                    TextView textView = (TextView) topRankContainer.getChildAt(i + 1);
                    if (textView != null) {
                        textView.setText(conceptTopRank.getName());
                        // The listener captures this rank entry, so each name opens stock detail
                        // with a Stock that carries only that symbol.
                        textView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Stock stock = new Stock();
                                stock.setSymbol(conceptTopRank.getSymbol());
                                StockDetailActivity.start(context, stock);
                            }
                        });
                    }
                }
                // Children after the filled ones lose their text and listener, because a recycled
                // holder may still show names from an earlier concept. Example: two ranks and four
                // children clear indexes 3 and 4; index 4 is past the end, returns null and is
                // skipped.
                int childCount = topRankContainer.getChildCount();
                for (int i = topRankCount; i < childCount; i++) {
                    TextView textView = (TextView) topRankContainer.getChildAt(i + 1);
                    if (textView != null) {
                        textView.setText("");
                        textView.setOnClickListener(null);
                    }
                }
            } else {
                topRankContainer.setVisibility(View.GONE);
            }
            // Set on every bind so a recycled holder opens the industry list for its current
            // concept rather than an earlier one.
            bindIndustryClick(conceptDetail.getIndCode(), conceptDetail.getConceptName());
        }

        private void bindIndustryClick(String indCode, String conceptName) {
            nameRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    F10IndustryListActivity.start(context, indCode, conceptName);
                }
            });
        }
    }
}
