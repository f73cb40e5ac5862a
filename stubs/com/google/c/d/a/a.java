package com.google.c.d.a;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import java.util.Collection;
import java.util.Collections;

/**
 * Stand-in for the obfuscated IntentIntegrator of the ZXing barcode app's code that the older "my
 * QR code" screen and contacts page scan with (app code, not the served zxing core; under the names the code
 * calls): asks the barcode scanner app to scan (a toast when none is installed), reads the scanned
 * text from its answer and opens it.
 */
public class a {
    /** The QR code format, as the scanner names it. */
    public static final Collection<String> c = Collections.singletonList("QR_CODE");

    private final Activity activity;

    public a(Activity activity) {
        this.activity = activity;
    }

    /** Starts a scan for these formats. */
    public void a(Collection<String> formats) {
        try {
            activity.startActivityForResult(scan(formats), 0x0000c0de);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, "Barcode Scanner", Toast.LENGTH_SHORT).show();
        }
    }

    /** Starts a scan for these formats from a fragment, which gets the answer. */
    public void a(Collection<String> formats, android.support.v4.app.Fragment fragment) {
        try {
            fragment.startActivityForResult(scan(formats), 0x0000c0de);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, "Barcode Scanner", Toast.LENGTH_SHORT).show();
        }
    }

    private static Intent scan(Collection<String> formats) {
        Intent intent = new Intent("com.google.zxing.client.android.SCAN");
        intent.putExtra("SCAN_FORMATS", android.text.TextUtils.join(",", formats));
        return intent;
    }

    /** The scanned text of a scan's answer, or null. */
    public static String a(int requestCode, int resultCode, Intent intent) {
        if (requestCode != 0x0000c0de || resultCode != Activity.RESULT_OK || intent == null) {
            return null;
        }
        return intent.getStringExtra("SCAN_RESULT");
    }

    /** Opens a scanned link. */
    public static void a(String contents, Context context) {
        if (contents != null) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(contents)));
        }
    }
}
