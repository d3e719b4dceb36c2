/*
 * Checks PrefsHelper's login history. Each login fills the UserInfo singleton, stores the token
 * and adds the account to the history. Three logins of two accounts leave two entries, and the
 * mobile keeps a single entry with its latest token. The guest, whose device id is a substring of
 * the earlier mobile, keeps an entry of its own, so matching is done by whole account.
 */
package com.altetix.sdk.util;

import static org.junit.Assert.*;

import android.content.Context;

import com.altetix.sdk.bean.AccountHistory;
import com.altetix.sdk.bean.UserInfo;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The saved-accounts list the TV switch-account screen reads, as every login path records it. */
@RunWith(RobolectricTestRunner.class)
public class TvLoginHistoryTest {
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Stores the token first, and the history entry later carries the token t1, t2 or t3 that the
     * test reads back.
     */
    private void login(String user, String token) throws Exception {
        UserInfo info = UserInfo.getInstance().toUserInfo(new JSONObject(user));
        PrefsHelper.putString(app, "access_token", token);
        PrefsHelper.addLoginHistory(app, info.getAccount());
    }

    @Test
    public void oneEntryPerAccountWithItsLatestLogin() throws Exception {
        assertTrue(PrefsHelper.getLoginHistory(app).isEmpty());
        login("{\"mobile\":\"13800000001\"}", "t1");
        // a guest whose device id the "-"-joined login_history already holds as a substring
        login("{\"device_id\":\"1380000000\"}", "t2");
        login("{\"mobile\":\"13800000001\"}", "t3");
        List<AccountHistory> saved = PrefsHelper.getLoginHistory(app);
        assertEquals(2, saved.size());
        assertEquals("13800000001", saved.get(0).account);
        assertEquals("t3", saved.get(0).token);
        assertTrue(saved.get(0).isBindMobile);
        assertEquals("1380000000", saved.get(1).account);
        assertEquals("t2", saved.get(1).token);
        assertFalse(saved.get(1).isBindMobile);
    }
}
