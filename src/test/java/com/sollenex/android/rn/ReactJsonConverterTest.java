/*
 * Converts JSONObject values with ReactJsonConverter.INSTANCE.toWritableMap and reads them back
 * with toHashMap, to see how each JSON type reaches the JavaScript side. Nested objects come back
 * as maps, arrays as lists, and strings and booleans unchanged. Every number, whole or not, comes
 * back as a Double, and a JSON null stays as a present key with a null value.
 */
package com.sollenex.android.rn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ReactJsonConverterTest {

    @Test
    public void nestedJsonBecomesMapsAndArraysForTheJsSide() throws Exception {
        JSONObject json = new JSONObject("{\"version\":\"1.2\",\"size\":3,\"force\":true,"
                + "\"module\":{\"name\":\"fund\"},\"rates\":[1.5,\"x\",{\"k\":false}]}");

        HashMap<String, Object> map = ReactJsonConverter.INSTANCE.toWritableMap(json).toHashMap();

        assertEquals("1.2", map.get("version"));
        // The integer 3 comes back as the Double 3.0, so readers of the map must not expect
        // Integer values.
        assertEquals(3.0, map.get("size"));
        assertEquals(true, map.get("force"));
        assertEquals("fund", ((Map<?, ?>) map.get("module")).get("name"));
        List<?> rates = (List<?>) map.get("rates");
        assertEquals(Arrays.asList(1.5, "x"), rates.subList(0, 2));
        assertEquals(false, ((Map<?, ?>) rates.get(2)).get("k"));
    }

    @Test
    public void aNullStaysNullAndALargeNumberStaysANumber() throws Exception {
        // 12345678901 is larger than Integer.MAX_VALUE, and the Double result keeps it exact, both
        // as a field and inside an array.
        JSONObject json = new JSONObject("{\"name\":null,\"id\":12345678901,\"list\":[null,12345678901]}");

        HashMap<String, Object> map = ReactJsonConverter.INSTANCE.toWritableMap(json).toHashMap();

        // containsKey tells a kept null entry apart from a dropped key, which get alone cannot do.
        assertTrue(map.containsKey("name"));
        assertNull(map.get("name"));
        assertEquals(12345678901.0, map.get("id"));
        assertEquals(Arrays.asList(null, 12345678901.0), map.get("list"));
    }
}
