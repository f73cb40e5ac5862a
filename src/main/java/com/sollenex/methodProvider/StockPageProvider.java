/*
 * Contract for a stock page component hosted in activities: it opens, closes, pauses, resumes,
 * refreshes and shows or hides pages, navigates to urls, formats text and shares content. Several
 * methods return void and hand their results to ResponseListener callbacks instead, and getAppType
 * tells callers which APPType the implementation serves.
 */
package com.sollenex.methodProvider;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.sollenex.android.commonui.widget.KeyFilter;
import com.sollenex.android.foundation.http.ResponseListener;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.community.StockCommunityCallback;
import com.sollenex.stock.StockPankouProvider;
import com.sollenex.stock.StockViewCallback;
import com.sollenex.temp.AppBaseFragment;
import com.sollenex.temp.stock.StockQuote;

import java.util.ArrayList;

public interface StockPageProvider {

    String getPageTitle(FragmentActivity fragmentActivity);

    void removeTag(String channelId);

    Fragment getPageFragment();

    boolean isPageVisible();

    int getPageCount();

    void saveDraft(Context context, String source);

    void setPageTag(String stock);

    void resetPage();

    void addViewsToIntent(ArrayList<View> quoteViews, Intent intent);

    void openPage(Activity activity);

    void closePage(Activity activity);

    void setPageVisible(Activity activity, boolean visible);

    void refreshPage(FragmentActivity fragmentActivity);

    void resumePage(Activity activity);

    void pausePage(Activity activity);

    void openUrl(Context context, String url);

    void showQuote(Context context, StockQuote stockQuote);

    void navigateTo(Context context, String url);

    Spanned formatText(CharSequence charSequence, Context context);

    Intent buildIntent(Context context, Intent intent);

    /**
     * Returns nothing; the built quote views reach viewListener, so callers must act on them
     * inside that callback.
     */
    void loadQuoteViews(Context context, final ViewGroup container, StockQuote stockQuote, int marginTop, int marginLeft, ResponseListener<ArrayList<View>> viewListener);

    /**
     * Takes a Kotlin Function0, so a Java caller's lambda has to return Unit.INSTANCE.
     */
    void openPageWithCallback(Activity activity, kotlin.jvm.functions.Function0<kotlin.Unit> callback);

    /**
     * Results arrive on two listeners, one for a list of views and one for a string, each passed
     * separately by the caller.
     */
    void fetchContent(Context context, final String url, ResponseListener<ArrayList<View>> viewListener, ResponseListener<String> stringListener);

    void onLoadError(FragmentActivity fragmentActivity, SNBFClientException exception);

    void showMessage(FragmentActivity fragmentActivity, String message);

    void bindQuoteDialog(StockQuote quote, FragmentActivity context, KeyFilter filter);

    StockViewCallback createQuoteView(AppBaseFragment rootFragment, StockPankouProvider pankouProvider, StockQuote stockQuote);

    void shareText(Context context, String text);

    APPType getAppType();

    void attachPage(AppCompatActivity appCompatActivity);

    StockCommunityCallback getCommunityProvider();

    /**
     * Reports that the pull-down ad of the page pageId ("quote" ...) was shown.
     */
    void reportAdShow(String pageId);
}
