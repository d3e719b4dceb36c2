/*
 * Shows the TV user center for the user held in the UserInfo singleton, and reports login and
 * logout outcomes to the static callback before closing. initViews fills the account labels and
 * picks which buttons to show from the bound-phone flag. It also starts an asynchronous QR code of
 * the stored "download_mobile_apk_url" preference. A scan login through ScanLoginDialog and a
 * RESULT_OK from the switch-account screen both end in notifyLoginResult, which builds a
 * LoginResult from UserInfo and the stored access token. Logout clears the user info first and
 * then notifies, and both paths call finish, so the screen closes after any reported result.
 */
package com.altetix.sdk.tv.usercenter;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.altetix.sdk.activity.BaseActivity;
import com.altetix.sdk.bean.CallBackResult;
import com.altetix.sdk.bean.LoginResult;
import com.altetix.sdk.bean.UserInfo;
import com.altetix.sdk.inter.SdkCallback;
import com.altetix.sdk.tv.QrConfirmDialog;
import com.altetix.sdk.tv.ScanLoginDialog;
import com.altetix.sdk.tv.login.TvSwitchAccountActivity;
import com.altetix.sdk.util.QrCodeHelper;
import com.altetix.sdk.util.ResourceHelper;
import com.altetix.sdk.util.PrefsHelper;

/**
 * Acts as the click listener for its own buttons and as the scan-login listener passed to
 * ScanLoginDialog.
 */
public class TvUserCenterActivity extends BaseActivity implements View.OnClickListener, ScanLoginDialog.OnLoginListener
{
    // SDK 回调，登录与注销结果通过它通知
    // The game hands it in before opening this screen, like the other screens' static callbacks.
    public static SdkCallback callback;

    private ImageView ivQrCode;
    private TextView tvAccount;
    private TextView tvAccountId;
    /**
     * Label in front of the id, switched between guest and account wording.
     */
    private TextView tvIdColon;
    private Button btnScanBind;
    private Button btnGameGift;
    private Button btnGameGift2;
    private Button btnSwitchAccount;
    private Button btnLogout;

    @Override
    protected void initViews()
    {
        // Views are looked up by name at runtime through ResourceHelper, so each name here must
        // match an id in the layout.
        ivQrCode = findViewById(ResourceHelper.getViewId(this, "iv_qr_code"));
        tvAccount = findViewById(ResourceHelper.getViewId(this, "tv_account"));
        tvAccountId = findViewById(ResourceHelper.getViewId(this, "tv_account_id"));
        tvIdColon = findViewById(ResourceHelper.getViewId(this, "tv_id_colon"));
        btnScanBind = findViewById(ResourceHelper.getViewId(this, "btn_scan_bind"));
        btnGameGift = findViewById(ResourceHelper.getViewId(this, "btn_game_gift"));
        btnGameGift2 = findViewById(ResourceHelper.getViewId(this, "btn_game_gift2"));
        btnSwitchAccount = findViewById(ResourceHelper.getViewId(this, "btn_switch_account"));
        btnLogout = findViewById(ResourceHelper.getViewId(this, "btn_logout"));

        btnScanBind.setOnClickListener(this);
        btnGameGift.setOnClickListener(this);
        btnGameGift2.setOnClickListener(this);
        btnSwitchAccount.setOnClickListener(this);
        btnLogout.setOnClickListener(this);

        // The numeric id is shown for guests and bound accounts alike; appending "" turns it into
        // text.
        tvAccountId.setText(UserInfo.getInstance().getId() + "");

        boolean bindPhone = UserInfo.getInstance().is_bind_phone();

        //是否展示手机号与iD
        if (bindPhone)
        {
            showAccountInfo();
        }
        else
        {
            showGuestInfo();
        }

        // Bound-phone users get the second gift button and switch-account; guests get scan-bind
        // and the first gift button, so exactly one gift button is visible.
        btnScanBind.setVisibility(bindPhone ? View.GONE : View.VISIBLE);
        btnGameGift.setVisibility(bindPhone ? View.GONE : View.VISIBLE);
        btnGameGift2.setVisibility(bindPhone ? View.VISIBLE : View.GONE);

        btnSwitchAccount.setVisibility(bindPhone ? View.VISIBLE : View.GONE);

        // Generated on a background task; an absent preference gives "" as the content.
        QrCodeHelper.createQRCode(this, ivQrCode, PrefsHelper.getString(this, "download_mobile_apk_url"));
    }


    /**
     * Only defers to the superclass; this screen holds nothing to release.
     */
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    /**
     * Guest wording replaces both the account name and the id label.
     */
    private void showGuestInfo()
    {
        tvAccount.setText(ResourceHelper.getStringId(this, "ngds_guest_login"));
        tvIdColon.setText(ResourceHelper.getStringId(this, "ngds_tv_guest_id_colon"));
    }

    private void showAccountInfo()
    {
        // The bound account's name comes straight from UserInfo.
        tvAccount.setText(UserInfo.getInstance().getAccount());
        tvIdColon.setText(ResourceHelper.getStringId(this, "ngds_tv_account_id_colon"));
    }

    @Override
    protected String getLayoutName()
    {
        return "ngds_tv_activity_user_center";
    }


    @Override
    public void onClick(View v)
    {
        // Each branch resolves its id by name on every click, so lookups continue until one
        // matches.
        int id = v.getId();

        if (id == ResourceHelper.getViewId(this, "btn_scan_bind"))
        {
            // Passing this as the listener means a scan login goes through onLoginSuccess, which
            // reports the result and closes this screen.
            ScanLoginDialog.newInstance(getSupportFragmentManager(),
                    getString(ResourceHelper.getStringId(this, "ngds_tv_scan_login_bind_account")), null,
                    getString(ResourceHelper.getStringId(this, "ngds_use_mobile_qr_code_login")),
                    callback,
                    this);
        }
        else if (id == ResourceHelper.getViewId(this, "btn_game_gift"))
        {
            // Both gift buttons open this same dialog with the same title, text and QR content.
            QrConfirmDialog.newInstance(getSupportFragmentManager(),
                    getString(ResourceHelper.getStringId(this, "ngds_tv_scan_get_gift")),
                    null, getString(ResourceHelper.getStringId(this, "ngds_tv_scan_download_game_store_get_gift")),
                    "https://gamestore.example/m/themes/10000000000429");
        }
        else if (id == ResourceHelper.getViewId(this, "btn_game_gift2"))
        {
            QrConfirmDialog.newInstance(getSupportFragmentManager(),
                    getString(ResourceHelper.getStringId(this, "ngds_tv_scan_get_gift")),
                    null, getString(ResourceHelper.getStringId(this, "ngds_tv_scan_download_game_store_get_gift")),
                    "https://gamestore.example/m/themes/10000000000429");
        }
        else if (id == ResourceHelper.getViewId(this, "btn_switch_account"))
        {
            //扫码切换账号
            startActivityForResult(new Intent(this, TvSwitchAccountActivity.class), REQUESTCODE_SWITCH_ACCOUNT);
        }
        else if (id == ResourceHelper.getViewId(this, "btn_logout"))
        {
            onLogout();
        }
    }

    /**
     * Request code of the switch-account screen that onClick starts. onActivityResult acts on
     * this code only.
     */
    private static final int REQUESTCODE_SWITCH_ACCOUNT = 21;

    /**
     * Also callable from outside; the screen closes even when no callback is set.
     */
    public void onLogout()
    {
        //清空用户信息
        UserInfo.clear_user_info();

        CallBackResult callBackResult = new CallBackResult();
        callBackResult.setSuccess(true);
        callBackResult.setMsg("注销成功");

        // onLogout is called before onLogoutResult, which always carries success true and the
        // fixed message.
        if (callback != null)
        {
            callback.onLogout();
            callback.onLogoutResult(callBackResult);
        }

        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Other request codes are ignored, and a switch that ends without RESULT_OK leaves this
        // screen open.
        switch (requestCode)
        {
            case REQUESTCODE_SWITCH_ACCOUNT:
                if (resultCode == RESULT_OK)
                {
                    notifyLoginResult();
                }
                break;
        }
    }

    @Override
    public void onLoginSuccess()
    {
        // Reached when the scan-login dialog reports success, since this activity was passed as
        // its listener.
        notifyLoginResult();
    }

    /**
     * Success depends only on UserInfo's login state at this moment; on failure only the success
     * flag is set, and the token falls back to "" when none is stored.
     */
    private void notifyLoginResult()
    {
        LoginResult loginResult = new LoginResult();
        if (UserInfo.getInstance().isLogin())
        {
            loginResult.setSuccess(true);

            loginResult.setOpen_id(UserInfo.getInstance().getOpen_id());
            loginResult.setUser_name(UserInfo.getInstance().getNick_name());
            loginResult.setAvatar_url(UserInfo.getInstance().getAvatar_url());
            loginResult.setToken(PrefsHelper.getStringWithDefault(this, "access_token", ""));
        }
        else
        {
            loginResult.setSuccess(false);
        }

        if (callback != null)
        {
            callback.onLoginResult(loginResult);
        }

        finish();
    }
}
