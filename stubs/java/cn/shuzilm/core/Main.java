// Stand-in for the shuzilm device-id SDK (a cloud service that no registry serves): it computes
// the ids from the app key, the package and the call's input, and answers on a worker thread.
package cn.shuzilm.core;

import android.content.Context;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The device-id service: query ids, the open anonymous id, settings, data and reports. */
public final class Main {
    private static final String TAG = "shuzilm";
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor();
    private static final Map<String, String> CONFIG = new ConcurrentHashMap<>();
    private static final Map<String, String> DATA = new ConcurrentHashMap<>();
    private static volatile String appKey;

    private Main() {
    }

    public static void init(Context context, String key) {
        appKey = key;
    }

    /** Answers the query id of this app and device for channel and extra. */
    public static void getQueryID(Context context, String channel, String extra, int type, Listener listener) {
        String seed = context.getPackageName() + "|" + channel + "|" + extra + "|" + type;
        WORKER.execute(() -> listener.handler(id("Q", seed)));
    }

    /** Answers the open anonymous id of this app and device. */
    public static void getOpenAnmsID(Context context, Listener listener) {
        String seed = context.getPackageName();
        WORKER.execute(() -> listener.handler(id("A", seed)));
    }

    public static void setConfig(String key, String value) {
        CONFIG.put(key, String.valueOf(value));
    }

    public static void setData(String key, String value) {
        DATA.put(key, String.valueOf(value));
    }

    public static void report(Context context, String key, String value) {
        WORKER.execute(() -> Log.d(TAG, "report " + context.getPackageName() + " " + key + "=" + value
                + " config=" + CONFIG + " data=" + DATA));
    }

    private static String id(String prefix, String seed) {
        return prefix + UUID.nameUUIDFromBytes((appKey + "|" + seed).getBytes(StandardCharsets.UTF_8))
                .toString().replace("-", "");
    }
}
