/*
 * Binds StatusPrivacyActivity to its layout. The four state and check views are looked up and
 * stored in the activity's fields, and the close and save views get debounced listeners that call
 * close and save. The two clickable views are kept here so unbind can remove their listeners. The
 * public and private rows get their click handling from the activity itself, not from this
 * binding.
 */
package com.sollenex.android.community;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sollenex.android.R;

public class StatusPrivacyActivity_ViewBinding implements Unbinder
{
	private StatusPrivacyActivity target;

	private View viewActionClose;

	private View viewActionSave;

	@UiThread
	public StatusPrivacyActivity_ViewBinding(final StatusPrivacyActivity target, View source)
	{
		this.target = target;

		View view;
		// Stored as plain Views with no type check; a missing id throws and stops the remaining
		// bindings.
		target.publicStateView = Utils.findRequiredView(source, R.id.public_state, "field 'publicStateView'");
		target.publicCheckView = Utils.findRequiredView(source, R.id.public_check, "field 'publicCheckView'");
		target.privateStateView = Utils.findRequiredView(source, R.id.private_state, "field 'privateStateView'");
		target.privateCheckView = Utils.findRequiredView(source, R.id.private_check, "field 'privateCheckView'");
		view = Utils.findRequiredView(source, R.id.action_close, "method 'close'");
		viewActionClose = view;
		view.setOnClickListener(new DebouncingOnClickListener()
		{
			@Override
			public void doClick(View v)
			{
				target.close();
			}
		});
		view = Utils.findRequiredView(source, R.id.action_save, "method 'save'");
		viewActionSave = view;
		view.setOnClickListener(new DebouncingOnClickListener()
		{
			@Override
			public void doClick(View v)
			{
				target.save();
			}
		});
	}

	@Override
	@CallSuper
	public void unbind()
	{
		StatusPrivacyActivity target = this.target;
		// A second unbind throws, since target is already null.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.publicStateView = null;
		target.publicCheckView = null;
		target.privateStateView = null;
		target.privateCheckView = null;

		// Removing the listeners drops the references to the activity held by the anonymous
		// classes.
		viewActionClose.setOnClickListener(null);
		viewActionClose = null;
		viewActionSave.setOnClickListener(null);
		viewActionSave = null;
	}
}
