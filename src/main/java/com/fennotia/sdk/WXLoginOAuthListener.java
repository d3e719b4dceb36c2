/*
 * Receives WeChat QR-code login callbacks and reports each one through
 * AppActivity.instance.onNotifyMessage under code 10037. The second argument is 1004 for QR-image
 * events, 1005 for scan and result status, and 0 for delivering the auth code. The QR image is
 * saved to one fixed file under AppActivity's storage root and temp path. It is copied from the
 * path the SDK gives when that file exists; otherwise the raw image bytes are written. Callers
 * reach the shared listener through getInstance.
 */
package com.fennotia.sdk;

import android.util.Log;

import com.fennotia.readerkids.AppActivity;
import com.tencent.mm.opensdk.diffdev.OAuthErrCode;
import com.tencent.mm.opensdk.diffdev.OAuthListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

class WXLoginOAuthListener implements OAuthListener {
    private static final String TAG = "WXLoginOAuthListener";
    /**
     * This instance is created on the first getInstance call and reused afterwards.
     */
    private static WXLoginOAuthListener instance;

    private WXLoginOAuthListener() {
    }

    public static WXLoginOAuthListener getInstance() {
        if(instance == null)
            instance = new WXLoginOAuthListener();

        return instance;
    }

    @Override
    public void onAuthGotQrcode(String qrcodeImgPath, byte[] imgBuf) {
        Log.d(TAG, "onAuthGotQrcode, qrcodeImgPath " + qrcodeImgPath);

        // Status is 0 when the image was saved and 1 after any exception; message then holds that
        // exception's message.
        int status = 0;
        String message = "";
        // Every QR code overwrites the same "wxfetchcode" file.
        String filePath = AppActivity.storageRootPath + AppActivity.TMPPATH + "wxfetchcode";
        OutputStream out = null;
        InputStream in = null;
        try {
            // Copy the QR code file if it exists, otherwise write the raw image bytes
            boolean copied = false;
            if(qrcodeImgPath != null) {
                File file = new File(qrcodeImgPath);
                // copied becomes true as soon as the file exists, even if the copy below throws,
                // so imgBuf is not written in that case.
                if(file.exists()) {
                    in = new FileInputStream(qrcodeImgPath);
                    try {
                        out = new FileOutputStream(filePath);
                        byte[] buffer = new byte[1024];
                        int len = 0;
                        // read returns -1 at end of stream, which ends the loop.
                        while((len = in.read(buffer)) > 0) {
                            out.write(buffer, 0, len);
                        }
                    }
                    catch (Exception e) {
                        Log.i("onAuthGotQrcode", "fetch 1exception!" + e.getMessage());
                        e.printStackTrace();
                        status = 1;
                        message = e.getMessage();
                    }
                    finally {
                        if(out != null)
                            out.close();
                        // An exception from close is passed to the outer catch, which also sets
                        // status to 1.
                        in.close();
                    }

                    copied = true;
                }
            }

            if(!copied) {
                out = null;
                try {
                    out = new FileOutputStream(filePath);
                    // If imgBuf is null, write throws and the catch below sets status to 1.
                    out.write(imgBuf);
                }
                catch (Exception e) {
                    Log.i("onAuthGotQrcode", "fetch 1.5exception!" + e.getMessage());
                    e.printStackTrace();
                    status = 1;
                    message = e.getMessage();
                }
                finally {
                    if(out != null)
                        out.close();
                }
            }
        }
        catch (Exception e) {
            Log.i("onAuthGotQrcode", "fetch 2exception!" + e.getMessage());
            e.printStackTrace();
            status = 1;
            message = e.getMessage();
        }

        // This notification is sent in every case; the path is not passed, and status only tells
        // whether the fixed file was written.
        AppActivity.instance.onNotifyMessage(10037, 1004, status, message);
    }

    @Override
    public void onQrcodeScanned() {
        // A scan is reported as 1005 with status 1; success and errors use status 0 and 2.
        AppActivity.instance.onNotifyMessage(10037, 1005, 1, "");
    }

    @Override
    public void onAuthFinish(OAuthErrCode errCode, String authCode) {
        Log.d(TAG, "onAuthFinish, errCode = " + errCode.toString() + ", authCode = " + authCode);

        String message = null;
        switch(errCode) {
            case WechatAuth_Err_OK:
                // On success, a 1005 with status 0 and a null message comes first, then a code-0
                // notification carrying authCode.
                AppActivity.instance.onNotifyMessage(10037, 1005, 0, message);
                AppActivity.instance.onNotifyMessage(10037, 0, 0, authCode);
                break;
            case WechatAuth_Err_NormalErr:
                message = "登录失败,请重试!";
                break;
            case WechatAuth_Err_NetworkErr:
                message = "网络错误,请确认网络连接正常!";
                break;
            case WechatAuth_Err_JsonDecodeErr:
                message = "登录数据错误,请重试!";
                break;
            case WechatAuth_Err_Cancel:
                message = "登录已取消";
                break;
            case WechatAuth_Err_Timeout:
                // A timeout is reported like a failed QR fetch (1004, status 1), not as a 1005
                // error.
                AppActivity.instance.onNotifyMessage(10037, 1004, 1, "");
                break;
            default:
                break;
        }

        // Only the four error cases that set a text reach this line, as 1005 with status 2;
        // success, timeout and other codes leave message null.
        if(message != null)
            AppActivity.instance.onNotifyMessage(10037, 1005, 2, message);
    }
}
