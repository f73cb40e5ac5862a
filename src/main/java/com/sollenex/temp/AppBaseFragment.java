/*
 * Base fragment that mirrors the activity base for content shown inside an AppCompatActivity.
 * onCreate records a page info and a session start and reads the source page info from the host
 * activity's intent. Same-package activities it starts receive its page info and the slide
 * animations. Rx subscriptions and disposables collected over its life are released in onDestroy.
 * Loading dialogs and view lookups depend on the fragment's view, so they return null before the
 * view is created or after it is destroyed, and isAlive reports the same condition.
 */
package com.sollenex.temp;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.rensara.framework.log.debug.LogManager;
import com.sollenex.android.client.Liveness;
import com.sollenex.android.commonui.widget.LoadingDialog;
import com.sollenex.android.event.EventFacade;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.gear.common.AnalyticsHelper;
import com.sollenex.gear.common.SNBPageInfo;
import com.sollenex.onion.core.BaseFragment;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import rx.Subscription;
import rx.internal.util.SubscriptionList;

public abstract class AppBaseFragment extends BaseFragment implements Liveness{

    private final SubscriptionList subscriptions = new SubscriptionList();

    protected Dialog loadingDialog;
    /**
     * Created in onCreate, so addDisposable before then throws a NullPointerException.
     */
    protected CompositeDisposable disposables;
    private long startTime;
    private SNBPageInfo pageInfo;
    private long resumeTime = 0;
    private boolean resumed = false;
    private SNBPageInfo sourcePageInfo;
    private TrackEvent pageEvent = null;        //页面的track

    /**
     * Unlike in the activity, onCreate keeps a page info set here beforehand, so this can be
     * called before the fragment is attached.
     */
    public void initPageInfo(int itemId, String subItemId, String subtabMsg) {
        if (pageInfo == null) {
            pageInfo = new SNBPageInfo(itemId, subItemId, subtabMsg, getClass().getSimpleName());
        } else {
            pageInfo.setPageId(itemId);
            pageInfo.setItemId(subItemId);
            pageInfo.setDesc(subtabMsg);
        }
    }

    public TrackEvent createPageEvent(int feature, int label) {
        TrackEvent event = new TrackEvent(feature, label);
        // startTime doubles as the session id and is refreshed in onResume.
        event.addProperty("session_id", String.valueOf(startTime));
        return event;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        startTime = System.currentTimeMillis();
        if (pageInfo == null) {
            pageInfo = new SNBPageInfo(this.getClass().getSimpleName());
        }

        // This is the info the host activity was started with, not one aimed at this fragment.
        if (getActivity() != null && getActivity().getIntent() != null) {
            sourcePageInfo = getActivity().getIntent().getParcelableExtra("extra_source_page_info");
        }

        disposables = new CompositeDisposable();
    }

    @Override
    public void onResume() {
        super.onResume();
        long now = System.currentTimeMillis();
        // A resume more than one second after the last start begins a new session; for example,
        // start t and resume t+2000 give startTime t+2000.
        if (now - startTime > 1000) {
            startTime = now;
        }
        AnalyticsHelper.onFragmentResume(this);
        resumeTime = System.currentTimeMillis();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Nullable
    protected Application getHostApplication() {
        if (getActivity() != null) {
            return getActivity().getApplication();
        }
        return null;
    }

    protected View findViewInLayout(int resId) {
        if (getView() != null) {
            return getView().findViewById(resId);
        }
        return null;
    }

    /**
     * Unchecked cast: the caller's target type must match the real view, or a ClassCastException
     * occurs at the assignment.
     */
    @SuppressWarnings("unchecked")
    protected <T extends View> T findViewById(int resId) {
        return (T) findViewInLayout(resId);
    }

    /**
     * Returns null without a host. If the host is not an AppCompatActivity, the failed cast is
     * caught and logged, and null is returned.
     */
    protected ActionBar getSupportBar() {
        try {
            if (getActivity() != null) {
                return ((AppCompatActivity) getActivity()).getSupportActionBar();
            }
        } catch (Exception e) {
            LogManager.INSTANCE.error(e);
        }
        return null;
    }

    /**
     * Goes through the activity's setTitle, so in an AppBaseActivity it fills the custom action
     * bar title.
     */
    protected void setTitleText(CharSequence title) {
        if (getActivity() != null) {
            getActivity().setTitle(title);
        }
    }

    protected void setTitleRes(int res) {
        setTitleText(getString(res));
    }

    protected void addDisposable(Disposable disposable) {
        disposables.add(disposable);
    }

    @Override
    public void startActivity(Intent intent) {
        startActivityWithAnim(intent, R.anim.push_right_in, R.anim.push_left_out);
    }

    /**
     * getActivity() must be non-null here, since both the package check and the transition call
     * it.
     */
    public void startActivityWithAnim(Intent intent, int enterAnim, int exitAnim) {
        if (intent.getComponent() != null
                && intent.getComponent().getPackageName().equals(getActivity().getPackageName())
                && intent.getParcelableExtra("extra_source_page_info") == null) {

            intent.putExtra("extra_source_page_info", pageInfo);
        }
        super.startActivity(intent);
        getActivity().overridePendingTransition(enterAnim, exitAnim);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        startActivityForResultWithAnim(intent, requestCode, R.anim.push_right_in, R.anim.push_left_out);
    }

    public void startActivityForResultWithAnim(Intent intent, int requestCode, int enterAnim, int exitAnim) {
        if (intent.getComponent() != null
                && intent.getComponent().getPackageName().equals(getActivity().getPackageName())
                && intent.getParcelableExtra("extra_source_page_info") == null) {

            intent.putExtra("extra_source_page_info", pageInfo);
        }

        // Started through the fragment, so the result is delivered to this fragment's
        // onActivityResult.
        super.startActivityForResult(intent, requestCode);
        getActivity().overridePendingTransition(enterAnim, exitAnim);
    }

    @Override
    public void onPause() {
        super.onPause();
        AnalyticsHelper.onFragmentPause(this);
        if (resumed && pageEvent != null) {
            pageEvent.addProperty("duration", String.valueOf(System.currentTimeMillis() - resumeTime));
            EventFacade.report(pageEvent);
        }
    }

    public void addSubscription(Subscription subscription) {
        subscriptions.add(subscription);
    }

    public Dialog showRequestingDialog() {
        // Null while there is no view.
        return getView() == null ? null : showLoadingDialog(getString(R.string.requesting));
    }

    protected Dialog showLoadingDialog(String msg) {
        if (getView() == null) {
            return null;
        }
        // Replaces any earlier dialog so at most one is shown.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        loadingDialog = new LoadingDialog(getContext(), msg);
        loadingDialog.show();
        return loadingDialog;
    }

    public void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            try {
                loadingDialog.dismiss();
                loadingDialog = null;
            } catch (IllegalArgumentException e) {

            }
        }
    }

    @Override
    public void onDestroy() {

        // Subscriptions and disposables are released before super.onDestroy.
        subscriptions.unsubscribe();
        if (disposables != null && !disposables.isDisposed()) {
            disposables.dispose();
        }
        super.onDestroy();
    }

    @Override
    public boolean isAlive() {
        // Alive means the view exists, so this becomes false after onDestroyView even while the
        // fragment object remains.
        return getView() != null;
    }

    /**
     * Default hooks: no lazy load pending, and no work on page refresh.
     */
    public boolean isLazyLoadPending() {
        return false;
    }

    public void onPageRefresh() {

    }

    /** A back press the fragment handled itself (true) is not passed on to the activity. */
    public boolean onBackPressed() {
        return false;
    }

    public interface RetryCallback {
        void onRetry();
    }
}
