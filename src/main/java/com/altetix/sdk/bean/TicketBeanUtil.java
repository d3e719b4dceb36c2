/*
 * Keeps one lazily created instance holding a ticket string and its expiry time. get_ticket
 * supplies the sdk id and secret parameters. toBean stores the ticket from a response, and
 * getTicket returns it.
 */
package com.altetix.sdk.bean;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * TicketBean
 *
 */

public class TicketBeanUtil {
    private String ticket;
    private long time_live = 0;
    private static TicketBeanUtil instance = null;
    private final static String sdk_secret = "YOUR_SDK_SECRET";
    private final static String sdk_id = "YOUR_SDK_ID";

    private TicketBeanUtil() {

    }

    public static TicketBeanUtil getInstance() {
        if (instance == null) {
            instance = new TicketBeanUtil();
        }
        return instance;
    }

    public static HashMap<String, String> get_ticket(Context context) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("sdk_id", sdk_id);
        params.put("sdk_secret", sdk_secret);
        return params;
    }

    /**
     * A null bean becomes the text null, which is not empty but fails JSON parsing and is caught.
     * Parsed results are written to the shared instance.
     */
    public void toBean(Object bean) {
        String str_ticket = String.valueOf(bean);
        if (TextUtils.isEmpty(str_ticket))
            return;
        try {
            JSONObject jsonObject = new JSONObject(str_ticket);
            JSONObject data = jsonObject.optJSONObject("data");
            if (data == null)
                return;
            instance.ticket = data.optString("ticket", "");
            // expires is in seconds: 7200 sets the deadline to now plus 7,200,000 ms. A missing
            // value makes the ticket expire at once.
            instance.time_live = System.currentTimeMillis() + data.optInt("expires", 0) * 1000;

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * time_live starts at 0, so this returns true until toBean stores a ticket.
     */
    private boolean is_ticket_time_out() {
        if (System.currentTimeMillis() > time_live) {
            return true;
        }
        return false;
    }

    public String getTicket() {
        return ticket;
    }
}
