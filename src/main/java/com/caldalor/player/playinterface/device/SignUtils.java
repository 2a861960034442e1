package com.caldalor.player.playinterface.device;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Signs a request body. The signed text is the body in Base64, a dot, and the hex HMAC-SHA256
 * keyed by the app secret over createTime, a dot and that Base64 text; the server reads the body
 * back from it and checks the signature with the same secret and the createTime sent beside it.
 */
public class SignUtils {

    public static String sign(String appSecret, long createTime, String content) throws Exception {
        String body = Base64.encodeToString(content.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(appSecret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        byte[] digest = mac.doFinal((createTime + "." + body).getBytes(StandardCharsets.UTF_8));
        StringBuilder signature = new StringBuilder();
        for (byte b : digest) {
            signature.append(String.format("%02x", b & 0xff));
        }
        return body + "." + signature;
    }
}
