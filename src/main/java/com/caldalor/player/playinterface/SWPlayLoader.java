package com.caldalor.player.playinterface;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.caldalor.player.core.SWLog;
import com.caldalor.player.core.SWPlayEngine;

import java.util.Map;

/**
 * 云游等相关APP loader
 */
public abstract class SWPlayLoader {

    /**
     * preload play callback
     */
    public interface PreloadPlayCallback {

        /**
         * on load error
         *
         * @param errorCode error code
         * @param errorMessage error message
         */
        void onLoadError(int errorCode, String errorMessage);

        /**
         * on load success
         *
         * @param player {@link SWPlayer}
         */
        void onLoadSuccess(SWPlayer player);

        /**
         * on play error
         */
        void onPlayError(int status, int errorFrom, int errorCode, String errorMessage);

        /**
         * on play ready
         *
         * @param playDuration play duration
         */
        void onPlayReady(int playDuration, boolean isPortrait);

        /**
         * on play reconnect start
         */
        void onPlayReconnectStart(int retryCount, int status, int errorFrom, int errorCode, String errorMessage);

        /**
         * on play reconnect success
         */
        void onPlayReconnectSuccess();

        /**
         * on play started
         */
        void onPlayStarted(int maxPlaySeconds);

        /**
         * on play time out
         */
        void onPlayTimeOut();

    }

    /**
     * loader callback
     */
    public interface LoaderCallback {

        /**
         * On load error
         */
        void onLoadError(int errorCode, String errorMessage);

        /**
         * On load success
         */
        void onLoadSuccess();

    }

    /**
     * loader status
     */
    public enum Status {

        /**
         * pending
         */
        PENDING,

        /**
         * loading
         */
        RUNNING,

        /**
         * finished
         */
        FINISHED,

    }

    private static final PlayLogger log = PlayLogger.get("SWPlayLoader");

    private static Class loaderClass;

    static {
        // Loader implementations are tried in order, NativeLoader first, then DynamicLoader. The
        // first class found is used. If neither is found, loaderClass stays null and get() returns
        // null.
        String packageName = SWPlayLoader.class.getPackage().getName();
        String[] loaderNames = new String[]{".NativeLoader", ".DynamicLoader"};
        for (String loaderName : loaderNames) {
            try {
                // A missing class throws ClassNotFoundException, which is caught here, so
                // loaderClass keeps its previous null value.
                loaderClass = Class.forName(packageName + loaderName);
            } catch (Exception e) {
                log.logDebug("loader " + loaderName + " not found");
            }
            if (loaderClass != null) {
                break;
            }
        }
        log.logWarn("loaderClass:" + loaderClass);
    }

    private static SWPlayLoader instance;
    private static boolean initialized = false;
    private static String appKey;
    private static String appSecret;
    private static String appChannel;
    private static String uuid;
    private static String token;
    /**
     * Every load result is delivered on the main thread. what 1 is an error, with an Exception in
     * obj and the error code in arg1. what 0 is a success, with a Class array in obj.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            SWPlayLoader loader = SWPlayLoader.instance;
            if (loader == null) {
                log.logWarn("load error: loader is null");
                return;
            }
            LoaderCallback loaderCallback = loader.loaderCallback;
            switch (msg.what) {
                case 1:
                    // obj must be an Exception on this path. Its message becomes the error text
                    // handed to the callback.
                    Exception exception = (Exception) msg.obj;
                    exception.printStackTrace();
                    if (loaderCallback != null) {
                        loaderCallback.onLoadError(msg.arg1, exception.getMessage());
                    } else {
                        log.logWarn("load error, and callback is null");
                    }
                    break;
                case 0:
                    // Core logging is routed before the callback runs. A false return is ignored,
                    // and loading still counts as a success.
                    setupLog();
                    // Fixed order of at least seven entries: three engines, property, then the
                    // play, property-changed and real-time listeners. Reordering breaks these.
                    Class[] loadedClass = (Class[]) msg.obj;
                    loader.engineClass = loadedClass[0];
                    loader.engine1Class = loadedClass[1];
                    loader.engine2Class = loadedClass[2];
                    loader.propertyClass = loadedClass[3];
                    loader.playListenerClass = loadedClass[4];
                    loader.playPropertyChangedListenerClass = loadedClass[5];
                    loader.playRealTimeListenerClass = loadedClass[6];
                    if (loaderCallback != null) {
                        loaderCallback.onLoadSuccess();
                    } else {
                        log.logWarn("load success, but callback is null");
                    }
                    break;
                default:
                    break;
            }
            // Runs for every message, including unknown ones. Each callback therefore gets one
            // result at most, and FINISHED lets a later load start again.
            loader.loaderCallback = null;
            loader.status = Status.FINISHED;
        }

    };
    private static Map<String, Object> extraCommonParams;

    /**
     * Sends SWLog output to android.util.Log at the same level and tag. The Throwable is dropped.
     * If the core log class cannot be used, this logs a warning and returns false.
     */
    private static boolean setupLog() {
        try {
            SWLog.setImpl(new SWLog.LogInterface() {
                @Override
                public void log(int logLevel, String tag, String message, Throwable t) {
                    Log.println(logLevel, tag, message);
                }
            });
            return true;
        } catch (Throwable t) {
            log.logWarn("failed to setup core log");
        }
        return false;
    }

    /**
     * get sw play loader
     *
     * @return {@link SWPlayLoader} implementation class with {@link SWPlayLoader}
     */
    public static SWPlayLoader get() {
        // Returns null until init has succeeded. The instance is then created once from
        // loaderClass and reused. If creation fails, null is returned and the next call tries
        // again.
        synchronized (SWPlayLoader.class) {
            if (!initialized) {
                log.logError("SWPlayerLoader not initialized. Please call init first");
                return null;
            }
            try {
                if (instance == null) {
                    instance = (SWPlayLoader) loaderClass.newInstance();
                }
                return instance;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * get app channel
     *
     * @return app channel
     */
    public static String getAppChannel() {
        return appChannel;
    }

    /**
     * get app key
     *
     * @return app key
     */
    public static String getAppKey() {
        return appKey;
    }

    /**
     * get app secret
     *
     * @return app secret
     */
    public static String getAppSecret() {
        return appSecret;
    }

    /**
     * get extra common params
     *
     * @return extra common params
     */
    public static Map<String, Object> getExtraCommonParams() {
        return extraCommonParams;
    }

    /**
     * get play interface version
     *
     * @return play interface version
     */
    public static String getPlayInterfaceVersion() {
        return "1.2.5";
    }

    /**
     * get play interface version code
     *
     * @return play interface version code
     */
    public static int getPlayInterfaceVersionCode() {
        return 15;
    }

    /**
     * get play core version name
     *
     * @return play core version name
     */
    public static String getPlayCoreVersion() {
        SWPlayLoader loader = SWPlayLoader.instance;
        // engineClass is set only when a load succeeds. Before that, the version getters return ""
        // or -1 without calling SWPlayEngine.
        if (loader == null || loader.engineClass == null) {
            return "";
        }
        try {
            return SWPlayEngine.versionName();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * get play core version code
     *
     * @return play core version code
     */
    public static int getPlayCoreVersionCode() {
        SWPlayLoader loader = SWPlayLoader.instance;
        if (loader == null || loader.engineClass == null) {
            return -1;
        }
        try {
            return SWPlayEngine.versionCode();
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * get play sdk version name
     *
     * @return play sdk version name
     */
    public static String getPlaySdkVersion() {
        SWPlayLoader loader = SWPlayLoader.instance;
        if (loader == null || loader.engineClass == null) {
            return "";
        }
        try {
            return SWPlayEngine.soVersionName();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * get play sdk version code
     *
     * @return play sdk version code
     */
    public static int getPlaySdkVersionCode() {
        SWPlayLoader loader = SWPlayLoader.instance;
        if (loader == null || loader.engineClass == null) {
            return -1;
        }
        try {
            return SWPlayEngine.soVersionCode();
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * get token
     *
     * @return token
     */
    public static String getToken() {
        return token;
    }

    /**
     * get uuid
     *
     * @return uuid
     */
    public static String getUUID() {
        return uuid;
    }

    /**
     * init with app key and app secret and uuid
     *
     * @param appKey app key
     * @param appSecret app secret
     * @param channel app channel
     * @param uuid uuid
     * @return [true: init success false: already initialized]
     */
    public static synchronized boolean init(String appKey, String appSecret, String channel, String uuid) {
        // Only the first call takes effect. Later calls return false and leave the credentials
        // unchanged; setAppKey and setAppSecret replace them afterwards. A null key or secret
        // throws, while channel and uuid may be null.
        if (initialized) {
            return false;
        }
        if (appKey == null) {
            throw new IllegalArgumentException("app key can not be null");
        }
        if (appSecret == null) {
            throw new IllegalArgumentException("app secret can not be null");
        }
        SWPlayLoader.appKey = appKey;
        SWPlayLoader.appSecret = appSecret;
        SWPlayLoader.appChannel = channel;
        SWPlayLoader.uuid = uuid;
        initialized = true;
        return true;
    }

    /**
     * set app key
     */
    public static void setAppKey(String appKey) {
        // Unlike init, these setters do no null check and work before init.
        SWPlayLoader.appKey = appKey;
    }

    /**
     * set app secret
     */
    public static void setAppSecret(String appSecret) {
        SWPlayLoader.appSecret = appSecret;
    }

    /**
     * enable/disable the play debug mode
     *
     * @param isDebug debug mode
     */
    public static void setDebugMode(boolean isDebug) {
        PlayLogger.setEnabled(isDebug);
        SWPlayerProperty.setEnableLog(isDebug);
    }

    /**
     * set extra common params
     */
    public static void setExtraCommonParams(Map<String, Object> extraCommonParams) {
        SWPlayLoader.extraCommonParams = extraCommonParams;
    }

    /**
     * set token
     *
     * @param bindDeviceToken bind device token
     */
    public static void setToken(String bindDeviceToken) {
        token = bindDeviceToken;
    }

    protected abstract boolean isLoaded(Context context);

    protected abstract void loadNative(Context context) throws SWPlayException;

    protected abstract void prepare(Context context) throws SWPlayException;

    protected abstract void release(Context context) throws SWPlayException;

    private LoaderCallback loaderCallback;

    /**
     * volatile because the main handler writes it while load reads it on the caller's thread.
     */
    private volatile Status status = Status.PENDING;

    Class engineClass;
    Class engine1Class;
    Class engine2Class;
    Class propertyClass;
    Class playListenerClass;
    Class playPropertyChangedListenerClass;
    Class playRealTimeListenerClass;

    /**
     * Set by the preload callbacks each time a load succeeds. A later preload on this loader
     * replaces it.
     */
    SWPlayer player;

    /**
     * do load action
     *
     * @param context context
     */
    public void load(final Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context can not be null");
        }
        // Only a running load is refused. PENDING and FINISHED both start a load. loadPlay sets
        // the listener before calling here, so a callback set during a running load replaces the
        // pending one and receives that load's result.
        if (status == Status.RUNNING) {
            log.logWarn("invalid status when load " + status);
            return;
        }
        // Already loaded: success is still posted to the main thread, so the callback never runs
        // inside load(). status is left unchanged.
        if (isLoaded(context)) {
            mainHandler.post(new Runnable() {

                @Override
                public void run() {
                    if (loaderCallback != null) {
                        loaderCallback.onLoadSuccess();
                        loaderCallback = null;
                    } else {
                        log.logWarn("load success, but callback is null");
                    }

                }
            });
            return;
        }
        status = Status.RUNNING;
        // The thread is handed mainHandler; the messages it sends are handled by mainHandler
        // above.
        PlayLoaderThread loaderThread = new PlayLoaderThread(context, this);
        loaderThread.setHandler(mainHandler);
        loaderThread.start();
    }

    /**
     * do load play preload action using playId
     *
     * @param context context
     * @param playId play identity
     * @param extraInitParams extraInitParams
     * @param callback {@link PreloadPlayCallback}
     */
    public void loadPlay(Context context, String playId, String extraInitParams, PreloadPlayCallback callback) {
        // Invalid arguments are only logged. The callback is never invoked, so the caller gets no
        // error notice.
        if (context == null) {
            log.logWarn("loadPlay error: context is null");
            return;
        }
        if (playId == null) {
            log.logWarn("loadPlay error: appId is null");
            return;
        }
        if (callback == null) {
            log.logWarn("loadPlay error: preloadPlayCallback is null");
            return;
        }

        // The listener must be set before load, because load clears it after reporting a result.
        setListener(new PreloadLoaderCallback(this, callback, context, playId, extraInitParams));
        load(context);
    }

    /**
     * do load play preload action using appPackage
     *
     * @param context context
     * @param appPackage app package
     * @param extraInitParams extraInitParams
     * @param callback {@link PreloadPlayCallback}
     */
    public void loadPlayApp(Context context, String appPackage, String extraInitParams, PreloadPlayCallback callback) {
        if (context == null) {
            log.logWarn("loadPlay error: context is null");
            return;
        }
        if (appPackage == null) {
            log.logWarn("loadPlay error: appPackage is null");
            return;
        }
        if (callback == null) {
            log.logWarn("loadPlay error: preloadPlayCallback is null");
            return;
        }
        setListener(new AppPreloadLoaderCallback(this, callback, context, appPackage, extraInitParams));
        load(context);
    }

    /**
     * set listener
     */
    public void setListener(LoaderCallback loaderCallback) {
        this.loaderCallback = loaderCallback;
    }
}
