/*
 * Backs a list of recommended users, stocks and cubes that the user ticks on or off. setData
 * flattens the three input lists into one list of RecommendItem, with users first, then stocks,
 * then cubes, and pads the user and stock groups with empty unticked slots. getView picks one of
 * three row layouts by each item's Type and binds it through a view holder kept in the view's tag.
 * Tapping a bound row flips that item's selected flag, passes the new state to the registered
 * OnRecommendActionListener, plays a click animation and reports a tracking event. Divider margins
 * and padding depend on the position, taken three to a row.
 */
package com.sollenex.android.community.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rensara.framework.image.view.NetImageView;
import com.rensara.framework.log.debug.LogManager;
import com.sollenex.android.R;
import com.sollenex.android.base.util.DensityUtils;
import com.sollenex.android.base.util.ImageLoader;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.community.model.RecommendStock;
import com.sollenex.android.community.model.User;
import com.sollenex.android.cube.model.RecommendCube;
import com.sollenex.android.event.EventFacade;
import com.sollenex.android.event.TrackEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class UserGuideRecommendAdapter extends BaseAdapter {

    private Context context;

    /**
     * The flattened list built by fillItems. Its index is the adapter position that getView,
     * getItemViewType and the click listeners all look up. Only its content changes; the list
     * itself is never reassigned.
     */
    private List<RecommendItem> items = new ArrayList<>();

    /**
     * Optional. When it is null, taps still toggle selection, animate and report, but no one is
     * told.
     */
    private OnRecommendActionListener listener;

    public UserGuideRecommendAdapter(Context context) {
        this.context = context;
    }

    /**
     * Clearing first keeps earlier users, stocks and cubes from piling up. The notify makes every
     * row rebind from the new items, so selection returns to the defaults that fillItems sets.
     */
    public void setData(List<User> recommendUsers, List<RecommendStock> recommendStocks, List<RecommendCube> mRecomCubes) {
        items.clear();

        //填充到items
        fillItems(recommendUsers, recommendStocks, mRecomCubes);

        //重置ui状态
        notifyDataSetChanged();
    }

    /**
     * Rebinds rows without touching items, so each tick is redrawn from the item's current
     * selected flag, for example after taps have toggled it.
     */
    public void refresh() {
        notifyDataSetChanged();
    }

    /**
     * 将User，Stock，Cube按顺序添加到Items
     */
    private void fillItems(List<User> recommendUsers, List<RecommendStock> recommendStocks, List<RecommendCube> mRecomCubes) {
        // A null list adds nothing, so the following groups start earlier. A non-null list always
        // yields exactly six user items: the first six users when there are at least six (8 given
        // means 2 dropped), otherwise all of them plus null placeholders up to six (4 given leaves
        // slots 4 and 5 empty).
        if (recommendUsers != null) {
            int size = recommendUsers.size();
            if (size >= 6) {
                for (int i = 0; i < 6; i++) {
                    RecommendItem item = new RecommendItem();
                    item.data = recommendUsers.get(i);
                    item.type = Type.User;
                    item.selected = true;
                    items.add(item);
                }
            } else {
                for (int i = 0; i < size; i++) {
                    RecommendItem item = new RecommendItem();
                    item.data = recommendUsers.get(i);
                    item.type = Type.User;
                    item.selected = true;
                    items.add(item);
                }

                //用null填充到6个
                for (int i = size; i < 6; i++) {
                    RecommendItem item = new RecommendItem();
                    // Placeholders carry null data and start unselected. getView gives them a
                    // freshly inflated row that is never bound or given a click listener.
                    item.data = null;
                    item.type = Type.User;
                    item.selected = false;
                    items.add(item);
                }
            }

        }

        if (recommendStocks != null) {
            int size = recommendStocks.size();
            // Unlike users, stocks are not capped. With six or more, every stock is added (9 gives
            // 9 items); with fewer, the group is padded with null placeholders up to six.
            if (size >= 6) {
                for (int i = 0; i < size; i++) {
                    RecommendItem item = new RecommendItem();
                    item.data = recommendStocks.get(i);
                    item.type = Type.Stock;
                    item.selected = true;
                    items.add(item);
                }
            } else {
                for (int i = 0; i < size; i++) {
                    RecommendItem item = new RecommendItem();
                    item.data = recommendStocks.get(i);
                    item.type = Type.Stock;
                    item.selected = true;
                    items.add(item);
                }

                for (int i = size; i<6; i++) {
                    RecommendItem item = new RecommendItem();
                    item.data = null;
                    item.type = Type.Stock;
                    item.selected = false;
                    items.add(item);
                }
            }

        }

        // Cubes are added exactly as given, with no cap or padding, and all start ticked.
        if (mRecomCubes != null) {
            for (RecommendCube cube : mRecomCubes) {
                RecommendItem item = new RecommendItem();
                item.data = cube;
                item.type = Type.Cube;
                item.selected = true;
                items.add(item);
            }
        }
    }

    public void setListener(OnRecommendActionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // For 4 users, 7 stocks and 2 cubes, fillItems gives 6 + 7 + 2 = 15 items.
        return items == null ?  0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items == null ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids, so an id refers to a different item after setData changes the
        // list.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (items == null) {
            return null;
        }

        int itemViewType = getItemViewType(position);

        // A recycled view is reused only for items that have data. Placeholder slots always get a
        // newly inflated row, and the binding below leaves it alone because null data fails every
        // instanceof check, so the row shows the layout's default content.
        View view = items.get(position).data == null ? null : convertView;

        UserViewHolder userViewHolder = null;
        StockViewHolder stockViewHolder = null;
        CubeViewHolder cubeViewHolder = null;
        if (view == null) {
            if (itemViewType == Type.User.value) {
                userViewHolder = new UserViewHolder();

                view = LayoutInflater.from(context).inflate(R.layout.cmy_recommend_user, parent, false);
                userViewHolder.avatarView = (NetImageView) view.findViewById(R.id.iv_avatar);
                userViewHolder.nameView = (TextView) view.findViewById(R.id.tv_name);
                userViewHolder.reasonView = (TextView) view.findViewById(R.id.tv_reason);
                userViewHolder.dividerView = view.findViewById(R.id.divider);
                userViewHolder.tickView = (ImageView)view.findViewById(R.id.iv_tick);

                userViewHolder.userLayout = (RelativeLayout) view.findViewById(R.id.rl_user);
                // The divider's margins and the row padding, as inflated, are saved once so that
                // later binds can restore them after the position-based changes below.
                RelativeLayout.LayoutParams dividerParams = (RelativeLayout.LayoutParams) userViewHolder.dividerView.getLayoutParams();
                userViewHolder.leftMargin = dividerParams.leftMargin;
                userViewHolder.rightMargin = dividerParams.rightMargin;
                userViewHolder.padding = new int[]{userViewHolder.userLayout.getPaddingLeft(), userViewHolder.userLayout.getPaddingTop(), userViewHolder.userLayout.getPaddingRight(), userViewHolder.userLayout.getPaddingBottom()};


                view.setTag(userViewHolder);
            } else if (itemViewType == Type.Stock.value) {
                stockViewHolder = new StockViewHolder();

                view = LayoutInflater.from(context).inflate(R.layout.cmy_recommend_stock, parent, false);
                stockViewHolder.quoteLayout = (LinearLayout) view.findViewById(R.id.ll_stock_real);
                stockViewHolder.currentView = (TextView) view.findViewById(R.id.tv_current);
                stockViewHolder.changeView = (TextView) view.findViewById(R.id.tv_change_and_percentage);
                stockViewHolder.nameView = (TextView) view.findViewById(R.id.tv_name);
                stockViewHolder.codeView = (TextView) view.findViewById(R.id.tv_code);
                stockViewHolder.dividerView = view.findViewById(R.id.divider);
                stockViewHolder.tickView = (ImageView)view.findViewById(R.id.iv_tick);

                stockViewHolder.stockLayout = (RelativeLayout) view.findViewById(R.id.rl_stock);
                stockViewHolder.padding = new int[]{stockViewHolder.stockLayout.getPaddingLeft(), stockViewHolder.stockLayout.getPaddingTop(), stockViewHolder.stockLayout.getPaddingRight(), stockViewHolder.stockLayout.getPaddingBottom()};

                view.setTag(stockViewHolder);
            } else if (itemViewType == Type.Cube.value) {
                cubeViewHolder = new CubeViewHolder();

                view = LayoutInflater.from(context).inflate(R.layout.cmy_recommend_cube, parent, false);
                cubeViewHolder.cubeCircleLayout = (LinearLayout) view.findViewById(R.id.ll_cube);
                cubeViewHolder.totalGainView = (TextView) view.findViewById(R.id.tv_total_gain);
                cubeViewHolder.nameView = (TextView) view.findViewById(R.id.tv_name);
                cubeViewHolder.ownerView = (TextView) view.findViewById(R.id.tv_reason);
                cubeViewHolder.dividerView = view.findViewById(R.id.divider);
                cubeViewHolder.tickView = (ImageView)view.findViewById(R.id.iv_tick);

                cubeViewHolder.cubeLayout = (RelativeLayout)view.findViewById(R.id.rl_cube);

                view.setTag(cubeViewHolder);
            }
        } else {
            // ListView only hands back a convertView of the same view type as this position, so
            // the tag always holds the matching holder class.
            if (itemViewType == Type.User.value) {
                userViewHolder = (UserViewHolder) view.getTag();
            } else if (itemViewType == Type.Stock.value){
                stockViewHolder = (StockViewHolder) view.getTag();
            } else if (itemViewType == Type.Cube.value) {
                cubeViewHolder = (CubeViewHolder) view.getTag();
            }
        }

        if (itemViewType == Type.User.value) {
            LogManager.INSTANCE.debug("getView is instance of User" + (items.get(position).data instanceof User));
            if (items.get(position).data instanceof User) {
                final User user = (User) items.get(position).data;
                if (user == null)
                    return null;

                ImageLoader.loadImage(userViewHolder.avatarView, user.getProfileLargeImageUrl());
                userViewHolder.nameView.setText(user.getScreenName());
                userViewHolder.reasonView.setText(user.getRecommendReason());

                // The tick shows selected as it was at bind time. A tap changes the flag but not
                // the tick, which is redrawn on the next rebind, such as refresh().
                if (items.get(position).selected) {
                    userViewHolder.tickView.setVisibility(View.VISIBLE);
                } else {
                    userViewHolder.tickView.setVisibility(View.GONE);
                }

                // A new listener is attached on every bind. It captures position and looks the
                // item up at tap time, so it acts on whatever item sits at that position when
                // tapped.
                userViewHolder.userLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        items.get(position).selected = invert(items.get(position).selected);
                        // The listener gets the state after the flip: tapping a ticked user
                        // reports selected false.
                        if (listener != null) {
                            listener.onUserAction(user.getUserId(), items.get(position).selected);
                        }

                        //伴随着点击的动画
                        view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.user_guide_button_click_anim));

                        //埋点
                        TrackEvent trackEvent = new TrackEvent(2600, 5);
                        String uid = "";
                        try {
                            uid = String.valueOf(user.getUserId());
                        } catch (Exception e) {

                        }
                        trackEvent.addProperty("uid", uid);
                        EventFacade.report(trackEvent);
                    }
                });

                // The divider margins are first put back to their inflated values, because a
                // recycled row may still carry the 20dp margin set for another column.
                RelativeLayout.LayoutParams baseParams = (RelativeLayout.LayoutParams) userViewHolder.dividerView.getLayoutParams();
                baseParams.leftMargin = userViewHolder.leftMargin;
                baseParams.rightMargin = userViewHolder.rightMargin;
                userViewHolder.dividerView.setLayoutParams(baseParams);
                // position % 3 gives the column. Column 0 gets a 20dp left margin on the divider,
                // column 2 a 20dp right margin, and column 1 keeps the restored margins; positions
                // 3, 4 and 5 fall into columns 0, 1 and 2.
                int index = position % 3;
                if (index == 0) {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) userViewHolder.dividerView.getLayoutParams();
                    int margin;
                    try {
                        // If dpToPx throws, the margin falls back to 0 and the error is logged;
                        // the same pattern repeats for every 20dp value below.
                        margin = (int) DensityUtils.dpToPx(20);
                    } catch (Exception e) {
                        margin = 0;
                        LogManager.INSTANCE.error("Exception e = " + e.getMessage());
                    }
                    layoutParams.leftMargin = margin;
                    userViewHolder.dividerView.setLayoutParams(layoutParams);
                } else if (index == 2) {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) userViewHolder.dividerView.getLayoutParams();
                    int margin;
                    try {
                        margin = (int) DensityUtils.dpToPx(20);
                    } catch (Exception e) {
                        margin = 0;
                        LogManager.INSTANCE.error("Exception e = " + e.getMessage());
                    }
                    layoutParams.rightMargin = margin;
                    userViewHolder.dividerView.setLayoutParams(layoutParams);
                }

                // Positions 0 to 2 form the first row, which gets no divider and only a 20dp top
                // padding. Every later user row gets the divider and its saved padding back.
                if (position / 3 < 1) {
                    userViewHolder.dividerView.setVisibility(View.GONE);
                    int padding;
                    try {
                        padding = (int) DensityUtils.dpToPx(20);
                    } catch (Exception e) {
                        padding = 0;
                        LogManager.INSTANCE.error("Exception e = " + e.getMessage());
                    }
                    userViewHolder.userLayout.setPadding(0, padding, 0, 0);
                } else {
                    userViewHolder.dividerView.setVisibility(View.VISIBLE);
                    userViewHolder.userLayout.setPadding(userViewHolder.padding[0], userViewHolder.padding[1], userViewHolder.padding[2], userViewHolder.padding[3]);
                }


            }

        } else if (itemViewType == Type.Stock.value) {
            if (items.get(position).data instanceof RecommendStock) {
                final RecommendStock stock = (RecommendStock) items.get(position).data;

                if (stock == null)
                    return null;

                String current = "";
                try {
                    current = String.valueOf(stock.getCurrent());
                } catch (Exception e) {
                    LogManager.INSTANCE.error("exception = " + e.getMessage());
                }
                stockViewHolder.currentView.setText(current);
                // Signs are always printed: a change of -0.5 with percentage -1.2 shows
                // -0.50(-1.20%), and 0.3 with 2 shows +0.30(+2.00%). The default locale chooses
                // the decimal separator.
                stockViewHolder.changeView.setText(String.format(Locale.getDefault(), "%+.2f(%+.2f%%)", stock.getChange(), stock.getPercentage()));
                stockViewHolder.nameView.setText(stock.getName());
                stockViewHolder.codeView.setText(stock.getSymbol());

                if (items.get(position).selected) {
                    stockViewHolder.tickView.setVisibility(View.VISIBLE);
                } else {
                    stockViewHolder.tickView.setVisibility(View.GONE);
                }

                stockViewHolder.stockLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The same toggle-then-notify flow as user rows, keyed by the stock
                        // symbol.
                        items.get(position).selected = invert(items.get(position).selected);
                        if (listener != null) {
                            listener.onStockAction(stock.getSymbol(), items.get(position).selected);
                        }

                        //伴随着点击的动画
                        view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.user_guide_button_click_anim));

                        //埋点
                        TrackEvent trackEvent = new TrackEvent(2600, 5);
                        trackEvent.addProperty("stock_symbol", stock.getSymbol());
                        EventFacade.report(trackEvent);
                    }
                });

                // The same column margins as user rows: column 0 gets a 20dp left divider margin
                // and column 2 a 20dp right one.
                int index = position % 3;
                if (index == 0) {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) stockViewHolder.dividerView.getLayoutParams();
                    int margin;
                    try {
                        margin = (int) DensityUtils.dpToPx(20);
                    } catch (Exception e) {
                        margin = 0;
                        LogManager.INSTANCE.error("Exception e = " + e.getMessage());
                    }
                    layoutParams.leftMargin = margin;
                    stockViewHolder.dividerView.setLayoutParams(layoutParams);
                } else if (index == 2) {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) stockViewHolder.dividerView.getLayoutParams();
                    int margin;
                    try {
                        margin = (int) DensityUtils.dpToPx(20);
                    } catch (Exception e) {
                        margin = 0;
                        LogManager.INSTANCE.error("Exception e = " + e.getMessage());
                    }
                    layoutParams.rightMargin = margin;
                    stockViewHolder.dividerView.setLayoutParams(layoutParams);
                }

                // position / 3 == 2 picks positions 6 to 8. With a non-null user list these are
                // the first stock row, because fillItems always puts six user items first; here
                // the divider is hidden and only 20dp of top padding is kept.
                if (position / 3 == 2) {
                    stockViewHolder.dividerView.setVisibility(View.GONE);
                    int padding;
                    try {
                        padding = (int) DensityUtils.dpToPx(20);
                    } catch (Exception e) {
                        padding = 0;
                        LogManager.INSTANCE.error("Exception e = " + e.getMessage());
                    }
                    stockViewHolder.stockLayout.setPadding(0, padding, 0, 0);
                } else {
                    stockViewHolder.dividerView.setVisibility(View.VISIBLE);
                    stockViewHolder.stockLayout.setPadding(stockViewHolder.padding[0], stockViewHolder.padding[1], stockViewHolder.padding[2], stockViewHolder.padding[3]);
                }


                // The quote background shows the direction of the change: red for a rise, green
                // for a fall, and a neutral level for zero.
                if (stock.getChange() > 0) {
                    stockViewHolder.quoteLayout.setBackgroundColor(ResourceUtil.getColor(R.color.red));
                } else if (stock.getChange() < 0) {
                    stockViewHolder.quoteLayout.setBackgroundColor(ResourceUtil.getColor(R.color.grn));
                } else {
                    stockViewHolder.quoteLayout.setBackgroundColor(ResourceUtil.getColor(R.color.blk_level2));
                }

            }
        } else if (itemViewType == Type.Cube.value) {
            if (items.get(position).data instanceof RecommendCube) {
                final RecommendCube cube = (RecommendCube) items.get(position).data;

                if (cube == null)
                    return null;

                // Total gain is shown with two decimals and a percent sign, so 12.3 shows as
                // 12.30%.
                cubeViewHolder.totalGainView.setText(String.format(Locale.getDefault(), "%.2f%%", cube.getCube().getTotalGain()));
                cubeViewHolder.nameView.setText(cube.getCube().getName());
                cubeViewHolder.ownerView.setText("@" + cube.getOwner().getScreenName() + " 主理");

                // A 72dp oval filled with the color string from the cube's style (getColor0)
                // becomes the circle behind the gain. Color.parseColor throws
                // IllegalArgumentException when that string is not a color it can parse.
                ShapeDrawable shapeDrawable = new ShapeDrawable();
                shapeDrawable.setBounds(0, 0, (int)DensityUtils.dpToPx(72), (int) DensityUtils.dpToPx(72));
                OvalShape shape = new OvalShape();
                shape.resize(DensityUtils.dpToPx(72), DensityUtils.dpToPx(72));
                shapeDrawable.getPaint().setColor(Color.parseColor(cube.getCube().getStyle().getColor0()));
                shapeDrawable.setShape(shape);

                cubeViewHolder.cubeCircleLayout.setBackgroundDrawable(shapeDrawable);

                if (items.get(position).selected) {
                    cubeViewHolder.tickView.setVisibility(View.VISIBLE);
                } else {
                    cubeViewHolder.tickView.setVisibility(View.GONE);
                }

                cubeViewHolder.cubeLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The same toggle-then-notify flow as user rows, keyed by the cube's
                        // symbol.
                        items.get(position).selected = invert(items.get(position).selected);
                        if (listener != null) {
                            listener.onCubeAction(cube.getCube().getSymbol(), items.get(position).selected);
                        }

                        //伴随着点击的动画
                        view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.user_guide_button_click_anim));

                        //埋点
                        TrackEvent trackEvent = new TrackEvent(2600, 5);
                        trackEvent.addProperty("cube_symbol", cube.getCube().getSymbol());
                        EventFacade.report(trackEvent);
                    }
                });
            }
        }


        return view;
    }

    @Override
    public int getViewTypeCount() {
        // This must cover every value getItemViewType returns (0 to 2), since ListView keeps a
        // recycle pool per type and expects type ids below this count.
        return Type.VIEW_TYPE_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        if (items == null) {
            return super.getItemViewType(position);
        }

        // Maps each item's Type to the fixed int given in the enum constructor.
        if (items.get(position).type == Type.User) {
            return Type.User.value;
        } else if (items.get(position).type == Type.Stock) {
            return Type.Stock.value;
        } else if (items.get(position).type == Type.Cube) {
            return Type.Cube.value;
        } else {
            return super.getItemViewType(position);
        }
    }


    private boolean invert(boolean selected) {
        return !selected;
    }

    /**
     * One slot in the flattened list. type picks the row layout; data holds a User,
     * RecommendStock, RecommendCube or null for a placeholder; selected is the tick state that
     * taps flip.
     */
    class RecommendItem {
        Type type;
        Object data;
        boolean selected;
    }

    private enum Type {
        //按顺序输出
        User(0), Stock(1), Cube(2);

        /**
         * This is also the view type id returned by getItemViewType, so the values must stay
         * within 0 to VIEW_TYPE_COUNT - 1.
         */
        int value;
        final static int VIEW_TYPE_COUNT = 3;

        Type(int value) {
            this.value = value;
        }
    }

    private static class UserViewHolder {
        RelativeLayout userLayout;
        NetImageView avatarView;
        TextView nameView;
        TextView reasonView;
        View dividerView;
        ImageView tickView;
        /**
         * The divider margins and row padding as inflated, restored on each bind of a user row.
         */
        int leftMargin;
        int rightMargin;
        int[] padding;
    }

    private static class StockViewHolder {
        RelativeLayout stockLayout;
        LinearLayout quoteLayout;
        TextView currentView;
        TextView changeView;
        TextView nameView;
        TextView codeView;
        View dividerView;
        ImageView tickView;
        /**
         * The row padding as inflated, restored for every stock row outside positions 6 to 8.
         */
        int[] padding;
    }

    private static class CubeViewHolder {
        RelativeLayout cubeLayout;
        LinearLayout cubeCircleLayout;
        TextView totalGainView;
        TextView nameView;
        TextView ownerView;
        View dividerView;
        ImageView tickView;
    }

    /**
     * Called from a row tap with the item's new selected state. Users are identified by id, stocks
     * by symbol and cubes by their cube's symbol.
     */
    public interface OnRecommendActionListener {
        void onUserAction(long uid, boolean selected);
        void onStockAction(String symbol, boolean selected);
        void onCubeAction(String symbol, boolean selected);
    }
}
