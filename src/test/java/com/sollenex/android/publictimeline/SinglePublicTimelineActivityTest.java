/*
 * Starts SinglePublicTimelineActivity against an ApiServerRule that answers the category timeline
 * path, then reads the texts shown in the window. The default answer holds a topic item whose data
 * is a JSON string nested inside the item, and a status item carried in original_status. Other
 * tests replace that answer before the activity is built: one with a body that is not JSON, and
 * one with an addition list of cards placed by location. Each test idles the main looper and then
 * waits with ApiServerRule.await until an expected text appears.
 */
package com.sollenex.android.publictimeline;

import static org.junit.Assert.assertTrue;

import android.view.View;

import com.sollenex.android.community.ApiServerRule;

import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The 科创板 timeline asks for its category's page and shows its topics and statuses, and the
 * cards the server adds where they fit; a failed page shows why in the empty list.
 */
@RunWith(RobolectricTestRunner.class)
public class SinglePublicTimelineActivityTest {

    /**
     * This answer applies to every test unless one replaces it. data is itself a JSON string,
     * hence the double escaping; the second item's data is an empty object, and its shown text
     * comes from original_status.
     */
    @Rule
    public final ApiServerRule server = new ApiServerRule().answer("/v4/statuses/public_timeline_by_category",
            "{\"next_id\":12,\"list\":["
                    + "{\"id\":11,\"category\":0,\"data\":\"{\\\"id\\\":101,\\\"topic_title\\\":\\\"科创板新规出台\\\",\\\"pic\\\":[]}\"},"
                    + "{\"id\":12,\"category\":0,\"data\":\"{}\",\"original_status\":"
                    + "{\"id\":102,\"description\":\"芯片订单大增\",\"user\":{\"id\":6,\"screen_name\":\"bob\"}}}]}");

    @Test
    public void showsTheCategoryPage() throws Exception {
        SinglePublicTimelineActivity activity = Robolectric.buildActivity(SinglePublicTimelineActivity.class).setup().get();
        // Idling 700 ms of main-looper time runs the tasks posted within that window before the
        // view tree is read.
        ShadowLooper.idleMainLooper(700, TimeUnit.MILLISECONDS);
        View root = activity.getWindow().getDecorView();
        ApiServerRule.await(() -> ApiServerRule.shows(root, "芯片订单大增"));

        // The recorded request paths must carry category=115, the category this screen asks for;
        // the paths are used as the failure message.
        assertTrue(server.paths.toString(), server.paths.toString().contains("category=115"));
        assertTrue(server.paths + ApiServerRule.texts(root),
                ApiServerRule.shows(root, "科创板新规出台") && ApiServerRule.shows(root, "芯片订单大增"));
    }

    @Test
    public void showsWhyThePageFailed() throws Exception {
        // The answer is replaced before the activity is built, so its first request already gets a
        // body that cannot be parsed, and the empty list shows the failure text.
        server.answer("/v4/statuses/public_timeline_by_category", "not json");
        SinglePublicTimelineActivity activity = Robolectric.buildActivity(SinglePublicTimelineActivity.class).setup().get();
        ShadowLooper.idleMainLooper(700, TimeUnit.MILLISECONDS);
        View root = activity.getWindow().getDecorView();
        ApiServerRule.await(() -> ApiServerRule.shows(root, "请求数据失败"));

        assertTrue(server.paths + ApiServerRule.texts(root), ApiServerRule.shows(root, "请求数据失败"));
    }

    @Test
    public void placesTheAddedCardsThatFit() throws Exception {
        // Two list items and two additions: location 1 puts its card between the first and second
        // items, while location 5 lies past the end of the two-item list, and the last assertion
        // checks that such a card is left out.
        server.answer("/v4/statuses/public_timeline_by_category", "{\"list\":["
                + "{\"id\":11,\"category\":0,\"data\":\"{\\\"id\\\":101,\\\"topic_title\\\":\\\"首条\\\",\\\"pic\\\":[]}\"},"
                + "{\"id\":12,\"category\":0,\"data\":\"{\\\"id\\\":102,\\\"topic_title\\\":\\\"次条\\\",\\\"pic\\\":[]}\"}],"
                + "\"addition\":[{\"location\":1,\"item\":{\"id\":21,\"category\":0,\"data\":\"{\\\"id\\\":201,\\\"topic_title\\\":\\\"插入卡片\\\",\\\"pic\\\":[]}\"}},"
                + "{\"location\":5,\"item\":{\"id\":22,\"category\":0,\"data\":\"{\\\"id\\\":202,\\\"topic_title\\\":\\\"越界卡片\\\",\\\"pic\\\":[]}\"}}]}");
        SinglePublicTimelineActivity activity = Robolectric.buildActivity(SinglePublicTimelineActivity.class).setup().get();
        ShadowLooper.idleMainLooper(700, TimeUnit.MILLISECONDS);
        View root = activity.getWindow().getDecorView();
        ApiServerRule.await(() -> ApiServerRule.shows(root, "插入卡片"));

        String texts = ApiServerRule.texts(root);
        // Positions in the joined texts follow the on-screen order, so 首条 before 插入卡片 before 次条
        // means the card was placed at index 1.
        assertTrue(texts, texts.indexOf("首条") < texts.indexOf("插入卡片") && texts.indexOf("插入卡片") < texts.indexOf("次条"));
        assertTrue(texts, !texts.contains("越界卡片"));
    }
}
