package game.sdk.core.internal.net.api;

/**
 * Identity of this app and user towards the game API; ApiClient sends it with every request.
 */
public class QueueQueryClient {
    public static volatile String appId;
    public static volatile String appChannel;
    public static volatile String queueToken;
    public static volatile String userToken;
    public static volatile String userId;

    public static void setIdentity(String userToken, String userId) {
        QueueQueryClient.userToken = userToken;
        QueueQueryClient.userId = userId;
    }
}
