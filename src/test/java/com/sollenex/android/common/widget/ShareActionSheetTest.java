/*
 * Builds a ShareActionSheet on a themed activity with a sample message, clicks its action views
 * and reads the started intents from Robolectric's activity shadow. The first test registers an
 * activity in WEIBO_PACKAGE for ACTION_SEND of any type. The Weibo action then sends text and link
 * to that package, and copy link fills the clipboard. The second test registers nothing, so only a
 * tip toast appears, and the third shares a bitmap through the more action.
 */
package com.sollenex.android.common.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;

import com.sollenex.android.R;
import com.sollenex.android.community.model.ShareMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/**
 * The share sheet hands a message to the chosen app through the system's share intent, and copies
 * its link.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareActionSheetTest {

    /**
     * Each test gets a fresh message; the title set here does not appear in the Weibo text checked
     * below.
     */
    private ShareMessage message() {
        ShareMessage message = new ShareMessage();
        message.setTitle("Title");
        message.setText("A post");
        message.setUrl("https://example.test/s/1");
        return message;
    }

    @Test
    public void weiboGetsTheTextAndLinkAndCopyLinkFillsTheClipboard() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The app theme is set before the sheet is created, so its layout inflates under that
        // theme.
        activity.setTheme(R.style.SNB_Theme);
        ResolveInfo weibo = new ResolveInfo();
        weibo.activityInfo = new ActivityInfo();
        weibo.activityInfo.packageName = ShareDispatcher.WEIBO_PACKAGE;
        weibo.activityInfo.name = "Share";
        Shadows.shadowOf(activity.getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("*/*"), weibo);

        ShareActionSheet sheet = new ShareActionSheet(activity);
        // The same action type as the test without Weibo, so only the installed package differs
        // between the two.
        sheet.setActionType(2);
        sheet.setShareMessage(message());
        sheet.findActionView(R.id.share_to_weibo).performClick();

        Intent sent = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals(ShareDispatcher.WEIBO_PACKAGE, sent.getPackage());
        // The extra text joins the message text and the URL with one space.
        assertEquals("A post https://example.test/s/1", sent.getStringExtra(Intent.EXTRA_TEXT));

        sheet.findActionView(R.id.copy_link).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copy link puts only the URL in the first clip item, not the text.
        assertEquals("https://example.test/s/1", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void withoutWeiboOnlyATipShowsAndNothingIsSent() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setTheme(R.style.SNB_Theme);
        ShareActionSheet sheet = new ShareActionSheet(activity);
        sheet.setActionType(2);
        sheet.setShareMessage(message());
        sheet.findActionView(R.id.share_to_weibo).performClick();

        // No activity is started: with no matching package, the click stops at the
        // tip_without_weibo toast.
        assertEquals(null, Shadows.shadowOf(activity).getNextStartedActivity());
        assertTrue(org.robolectric.shadows.ShadowToast.showedToast(activity.getString(R.string.tip_without_weibo)));
    }

    @Test
    public void moreSharesTheImageAsAContentUriTheTargetMayRead() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setTheme(R.style.SNB_Theme);
        ShareMessage message = message();
        message.setImage(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        ShareActionSheet sheet = new ShareActionSheet(activity);
        sheet.setActionType(0);
        sheet.setShareMessage(message);
        sheet.findActionView(R.id.more).performClick();

        // The started intent is a chooser whose EXTRA_INTENT holds the actual share intent.
        Intent sent = Shadows.shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri image = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        // The image goes out as a content URI under the app's file provider authority, with the
        // read grant flag set so the chosen app can open it.
        assertEquals("content://com.sollenex.android.fileProvider", image.getScheme() + "://" + image.getAuthority());
        assertTrue((sent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }
}
