/*
 * Renders the manager header row. createViewHolder inflates the header layout into a
 * ManagerHeaderHolder, and bindViewHolder casts the item to Manager and passes it to fillHeader.
 * fillHeader fills the name, ID, intro and avatar, loads a blurred copy of the avatar into the
 * background, and installs a fresh PagerAdapter over the manager's opinions. The pager, the
 * CircleIndicator and a page-change listener stored on the holder are wired together so the
 * indicator follows the selected page.
 */
package com.sollenex.fund.quoation.detail.feed;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.postprocessors.IterativeBoxBlurPostProcessor;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.gson.annotations.SerializedName;
import com.sollenex.fund.commonlib.adapter.ItemDelegate;
import com.sollenex.fund.commonlib.fundutils.FundStringUtil;
import com.sollenex.fund.commonlib.ui.widget.CircleIndicator;
import com.sollenex.fund.quoation.R;

import java.util.List;

public class ManagerHeaderAdapter extends ItemDelegate {

    /**
     * Passes Manager.class to the base delegate as the item type.
     */
    public ManagerHeaderAdapter() {
        super(Manager.class);
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        return createHeaderHolder(parent);
    }

    public ManagerHeaderHolder createHeaderHolder(ViewGroup parent) {
        View view = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.manager_page_header, null);
        return new ManagerHeaderHolder(view);
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, Object data) {
        // Casts without checking, so only Manager data and holders from createViewHolder may reach
        // here.
        fillHeader((ManagerHeaderHolder) holder, (Manager) data);
    }

    public void fillHeader(final ManagerHeaderHolder holder, final Manager manager) {
        if (manager == null) {
            return;
        }
        if (FundStringUtil.isEmpty(manager.managerName)) {
            holder.managerNameView.setText("");
        } else {
            holder.managerNameView.setText(manager.managerName);
        }
        // An empty ID blanks the label; otherwise the ID is shown after a fixed label prefix.
        if (FundStringUtil.isEmpty(manager.xqId)) {
            holder.managerIdView.setText("");
        } else {
            holder.managerIdView.setText("示例ID：" + manager.xqId);
        }
        // The click reads manager.xqId at click time, checks only for null and trims it before
        // copying, so an empty string still reaches copyToClipboard.
        holder.copyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (manager.xqId != null) {
                    FundStringUtil.copyToClipboard(holder.itemView.getContext(), manager.xqId.trim());
                }
            }
        });
        // The intro line always shows its label prefix; an empty intro formats as the prefix
        // alone.
        if (FundStringUtil.isEmpty(manager.intro)) {
            holder.abstractView.setText(String.format("简介：%s", ""));
        } else {
            holder.abstractView.setText(String.format("简介：%s", manager.intro));
        }
        // The avatar is set before the empty check, so setImageURI receives the raw string even
        // when it is null or empty.
        holder.avatarView.setImageURI(manager.profilePhoto);
        // Only a non-empty photo URL rebuilds the background; with an empty one the blur view
        // keeps its previous controller and image. The post-processor runs 3 box-blur iterations
        // with radius 5.
        if (!FundStringUtil.isEmpty(manager.profilePhoto)) {
            // blurred copy of the avatar as the header background
            ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(manager.profilePhoto))
                    .setPostprocessor(new IterativeBoxBlurPostProcessor(3, 5)).build();
            // Passing the old controller lets Fresco reuse it for the new request instead of
            // building a fresh one on each bind.
            PipelineDraweeController controller = (PipelineDraweeController) Fresco.newDraweeControllerBuilder()
                    .setOldController(holder.blurBgView.getController()).setImageRequest(request).build();
            holder.blurBgView.setController(controller);
        }
        // A new PagerAdapter is created on every bind; it reads manager.opinions through the
        // captured final reference, so its page count tracks the list's current size.
        holder.opinionPager.setAdapter(new PagerAdapter() {

            @Override
            public int getCount() {
                if (manager.opinions == null) {
                    return 0;
                } else {
                    return manager.opinions.size();
                }
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                // Pages are keyed by their own view, because instantiateItem returns the inflated
                // view as the page object.
                return object == view;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                // The page is inflated with attachToParent false and then added to the container
                // explicitly, which the PagerAdapter contract requires of instantiateItem.
                if (manager.opinions != null && manager.opinions.size() != 0) {
                    Manager.Opinion opinion = manager.opinions.get(position);
                    View opinionView = LayoutInflater.from(container.getContext())
                            .inflate(R.layout.layout_plan_comment_item, container, false);

                    TextView commentTitleView = opinionView.findViewById(R.id.tv_title);
                    TextView commentContentView = opinionView.findViewById(R.id.tv_content);
                    TextView privacyView = opinionView.findViewById(R.id.tv_privacy);

                    // The card title is a fixed string and the privacy label is always hidden;
                    // only the opinion text comes from the data.
                    commentTitleView.setText("主理人观点");
                    commentContentView.setText(opinion.opinion);
                    privacyView.setVisibility(View.GONE);

                    container.addView(opinionView);
                    return opinionView;
                } else {
                    return null;
                }
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                // Removes only View objects, which matches what instantiateItem returns for a real
                // page.
                if (object instanceof View) {
                    container.removeView((View) object);
                }
            }
        });

        holder.indicatorView.setDrawableRes(R.drawable.round_yellow_ffac12, R.drawable.round_gray);
        // The dot count is read back from the adapter just set: 3 opinions give 3 dots, while 0 or
        // 1 opinions hide the indicator.
        holder.indicatorView.setCircleCount(holder.opinionPager.getAdapter().getCount());
        if (holder.opinionPager.getAdapter().getCount() <= 1) {
            holder.indicatorView.setVisibility(View.GONE);
        } else {
            holder.indicatorView.setVisibility(View.VISIBLE);
        }
        // The previous bind's listener is removed before a new one is added; otherwise a recycled
        // holder would pile up listeners that all drive the indicator.
        if (holder.opinionPageListener != null) {
            holder.opinionPager.removeOnPageChangeListener(holder.opinionPageListener);
        }
        holder.opinionPageListener = new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                holder.indicatorView.setActivePos(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        };
        holder.opinionPager.addOnPageChangeListener(holder.opinionPageListener);

        // Requests page 0 after the listener is attached, so a selection change back to the first
        // page reaches the indicator.
        holder.opinionPager.setCurrentItem(0);
    }

    /**
     * Gson-mapped manager data: intro is read from the produce key, and opinions may be absent,
     * which both pager methods that read the list check for.
     */
    public static class Manager {
        @SerializedName("manager_name")
        public String managerName;

        @SerializedName("xq_id")
        public String xqId;

        @SerializedName("profile_photo")
        public String profilePhoto;

        @SerializedName("produce")
        public String intro;

        @SerializedName("opinions")
        public List<Opinion> opinions;

        public static class Opinion {

            @SerializedName("created_at")
            public long createdAt;

            @SerializedName("status")
            public int status;

            @SerializedName("opinion")
            public String opinion;

            @SerializedName("plan_name")
            public String planName;

            @SerializedName("plan_code")
            public String planCode;

        }
    }


    public static class ManagerHeaderHolder extends RecyclerView.ViewHolder {

        public SimpleDraweeView blurBgView;
        public SimpleDraweeView avatarView;
        public TextView managerNameView;
        public TextView managerIdView;
        public TextView copyView;
        public TextView abstractView;
        public CircleIndicator indicatorView;
        public ViewPager opinionPager;
        /**
         * Holds the listener from the last bind so fillHeader can detach it before attaching a new
         * one.
         */
        private ViewPager.OnPageChangeListener opinionPageListener;

        public ManagerHeaderHolder(@NonNull View itemView) {
            super(itemView);
            blurBgView = itemView.findViewById(R.id.iv_blur_bg);
            avatarView = itemView.findViewById(R.id.iv_avatar);
            managerNameView = itemView.findViewById(R.id.tv_manager_name);
            managerIdView = itemView.findViewById(R.id.tv_manager_id);
            copyView = itemView.findViewById(R.id.tv_copy);
            abstractView = itemView.findViewById(R.id.tv_abstract);
            indicatorView = itemView.findViewById(R.id.indicator);
            opinionPager = itemView.findViewById(R.id.vp_manager_opinion);
        }
    }
}
