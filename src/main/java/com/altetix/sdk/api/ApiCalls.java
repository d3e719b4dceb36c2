/*
 * Wraps each backend call in a static method that fires an asynchronous HTTP request through
 * HttpTask and reports back through an Android Handler. Every callback builds a pooled Message:
 * its what names the call, its obj carries the reply payload, and its arg1 is HttpTask's flag, 0
 * for success and 1 otherwise. Posting that Message moves the result off the OkHttp worker thread
 * onto the handler's thread. Endpoints come from ApiUrls. Some requests take their parameters from
 * the caller's map, while others read access_token, client_id or channel_id from PrefsHelper.
 * getTicket also hands a successful reply to the TicketBeanUtil singleton, the same object
 * HttpTask reads its ticket header from.
 */
package com.altetix.sdk.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.altetix.sdk.bean.CallBackResult;
import com.altetix.sdk.bean.OrderInfo;
import com.altetix.sdk.bean.TicketBeanUtil;
import com.altetix.sdk.inter.HttpCallback;
import com.altetix.sdk.util.LogHelper;
import com.altetix.sdk.util.MessageWhat;
import com.altetix.sdk.util.PrefsHelper;

import java.util.HashMap;

public class ApiCalls {
    /**
     * Delegates to ApiUrls, which reassigns its passport base. The URL fields read by the methods
     * below were fixed when ApiUrls was loaded.
     */
    public static void resetPassportUrl(boolean isMobile) {
        ApiUrls.resetPassportUrl(isMobile);
    }

    public static void getTicket(final Handler handler, Context context) {
        // Form fields come from TicketBeanUtil.get_ticket, and the request is form-encoded rather
        // than JSON.
        HashMap<String, String> ticketParams = TicketBeanUtil.get_ticket(context);
        HttpTask.postForm(ticketParams, ApiUrls.ticketUrl, new HttpCallback() {
            @Override
            public void onResult(int flag, CallBackResult result) {
                Message msg;
                msg = Message.obtain();
                msg.what = MessageWhat.GET_TICKET;
                msg.obj = result.getObject();
                msg.arg1 = flag;
                // Only a reply with flag 0 is passed to toBean. That call runs before the handler
                // is notified, so it has already happened by the time GET_TICKET arrives.
                if (flag == 0) {
                    TicketBeanUtil.getInstance().toBean(msg.obj);
                }
                // This is the only method here that tolerates a null handler; the others call
                // sendMessage on it unconditionally.
                if (handler != null) {
                    handler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * Sends the caller's map as a JSON body. An entry under the lowercase key authorization
     * becomes a Bearer header in HttpTask.postJson.
     */
    public static void getPhoneCode(HashMap<String, String> map, final Handler handler) {
        HttpTask.postJson(map, ApiUrls.passwordSmsCodeUrl, new HttpCallback() {

            @Override
            public void onResult(int flag, CallBackResult result) {
                LogHelper.logInfo(" get_phone_code1 response " + result.getObject());
                Message msg = Message.obtain();
                msg.what = MessageWhat.SMS_CODE;
                msg.obj = result.getObject();
                msg.arg1 = flag;
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * Reports with the same SMS_CODE what as getPhoneCode, so a handler cannot tell the two
     * replies apart by what alone.
     */
    public static void bindPhoneSmsCode(HashMap<String, String> map, final Handler handler) {
        HttpTask.postJson(map, ApiUrls.bindMobileSmsCodeUrl, new HttpCallback() {
            @Override
            public void onResult(int flag, CallBackResult result) {
                LogHelper.logInfo(" bind phone sms code response " + result.getObject());
                Message msg = Message.obtain();
                msg.what = MessageWhat.SMS_CODE;
                msg.obj = result.getObject();
                msg.arg1 = flag;
                handler.sendMessage(msg);
            }
        });
    }

    public static void bindPhoneVerifyCode(HashMap<String, String> map, final Handler handler) {
        HttpTask.postJson(map, ApiUrls.bindMobileUrl, new HttpCallback() {
            @Override
            public void onResult(int flag, CallBackResult result) {
                LogHelper.logInfo(" bind_phone_verify_code sms code response " + result.getObject());
                Message msg = Message.obtain();
                msg.what = MessageWhat.BIND_PHONE;
                msg.obj = result.getObject();
                msg.arg1 = flag;
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * Issues a GET in which an Authorization entry in params becomes a Bearer header and every
     * other entry becomes a query parameter.
     */
    public static void getUserInfo(HashMap<String, String> params, final Handler handler) {
        HttpTask.getWithParams(params, ApiUrls.userInfoUrl, new HttpCallback() {
            @Override
            public void onResult(int flag, CallBackResult obj) {
                LogHelper.logInfo(" get_user_info response " + obj.getObject());
                Message msg = Message.obtain();
                msg.what = MessageWhat.USER_INFO;
                // Unlike the other callbacks, this one puts the whole CallBackResult in obj, so
                // the handler must call getObject on it itself.
                msg.obj = obj;
                msg.arg1 = flag;
                handler.sendMessage(msg);
            }
        });
    }

    public static void modifyPassword(HashMap<String, String> params, final Handler handler) {
        HttpTask.postJson(params, ApiUrls.passwordUrl, new HttpCallback() {
            @Override
            public void onResult(int flag, CallBackResult result) {
                LogHelper.logInfo(" modify_password response " + result.getObject());
                Message msg = Message.obtain();
                msg.what = MessageWhat.MODIFY_PASSWORD;
                msg.obj = result.getObject();
                msg.arg1 = flag;
                handler.sendMessage(msg);
            }
        });
    }

    public static void getCodeOldPhone(HashMap<String, String> params, final Handler handler) {
        HttpTask.postJson(params, ApiUrls.mobileVerifySmsCodeUrl, new HttpCallback() {
            @Override
            public void onResult(int flag, CallBackResult result) {
                LogHelper.logInfo(" get_code_old_phone response " + result.getObject());
                Message msg = Message.obtain();
                msg.what = MessageWhat.OLD_PHONE_CODE;
                msg.obj = result.getObject();
                msg.arg1 = flag;
                handler.sendMessage(msg);
            }
        });
    }

    public static void submitOldPhoneCode(HashMap<String, String> params, final Handler handler) {
        HttpTask.postJson(params, ApiUrls.mobileVerifyUrl, new HttpCallback() {
            @Override
            public void onResult(int flag, CallBackResult result) {
                LogHelper.logInfo(" submit_old_phone_code response " + result.getObject());
                Message msg = Message.obtain();
                msg.what = MessageWhat.SUBMIT_OLD_PHONE_CODE;
                msg.obj = result.getObject();
                msg.arg1 = flag;
                handler.sendMessage(msg);
            }
        });
    }

    public static void getChargeHistory(HashMap<String, String> params, final Handler msg_handler) {
        HttpTask.getWithParams(params, ApiUrls.orderHistoryUrl, new HttpCallback() {
            @Override
            public void onResult(int flag, CallBackResult result) {
                LogHelper.logInfo(" get_charge_history response " + result.getObject());
                Message msg = Message.obtain();
                msg.what = MessageWhat.CHARGE_HISTORY;
                msg.obj = result.getObject();
                msg.arg1 = flag;
                msg_handler.sendMessage(msg);
            }
        });
    }

    /**
     * Posts a form to the same token path used by getTokenById and initTokenById; only the what
     * code and the log text differ.
     */
    public static void quickLoginGetToken(HashMap<String, String> params, final Handler handler) {
        LogHelper.logInfo("quick_login_get_token url: " + ApiUrls.quickLoginTokenUrl);
        HttpTask.postForm(params, ApiUrls.quickLoginTokenUrl, new HttpCallback() {
            @Override
            public void onResult(int flag, CallBackResult result) {
                LogHelper.logInfo(" quick_login_get_token response " + result.getObject());
                Message msg = Message.obtain();
                msg.what = MessageWhat.QUICK_LOGIN_TOKEN;
                msg.obj = result.getObject();
                msg.arg1 = flag;
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * order is not sent to the server. It rides along in the Message's data Bundle so the handler
     * can pair the reply with the order that produced it.
     */
    public static void submitOrderInfo(final OrderInfo order, HashMap<String, String> params, final Handler msg_handler) {
        HttpTask.postJson(params, ApiUrls.payOrderUrl, new HttpCallback() {
            @Override
            public void onResult(int flag, CallBackResult result) {
                LogHelper.logInfo(" submit_order_info response " + result.getObject());
                Message msg = Message.obtain();
                msg.what = MessageWhat.SUBMIT_ORDER;
                msg.obj = result.getObject();
                msg.arg1 = flag;
                Bundle data = new Bundle();
                // The handler reads the order back with msg.getData().getSerializable("order").
                data.putSerializable("order", order);
                msg.setData(data);
                msg_handler.sendMessage(msg);
            }
        });
    }

    /**
     * queryPayResultUrl is the same path as payOrderUrl, so this GET with params in the query
     * differs from submitOrderInfo's JSON POST only by HTTP method.
     */
    public static void queryPayResult(HashMap<String, String> params, final Handler msg_handler) {
        HttpTask.getWithParams(params, ApiUrls.queryPayResultUrl, new HttpCallback() {
            @Override
            public void onResult(int flag, CallBackResult result) {
                LogHelper.logInfo(" query_pay_result response " + result.getObject());
                Message msg = Message.obtain();
                msg.what = MessageWhat.PAY_RESULT;
                msg.obj = result.getObject();
                msg.arg1 = flag;
                msg_handler.sendMessage(msg);
            }
        });
    }

    public static void getPaymentQrCode(Context context, String order_id, int payment_id, final Handler handler) {
        HashMap<String, String> param = new HashMap<String, String>();
        // The stored token travels as a query parameter named access_token. getWithParams only
        // lifts the exact key Authorization into a header, so this entry stays in the query.
        param.put("access_token", PrefsHelper.getString(context, "access_token"));
        // %1$s takes order_id and %2$d takes payment_id; for example, order A1 with payment 3
        // gives the path /pay/order/A1/payment/3.
        HttpTask.getWithParams(param, String.format(ApiUrls.paymentQrCodeUrl, order_id, payment_id), new HttpCallback() {
            @Override
            public void onResult(int flag, CallBackResult result) {
                LogHelper.logInfo(" getPaymentQrCode response " + result.getObject());
                Message msg = Message.obtain();
                msg.what = MessageWhat.PAYMENT_QR_CODE;
                msg.obj = result.getObject();
                msg.arg1 = flag;
                handler.sendMessage(msg);
            }
        });
    }

    public static void getLoginQrCode(Context context, final Handler handler) {
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("access_token", PrefsHelper.getString(context, "access_token"));
        // Both values are read from preferences and sent as query parameters, with client_id going
        // out under the name app_id.
        param.put("app_id", PrefsHelper.getString(context, "client_id"));

        HttpTask.getWithParams(param, ApiUrls.loginQrCodeInitUrl, new HttpCallback() {
            @Override
            public void onResult(int flag, CallBackResult result) {
                LogHelper.logInfo(" getLoginQrCode response " + result.getObject());
                Message msg = Message.obtain();
                msg.what = MessageWhat.LOGIN_QR_CODE;
                msg.obj = result.getObject();
                msg.arg1 = flag;
                handler.sendMessage(msg);
            }
        });
    }

    public static void getQrCodeLoginStatus(Context context, final Handler handler) {
        HashMap<String, String> param = new HashMap<String, String>();
        // Polls with the code stored under qrcode_login_code; nothing in this class writes that
        // key.
        param.put("code", PrefsHelper.getString(context, "qrcode_login_code"));
        HttpTask.getWithParams(param, ApiUrls.qrCodeLoginStatusUrl, new HttpCallback() {
            @Override
            public void onResult(int flag, CallBackResult result) {
                LogHelper.logInfo(" getQrCodeLoginStatus response " + result.getObject());
                Message msg = Message.obtain();
                msg.what = MessageWhat.QR_CODE_LOGIN_STATUS;
                msg.obj = result.getObject();
                msg.arg1 = flag;
                handler.sendMessage(msg);
            }
        });
    }

    public static void getPayQrCodeStatus(String orderId, final Handler handler) {
        // Passing null skips both the query string and the Authorization lookup in getWithParams.
        // The order id goes into the path, so 42 gives /pay/order/42/status.
        HttpTask.getWithParams(null, String.format(ApiUrls.payQrCodeStatusUrl, orderId), new HttpCallback() {
            @Override
            public void onResult(int flag, CallBackResult result) {
                LogHelper.logInfo(" getPayQrCodeStatus response " + result.getObject());
                Message msg = Message.obtain();
                msg.what = MessageWhat.PAY_QR_CODE_STATUS;
                msg.obj = result.getObject();
                msg.arg1 = flag;
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * Makes no request. It only formats the download address from appId and channelId and stores
     * it under download_mobile_apk_url.
     */
    public static void saveDownloadUrl(Context context, String appId, String channelId) {
        String url = String.format(ApiUrls.downloadApkUrl, appId, channelId);
        LogHelper.logInfo(" saveDownloadUrl url " + url);
        PrefsHelper.putString(context, "download_mobile_apk_url", url);
    }

    public static void getGameStartExplain(Context context, final Handler handler) {
        // The game id placed in the path is the stored client_id.
        HttpTask.getWithParams(null, String.format(ApiUrls.gameStartExplainUrl, PrefsHelper.getString(context, "client_id")), new HttpCallback() {
            @Override
            public void onResult(int flag, CallBackResult result) {
                LogHelper.logInfo(" getGameStartExplain response " + result.getObject());
                Message msg = Message.obtain();
                // From here on the what values are literals rather than MessageWhat constants, so
                // a handler must switch on these exact numbers.
                msg.what = 23;
                msg.obj = result.getObject();
                msg.arg1 = flag;
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * extra is copied to arg2 so that a handler running several loads at once can tell which
     * request a reply belongs to. On success, obj is the raw byte array.
     */
    public static void loadImage(String url, final int extra, final Handler handler){
        HttpTask.loadImageBytes(url, new HttpCallback() {
            @Override
            public void onResult(int flag, CallBackResult result) {
                Message msg = Message.obtain();
                msg.what = 24;
                msg.obj = result.getObject();
                msg.arg1 = flag;
                msg.arg2 = extra;
                handler.sendMessage(msg);
            }
        });
    }

    public static void reportGameRun(Context context, final Handler handler) {
        HashMap<String, String> map = new HashMap<String, String>();
        // Both fields come straight from preferences; this method does not check that they were
        // ever stored.
        map.put("channel_id", PrefsHelper.getString(context, "channel_id"));
        map.put("client_id", PrefsHelper.getString(context, "client_id"));
        HttpTask.postJson(map, ApiUrls.downloadReportUrl, new HttpCallback() {
            @Override
            public void onResult(int flag, CallBackResult result) {
                LogHelper.logInfo(" reportGameRun response " + result.getObject());
                Message msg = Message.obtain();
                msg.what = 25;
                msg.obj = result.getObject();
                msg.arg1 = flag;
                handler.sendMessage(msg);
            }
        });
    }

    public static void verifyUserRealName(HashMap<String, String> map, final Handler handler) {
        HttpTask.postJson(map, ApiUrls.realNameVerifyUrl, new HttpCallback() {
            @Override
            public void onResult(int flag, CallBackResult result) {
                LogHelper.logInfo(" verifyUserRealName response " + result.getObject());
                Message msg = Message.obtain();
                msg.what = 33;
                msg.obj = result.getObject();
                msg.arg1 = flag;
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * getTokenById and initTokenById send identical form posts to the same URL. They differ only
     * in the what they report, 39 versus 40, which lets one handler route the two flows
     * separately.
     */
    public static void getTokenById(HashMap<String, String> params, final Handler handler) {
        HttpTask.postForm(params, ApiUrls.tokenByIdUrl, new HttpCallback() {
            @Override
            public void onResult(int flag, CallBackResult result) {
                LogHelper.logInfo(" getTokenById response " + result.getObject());
                Message msg = Message.obtain();
                msg.what = 39;
                msg.obj = result.getObject();
                msg.arg1 = flag;
                handler.sendMessage(msg);
            }
        });
    }

    public static void initTokenById(HashMap<String, String> params, final Handler handler) {
        HttpTask.postForm(params, ApiUrls.tokenByIdUrl, new HttpCallback() {
            @Override
            public void onResult(int flag, CallBackResult result) {
                LogHelper.logInfo(" initTokenById response " + result.getObject());
                Message msg = Message.obtain();
                msg.what = 40;
                msg.obj = result.getObject();
                msg.arg1 = flag;
                handler.sendMessage(msg);
            }
        });
    }
}
