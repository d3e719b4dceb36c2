/*
 * Checks JsonHelper.toJsonWithAmount on two maps. With an amount key, "1999" comes out as an
 * Integer while subject stays a string, for exactly two keys. Without one, a digit string such as
 * mobile stays quoted, so only the amount key is converted.
 */
package com.altetix.sdk.util;

import static org.junit.Assert.*;

import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** toJsonWithAmount: the order's amount goes out as a JSON number, the other values as strings. */
@RunWith(RobolectricTestRunner.class)
public class AmountJsonTest {
    @Test
    public void amountIsWrittenAsNumber() throws Exception {
        HashMap<String, String> order = new HashMap<>();
        order.put("amount", "1999");
        order.put("subject", "Stories");
        JSONObject json = JsonHelper.toJsonWithAmount(order);
        assertEquals(Integer.valueOf(1999), json.get("amount"));
        assertEquals("Stories", json.get("subject"));
        assertEquals(2, json.length());

        HashMap<String, String> plain = new HashMap<>();
        plain.put("mobile", "13900000000");
        json = JsonHelper.toJsonWithAmount(plain);
        // Compared as text, so a mobile converted to a number would lose its quotes and fail.
        assertEquals("{\"mobile\":\"13900000000\"}", json.toString());
    }
}
