package com.sollenex.android.community;

import android.app.Activity;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Stands in for the screen that buys a paid promotion of a status (opened from a status card's
 * menu with "extra_status_id" and "extra_top_type"), which is not in the tree, nor any promotion
 * or order request. Like a billing service that is not there, it sells nothing: it answers
 * unpaid (RESULT_CANCELED) and closes.
 */
public class PromotionActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(Activity.RESULT_CANCELED);
        finish();
    }
}
