/*
 * Shows the user's customer level as a swipeable row of card images with a description below them.
 * getView inflates the layout, binds the view holder and sets up the pager, then asks the
 * presenter to load, which can call showUserLevel once from the cache and again from the network.
 * Each showUserLevel call is posted through uiHandler. It rebinds the adapter's images, moves the
 * pager to the card at index level and shows the matching description. CardPageTransformer scales
 * neighbouring cards down to as little as 80% and shifts them toward the centre.
 */
package com.sollenex.fund.account.level;

import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.facebook.drawee.view.SimpleDraweeView;
import com.sollenex.fund.account.R;
import com.sollenex.fund.annotation.anno.DJRouteNode;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.basePages.mvp.BasePresenter;
import com.sollenex.fund.commonlib.basePages.mvp.MVPPage;
import com.sollenex.fund.commonlib.fundwindow.TitleBar;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.model.UserLevel;
import com.sollenex.fund.djbasiclib.utils.async.UiHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@DJRouteNode(desc = "客户等级页面", pageId = 76, path = "/userlevel")
public class UserLevelPage extends MVPPage
        implements UserLevelContract.UserLevelView {

    private UserLevelViewHolder views = new UserLevelViewHolder();
    private CardPagerAdapter adapter;
    private UiHandler uiHandler = new UiHandler();

    @Override
    protected BasePresenter getPresenter() {
        // Returns a new presenter from each call; subclasses may override the protected
        // createPresenter to supply a different one.
        return createPresenter();
    }

    public UserLevelPage(WindowController controller, Bundle bundle) {
        super(controller, bundle);
    }

    protected UserLevelContract.UserLevelPresenter createPresenter() {
        return new UserLevelPresenterImpl();
    }

    @Override
    public TitleBar.TitleBarConfig getTitlebarParams() {
        return TitleBar.createTitleConfig("客户等级");
    }

    @Override
    public View getView() {

        View root = ViewInflater.inflate(R.layout.page_user_level, null);
        views.bindViews(root);

        // initViews must run before load, because showUserLevel's posted work calls
        // adapter.bindLevel and the pager, both of which are set up here.
        initViews();

        ((UserLevelContract.UserLevelPresenter) presenter).load();

        return root;
    }

    @Override
    public void firstVisible() {
        super.firstVisible();
        uiHandler.reset();
    }

    private void initViews() {
        setupViewPager();
    }

    private void setupViewPager() {
        adapter = new CardPagerAdapter();
        // Keeps up to three pages on each side of the current card alive, so nearby cards stay
        // attached while swiping.
        views.viewPager.setOffscreenPageLimit(3);
        views.viewPager.setPageMargin(ResourceUtil.dpToPx(0));
        views.viewPager.setAdapter(adapter);
        //just a dispatch layer here
        views.cardContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touches that land on the card container are passed straight to the pager, so
                // swipes starting on the container also page; the pager's dispatch result decides
                // whether the touch counts as consumed.
                return views.viewPager.dispatchTouchEvent(event);
            }
        });
        // The true argument makes ViewPager draw its pages in reverse order, which decides which
        // overlapping scaled card is drawn on top.
        views.viewPager.setPageTransformer(true, new CardPageTransformer());
    }

    @Override
    public Context getHostContext() {
        return getHostActivity();
    }

    @Override
    public void showUserLevel(final UserLevel level) {

        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                // A null level leaves the cards and description unchanged.
                if (level == null) return;
                //show card
                adapter.bindLevel(level);
                // level.level serves both as the page index and as the index into levelDesc: level
                // 2 selects the third card and levelDesc[2].
                views.viewPager.setCurrentItem(level.level);
                views.levelDesc.setText(level.levelDesc[level.level]);

            }
        });

    }

    /**
     * Serves one card per image URL and keeps each inflated card, so a page scrolled back into
     * range reuses its view instead of inflating it again.
     */
    private class CardPagerAdapter extends PagerAdapter {
        private List<String> imageUrls = new ArrayList<>();
        private int currentLevel;
        private List<View> cachedViews = new ArrayList<>();


        /**
         * Rebuilding the cache as nulls sized to the new image list discards cards built for the
         * previous level, so the current-level marker is recomputed on the next instantiateItem.
         */
        public void bindLevel(UserLevel level){

            this.currentLevel = level.level;
            imageUrls.clear();
            imageUrls.addAll(Arrays.asList(level.levelImages));
            cachedViews.clear();
            for (int i = 0; i < imageUrls.size(); i++) {
                cachedViews.add(null);
            }
            notifyDataSetChanged();

        }

        @Override
        public int getCount() {
            return imageUrls.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // Cards are inflated at most once per bindLevel; destroyItem only detaches them, so
            // the cached view is added again here.
            View view = cachedViews.get(position);
            if (view == null) {
                view = ViewInflater.inflate(R.layout.view_user_level_card, container, false);
                SimpleDraweeView iv = (SimpleDraweeView) view.findViewById(R.id.card_img);

                View tag = view.findViewById(R.id.tag_current);
                // Only the card whose position equals currentLevel shows the marker; INVISIBLE
                // hides the others while keeping their layout space.
                tag.setVisibility(currentLevel == position ? View.VISIBLE : View.INVISIBLE);

                iv.setImageURI(imageUrls.get(position));
                cachedViews.set(position, view);
            }

            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view that instantiateItem() returned for this position.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // instantiateItem returns the card view itself as the page key, so identity comparison
            // is enough.
            return view == o;
        }
    }

    /**
     * Example: a 1000x600 page at position 0.5 gets scale max(0.8, 0.5) = 0.8, horzMargin 100 and
     * vertMargin 60, so translationX = -100 + 30 = -70; the scale never drops below 0.8 however
     * far the page is from centre.
     */
    public class CardPageTransformer implements ViewPager.PageTransformer {
        @Override
        public void transformPage(View view, float position) {
            int pageWidth = view.getWidth();
            int pageHeight = view.getHeight();
            float scale = Math.max(0.8f, 1 - Math.abs(position));

            float vertMargin = pageHeight * (1 - scale) / 2;
            float horzMargin = pageWidth * (1 - scale) / 2;
            //px moved
            float diff;
            // Pages left of centre (negative position) move right and pages to the right move
            // left, pulling the shrunken neighbours toward the current card.
            if (position < 0) {
                diff = horzMargin - vertMargin / 2;
                view.setTranslationX(diff);
            } else {
                diff = -horzMargin + vertMargin / 2;
                view.setTranslationX(diff);
            }

            view.setScaleX(scale);
            view.setScaleY(scale);
        }
    }

    @Override
    public int getPageID() {
        // Matches the pageId 76 declared in the route annotation.
        return 76;
    }
}
