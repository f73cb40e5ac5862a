package com.sollenex.android.tactic;

import android.os.Bundle;

import com.sollenex.android.base.ApiManager;
import com.sollenex.android.foundation.http.ResponseListener;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.tactic.model.Tactic;
import com.sollenex.temp.classes.AppBaseActivity;

/**
 * A tactic product, opened from a push card's header with its id under "tactic_id": loads the
 * tactic and shows its name as the title.
 */
public class TacticDetailActivity extends AppBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        long tacticId = getIntent().getLongExtra("tactic_id", 0);
        ApiManager.getInstance();
        ApiManager.getHttpClient().getTactic(tacticId, new ResponseListener<Tactic>() {
            @Override
            public void onResponse(Tactic tactic) {
                setTitle(tactic.getName());
            }

            @Override
            public void onErrorResponse(SNBFClientException error) {
            }
        });
    }
}
