/*
 * Checks BusinessPieDataBuilder.buildPieData. Details with ratios 25, null and 5 become three
 * slices in the same order, with percent ratios turned into fractions and a null taken as 0.
 * Slices are coloured from resource colours by position. An empty BusinessCustomer gives an empty
 * list.
 */
package com.sollenex.android.stockmodule.stockdetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.stockchart.view.PieChart;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.model.f10.BusinessCustomer;
import com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.f10.cn.data.BusinessPieDataBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The F10 customer/supplier pie: one slice per customer, percent ratios as fractions. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BusinessPieDataBuilderTest {

    /**
     * The ratio is a boxed Double so that a null ratio can be passed in.
     */
    private static BusinessCustomer.BusinessCustomerDetail customer(Double ratio) {
        BusinessCustomer.BusinessCustomerDetail detail = new BusinessCustomer.BusinessCustomerDetail();
        detail.setRatio(ratio);
        return detail;
    }

    @Test
    public void customersBecomeAlignedSlicesWithMissingRatiosAsZero() {
        // ResourceUtil is initialised with the application so the builder and the asserts below
        // resolve the same colours.
        ResourceUtil.init(RuntimeEnvironment.getApplication());
        List<BusinessCustomer.BusinessCustomerDetail> details = new ArrayList<>();
        details.add(customer(25.0));
        details.add(customer(null));
        details.add(customer(5.0));
        BusinessCustomer.BusinessCustomerItem item = new BusinessCustomer.BusinessCustomerItem();
        item.setDetail(details);
        BusinessCustomer data = new BusinessCustomer();
        data.setItems(item);

        // The builder is a Kotlin object, reached from Java through INSTANCE.
        List<PieChart.Slice> slices = BusinessPieDataBuilder.INSTANCE.buildPieData(data);

        assertEquals(3, slices.size());
        // 25.0 becomes 0.25 and 5.0 becomes 0.05. The 1e-9 tolerance absorbs floating-point error
        // from the division.
        assertEquals(0.25, slices.get(0).ratio, 1e-9);
        assertEquals(0.0, slices.get(1).ratio, 1e-9);
        assertEquals(0.05, slices.get(2).ratio, 1e-9);
        // Colours follow position, not ratio: slice 0 gets one colour and slice 1 the next, even
        // though its ratio is 0.
        assertEquals(ResourceUtil.getColor(R.color.color3B7EEE), slices.get(0).color);
        assertEquals(ResourceUtil.getColor(R.color.color14BB71), slices.get(1).color);
    }

    @Test
    public void noCustomersGiveNoSlices() {
        // A fresh BusinessCustomer has no items set, and the builder returns an empty list for it.
        assertTrue(BusinessPieDataBuilder.INSTANCE.buildPieData(new BusinessCustomer()).isEmpty());
    }
}
