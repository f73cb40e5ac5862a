/*
 * First step of a creation flow: takes a name typed by the user, checks it locally and then with
 * the server, and hands the accepted name to the host activity. The host is bound as
 * OnNameSavedListener in onAttach and cleared in onDetach, so the result only reaches an attached
 * activity. Tapping the menu's next action runs validateName, shows a requesting dialog, and calls
 * checkCubeName. The response callback dismisses the dialog, then either hides the keyboard and
 * notifies the listener or toasts the server's message.
 */
package com.sollenex.android.cube.create;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.util.TextEllipsisUtils;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.client.HostBoundListener;
import com.sollenex.android.event.EventFacade;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.gear.common.net.RequestResult2;
import com.sollenex.temp.AppBaseFragment;

import org.jetbrains.annotations.NotNull;

/**
 * 组合创建，第一步：输入组合名称。
 */
public class CreateNameFragment extends AppBaseFragment {
    /**
     * Filled from the "name" argument in onCreate; stays null when the fragment was built without
     * arguments.
     */
    private String name;

    private TextView subtitleView;
    private TextView titleView;
    private EditText nameEditText;

    private OnNameSavedListener listener;

    public static CreateNameFragment newInstance(String name) {
        CreateNameFragment fragment = new CreateNameFragment();
        Bundle args = new Bundle();
        args.putString("name", name);

        fragment.setArguments(args);
        return fragment;
    }

    public CreateNameFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            name = getArguments().getString("name");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without this flag onCreateOptionsMenu is not called, and the next action that drives the
        // whole step never appears.
        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.fragment_cube_create_name, container, false);
    }

    @Override
    public void onViewCreated(@NotNull View view, Bundle savedInstanceState) {
        nameEditText = (EditText) view.findViewById(R.id.edit_text_name_cube);
        titleView = (TextView) view.findViewById(R.id.title);
        subtitleView = (TextView) view.findViewById(R.id.subtitle);

        subtitleView.setText(R.string.first_step);
        titleView.setText(R.string.name_cube);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.name_cube, menu);
    }

    /**
     * Checks run in order and stop at the first failure, each showing one toast. An empty or null
     * name fails first; otherwise the width from countWidth must be between 4 and 16 inclusive,
     * and the name must pass isValidName. For example, a width of 17 reports too long without
     * checking validity.
     */
    private boolean validateName(String name) {
        if (name == null || name.length() == 0) {
            ToastUtils.showToast(R.string.tip_cube_name_empty);
            return false;
        }

        // Zero means no check failed; Android resource ids are never 0, so any set value marks a
        // failure.
        int msgRes = 0;
        if (TextEllipsisUtils.countWidth(name) > 16)
            msgRes = R.string.tip_cube_name_too_long;
        else if (TextEllipsisUtils.countWidth(name) < 4)
            msgRes = R.string.tip_cube_name_too_short;
        else if (!TextEllipsisUtils.isValidName(name))
            msgRes = R.string.tip_cube_name_invalid;

        if (msgRes != 0) {
            ToastUtils.showToast(msgRes);
            return false;
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_next) {

            // Local validation runs before any network call, so an invalid name shows a toast and
            // never reaches the server.
            if (validateName(nameEditText.getText().toString())) {

                showRequestingDialog();
                ApiManager.getInstance().getHttpClient().checkCubeName(nameEditText.getText().toString(), new HostBoundListener<RequestResult2>(this) {
                    @Override
                    public void onResponse(RequestResult2 nameResult) {
                        handleResult(nameResult);
                    }

                    @Override
                    public void onErrorResponse(SNBFClientException error) {
                        // The dialog is dismissed on failure too, or it would stay on screen.
                        ToastUtils.showError(error, true);
                        CreateNameFragment.this.dismissLoadingDialog();
                    }

                    public void handleResult(RequestResult2 nameResult) {
                        CreateNameFragment.this.dismissLoadingDialog();
                        // Success passes the field's text as it reads when the response arrives,
                        // not the value that was checked.
                        if (nameResult.getSuccess()) {

                            // The keyboard is hidden before the listener moves the flow on.
                            InputMethodManager imm = (InputMethodManager) CreateNameFragment.this.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(nameEditText.getWindowToken(), 0);


                            if (listener != null)
                                listener.onNameSaved(nameEditText.getText().toString());
                        } else {
                            String errorMsg = nameResult.getMessage();
                            ToastUtils.showToast(errorMsg);
                        }
                    }
                });

            }

            // Reported on every tap of next, whether validation passes or fails.
            final TrackEvent event = new TrackEvent(1409, 1);
            EventFacade.report(event);

            return true;
        }
        // Other menu items are left for the activity or other fragments.
        return false;
    }

    public interface OnNameSavedListener {
        void onNameSaved(String name);
    }

    /**
     * The host activity must implement OnNameSavedListener; otherwise attaching fails with a
     * ClassCastException that names the activity.
     */
    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        try {
            listener = (OnNameSavedListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }
}
