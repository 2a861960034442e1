package com.webank.facelight.Request;

/**
 * The values every request of the verification carries: the caller's input from
 * WbCloudFaceVerifySdk.initSdk, the session token from the login, and the camera rotation.
 */
public class Param {
    private static String appId;
    private static String orderNo;
    private static String faceId;
    private static String version;
    private static String nonce;
    private static String userId;
    private static String sign;
    private static String licence;
    private static String csrfToken;
    private static String rolateInfo;

    /** The face server address: setting facelight.server, read at each request. */
    public static String getServer() {
        return System.getProperty("facelight.server", "http://127.0.0.1:18480");
    }

    /** Keeps the caller's input for the requests. */
    public static void setInput(String appId, String orderNo, String faceId, String version, String nonce,
            String userId, String sign, String licence) {
        Param.appId = appId;
        Param.orderNo = orderNo;
        Param.faceId = faceId;
        Param.version = version;
        Param.nonce = nonce;
        Param.userId = userId;
        Param.sign = sign;
        Param.licence = licence;
        Param.csrfToken = null;
    }

    public static void setCsrfToken(String csrfToken) {
        Param.csrfToken = csrfToken;
    }

    public static void setRolateInfo(String rolateInfo) {
        Param.rolateInfo = rolateInfo;
    }

    public static String getOrderNo() {
        return orderNo;
    }

    /** What every request carries. */
    static class Common {
        final String appId = Param.appId;
        final String orderNo = Param.orderNo;
        final String faceId = Param.faceId;
        final String version = Param.version;
        final String nonce = Param.nonce;
        final String userId = Param.userId;
        final String sign = Param.sign;
        final String csrfToken = Param.csrfToken;
    }

    /** The login request's body: the common values and the licence. */
    static class Login extends Common {
        final String licence = Param.licence;
    }

    static String getRolateInfo() {
        return rolateInfo;
    }
}
