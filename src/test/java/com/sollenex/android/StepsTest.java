package com.sollenex.android;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Scroller;
import android.widget.TextView;

import com.mitator.signstandardsdk.SignServerRule;
import com.mitator.signstandardsdk.TtdSignEngine;
import com.mitator.signstandardsdk.ui.activity.BlankActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

/**
 * The start command's steps settle until the program's work on its requests' answers is done: the signing entry's
 * chained requests (token, order, token, agreement), each body read after its call returns, end in the agreement
 * screen, whose button the next step clicks. They play a screen's animations to their end. A click reaches only what a
 * finger finds: a view with a size on the screen in which something is drawn.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StepsTest {

    @Rule
    public final SignServerRule server = new SignServerRule();

    @Test
    public void theStepsWaitForTheAnswersToBeHandled() throws Exception {
        server.answer("/ttd-api-service/order/list", "{\"code\":0,\"data\":{\"list\":[{\"orderNo\":\"O1\",\"state\":3,"
                + "\"contract\":{\"materialValue\":\"{\\\"images\\\":[]}\"}}]}}")
                .answer("/ttd-api-service/order/get/agreement", "{\"code\":0,\"data\":{\"bean\":{\"saleServiceProtocol\":\"{\\\"images\\\":[]}\"}}}")
                .delayBodies(200);
        TtdSignEngine.setSignDatas("O1", 3);
        File steps = File.createTempFile("steps", ".txt");
        Files.writeString(steps.toPath(), "click BtnSign\n");

        new Steps(List.of(Robolectric.buildActivity(BlankActivity.class).setup())).play(steps.getPath());
    }

    /** The steps play a screen's animations to their end, as a device's frames do: a view's slide and a longer scroll. */
    @Test
    public void theStepsPlayTheAnimationsToTheirEnd() throws Exception {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        Activity activity = controller.get();
        List<String> ended = new ArrayList<>();
        Scroller scroller = new Scroller(activity);
        View page = new View(activity) {
            boolean scrolling;

            @Override
            public void computeScroll() {
                if (scroller.computeScrollOffset()) {
                    scrolling = true;
                    scrollTo(scroller.getCurrX(), 0);
                    postInvalidate();
                } else if (scrolling) {
                    scrolling = false;
                    ended.add("scroll");
                }
            }
        };
        View button = new View(activity);
        button.setId(R.id.tv_agree);
        button.setBackgroundColor(Color.BLUE);
        button.setOnClickListener(v -> {
            Animation slide = new TranslateAnimation(480, 0, 0, 0);
            slide.setDuration(300);
            slide.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    ended.add("slide");
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            page.startAnimation(slide);
            scroller.startScroll(0, 0, 480, 0, 600);
            page.invalidate();
        });
        FrameLayout root = new FrameLayout(activity);
        root.addView(page, 480, 800);
        root.addView(button, 100, 100);
        activity.setContentView(root);
        File steps = File.createTempFile("steps", ".txt");
        Files.writeString(steps.toPath(), "click tv_agree\n");

        new Steps(List.of(controller)).play(steps.getPath());

        assertEquals(List.of("slide", "scroll"), ended);
    }

    /**
     * A click on a blank view (a spacer) or on a view with no height, or a row of a list with none, fails and names the
     * view, as a missing one does.
     */
    @Test
    public void aClickFindsNoControlWhereNothingShows() throws Exception {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        Activity activity = controller.get();
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        View blank = new View(activity);
        blank.setId(R.id.tv_agree);
        TextView flat = new TextView(activity);
        flat.setId(R.id.tv_dis_agree);
        flat.setText("不同意");
        TextView shown = new TextView(activity);
        shown.setId(R.id.tv_title);
        shown.setText("同意");
        List<String> clicked = new ArrayList<>();
        for (View view : new View[] {blank, flat, shown}) {
            view.setOnClickListener(v -> clicked.add(activity.getResources().getResourceEntryName(v.getId())));
        }
        ListView flatList = new ListView(activity);
        flatList.setId(R.id.list);
        flatList.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, List.of("行")));
        flatList.setOnItemClickListener((list, row, n, id) -> clicked.add("list"));
        root.addView(blank, 200, 100);
        root.addView(flat, 200, 0);
        root.addView(flatList, 200, 0);
        root.addView(shown, 200, 100);
        activity.setContentView(root);
        File steps = File.createTempFile("steps", ".txt");

        for (String[] step : new String[][] {{"click tv_agree", "nothing is drawn in the view tv_agree"},
                {"click tv_dis_agree", "the view tv_dis_agree has no height"}, {"item list 0", "the view list 0 has no height"}}) {
            Files.writeString(steps.toPath(), step[0] + "\n");
            AssertionError refused = assertThrows(AssertionError.class, () -> new Steps(List.of(controller)).play(steps.getPath()));
            assertEquals(step[1], refused.getMessage().substring(0, step[1].length()));
        }
        Files.writeString(steps.toPath(), "click tv_title\n");
        new Steps(List.of(controller)).play(steps.getPath());
        assertEquals(List.of("tv_title"), clicked);
    }
}
