/*
 * Binds a list of Status items to list rows: each row shows the author's avatar and verification
 * badge, name, optional remark, title, rich text, thumbnail, counts, time and source, plus an
 * optional nested retweet block. Display strings are built once per status by preparedShow, which
 * a DataSetObserver runs whenever the data set is notified as changed or invalidated; getView then
 * reads them from each status's PreparedShowObj. Images come from a RemoteResourceManager. On a
 * cache miss the row shows a theme default and a fetch starts. When the manager notifies its
 * observer, a posted Runnable calls notifyDataSetChanged, which redraws rows from the cache. Body
 * text size follows a shared preference that a listener tracks.
 */
package com.sollenex.android.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.model.PortFolio;
import com.sollenex.android.model.Status;
import com.sollenex.android.model.User;
import com.sollenex.android.util.DebugLog;
import com.sollenex.android.util.RemoteResourceManager;
import com.sollenex.android.util.SNBHtmlUtil;
import com.sollenex.android.util.ScreenNameFormatter;
import com.sollenex.android.util.TimeFormatter;
import com.sollenex.android.view.ImageActivity;
import com.sollenex.android.view.StockDetailActivity;
import com.sollenex.android.view.UserProfileActivity;
import com.sollenex.android.common.widget.SnowBallTextView;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.HashSet;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

/**
 * Rows are built by the group adapter base from the layout id given to the constructor. This class
 * fills them through a ViewHolder stored as the row's tag.
 */
public class StatusListAdapter extends BaseGroupAdapter<Status> implements ObservableAdapter {
    /**
     * Read only when a row's ViewHolder is first built, so it decides which header views that row
     * hides for as long as the row is reused.
     */
    private boolean isShowUserHeaderAndName = true;
    /**
     * Text size in sp for the status title and body. The constructor replaces the default 17 with
     * the preference value, and the preference listener updates it later. Rows pick up a change
     * only the next time they are bound.
     */
    float statusfontSize = 17.0f;

    /**
     * Cached drawables are held weakly, so the system may reclaim them. Each use checks for null
     * or a cleared reference and reloads from the theme or resources before use.
     */
    private WeakReference<Drawable> defualtProfileImageRef = null;
    private WeakReference<Drawable> defualtProfileFemaleImageRef = null;
    private WeakReference<Drawable> defualtStatusImageRef = null;
    private WeakReference<Drawable> vAlalystImageRef = null;
    private WeakReference<Drawable> vCompanyImageRef = null;
    private WeakReference<Drawable> vStaffImageRef = null;
    private WeakReference<Drawable> vOthersImageRef = null;
    /**
     * Kept in a field so the listener stays reachable, because SharedPreferences holds registered
     * listeners only weakly.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener onSharedPreferenceChangeListener = null;

    /**
     * Opens ImageActivity for the image URL that getView stored in the tapped view's tag, keyed by
     * that view's own id.
     */
    private View.OnClickListener showBiggerImageClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            String bigImageUrl = (String) v.getTag(v.getId());
            Intent intent = new Intent(getContext(), ImageActivity.class);
            // Cuts a size suffix after the last '!' from jpg, jpeg or png URLs. For example,
            // "x/a.jpg!thumb" becomes "x/a.jpg"; URLs without such a pattern pass through
            // unchanged.
            if (bigImageUrl.indexOf(".jpg!") != -1 || bigImageUrl.indexOf(".jpeg!") != -1 || bigImageUrl.indexOf(".png!") != -1) {
                bigImageUrl = bigImageUrl.substring(0, bigImageUrl.lastIndexOf('!'));
            }
            intent.putExtra("url", bigImageUrl);
            getContext().startActivity(intent);
        }
    };

    /**
     * Detaches the adapter when the list goes away. It drops any pending refresh and stops the
     * resource manager from notifying this adapter.
     */
    @Override
    public void removeObserver() {
        mHandler.removeCallbacks(mUpdatePhoto);
        mRrm.deleteObserver(mResourcesObserver);
    }

    /**
     * Created on the thread that constructs the adapter, so posted refreshes run on that thread's
     * looper.
     */
    Handler mHandler = new Handler();
    /**
     * Posted when a remote image arrives. notifyDataSetChanged triggers the DataSetObserver, which
     * prepares any new statuses, and makes the list rebind rows so they read the now-cached
     * bitmaps.
     */
    Runnable mUpdatePhoto = new Runnable() {
        public void run() {
            new StringBuilder("StatusListAdapter").append(StatusListAdapter.this);
            DebugLog.d();
            notifyDataSetChanged();
        }
    };

    /**
     * Call before rows are created. Rows that already have a ViewHolder keep the header layout
     * chosen when they were first bound.
     */
    public void setShowUserHeaderAndName(boolean isShowUserHeaderAndName) {
        this.isShowUserHeaderAndName = isShowUserHeaderAndName;
    }

    /**
     * Passes the layout id to the base adapter only. It sets up no resource manager, preference
     * tracking, preparation observer or cached drawables.
     */
    public StatusListAdapter(Context context, int resourceId) {
        super(context, resourceId);
    }

    /**
     * Full setup: uses the status row layout, starts observing the resource manager, tracks the
     * text-size preference and arranges for display data to be prepared whenever the data set
     * changes.
     */
    public StatusListAdapter(Context context,
                             RemoteResourceManager remoteResourceManager) {
        super(context, R.layout.view_status_list_item);
        mRrm = remoteResourceManager;
        mResourcesObserver = new RemoteResourceManagerObserver(this);
        mLaunchedPhotoFetches = new HashSet<String>();
        // From here on, each notification from the manager schedules a list refresh through
        // mResourcesObserver.
        mRrm.addObserver(mResourcesObserver);

        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        onSharedPreferenceChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                // Only the text-size key matters. The stored value is a string parsed as a float,
                // with the "middle" size string as the fallback.
                if (key.equals(getContext().getString(R.string.global_pref_text_size))) {
                    statusfontSize = Float.valueOf(sharedPreferences.getString(key, StatusListAdapter.this.getContext().getString(R.string.global_pref_text_size_middle)));
                }
            }
        };
        sharedPreferences.registerOnSharedPreferenceChangeListener(onSharedPreferenceChangeListener);
        // Reads the current size once so the first rows use the saved setting rather than the
        // field default.
        statusfontSize = Float.valueOf(sharedPreferences.getString(context.getString(R.string.global_pref_text_size), getContext().getString(R.string.global_pref_text_size_middle)));


        // Runs before the base observer's notification, so every status gains a PreparedShowObj
        // before the list asks for views. getView depends on this.
        registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                preparedShow();
                super.onChanged();
            }

            @Override
            public void onInvalidated() {
                preparedShow();
                super.onInvalidated();
            }
        });

        // Badge icons are loaded eagerly here. setVImage reloads any of them whose weak reference
        // has been cleared.
        Resources resources = getContext().getResources();
        vAlalystImageRef = new WeakReference<Drawable>(resources.getDrawable(R.drawable.icon_vertified_analyst));
        vCompanyImageRef = new WeakReference<Drawable>(resources.getDrawable(R.drawable.icon_vertified_company));
        vStaffImageRef = new WeakReference<Drawable>(resources.getDrawable(R.drawable.icon_vertified_staff));
        vOthersImageRef = new WeakReference<Drawable>(resources.getDrawable(R.drawable.icon_vertified_organization));

        // Default avatar and thumbnail images are theme attributes. Index 0, 1 and 2 of the
        // TypedArray follow the order of this array.
        int[] attrs = new int[]{R.attr.default_profile_image, R.attr.default_profile_female_image, R.attr.default_status_image};
        TypedArray ta = getContext().getTheme().obtainStyledAttributes(attrs);
        Drawable defaultPfImageDrawable = resources.getDrawable(ta.getResourceId(0, 0));
        defualtProfileImageRef = new WeakReference<Drawable>(defaultPfImageDrawable);
        Drawable defaultPfFemImageDrawable = resources.getDrawable(ta.getResourceId(1, 0));
        defualtProfileFemaleImageRef = new WeakReference<Drawable>(defaultPfFemImageDrawable);
        Drawable defaultSImageDrawable = resources.getDrawable(ta.getResourceId(2, 0));
        defualtStatusImageRef = new WeakReference<Drawable>(defaultSImageDrawable);
        // The TypedArray must be recycled after its resource ids are read.
        ta.recycle();
    }

    /**
     * Image cache and downloader. getInputStream throws IOException when an encoded URL is not
     * cached yet, and fetch starts a download.
     */
    private RemoteResourceManager mRrm;
    private RemoteResourceManagerObserver mResourcesObserver;
    /**
     * Status image URLs already requested. A URL is added once and never removed, so this adapter
     * requests each status image at most once.
     */
    private Set<String> mLaunchedPhotoFetches;


    @Override
    public Object getItem(int arg0) {
        return super.getItem(arg0);
    }

    /**
     * Builds or reuses a row and fills it from the status at this position and its prepared
     * display data. Missing images fall back to defaults and are fetched unless the list is
     * scrolling.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        new StringBuilder("StatusListAdapter").append(this);
        new StringBuilder("getView mResourcesObserver=").append(mResourcesObserver);
        DebugLog.d();
        final Status status = (Status) getItem(position);

        // The base adapter returns either the recycled convertView or a new row. A null tag marks
        // a row that has not been set up yet.
        View row = super.getView(position, convertView, parent);
        ViewHolder vhHolder = null;
        // First binding of this row: look up all child views once and store them in a ViewHolder
        // tag so reuse skips findViewById.
        if (row.getTag() == null) {
            vhHolder = new ViewHolder();
            vhHolder.profileImage = (ImageView) row.findViewById(R.id.profile_img);
            vhHolder.vImage = (ImageView) row.findViewById(R.id.v_img);

            vhHolder.userName = (TextView) row.findViewById(R.id.user_name);
            vhHolder.userRemark = (TextView) row.findViewById(R.id.user_remark);
            vhHolder.statusTitle = (TextView) row.findViewById(R.id.status_title);
            vhHolder.statusText = (SnowBallTextView) row.findViewById(R.id.status_text);
            vhHolder.statusImage = (ImageView) row.findViewById(R.id.status_img);

            vhHolder.reUserName = (TextView) row.findViewById(R.id.re_user_name);
            vhHolder.reUserRemark = (TextView) row.findViewById(R.id.re_user_remark);
            vhHolder.reStatusTitle = (TextView) row.findViewById(R.id.re_status_title);
            vhHolder.reStatusText = (SnowBallTextView) row.findViewById(R.id.re_status_text);
            vhHolder.reStatusImage = (ImageView) row.findViewById(R.id.re_status_img);
            vhHolder.statusImage.setVisibility(View.GONE);

            vhHolder.statusCommentAndRetweetCounts = (TextView) row.findViewById(R.id.status_comments_retweets_counts);
            vhHolder.source = (TextView) row.findViewById(R.id.source);
            vhHolder.reStatusCommentsCounts = (TextView) row.findViewById(R.id.status_re_status_comments_counts);
            vhHolder.reStatusView = (View) row.findViewById(R.id.re_status_view);

            vhHolder.statusImage.setOnClickListener(showBiggerImageClickListener);
            vhHolder.reStatusImage.setOnClickListener(showBiggerImageClickListener);
            vhHolder.reStatusImage.setVisibility(View.GONE);

            // Without the header, the user container and source block are hidden and the separate
            // date view shows the time instead.
            if (!isShowUserHeaderAndName) {
                row.findViewById(R.id.user_container).setVisibility(View.GONE);
                vhHolder.profileImage.setVisibility(View.GONE);
                vhHolder.profileImage.setVisibility(View.GONE);
                vhHolder.userName.setVisibility(View.GONE);

                TextView tvcreateTime = (TextView) row.findViewById(R.id.status_date);
                tvcreateTime.setVisibility(View.VISIBLE);
                vhHolder.createdAt = tvcreateTime;

                row.findViewById(R.id.status_source_container).setVisibility(View.GONE);
            } else {
                // With the header shown, the creation time goes into the source container view.
                vhHolder.createdAt = (TextView) row.findViewById(R.id.status_source_container);
            }

            row.setTag(vhHolder);
        } else {
            vhHolder = (ViewHolder) row.getTag();
        }

        // Assumes preparedShow has already run for this item, which requires the data set to have
        // been notified after the item was added.
        Status.PreparedShowObj preparedShowObj = status.getPreparedShowObj();

        // 状态的用户头像
        String profileImgUrl = status.getUser().getProfileImageUrl();
        // Reloads default avatars whose weak references were cleared, so the fallback drawable is
        // never taken from a cleared reference.
        if (defualtProfileImageRef == null || defualtProfileImageRef.get() == null) {
            int[] attrs = new int[]{R.attr.default_profile_image};
            TypedArray ta = getContext().getTheme().obtainStyledAttributes(attrs);
            Drawable defaultPfImageDrawable = getContext().getResources().getDrawable(ta.getResourceId(0, 0));
            defualtProfileImageRef = new WeakReference<Drawable>(defaultPfImageDrawable);
            ta.recycle();
        }
        if (defualtProfileFemaleImageRef == null || defualtProfileFemaleImageRef.get() == null) {
            int[] attrs = new int[]{R.attr.default_profile_female_image};
            TypedArray ta = getContext().getTheme().obtainStyledAttributes(attrs);
            Drawable defaultPfImageDrawable = getContext().getResources().getDrawable(ta.getResourceId(0, 0));
            defualtProfileFemaleImageRef = new WeakReference<Drawable>(defaultPfImageDrawable);
            ta.recycle();
        }

        // The cache is looked up by the URL-encoded form prepared in setPreparedShowObj, while
        // fetch is given the raw URL parsed as a Uri.
        if (profileImgUrl != null && !TextUtils.isEmpty(profileImgUrl)) {
            Uri pictureUri = Uri.parse(profileImgUrl);
            try {
                // Throws IOException on a cache miss, which sends control to the fallback branch
                // below.
                InputStream in = mRrm.getInputStream(preparedShowObj.encodedProfileImageUrl);
                Bitmap bit;
                try {
                    bit = BitmapFactory.decodeStream(in);
                } finally {
                    closeQuietly(in);
                }
                vhHolder.profileImage.setBackgroundDrawable(new BitmapDrawable(bit));
            } catch (IOException ioe) {
                // No download starts while the list is scrolling. This fetch is not recorded in
                // mLaunchedPhotoFetches, so a miss can request the avatar again on each bind.
                // Until the image arrives, the default avatar for the user's gender is shown.
                if (!isScrolling)
                    mRrm.fetch(pictureUri);
                if (status.getUser().getGender() == User.Gender.FEMALE)
                    vhHolder.profileImage.setBackgroundDrawable(defualtProfileFemaleImageRef.get());
                else
                    vhHolder.profileImage.setBackgroundDrawable(defualtProfileImageRef.get());
            }
        } else {
            if (status.getUser().getGender() == User.Gender.FEMALE)
                vhHolder.profileImage.setBackgroundDrawable(defualtProfileFemaleImageRef.get());
            else vhHolder.profileImage.setBackgroundDrawable(defualtProfileImageRef.get());
        }

        // The badge shows only for verified users and only when headers are visible.
        if (status.getUser().isVerified() && isShowUserHeaderAndName) {
            vhHolder.vImage.setVisibility(View.VISIBLE);
            setVImage(status.getUser().getVerifyType(), vhHolder.vImage);
        } else
            vhHolder.vImage.setVisibility(View.GONE);

        // name
        vhHolder.userName.setText(ScreenNameFormatter.format(status.getUser(), status.getCreatedAt(), row.getWidth()));

        // 状态UID备注
        if (!TextUtils.isEmpty(status.getUser().getRemark())) {
            // A non-empty remark is shown in parentheses. For example, remark "friend" displays as
            // "(friend)".
            vhHolder.userRemark.setText("(" + status.getUser().getRemark() + ")");
            vhHolder.userRemark.setVisibility(View.VISIBLE);
        } else {
            vhHolder.userRemark.setVisibility(View.GONE);
        }

        // 状态标题
        if (!TextUtils.isEmpty(preparedShowObj.titleFromHtml)) {
            // Holds the topic title or plain title parsed from HTML. If both were empty,
            // preparation left it unset and the title view is hidden.
            vhHolder.statusTitle.setText(preparedShowObj.titleFromHtml);
            vhHolder.statusTitle.setVisibility(View.VISIBLE);
        } else {
            vhHolder.statusTitle.setVisibility(View.GONE);
        }

        //状态文字
        vhHolder.statusText.setText(preparedShowObj.textFromHtml);

        // 设置字体大小
        vhHolder.statusTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, statusfontSize);
        // Title and body both use the preference size, so one setting controls all of this row's
        // main text.
        vhHolder.statusText.setTextSize(TypedValue.COMPLEX_UNIT_SP, statusfontSize);

        // 状态图片
        if (status.getAndthumbPic() != null && !TextUtils.isEmpty(status.getAndthumbPic())) {
            // The view is visible whenever a thumbnail URL exists. setStatusImage decides whether
            // that view shows the cached bitmap or the default.
            setStatusImage(vhHolder.statusImage, status);
            vhHolder.statusImage.setVisibility(View.VISIBLE);
            // The tag holds the larger bmiddle URL, not the thumbnail, so a tap opens the bigger
            // image. It is keyed by the view id, matching showBiggerImageClickListener.
            vhHolder.statusImage.setTag(vhHolder.statusImage.getId(), status.getBmiddlePic());
        } else {
            vhHolder.statusImage.setVisibility(View.GONE);
        }
        // 状态转发和评论数
        vhHolder.statusCommentAndRetweetCounts.setText(preparedShowObj.commentAndReweetCountLabel);

        // 状态发布时间
        vhHolder.createdAt.setText(formatStatusCreateTime(status));
        // 状态来源
        vhHolder.source.setText(preparedShowObj.sourceLabel);

        // 转发状态
        if (status.getRetweetedStatus() != null) {
            // The retweeted status got its own PreparedShowObj from the recursive call in
            // setPreparedShowObj.
            Status reStatus = status.getRetweetedStatus();
            Status.PreparedShowObj reStatusPreparedShowObj = reStatus.getPreparedShowObj();


            // 转发状态之用户名
            vhHolder.reUserName.setText(reStatus.getUser().getScreenName());


            // 状态UID备注
            if (!TextUtils.isEmpty(reStatus.getUser().getRemark())) {
                vhHolder.reUserRemark.setText("(" + reStatus.getUser().getRemark() + ")");
                vhHolder.reUserRemark.setVisibility(View.VISIBLE);
            } else {
                vhHolder.reUserRemark.setVisibility(View.GONE);
            }

            // 转发状态标题
            if (!TextUtils.isEmpty(reStatusPreparedShowObj.titleFromHtml)) {
                vhHolder.reStatusTitle.setText(reStatusPreparedShowObj.titleFromHtml);
                vhHolder.reStatusTitle.setVisibility(View.VISIBLE);
            } else {
                vhHolder.reStatusTitle.setVisibility(View.GONE);
            }

            // 转发文字
            vhHolder.reStatusText.setText(reStatusPreparedShowObj.textFromHtml);

            // 设置字体大小
            vhHolder.reStatusTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, statusfontSize - 0.2f);
            // Retweet text is 0.2sp smaller than the main text. With the default 17sp, it renders
            // at 16.8sp.
            vhHolder.reStatusText.setTextSize(TypedValue.COMPLEX_UNIT_SP, statusfontSize - 0.2f);

            // Same thumbnail and tag handling as the main status, using the retweeted status's
            // URLs.
            if (reStatus.getAndthumbPic() != null && !TextUtils.isEmpty(reStatus.getAndthumbPic())) {
                setStatusImage(vhHolder.reStatusImage, reStatus);
                vhHolder.reStatusImage.setVisibility(View.VISIBLE);
                vhHolder.reStatusImage.setTag(vhHolder.reStatusImage.getId(), reStatus.getBmiddlePic());
            } else {
                vhHolder.reStatusImage.setVisibility(View.GONE);
            }

            // 转发状态评论数
            vhHolder.reStatusCommentsCounts.setText(reStatusPreparedShowObj.commentAndReweetCountLabel);

            // The block is hidden when there is no retweet. A reused row therefore never shows a
            // stale retweet from an earlier item.
            vhHolder.reStatusView.setVisibility(View.VISIBLE);
        } else {
            vhHolder.reStatusView.setVisibility(View.GONE);
        }
        // A new listener is attached on each bind so it captures this position's status rather
        // than the one the row showed before.
        vhHolder.profileImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent();
                // A non-zero id opens the user profile. Id 0 is treated as a stock entry whose
                // symbol appears in the screen name.
                if (status.getUser().getUserId() != 0) {
                    intent.setClass(getContext(),
                            UserProfileActivity.class);
                    intent.putExtra("extra_user", (Parcelable) status.getUser());
                } else {
                    String screenName = status.getUser().getScreenName();
                    // Takes the text between the first '(' and the first ')'. For example,
                    // "Name(ABC)" gives "ABC". The screen name needs both characters in that
                    // order.
                    String symbol = screenName.substring(screenName.indexOf("(") + 1, screenName.indexOf(")"));
                    intent.setClass(getContext(),
                            StockDetailActivity.class);
                    intent.putExtra("extra_stock", new PortFolio(symbol));
                }
                getContext().startActivity(intent);
            }
        });

        return row;
    }

    /**
     * Shows the cached thumbnail for the status, or the theme default while a download is pending.
     * An empty or null thumbnail URL leaves the view unchanged.
     */
    private void setStatusImage(ImageView statusImage, Status status) {
        String statusImageUrl = status.getAndthumbPic();

        // Early exit. getView already checks for an empty URL before calling, so this only guards
        // other callers.
        if (statusImageUrl == null || statusImageUrl.equals("")) {
            return;
        }


        // 启动图片加载任务
        try {
            // Throws IOException when the encoded URL is not cached yet.
            InputStream in = mRrm.getInputStream(status.getPreparedShowObj().encodedStatusImageUrl);
            Bitmap bit;
            try {
                bit = BitmapFactory.decodeStream(in);
            } finally {
                closeQuietly(in);
            }
            statusImage.setBackgroundDrawable(new BitmapDrawable(bit));
        } catch (IOException ioe) {
            // A download starts only when the list is not scrolling and this URL has not been
            // requested before. Recording the URL first keeps later binds from requesting it
            // again.
            if (!isScrolling && !mLaunchedPhotoFetches.contains(statusImageUrl)) {
                mLaunchedPhotoFetches.add(statusImageUrl);
                Uri pictureUri = Uri.parse(statusImageUrl);
                mRrm.fetch(pictureUri);
            }
            // Reloads the default thumbnail if its weak reference was cleared.
            if (defualtStatusImageRef == null || defualtStatusImageRef.get() == null) {
                int[] attrs = new int[]{R.attr.default_status_image};
                TypedArray ta = getContext().getTheme().obtainStyledAttributes(attrs);
                Drawable defaultPfImageDrawable = getContext().getResources().getDrawable(ta.getResourceId(0, 0));
                defualtStatusImageRef = new WeakReference<Drawable>(defaultPfImageDrawable);
                ta.recycle();
            }
            statusImage.setBackgroundDrawable(defualtStatusImageRef.get());
        }
    }

    /**
     * Closes a stream while ignoring close errors, so a decoded bitmap is still used. A null
     * stream is skipped.
     */
    private static void closeQuietly(InputStream in) {
        if (in == null) {
            return;
        }
        try {
            in.close();
        } catch (IOException ignored) {
        }
    }

    /**
     * Caches a row's child views. It is stored as the row tag in getView and read back when the
     * row is reused.
     */
    static class ViewHolder {
        ImageView profileImage;
        ImageView vImage;

        TextView userName;
        TextView userRemark;
        TextView statusTitle;
        SnowBallTextView statusText;
        ImageView statusImage;

        TextView reUserName;
        TextView reUserRemark;
        TextView reStatusTitle;
        SnowBallTextView reStatusText;
        ImageView reStatusImage;

        TextView statusCommentAndRetweetCounts;
        /**
         * Points to either the status date view or the source container view, depending on
         * isShowUserHeaderAndName when the holder was built.
         */
        TextView createdAt;
        TextView source;
        TextView reStatusCommentsCounts;

        View reStatusView;
    }

    /**
     * Removes the item from the backing group and notifies invalidation. That also runs
     * preparedShow through the registered DataSetObserver.
     */
    public void removeItem(int location) {
        group.remove(location);
        notifyDataSetInvalidated();
    }

    /**
     * Receives notifications from the resource manager and hands the refresh off to the adapter's
     * handler.
     */
    class RemoteResourceManagerObserver implements Observer {

        final StatusListAdapter adapter;

        RemoteResourceManagerObserver(StatusListAdapter adapter) {
            this.adapter = adapter;
        }

        public void update(Observable observable, Object data) {
            new StringBuilder("StatusListAdapter").append(adapter);
            new StringBuilder("RemoteResourceManagerObserver update  ").append(data);
            DebugLog.d();
            // Posts instead of refreshing directly, so the list update runs on the handler's
            // thread whatever thread calls update.
            adapter.mHandler.post(adapter.mUpdatePhoto);
        }
    }

    /**
     * Fills in a PreparedShowObj for every status that lacks one. Already-prepared statuses are
     * skipped, so repeated notifications only pay for new items.
     */
    final void preparedShow() {
        for (Status status : getGroup()) {
            if (status.getPreparedShowObj() == null) {
                setPreparedShowObj(status);
            }
        }
    }

    /**
     * Computes a status's display strings once: the count label, date label, HTML-parsed text and
     * title, the source label, and the encoded image cache keys. It then attaches the result to
     * the status.
     */
    private void setPreparedShowObj(Status status) {
        Status.PreparedShowObj preparedShowObj = new Status.PreparedShowObj();

        // 评论和转发数
        preparedShowObj.commentAndReweetCountLabel = String.format(getContext().
                getString(R.string.state_count_format), status.getRetweetsCount(), status.getCommentsCount());

        // 创建日期
        preparedShowObj.createDateLabel = TimeFormatter.format(status.getCreatedAt());

        // 状态文字
        if (!TextUtils.isEmpty(status.getTopicDesc())) {
            // Topic description takes priority over the plain description as the body text.
            preparedShowObj.textFromHtml = SNBHtmlUtil.parseHtmlWithImageSpans(status.getTopicDesc(), getContext(), true);
        } else {
            preparedShowObj.textFromHtml = SNBHtmlUtil.parseHtmlWithImageSpans(status.getDescription(), getContext(), true);
        }

        // 状态标题
        if (!TextUtils.isEmpty(status.getTopicTitle())) {
            // Topic title takes priority over the plain title. If both are empty, titleFromHtml
            // stays unset.
            preparedShowObj.titleFromHtml = Html.fromHtml(status.getTopicTitle());
        } else if (!TextUtils.isEmpty(status.getTitle())) {
            preparedShowObj.titleFromHtml = Html.fromHtml(status.getTitle());
        }

        // 来源
        preparedShowObj.sourceLabel = String.format(getContext().getString(R.string.statuses_source), status.getSource());


        // 用户头像URI
        String profileImgUrl = status.getUser().getProfileImageUrl();
        if (profileImgUrl != null && !TextUtils.isEmpty(profileImgUrl)) {
            // Encoded URLs are left unset when the source URL is empty. getView and setStatusImage
            // read them only when a URL exists.
            preparedShowObj.encodedProfileImageUrl = Uri.encode(profileImgUrl);
        }

        // 状态图片
        String statusImgUrl = status.getAndthumbPic();
        if (statusImgUrl != null && !TextUtils.isEmpty(statusImgUrl)) {
            preparedShowObj.encodedStatusImageUrl = Uri.encode(statusImgUrl);
        }

        // 转发状态
        if (status.getRetweetedStatus() != null) {
            // The retweeted status is rebuilt each time its parent is prepared, because this call
            // does not check for an existing object.
            setPreparedShowObj(status.getRetweetedStatus());
        }

        // Attached last, so preparedShow skips this status from now on.
        status.setPreparedShowObj(preparedShowObj);
    }

    /**
     * Returns a relative time for recent statuses and the prepared date label for older ones.
     */
    private String formatStatusCreateTime(Status status) {
        Date dCreateTime = status.getCreatedAt();
        long lNowTime = System.currentTimeMillis();
        Date dNowTime = new Date(lNowTime);
        long diff = dNowTime.getTime() - dCreateTime.getTime();
        // Under 3 s shows 3 seconds. For example, 45000 ms gives 45 seconds, 125000 ms gives
        // 125000/1000/60 = 2 minutes, and anything past 3600000 ms falls through to the date
        // label.
        if (diff < 3 * 1000) {
            return String.format(getContext().getString(R.string.view_seconds_ago), 3);
        } else if (diff <= 60 * 1000) {
            return String.format(getContext().getString(R.string.view_seconds_ago), diff / 1000);
        } else if (diff <= 60 * 60 * 1000) {
            return String.format(getContext().getString(R.string.view_minutes_ago), diff / 1000 / 60);
        } else {
            // Relies on the PreparedShowObj built by preparedShow.
            return status.getPreparedShowObj().createDateLabel;
        }
    }

    /**
     * Sets the badge icon for a verify type, reloading the cached drawable if its weak reference
     * has been cleared.
     */
    private void setVImage(int verifyType, ImageView vImage) {
        // Type 2 maps to the analyst icon, 3 to the company icon and 4 to the staff icon. Any
        // other value uses the organization icon.
        if (verifyType == 2) {
            if (vAlalystImageRef == null || vAlalystImageRef.get() == null) {
                Drawable vAlalystImageDrawable = getContext().getResources().getDrawable(R.drawable.icon_vertified_analyst);
                vAlalystImageRef = new WeakReference<Drawable>(vAlalystImageDrawable);
            }
            vImage.setImageDrawable(vAlalystImageRef.get());
        } else if (verifyType == 3) {
            if (vCompanyImageRef == null || vCompanyImageRef.get() == null) {
                Drawable vCompanyImageDrawable = getContext().getResources().getDrawable(R.drawable.icon_vertified_company);
                vCompanyImageRef = new WeakReference<Drawable>(vCompanyImageDrawable);
            }
            vImage.setImageDrawable(vCompanyImageRef.get());
        } else if (verifyType == 4) {
            if (vStaffImageRef == null || vStaffImageRef.get() == null) {
                Drawable vStaffImageDrawable = getContext().getResources().getDrawable(R.drawable.icon_vertified_staff);
                vStaffImageRef = new WeakReference<Drawable>(vStaffImageDrawable);
            }
            vImage.setImageDrawable(vStaffImageRef.get());
        } else {
            if (vOthersImageRef == null || vOthersImageRef.get() == null) {
                Drawable vOthersImageDrawable = getContext().getResources().getDrawable(R.drawable.icon_vertified_organization);
                vOthersImageRef = new WeakReference<Drawable>(vOthersImageDrawable);
            }
            vImage.setImageDrawable(vOthersImageRef.get());
        }
    }

}
