/*
 * Shows one card per concept in a RecyclerView, with the concept name, a coloured percent, an
 * explanation text and one label for each top-ranked stock that the rank container has room for.
 * The list is handed in through setConcepts and read by getItemCount and onBindViewHolder, which
 * passes each item to ConceptViewHolder.bind. Tapping the name row opens the detail page for the
 * concept's industry code. Tapping a rank label opens the detail page for that stock's symbol.
 * Both go through StockDetailNavigator with the same extra key but different getSortCode
 * arguments.
 */
package com.sollenex.android.stockmodule.stockdetail.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sollenex.android.stockmodule.StockCodeMapper;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.click.DebouncedClickListener;
import com.sollenex.android.stockmodule.model.HSF10ConceptDetail;
import com.sollenex.android.stockmodule.model.HSF10ConceptTopRank;
import com.sollenex.gear.util.TextFormatter;
import com.sollenex.stock.StockDetailNavigator;
import com.sollenex.temp.stock.Stock;
import com.sollenex.util.PrivilegeConfig;

import java.util.List;

public class ConceptAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * May be null until setConcepts is called, and getItemCount reports zero rows in that case.
     */
    private List<HSF10ConceptDetail> concepts;
    private Context context;
    private String industryCode;
    /**
     * Singleton fetched once in the constructor and used by bind to pick the percent colour.
     */
    private PrivilegeConfig colorHelper;

    public ConceptAdapter(Context context, String industryCode) {
        this.context = context;
        this.industryCode = industryCode;
        this.colorHelper = PrivilegeConfig.getInstance();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_stock_detail_concept_content, parent, false);
        return new ConceptViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ConceptViewHolder) {
            // With a null list getItemCount returns zero, so binding is skipped instead of
            // dereferencing the list.
            if (concepts != null) {
                ((ConceptViewHolder) holder).bind(concepts.get(position));
            }
        }
    }

    @Override
    public int getItemCount() {
        return concepts != null && concepts.size() > 0 ? concepts.size() : 0;
    }

    /**
     * Only swaps the reference and sends no notification, so the caller has to refresh the adapter
     * for the RecyclerView to show the new list.
     */
    public void setConcepts(List<HSF10ConceptDetail> concepts) {
        this.concepts = concepts;
    }

    /**
     * Caches the views of one concept card; rank labels are children 1 onward of topRankContainer
     * and are matched to ranks by index.
     */
    public class ConceptViewHolder extends RecyclerView.ViewHolder {

        private TextView nameView;
        private TextView percentView;
        private TextView contentView;
        private TextView rankOneView;
        private TextView rankTwoView;
        private TextView rankThreeView;
        private LinearLayout topRankContainer;
        private LinearLayout nameRoot;

        public ConceptViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.concept_name);
            percentView = (TextView) itemView.findViewById(R.id.concept_percent);
            contentView = (TextView) itemView.findViewById(R.id.concept_content);
            topRankContainer = (LinearLayout) itemView.findViewById(R.id.top_rank_container);
            nameRoot = (LinearLayout) itemView.findViewById(R.id.name_root);
            rankOneView = (TextView) itemView.findViewById(R.id.top_rank_one);
            rankTwoView = (TextView) itemView.findViewById(R.id.top_rank_two);
            rankThreeView = (TextView) itemView.findViewById(R.id.top_rank_three);
        }
        /**
         * Replaces any earlier listener on nameRoot, so a recycled holder opens the industry of
         * the concept bound last.
         */
        private void bindIndustryClick(final String code) {
            nameRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    StockDetailNavigator.openStockDetail(context, new Stock(code),
                            "extra_come_from_type",
                            StockCodeMapper.getSortCode(2), null);
                }
            });
        }

        public void bind(final HSF10ConceptDetail concept) {
            // Each nullable text field falls back to "--". A null percent is shown as "--" but
            // coloured as if it were 0.0.
            nameView.setText(concept.getConceptName() == null ? "--" : concept.getConceptName());
            percentView.setText(concept.getPercent() == null ? "--" : TextFormatter.formatPercent(concept.getPercent()));
            percentView.setTextColor(colorHelper.resolveCode(concept.getPercent() == null ? 0.0 : concept.getPercent()));
            contentView.setText(concept.getConceptExplain() == null ? "--" : concept.getConceptExplain());
            // A null or empty rank list hides the whole container. Otherwise the container is
            // shown, its labels are filled, and then the leftover labels are cleared.
            if (concept.getTopRanks() != null && concept.getTopRanks().size() > 0) {
                topRankContainer.setVisibility(View.VISIBLE);
                for (int i = 0, count = concept.getTopRanks().size(); i < count; i++) {
                    final HSF10ConceptTopRank topRank = concept.getTopRanks().get(i);
                    // ViewGroup.getChildAt returns null for an index past the last child, so ranks
                    // beyond the number of labels are dropped by the null check. Example: with
                    // three rank labels and five ranks, children 1 to 3 are filled and ranks 4 and
                    // 5 are skipped.
                    TextView rankLabel = (TextView) topRankContainer.getChildAt(i + 1); // 1 (索引)表示计数从 1 开始
                    if (rankLabel != null) {
                        rankLabel.setText(topRank.getName());
                        rankLabel.setOnClickListener(new DebouncedClickListener() {
                            @Override
                            public void onSingleClick(View v) {
                                // The stock is built from the captured rank's symbol alone and
                                // opened with getSortCode(3), where the industry row uses
                                // getSortCode(2).
                                Stock stock = new Stock();
                                stock.setSymbol(topRank.getSymbol());
                                StockDetailNavigator.openStockDetail(context, stock, "extra_come_from_type",
                                        StockCodeMapper.getSortCode(3), null);
                            }
                        });
                    }
                }
                // Recycled holders may still carry names and listeners from a concept with more
                // ranks, so every label after the last filled one is emptied and made unclickable.
                // Example: with childCount 4 and one rank, child 1 stays set, children 2 and 3 are
                // cleared, and index 4 returns null and is skipped.
                for (int i = concept.getTopRanks().size(), count = topRankContainer.getChildCount(); i < count; i++) {
                    TextView rankLabel = (TextView) topRankContainer.getChildAt(i + 1);
                    if (rankLabel != null) {
                        rankLabel.setText("");
                        rankLabel.setOnClickListener(null);
                    }
                }
            } else {
                // Hidden labels keep their old text until a concept with ranks is bound again.
                topRankContainer.setVisibility(View.GONE);

            }
            // Bound in both branches, so the name row is clickable whether or not ranks are shown.
            bindIndustryClick(concept.getIndCode());
        }
    }

}
