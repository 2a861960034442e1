/*
 * Base for signed JSON POST requests run as AsyncTasks. A subclass names the path and fills the
 * body in addParams. doInBackground sends the request, reads the status envelope, and passes the
 * JSON to parseResponse on status 200 or to parseErrorResponse otherwise. Failures are returned,
 * not thrown, and onPostExecute turns the result into a success or error callback.
 * buildCommonParams is also used alone, for the queue socket.
 */
package com.caldalor.player.playinterface.network;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.caldalor.player.playinterface.PlayLogger;
import com.caldalor.player.playinterface.SWPlayLoader;
import com.caldalor.player.playinterface.device.DeviceIdProvider;
import com.caldalor.player.playinterface.device.IoUtils;
import com.caldalor.player.playinterface.device.SignUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public abstract class BaseRequest extends AsyncTask<Context, Void, Exception> {
    private static final PlayLogger logger = PlayLogger.get("NetworkTask");
    /**
     * Read once at class load; it gates logging of URLs, parameters and full response bodies.
     */
    private static boolean loggable = Log.isLoggable("NetworkTask", Log.DEBUG);

    @Nullable
    private final String path;
    private NetworkRequestListener listener;
    /**
     * Stays -1 until a response body is parsed; then it and message take the envelope's status and
     * text, even on success.
     */
    private int status = -1;
    private String message;

    BaseRequest(@Nullable String path) {
        this.path = path;
    }

    @NonNull
    String getPath() {
        return path;
    }

    @NonNull
    public String getErrorMessage() {
        return message;
    }

    public int getErrorCode() {
        return status;
    }

    /**
     * Builds a new map of app, SDK and version fields, adds the token only when non-empty, then
     * merges device fields. A failure collecting device data is printed and skipped, so the app
     * and SDK fields still go out.
     */
    @NonNull
    public static Map<String, Object> buildCommonParams(@NonNull Context ctx) {
        Map<String, Object> params = new HashMap<>();
        params.put("uuid", SWPlayLoader.getUUID());
        params.put("appChannel", SWPlayLoader.getAppChannel());
        params.put("appPackageName", ctx.getPackageName());
        params.put("appVersionCode", DeviceIdProvider.getVersionCode(ctx));
        params.put("appVersionName", DeviceIdProvider.getVersionName(ctx));
        params.put("playSdkVersion", SWPlayLoader.getPlaySdkVersion());
        params.put("playSdkVersionCode", SWPlayLoader.getPlaySdkVersionCode());
        params.put("playCoreVersion", SWPlayLoader.getPlayCoreVersion());
        params.put("playCoreVersionCode", SWPlayLoader.getPlayCoreVersionCode());
        params.put("playInterfaceVersion", SWPlayLoader.getPlayInterfaceVersion());
        params.put("playInterfaceVersionCode", SWPlayLoader.getPlayInterfaceVersionCode());
        params.put("playSdkPlatform", "android"); // SWPlayConfig.SDK_PLATFORM
        if (!TextUtils.isEmpty(SWPlayLoader.getToken())) {
            params.put("token", SWPlayLoader.getToken());
        }
        try {
            Map<String, Object> deviceParams = DeviceParams.build(ctx);
            if (deviceParams != null) {
                params.putAll(deviceParams);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return params;
    }

    public void setRequestListener(NetworkRequestListener listener) {
        this.listener = listener;
    }

    /**
     * Uses the shared thread pool rather than the serial executor, so requests can run at once.
     * Fields read in addParams must be set before this call.
     */
    public void start(@NonNull Context ctx) {
        executeOnExecutor(THREAD_POOL_EXECUTOR, ctx);
    }

    @Override
    protected Exception doInBackground(Context... contexts) {
        if (contexts == null || contexts.length == 0 || contexts[0] == null) {
            return new IllegalArgumentException("invalid context");
        }
        Context ctx = contexts[0];

        try {
            String content = request(ctx);
            if (loggable) {
                logger.logDebug("httpContent: " + content);
            }
            // The body must be a JSON object with an integer status, or the parse exception
            // becomes the result.
            JSONObject object = new JSONObject(content);
            status = object.getInt("status");
            message = object.optString("msg");
            if (TextUtils.isEmpty(message)) {
                message = object.optString("message");
            }
            // On a non-200 status the subclass may still read details such as queue info; if
            // parseErrorResponse throws, that exception replaces the IOException.
            if (status != 200) {
                parseErrorResponse(object);
                return new IOException(path + " network error " + content);
            }
            parseResponse(object);
        } catch (Exception e) {
            return e;
        }
        return null;
    }

    @Override
    protected void onPostExecute(Exception exception) {
        // Runs on the main thread; with no listener the result is dropped, and errors pass on only
        // the exception's message.
        if (listener == null) {
            return;
        }
        if (exception == null) {
            listener.onNetworkSuccess(this);
        } else {
            listener.onNetworkError(this, exception.getMessage());
        }
    }

    /**
     * Common params come first, then SWPlayLoader's extra params, whose keys replace matching
     * ones; subclass fields go into a separate body map.
     */
    private String request(Context ctx) throws Exception {
        String appKey = SWPlayLoader.getAppKey();
        String appSecret = SWPlayLoader.getAppSecret();

        Map<String, Object> params = buildCommonParams(ctx);

        Map<String, Object> extraParams = SWPlayLoader.getExtraCommonParams();
        if (extraParams != null) {
            params.putAll(extraParams);
        }
        Map<String, Object> customParams = new HashMap<>();
        addParams(customParams);
        // The play.sdk.api system property overrides the base URL; path and appKey are appended.
        String urlString = System.getProperty("play.sdk.api", "https://sdk.api.playservice.example/play-sdk/v2/") + path + "?appKey=" + appKey;
        if (loggable) {
            logger.logDebug("urlString:" + urlString);
            logger.logDebug("params:" + params);
            logger.logDebug("customParams:" + customParams);
        }
        JSONObject json = new JSONObject();
        json.put("header", new JSONObject(params));
        // An empty body map still yields an empty object, so the signed JSON always has header and
        // body.
        if (customParams.isEmpty()) {
            json.put("body", new JSONObject());
        } else {
            json.put("body", new JSONObject(customParams));
        }

        long createTime = System.currentTimeMillis();
        String sign = SignUtils.sign(appSecret, createTime, json.toString());

        // Only createTime and the sign output are posted; header and body reach the server solely
        // through what SignUtils.sign returns, signed with that same createTime.
        JSONObject sendData = new JSONObject();
        sendData.put("createTime", createTime);
        sendData.put("msg", sign);

        String content = "";
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            URL url = new URL(urlString);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            urlConnection.setRequestMethod("POST");
            urlConnection.setConnectTimeout(30 * 1000);
            urlConnection.setReadTimeout(30 * 1000);
            urlConnection.setDoOutput(true);
            urlConnection.setDoInput(true);
            outputStream = urlConnection.getOutputStream();
            outputStream.write(sendData.toString().getBytes("UTF-8"));
            outputStream.flush();
            outputStream.close();
            // Any HTTP status but 200 becomes an IOException, so only 200 responses reach the
            // envelope check.
            int httpStatus = urlConnection.getResponseCode();
            if (httpStatus == HttpURLConnection.HTTP_OK) {
                inputStream = urlConnection.getInputStream();
                content = readStream(inputStream);
            } else {
                throw new IOException("http status error:" + httpStatus);
            }
        } finally {
            // Closing the output stream again covers a failure part-way through the write.
            IoUtils.closeQuietly(inputStream);
            IoUtils.closeQuietly(outputStream);
        }
        return content;
    }

    /**
     * Joins lines without separators, which keeps JSON intact; on a read error whatever was read
     * so far is returned.
     */
    private static String readStream(InputStream in) {
        if (in == null) {
            return null;
        }
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(in));
        StringBuilder result = new StringBuilder();
        String line;
        try {
            while ((line = bufferedReader.readLine()) != null) {
                result.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(bufferedReader);
        }
        return result.toString();
    }

    /**
     * Runs on the background thread with an empty map that becomes the body.
     */
    protected abstract void addParams(@NonNull Map<String, Object> params);

    protected abstract void parseResponse(@NonNull JSONObject object) throws Exception;

    /**
     * Runs for any status but 200, before the request is reported as failed.
     */
    protected abstract void parseErrorResponse(@NonNull JSONObject object) throws Exception;

    public interface NetworkRequestListener {
        void onNetworkSuccess(@NonNull BaseRequest request);

        void onNetworkError(@NonNull BaseRequest request, @NonNull String message);
    }
}
