/*
 * Shows a pull-to-refresh, paged list of the cubes that belong to one user. onCreate reads a user
 * id and an optional User from the intent and builds the list. It then resolves the User, fetching
 * it when only the id was given, and only after that does updateUserView start loading pages. A
 * local login broadcast switches the screen to the signed-in account and runs the same path again.
 * Creating a cube passes a login check and a server-side permission check, and coming back from
 * creation reloads the list.
 */
package com.sollenex.android.cube;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.view.MenuItemCompat;

import com.rensara.router.annotation.RoutePage;
import com.sollenex.android.R;
import com.sollenex.android.base.AppEngine;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.DefaultSubscriber;
import com.sollenex.android.base.LoginHelper;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.client.HostBoundListener;
import com.sollenex.android.common.PagedListController;
import com.sollenex.android.common.widget.SNBPullToRefreshListView;
import com.sollenex.android.community.model.User;
import com.sollenex.android.cube.adapter.CubeListAdapter;
import com.sollenex.android.cube.model.Cube;
import com.sollenex.android.commonui.theme.ThemeManager;
import com.sollenex.android.event.EventFacade;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.foundation.http.HttpRequest;
import com.sollenex.android.foundation.http.ResponseListener;
import com.sollenex.gear.account.AccountSession;
import com.sollenex.gear.common.net.RequestResult2;
import com.sollenex.temp.AppBaseActivity;

import java.util.ArrayList;
import java.util.Locale;

import rx.android.content.ContentObservable;

@RoutePage(path = "/my/cubes")
public class CubeListActivity extends AppBaseActivity {
    private SNBPullToRefreshListView listView;
    private CubeListAdapter adapter;
    private PagedListController<Cube> listLoader;
    private LinearLayout emptyLayout;

    /**
     * Defaults to -1 when the extra is missing; a negative value with no User means there is
     * nothing to show, so onRefreshRequested finishes the activity.
     */
    private long userId;
    /**
     * Comes from the intent or from the user fetch; updateUserView and requestCubes dereference
     * it, so no page may be requested while it is still null.
     */
    private User user = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cube_sold_list);

        userId = getIntent().getLongExtra("extra_user_id", -1);
        user = getIntent().getParcelableExtra("extra_user");

        // Must run before onRefreshRequested, because updateUserView uses adapter and listLoader,
        // which are created here.
        initList();

        onRefreshRequested();

        addSubscription(ContentObservable.fromLocalBroadcast(this, new IntentFilter("com.sollenex.android.intent.action.LOGGED_IN"))
                .subscribe(new DefaultSubscriber() {
                    @Override
                    public void onNext(Object o) {
                        handleLoggedIn((Intent) o);
                    }

                    // Clearing user forces onRefreshRequested to fetch the profile for the newly
                    // signed-in id instead of reusing the previous User.
                    public void handleLoggedIn(Intent intent) {
                        userId = AccountSession.getInstance().getUserId();
                        user = null;
                        openOptionsMenu();
                        onRefreshRequested();
                    }
                }));
    }

    /**
     * Example: extra_user_id 42 with no extra_user shows the loading dialog and calls getUser(42);
     * the list loads only after the response arrives. With a User already present, the fetch is
     * skipped.
     */
    private void onRefreshRequested() {
        if (user == null) {
            if (userId < 0) {
                finish();
                return;
            }
            else {
                HostBoundListener<User> listener = new HostBoundListener<User>(this) {
                    @Override
                    public void onResponse(User response) {
                        onUserLoaded(response);
                    }

                    @Override
                    public void onErrorResponse(SNBFClientException exception) {
                        // user stays null here, so the list never requests a page until a later
                        // refresh succeeds.
                        ToastUtils.showError(exception);
                        dismissLoadingDialog();
                    }

                    public void onUserLoaded(User user) {
                        CubeListActivity.this.user = user;
                        updateUserView();
                        dismissLoadingDialog();
                    }
                };
                showRequestingDialog();
                ApiManager.getInstance().getHttpClient().getUser(userId, listener);
            }
        }
        else {
            updateUserView();
        }
    }

    private void initList() {
        initEmptyLayout();

        listView = (SNBPullToRefreshListView) findViewById(R.id.list);
        adapter = new CubeListAdapter(this);
        listLoader = new PagedListController<>(listView, new PagedListController.DataSource<Cube>() {
            // Holds the number of the last page that advanced; the first-page request resets it to
            // 1, and the next-page request asks for pageIndex + 1 without changing it, leaving
            // onDataLoaded to advance it.
            int pageIndex = 1;

            @Override
            public HttpRequest<ArrayList<Cube>> requestFirstPage(ResponseListener<ArrayList<Cube>> listener) {
                pageIndex = 1;
                return requestCubes(pageIndex, listener);
            }

            @Override
            public HttpRequest<ArrayList<Cube>> requestNextPage(ResponseListener<ArrayList<Cube>> listener) {
                return requestCubes(pageIndex + 1, listener);
            }

            @Override
            public void onDataLoaded(ArrayList<Cube> data, Throwable error, boolean third_cache) {
                // Dismissed before the checks so the dialog closes on both success and failure.
                dismissLoadingDialog();

                // Null data is treated as a failed load and reported with the accompanying error.
                if (data == null) {
                    ToastUtils.showError(error);
                }
                // When third_cache is false the adapter cache is cleared and pageIndex is not
                // moved. When it is true and the page is non-empty, the index advances: from
                // pageIndex 1, a next-page load of 20 cubes makes it 2.
                if (!third_cache) {
                    listLoader.clearAdapterCache();
                }
                else if (data != null && data.size() > 0) {
                    pageIndex++;
                }
            }
        }, isOwnCubes() ? emptyLayout : null);
        listLoader.setAdapter(adapter);
    }

    private void initEmptyLayout() {
        emptyLayout = (LinearLayout) findViewById(R.id.ll_empty_layout);
        emptyLayout.findViewById(R.id.empty_button).setOnClickListener(this::onEmptyButtonClick);

        ImageView emptyImgView = (ImageView) emptyLayout.findViewById(R.id.empty_image);
        // Chooses the night or day artwork from the legacy night-mode check at creation time only.
        int imgId = ThemeManager.getInstance().isNightModeLegacy(this) ? R.drawable.empty_cube_night : R.drawable.empty_cube;
        emptyImgView.setImageResource(imgId);
    }

    private void onEmptyButtonClick(View v) {
        createCube();
    }

    /**
     * Prefers the loaded User's id and falls back to the intent or login id while the profile is
     * still missing.
     */
    private boolean isOwnCubes() {
        if (user != null) {
            return user.getUserId() == AccountSession.getInstance().getUserId() ? true : false;
        } else {
            return  userId == AccountSession.getInstance().getUserId() ? true : false;
        }
    }

    private void updateUserView() {
        // Sets the title, the follow controls and the empty text for own versus other cubes, then
        // refresh() starts the first page through requestFirstPage. An unnamed other user with id
        // 42 gets the title built from "用户42".
        boolean isMyCubes = user.getUserId() == AccountSession.getInstance().getUserId();
        if (isMyCubes) {
            setTitle(R.string.my_sold_cube);
            adapter.setFollowHidden(true);
            listLoader.setEmptyViewDesc(getResources().getString(R.string.empty_desc_no_my_cube));
        }
        else {
            String userName = user.getScreenName();
            String cubeTitle = getString(R.string.title_my_cubes,
                    TextUtils.isEmpty(userName) ? String.format(Locale.CHINA, "用户%d", user.getUserId()) : userName);
            setTitle(cubeTitle);
            adapter.setFollowHidden(false);
            listLoader.setEmptyViewDesc(getResources().getString(R.string.empty_desc_no_other_cube));
        }
        listLoader.refresh();
    }

    private HttpRequest<ArrayList<Cube>> requestCubes(int pageNumber, ResponseListener<ArrayList<Cube>> listener) {
        // Requests 20 cubes per page for the displayed user; pageNumber is 1-based, matching
        // pageIndex.
        return ApiManager.getInstance().getHttpClient().getCubes(2L, user.getUserId(), pageNumber, 20, listener);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        MenuItem item = menu.add(0, R.id.action_create, 1, R.string.create_cube);
        item.setIcon(R.drawable.nav_icon_new_cube);
        MenuItemCompat.setShowAsAction(item, 2);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_create) {
            createCube();
            EventFacade.report(new TrackEvent(3000, 22));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void createCube() {
        // When the session reports isNotFlagged, the login screen is shown instead of the creation
        // check.
        if (AccountSession.getInstance().isNotFlagged()) {
            LoginHelper.showLogin(this, false);
        } else {
            // The server decides whether a cube may be created. On success CreateCubeActivity
            // opens with request code 2, which onActivityResult treats as a reason to reload. On
            // refusal the server's message is shown.
            ApiManager.getInstance().getHttpClient().checkCreateCube(new HostBoundListener<RequestResult2>(this) {

                @Override
                public void onResponse(RequestResult2 response) {
                    handleResult(response);
                }

                @Override
                public void onErrorResponse(SNBFClientException exception) {
                    ToastUtils.showError(exception);
                }

                public void handleResult(RequestResult2 result) {
                    if (result.getSuccess()) {
                        Intent intent = new Intent(CubeListActivity.this, CreateCubeActivity.class);
                        CubeListActivity.this.startActivityForResult(intent, 2);
                    } else {
                        ToastUtils.showToast(result.getMessage());
                    }
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Codes 1 and 2 reload the whole list regardless of result code. Code 98 with RESULT_OK
        // replaces a single cube in place, and only on another user's list.
        if (requestCode == 1 || requestCode == 2) {
            listLoader.refresh();
        } else if (resultCode == RESULT_OK && requestCode == 98) {
            Cube cube = data.getParcelableExtra("extra_cube");
            if (adapter != null && !isOwnCubes()) {
                adapter.refreshCube(cube);
            }
        }
    }

    @Override
    protected void applyMethodProviderTheme() {
        // Applies the night or day theme from AppEngine's current night-mode flag.
        if (AppEngine.getInstance().isNightMode()) {
            setTheme(R.style.SNB_Theme_Night);
        }
        else {
            setTheme(R.style.SNB_Theme);
        }
    }
}
