// Stand-in for the Shanyan one-tap login SDK (a sign-in service that no registry serves): it answers
// each call through its listener with the SDK's codes on the main thread, hands out tokens computed
// from the app id, the app and the SIM's operator, and opens the auth page (AuthPageActivity).
package com.chuanglan.shanyan_sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.chuanglan.shanyan_sdk.e.c_2;
import com.chuanglan.shanyan_sdk.view.AuthPageActivity;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/** The one-tap login manager: init, phone info, the auth page and authentication. */
public final class a_2 {
    public static final int CODE_INIT_SUCCESS = 1022;
    public static final int CODE_PHONE_INFO_SUCCESS = 1022;
    public static final int CODE_FAILURE = 1023;
    public static final int CODE_OPENED = 1000;
    public static final int CODE_LOGIN_SUCCESS = 1000;
    public static final int CODE_CANCELLED = 1011;
    public static final int CODE_AUTHENTICATION_SUCCESS = 2000;
    public static final int CODE_AUTHENTICATION_FAILURE = 2003;
    private static final String TAG = "shanyan";
    private static final a_2 INSTANCE = new a_2();

    private final Handler main = new Handler(Looper.getMainLooper());
    private Context context;
    private String appId;
    private boolean preIntStatus;
    private boolean debug;
    /** The auth page's settings, read by AuthPageActivity. */
    public boolean checked;
    public boolean loadingVisible = true;
    public c_2 config;
    private boolean finishAfterLogin;
    private com.chuanglan.shanyan_sdk.d.a_2 actionListener;
    private com.chuanglan.shanyan_sdk.d.g loginListener;
    private Activity page;

    private a_2() {
    }

    public static a_2 b() {
        return INSTANCE;
    }

    /** init: 1022 with an app id, else CODE_FAILURE. */
    public void a(Context context, String appId, com.chuanglan.shanyan_sdk.d.e_2 listener) {
        this.context = context.getApplicationContext();
        this.appId = TextUtils.isEmpty(appId) ? null : appId;
        preIntStatus = false;
        if (this.appId == null) {
            answer(() -> listener.a(CODE_FAILURE, result(CODE_FAILURE, "appId is empty")));
        } else {
            answer(() -> listener.a(CODE_INIT_SUCCESS, result(0, "init success")));
        }
    }

    /** getPhoneInfo: fetches the number ahead of the auth page (1022), CODE_FAILURE before init. */
    public void a(com.chuanglan.shanyan_sdk.d.d_2 listener) {
        if (appId == null) {
            answer(() -> listener.a(CODE_FAILURE, result(CODE_FAILURE, "not initialized")));
            return;
        }
        preIntStatus = true;
        answer(() -> listener.a(CODE_PHONE_INFO_SUCCESS, result(0, "phone info of " + a(context))));
    }

    /** getPreIntStatus: whether getPhoneInfo has fetched the number. */
    public boolean c() {
        return preIntStatus;
    }

    /** getOperatorType: CMCC, CUCC or CTCC by the SIM's operator, else UNKNOWN. */
    public String a(Context context) {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = telephony == null ? null : telephony.getSimOperator();
        log("operator " + operator);
        if (operator == null) {
            return "UNKNOWN";
        }
        switch (operator) {
            case "46000": case "46002": case "46004": case "46007": case "46008":
                return "CMCC";
            case "46001": case "46006": case "46009":
                return "CUCC";
            case "46003": case "46005": case "46011":
                return "CTCC";
            default:
                return "UNKNOWN";
        }
    }

    /** setAuthThemeConfig: the portrait look of the auth page (landscape is not shown). */
    public void a(c_2 portrait, c_2 landscape) {
        config = portrait;
    }

    /** setCheckBoxValue: whether the privacy box starts checked. */
    public void a(boolean checked) {
        this.checked = checked;
    }

    /** setDebugMode: logs the SDK's steps. */
    public void b(boolean debug) {
        this.debug = debug;
        log("debug mode");
    }

    /** setLoadingVisibility: whether the auth page shows its loading view after a login tap. */
    public void c(boolean visible) {
        loadingVisible = visible;
    }

    /** setActionListener. */
    public void a(com.chuanglan.shanyan_sdk.d.a_2 listener) {
        actionListener = listener;
    }

    /**
     * openLoginAuth: starts the auth page and answers 1000 (CODE_FAILURE before init); the login
     * or the user's leaving reaches loginListener, and finishAfterLogin closes the page on login.
     */
    public void a(boolean finishAfterLogin, com.chuanglan.shanyan_sdk.d.h listener,
                  com.chuanglan.shanyan_sdk.d.g loginListener) {
        if (appId == null) {
            answer(() -> listener.a(CODE_FAILURE, result(CODE_FAILURE, "not initialized")));
            return;
        }
        this.finishAfterLogin = finishAfterLogin;
        this.loginListener = loginListener;
        context.startActivity(new Intent(context, AuthPageActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        answer(() -> listener.a(CODE_OPENED, result(0, "auth page opened")));
    }

    /** startAuthentication: 2000 with a token of this phone, CODE_AUTHENTICATION_FAILURE before init. */
    public void a(com.chuanglan.shanyan_sdk.d.c_2 listener) {
        if (appId == null) {
            answer(() -> listener.a(CODE_AUTHENTICATION_FAILURE, result(CODE_AUTHENTICATION_FAILURE, "not initialized")));
            return;
        }
        answer(() -> listener.a(CODE_AUTHENTICATION_SUCCESS, token("authentication")));
    }

    /** finishAuthActivity: closes the auth page. */
    public void a() {
        if (page != null) {
            page.finish();
        }
    }

    /** The auth page tells that it shows (or, with null, that it went). */
    public void pageShown(Activity activity) {
        page = activity;
    }

    /** The privacy box was tapped. */
    public void checkBoxTapped(boolean nowChecked) {
        checked = nowChecked;
        if (actionListener != null) {
            actionListener.a(2, nowChecked ? 1 : 0, nowChecked ? "checkbox checked" : "checkbox unchecked");
        }
    }

    /** The login button was tapped: with the privacy box checked the login token goes out. */
    public boolean loginTapped() {
        if (actionListener != null) {
            actionListener.a(3, checked ? 1 : 0, checked ? "login with checkbox checked" : "login with checkbox unchecked");
        }
        if (!checked) {
            return false;
        }
        loginListener.a(CODE_LOGIN_SUCCESS, token("login"));
        if (finishAfterLogin && page != null) {
            page.finish();
        }
        return true;
    }

    /** The user left the auth page without logging in. */
    public void cancelled() {
        loginListener.a(CODE_CANCELLED, result(CODE_CANCELLED, "cancelled by the user"));
    }

    private void answer(Runnable runnable) {
        main.post(runnable);
    }

    private void log(String message) {
        if (debug) {
            Log.d(TAG, message);
        }
    }

    private String token(String kind) {
        String seed = kind + "|" + appId + "|" + context.getPackageName() + "|" + a(context) + "|" + System.nanoTime();
        JSONObject token = new JSONObject();
        try {
            token.put("token", UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8)).toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        log(kind + " " + token);
        return token.toString();
    }

    private String result(int innerCode, String innerDesc) {
        JSONObject result = new JSONObject();
        try {
            result.put("innerCode", innerCode).put("innerDesc", innerDesc);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        log(result.toString());
        return result.toString();
    }
}
