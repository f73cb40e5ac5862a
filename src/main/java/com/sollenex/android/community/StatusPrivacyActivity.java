/*
 * Lets the user pick whether a status is public or private and returns the choice to the caller.
 * onCreate reads the starting value from the extra_is_private intent extra, draws the check marks,
 * and routes taps on both rows to one listener. save returns the value under the same key with
 * RESULT_OK, while close finishes without setting a result.
 */
package com.sollenex.android.community;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.sollenex.android.R;
import com.sollenex.android.base.AppEngine;
import com.sollenex.temp.AppBaseActivity;

public class StatusPrivacyActivity extends AppBaseActivity
{
	@BindView(R.id.public_state)
	View publicStateView;

	@BindView(R.id.public_check)
	View publicCheckView;

	@BindView(R.id.private_state)
	View privateStateView;

	@BindView(R.id.private_check)
	View privateCheckView;

    /**
     * 是否为私密
     */
    private boolean isPrivate = false;

    /**
     * Tapping the row that is already selected does nothing, so updateCheckMarks runs only on a
     * real change.
     */
    private View.OnClickListener stateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.private_state && !isPrivate) {
                isPrivate = true;
                updateCheckMarks();
            } else if (v.getId() == R.id.public_state && isPrivate) {
                isPrivate = false;
                updateCheckMarks();
            }
        }
    };

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getSupportActionBar().hide();

		setContentView(R.layout.activity_status_privacy);
		ButterKnife.bind(this);

        // A missing extra defaults to public.
        isPrivate = getIntent().getBooleanExtra("extra_is_private", false);
        updateCheckMarks();
        publicStateView.setOnClickListener(stateClickListener);
        privateStateView.setOnClickListener(stateClickListener);
	}

	/**
	 * One check mark is shown and the other set to GONE, so the marks always match isPrivate.
	 */
	private void updateCheckMarks() {
        if (isPrivate) {
            privateCheckView.setVisibility(View.VISIBLE);
            publicCheckView.setVisibility(View.GONE);
        } else {
            publicCheckView.setVisibility(View.VISIBLE);
            privateCheckView.setVisibility(View.GONE);
        }
    }

    @OnClick(R.id.action_close)
    public void close()
    {
        // Finishing without setResult leaves the caller with a canceled result and no extra.
        finish();
    }

    @OnClick(R.id.action_save)
    public void save()
    {
        Intent intent = new Intent();
        intent.putExtra("extra_is_private", isPrivate);
        setResult(RESULT_OK, intent);
		finish();
    }

	@Override
	protected void applyMethodProviderTheme()
	{
		// The theme follows the app's night mode setting in both branches, without calling the
		// base class.
		if (AppEngine.getInstance().isNightMode()) {
            setTheme(R.style.SNB_Theme_Night);
        } else {
            setTheme(R.style.SNB_Theme);
        }
	}

}
