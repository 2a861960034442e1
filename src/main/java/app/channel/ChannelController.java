/*
 * Applies the parsed room messages that RoomMessageTask hands over on the main thread. Each
 * handler compares the incoming version with the last stored one, asks the server for a resync
 * over the shared ChannelSocket when versions were skipped, stores the new version and forwards
 * the data to the play-channel listener. Snapshots of the user list, joins and leaves all advance
 * the same userListVersion counter, while control-pad updates use ctrlPadVersion. JoinSuccessTask
 * and JoinFailTask read and write joined and roomId after casting the socket's sink to this class,
 * so the socket's listener must be a ChannelController.
 */
package app.channel;

import com.caldalor.player.interactivegame.SWGameCallback;
import com.caldalor.player.interactivegame.data.SWPlayCloudGameInfo;
import com.caldalor.player.interactivegame.data.SWUserInfo;

import org.json.JSONException;
import org.json.JSONObject;

import app.channel.message.CtrlPadMessage;
import app.channel.message.UserListMessage;
import game.sdk.core.internal.util.AppLog;

public class ChannelController implements ChannelSocket.ChannelSink {
    public SWGameCallback.IPlayChannelListener listener;
    public ChannelSocket socket;
    public String roomId;
    public SWPlayCloudGameInfo playCloudGameInfo;
    /**
     * Last applied user-list version. A value of 0 means none has been seen yet, which switches
     * off the gap check for the first update.
     */
    public int userListVersion;
    public int ctrlPadVersion;
    /**
     * Set by JoinSuccessTask on the first open. It decides whether a later failure is reported as
     * a disconnect or as a join failure.
     */
    public boolean joined;

    /**
     * A null userList drops the update without touching the version. RoomMessageTask leaves the
     * list null when the message carries no userList array.
     */
    public final void handleUserListUpdate(UserListMessage message, String tag){
        if (message.userList == null) return;
        int updateVersion = message.version;
        // Gap check: with the stored version at 5, an incoming 6 is in order, while 7 means at
        // least one update was missed. A stored 0 never triggers it.
        if (userListVersion > 0 && updateVersion > userListVersion + 1 ) {
            // Replies to a sync request carry the tag sync and never ask again, so a resync cannot
            // loop.
            if (!"sync".equals(tag)) {
                AppLog.log("ChannelController", "onUserListUpdate curVersion: " + userListVersion + " updateVersion: " + updateVersion + " need sync");
                if (socket != null) {
                    try {
                        JSONObject jObject = new JSONObject();
                        jObject.put("cmd", "userListSync");
                        jObject.put("tag", "sync");

                        String text = jObject.toString();
                        boolean result = socket.sendMessage(text);
                        AppLog.log("ChannelController", "sendRoomMessage result: " + result + ", message: " + text);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
        }
        // The incoming version is stored as given, even when it is lower than the stored one. The
        // listener gets this update whether or not a sync was requested.
        userListVersion = updateVersion;
        if (listener != null) {
            listener.onUserListUpdate(message.userList);
        }
    }

    public final void handleUserJoin(SWUserInfo userInfo, String tag){
        if(userInfo == null) return;
        // Joins carry the user-list version inside the user info itself, so they share the counter
        // with full snapshots.
        int updateVersion = userInfo.getUserListVersion();
        if(userListVersion > 0 && updateVersion > userListVersion + 1){
            if (!"sync".equals(tag)) {
                AppLog.log("ChannelController", "onUserJoin curVersion: " + userListVersion + " updateVersion: " + updateVersion + " need sync");
                if (socket != null) {
                    try {
                        JSONObject jObject = new JSONObject();
                        jObject.put("cmd", "userListSync");
                        jObject.put("tag", "sync");

                        String text = jObject.toString();
                        boolean result = socket.sendMessage(text);
                        AppLog.log("ChannelController", "sendRoomMessage result: " + result + ", message: " + text);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        userListVersion = updateVersion;
        if (listener != null) {
            listener.onUserJoin(userInfo);
        }
    }

    public final void handleUserLeave(SWUserInfo userInfo, String tag){
        if(userInfo == null) return;
        int updateVersion = userInfo.getUserListVersion();
        // Same gap rule as for joins: a leave that skips versions requests the full user list.
        if(userListVersion > 0 && updateVersion > userListVersion + 1){
            if (!"sync".equals(tag)) {
                AppLog.log("ChannelController", "onUserJoin curVersion: " + userListVersion + " updateVersion: " + updateVersion + " need sync");
                if (socket != null) {
                    try {
                        JSONObject jObject = new JSONObject();
                        jObject.put("cmd", "userListSync");
                        jObject.put("tag", "sync");

                        String text = jObject.toString();
                        boolean result = socket.sendMessage(text);
                        AppLog.log("ChannelController", "sendRoomMessage result: " + result + ", message: " + text);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        userListVersion = updateVersion;
        if (listener != null) {
            listener.onUserLeave(userInfo);
        }
    }

    public final void handleCtrlPadUpdate(CtrlPadMessage message, String tag){
        if (message.ctrlPadList == null) return;
        int updateVersion = message.version;
        // The control-pad list has its own counter and its own sync command, ctrlPadSync, separate
        // from the user list.
        if (ctrlPadVersion > 0 && updateVersion > ctrlPadVersion + 1 )
        {
            if (!"sync".equals(tag)) {
                AppLog.log("ChannelController", "onCtrlPadUpdate curVersion: " + ctrlPadVersion + " updateVersion: " + updateVersion + " need sync");

                if (socket != null) {
                    try {
                        JSONObject jObject = new JSONObject();
                        jObject.put("cmd", "ctrlPadSync");
                        jObject.put("tag", "sync");

                        String text = jObject.toString();
                        boolean result = socket.sendMessage(text);
                        AppLog.log("ChannelController", "sendRoomMessage result: " + result + ", message: " + text);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
        }
        ctrlPadVersion = updateVersion;
        if (listener != null) {
            listener.onCtrlPadUpdate(message.ctrlPadList);
        }
    }
}
