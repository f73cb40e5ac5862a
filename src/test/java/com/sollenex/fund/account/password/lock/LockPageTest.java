/*
 * Sets a gesture pattern through a LockPage of type 1, then reads back and decrypts what the lock
 * store kept for the user. It then opens a LockPage of type 2 and draws another pattern to check
 * the wrong-count text. Pages are pushed on the activity's window controller, and the draw helper
 * turns row and column cells into touch events on the pattern view.
 */
package com.sollenex.fund.account.password.lock;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.sollenex.android.base.AppInitializer;
import com.sollenex.fund.account.R;
import com.sollenex.fund.commonlib.XQFundActivity;
import com.sollenex.fund.commonlib.db.lock.LockDaoHelper;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.manager.CryptoHelper;
import com.sollenex.fund.commonlib.manager.LoginManager;
import com.sollenex.fund.commonlib.model.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The gesture lock: a pattern drawn twice is stored for the user; the lock page then refuses
 * another pattern and counts the tries left.
 */
@RunWith(RobolectricTestRunner.class)
public class LockPageTest {

    @Test
    public void aPatternDrawnTwiceIsStoredAndAWrongOneIsRefused() {
        Application app = RuntimeEnvironment.getApplication();
        AppInitializer.init(app);
        User user = new User();
        user.setUid("8001");
        user.setAccessToken("token-8001");
        // The lock data is stored under this uid, which the lookup below uses.
        LoginManager.getInstance().setUser(user, false);
        XQFundActivity activity = Robolectric.buildActivity(XQFundActivity.class).setup().get();
        WindowController controller = activity.getWindowController();

        View setPage = open(activity, controller, 1);
        int[][] pattern = {{0, 0}, {1, 0}, {2, 0}, {2, 1}};
        draw(setPage, pattern);
        // Drawn twice because the set page stores the pattern only after it is drawn again the
        // same way.
        draw(setPage, pattern);
        String stored = LockDaoHelper.getInstance().getLockData("8001").getLockpassword();
        // The decrypted value is each cell's row and column digits in order: (0,0), (1,0), (2,0),
        // (2,1) give 00102021.
        assertEquals("00102021", CryptoHelper.getInstance().decrypt(stored));

        View verifyPage = open(activity, controller, 2);
        // A different four-cell pattern is refused, and the text shows the count left after one
        // wrong try.
        draw(verifyPage, new int[][]{{0, 0}, {0, 1}, {0, 2}, {1, 2}});
        assertEquals("密码错误，还可以再输入4次", ((TextView) verifyPage.findViewById(R.id.wrong_time)).getText().toString());
    }

    /**
     * Type 1 opens the page that sets the pattern and type 2 the one that checks it, as the test
     * uses them; idling lets the page show before its view is returned.
     */
    private static View open(XQFundActivity activity, WindowController controller, int type) {
        Bundle bundle = new Bundle();
        bundle.putInt("key_type", type);
        LockPage page = new LockPage(controller, bundle);
        controller.showNext(page, false);
        shadowOf(Looper.getMainLooper()).idle();
        return page.getView();
    }

    /** Draws the cells (row, column) over the page's pattern view and waits for the page's answer. */
    private static void draw(View page, int[][] cells) {
        View grid = page.findViewById(R.id.lock_patter_view);
        // Lays the grid out at 900 × 900 so each cell is 300 px square; without a layout the view
        // would have no size and every touch would land at 0.
        grid.measure(View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 900, 900);
        float w = grid.getWidth() / 3f;
        float h = grid.getHeight() / 3f;
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < cells.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            // x comes from the column and y from the row, at the cell's centre: cell (2,1) is
            // touched at x 450, y 750. The first cell starts the gesture and the others extend it.
            grid.dispatchTouchEvent(MotionEvent.obtain(t, t, action, (cells[i][1] + 0.5f) * w, (cells[i][0] + 0.5f) * h, 0));
        }
        // Lifting ends the gesture; the following 1.5 s of looper time lets the page's delayed
        // response run.
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
    }
}
