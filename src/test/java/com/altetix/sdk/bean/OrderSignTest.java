/*
 * Rebuilds the SDK's signs independently and compares them. A client id and secret are stored in
 * preferences and an OrderInfo is filled. generatePaySign then fills the given map with the
 * parameters it signs and returns the sign. The test re-sorts that map, hashes it with its own
 * helpers and checks both the text and the digest.
 */
package com.altetix.sdk.bean;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;

import com.altetix.sdk.util.PrefsHelper;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The order and pay-result signs: md5 of the parameters sorted by name, joined k=v by &, then the client secret. */
@RunWith(RobolectricTestRunner.class)
public class OrderSignTest {
    /**
     * Gives lower-case hex MD5 of the UTF-8 bytes. BigInteger drops leading zero digits, so %032x
     * pads them back and the result is always 32 characters.
     */
    private static String md5(String s) throws Exception {
        byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, d));
    }

    /**
     * Joins the entries in TreeMap key order as k=v, with & between them and none before the
     * first; values are not encoded, so {b=2, a=1} gives a=1&b=2.
     */
    private static String sorted(Map<String, String> params) {
        StringBuilder s = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
            s.append(s.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
        }
        return s.toString();
    }

    @Test
    public void signIsMd5OfSortedParamsAndClientSecret() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // The stored client id is expected in the params as app_id, and the secret is appended to
        // the text before hashing.
        PrefsHelper.putString(app, "client_id", "77");
        PrefsHelper.putString(app, "client_secret", "s3cret");
        OrderInfo o = new OrderInfo();
        o.setAmount(250);
        o.setApp_order_id("ord-9");
        o.setApp_user_id("op1");
        o.setApp_user_name("Lily");
        o.setBody("ten stories");
        o.setExt("x=1");
        o.setNotify_url("http://127.0.0.1/n");
        o.setSubject("Stories");
        HashMap<String, String> params = new HashMap<>();
        // The map starts empty, and generatePaySign fills it, so the signed string can be rebuilt
        // from what was actually sent.
        String sign = OrderInfo.generatePaySign(o, app, params);
        String text = sorted(params);
        // Only a prefix and a suffix are checked, so keys sorting between ext and notify_url stay
        // open; values appear raw, including the space and the = inside ext.
        assertTrue(text, text.startsWith("amount=250&app_id=77&app_order_id=ord-9&app_user_id=op1&app_user_name=Lily"
                + "&body=ten stories&ext=x=1&"));
        assertTrue(text, text.endsWith("&notify_url=http://127.0.0.1/n&subject=Stories"));
        // The secret follows the last value directly, with no separator.
        assertEquals(md5(text + "s3cret"), sign);

        HashMap<String, String> query = new HashMap<>();
        query.put("app_id", "77");
        query.put("app_order_id", "ord-9");
        // The pay-result sign uses the same rule over the query map alone:
        // app_id=77&app_order_id=ord-9 followed directly by s3cret.
        assertEquals(md5("app_id=77&app_order_id=ord-9s3cret"), OrderInfo.generateQueryPayResultSign(app, query));
    }
}
