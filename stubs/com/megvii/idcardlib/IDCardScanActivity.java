package com.megvii.idcardlib;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the Megvii ID card scanner's screen (extras "side", "isvertical"). There is no
 * card recognition engine here: the screen closes at once with RESULT_CANCELED, so no card is
 * ever scanned.
 */
public class IDCardScanActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
