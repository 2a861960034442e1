package game.sdk.core.internal.util;

import android.util.Log;

/**
 * The game SDK's logger, shared by the client, the player and the channel socket. A line prints
 * when its priority (android.util.Log's) is at least level; SWGameLib.setDebug sets level to 1
 * (everything) or 8 (nothing).
 */
public class AppLog {
    public static int level = 8;

    public static void log(String tag, String message) {
        print(Log.DEBUG, tag, message);
    }

    public static void debug(String tag, String message) {
        print(Log.DEBUG, tag, message);
    }

    public static void info(String tag, String message) {
        print(Log.INFO, tag, message);
    }

    public static void warn(String tag, String message) {
        print(Log.WARN, tag, message);
    }

    public static void error(String tag, String message) {
        print(Log.ERROR, tag, message);
    }

    private static void print(int priority, String tag, String message) {
        if (priority >= level) {
            Log.println(priority, tag, message);
        }
    }
}
