/*
 * Binds a list of Cube items to card rows inflated from cube_list_item, and each row keeps a
 * CubeViewHolder in its tag. getView reuses or creates a row, then passes the cube to bindCube
 * along with the adapter-wide gain type and the two display flags. bindCube fills in the header
 * color, tag chips, title, avatar, gain figure, owner, follower count, market badge, action button
 * and recommend reason. Clicks on the card, buy button or follow icon go to the
 * OnCubeActionListener that the holder copied when its row was first inflated, so setListener has
 * to run before rows are created for those rows to use it.
 */
package com.sollenex.android.cube.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rensara.framework.image.view.NetImageView;
import com.sollenex.android.R;
import com.sollenex.android.base.util.DensityUtils;
import com.sollenex.android.base.util.ImageLoader;
import com.sollenex.android.base.util.CubeHelper;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.base.util.ViewUtils2;
import com.sollenex.gear.common.BaseGroupAdapter;
import com.sollenex.business.community.model.UserVerifyType;
import com.sollenex.android.cube.model.Cube;
import com.sollenex.android.cube.model.CubeCalGainType;
import com.sollenex.android.stockmodule.model.Market;
import com.sollenex.util.StockUtils;
import com.sollenex.gear.util.TextFormatter;

public class CubeCardAdapter extends BaseGroupAdapter<Cube> {

    private LayoutInflater inflater;
    /**
     * Selects which gain figure and label every row shows. It is TOTAL until setGainType changes
     * it, and any value other than DAILY or MONTHLY also shows the total figure.
     */
    private CubeCalGainType gainType = CubeCalGainType.TOTAL;
    private OnCubeActionListener listener;
    /**
     * Both flags start true and are passed unchanged into each bindCube call. showFollowButton
     * decides between the buy button and the follow icon on tradable markets, and
     * showRecommendReason decides between the top and bottom reason text.
     */
    private boolean showFollowButton = true;
    private boolean showRecommendReason = true;

    public CubeCardAdapter(Context context) {
        super(context);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A null convertView means no recycled row is available, so a new row and its holder are
        // inflated; otherwise the holder already in the tag is reused and rebound.
        if (convertView == null) {
            convertView = createView(parent);
        }

        Cube cube = (Cube) getItem(position);
        CubeViewHolder holder = (CubeViewHolder) convertView.getTag();
        // Any error while binding, such as Color.parseColor rejecting a style color string, is
        // logged rather than thrown. The row is then returned with only the fields set before the
        // failure, and the rest may still hold values from its previous item.
        try {
            holder.bindCube(cube, gainType, showFollowButton, showRecommendReason);
        } catch (Throwable t) {
            ToastUtils.logException(new Exception(t));
        }

        return convertView;
    }

    private View createView(ViewGroup parent) {
        View view = inflater.inflate(R.layout.cube_list_item, parent, false);
        // The holder captures the listener field as it is at inflation time, so rows created
        // before a later setListener call keep the old value, which may be null.
        view.setTag(new CubeViewHolder().bind(view, inflater, listener));
        return view;
    }

    /**
     * Puts the given cube at the index of the first item with the same id, so list order is kept;
     * if no id matches, the list is left untouched.
     */
    public void updateCube(Cube cube) {
        for (int i = 0; i < getItems().size(); i++) {
            if (((Cube) getItems().get(i)).getId() == (cube.getId())) {
                getItems().remove(i);
                getItems().add(i, cube);
                break;
            }
        }
    }

    /**
     * Affects rows bound after this call; rows already on screen keep their old figure until they
     * are rebound.
     */
    public void setGainType(CubeCalGainType gainType) {
        this.gainType = gainType;
    }


    /**
     * Holds one card's view references so that rebinding does not repeat findViewById. bind must
     * run before bindCube, because bindCube needs the inflater and tagContainer set there.
     */
    public static class CubeViewHolder {
        View header;
        TextView title;
        NetImageView profileIcon;
        TextView followedText;
        LinearLayout tagContainer;
        TextView recommendReason;
        TextView recommendReasonBottom;

        TextView rowValue;
        TextView rowValueLabel;
        TextView ownerName;

        ImageView followIcon;
        TextView buyButton;
        RelativeLayout itemContainer;
        OnCubeActionListener listener;
        ImageView verifyIcon;
        TextView marketText;
        LayoutInflater inflater;

        public CubeViewHolder bind(View view, LayoutInflater inflater, OnCubeActionListener listener) {
            header = view.findViewById(R.id.header);
            title = (TextView) view.findViewById(R.id.title);
            rowValue = (TextView) view.findViewById(R.id.row_value);
            rowValueLabel = (TextView) view.findViewById(R.id.row_value_label);
            followIcon = (ImageView) view.findViewById(R.id.follow);
            buyButton = (TextView) view.findViewById(R.id.btn_buy_cube);
            ownerName = (TextView) view.findViewById(R.id.owner_name);
            verifyIcon = (ImageView) view.findViewById(R.id.verify_icon);
            followedText = (TextView) view.findViewById(R.id.text_followed);
            profileIcon = (NetImageView) view.findViewById(R.id.user_profile_icon);
            tagContainer = (LinearLayout) view.findViewById(R.id.tags);
            itemContainer = (RelativeLayout) view.findViewById(R.id.cube_item_container);
            marketText = (TextView) view.findViewById(R.id.text_market);
            recommendReason = (TextView) view.findViewById(R.id.recommend_reason);
            recommendReasonBottom = (TextView) view.findViewById(R.id.recommend_reason_bottom);
            this.listener = listener;
            this.inflater = inflater;
            return this;
        }

        private View createTagView(String tagName) {
            TextView textView = (TextView) inflater.inflate(R.layout.cube_tag_gray, tagContainer, false);
            textView.setText(tagName);
            return textView;
        }

        public void bindCube(final Cube cube, CubeCalGainType gainType, boolean showFollowButton, boolean showRecommendReason) {
            // Recycled rows still hold the previous cube's chips, so those are cleared before new
            // ones are added.
            tagContainer.removeAllViews();
            // The header gets an anti-aliased oval filled with getColor0(); with no style, the
            // header keeps whatever background it already has.
            if (cube.getStyle() != null) {
                int[] colors = {
                        Color.parseColor(cube.getStyle().getColor0()),
                        Color.parseColor(cube.getStyle().getColor1())
                };
                ShapeDrawable shapeDrawable = new ShapeDrawable(new OvalShape());
                shapeDrawable.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
                shapeDrawable.getPaint().setColor(colors[0]);
                ViewUtils2.setBackground(header, shapeDrawable);
            }
            if (cube.getTag() != null && cube.getTag().size() > 0) {
                for (int i = 0; i < cube.getTag().size(); i++) {
                    String tag = (String) cube.getTag().get(i);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    // The first chip has no left margin and each later chip gets 5dp, converted to
                    // pixels, so space appears only between chips.
                    params.setMargins(i == 0 ? 0 : (int) DensityUtils.dp2px(header.getContext(), 5), 0, 0, 0);
                    tagContainer.addView(createTagView(tag), params);
                }
            }
            title.setText(cube.getName());
            String icon = cube.getOwner().getProfileDefaultImageUrl();
            ImageLoader.load(profileIcon, icon);
            double gainPercent;
            int dailyText;
            // Picks the figure and its label string together: DAILY and MONTHLY use their own
            // values, and anything else uses the total gain.
            if (gainType == CubeCalGainType.DAILY) {
                gainPercent = cube.getDailyGain();
                dailyText = R.string.cube_daily_change_percent;
            } else if (gainType == CubeCalGainType.MONTHLY) {
                gainPercent = cube.getMonthlyGain();
                dailyText = R.string.cube_monthly_change_percent;
            } else {
                gainPercent = cube.getTotalGain();
                dailyText = R.string.cube_total_change_percent;
            }
            rowValue.setText(formatGain(gainPercent));
            rowValueLabel.setText(dailyText);
            ownerName.setText(cube.getOwner().getScreenName());

            // Only ADVISER owners show the verify badge; the explicit GONE resets a recycled row
            // that showed one before.
            if (cube.getOwner().getVerifyType() == UserVerifyType.ADVISER) {
                verifyIcon.setVisibility(View.VISIBLE);
            } else {
                verifyIcon.setVisibility(View.GONE);
            }

            followedText.setText(formatFollowerCount(String.valueOf(cube.getFollowerCount())));

            // A new click handler is set on each bind so that it refers to this row's current
            // cube, not the cube the recycled view showed before.
            itemContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClicked(cube);
                    }
                }
            });

            // The market code is upper-cased and looked up by name to get the badge text and
            // background resource.
            Market market = Market.valueOf(cube.getMarket().toUpperCase());
            marketText.setText(market.description());
            marketText.setBackgroundResource(CubeHelper.getMarketBackground(market));

            if (cube.isFollowing()) {
                followIcon.setImageResource(R.drawable.button_icon_checked);
            } else {
                followIcon.setImageResource(R.drawable.button_icon_add);
            }

            // The buy button replaces the follow icon only when the market is tradable and
            // showFollowButton is true; otherwise the follow icon shows, with the checked or add
            // image chosen above. Each branch sets the visibility of both views because rows are
            // recycled.
            if (StockUtils.isTradableMarket(cube.getMarket()) && showFollowButton) {
                buyButton.setVisibility(View.VISIBLE);
                followIcon.setVisibility(View.GONE);
                buyButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onBuyClicked(cube);
                        }
                    }
                });
            } else {
                buyButton.setVisibility(View.GONE);
                followIcon.setVisibility(View.VISIBLE);
                followIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onFollowClicked(cube);
                        }
                    }
                });
            }

            // Three cases: a non-empty reason goes to the top text when showRecommendReason is
            // true, or to the bottom text with an orange prefix when it is false; an empty or null
            // reason hides both.
            if (!TextUtils.isEmpty(cube.getRecommendReason()) && showRecommendReason) {
                recommendReason.setText(cube.getRecommendReason());
                recommendReason.setVisibility(View.VISIBLE);
                recommendReasonBottom.setVisibility(View.GONE);
            } else if (!TextUtils.isEmpty(cube.getRecommendReason()) && !showRecommendReason) {
                recommendReasonBottom.setText(TextFormatter.createColoredPrefix("点评：", cube.getRecommendReason(), "#ff7700"));
                recommendReason.setVisibility(View.GONE);
                recommendReasonBottom.setVisibility(View.VISIBLE);
            } else {
                recommendReason.setVisibility(View.GONE);
                recommendReasonBottom.setVisibility(View.GONE);
            }
        }

        /**
         * Formats to two decimals and, when the text is at most five characters, enlarges
         * everything before the last three characters (the dot and decimals) to 24dp. For 3.14159
         * the text is "3.14" with "3" enlarged, for -1.5 it is "-1.50" with "-1" enlarged, and
         * 123.4 gives "123.40", six characters, left at normal size.
         */
        public static CharSequence formatGain(double value) {
            SpannableStringBuilder formatted = new SpannableStringBuilder();
            formatted.append(String.format("%.2f", value));
            // Short values get their integer part enlarged
            if (formatted.length() <= 5) {
                formatted.setSpan(
                        new AbsoluteSizeSpan(24, true),
                        0, formatted.length() - 3,
                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }

            return formatted;
        }

        /**
         * Builds "主理  N人关注" with only the count and the 人 after it in gray #666666; for "128" the
         * gray span covers "128人". The span is set before 关注 is appended, so that suffix keeps the
         * default color.
         */
        public static CharSequence formatFollowerCount(String followedText) {
            SpannableStringBuilder formatted = new SpannableStringBuilder();
            formatted.append("主理").append("  ");
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#666666"));
            int start = formatted.length();
            formatted.append(followedText).append("人");
            formatted.setSpan(colorSpan, start, formatted.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            formatted.append("关注");

            return formatted;
        }
    }

    /**
     * Callbacks for card taps, each receiving the cube bound to the row at tap time; no call is
     * made when the holder's listener is null.
     */
    public interface OnCubeActionListener {
        void onFollowClicked(Cube cube);
        void onBuyClicked(Cube cube);
        void onItemClicked(Cube cube);
    }

    public void setListener(OnCubeActionListener listener) {
        this.listener = listener;
    }
}
