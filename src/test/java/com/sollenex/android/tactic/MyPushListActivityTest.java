/*
 * Drives MyPushListActivity against canned push-list and push-detail answers and checks three
 * things: what a push card shows, which paging parameter each load direction sends, and where the
 * card's more link leads. The first test reads the presenter out of MVPBaseActivity by reflection
 * so it can call loadPushes itself, first with false and then with true. It then inspects the
 * recorded request paths for the single push's id, 9. The empty test swaps the list answer before
 * the activity starts. The detail test replays the started intent into a SingleFragmentActivity
 * and waits for the detail's second stock.
 */
package com.sollenex.android.tactic;

import static org.junit.Assert.assertTrue;

import android.view.View;

import com.sollenex.android.community.ApiServerRule;
import com.sollenex.android.tactic.presenter.MyPushListPresenter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** My tactic pushes: one card per push with its stocks; a pull asks for newer pushes, "more" for older ones. */
@RunWith(RobolectricTestRunner.class)
public class MyPushListActivityTest {

    /**
     * The one push has id 9, and its stock_count of 5 is larger than the single stock listed. The
     * expected show-all label uses that count, not the length of the list.
     */
    @Rule
    public final ApiServerRule server = new ApiServerRule()
            .answer("/tactic/pushes.json", "{\"list\":[{\"id\":9,\"tactic\":{\"id\":3,\"name\":\"低估蓝筹\"},\"updated_at\":1700000000000,"
                    + "\"stock_count\":5,\"stocks\":[{\"name\":\"平安银行\",\"symbol\":\"SZ000001\",\"trigger_price\":12.5,"
                    + "\"description\":\"放量突破\",\"comment_count\":3,\"status_id\":77}]}]}");

    @Test
    public void showsThePushesAndLoadsNewerAndOlderOnes() throws Exception {
        MyPushListActivity activity = Robolectric.buildActivity(MyPushListActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        ApiServerRule.await(() -> ApiServerRule.shows(root, "平安银行"));
        assertTrue(ApiServerRule.texts(root), ApiServerRule.shows(root, "低估蓝筹"));
        // The trigger price of 12.5 must be shown with two decimals, as 12.50.
        assertTrue(ApiServerRule.texts(root), ApiServerRule.shows(root, "12.50"));
        assertTrue(ApiServerRule.texts(root), ApiServerRule.shows(root, "查看全部5只股票"));

        // presenter is a private field declared on MVPBaseActivity, so it is looked up on that
        // class and setAccessible lifts the access check.
        java.lang.reflect.Field field = com.sollenex.android.base.MVPBaseActivity.class.getDeclaredField("presenter");
        field.setAccessible(true);
        MyPushListPresenter presenter = (MyPushListPresenter) field.get(activity);
        presenter.loadPushes(false);
        // loadPushes(false) must ask for newer pushes with since_id set to the loaded push's id,
        // 9.
        ApiServerRule.await(() -> server.paths.toString().contains("since_id=9"));
        assertTrue(server.paths.toString(), server.paths.toString().contains("since_id=9"));
        // loadPushes(true) must ask for older pushes with max_id set to the same id.
        presenter.loadPushes(true);
        ApiServerRule.await(() -> server.paths.toString().contains("max_id=9"));
        assertTrue(server.paths.toString(), server.paths.toString().contains("max_id=9"));
    }

    @Test
    public void anEmptyFirstPageShowsTheEmptyText() throws Exception {
        // The rule is a per-test instance field, so this replacement answer holds only for this
        // test and is set before the activity's first load.
        server.answer("/tactic/pushes.json", "{\"list\":[]}");
        MyPushListActivity activity = Robolectric.buildActivity(MyPushListActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        ApiServerRule.await(() -> ApiServerRule.shows(root, "暂无策略提醒"));
        assertTrue(ApiServerRule.texts(root), ApiServerRule.shows(root, "暂无策略提醒"));
    }

    @Test
    public void theMoreButtonOpensThePushWithAllItsStocks() throws Exception {
        // The detail answer lists two stocks, so seeing the second one proves the detail screen
        // loaded its own data and is not just repeating the list card.
        server.answer("/tactic/pushes/show.json", "{\"id\":9,\"tactic\":{\"id\":3,\"name\":\"低估蓝筹\"},\"stocks\":["
                + "{\"name\":\"平安银行\",\"symbol\":\"SZ000001\",\"trigger_price\":12.5},{\"name\":\"招商银行\",\"symbol\":\"SH600036\",\"trigger_price\":30}]}");
        MyPushListActivity activity = Robolectric.buildActivity(MyPushListActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        ApiServerRule.await(() -> ApiServerRule.shows(root, "查看全部5只股票"));
        ((android.widget.TextView) root.findViewById(com.sollenex.android.R.id.push_more)).performClick();

        android.content.Intent next = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
        // The intent the click started is built into a SingleFragmentActivity. Its request must
        // carry id=9, the push that was clicked.
        android.app.Activity detail = Robolectric.buildActivity(com.sollenex.android.common.SingleFragmentActivity.class, next).setup().get();
        View detailRoot = detail.getWindow().getDecorView();
        ApiServerRule.await(() -> ApiServerRule.shows(detailRoot, "招商银行"));
        assertTrue(server.paths.toString(), server.paths.toString().contains("/tactic/pushes/show.json?id=9"));
        assertTrue(ApiServerRule.texts(detailRoot), ApiServerRule.shows(detailRoot, "招商银行"));
    }
}
