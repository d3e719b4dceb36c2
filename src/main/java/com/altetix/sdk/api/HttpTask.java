/*
 * Sends HTTP requests on one shared OkHttpClient and turns each reply into a CallBackResult plus a
 * flag, 0 for success and 1 for failure, handed to the caller's HttpCallback. postJson, postForm
 * and getWithParams attach the TicketBeanUtil ticket when present, plus Channel-id and Device-id
 * headers from ApkInfo. They then enqueue the call, so onResult runs later on an OkHttp worker
 * thread. For these three, a reply succeeds when its JSON has a meta object whose code is 200, or,
 * without meta, when the HTTP status is 2xx. loadImageBytes sends no extra headers and judges only
 * the status and the body length.
 */
package com.altetix.sdk.api;

import android.net.Uri;
import android.text.TextUtils;

import com.altetix.sdk.bean.ApkInfo;
import com.altetix.sdk.bean.CallBackResult;
import com.altetix.sdk.bean.TicketBeanUtil;
import com.altetix.sdk.inter.HttpCallback;
import com.altetix.sdk.util.JsonHelper;
import com.altetix.sdk.util.LogHelper;

import java.io.IOException;
import java.util.HashMap;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

class HttpTask {
    public final static MediaType jsonMediaType = MediaType.parse("application/json; charset=utf-8");
    /**
     * One client serves every request, so its connection pool and dispatcher threads are reused.
     */
    private static final OkHttpClient httpClient = new OkHttpClient();

    private static void addCommonHeaders(Request.Builder builder){
        // Concatenating with an empty string turns each id into its text form, so a null id is
        // sent as the text null.
        builder.addHeader("Channel-id", ""+ ApkInfo.getInstance().getChannelId());
        builder.addHeader("Device-id", ""+ApkInfo.getInstance().getDeviceId());
        LogHelper.logInfo("Channel-id "+ApkInfo.getInstance().getChannelId()+" Device-id "+ApkInfo.getInstance().getDeviceId());
    }

    protected static void postJson(HashMap<String, String> map, String url, final HttpCallback myCallback) {
        Request.Builder requestBuilder = new Request.Builder();
        String p_ticket = TicketBeanUtil.getInstance().getTicket();
        // Only a null ticket is skipped here; an empty string is still sent, whereas getWithParams
        // skips empty tickets too.
        if (p_ticket != null) {
            requestBuilder.header("ticket", p_ticket);
            LogHelper.logInfo("ticket header added");
        }

        addCommonHeaders(requestBuilder);

        JSONObject jsonBody = JsonHelper.toJsonWithAmount(map);
        RequestBody body = RequestBody.create(jsonMediaType, jsonBody.toString());
        LogHelper.logInfo("send http_json_task " + jsonBody.toString());

        Request request;
        // map must be non-null. The lowercase key authorization is read here, while getWithParams
        // looks for Authorization, so callers must use the spelling that matches the request
        // method.
        String authorization = map.get("authorization");
        if(authorization == null){
            request = requestBuilder.url(url).post(body).build();
        }else{
            request = requestBuilder.url(url).header("Authorization", "Bearer "+authorization).post(body).build();
            LogHelper.logInfo("Authorization: Bearer header added");
        }

        LogHelper.logInfo("url: " + request.url());
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogHelper.logInfo("onFailure");
                CallBackResult result = new CallBackResult();
                result.setMsg("获取验证码失败");
                result.setSuccess(false);
                result.setObject(e);
                // A network failure reports flag 1 with the IOException itself as the object.
                myCallback.onResult(1, result);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body = response.body().string();
                LogHelper.logInfo("onResponse " + body);
                JSONObject jsonObject = JsonHelper.parseJson(body);
                CallBackResult result = new CallBackResult();
                int success = 1;
                JSONObject meta = JsonHelper.getJsonObject(jsonObject, "meta");
                // A meta object decides the outcome whatever the HTTP status. For example, status
                // 200 with meta code 401 and message x yields flag 1 and object x. A missing code
                // reads as 0 and also fails.
                if (meta != null) {
                    int code = meta.optInt("code", 0);
                    if (200 != code) {
                        result.setSuccess(false);
                        result.setMsg("失败");
                        result.setObject(jsonObject.optJSONObject("meta").optString("message"));
                    } else {
                        success = 0;
                        result.setSuccess(true);
                        result.setMsg("成功");
                        result.setObject(body);
                    }
                } else if (response.isSuccessful()) {
                    result.setSuccess(true);
                    result.setMsg("成功");
                    result.setObject(body);
                    success = 0;
                } else {
                    result.setObject(body);
                }
                myCallback.onResult(success, result);
            }
        });
    }

    protected static void postForm(HashMap<String, String> map, String url, final HttpCallback myCallback) {
        FormBody.Builder formBuilder = new FormBody.Builder();
        // map must be non-null, and each key and value is written to the log.
        Set<String> keySet = map.keySet();
        for (String key : keySet) {
            formBuilder.add(key, map.get(key));
            LogHelper.logInfo("body key= " + key + ", body value = " + map.get(key));
        }
        FormBody formBody = formBuilder.build();
        Request.Builder requestBuilder = new Request.Builder().url(url);
        String p_ticket = TicketBeanUtil.getInstance().getTicket();
        if (p_ticket != null) {
            requestBuilder.header("ticket", p_ticket);
            LogHelper.logInfo("ticket header added");
        }

        addCommonHeaders(requestBuilder);

        Request request = requestBuilder.post(formBody).build();
        LogHelper.logInfo("url: " + request.url());
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogHelper.logInfo("onFailure ");
                CallBackResult result = new CallBackResult();
                result.setMsg("发送验证码失败");
                result.setSuccess(false);
                result.setObject(e);
                myCallback.onResult(1, result);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body = response.body().string();
                LogHelper.logInfo("onResponse body" + body);
                JSONObject jsonObject = JsonHelper.parseJson(body);
                jsonObject = JsonHelper.getJsonObject(jsonObject, "meta");
                CallBackResult result = new CallBackResult();
                int success = 1;
                // a response without "meta" counts as success when its HTTP status does
                if (jsonObject == null ? response.isSuccessful() : 200 == jsonObject.optInt("code", 0)) {
                    result.setSuccess(true);
                    result.setMsg("发送验证码成功");
                    success = 0;
                }
                // Unlike postJson, the object is the full body in both outcomes, so callers must
                // read meta.message themselves on failure.
                result.setObject(body);
                myCallback.onResult(success, result);
            }
        });
    }

    protected static void getWithParams(HashMap<String, String> map, String url, final HttpCallback callback) {
        Request.Builder builder = new Request.Builder();
        String p_ticket = TicketBeanUtil.getInstance().getTicket();
        if (!TextUtils.isEmpty(p_ticket)) {
            builder.header("ticket", p_ticket);
            LogHelper.logInfo("ticket header added");
        }

        addCommonHeaders(builder);

        // A null map means no query string and no Authorization header.
        if (map != null) {
            String authorization = map.get("Authorization");
            if (!TextUtils.isEmpty(authorization)) {
                builder.addHeader("Authorization", "Bearer " + authorization);
                LogHelper.logInfo("Authorization Bearer header added");
            }
            StringBuffer buffer = new StringBuffer();
            Set<String> set = map.keySet();
            for (String key : set) {
                // the token goes in the header alone, never in the logged URL
                if (key.equals("Authorization")) continue;
                // Only values are encoded; keys go in as given, and pairs follow HashMap iteration
                // order. For example, a=1 and b=x y become ?a=1&b=x%20y. The first pair always
                // opens with ?, so url must not already carry a query.
                buffer.append(buffer.length() == 0 ? "?" : "&").append(key).append("=").append(Uri.encode(map.get(key)));
            }
            url += buffer.toString();
        }
        LogHelper.logInfo("extra url " + url);
        Request request = builder.url(url).build();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogHelper.logInfo("onFailure ");
                CallBackResult result = new CallBackResult();
                result.setMsg("获取个人信息失败");
                result.setSuccess(false);
                result.setObject(e);
                callback.onResult(1, result);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body = response.body().string();
                LogHelper.logInfo("onResponse body" + body);
                JSONObject jsonObject = JsonHelper.parseJson(body);
                jsonObject = JsonHelper.getJsonObject(jsonObject, "meta");
                int result = 1;
                String message = body;

                CallBackResult callBackResult = new CallBackResult();
                if (jsonObject != null) {
                    int code = jsonObject.optInt("code", 0);
                    if (200 == code) {
                        result = 0;
                        callBackResult.setSuccess(true);
                        callBackResult.setMsg("获取个人信息成功");
                    }else{
                        // On a non-200 meta code the object becomes the meta message; in every
                        // other case it is the raw body.
                        message = jsonObject.optString("message");
                    }
                } else if (response.isSuccessful()) {
                    result = 0;
                    callBackResult.setSuccess(true);
                    callBackResult.setMsg("获取个人信息成功");
                }

                callBackResult.setObject(message);
                callback.onResult(result, callBackResult);
            }
        });
    }

    protected static void loadImageBytes(final String url, final HttpCallback callback){
        // Sends neither the ticket nor the common headers.
        Request request = new Request.Builder().url(url).build();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogHelper.logInfo("onFailure ");
                CallBackResult result = new CallBackResult();
                result.setMsg("加载图片失败");
                result.setSuccess(false);
                result.setObject(e);
                callback.onResult(1, result);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                byte[] body = response.body().bytes();
                int result = 1;
                CallBackResult callBackResult = new CallBackResult();
                // Success needs a 2xx status and a non-empty body. The bytes are set as the object
                // either way, so a failed reply still carries whatever arrived.
                if (response.isSuccessful() && body != null && body.length > 0) {
                    result = 0;
                    callBackResult.setSuccess(true);
                    callBackResult.setMsg("加载图片成功");
                }

                callBackResult.setObject(body);
                callback.onResult(result, callBackResult);
            }
        });
    }
}
