/*
 * Parses small JSON samples into the SDK's beans and checks which branch each conversion takes:
 * gift status, chat ownership, feedback status, empty lists, account history round trips and
 * charge queries. It ends by checking that a ticket answer without data leaves the ticket
 * singleton's value as it was.
 */
package com.altetix.sdk.bean;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BeanConversionsTest {
    @Test
    public void conversionsFollowTheirBranches() throws Exception {
        // Status 2 is an open gift: the id comes from id, and left 3 of total 8 gives 3/8 =
        // 37.50%, with two decimals.
        Gift open = Gift.toBean(new JSONObject("{\"id\":7,\"status\":2,\"total\":8,\"left\":3}"));
        assertFalse(open.isTaken());
        assertEquals(7, open.getGiftId());
        assertEquals("领取", open.getGiftStatus());
        assertEquals("37.50%", open.getLeftPercent());
        // With neither total nor left present, the share is expected as 0.00%.
        assertEquals("0.00%", Gift.toBean(new JSONObject("{\"id\":8,\"status\":2}")).getLeftPercent());
        // Status 4 is a taken gift: the id now comes from gift_pack_id (9, not 7), and the code
        // comes from taken_key, not gift_code.
        Gift taken = Gift.toBean(new JSONObject(
                "{\"id\":7,\"gift_pack_id\":9,\"status\":4,\"gift_code\":\"C1\",\"taken_key\":\"K1\"}"));
        assertTrue(taken.isTaken());
        assertEquals(9, taken.getGiftId());
        assertEquals("K1", taken.getGiftCode());
        assertEquals("复制", taken.getGiftStatus());

        // A chat line without server_id counts as the user's own, and its imgs array becomes a
        // list of image objects.
        FeedbackChat mine = FeedbackChat.toBean(new JSONObject("{\"imgs\":[{\"id\":1,\"src\":\"a.png\"}]}"));
        assertTrue(mine.isUserChat());
        assertEquals("a.png", mine.imgs.get(0).src);
        // A server_id marks a reply, and with no imgs key the list stays null.
        FeedbackChat reply = FeedbackChat.toBean(new JSONObject("{\"server_id\":3}"));
        assertFalse(reply.isUserChat());
        assertNull(reply.imgs);

        Feedback feedback = Feedback.toBean(new JSONObject("{\"status\":1,\"content\":\"hi\"}"));
        assertEquals("已回复", feedback.getStatus());
        // Feedback without images still writes an empty imgs array, and GameServers built from
        // null writes an empty servers array.
        assertEquals(0, new JSONObject(Feedback.toParamsJson(feedback)).getJSONArray("imgs").length());
        assertEquals(0, GameServers.toJson(new GameServers(null)).getJSONArray("servers").length());

        AccountHistory a = new AccountHistory();
        a.account = "13812345678";
        a.token = "at1";
        a.isBindMobile = true;
        // The history survives a round trip through its JSON list string, keeping the token and
        // the bind flag; an empty string gives an empty list.
        List<AccountHistory> back = AccountHistory.toList(AccountHistory.toJsonListString(Arrays.asList(a)));
        assertEquals("at1", back.get(0).token);
        assertTrue(back.get(0).isBindMobile);
        assertTrue(AccountHistory.toList("").isEmpty());

        // Amount 100 shows as 1.0 with the currency suffix, and an answer with no pay method gives
        // an empty method string.
        QueryChargeBean unpaid = QueryChargeBean.toBean(new JSONObject("{\"order_id\":\"o1\",\"amount\":100}"));
        assertEquals("1.0元", unpaid.getCharge_money());
        assertEquals("", unpaid.getCharge_method());
        // The ticket is read before the call so the test can show that an answer without data
        // leaves it unchanged.
        String ticket = TicketBeanUtil.getInstance().getTicket();
        TicketBeanUtil.getInstance().toBean("{\"error\":\"busy\"}"); // a ticket answer without data
        assertEquals(ticket, TicketBeanUtil.getInstance().getTicket());
    }
}
