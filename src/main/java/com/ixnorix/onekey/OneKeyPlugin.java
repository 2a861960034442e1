/*
 * Connects Flutter to a one-key login SDK reached through a_2.b(), using a method channel named
 * "shanyan" that is registered when the plugin is attached to the engine. onMethodCall picks a
 * handler by method name and passes the call's arguments on. init, getPhoneInfo, openLoginAuth and
 * startAuthentication hand the pending Result and this plugin to listener objects, so those
 * replies come later from the listeners and not from this class. setAuthThemeConfig turns the Dart
 * "androidPortrait" map into calls on a c_2.a_2 builder and passes the built c_2 to the SDK. Every
 * handler that reads appContext needs the plugin attached, because detaching sets appContext to
 * null.
 */
package com.ixnorix.onekey;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.chuanglan.shanyan_sdk.a_2;
import com.chuanglan.shanyan_sdk.e.c_2;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * 闪验一键登录插件
 */
public class OneKeyPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {

    private final String CODE_KEY = "code";
    private final String MESSAGE_KEY = "message";
    private final String INNER_CODE_KEY = "innerCode";
    private final String INNER_DESC_KEY = "innerDesc";
    private final String TOKEN_KEY = "token";
    private final String TYPE_KEY = "type";
    private final String RESULT_KEY = "result";
    private final String OPERATOR_KEY = "operator";
    private final String WIDGET_ID_KEY = "widgetId";

    /**
     * Set in onAttachedToEngine and set to null on detach. dpToPx, loadDrawable and the views
     * built in applyThemeConfig all read it, so they work only while the plugin is attached.
     */
    private Context appContext;

    /**
     * Package-private rather than private, so other classes in this package can reach it. It is
     * null after onDetachedFromEngine.
     */
    MethodChannel methodChannel;

    /**
     * Passed as the first argument of the SDK call in openLoginAuth.
     */
    private boolean finishAfterLogin = true;

    @Override
    public void onAttachedToEngine(@NonNull FlutterPluginBinding flutterPluginBinding) {
        appContext = flutterPluginBinding.getApplicationContext();
        // The Dart side must open its channel under the same "shanyan" name, or none of its calls
        // reach onMethodCall.
        methodChannel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "shanyan");
        methodChannel.setMethodCallHandler(this);
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
        appContext = null;
        // The handler is cleared before the reference is dropped, so the engine stops routing
        // calls to this instance.
        methodChannel.setMethodCallHandler(null);
        methodChannel = null;
    }

    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        // Unknown method names get notImplemented. Every other call gets a reply, the setters
        // null once they have reached the SDK.
        if (call.method.equals("setDebugMode")) {
            setDebugMode(call);
            result.success(null);
        } else if (call.method.equals("init")) {
            init(call, result);
        } else if (call.method.equals("getPhoneInfo")) {
            getPhoneInfo(result);
        } else if (call.method.equals("setAuthThemeConfig")) {
            setAuthThemeConfig(call, result);
        } else if (call.method.equals("openLoginAuth")) {
            openLoginAuth(call, result);
        } else if (call.method.equals("finishAuthActivity")) {
            // The reply is sent as soon as the SDK call returns. Nothing waits for the page to
            // close.
            a_2.b().a();
            result.success(null);
        } else if (call.method.equals("getPreIntStatus")) {
            // The SDK's return value is sent back as the reply, so the value must be one the
            // Flutter codec can encode.
            result.success(a_2.b().c());
        } else if (call.method.equals("getOperatorType")) {
            result.success(a_2.b().a(appContext));
        } else if (call.method.equals("startAuthentication")) {
            startAuthentication(call, result);
        } else if (call.method.equals("setLoadingVisibility")) {
            setLoadingVisibility(call);
            result.success(null);
        } else if (call.method.equals("setCheckBoxValue")) {
            setCheckBoxValue(call);
            result.success(null);
        } else if (call.method.equals("setActionListener")) {
            setActionListener(call, result);
        } else {
            result.notImplemented();
        }
    }

    /**
     * 设置隐私条款默认是否选中
     *
     * @param call
     */
    private void setCheckBoxValue(MethodCall call) {
        // The Boolean argument is unboxed into a primitive. If "isChecked" is missing, the null
        // value throws a NullPointerException before the SDK is reached, and the same holds for
        // "debug" and "visibility" below.
        boolean isChecked = call.<Boolean>argument("isChecked");
        a_2.b().a(isChecked);
    }


    /**
     * 设置sdk的debug模式
     *
     * @param call
     */
    private void setDebugMode(MethodCall call) {
        boolean debugMode = call.<Boolean>argument("debug");
         a_2.b().b(debugMode);
    }

    /**
     * 设置加载时授权loading的显示
     *
     * @param call
     */
    private void setLoadingVisibility(MethodCall call) {
        boolean visibility = call.<Boolean>argument("visibility");
        a_2.b().c(visibility);
    }

    /**
     * 获取手机号码
     *
     * @param result
     */
    private void getPhoneInfo(MethodChannel.Result result) {
        // No reply is sent here. PhoneInfoListener holds the Result and answers once the SDK calls
        // it back.
        a_2.b().a(new PhoneInfoListener(this, result));
    }

    /**
     * 设置AppID
     *
     * @param call
     */
    private void init(MethodCall call, MethodChannel.Result result) {
        // A missing "appId" arrives as null and is passed on unchanged. The reply comes from
        // InitListener.
        String appId = call.argument("appId");
        a_2.b().a(appContext, appId, new InitListener(this, result));
    }

    /**
     * 设置授权UI和布局
     *
     * @param call
     * @param result
     */
    private void setAuthThemeConfig(MethodCall call, MethodChannel.Result result) {
        // If the Dart side sends no "androidPortrait" map, no settings are applied and the builder
        // is built as it is.
        Map<String, Object> androidConfigs = call.<Map<String, Object>>argument("androidPortrait");
        c_2.a_2 builder = new c_2.a_2();

        if (androidConfigs != null) {
            applyThemeConfig(androidConfigs, builder);
        }

        c_2 themeConfig = builder.a();

        a_2.b().a(themeConfig, null);
        result.success(null);
    }

    /**
     * 拉取授权页
     *
     * @param call
     * @param result
     */
    private void openLoginAuth(MethodCall call, MethodChannel.Result result) {
        // finishAfterLogin is never reassigned in this class, so true is always passed.
        a_2.b().a(finishAfterLogin, new OpenLoginAuthListener(this, result), new AuthPageEventListener(this));
    }

    /**
     * The call's arguments are not read. The reply is sent right after the listener is registered,
     * not when an event fires.
     */
    private void setActionListener(MethodCall call, MethodChannel.Result result) {
        a_2.b().a(new AuthEventListener(this));
        result.success(null);
    }

    /**
     * 启动授权
     *
     * @param call
     * @param result
     */
    private void startAuthentication(MethodCall call, MethodChannel.Result result) {
        // The reply waits for TokenResultListener, the same deferred pattern as getPhoneInfo.
        a_2.b().a(new TokenResultListener(this, result));
    }

    /**
     * Every setting is read with getMapValue, which gives null for a missing key, and most builder
     * calls are guarded by a null check. isPhoneBind is unboxed without a check, so the map must
     * contain it or this method throws a NullPointerException. Values read into Integer, such as
     * loginBtnWidth and numberOffsetY, must arrive as whole numbers: a Dart double fails the cast
     * at the assignment. Values read into Number accept either kind.
     */
    private void applyThemeConfig(Map<String, Object> androidConfigs, c_2.a_2 builder) {

        Boolean lightStatusBar = getMapValue(androidConfigs, "lightStatusBar");
        Number logoWidth = getMapValue(androidConfigs, "logoWidth");
        Number logoHeight = getMapValue(androidConfigs, "logoHeight");
        Number logoOffsetY = getMapValue(androidConfigs, "logoOffsetY");
        String loginBtnText = getMapValue(androidConfigs, "loginBtnText");
        Number loginBtnTextColor = getMapValue(androidConfigs, "loginBtnTextColor");
        Integer loginBtnWidth = getMapValue(androidConfigs, "loginBtnWidth");
        Integer loginBtnHeight = getMapValue(androidConfigs, "loginBtnHeight");
        Number numberColor = getMapValue(androidConfigs, "numberColor");
        Integer numberOffsetY = getMapValue(androidConfigs, "numberOffsetY");
        String changeBtnText = getMapValue(androidConfigs, "changeBtnText");
        Number changeBtnTextColor = getMapValue(androidConfigs, "changeBtnTextColor");
        Boolean showChangeBtn = getMapValue(androidConfigs, "showChangeBtn");
        Boolean showWXLogin = getMapValue(androidConfigs, "showWXLogin");
        Boolean showQQLogin = getMapValue(androidConfigs, "showQQLogin");
        Boolean showXiaomiLogin = getMapValue(androidConfigs, "showXiaomiLogin");
        Boolean isPhoneBind = getMapValue(androidConfigs, "isPhoneBind");
        String sloganText = getMapValue(androidConfigs, "sloganText");
        Number privacyColor = getMapValue(androidConfigs, "privacyColor");
        Number privacyAgreeColor = getMapValue(androidConfigs, "privacyAgreeColor");
        String navMoreText = getMapValue(androidConfigs, "navMoreText");
        Boolean hideBackBtn = getMapValue(androidConfigs, "hideBackBtn");


        // The "onekey_bg" drawable is looked up for every call but applied only when isPhoneBind
        // is false.
        Drawable backgroundDrawable = loadDrawable("onekey_bg");
        if (!isPhoneBind && backgroundDrawable != null) {
            builder.a(backgroundDrawable);
        }

        //自定义状态条字体是否是黑色
        if (lightStatusBar != null) {
            builder.c(lightStatusBar.booleanValue());
        }

        //自定义导航栏
        if (isPhoneBind) {
            // When isPhoneBind is true, hideBackBtn is also unboxed, so it must be present in the
            // map.
            builder.b(sloganText);
            builder.e(false);
            builder.a(false);
            builder.e(hideBackBtn);
        } else {
            builder.b("");
            builder.e(true);
            builder.a(true);
        }

        // An empty navMoreText is treated like a missing one, and no view is added. Otherwise a
        // text view is placed at the right, centred vertically, 20 dp from the right edge.
        if (navMoreText != null && navMoreText.length() > 0) {
            TextView controlView = new TextView(appContext.getApplicationContext());
            controlView.setText(navMoreText);
            controlView.setTextColor(0x99313131);
            controlView.setTextSize(14);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            params.rightMargin = dpToPx(20);
            controlView.setLayoutParams(params);
            builder.a(controlView, true, true, new NavMoreClickListener(this));
        }


        // When no logo is shown, either because isPhoneBind is true or because no "logo" drawable
        // exists, builder.d(true) is called instead. Given sizes are cut to int, so a logoWidth of
        // 120.7 becomes 120. Missing sizes fall back to 160 by 160, with an offset of 70.
        Drawable logoDrawable = loadDrawable("logo");
        if (!isPhoneBind && logoDrawable != null) {
            //自定义logo图标
            builder.c(logoDrawable);
            // 自定义logo图标宽高
            builder.h(logoWidth != null ? logoWidth.intValue() : 160);
            builder.f(logoHeight != null ? logoHeight.intValue() : 160);
            //自定义logo图标的Y偏移量
            builder.g(logoOffsetY != null ? logoOffsetY.intValue() : 70);
        } else {
            builder.d(true);
        }

        builder.h(true);
        builder.g(true);

        //自定义号码样式
        if (numberColor != null) {
            builder.j(numberColor.intValue());
        }
        // 325 is written first and then replaced when numberOffsetY is given, so the default
        // applies only when that key is missing.
        builder.i(325);
        if (numberOffsetY != null) {
            builder.i(numberOffsetY);
        }
        builder.k(26);

        //自定义登录按钮样式
        if (loginBtnText != null) {
            builder.a(loginBtnText);
        }
        if (loginBtnTextColor != null) {
            builder.c(loginBtnTextColor.intValue());
        }
        if (loginBtnWidth != null) {
            builder.e(loginBtnWidth.intValue());
        }
        if (loginBtnHeight != null) {
            builder.a(loginBtnHeight.intValue());
        }
        builder.d(16);
        Drawable loginBtnDrawable = loadDrawable("login_btn");
        if (loginBtnDrawable != null) {
            builder.b(loginBtnDrawable);
        }

        // This value follows the number's offset: a numberOffsetY of 300 gives 375. With no offset
        // it is 400, which is the default 325 plus the same 75.
        builder.b(numberOffsetY != null ? numberOffsetY.intValue() + 75 : 400);

        //隐藏slogan文本
        builder.l(View.GONE);

        //自定义协议文本基本信息
        builder.f(true);
        builder.b(true);
        if (privacyColor != null && privacyAgreeColor != null) {
            builder.a(privacyColor.intValue(), privacyAgreeColor.intValue());
        }

        //自定义切换按钮文本
        if (showChangeBtn != null && showChangeBtn) {
            TextView controlView = new TextView(appContext.getApplicationContext());
            controlView.setText(changeBtnText != null ? changeBtnText : "其他号码登录>");
            controlView.setTextColor(changeBtnTextColor != null ? changeBtnTextColor.intValue() : 0x50202020);
            controlView.setTextSize(14);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            // The top margin is numberOffsetY plus 135 dp, so 300 gives 435 dp, or 465 dp when no
            // offset is given. dpToPx turns it into pixels.
            params.topMargin = dpToPx(numberOffsetY != null ? numberOffsetY.intValue() + 135 : 465);
            controlView.setLayoutParams(params);
            builder.a(controlView, true, false, new SwitchNumberClickListener(this));
        }

        /**
         * QQ微信自定义iv
         */

        if (showXiaomiLogin != null && showXiaomiLogin) {
            ImageView controlView = new ImageView(appContext.getApplicationContext());
            controlView.setImageResource(R.drawable.xiaomi_login);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            int loginCount = 0;
            if (Boolean.TRUE.equals(showWXLogin)) {
                loginCount++;
            }
            if (Boolean.TRUE.equals(showQQLogin)) {
                loginCount++;
            }
            if (loginCount == 0) {
                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                params.bottomMargin = dpToPx(60);
            } else if (loginCount == 1) {
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                params.setMargins(dpToPx(90), 0, 0, dpToPx(60));
            } else {
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                params.setMargins(dpToPx(68), 0, 0, dpToPx(60));
            }
            controlView.setLayoutParams(params);
            builder.a(controlView, true, false, new XiaomiLoginClickListener(this));
        }

        if (showQQLogin != null && showQQLogin) {
            ImageView controlView = new ImageView(appContext.getApplicationContext());
            controlView.setImageResource(R.drawable.qq_login);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

            // QQ goes left only when its sole partner is WeChat, and right only when its sole
            // partner is Xiaomi. It is centred when it is alone or when all three are shown.
            if (!Boolean.TRUE.equals(showXiaomiLogin) && Boolean.TRUE.equals(showWXLogin)) {
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                params.setMargins(dpToPx(90), 0, 0, dpToPx(60));
            } else if (Boolean.TRUE.equals(showXiaomiLogin) && !Boolean.TRUE.equals(showWXLogin)) {
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                params.setMargins(0, 0, dpToPx(90), dpToPx(60));
            } else {
                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                params.bottomMargin = dpToPx(60);
            }

            controlView.setLayoutParams(params);
            builder.a(controlView, true, false, new QqLoginListener(this));
        }


        if (showWXLogin != null && showWXLogin) {
            ImageView controlView = new ImageView(appContext.getApplicationContext());
            controlView.setImageResource(R.drawable.wechat_login);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

            int loginCount = 0;
            if (Boolean.TRUE.equals(showQQLogin)) {
                loginCount++;
            }
            if (Boolean.TRUE.equals(showXiaomiLogin)) {
                loginCount++;
            }
            // This mirrors the Xiaomi case on the right-hand side, so WeChat always takes the
            // right slot when it shares the row.
            if (loginCount == 0) {
                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                params.bottomMargin = dpToPx(60);
            } else if (loginCount == 1) {
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                params.setMargins(0, 0, dpToPx(90), dpToPx(60));
            } else {
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                params.setMargins(0, 0, dpToPx(68), dpToPx(60));
            }
            controlView.setLayoutParams(params);
            builder.a(controlView, true, false, new WechatLoginListener(this));
        }

    }


    /**
     * The name is first looked up as a static field of R.drawable through reflection. For a static
     * field, getInt ignores its object argument. If that lookup throws, getIdentifier searches the
     * app's own package, where 0 means not found. Any id that is not positive gives null, and
     * callers treat null as "skip this image".
     */
    private Drawable loadDrawable(String resourceName) {
        if (resourceName == null) return null;
        int resourceId;
        try {
            Field field = R.drawable.class.getField(resourceName);
            resourceId = field.getInt(field.getName());
        } catch (java.lang.Exception e1) {
            try {
                resourceId = appContext.getResources().getIdentifier(resourceName, "drawable", appContext.getPackageName());
            } catch (java.lang.Exception e2) {
                resourceId = 0;
            }
        }
        if (resourceId > 0) {
            return appContext.getResources().getDrawable(resourceId);
        } else {
            return null;
        }
    }

    /**
     * The cast is unchecked, so a value of the wrong type is only caught at the caller's
     * assignment. A key that is present but holds null gives null, the same as a missing key.
     */
    private <T> T getMapValue(Map<String, Object> map, String key) {
        if (map != null && map.containsKey(key)) {
            return (T) map.get(key);
        } else {
            return null;
        }
    }

    /**
     * dp 转换为 px
     *
     * @param dp dp
     * @return
     */
    int dpToPx(float dp) {
        float density = appContext
                .getResources()
                .getDisplayMetrics()
                .density;
        // Adding 0.5 before truncation rounds to the nearest pixel for positive values. For
        // example, 20 dp at density 2.625 is 52.5, plus 0.5 gives 53.0, so the result is 53.
        return (int) (dp * density + 0.5f);
    }

}
