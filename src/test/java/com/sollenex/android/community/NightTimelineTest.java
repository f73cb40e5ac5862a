/*
 * Switches the theme to night, opens MainActivity against a home timeline with one status by bob
 * titled 年报读后, and waits for the title. It then draws the whole decor view into an ARGB bitmap.
 * For the author name and for the title, it finds a drawing view with that text and takes the
 * commonest pixel in its visible rect as the ground. The strongest contrast of any pixel there
 * against that ground must reach 3. The @After sets the theme back to day.
 */
package com.sollenex.android.community;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import androidx.core.graphics.ColorUtils;

import com.sollenex.android.ShownViews;
import com.sollenex.android.common.MainActivity;
import com.sollenex.android.commonui.theme.SNBThemeType;
import com.sollenex.android.commonui.theme.ThemeManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** By night the 星桥 timeline's card shows its author and title in a colour that reads on the ground under them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NightTimelineTest {

    @Rule
    public final ApiServerRule server = new ApiServerRule().answer("/v4/statuses/home_timeline",
            "{\"next_max_id\":-1,\"home_timeline\":[{\"id\":21,\"title\":\"年报读后\",\"text\":\"正文\",\"user\":{\"id\":5,\"screen_name\":\"bob\"}}]}");

    @After
    public void backToDay() {
        // ThemeManager is shared across tests, so leaving night set would change later tests'
        // colours.
        ThemeManager.getInstance().setTheme(SNBThemeType.DAY);
    }

    @Test
    public void byNightTheCardsWordsReadOnTheirGround() throws Exception {
        // The theme is set before the activity is built so the screen is inflated in night
        // colours.
        ThemeManager.getInstance().setTheme(SNBThemeType.NIGHT);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        View root = Robolectric.buildActivity(MainActivity.class, intent).setup().get().getWindow().getDecorView();
        ApiServerRule.await(() -> ApiServerRule.shows(root, "年报读后"));
        // The bitmap takes the decor view's size, which the await's layout pass at 480x800 has
        // just set.
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));

        for (String word : List.of("bob", "年报读后")) {
            ArrayList<View> found = new ArrayList<>();
            root.findViewsWithText(found, word, View.FIND_VIEWS_WITH_TEXT);
            // Views that draw nothing are dropped, so the rect measured belongs to a view that
            // really shows the word.
            found.removeIf(v -> !ShownViews.drawsSomething(v));
            assertFalse(word + " " + ApiServerRule.texts(root), found.isEmpty());
            Rect rect = new Rect();
            // The visible rect is in the window's coordinates, the same ones as the bitmap drawn
            // from the decor view.
            found.get(0).getGlobalVisibleRect(rect);
            // the ground is the rect's commonest pixel; the word is drawn in the pixels that stand out most from it
            Map<Integer, Integer> counts = new HashMap<>();
            for (int x = rect.left; x < rect.right; x++) {
                for (int y = rect.top; y < rect.bottom; y++) {
                    counts.merge(screen.getPixel(x, y), 1, Integer::sum);
                }
            }
            // OR-ing in 0xFF000000 makes the ground opaque, which calculateContrast requires of
            // its background.
            int ground = counts.entrySet().stream().max(Map.Entry.comparingByValue()).get().getKey() | 0xFF000000;
            // Each pixel is first composited over the ground, so a translucent pixel counts as the
            // colour it shows. The ground against itself scores 1, so passing needs some pixel
            // with a contrast ratio of at least 3:1.
            double most = counts.keySet().stream()
                    .mapToDouble(p -> ColorUtils.calculateContrast(ColorUtils.compositeColors(p, ground), ground)).max().getAsDouble();
            assertTrue(word + " stands out " + most + " from its ground " + Integer.toHexString(ground), most >= 3);
        }
    }
}
