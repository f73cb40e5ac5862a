package com.sollenex.android.community;

import android.app.Activity;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Stands in for the payment screen (cashier) of rewards, bonuses and paid questions, which is not
 * in the tree: no pay or order request stands anywhere. Like a billing service that is not there,
 * it takes no payment: it answers unpaid (RESULT_CANCELED, no "result_pay_state") and closes.
 */
public class CashierActivity extends AppCompatActivity {

    private boolean navigatedAway;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    /** Set when an H5 page opened from the cashier takes over; the cashier then closes. */
    public void setNavigatedAway(boolean navigatedAway) {
        this.navigatedAway = navigatedAway;
    }
}
