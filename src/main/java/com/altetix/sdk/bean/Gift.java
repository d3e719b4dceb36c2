/*
 * Gift pack parsed from server JSON, with helpers that turn its fields into display text: a
 * validity range, the remaining share as a percentage, the code to show, and a button label. Taken
 * state is inferred from any of three fields, and that inference overrides the status code when
 * the label is chosen. Serializable lets instances be written with Java serialization.
 */
package com.altetix.sdk.bean;

import android.text.TextUtils;

import com.altetix.sdk.util.DateFormatHelper;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Gift implements Serializable{
    public static final int STATUS_TAKEN_BEFORE = 1;//未开始
    public static final int STATUS_TAKENING = 2;//领取
    public static final int STATUS_TAKEN_FINISH = 3;//已领完
    public static final int STATUS_TAKEN_OVER= 4;//已结束
    public int id;
    public int gameId;
    public String name;
    public int uploaderId;
    public int total;
    public int left;
    public String content;
    public String guide;
    public long startAt;
    public long endAt;
    public int status;//1.未开始 2.领取 3.已领完 4.已结束
    public int isTaken;
    public int giftId;
    public String takenKey;
    public String giftCode;

    public boolean isTaken() {
        return isTaken == 1 || !TextUtils.isEmpty(giftCode) || !TextUtils.isEmpty(takenKey);
    }

    /**
     * Uses gift_pack_id when the payload had one, and falls back to the entry's own id when that
     * parsed as 0.
     */
    public int getGiftId() {
        int id = giftId;
        if (giftId == 0)
            id = this.id;
        return id;
    }

    public String getGiftExpDate() {

        return DateFormatHelper.formatMinuteDate(startAt) + " — " + DateFormatHelper.formatMinuteDate(endAt);
    }

    /**
     * Example: left 3 and total 8 give 300/8 = 37.5, which is rounded half up to two places as
     * 37.50%. A total of 0 returns 0.00% rather than dividing by zero.
     */
    public String getLeftPercent() {
        if (total == 0)
            return "0.00%";
        return new BigDecimal((float) (left * 100) / (float) total).setScale(2, BigDecimal.ROUND_HALF_UP) + "%";
    }

    /**
     * Prefers the taken key and falls back to the gift code when the key is empty.
     */
    public String getGiftCode() {
        String code = takenKey;
        if (TextUtils.isEmpty(takenKey)) {
            code = giftCode;
        }
        return code;
    }

    /**
     * A taken gift always shows the copy label whatever its status, and an unknown status yields
     * an empty string.
     */
    public String getGiftStatus() {
        if (isTaken()) {
            return "复制";
        } else {
            if (status == STATUS_TAKEN_BEFORE) {
                return "未开始";
            } else if (status == STATUS_TAKENING) {
                return "领取";
            } else if (status == STATUS_TAKEN_FINISH) {
                return "已领完";
            } else if (status == STATUS_TAKEN_OVER) {
                return "已结束";
            } else {
                return "";
            }
        }

    }

    public static Gift toBean(JSONObject jsonObject) {
        Gift gift = new Gift();
        gift.id = jsonObject.optInt("id");
        gift.gameId = jsonObject.optInt("game_id");
        gift.name = jsonObject.optString("name");
        gift.uploaderId = jsonObject.optInt("uploader_id");
        gift.total = jsonObject.optInt("total");
        gift.left = jsonObject.optInt("left");
        gift.content = jsonObject.optString("content");
        gift.guide = jsonObject.optString("guide");
        gift.startAt = jsonObject.optLong("start_at");
        gift.endAt = jsonObject.optLong("end_at");
        gift.status = jsonObject.optInt("status");
        // This key is read in camel case, unlike the snake-case keys around it.
        gift.isTaken = jsonObject.optInt("isTaken");
        gift.takenKey = jsonObject.optString("taken_key");
        gift.giftCode = jsonObject.optString("gift_code");
        gift.giftId = jsonObject.optInt("gift_pack_id");

        return gift;
    }

    public static List<Gift> toList(JSONArray jsonArray) {
        List<Gift> giftList = new ArrayList<>();
        int size = jsonArray.length();
        for (int i = 0; i < size; i++) {
            giftList.add(toBean(jsonArray.optJSONObject(i)));
        }
        return giftList;
    }


}
