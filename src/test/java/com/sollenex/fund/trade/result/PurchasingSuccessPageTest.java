/*
 * Two tests open the buy result page by page id 16, with an OrderResp in a Bundle under key_order,
 * and look for its text in the view tree. The first lays the window out at 480x800 and checks
 * where the last step lands. The second passes the Bundle through a Parcel first, then checks the
 * plan name, each sub-order with its amount, and the remind line. find matches text exactly, depth
 * first.
 */
package com.sollenex.fund.trade.result;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sollenex.android.base.AppInitializer;
import com.sollenex.fund.commonlib.XQFundActivity;
import com.sollenex.fund.commonlib.model.OrderResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The buy result page, opened by its id with the order response its caller hands it, shows the order and its steps. */
@RunWith(RobolectricTestRunner.class)
public class PurchasingSuccessPageTest {

    @Test
    public void showsTheOrderAndEveryStepOnScreen() {
        Application app = RuntimeEnvironment.getApplication();
        AppInitializer.init(app);
        OrderResp order = new OrderResp();
        order.fdName = "华夏成长混合";
        order.amount = "1000.00";
        order.channel = "b";
        order.bankName = "招商银行";
        // The page should show the bank name and the card's last four digits: "6222021234567890"
        // gives "招商银行(7890)".
        order.bankcardNo = "6222021234567890";
        order.action = "022";
        order.status = "new";
        order.step = 1;
        // The strings alternate step name, then time, which gives three steps. "查看收益" is the third
        // step's name.
        order.desc = new String[]{"提交申请", "2026-12-16 14:30", "确认份额", "2026-12-17", "查看收益", "2026-12-18"};
        Bundle data = new Bundle();
        data.putParcelable("key_order", order);

        XQFundActivity activity = Robolectric.buildActivity(XQFundActivity.class, new Intent(app, XQFundActivity.class)
                .putExtra("key_page_id", 16).putExtra("key_data", data)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getPageController().getCurrentPage() instanceof PurchasingSuccessPage);
        View root = activity.getWindow().getDecorView();
        // Positions are 0 until the window is measured and laid out, so the screen is fixed at
        // 480x800 before the step positions are read.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);

        assertNotNull(find(root, "华夏成长混合"));
        assertNotNull(find(root, "招商银行(7890)"));
        // the lines between the steps are thin: the last step still lies on the screen
        TextView last = find(root, "查看收益");
        assertNotNull(last);
        int[] at = new int[2];
        last.getLocationInWindow(at);
        // The bottom of the last step, its top in the window plus its height, must be above 800,
        // the bottom of the laid-out window.
        assertTrue("last step at " + at[1], at[1] + last.getHeight() < 800);
        assertEquals(View.VISIBLE, last.getVisibility());
    }

    @Test
    public void aPlanBuyOpenedInItsOwnScreenListsEverySubOrderWithItsAmount() {
        Application app = RuntimeEnvironment.getApplication();
        AppInitializer.init(app);
        OrderResp order = new OrderResp();
        // ttype "plan" marks a plan buy. The page then shows the plan name and a line for each
        // sub-order.
        order.ttype = "plan";
        order.name = "稳健组合";
        order.amount = "1000.00";
        order.channel = "b";
        order.bankName = "招商银行";
        order.bankcardNo = "6222021234567890";
        order.action = "022";
        order.status = "new";
        order.step = 1;
        order.remind = "预计T+2确认";
        order.desc = new String[]{"提交申请", "2026-12-16 14:30", "确认份额", "2026-12-17", "查看收益", "2026-12-18"};
        OrderResp.SubOrder first = new OrderResp.SubOrder();
        first.fdName = "华夏成长混合";
        // A float amount of 600 should show with two decimals as "600.00元".
        first.amount = 600f;
        OrderResp.SubOrder second = new OrderResp.SubOrder();
        second.fdName = "易方达债券";
        second.amount = 400f;
        order.subOrders = new OrderResp.SubOrder[]{first, second};
        Bundle data = new Bundle();
        data.putParcelable("key_order", order);
        // a new screen gets its extras through a parcel, as Android hands them over
        Parcel parcel = Parcel.obtain();
        // After writing, the position is rewound to 0 before reading. The reading class loader
        // lets OrderResp and its sub-orders come back out of the Bundle, so the page receives what
        // the write/read round trip keeps.
        parcel.writeBundle(data);
        parcel.setDataPosition(0);
        Bundle handedOver = parcel.readBundle(OrderResp.class.getClassLoader());
        parcel.recycle();

        XQFundActivity activity = Robolectric.buildActivity(XQFundActivity.class, new Intent(app, XQFundActivity.class)
                .putExtra("key_page_id", 16).putExtra("key_data", handedOver)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getPageController().getCurrentPage() instanceof PurchasingSuccessPage);
        View root = activity.getWindow().getDecorView();

        assertNotNull(find(root, "稳健组合"));
        assertNotNull(find(root, "华夏成长混合"));
        assertNotNull(find(root, "600.00元"));
        assertNotNull(find(root, "易方达债券"));
        assertNotNull(find(root, "400.00元"));
        assertNotNull(find(root, "预计T+2确认"));
    }

    private static TextView find(View view, String text) {
        // contentEquals compares the whole text, so a partial match is not found. The first match
        // in depth-first order is returned, whether it is visible or not.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
