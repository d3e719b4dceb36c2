/*
 * Holds endpoint addresses as strings built from four base URLs: passport, passport mobile, open
 * and customer-service. Each base comes from base(), which returns the fixed address unless the
 * altetix.api.base system property is set. When it is set, base() joins that value with a path
 * prefix. Every URL field is computed once while the class initializes. The %s and %d placeholders
 * are filled by String.format at the call sites in ApiCalls.
 */
package com.altetix.sdk.api;

class ApiUrls {
        // System property altetix.api.base (e.g. "http://127.0.0.1:8080", set before this class
        // loads) points every base at a stand-in server; without it they stay as written.
        private static final String apiBase = System.getProperty("altetix.api.base");
        /**
         * apiBase and these bases must stay above the URL fields, because static initializers run
         * in textual order. A field declared earlier would see null, and base() called before
         * apiBase is assigned would always return fixed.
         */
        private static String passportBaseUrl = base("/passport/api", "https://passport.vendor.example/api");
        private static String passportMobileBaseUrl = base("/passport/m", "https://passport.vendor.example/m");
        private static String openBaseUrl = base("/open/api", "https://open.vendor.example/api");
        private static String csBaseUrl = base("/cs/api", "https://cs-platform.vendor.example/api");

        /**
         * A null or empty property selects fixed. Otherwise path is appended to the property
         * exactly as given, with no separator handling.
         */
        private static String base(String path, String fixed) {
            return apiBase == null || apiBase.isEmpty() ? fixed : apiBase + path;
        }

    // 用户中心
    public final static String smsCodeUrl = passportBaseUrl + "/oauth2/sms_code";
    public final static String userInfoUrl = passportBaseUrl + "/users/info";
    public final static String tokenUrl = passportBaseUrl + "/oauth2/token";
    public final static String accessTokenUrl = passportBaseUrl + "/oauth2/token";
    public final static String passwordSmsCodeUrl = passportBaseUrl+"/users/password/sms_code";
    public final static String passwordUrl = passportBaseUrl+"/users/password";
    public final static String defaultTokenUrl = tokenUrl;
    public final static String mobileVerifySmsCodeUrl = passportBaseUrl+"/users/mobile_verify/sms_code";
    public final static String mobileVerifyUrl = passportBaseUrl+"/users/mobile_verify";
    public final static String bindMobileSmsCodeUrl = passportBaseUrl + "/users/bind_mobile/sms_code";
    public final static String bindMobileUrl = passportBaseUrl + "/users/bind_mobile";
    public final static String orderHistoryUrl = passportBaseUrl + "/pay/order/history";
    public final static String quickLoginTokenUrl = passportBaseUrl + "/oauth2/token";
    public final static String payOrderUrl = passportBaseUrl + "/pay/order";
    public final static String queryPayResultUrl = payOrderUrl;
    public final static String ticketUrl = passportBaseUrl + "/oauth2/ticket";
    /**
     * %2$d needs an integer argument; passing a String there makes String.format throw
     * IllegalFormatConversionException.
     */
    public final static String paymentQrCodeUrl = passportBaseUrl + "/pay/order/%1$s/payment/%2$d";
    public final static String loginQrCodeInitUrl = passportBaseUrl+"/auth/qrcode/init";
    public final static String qrCodeLoginStatusUrl = passportBaseUrl+"/auth/qrcode/status";
    public final static String payQrCodeStatusUrl = passportBaseUrl+"/pay/order/%s/status";
    public final static String realNameVerifyUrl = passportBaseUrl+"/users/id_verify";
    public final static String tokenByIdUrl = passportBaseUrl+"/oauth2/token";

    // 开发者中心
    public final static String gameStartExplainUrl = openBaseUrl+"/games/%s/start_explain";
    // 上报下载apk的请求日志。
    public final static String downloadReportUrl = openBaseUrl+"/games/download/report";
    /**
     * The %d placeholders in this group likewise need integer arguments.
     */
    public final static String giftPackUrl = openBaseUrl + "/games/%d/gift_pack";
    public final static String giftPackUserTakenUrl = openBaseUrl + "/games/%d/gift_pack/user_taken";
    public final static String faqsUrl = openBaseUrl + "/faqs";
    public final static String faqDetailUrl = openBaseUrl + "/faqs/%d";
    public final static String gameGiftPackUrl = openBaseUrl + "/games/%d/gift_pack";
    public final static String giftPackByIdUrl = openBaseUrl + "/games/gift_pack/%d";

    // 客服中心
    public final static String myFeedbackUrl = csBaseUrl+"/my_feedback";
    public final static String feedbackUrl = csBaseUrl+"/feedback";
    public final static String myFeedbackSubmitUrl = csBaseUrl+"/my_feedback/%d/feedback";
    public final static String myFeedbackDetailUrl = csBaseUrl+"/my_feedback/%d/detail";
    public final static String feedbackReplyUrl = csBaseUrl+"/feedback/%d/reply";
    public final static String reportGameServersUrl = csBaseUrl+"/report/game_servers";
    public final static String reportGamePlayerInfoUrl = csBaseUrl+"/report/game_player_info";

    /**
     * app_id and channel_id are substituted into the query as given, without URL encoding.
     */
    public final static String downloadApkUrl = passportMobileBaseUrl + "/tv/sync/download?app_id=%1$s&channel_id=%2$s";

    /**
     * Reassigns passportBaseUrl from base(). The final URL fields above were concatenated at class
     * load and keep the values they got then.
     */
    public static void resetPassportUrl(boolean isMobile) {
        passportBaseUrl = base("/passport/api", "https://passport.vendor.example/api");
    }
}
