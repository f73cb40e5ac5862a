/*
 * Tests the group editor against a JDK HttpServer on a free local port. SnowBallClient.apiBase is
 * pointed at that server before each test. The handler records each request as "path body" in a
 * queue. It answers groups.json with two groups (7 银行 and 9 科技) and every other path with success.
 * Each test opens the editor for stock groups, waits until both groups are loaded, edits rows,
 * calls saveGroupUpdateInfos and polls the queue for the request sent.
 */
package com.sollenex.android.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.sollenex.android.R;
import com.sollenex.android.api.SnowBallClient;
import com.sollenex.android.model.BaseGroupInfo;
import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The group editor of the older screens against a local API: it lists the user's stock groups and
 * saves only a valid edit.
 */
@RunWith(RobolectricTestRunner.class)
public class ManageGroupInfoActivityTest {
    private HttpServer server;
    /**
     * Written by the server thread and read by the test thread. poll with a timeout lets a test
     * wait for a request, or prove that none was sent.
     */
    private final LinkedBlockingQueue<String> requests = new LinkedBlockingQueue<>();

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            try (InputStream in = exchange.getRequestBody()) {
                // The body is read whole and joined to the path with a space. A request without a
                // body leaves "path " with a trailing space, and the tests split on that first
                // space.
                requests.add(path + " " + new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
            byte[] answer = (path.equals("/stocks/portfolio/groups.json")
                    ? "{\"groups\":[{\"id\":7,\"name\":\"银行\",\"orderId\":0},{\"id\":9,\"name\":\"科技\",\"orderId\":1}]}"
                    : "{\"success\":true}").getBytes(StandardCharsets.UTF_8);
            // The response length is given exactly, so the client sees a complete body.
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        // apiBase is static, so client calls in this JVM go to this server from here on. It must
        // be set before the activity is built.
        SnowBallClient.apiBase = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /**
     * Waits up to 200 rounds of 25 ms, about 5 seconds, running the main looper each round so
     * results posted from other threads get delivered. The final assertTrue fails the test if the
     * condition never held.
     */
    private static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(condition.getAsBoolean());
    }

    private ManageGroupInfoActivity openStockGroups() throws Exception {
        Intent intent = new Intent().putExtra(ManageGroupInfoActivity.GROUP_TYPE_EXTRA,
                ManageGroupInfoActivity.GROUP_TYPE_STOCK);
        ManageGroupInfoActivity activity = Robolectric.buildActivity(ManageGroupInfoActivity.class, intent)
                .setup().get();
        // mGroupData reaching two entries means the groups.json answer has been applied.
        idleUntil(() -> activity.mGroupData.size() == 2);
        return activity;
    }

    @Test
    public void listsTheStockGroupsOfTheUser() throws Exception {
        ManageGroupInfoActivity activity = openStockGroups();
        assertTrue(requests.poll(5, TimeUnit.SECONDS).startsWith("/stocks/portfolio/groups.json"));
        LinearLayout rows = (LinearLayout) activity.findViewById(R.id.user_group_info);
        assertEquals(2, rows.getChildCount());
        assertEquals("银行", ((EditText) rows.getChildAt(0).findViewById(R.id.edit_group_name)).getText().toString());
        assertEquals("科技", ((EditText) rows.getChildAt(1).findViewById(R.id.edit_group_name)).getText().toString());
    }

    @Test
    public void savesARenameButNotADuplicateOrAnEmptyName() throws Exception {
        ManageGroupInfoActivity activity = openStockGroups();
        // The load request is dropped, so the queue only receives what saving sends.
        requests.clear();
        LinearLayout rows = (LinearLayout) activity.findViewById(R.id.user_group_info);
        EditText second = (EditText) rows.getChildAt(1).findViewById(R.id.edit_group_name);

        // a second "银行" is refused before anything is sent
        second.setText("银行");
        activity.saveGroupUpdateInfos();
        assertEquals(activity.getString(R.string.txt_group_name_has_exist), ShadowToast.getTextOfLatestToast());
        // No request within 300 ms is taken as proof that the duplicate name was refused before
        // any sending.
        assertNull(requests.poll(300, TimeUnit.MILLISECONDS));

        // An empty name is also refused with its own toast and no request.
        second.setText("");
        activity.saveGroupUpdateInfos();
        assertEquals(activity.getString(R.string.txt_group_name_isnull), ShadowToast.getTextOfLatestToast());
        assertNull(requests.poll(300, TimeUnit.MILLISECONDS));

        // a rename is sent with the kept groups
        second.setText("半导体");
        // Editing the text alone marks the second group as updated, before any save.
        BaseGroupInfo renamed = activity.mGroupData.get(1);
        assertTrue(renamed.mIsUpdate);
        activity.saveGroupUpdateInfos();
        String request = requests.poll(5, TimeUnit.SECONDS);
        assertTrue(request, request.startsWith("/stocks/portfolio/groups/save.json "));
        // The JSON body follows the first space. Index 1 of its groups array carries the new name
        // with the unchanged id 9.
        JSONObject body = new JSONObject(request.substring(request.indexOf(' ') + 1));
        assertEquals("半导体", body.getJSONArray("groups").getJSONObject(1).getString("name"));
        assertEquals(9, body.getJSONArray("groups").getJSONObject(1).getLong("id"));
    }
    @Test
    public void eachDeleteStandsBesideItsNameAndRemovesThatGroup() throws Exception {
        ManageGroupInfoActivity activity = openStockGroups();
        requests.clear();
        // Without a layout pass every view bound is zero. Laying the decor out at 480 by 800 gives
        // the rows real positions to compare.
        View decor = activity.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 480, 800);
        LinearLayout rows = (LinearLayout) activity.findViewById(R.id.user_group_info);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View name = rows.getChildAt(i).findViewById(R.id.edit_group_name);
            View remove = rows.getChildAt(i).findViewById(R.id.remove_item);
            // the same line of the screen, the 删除 after the name
            assertTrue("row " + i, remove.getTop() < name.getBottom() && name.getTop() < remove.getBottom());
            assertTrue("row " + i, remove.getLeft() >= name.getRight());
        }

        // the first row's 删除 removes 银行 (id 7), and the save names it
        rows.getChildAt(0).findViewById(R.id.remove_item).performClick();
        // The row goes away as soon as delete is clicked, before anything is saved.
        assertEquals(1, rows.getChildCount());
        assertEquals("科技", ((EditText) rows.getChildAt(0).findViewById(R.id.edit_group_name)).getText().toString());
        activity.saveGroupUpdateInfos();
        String request = requests.poll(5, TimeUnit.SECONDS);
        JSONObject body = new JSONObject(request.substring(request.indexOf(' ') + 1));
        // The save request lists the removed group's id 7 under deleted.
        assertEquals(7, body.getJSONArray("deleted").getLong(0));
    }
}
